/*
 * Tests the mine tab and the login page it opens: login rules and failures, restoring a login
 * after restart, log upload mode, logout, and skipping login. The helpers chain together so that
 * the tab's button starts a MainActivity intent with type 1, a second main activity is built from
 * that intent, and its shown fragment is the login page. Statics that outlive one activity, such
 * as the LogUtil upload switch, the TopApp singleton and the Constants fields, carry state between
 * steps within a test. Some are reset after each test, and the tests themselves clear the rest
 * where it matters.
 */
package com.lorvidor.huanji.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.lorvidor.AppTestSupport;
import com.lorvidor.main.MainActivity;
import com.lorvidor.main.R;
import com.lorvidor.main.util.Constants;
import com.lorvidor.page.model.TopApp;
import com.lorvidor.page.util.SettingSPUtils;
import com.lorvidor.stub.StoreServer;
import com.lorvidor.util.LogUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HuanjiHomeFragmentTest extends AppTestSupport {

    @Before
    public void noPanels() throws Exception {
        // Stub store configuration is set before each test creates any activity.
        StoreServer.setConfig("showRecommend", false);
    }

    @After
    public void resetStatics() {
        // Both are process-wide statics, so they must be reset or the next test starts with
        // uploads on or an app batch still running.
        LogUtil.setUploadEnabled(false);
        TopApp.getInstance().clear();
    }

    /**
     * Reads from the application's shadow, so intents started by any activity are seen; each call
     * consumes one intent and returns null when none is left.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Shows the mine tab anew, as the tab bar does. */
    private static HuanjiHomeFragment mineTab(MainActivity main) {
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        // Selecting the first tab and then the last forces a fresh selection, even when the mine
        // tab was already selected, so the tab is shown anew.
        tabs.getTabAt(0).select();
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        return (HuanjiHomeFragment) shown(main);
    }

    /** The mine tab's login button -> MainActivity type 1 -> the login page. */
    private static LoginFragment openLogin(HuanjiHomeFragment mine) {
        mine.btn_exchange.performClick();
        Intent next = nextStarted();
        // The default 2 differs from the expected 1, so a missing extra fails the assertion.
        assertEquals(1, next.getIntExtra("type", 2));
        return (LoginFragment) shown(startMain(next));
    }

    private static void tapLogin(LoginFragment login, String workId) {
        // 500 ms 内的连续点击被忽略：每次都当作隔了一会儿
        LoginFragment.lastClickTime = 0;
        // Clears earlier toasts so the assertions read only the toast this tap produced.
        ShadowToast.reset();
        login.phoneNumber.setText(workId);
        login.btnLogin.performClick();
    }

    @Test
    public void loginRulesAndFailures() {
        LoginFragment login = openLogin(mineTab(startFromSplash()));
        // 《用户协议》 opens the about page's user agreement
        Spanned protocol = (Spanned) login.tv_user_protocol.getText();
        // The first clickable span in the protocol text is the user-agreement link.
        protocol.getSpans(0, protocol.length(), ClickableSpan.class)[0].onClick(login.tv_user_protocol);
        assertEquals("https://docs.example/files/apkstore/huanji/userAgreement0.html", nextStarted().getDataString());

        // The protocol checkbox is checked before the work id, so an unchecked box fails even with
        // a valid id.
        login.cbProtocol.setChecked(false);
        tapLogin(login, "123456");
        assertEquals("请阅读并确认协议！", ShadowToast.getTextOfLatestToast());
        login.cbProtocol.setChecked(true);

        tapLogin(login, "");
        assertEquals("请输入工号!", ShadowToast.getTextOfLatestToast());

        tapLogin(login, "999999");
        // The lookup goes through the stub store asynchronously, so waitFor polls until a toast
        // appears; afterwards the button is clickable again.
        assertEquals("登录失败: 工号不存在![2]", waitFor(ShadowToast::getTextOfLatestToast));
        assertTrue(login.btnLogin.isClickable());

        // With the stub store stopped, a networked id fails with the other error code and the
        // login page stays open.
        store.stop();
        tapLogin(login, "123456");
        assertEquals("登录失败![1]", waitFor(ShadowToast::getTextOfLatestToast));
        assertFalse(login.getActivity().isFinishing());

        // 固定工号不联网
        tapLogin(login, "654321");
        // This id succeeds even though the store is stopped: the login is marked local and the
        // work id stays 0.
        assertTrue(login.getActivity().isFinishing());
        assertTrue(SettingSPUtils.getInstance().isLoggedIn());
        assertTrue(SettingSPUtils.getInstance().isLocalLogin());
        assertEquals(0, Constants.workId);
    }

    @Test
    public void loginThenLogUploadModeThenLogout() {
        HuanjiHomeFragment mine = mineTab(startFromSplash());
        assertEquals("点击登录", mine.tv_title.getText().toString());
        assertEquals(View.GONE, mine.tvNeed.getVisibility());

        LoginFragment login = openLogin(mine);
        tapLogin(login, "123456");
        // Success finishes the login activity, but only after the store answers, hence the wait.
        waitFor(() -> login.getActivity().isFinishing());

        // 重新启动：从设置恢复登录
        Constants.workId = 0;
        mine = mineTab(startFromSplash());
        assertEquals("我的工号", mine.tv_title.getText().toString());
        assertEquals("123456", mine.tv_id.getText().toString());
        assertEquals("退出", mine.btn_exchange.getText().toString());
        assertEquals(View.VISIBLE, mine.tvNeed.getVisibility());

        // 连点三下图标：日志传输模式，日志带工号上传到商店
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The first tap alone leaves test mode hidden; the third tap reveals it.
        mine.iv_icon.performClick();
        assertEquals(View.GONE, mine.testmode.getVisibility());
        mine.iv_icon.performClick();
        mine.iv_icon.performClick();
        assertEquals(View.VISIBLE, mine.testmode.getVisibility());
        LogUtil.log("日志一行");
        // The upload reaches the stub store asynchronously; the line's tag carries the logged-in
        // work id.
        JSONObject line = waitFor(() -> StoreServer.logLines().stream()
                .filter(l -> "日志一行".equals(l.optString("line"))).findFirst().orElse(null));
        assertEquals("123456", line.optString("tag"));

        // Started here so that logout's stopping of the running batch can be observed.
        TopApp.getInstance().start();
        mine.btn_exchange.performClick();
        assertEquals(0, Constants.workId);
        assertFalse(TopApp.getInstance().isRunning());
        assertFalse(SettingSPUtils.getInstance().isLoggedIn());
        assertEquals("点击登录", mine.tv_title.getText().toString());
        // Logout also starts the login page again with type 1.
        assertEquals(1, nextStarted().getIntExtra("type", 2));
    }

    @Test
    public void skipLoginClosesTheLoginPage() {
        HuanjiHomeFragment mine = mineTab(startFromSplash());
        LoginFragment login = openLogin(mine);
        login.btnNotLogin.performClick();
        assertTrue(login.getActivity().isFinishing());
        // Without the flag, skipping login starts nothing and only closes the page.
        assertNull(nextStarted());

        // 需要登录后打开主界面：先打开主界面再关闭
        Constants.openMainAfterLogin = true;
        login = openLogin(mine);
        login.btnNotLogin.performClick();
        assertTrue(login.getActivity().isFinishing());
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("type", 1));
        assertFalse(Constants.openMainAfterLogin);
    }
}
