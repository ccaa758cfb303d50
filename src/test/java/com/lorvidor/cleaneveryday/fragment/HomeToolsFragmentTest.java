/*
 * Hosts the home and tools tabs inside the real MainActivity and checks what each tap starts by
 * reading the next intent the activity recorded. Every test begins with a fresh host that has
 * storage permission granted. A tab is swapped into fragment_container and the main looper is
 * idled, so its views and posted work are ready before any tap. Taps go through the list's
 * item-click path, and a tap that starts nothing, asks for a permission or shows a toast reads as
 * null. A fresh fragment per tap keeps each tap clear of the previous tap's debounce.
 */
package com.lorvidor.cleaneveryday.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorvidor.AppTestSupport;
import com.lorvidor.cleaneveryday.ApkManagerActivity;
import com.lorvidor.cleaneveryday.FileBrowser;
import com.lorvidor.cleaneveryday.FileManagerActivity;
import com.lorvidor.cleaneveryday.MusicManagerActivity;
import com.lorvidor.cleaneveryday.NotificationManagerActivity;
import com.lorvidor.cleaneveryday.PackageManagerActivity;
import com.lorvidor.cleaneveryday.PicManagerActivity;
import com.lorvidor.cleaneveryday.QQActivity;
import com.lorvidor.cleaneveryday.RocketCleanActivity;
import com.lorvidor.cleaneveryday.ShortVideoActivity;
import com.lorvidor.cleaneveryday.SilverActivity;
import com.lorvidor.cleaneveryday.UninstallActivity;
import com.lorvidor.cleaneveryday.VideoManagerActivity;
import com.lorvidor.cleaneveryday.WeChatActivity;
import com.lorvidor.main.MainActivity;
import com.lorvidor.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The home and tools tabs hosted in the program's main activity, as the program hosts its tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeToolsFragmentTest extends AppTestSupport {

    private MainActivity main;

    @Before
    public void host() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work MainActivity posted during setup, so it does not fire in the middle of a
        // test.
        shadowOf(Looper.getMainLooper()).idle();
        // Storage is granted by default so taps reach the cleaners, and the permission test denies
        // it again.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private View show(Fragment fragment) {
        // commitNow attaches the fragment and builds its view at once. The idle that follows runs
        // whatever the fragment posted on creation, before the view is returned.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment.getView();
    }

    /** Taps a grid or list item and returns the activity that was started, or null (none, or a permission request). */
    private String tap(View root, int listId, int position) {
        AdapterView<?> list = root.findViewById(listId);
        // The clicked view is null and the id equals the position, so the tab's item listener is
        // called without a laid-out row.
        list.performItemClick(null, position, position);
        // getNextStartedActivity consumes the recorded intent, so each tap reads only what it
        // started itself. An intent without a component also reads as null.
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    /** Each tap on a fresh tab, so no tap falls in the one-second debounce of the one before. */
    private String tapFresh(Fragment fragment, int listId, int position) {
        return tap(show(fragment), listId, position);
    }

    @Test
    public void homeShowsMemoryAndStartsCleanersOncePerSecond() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // 4L << 30 and 1L << 30 are 4 GiB and 1 GiB, which the tab shows as 4GB and 1GB.
        info.totalMem = 4L << 30;
        info.availMem = 1L << 30;
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        View home = show(NewHomeFragment.newInstance());
        assertEquals("总内存 4GB / 可用 1GB", ((TextView) home.findViewById(R.id.tv_memory_size_desc)).getText().toString());

        assertEquals(WeChatActivity.class.getName(), tap(home, R.id.gv_mainfunction, 0));
        // The same fragment tapped again within the second starts nothing.
        assertNull(tap(home, R.id.gv_mainfunction, 2));
        // The RAM prompt is a separate view, not a grid item. Its click starts SilverActivity
        // right after the debounced tap.
        home.findViewById(R.id.pb_ram_prompt).performClick();
        assertEquals(SilverActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Positions 1 to 3 each get a fresh fragment, so no tap is debounced.
        assertEquals(RocketCleanActivity.class.getName(), tapFresh(new NewHomeFragment(), R.id.gv_mainfunction, 1));
        assertEquals(QQActivity.class.getName(), tapFresh(new NewHomeFragment(), R.id.gv_mainfunction, 2));
        assertEquals(UninstallActivity.class.getName(), tapFresh(new NewHomeFragment(), R.id.gv_mainfunction, 3));
    }

    @Test
    public void toolsItemsStartTheirCleaners() {
        // Grid positions 0 to 5 map in order to these screens, and the list below maps positions 0
        // to 2.
        Class<?>[] grid = {ApkManagerActivity.class, PicManagerActivity.class, MusicManagerActivity.class,
                VideoManagerActivity.class, NotificationManagerActivity.class, PackageManagerActivity.class};
        for (int i = 0; i < grid.length; i++) {
            assertEquals(grid[i].getName(), tapFresh(new NewToolsFragment(), R.id.gv_mainfunction, i));
        }
        Class<?>[] list = {FileBrowser.class, FileManagerActivity.class, ShortVideoActivity.class};
        for (int i = 0; i < list.length; i++) {
            assertEquals(list[i].getName(), tapFresh(new NewToolsFragment(), R.id.lv_mainfunction, i));
        }
        // no ad: the express container folds away
        assertEquals(View.GONE, main.findViewById(R.id.express_container).getVisibility());
    }

    @Test
    public void cleanersNeedNetworkAndStoragePermission() {
        // With storage denied, the cleaner tap starts nothing and the host asks for
        // READ_EXTERNAL_STORAGE first.
        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertNull(tapFresh(new NewHomeFragment(), R.id.gv_mainfunction, 0));
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Storage is granted again but there is no active network. Both cleaner taps start nothing
        // and show the network toast, and only the latest toast's text is checked.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(tapFresh(new NewHomeFragment(), R.id.gv_mainfunction, 0));
        assertNull(tapFresh(new NewToolsFragment(), R.id.gv_mainfunction, 1));
        assertEquals("网络不可用，请检查网络", ShadowToast.getTextOfLatestToast());
        // 软件管理 and 通知栏清理 go without either check
        assertEquals(UninstallActivity.class.getName(), tapFresh(new NewHomeFragment(), R.id.gv_mainfunction, 3));
        assertEquals(NotificationManagerActivity.class.getName(), tapFresh(new NewToolsFragment(), R.id.gv_mainfunction, 4));
    }

    @Test
    public void privacyDialogShowsProtocolUntilOk() {
        // tv_ysxy on the tools tab opens a dialog whose content is the privacy-protocol string
        // resource.
        show(new NewToolsFragment()).findViewById(R.id.tv_ysxy).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.clean_content_privacy_protocol),
                ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        // tv_cancle carries the single 好的 button, and pressing it dismisses the dialog.
        TextView ok = dialog.findViewById(R.id.tv_cancle);
        assertEquals("好的", ok.getText().toString());
        ok.performClick();
        assertFalse(dialog.isShowing());
    }
}
