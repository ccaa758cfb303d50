/*
 * Plays a full transfer between an old phone and a new phone as two main activities in one
 * process, connected over 127.0.0.1. The device itself is played by the test. System providers
 * answer queries from cursors set on the shadow ContentResolver, and what the new phone writes is
 * read back from the resolver's recorded inserts. Permission prompts are answered through
 * Permissions activities built from the phones' for-result requests, and camera scans are faked by
 * returning a result to the CustomCaptureActivity request. ShadowAlbum replaces
 * MediaStore.Images.Media.insertImage so that saved images land in Robolectric's MediaStore byte
 * for byte.
 */
package com.lorvidor.huanji.fragment;

import static com.lorvidor.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lorvidor.AppTestSupport;
import com.lorvidor.huanji.fragment.common.Permissions;
import com.lorvidor.huanji.fragment.nphone.NewTransferResultFragment;
import com.lorvidor.huanji.fragment.nphone.RecoveryFragment;
import com.lorvidor.huanji.fragment.ophone.CustomCaptureActivity;
import com.lorvidor.huanji.fragment.ophone.SendSelectInfoFragment;
import com.lorvidor.main.MainActivity;
import com.lorvidor.main.R;
import com.lorvidor.page.util.SettingSPUtils;
import com.lorvidor.stub.StoreServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 旧机发送、新机接收：两台手机是同一个 JVM 里的两个主界面，经 127.0.0.1 传输
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneTransferTest.ShadowAlbum.class)
public class PhoneTransferTest extends AppTestSupport {

    /** 设备的相册：Robolectric 的 ImageDecoder 读不了文件，存相册时把文件原样写入它的 MediaStore */
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowAlbum {
        /**
         * Inserts a row with the given display name and a PNG MIME type, then copies the file's
         * bytes into it and returns the row's uri as a string; on an IOException it returns null,
         * and the description is ignored.
         */
        @Implementation
        protected static String insertImage(ContentResolver cr, String imagePath, String name, String description) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try (OutputStream out = cr.openOutputStream(uri)) {
                out.write(Files.readAllBytes(new File(imagePath).toPath()));
            } catch (IOException e) {
                return null;
            }
            return uri.toString();
        }
    }

    /**
     * Per-test instances; the provider shadow both serves the stubbed cursors and records every
     * insert the app makes.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowContentResolver provider = shadowOf(app.getContentResolver());

    @Before
    public void noPanels() throws Exception {
        StoreServer.setConfig("showRecommend", false);
    }

    /**
     * Idles after the click so posted UI work, such as fragment changes and list updates, is done
     * before the next assertion.
     */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(MainActivity phone, int id) {
        click(shown(phone).getView().findViewById(id));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** 启动手机请求的 Permissions 界面（系统询问由测试回答） */
    private static Permissions permissions(MainActivity phone) {
        // Consumes the phone's latest for-result request and fails unless it targets Permissions.
        Intent intent = shadowOf(phone).getNextStartedActivityForResult().intent;
        assertEquals(Permissions.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Permissions.class, intent).setup().get();
    }

    /**
     * The activity must already be finishing; its result is delivered to the phone keyed by its
     * own start intent, then the looper runs the phone's reaction.
     */
    private static void answer(MainActivity phone, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(phone).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 相机是设备：扫描结果由测试交给 CustomCaptureActivity 的请求 */
    private static void scanned(MainActivity phone, String qr) {
        // Consumes the scan request and answers it with RESULT_OK, result_type 1 and the given
        // text as result_data.
        Intent capture = shadowOf(phone).getNextStartedActivityForResult().intent;
        assertEquals(CustomCaptureActivity.class.getName(), capture.getComponent().getClassName());
        shadowOf(phone).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("result_type", 1).putExtra("result_data", qr));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 系统对 Permissions 当前询问的回答 */
    private static void reply(Permissions permissions, int result) {
        // Answers the first permission of the latest request.
        String asked = shadowOf(permissions).getLastRequestedPermission().requestedPermissions[0];
        // onRequestPermissionsResult is called directly here, so the platform never clears this
        // flag; while it is set, the activity would ignore its next permission request.
        ReflectionHelpers.setField(permissions, "mHasCurrentPermissionsRequest", false);
        permissions.onRequestPermissionsResult(0, new String[]{asked}, new int[]{result});
    }

    private void grantAll() {
        // With everything granted up front, Permissions activities finish at once and answer only
        // has to return their result.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_SMS, Manifest.permission.CAMERA);
    }

    /** 系统提供者（设备的一部分）对某个地址的查询结果 */
    private void rows(Uri uri, String[] columns, Object[]... rows) {
        // Wraps a MatrixCursor in a BaseCursor that forwards only count, moveToNext and the
        // getters; close does nothing, and the position is never reset, so a second query of the
        // same uri reads no rows.
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : rows) {
            cursor.addRow(row);
        }
        provider.setCursor(uri, new BaseCursor() {
            @Override public int getCount() { return cursor.getCount(); }
            @Override public boolean moveToNext() { return cursor.moveToNext(); }
            @Override public String getString(int i) { return cursor.getString(i); }
            @Override public long getLong(int i) { return cursor.getLong(i); }
            @Override public int getInt(int i) { return cursor.getInt(i); }
            @Override public void close() { }
        });
    }

    /** 新机存入系统提供者的某个值 */
    private List<String> stored(Uri uri, String column) {
        // Scans the recorded inserts in the order they happened and keeps the column's value from
        // each insert whose uri matches exactly and whose row contains the column.
        List<String> values = new ArrayList<>();
        for (ShadowContentResolver.InsertStatement insert : provider.getInsertStatements()) {
            ContentValues row = insert.getContentValues();
            if (insert.getUri().equals(uri) && row.containsKey(column)) {
                values.add(row.getAsString(column));
            }
        }
        return values;
    }

    private static void installApp(String packageName) {
        // Registers an installed package with a source path so the sender can list it as software.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = "/data/app/" + packageName + "/base.apk";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static String decodeQr(Bitmap bitmap) throws Exception {
        // Same decoding as the QR page test: ARGB pixels go through luminance, then the binarizer,
        // then the reader, and an unreadable image throws.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    @Test
    public void oldPhoneSendsEverythingAndNewPhoneStoresIt() throws Exception {
        // Each stubbed uri below holds one row, so every kind sends exactly one item.
        grantAll();
        // 旧机上的资料
        rows(ContactsContract.Contacts.CONTENT_URI, new String[]{"_id", "display_name"}, new Object[]{"7", "Zhang San"});
        rows(ContactsContract.Data.CONTENT_URI, new String[]{"company", "title"}, new Object[]{"Lorvidor", "Engineer"});
        rows(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{"type", "number"}, new Object[]{"2", "13800000000"});
        rows(ContactsContract.CommonDataKinds.Email.CONTENT_URI, new String[]{"type", "address"}, new Object[]{"1", "zs@example.com"});
        rows(CallLog.Calls.CONTENT_URI, new String[]{"number", "date", "duration", "type", "new"}, new Object[]{"10086", 1700000000000L, 60L, 1, 0});
        rows(Telephony.Sms.CONTENT_URI, new String[]{"address", "body", "date", "read", "type"}, new Object[]{"10010", "hello", 1700000000000L, 1, 1});
        // 相册里的一张图片（Robolectric 的 MediaStore）
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.png");
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri photo = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        try (OutputStream out = app.getContentResolver().openOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        byte[] photoBytes;
        try (InputStream in = app.getContentResolver().openInputStream(photo)) {
            photoBytes = in.readAllBytes();
        }
        installApp("com.example.notes");       // 商店里有
        installApp("com.example.unknown");     // 商店里没有，不列出

        // 新机：开始接收，Wi-Fi 地址是 127.0.0.1，本应用是默认短信应用
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setConnectionInfo(wifiInfo);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        MainActivity newPhone = startMain(null);
        click(newPhone, R.id.new_phone_btn);
        NPhoneRecvFragment recv = (NPhoneRecvFragment) shown(newPhone);
        click(newPhone, R.id.start_btn);
        // All permissions are granted, so the Permissions activity finishes at once and its result
        // starts the receiver.
        answer(newPhone, permissions(newPhone));
        assertEquals("IP 地址：127.0.0.1", recv.mIpAddr.getText().toString());
        // The receiver's QR text is what the old phone later gets from the faked scan.
        String qr = decodeQr(((BitmapDrawable) recv.mRCodeImage.getDrawable()).getBitmap());

        // 旧机：扫描，选图片和短信，扫码发送
        MainActivity oldPhone = startMain(null);
        click(oldPhone, R.id.old_phone_btn);
        OPhoneSendFragment send = (OPhoneSendFragment) shown(oldPhone);
        click(oldPhone, R.id.send_button);
        answer(oldPhone, permissions(oldPhone));
        RecyclerView list = send.send_recyclerList;
        // The list fills asynchronously; row order is contacts, call log, software, SMS, images,
        // and only the package known to the store counts as software.
        waitFor(() -> text(row(list, 2), R.id.tvTitle).equals("软件(1/1)"));
        assertEquals("联系人(1/1)", text(row(list, 0), R.id.tvTitle));
        // Contacts start selected, while images and SMS start unselected.
        assertEquals("图片(0/1)", text(row(list, 4), R.id.tvTitle));
        click(row(list, 4));
        SendSelectInfoFragment select = (SendSelectInfoFragment) shown(oldPhone);
        assertEquals("photo.png", text(row(select.select_recyclerList, 0), R.id.tvName));
        click(row(select.select_recyclerList, 0));
        // Going back returns to the very same send fragment instance, whose image row now counts
        // the selection.
        oldPhone.onBackPressed();
        assertTrue(shown(oldPhone) == send);
        assertEquals("图片(1/1)", text(row(list, 4), R.id.tvTitle));
        // Checking the SMS row selects its only message.
        click(row(list, 3).findViewById(R.id.ivCheck));
        assertEquals("短信(1/1)", text(row(list, 3), R.id.tvTitle));
        click(oldPhone, R.id.send_button);
        // The second send press asks for permissions again and then opens the scanner, which
        // receives the receiver's QR text.
        answer(oldPhone, permissions(oldPhone));
        scanned(oldPhone, qr);

        // 新机收完显示结果；旧机的传输页和发送页都关闭
        NewTransferResultFragment result = waitFor(() -> shown(newPhone) instanceof NewTransferResultFragment
                ? (NewTransferResultFragment) shown(newPhone) : null);
        waitFor(() -> shown(oldPhone) instanceof HuanjiMainFragment);
        List<String> summary = new ArrayList<>();
        for (int i = 0; i < result.recyclerList.getAdapter().getItemCount(); i++) {
            View item = row(result.recyclerList, i);
            summary.add(text(item, R.id.tvName) + text(item, R.id.tvNum));
        }
        // One summary line per received kind, in this order, with its count.
        assertEquals(Arrays.asList("联系人1项", "通话记录1项", "短信1项", "图片1项", "软件1项"), summary);
        // 联系人的名字、公司、电话、邮箱各一行（data1），职位在 data4
        assertEquals(Arrays.asList("Zhang San", "Lorvidor", "13800000000", "zs@example.com"),
                stored(ContactsContract.Data.CONTENT_URI, "data1"));
        assertEquals(Arrays.asList("Engineer"), stored(ContactsContract.Data.CONTENT_URI, "data4"));
        assertEquals(Arrays.asList("10086"), stored(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER));
        assertEquals(Arrays.asList("hello"), stored(Telephony.Sms.CONTENT_URI, "body"));
        try (Cursor images = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, null, null, "_id")) {
            assertEquals(2, images.getCount());     // 旧机的原图和新机存入相册的一张
            // Sorted by _id, the last row is the newest one, the image ShadowAlbum saved, and its
            // bytes must equal the original's.
            images.moveToLast();
            Uri saved = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, images.getLong(0));
            try (InputStream in = app.getContentResolver().openInputStream(saved)) {
                assertArrayEquals(photoBytes, in.readAllBytes());
            }
        }
        // Received packages are kept in settings as a JSON array, for restoring later.
        assertEquals("[\"com.example.notes\"]", SettingSPUtils.getInstance().getString("rApkNames", ""));

        // 确认后关闭接收页，软件待恢复
        click(newPhone, R.id.sure_button);
        Fragment recovery = shown(newPhone);
        assertTrue(recovery instanceof RecoveryFragment);
        ((RecoveryFragment) recovery).popToBack();
        assertTrue(shown(newPhone) instanceof HuanjiMainFragment);
        assertEquals(View.VISIBLE, shown(newPhone).getView().getVisibility());
    }

    @Test
    public void emptySelectionAndBadQrCodeAreRefused() {
        grantAll();
        // A single call-log row is the only stubbed data, so it is the only item the list can
        // select.
        rows(CallLog.Calls.CONTENT_URI, new String[]{"number", "date", "duration", "type", "new"}, new Object[]{"10086", 1L, 60L, 1, 0});
        MainActivity phone = startMain(null);
        click(phone, R.id.old_phone_btn);
        OPhoneSendFragment send = (OPhoneSendFragment) shown(phone);
        click(phone, R.id.send_button);
        answer(phone, permissions(phone));
        RecyclerView list = send.send_recyclerList;
        waitFor(() -> text(row(list, 1), R.id.tvTitle).equals("通话记录(1/1)"));
        // 估算大小：记录的文字长度，每字 2 字节
        assertEquals("124 B", text(row(list, 1), R.id.tvSize));

        // Unchecking the only selected row leaves nothing to send, so the press only shows a toast
        // and starts no permission page.
        click(row(list, 1).findViewById(R.id.ivCheck));
        click(phone, R.id.send_button);
        assertEquals("未选择任何发送资料！", ShadowToast.getTextOfLatestToast());

        click(row(list, 1).findViewById(R.id.ivCheck));
        // After reselecting, the send goes through permissions to the scanner; text that is not a
        // transfer code is refused with a toast, and the send page stays.
        click(phone, R.id.send_button);
        answer(phone, permissions(phone));
        scanned(phone, "not a code");
        assertEquals("解析二维码失败", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(phone) == send);
    }

    @Test
    public void newPhoneWithoutWifiClosesThePage() {
        grantAll();
        MainActivity phone = startMain(null);
        click(phone, R.id.new_phone_btn);
        click(phone, R.id.start_btn);
        answer(phone, permissions(phone));
        // No Wi-Fi connection is stubbed in this test, so starting receive shows a toast and
        // returns to the main tab.
        assertEquals("请链接本地WIFI!", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(phone) instanceof HuanjiMainFragment);
    }

    @Test
    public void receivePageAsksBeforeClosing() {
        MainActivity phone = startMain(null);
        click(phone, R.id.new_phone_btn);
        // Back on the receive page opens a confirmation dialog instead of leaving: cancel keeps
        // the page, and confirm leaves it.
        phone.onBackPressed();
        assertNotNull(viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "正在接收!!!确认退出吗？"));
        click(dialogButton("取消"));
        assertTrue(shown(phone) instanceof NPhoneRecvFragment);
        phone.onBackPressed();
        click(dialogButton("确认"));
        assertTrue(shown(phone) instanceof HuanjiMainFragment);
    }

    @Test
    public void refusedPermissionGoesBackToTheSender() {
        MainActivity phone = startMain(null);
        click(phone, R.id.old_phone_btn);
        OPhoneSendFragment send = (OPhoneSendFragment) shown(phone);
        click(phone, R.id.send_button);
        // Nothing is granted in this test, so each request is really answered through reply.
        Permissions permissions = permissions(phone);
        // 一次只问一个权限，并先说明用途
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(permissions).getLastRequestedPermission().requestedPermissions);
        assertEquals("读写文件说明", permissions.permissionDialog.tvTitle.getText().toString());
        // Denying storage moves on to the call-log request, which has its own explanation dialog.
        reply(permissions, PackageManager.PERMISSION_DENIED);
        assertArrayEquals(new String[]{Manifest.permission.READ_CALL_LOG},
                shadowOf(permissions).getLastRequestedPermission().requestedPermissions);
        assertEquals("读取通话记录说明", permissions.permissionDialog.tvTitle.getText().toString());
        // Granting the remaining three requests ends the flow; the result is still canceled and
        // lists only the denied storage permission under APP_PERMISSIONS.
        for (int i = 0; i < 3; i++) {
            reply(permissions, PackageManager.PERMISSION_GRANTED);
        }
        assertEquals(Activity.RESULT_CANCELED, shadowOf(permissions).getResultCode());
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(permissions).getResultIntent().getStringArrayExtra("APP_PERMISSIONS"));

        // 发送页照样扫描（什么都读不到）
        answer(phone, permissions);
        waitFor(() -> text(row(send.send_recyclerList, 0), R.id.tvSize).equals("0B"));
    }
}
