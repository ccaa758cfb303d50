/*
 * Exercises the apkstore versions of the huanji screens on a logged-in phone whose contacts, call
 * log, SMS and media providers each return one row. Each test opens its screen with openPage over
 * MainActivity's tab, drives it with clicks and simulated activity results, and checks labels, the
 * next started intent and the page then on top. Permission prompts, QR scans and transfers never
 * run; their results are fed back through receiveResult.
 */
package com.lorvidor.apkstore.fragment.huanji;

import static com.lorvidor.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorvidor.AppTestSupport;
import com.lorvidor.huanji.fragment.common.AcccessPermissionFragment;
import com.lorvidor.huanji.fragment.common.Permissions;
import com.lorvidor.huanji.fragment.ophone.CustomCaptureActivity;
import com.lorvidor.huanji.fragment.ophone.OldTransferFragment;
import com.lorvidor.huanji.fragment.ophone.SendSelectInfoFragment;
import com.lorvidor.huanji.install.InstallUtil;
import com.lorvidor.huanji.model.ListModel;
import com.lorvidor.main.MainActivity;
import com.lorvidor.main.R;
import com.lorvidor.main.util.Constants;
import com.lorvidor.page.base.BaseFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/**
 * The apkstore copies of the huanji screens, each opened as a page over the main screen's tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class ApkstoreScreensTest extends AppTestSupport {

    /** The phone's own data: one contact, call, SMS, picture and song (every column 1, sizes 2048). */
    public static class PhoneData extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns follow the caller's projection and one row is returned whatever the URI,
            // selection or order, so every category finds exactly one item.
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < row.length; i++) {
                // Size columns get 2048 and every other column 1, so ids, counts and dates are all
                // 1.
                row[i] = MediaStore.MediaColumns.SIZE.equals(projection[i]) ? 2048L : 1L;
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are never applied: inserts return null and deletes and updates report 0 rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private MainActivity main;

    @Before
    public void loggedInPhoneWithData() {
        // The user is set before the activity is built, so screens read it when created; phone id
        // 1001 later shows as PID:1001.
        Constants.setUserInfo(123456, 1001, "张三", InstallUtil.defaultInstallType);
        // A PhoneData is registered under each authority the screens query, so each query receives
        // the single row.
        for (String authority : new String[] {ContactsContract.AUTHORITY, CallLog.AUTHORITY, "sms", MediaStore.AUTHORITY}) {
            Robolectric.buildContentProvider(PhoneData.class).create(authority);
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The page on top, after the main looper ran (transactions, list layout). */
    private Fragment shown() {
        // Idling runs pending fragment transactions and list layout, so the container holds the
        // page just opened.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T open(Class<T> page) {
        ((BaseFragment) shown()).openPage(page);
        return (T) shown();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String title(BaseFragment page) {
        // Child 1 of the title bar is taken as the title text, so this depends on the bar's child
        // order.
        return text(page.mTitleBar.getChildAt(1));
    }

    @Test
    public void mainScreenAsksForPermissionsThenOpensSendOrTheGrantPage() {
        HuanjiMainFragment home = open(HuanjiMainFragment.class);
        assertEquals("PID:1001", text(home.mPhoneIdText));
        assertEquals("1.0", text(home.mVersionText));
        assertEquals("为另一台手机安装换机助手 >>", text(home.mNewAppText));

        // The old-phone button first launches Permissions with the sender's permission list
        // instead of opening the sender.
        home.mOldPhoneBtn.performClick();
        Intent ask = shadowOf(main).getNextStartedActivity();
        assertEquals(Permissions.class.getName(), ask.getComponent().getClassName());
        assertArrayEquals(OPhoneSendFragment.permissions, ask.getStringArrayExtra("APP_PERMISSIONS"));
        // refused: the grant page lists the sender's permissions
        String[] refused = {Manifest.permission.READ_SMS};
        // A cancelled result carrying refused permissions opens the grant page, which receives
        // that list in its arguments.
        shadowOf(main).receiveResult(ask, Activity.RESULT_CANCELED, new Intent().putExtra("APP_PERMISSIONS", refused));
        AcccessPermissionFragment grant = (AcccessPermissionFragment) shown();
        assertArrayEquals(refused, grant.getArguments().getBundle("APP_PERMISSIONS").getStringArray("APP_PERMISSIONS"));
        assertEquals(0, grant.permissionType);

        main.onBackPressed();
        home.mOldPhoneBtn.performClick();
        // An OK result with no data opens the sender page directly.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertTrue(shown() instanceof OPhoneSendFragment);

        // backed out of the permission page, old or new phone: no result intent, the grant page
        for (View phone : new View[] {home.mOldPhoneBtn, home.mNewPhoneBtn}) {
            main.onBackPressed();
            phone.performClick();
            // Cancelling without a result intent still leads to the grant page for both buttons.
            shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
            assertTrue(shown() instanceof AcccessPermissionFragment);
        }

        main.onBackPressed();
        // The new-app link opens the QR page without any permission step.
        home.mNewAppText.performClick();
        assertTrue(shown() instanceof AppRCodeFragment);
    }

    @Test
    public void mineScreenShowsTheUserAndOpensAboutQrCodeUpdateAndLogout() {
        HuanjiHomeFragment mine = open(HuanjiHomeFragment.class);
        assertEquals("我的", title(mine));
        assertEquals("123456", text(mine.tv_id));
        assertEquals("退出", text(mine.btn_exchange));
        assertEquals(View.VISIBLE, mine.tvNeed.getVisibility());

        mine.tvAbout.performClick();
        ((AppAboutFragment) shown()).tvPolicy.performClick();
        // The privacy link leaves the app through an ACTION_VIEW intent.
        Intent browse = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://store.example/static/apkstore/huanji/privacyPolicy.html", browse.getDataString());
        main.onBackPressed();

        mine.tvDownload.performClick();
        AppRCodeFragment qr = (AppRCodeFragment) shown();
        assertEquals("下载换机助手", title(qr));
        // The QR page must already show an image and the app's version when it opens.
        assertNotNull(qr.ivQRCode.getDrawable());
        assertEquals("版本号：1.0", text(qr.tvVersion));
        main.onBackPressed();

        mine.viewUpdate.performClick();
        // The toast is read without waiting, so the version check finishes within the click and
        // reports no newer version.
        assertEquals("已经是最新版本！", ShadowToast.getTextOfLatestToast());

        // Logout clears the work id, resets the header to its logged-out label and starts
        // MainActivity again with type 1.
        mine.btn_exchange.performClick();
        assertEquals(0, Constants.workId);
        assertEquals("点击登录", text(mine.tv_title));
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(1, login.getIntExtra("type", -1));
    }

    @Test
    public void sendScreenOnAPhoneWithoutMessages() {
        // A null provider under "sms" makes message queries find nothing, and the SMS row must
        // then read 0/0.
        ShadowContentResolver.registerProviderInternal("sms", null);
        OPhoneSendFragment send = open(OPhoneSendFragment.class);
        // The scan runs in the background, so the test waits for the title it sets when done; the
        // next shown() lays out the rows.
        waitFor(() -> "请选择需要发送的资料".equals(title(send)));
        shown();
        assertEquals("短信(0/0)", text(send.send_recyclerList.getChildAt(3).findViewById(R.id.tvTitle)));
    }

    @Test
    public void sendScreenScansThePhoneAndHandsTheSelectionOn() {
        OPhoneSendFragment send = open(OPhoneSendFragment.class);
        waitFor(() -> "请选择需要发送的资料".equals(title(send)));
        shown();
        // Rows read selected/total: contacts and calls start selected, apps find none, and SMS,
        // pictures and music start unselected.
        String[] rows = {"联系人(1/1)", "通话记录(1/1)", "软件(0/0)", "短信(0/1)", "图片(0/1)", "音乐(0/1)"};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i], text(send.send_recyclerList.getChildAt(i).findViewById(R.id.tvTitle)));
        }
        // the contact's size is its text, 2 bytes a char
        assertEquals("196 B", text(send.send_recyclerList.getChildAt(0).findViewById(R.id.tvSize)));

        // check the pictures, then open them to pick
        View pictures = send.send_recyclerList.getChildAt(4);
        // Ticking the check box selects the row's only picture without opening the picking page.
        pictures.findViewById(R.id.ivCheck).performClick();
        shown();
        assertEquals("图片(1/1)", text(send.send_recyclerList.getChildAt(4).findViewById(R.id.tvTitle)));
        // Tapping the row opens the picking page with type 4, and the static selectedModel already
        // holds the ticked picture.
        send.send_recyclerList.getChildAt(4).performClick();
        Fragment select = shown();
        assertTrue(select instanceof SendSelectInfoFragment);
        assertEquals(4, select.getArguments().getInt("type"));
        assertEquals(1, com.lorvidor.huanji.fragment.OPhoneSendFragment.selectedModel.pictures.size());
        // untick it: back on the send page the row shows the new count and opens the picking page again
        ((SendSelectInfoFragment) select).select_recyclerList.getChildAt(0).findViewById(R.id.ivCheck).performClick();
        main.onBackPressed();
        shown();
        // Unticking on the picking page is reflected here once the send page is shown again.
        assertEquals("图片(0/1)", text(send.send_recyclerList.getChildAt(4).findViewById(R.id.tvTitle)));
        send.send_recyclerList.getChildAt(4).performClick();
        select = shown();
        assertTrue(select instanceof SendSelectInfoFragment);
        ((SendSelectInfoFragment) select).select_recyclerList.getChildAt(0).findViewById(R.id.ivCheck).performClick();
        // The picture is ticked again before leaving, so one picture is selected for the send
        // below.
        main.onBackPressed();

        // Send starts the QR scanner; a result with result_type 2 only shows the parse-failure
        // toast.
        send.send_button.performClick();
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(CustomCaptureActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result_type", 2));
        assertEquals("解析二维码失败", ShadowToast.getTextOfLatestToast());

        send.send_button.performClick();
        // A result_type of 1 with JSON holding ip and port opens the transfer page with those
        // values as arguments.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("result_type", 1).putExtra("result_data", "{\"ip\":\"127.0.0.1\",\"port\":9000}"));
        Fragment transfer = shown();
        assertTrue(transfer instanceof OldTransferFragment);
        assertEquals("127.0.0.1", transfer.getArguments().getString("ip"));
        assertEquals(9000, transfer.getArguments().getInt("port"));
        // transferModel keeps only the chosen categories: the contact and the picture, while
        // unselected messages stay null.
        ListModel selection = com.lorvidor.huanji.fragment.OPhoneSendFragment.transferModel;
        assertEquals(1, selection.contacts.size());
        assertEquals(1, selection.pictures.size());
        assertNull(selection.messages);
    }
}
