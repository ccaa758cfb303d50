/*
 * Tests MainActivityIntf, the delegate behind MainActivity, for its interstitial and recommend
 * panels and for the install reports sent through StoreReceiver. The panel tests drive the
 * select-all, row and download buttons and follow the installer intents that the downloads start.
 * The report tests send package broadcasts and read what the store received. Reports arrive from
 * another thread, so reportedPackages waits for a count and then a little longer.
 */
package com.lorvidor.main.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lorvidor.AppTestSupport;
import com.lorvidor.apkstore.StoreReceiver;
import com.lorvidor.huanji.install.InstallUtil;
import com.lorvidor.main.MainActivity;
import com.lorvidor.main.util.Constants;
import com.lorvidor.page.fragment.AppPageFragment;
import com.lorvidor.page.model.BaseAppInfo;
import com.lorvidor.stub.StoreServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainActivityIntfTest extends AppTestSupport {

    private static Intent packageIntent(String action, String packageName) {
        // Builds a broadcast in the form the system uses for package events, with the name given
        // as a package: URI.
        return new Intent(action, Uri.parse("package:" + packageName));
    }

    private static Set<String> reportedPackages(int count) throws InterruptedException {
        waitFor(() -> StoreServer.installReports().size() >= count);
        // The extra 300 ms lets any surplus report arrive before the set is taken. The set hides
        // duplicates, so callers that care about them also check the list size.
        Thread.sleep(300);
        return StoreServer.installReports().stream().map(r -> r.optString("packageName")).collect(Collectors.toSet());
    }

    @Test
    public void recommendAndInterstitialPanels() throws Exception {
        StoreServer.setConfig("showInterstitial", true);
        MainActivity main = startFromSplash();
        MainActivityIntf panels = (MainActivityIntf) main.delegate;

        AppPageFragment interstitial = waitFor(() -> panels.interstitialFragment);
        // Set once the store's page has loaded; it holds one app.
        assertEquals(1, interstitial.apps.size());
        panels.mCloseInterstitialBtn.performClick();
        assertEquals(View.GONE, panels.mInterstitialView.getVisibility());

        AppPageFragment recommend = waitFor(() -> panels.appFragment);
        // Flushes the fragment commit so the recommend list is attached before its rows are read.
        main.getSupportFragmentManager().executePendingTransactions();
        assertEquals(View.VISIBLE, panels.mRecommendView.getVisibility());
        // 每批 4 个，末尾“换一批”
        assertEquals(5, recommend.adapter.getItemCount());

        // 没有选择时下载什么也不做
        assertEquals("一键下载", panels.mDownloadBtn.getText().toString());
        panels.mDownloadBtn.performClick();
        assertEquals(View.VISIBLE, panels.mRecommendView.getVisibility());

        panels.mSelectAllBtn.performClick();
        assertTrue(panels.mSelectAllCheckBox.isChecked());
        assertEquals("一键下载 (4)", panels.mDownloadBtn.getText().toString());
        row(recommend.mRecyclerView, 0).performClick();
        // Tapping a selected row deselects it, taking the count from 4 to 3. Pressing select-all
        // again then clears the whole selection.
        assertEquals("一键下载 (3)", panels.mDownloadBtn.getText().toString());
        panels.mSelectAllBtn.performClick();
        assertEquals("一键下载", panels.mDownloadBtn.getText().toString());

        // 换一批：选择清空，再全选这一批的 2 个
        panels.mSelectAllBtn.performClick();
        // Row 4 is the swap-batch row after the four apps. It loads the next batch and clears both
        // the selection and the checkbox, and that batch has two apps.
        row(recommend.mRecyclerView, 4).performClick();
        assertFalse(panels.mSelectAllCheckBox.isChecked());
        assertEquals("一键下载", panels.mDownloadBtn.getText().toString());
        panels.mSelectAllBtn.performClick();
        assertEquals("一键下载 (2)", panels.mDownloadBtn.getText().toString());

        // 下载选中的安装包，逐个交给系统安装器
        panels.mDownloadBtn.performClick();
        // Starting the download hides the panel at once.
        assertEquals(View.GONE, panels.mRecommendView.getVisibility());
        Set<String> installed = new HashSet<>();
        // The installs can start in either order, so intents are collected until two distinct
        // packages are seen. Each file must match the bytes the store serves for that package.
        while (installed.size() < 2) {
            Intent installer = waitFor(() -> shadowOf(main).getNextStartedActivity());
            assertEquals(InstallUtil.APK_MIME_TYPE, installer.getType());
            String packageName = installer.getData().getLastPathSegment().replace(".apk", "");
            assertArrayEquals(StoreServer.apkBytes(packageName),
                    Files.readAllBytes(InstallUtil.getApkFile(main, packageName).toPath()));
            installed.add(packageName);
        }
        assertEquals(Set.of("com.example.camera", "com.example.files"), installed);

        // 装好后带商店编号报告
        main.sendBroadcast(packageIntent(Intent.ACTION_PACKAGE_ADDED, "com.example.camera"));
        assertEquals(Set.of("com.example.camera"), reportedPackages(1));
        // The report carries the store id of the app, which is 105 for com.example.camera.
        assertEquals(105, StoreServer.installReports().get(0).optInt("appId"));
    }

    @Test
    public void panelButtonsBeforeTheRecommendPageArrives() throws Exception {
        // 商店收下请求，还没有回答
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            // The socket is bound but never accepted, so the connection waits in the backlog and
            // the request gets no answer while the test runs.
            System.setProperty("store.url", "http://127.0.0.1:" + silent.getLocalPort() + "/");
            // Set directly, since no config answer arrives from this address.
            Constants.showRecommend = true;
            MainActivityIntf panels = (MainActivityIntf) startMain(null).delegate;
            assertEquals(View.VISIBLE, panels.mRecommendView.getVisibility());
            assertNull(panels.appFragment);
            panels.mSelectAllBtn.performClick();
            panels.mDownloadBtn.performClick();
            // With appFragment still null, the buttons change nothing and the panel stays open.
            assertFalse(panels.mSelectAllCheckBox.isChecked());
            assertEquals(View.VISIBLE, panels.mRecommendView.getVisibility());
        }
    }

    @Test
    public void oneInstallGivesOneReportUntilUnregistered() throws Exception {
        StoreServer.setConfig("showRecommend", false);
        // the featured entry starts a second main screen: two receivers are live
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Context app = RuntimeEnvironment.getApplication();
        JSONObject reader = new JSONObject().put("id", 104).put("packageName", "com.example.reader").put("name", "悦读");
        // Only apps passed through InstallUtil.install are reported; this one carries store id
        // 104.
        InstallUtil.install(main.get(), new BaseAppInfo(reader));
        waitFor(() -> shadowOf(main.get()).getNextStartedActivity());

        // An update arrives as ADDED with EXTRA_REPLACING plus REPLACED. Together these must give
        // a single report, not one per broadcast or one per receiver.
        app.sendBroadcast(packageIntent(Intent.ACTION_PACKAGE_ADDED, "com.example.reader").putExtra(Intent.EXTRA_REPLACING, true));
        app.sendBroadcast(packageIntent(Intent.ACTION_PACKAGE_REPLACED, "com.example.reader"));
        // not handed to the installer by the program: no report
        app.sendBroadcast(packageIntent(Intent.ACTION_PACKAGE_ADDED, "com.example.music"));
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        // Battery-low is not a package event and is ignored. The one entry carries the id 104
        // given at install.
        assertEquals(Set.of("com.example.reader"), reportedPackages(1));
        List<JSONObject> reports = StoreServer.installReports();
        assertEquals(1, reports.size());
        assertEquals(104, reports.get(0).optInt("appId"));

        first.pause().stop().destroy();
        main.pause().stop().destroy();
        // Destroying both activities must leave no StoreReceiver registered with the application.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(r -> r.getBroadcastReceiver() instanceof StoreReceiver));
    }
}
