/*
 * Polls once a second on its own thread for apps that have become installed, and reports them. The
 * pending map is a JSON object stored in preferences under AppInstallLoop, keyed by package name,
 * with an ad record as each value. reportInstalledApp fires that ad's install and open urls once
 * the package is found, and the entries it accepts are removed and the map is written back. The
 * constructor only creates the thread, so start must be called, and only once, since a Thread
 * cannot be started twice.
 */
package selvidor;

import android.content.pm.PackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppInstallWatcher {

    public final Thread workerThread;

    public AppInstallWatcher() {
        this.workerThread = new Thread(this::runLoop);
    }

    public final void runLoop() {
        while (true) {
            // The static shared store is created on first use.
            if (EventHolder.cacheStore == null) {
                EventHolder.cacheStore = new EventCacheStore();
            }
            String sv = EventHolder.cacheStore.prefs.getString("AppInstallLoop", null);
            JSONObject obj = null;
            if (sv != null) {
                JSONObject jo = null;
                try {
                    jo = new JSONObject(sv);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Unparsable stored JSON leaves obj null, so that round is skipped and the stored
                // string stays as it is.
                obj = jo;
            }
            if (obj != null && obj.length() != 0) {
                // Handled keys are collected first and removed after the key iteration ends, so
                // the object is not changed while its keys are being walked.
                ArrayList arr = new ArrayList();
                Iterator<String> iterator = obj.keys();

                while (iterator.hasNext()) {
                    String packageName = iterator.next();
                    try {
                        JSONObject jSONObject = obj.getJSONObject(packageName);
                        if (reportInstalledApp(packageName, jSONObject)) {
                            arr.add(packageName);
                        }
                    } catch (JSONException e) {
                    }
                }
                if (!arr.isEmpty()) {
                    Iterator<String> iterator2 = arr.iterator();
                    while (iterator2.hasNext()) {
                        obj.remove(iterator2.next());
                    }
                    if (EventHolder.cacheStore == null) {
                        EventHolder.cacheStore = new EventCacheStore();
                    }
                    EventHolder.cacheStore.saveInstallLoop(obj);
                }
            }
            // Runs even when nothing is pending, giving a fixed one-second poll.
            PermissionUtil.sleep(1000L);
        }
    }

    /**
     * Returns false only when the package name is empty or the package is not installed, which
     * leaves the entry to be retried. True drops the entry, even when its JSON is incomplete,
     * installtm is non-zero or the record cannot be parsed.
     */
    public static boolean reportInstalledApp(String packageName, JSONObject obj) {
        boolean pd = false;
        if (!UrlUtil.isEmpty(packageName)) {
            PackageManager packageManager = AdContextHolder.appContext.getPackageManager();
            try {
                // 8192 is PackageManager.MATCH_UNINSTALLED_PACKAGES; a NameNotFoundException means
                // the package is absent.
                packageManager.getApplicationInfo(packageName, 8192);
                pd = true;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        if (!pd) {
            return false;
        }
        try {
            String filePath = obj.getString("file");
            if (obj.getLong("installtm") != 0) {
                return true;
            }
            File file = new File(filePath);
            NativeAdBase ad = NativeAdBase.parse(obj);
            if (ad == null) {
                return true;
            }
            ad.reportUrls(ad.context, ad.installUrls);
            ad.reportUrls(ad.context, ad.openUrls);
            InstallRecords.markInstalled(packageName);
            if (file.exists()) {
                // deleteOnExit only schedules removal for when the JVM exits, not now.
                file.deleteOnExit();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    public final void start() {
        this.workerThread.start();
    }
}
