/*
 * Drives the file-list cleaners, the uninstall list, the speed-up screens and the notification
 * cleaner under Robolectric, each on planted data: sized files under external storage, installed
 * package records, running-process records and active notifications. Each test plants its data
 * before it builds the screen, because the list cleaners scan as they start. start then waits for
 * the loading overlay to go before anything reads the list. Rows are read straight from the list's
 * adapter, and actions go through view clicks and the confirm dialog. Results are checked on disk,
 * in the started intents and in shadow state.
 */
package com.lorvidor.cleaneveryday;

import static com.lorvidor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lorvidor.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/**
 * The cleaners the tools and home grids start: file lists, app uninstall, speed-up, notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class CleanActivitiesTest {

    /**
     * Creates the file under external storage with exactly size bytes, making any missing parent
     * folders first. setLength sizes the file without writing content, so 10L << 20 gives a
     * 10,485,760-byte file cheaply. An existing file is resized, not recreated.
     */
    private static File file(String path, long size) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            f.setLength(size);
        }
        return file;
    }

    /**
     * Runs the activity through create, start and resume, then waits until the loading overlay
     * fl_loading is GONE, which marks the end of the scan. Reading the list before that would find
     * an empty or partial adapter.
     */
    private static <A extends CleanListActivity<?>> A start(Class<A> cls) {
        A activity = Robolectric.buildActivity(cls).setup().get();
        waitFor(() -> activity.findViewById(R.id.fl_loading).getVisibility() == View.GONE);
        return activity;
    }

    private static AdapterView<?> list(Activity activity) {
        return activity.findViewById(R.id.ducuments_recyclerview);
    }

    /** The rows the list shows. */
    private static List<View> rows(Activity activity) {
        AdapterView<?> list = list(activity);
        List<View> rows = new ArrayList<>();
        // Asks the adapter for each position with no view to reuse, so every row is built fresh,
        // whichever rows the list itself has laid out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.music_name)).getText().toString();
    }

    /** The names the list shows, sorted. */
    private static List<String> names(Activity activity) {
        // A TreeSet sorts the names and drops repeats, so two rows with the same name count once
        // and the expected lists are written in alphabetical order.
        TreeSet<String> names = new TreeSet<>();
        for (View row : rows(activity)) {
            names.add(name(row));
        }
        return new ArrayList<>(names);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void eachFileCleanerListsItsFiles() throws Exception {
        file("Download/game.apk", 10);
        file("Download/photos.zip", 10);
        // 10L << 20 is 10,485,760 bytes, far above the 10 bytes of every other file, and the
        // file-manager screen is expected to list this one alone.
        file("Movies/big.mp4", 10L << 20);
        file("tencent/MicroMsg/voice.amr", 10);
        file("tencent/MobileQQ/chat.db", 10);
        file("Android/data/com.ss.android.ugc.aweme/cache/v.tmp", 10);
        // Each narrower cleaner sees only its own file among the six: the .apk, the .zip, the
        // WeChat folder's file, the QQ folder's file and the short-video app's cache file.
        assertEquals(Arrays.asList("game.apk"), names(start(ApkManagerActivity.class)));
        assertEquals(Arrays.asList("photos.zip"), names(start(PackageManagerActivity.class)));
        assertEquals(Arrays.asList("big.mp4"), names(start(FileManagerActivity.class)));
        assertEquals(Arrays.asList("voice.amr"), names(start(WeChatActivity.class)));
        assertEquals(Arrays.asList("chat.db"), names(start(QQActivity.class)));
        assertEquals(Arrays.asList("v.tmp"), names(start(ShortVideoActivity.class)));
        // The browser lists all six across every folder, and names() returns them sorted.
        assertEquals(Arrays.asList("big.mp4", "chat.db", "game.apk", "photos.zip", "v.tmp", "voice.amr"),
                names(start(FileBrowser.class)));
    }

    @Test
    public void fileCleanerDeletesSelectedAfterConfirm() throws Exception {
        // a.apk sits at the storage root with 2048 bytes and b.apk under Download with 10 bytes.
        // Only a.apk is ticked, so the button shows 2048 bytes as 2KB.
        File a = file("a.apk", 2048);
        File b = file("Download/b.apk", 10);
        ApkManagerActivity activity = start(ApkManagerActivity.class);
        for (View row : rows(activity)) {
            if (name(row).equals("a.apk")) {
                // Ticks the row's own checkbox rather than clicking the whole row.
                row.findViewById(R.id.music_checked).performClick();
            }
        }
        assertEquals("已选择 1 项", text(activity, R.id.tv_title));
        assertEquals("删除 (2KB)", text(activity, R.id.btn_bottom_delete));

        activity.findViewById(R.id.btn_bottom_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定删除选中的 1 个文件吗？", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        // tv_cancle is the button that confirms here. The test then waits until the list drops
        // from two rows to one.
        dialog.findViewById(R.id.tv_cancle).performClick();
        waitFor(() -> list(activity).getAdapter().getCount() == 1);
        assertFalse(a.exists());
        assertTrue(b.exists());
        // With the selection emptied by the delete, the title returns to the screen's own name and
        // the delete button is disabled.
        assertEquals("安装包清理", text(activity, R.id.tv_title));
        assertFalse(activity.findViewById(R.id.btn_bottom_delete).isEnabled());
    }

    @Test
    public void uninstallListsUserAppsAndHandsThemToTheSystem() throws Exception {
        // Installs two package records into the shadow package manager, and only the one whose
        // name ends in system gets FLAG_SYSTEM. Each sourceDir points at a real 10-byte file
        // planted by file().
        for (String pkg : new String[]{"com.example.game", "com.example.system"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            info.applicationInfo.sourceDir = file(pkg + ".apk", 10).getPath();
            info.applicationInfo.flags = pkg.endsWith("system") ? ApplicationInfo.FLAG_SYSTEM : 0;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        UninstallActivity activity = start(UninstallActivity.class);
        // The package flagged FLAG_SYSTEM is kept out of the list.
        assertEquals(Arrays.asList("com.example.game"), names(activity));

        activity.findViewById(R.id.cb_select_all).performClick();
        assertEquals("卸载 (1)", text(activity, R.id.btn_bottom_delete));
        // Uninstall is handed to the system. The screen starts an ACTION_DELETE intent whose data
        // is the package: URI of the selected app, rather than removing anything itself.
        activity.findViewById(R.id.btn_bottom_delete).performClick();
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.game", uninstall.getDataString());
    }

    @Test
    public void speedUpEndsOtherAppsBackgroundProcesses() {
        Context app = RuntimeEnvironment.getApplication();
        // Two process records: this app's own with pid 1 and another app's with pid 2. The other
        // app is listed first, so if the own package were also ended, getBackgroundPackage, which
        // holds the last package passed to killBackgroundProcesses, would end on the own name
        // instead.
        ActivityManager.RunningAppProcessInfo own = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, new String[]{app.getPackageName()});
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo("com.example.game", 2, new String[]{"com.example.game"});
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Arrays.asList(other, own));
        // SilverActivity goes through the same checks as its base RocketCleanActivity, and both
        // use the one process list set above.
        for (Class<? extends RocketCleanActivity> cls : Arrays.asList(RocketCleanActivity.class, SilverActivity.class)) {
            Activity activity = Robolectric.buildActivity(cls).setup().get();
            // Waits for the completion text before reading the ended package and the freed amount.
            waitFor(() -> text(activity, R.id.tv_clean_over).equals("加速完成"));
            assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
            assertEquals("已释放 0B", text(activity, R.id.tv_cleaned_size));
        }
    }

    @Test
    public void notificationsSeenByTheListenerAreCleared() {
        NotificationManagerActivity closed = start(NotificationManagerActivity.class);
        // Before any listener connects, the screen sends the user to the notification-listener
        // settings and shows its empty state.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(closed).getNextStartedActivity().getAction());
        assertEquals(View.VISIBLE, closed.findViewById(R.id.no_data).getVisibility());

        NotificationCleanService service = Robolectric.setupService(NotificationCleanService.class);
        // Connects the listener so the screen finds a source of active notifications. The finally
        // block disconnects it even when an assertion fails, so the connection ends with this
        // test.
        service.onListenerConnected();
        try {
            Context app = RuntimeEnvironment.getApplication();
            shadowOf(service).addActiveNotification("com.example.chat", 1, new Notification.Builder(app, "c")
                    .setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle("新消息").build());
            // The second notification is ongoing, which keeps it out of the list below.
            shadowOf(service).addActiveNotification("com.example.music", 2, new Notification.Builder(app, "c")
                    .setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle("正在播放").setOngoing(true).build());
            NotificationManagerActivity activity = start(NotificationManagerActivity.class);
            // Only the clearable notification is listed, by its title.
            assertEquals(Arrays.asList("新消息"), names(activity));

            activity.findViewById(R.id.cb_select_all).performClick();
            assertEquals("清除 (1)", text(activity, R.id.btn_bottom_delete));
            // Clearing removes only the listed notification from the service. The ongoing one
            // stays as the only active entry, and the emptied list shows no_data.
            activity.findViewById(R.id.btn_bottom_delete).performClick();
            assertEquals(1, service.getActiveNotifications().length);
            assertEquals("com.example.music", service.getActiveNotifications()[0].getPackageName());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.no_data).getVisibility());
        } finally {
            service.onListenerDisconnected();
        }
    }
}
