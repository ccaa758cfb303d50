/*
 * Tests MainActivity's tab bar, back handling and update check after a launch through the splash
 * screen, with the recommend panel switched off before each test. The tab set depends on the
 * rApkNames setting. Without saved names there are two tabs; with them, a recovery tab is inserted
 * at index 1.
 */
package com.lorvidor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.lorvidor.AppTestSupport;
import com.lorvidor.huanji.fragment.AppAboutFragment;
import com.lorvidor.huanji.fragment.HuanjiHomeFragment;
import com.lorvidor.huanji.fragment.HuanjiMainFragment;
import com.lorvidor.huanji.fragment.nphone.RecoveryFragment;
import com.lorvidor.main.activity.MainActivityIntf;
import com.lorvidor.page.base.BaseFragment;
import com.lorvidor.page.util.SettingSPUtils;
import com.lorvidor.stub.StoreServer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestSupport {

    @Before
    public void noPanels() throws Exception {
        StoreServer.setConfig("showRecommend", false);
    }

    private static String tabText(TabLayout tabs, int i) {
        return tabs.getTabAt(i).getText().toString();
    }

    @Test
    public void splashOpensMainWithTabsThatSwitchPages() {
        MainActivity main = startFromSplash();
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("换机", tabText(tabs, 0));
        assertEquals("我的", tabText(tabs, 1));
        assertTrue(shown(main) instanceof HuanjiMainFragment);

        tabs.getTabAt(1).select();
        assertTrue(shown(main) instanceof HuanjiHomeFragment);
        tabs.getTabAt(0).select();
        assertTrue(shown(main) instanceof HuanjiMainFragment);
        // Switching tabs adds no back stack entries; the single entry stays.
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void recoveryTabOnlyWithSavedApps() throws Exception {
        SettingSPUtils.getInstance().putJsonArray("rApkNames", new JSONArray("[\"com.example.notes\"]"));
        MainActivity main = startFromSplash();
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        // A saved name list inserts the recovery tab at index 1 and moves 我的 to index 2.
        assertEquals(3, tabs.getTabCount());
        assertEquals("待恢复应用", tabText(tabs, 1));
        tabs.getTabAt(1).select();
        assertTrue(shown(main) instanceof RecoveryFragment);
        tabs.getTabAt(2).select();
        assertTrue(shown(main) instanceof HuanjiHomeFragment);
    }

    @Test
    public void backShowsHintThenExits() {
        MainActivity main = startFromSplash();
        main.onBackPressed();
        assertEquals("再按一次退出!", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // 两秒后再按：重新提示，不退出
        ((MainActivityIntf) main.delegate).lastBackPressTime -= 2000;
        // The toast record is reset so the next check reads the new toast.
        ShadowToast.reset();
        main.onBackPressed();
        assertEquals("再按一次退出!", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backClosesAnOpenPageFirst() {
        MainActivity main = startFromSplash();
        ((BaseFragment) shown(main)).openPage(AppAboutFragment.class);
        assertTrue(shown(main) instanceof AppAboutFragment);
        // openPage pushes a back stack entry on top of the tab's entry.
        assertEquals(2, main.getSupportFragmentManager().getBackStackEntryCount());

        main.onBackPressed();
        assertTrue(shown(main) instanceof HuanjiMainFragment);
        assertEquals(View.VISIBLE, shown(main).getView().getVisibility());
        // The first back press goes to the open page, so no exit hint is shown.
        assertNull(ShadowToast.getLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void updateCheckAgainstTheStore() throws Exception {
        MainActivity main = startFromSplash();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Tab 1 is 我的 here because no names are saved.
        shown(main).getView().findViewById(R.id.viewUpdate).performClick();
        assertEquals("已经是最新版本！", ShadowToast.getTextOfLatestToast());

        StoreServer.setLatestVersion("com.lorvidor.huanji", 2, "2.0");
        ShadowToast.reset();
        shown(main).getView().findViewById(R.id.viewUpdate).performClick();
        // Once the store reports versionCode 2, the check shows the update dialog instead of a
        // toast.
        assertNull(ShadowToast.getLatestToast());
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertNotNull(viewWithText(update.getWindow().getDecorView(), "发现新版本"));
    }
}
