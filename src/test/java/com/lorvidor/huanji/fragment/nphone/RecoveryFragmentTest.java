/*
 * Robolectric tests of RecoveryFragment, both as the second main-screen tab and as a page opened
 * over the main tab. Each case seeds the rApkNames setting, launches through startFromSplash,
 * selects tab 1 with recoveryTab and reads the fragment's mMainPage. The list fills from the store
 * asynchronously, so the checks wait with waitFor. The back tests go through the confirm dialog,
 * whose outcome depends on how the fragment was shown.
 */
package com.lorvidor.huanji.fragment.nphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.lorvidor.AppTestSupport;
import com.lorvidor.huanji.fragment.HuanjiMainFragment;
import com.lorvidor.main.MainActivity;
import com.lorvidor.main.R;
import com.lorvidor.page.MainAppPage;
import com.lorvidor.page.base.BaseFragment;
import com.lorvidor.page.util.SettingSPUtils;
import com.lorvidor.stub.StoreServer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RecoveryFragmentTest extends AppTestSupport {

    @Before
    public void noPanels() throws Exception {
        // Runs before every test. setConfig edits only the store data loaded by the latest server
        // start, so the launches below read showRecommend as false.
        StoreServer.setConfig("showRecommend", false);
    }

    private static MainAppPage recoveryTab(MainActivity main) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // The cast holds only when tab 1 is the recovery tab. With no saved names, tab 1 is the
        // home tab and this line throws ClassCastException.
        return ((RecoveryFragment) shown(main)).mMainPage;
    }

    @Test
    public void listsTheSavedAppsTheStoreKnowsWithInstall() throws Exception {
        // 保存的不是 JSON 数组：页面不加载
        SettingSPUtils.getInstance().putString("rApkNames", "com.example.notes");
        MainAppPage page = recoveryTab(startFromSplash());
        // Idling the main looper runs any posted load. With a saved value that is not a JSON
        // array, the status text stays GONE and the adapter stays empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, page.mStatusText.getVisibility());
        assertEquals(0, page.adapter.getItemCount());

        // 商店不认识的和本机已装的不列出
        SettingSPUtils.getInstance().putJsonArray("rApkNames",
                new JSONArray("[\"com.example.notes\", \"com.unknown.app\", \"com.lorvidor.huanji\"]"));
        MainActivity main = startFromSplash();
        MainAppPage saved = recoveryTab(main);
        waitFor(() -> saved.adapter.getItemCount() > 0);
        // Of the three saved names only com.example.notes is left, giving one row: the store does
        // not know one of the others, and the last one is installed here.
        assertEquals(1, saved.adapter.getItemCount());
        View row = row(saved.mRecyclerView, 0);
        assertEquals("随手记", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        row.findViewById(R.id.btnInstall).performClick();
        // The row is looked up again so that the button text is read from the row as bound after
        // the click.
        TextView install = row(saved.mRecyclerView, 0).findViewById(R.id.btnInstall);
        assertEquals("安装中", install.getText().toString());
        Intent installer = waitFor(() -> shadowOf(main).getNextStartedActivity());
        // The installer gets a file named after the package, for example com.example.notes.apk.
        assertTrue(installer.getData().getPath().endsWith("com.example.notes.apk"));
    }

    @Test
    public void backAsksBeforeClosing() throws Exception {
        MainActivity main = startFromSplash();
        ((BaseFragment) shown(main)).openPage(RecoveryFragment.class);
        assertTrue(shown(main) instanceof RecoveryFragment);
        main.onBackPressed();
        assertNotNull(viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "正在恢复软件!!!确认退出吗？"));
        dialogButton("取消").performClick();
        assertTrue(shown(main) instanceof RecoveryFragment);
        main.onBackPressed();
        dialogButton("确认").performClick();
        assertTrue(shown(main) instanceof HuanjiMainFragment);

        // 作为“待恢复应用”标签页时，确认退出即关闭主界面
        SettingSPUtils.getInstance().putJsonArray("rApkNames", new JSONArray("[\"com.example.notes\"]"));
        MainActivity tabbed = startFromSplash();
        recoveryTab(tabbed);
        tabbed.onBackPressed();
        dialogButton("确认").performClick();
        assertTrue(tabbed.isFinishing());
    }
}
