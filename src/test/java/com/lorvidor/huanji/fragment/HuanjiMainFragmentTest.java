/*
 * Tests the main tab's featured entry. A click starts a separate Permissions activity for result.
 * The test builds that activity from the started intent, answers or abandons its requests, and
 * hands the activity's result code and intent back to the tab with receiveResult. The tab then
 * either shows a notice dialog or opens the featured page, whose install list comes from the stub
 * store. The TopApp singleton and Constants.featuredEnabled are static, so they are reset after
 * each test.
 */
package com.lorvidor.huanji.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.lorvidor.AppTestSupport;
import com.lorvidor.huanji.fragment.common.Permissions;
import com.lorvidor.main.MainActivity;
import com.lorvidor.main.R;
import com.lorvidor.main.util.Constants;
import com.lorvidor.page.MainAppPage;
import com.lorvidor.page.model.TopApp;
import com.lorvidor.stub.StoreServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HuanjiMainFragmentTest extends AppTestSupport {

    @Before
    public void noPanels() throws Exception {
        StoreServer.setConfig("showRecommend", false);
    }

    @After
    public void resetStatics() {
        TopApp.getInstance().clear();
        Constants.featuredEnabled = false;
    }

    private static View dialogText(String text) {
        // Searches the decor view of the most recently shown dialog for a view carrying the given
        // text.
        return viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** Runs the Permissions activity the tab started and hands its result back to the tab. */
    private static void answerPermissions(MainActivity main, String... denied) {
        // The Permissions request is the next intent the main activity started.
        Intent request = shadowOf(main).getNextStartedActivity();
        Permissions permissions = Robolectric.buildActivity(Permissions.class, request).setup().get();
        for (String permission : denied) {
            // Each denied permission is reported as its own one-element result with request code
            // 0.
            permissions.onRequestPermissionsResult(0, new String[]{permission}, new int[]{PackageManager.PERMISSION_DENIED});
        }
        // Hands the Permissions result back to main, as a finished startActivityForResult call
        // would.
        shadowOf(main).receiveResult(request, shadowOf(permissions).getResultCode(), shadowOf(permissions).getResultIntent());
    }

    @Test
    public void featuredPageAfterThePermissionCheck() {
        MainActivity main = startFromSplash();
        HuanjiMainFragment tab = (HuanjiMainFragment) shown(main);
        View entry = viewWithText(tab.titleBar, "精品");

        // 第一次：提示允许读取已安装应用列表
        entry.performClick();
        Intent notice = shadowOf(main).getNextStartedActivity();
        // The first click starts Permissions with no extras, and that launch only shows the
        // installed-app-list notice.
        assertNull(notice.getExtras());
        Robolectric.buildActivity(Permissions.class, notice).setup();
        assertNotNull(dialogText("读取已安装应用列表"));

        // 拒绝设备信息权限：提示去授权，打开应用设置
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        entry.performClick();
        answerPermissions(main, Manifest.permission.READ_PHONE_STATE);
        dialogText("去授权").performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // 权限页直接返回（结果里没有 Intent）：提示两项权限
        entry.performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        Permissions asking = Robolectric.buildActivity(Permissions.class, request).setup().get();
        // Leaving by back without answering gives a result without an intent, and the tab then
        // names both permissions.
        asking.onBackPressed();
        shadowOf(main).receiveResult(request, shadowOf(asking).getResultCode(), shadowOf(asking).getResultIntent());
        assertNotNull(dialogText("【设备信息权限】\n【文件存储权限】"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        entry.performClick();
        answerPermissions(main);
        TopAppFragment featured = (TopAppFragment) shown(main);
        assertTrue(TopApp.getInstance().isRunning());
        MainAppPage page = featured.mMainPage;
        // Rows arrive asynchronously from the stub store, so the test waits for all three.
        waitFor(() -> page.adapter.getItemCount() == 3);
        TextView install = row(page.mRecyclerView, 0).findViewById(R.id.btnInstall);
        assertEquals("安装", install.getText().toString());
        // 权限页申请权限时留下的 Intent 先清掉：取下一个时是后进先出
        shadowOf(main).clearNextStartedActivities();
        install.performClick();
        // The installer intent is started asynchronously after the click, so it is polled for.
        Intent installer = waitFor(() -> shadowOf(main).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertTrue(installer.getData().getPath().endsWith("com.example.weather.apk"));

        // 点过安装的都装好：这一批结束
        main.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.weather")));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(TopApp.getInstance().isRunning());
    }

    @Test
    public void featuredEntryOpensTheFeaturedPageOnce() throws Exception {
        // With the feature on and state 0, the entry label changes and the tab starts the featured
        // page on its own after a delay.
        StoreServer.setConfig("featuredEnabled", true);
        StoreServer.setConfig("topAppState", 0);
        MainActivity main = startFromSplash();
        HuanjiMainFragment tab = (HuanjiMainFragment) shown(main);
        assertNull(viewWithText(tab.titleBar, "精品"));
        View entry = viewWithText(tab.titleBar, "精选");

        // Advancing 500 ms fires the delayed start, a main activity with type 0 that shows the
        // featured page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent next = shadowOf(main).getNextStartedActivity();
        // The default 2 differs from the expected 0, so a missing extra fails.
        assertEquals(0, next.getIntExtra("type", 2));
        assertTrue(shown(startMain(next)) instanceof TopAppFragment);

        // 精品安装已开始：新主界面的延迟入口和“精选”都不再打开精品页
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        entry.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
