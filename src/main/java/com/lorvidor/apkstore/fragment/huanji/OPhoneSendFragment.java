/*
 * Builds the old-phone send screen, which lists six data categories the user can pick and send to
 * another device. initViews shows six disabled placeholder rows, then runs six queries in the
 * background: contacts, call logs, installed user apps, SMS, images and audio. The results replace
 * the placeholders with one row per category. The send button opens a QR scanner under request
 * 111. A result whose JSON holds "ip" and "port" copies the checked categories into a static field
 * of another class and opens the transfer page under request 113. A RESULT_OK from that page
 * closes this one. Row index doubles as category id, so categoryNames order, the count and size
 * lists, and every position check in the adapter must stay in step.
 */
package com.lorvidor.apkstore.fragment.huanji;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.lorvidor.huanji.fragment.ophone.CustomCaptureActivity;
import com.lorvidor.huanji.fragment.ophone.OldTransferFragment;
import com.lorvidor.huanji.fragment.ophone.SendSelectInfoFragment;
import com.lorvidor.huanji.model.CallLogInfo;
import com.lorvidor.huanji.model.ContactInfo;
import com.lorvidor.huanji.model.ListModel;
import com.lorvidor.huanji.model.LocalAppInfo;
import com.lorvidor.huanji.model.MusicInfo;
import com.lorvidor.huanji.model.PicInfo;
import com.lorvidor.huanji.model.SmsInfo;
import com.lorvidor.main.R;
import com.lorvidor.main.util.util;
import com.lorvidor.page.base.BaseFragment;
import com.xuexiang.xpage.annotation.Page;
import com.xuexiang.xui.adapter.recyclerview.BaseRecyclerAdapter;
import com.xuexiang.xui.adapter.recyclerview.RecyclerViewHolder;
import com.xuexiang.xui.adapter.recyclerview.XLinearLayoutManager;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.button.roundbutton.RoundButton;
import com.xuexiang.xutil.XUtil;
import com.xuexiang.xutil.tip.ToastUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row positions 0 to 5 follow categoryNames: contacts, call logs, apps, SMS, pictures, music. The
 * adapter's position checks rely on this order.
 */
@Page(name = "旧机发送")
public class OPhoneSendFragment extends BaseFragment {
    // 项目分类
    public static final String[] categoryNames = {"联系人", "通话记录", "软件", "短信", "图片","音乐"};
    // 安卓系统权限字段：存储权限、通话记录权限、联系人权限、短信权限、相机权限
    public static final String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_CALL_LOG,
            Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS, Manifest.permission.CAMERA};
    // 权限文字
    public static final String[] permissionLabels = {"文件存储权限", "通话记录权限", "联系人权限", "短信权限", "摄像头权限"};
    // 已获权限图标
    public static final int[] permissionGrantedIcons = {R.drawable.icon_permission_write_granted, R.drawable.icon_permission_contactcall_granted,
            R.drawable.icon_permission_contacts_granted, R.drawable.icon_permission_sms_granted, R.drawable.icon_permission_camera_granted};
    // 未获权限图标
    public static final int[] permissionNormalIcons = {R.drawable.icon_permission_write_normal, R.drawable.icon_permission_contactcall_normal,
            R.drawable.icon_permission_contacts_normal, R.drawable.icon_permission_sms_normal, R.drawable.icon_permission_camera_normal};

    /**
     * Set in initViews from initTitle; onSuccess later changes its text to the selection prompt.
     */
    public TitleBar titleBar;

    /**
     * Filled by OPhoneSendFragment_ViewBinding before initViews runs, so initViews can use it
     * directly.
     */
    @BindView(R.id.send_recyclerList)
    public RecyclerView send_recyclerList;
    @BindView(R.id.send_button)
    public RoundButton send_button;

    @Override
    public int getLayoutId() {
        return R.layout.huanji_fragment_ophonesend;
    }

    /**
     * Created in initViews. showPlaceholders, showDataLists, onResume and handleScanResult all
     * dereference it, so none of them may run before initViews.
     */
    public SendListAdapter adapter;   //列表适配器
    /**
     * Read when the fragment is constructed; getContacts, getCallLogs, getPictures, getMusic and
     * getSms all query through it.
     */
    public ContentResolver resolver = XUtil.getContentResolver();


    /**
     * 扫描二维码
     */
    private void startQrScan(View view) {
        // The scanner's result comes back to onActivityResult under request code 111 and is passed
        // on to handleScanResult.
        Intent intent = new Intent(getContext(), CustomCaptureActivity.class);
        intent.putExtra("com.xuexiang.xqrcode.ui.KEY_CAPTURE_THEME", R.style.XQRCodeTheme_Custom);
        startActivityForResult(intent, 111);
    }

    @Override
    public void initViews() {
        titleBar = initTitle();
        titleBar.setTitle("旧机发送");

        // The adapter must be attached before showPlaceholders, because resetPlaceholders fills
        // and refreshes this adapter's rows.
        send_recyclerList.setLayoutManager(new XLinearLayoutManager(send_recyclerList.getContext()));
        adapter = new SendListAdapter();
        send_recyclerList.setAdapter(adapter);

        // The scan is allowed at any time, including while the rows are still placeholders; a
        // selection taken then holds no checked categories.
        send_button.setOnClickListener((v) -> startQrScan(v));

        // Rows are shown right away in the loading state, so the list is not empty while the
        // queries run.
        showPlaceholders();

        // The six lists start empty and loadInBackground replaces them one query after another. The
        // placeholder rows stay until all six have returned and onSuccess fills the rows.
        util.runAsync(getHostActivity(), new util.APICallIntf() {
            // These fields belong to the callback object. loadInBackground writes them and
            // onSuccess reads them, so results pass between the two methods without touching
            // fragment state.
            public List<ContactInfo> contacts = new ArrayList<>();
            public List<CallLogInfo> callLogs = new ArrayList<>();
            public List<LocalAppInfo> apps = new ArrayList<>();
            public List<SmsInfo> smses = new ArrayList<>();
            public List<PicInfo> pictures = new ArrayList<>();
            public List<MusicInfo> music = new ArrayList<>();

            @Override
            public void onSuccess() {
                // Replaces the six placeholders with real rows built from the query results.
                showDataLists(contacts, callLogs, apps, smses, pictures, music);
                titleBar.setTitle("请选择需要发送的资料");
            }

            @Override
            public void loadInBackground() {
                // The queries run one after another on the background task. getInstalledApps needs
                // API 24, because it sorts with List.sort.
                contacts = getContacts();
                callLogs = getCallLogs();
                apps = getInstalledApps();
                smses = getSms();
                pictures = getPictures();
                music = getMusic();
            }
        });
    }

    // 显示扫描中的占位列表
    public void showPlaceholders() {
        adapter.resetPlaceholders();
    }

    public void showDataLists(List<ContactInfo> contacts, List<CallLogInfo> callLogs, List<LocalAppInfo> apps,
                              List<SmsInfo> smses, List<PicInfo> pictures, List<MusicInfo> music) {
        adapter.setDataLists(contacts, callLogs, apps, smses, pictures, music);
    }

    @Override
    public void onResume() {
        super.onResume();
        // bindData recomputes counts and sizes from the entries' checked flags. Redrawing on
        // resume therefore shows any changes made to those shared entries by the select page.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the scanner request from startQrScan is handled here. A cancelled scan does
        // nothing.
        if (requestCode == 111) {
            if (resultCode == Activity.RESULT_OK) {
                handleScanResult(data);
            }
        }

    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);

        // Only the transfer page opened by handleScanResult uses 113. When it ends with RESULT_OK,
        // this page is popped as well.
        if (requestCode == 113) {
            if (resultCode == Activity.RESULT_OK) {
                popToBack();
            }
        }
    }

    // 处理扫码结果
    public final void handleScanResult(Intent data) {
        // A missing intent or extras bundle is reported the same way as a failed decode.
        if (data == null) {
            ToastUtils.toast("解析二维码失败", Toast.LENGTH_LONG);
            return;
        }

        Bundle bundle = data.getExtras();
        if (bundle == null) {
            ToastUtils.toast("解析二维码失败", Toast.LENGTH_LONG);
            return;
        }
        // 2：解析失败，1：解析成功
        if (bundle.getInt("result_type") == 2) {
            ToastUtils.toast("解析二维码失败", Toast.LENGTH_LONG);
        } else if (bundle.getInt("result_type") == 1) {
            // If result_type is neither 1 nor 2, the method does nothing and shows no message.
            String result = bundle.getString("result_data");
            try {
                // The payload must be a JSON object with a string "ip" and an integer "port". A
                // missing key or a wrong type throws JSONException and shows the failure toast.
                JSONObject json = new JSONObject(result);

                String ip = json.getString("ip");
                int port = json.getInt("port");
                // Which categories are sent is fixed at scan time. The entry lists inside are the
                // same objects the rows hold. The transfer page reads it from there.
                com.lorvidor.huanji.fragment.OPhoneSendFragment.transferModel = adapter.getCheckedSelection();

                //跳转入传输页面
                Bundle transferArgs = new Bundle();
                // Type 0 is passed with the receiver's address from the QR code.
                transferArgs.putInt("type", 0);
                transferArgs.putString("ip", ip);
                transferArgs.putInt("port", port);

                // 113 is matched in onFragmentResult, not in onActivityResult.
                openPageForResult(OldTransferFragment.class, transferArgs,113);

            } catch (JSONException e) {
                // handle JSON parsing exception
                e.printStackTrace();
                ToastUtils.toast("解析二维码失败", Toast.LENGTH_LONG);
            }
        }
    }    // 获取已安装的应用列表

    @RequiresApi(api = Build.VERSION_CODES.N)
    public List<LocalAppInfo> getInstalledApps() {
        // Flag 0 asks for basic package info only, which is enough for the fields read below.
        PackageManager pm = getContext().getApplicationContext().getPackageManager();
        //通过PackageManager获取安装包信息集合
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);

        List<LocalAppInfo> appInfos = new ArrayList<>();
        for (PackageInfo packageInfo : packageInfos) {
            // Skips this app's own package and any package that util.isUserApp rejects.
            if (!getContext().getPackageName().equals(packageInfo.packageName) && util.isUserApp(packageInfo.packageName)) {

                LocalAppInfo app = new LocalAppInfo();
                app.packageName = packageInfo.packageName;                                                 //包名
                try {
                    // If the package disappears between listing and lookup, the icon stays unset
                    // but the app is still added.
                    app.icon = pm.getApplicationIcon(packageInfo.packageName);                     //图标
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                app.name = pm.getApplicationLabel(packageInfo.applicationInfo).toString();         //名字
                app.versionCode = packageInfo.versionCode;                                                //版本号
                app.versionName = packageInfo.versionName;                                                //版本名称
                app.lastUpdateTime = packageInfo.lastUpdateTime;                                             //更新时间
                app.apkPath = packageInfo.applicationInfo.sourceDir;                                  //apk位置
                // Counts only the base APK at sourceDir. File.length returns 0 if the file cannot
                // be read.
                app.size = new File(packageInfo.applicationInfo.sourceDir).length();

                // Every app starts checked, which matches the apps row (index 2) being checked by
                // default in setDataLists.
                app.checked = true;

                appInfos.add(app);
            }
        }

        // Most recently updated apps come first.
        appInfos.sort((o1, o2) -> {
            return compareByUpdateTimeDesc(o1, o2);
        });

        return appInfos;
    }

    // 按更新时间倒序
    public static int compareByUpdateTimeDesc(LocalAppInfo app1, LocalAppInfo app2) {
        // Compares with explicit branches, because subtracting two long times could not be
        // returned as an int. For example, times 200 and 100 return -1, so the first app sorts
        // ahead.
        if (app1.lastUpdateTime > app2.lastUpdateTime) return -1;
        else if (app1.lastUpdateTime < app2.lastUpdateTime) return 1;
        else return 0;
    }

    /*
    * 访问通话记录联系人
    * */
    public List<CallLogInfo> getCallLogs() {

        List<CallLogInfo> callLogs = new ArrayList<>();

        // The column order here fixes the cursor indexes 0 to 4 read below. With no sort order
        // given, rows come in the provider's default order.
        Cursor cursor = resolver.query(CallLog.Calls.CONTENT_URI, new String[]{
                CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.TYPE, CallLog.Calls.NEW
        }, null, null, null);

        while (cursor.moveToNext()) {
            String number = cursor.getString(0);
            long date = cursor.getLong(1);
            long duration = cursor.getLong(2);
            int type = cursor.getInt(3);
            int newCall = cursor.getInt(4);

            CallLogInfo callLog = new CallLogInfo(number, date, duration, type, newCall);
            callLogs.add(callLog);
        }

        cursor.close();

        return callLogs;
    }


    public List<ContactInfo> getContacts() {
        List<ContactInfo> contacts = new ArrayList<>();

        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        // Phone rows are queried, so a contact with two numbers produces two ContactInfo entries.
        Cursor cursor = resolver.query(uri, new String[]{
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER
        }, null, null, null);

        while (cursor.moveToNext()) {
            String name = cursor.getString(0);
            String number = cursor.getString(1);
            ContactInfo contact = new ContactInfo(name, number);
            contacts.add(contact);
        }

        cursor.close();

        return contacts;
    }

    /*
    * 访问媒体记录
    * */
    public List<PicInfo> getPictures() {
        List<PicInfo> pictures = new ArrayList<>();

        // Sorted newest-modified first; the DATA column supplies the file path used for each
        // entry.
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE},
                null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");

        while (cursor.moveToNext()) {
            long id = cursor.getLong(0);
            String name = cursor.getString(1);
            String path = cursor.getString(2);
            long size = cursor.getLong(3);

            // Pictures start unchecked, to match the pictures row being unchecked by default.
            PicInfo picture = new PicInfo(id, name, path, size, false);
            pictures.add(picture);
        }

        cursor.close();

        return pictures;
    }


    /*
    * 访问音乐记录
    * */
    public List<MusicInfo> getMusic() {
        List<MusicInfo> music = new ArrayList<>();

        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.SIZE},
                null, null, MediaStore.Audio.Media.DATE_MODIFIED + " desc");

        while (cursor.moveToNext()) {
            long id = cursor.getLong(0);
            String name = cursor.getString(1);
            String path = cursor.getString(2);
            long size = cursor.getLong(3);

            // Songs start unchecked, just like pictures.
            MusicInfo musicInfo = new MusicInfo(id, name, path, size, false);
            music.add(musicInfo);
        }

        cursor.close();

        return music;
    }

    /*
    * 访问短信记录
    * */
    public List<SmsInfo> getSms() {
        List<SmsInfo> smsList = new ArrayList<>();

        // Reads from every SMS box; the TYPE column tells received and sent messages apart.
        Cursor cursor = resolver.query(Telephony.Sms.CONTENT_URI,
                new String[]{Telephony.Sms.ADDRESS, Telephony.Sms.BODY, Telephony.Sms.DATE, Telephony.Sms.READ, Telephony.Sms.TYPE},
                null, null, null);
        // 没有短信的设备查不到短信库，按没有短信处理
        if (cursor == null) {
            return smsList;
        }

        while (cursor.moveToNext()) {
            String number = cursor.getString(0);
            // A null address is stored as an empty string, so SmsInfo never gets a null number.
            if (number == null) number = "";
            String body = cursor.getString(1);
            long date = cursor.getLong(2);
            int read = cursor.getInt(3);
            int type = cursor.getInt(4);

            SmsInfo sms = new SmsInfo(number, body, date, read, type);
            smsList.add(sms);
        }

        cursor.close();

        return smsList;
    }


    /**
     * Renders one row per category. A row is either a loading placeholder or a data row that holds
     * references to all six scanned lists.
     */
    public class SendListAdapter extends BaseRecyclerAdapter<ListModel> {

        @Override
        public void bindData(@NonNull RecyclerViewHolder recyclerViewHolder, final int position, final ListModel item) {

            // Contacts, call logs and SMS (0, 1, 3) hide the tag icon because they can only be
            // selected as a whole, not opened for per-entry selection.
            if (position == 0 || position==1 || position==3)
                recyclerViewHolder.visible(R.id.ivTag, View.GONE);
            else recyclerViewHolder.visible(R.id.ivTag, View.VISIBLE);

            // A disabled row greys its title and item view; placeholders and empty categories are
            // both disabled.
            if (item.enabled) {
                recyclerViewHolder.textColorId(R.id.tvTitle, R.color.web_colorPrimary);
                recyclerViewHolder.enable(R.id.itemView, true);
            } else {
                recyclerViewHolder.textColorId(R.id.tvTitle, R.color.gray_icon);
                recyclerViewHolder.enable(R.id.itemView, false);
            }

            // The early return skips attaching click listeners and computing counts for
            // placeholder rows.
            if (item.loading) { // 扫描中只显示状态文字
                recyclerViewHolder.text(R.id.tvSize, item.statusText);
                return;
            }

            recyclerViewHolder.click(R.id.ivCheck, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Rechecked at click time, since the flags on the row object can change after
                    // binding.
                    if (item.loading) return;

                    if (!item.enabled) {
                        return;
                    }

                    // For apps, pictures and music, toggling the row sets every entry to the same
                    // state. For the other rows only the row flag changes.
                    item.checked = !item.checked;

                    if (position == 2) {
                        for (LocalAppInfo info : item.apps) {
                            info.checked = item.checked;
                        }
                    } else if (position == 4) {
                        for (PicInfo info : item.pictures) {
                            info.checked = item.checked;
                        }
                    } else if (position == 5) {
                        for (MusicInfo info : item.musics) {
                            info.checked = item.checked;
                        }
                    }

                    // Rebinding the whole list makes bindData recompute counts and sizes for every
                    // row.
                    SendListAdapter.this.notifyDataSetChanged();
                }
            });

            recyclerViewHolder.click(R.id.itemView, new View.OnClickListener() {

                // A new listener is created on each bind, so this flag only blocks repeated taps
                // until the row is bound again, for example on resume.
                public boolean clicked = false;

                @Override
                public void onClick(View view) {
                    if (position == 0 || position == 1 || position==3) {

                    } else {

                        if (!item.enabled) {
                            return;
                        }

                        if (clicked) {
                            return;
                        }
                        clicked = true;
                        // The select page gets the row through this static field. Because the row
                        // shares its lists, per-entry changes made there show up here when the row
                        // is redrawn.
                        com.lorvidor.huanji.fragment.OPhoneSendFragment.selectedModel = item;

                        // The row position goes along as "type"; the select page reads the row
                        // itself from com.lorvidor.huanji.fragment.OPhoneSendFragment.selectedModel.
                        openPage(SendSelectInfoFragment.class, "type", position);
                    }
                }
            });

            //组件赋值
            item.selectedCount = 0;
            // Contacts and call logs keep the size set in setDataLists; their count is set below
            // from the row flag.
            if (position == 0 || position == 1) {

            } else if (position == 2) {
                // Only checked apps are counted and summed, and this replaces the size from
                // setDataLists. Example: checked apps of 10 MB and 5 MB plus one unchecked give
                // selectedCount 2 and size 15 MB.
                long dataSize = 0;
                for (LocalAppInfo info : item.apps) {
                    if (info.checked) item.selectedCount++;
                    else continue;
                    dataSize += info.size;
                }
                item.size = dataSize;

            } else if (position == 3) {

            } else if (position == 4) {
                // Same rule as apps: only checked pictures add to the count and the size.
                long dataSize = 0;
                for (PicInfo info : item.pictures) {
                    if (info.checked) item.selectedCount++;
                    else continue;
                    dataSize += info.size;
                }
                item.size = dataSize;
            } else if(position==5){
                // Same rule for music entries.
                long dataSize = 0;
                for(MusicInfo info:item.musics){
                    if (info.checked) item.selectedCount++;
                    else continue;
                    dataSize += info.size;
                }
                item.size = dataSize;
            }

            // 软件、图片、音乐按实际勾选计数，其余整项选中即全选
            if (item.checked && (position == 0 || position == 1 || position == 3)) {
                // For these whole-category rows, a checked row counts all entries and an unchecked
                // one stays at 0.
                item.selectedCount = item.count;
            }

            // For example, 2 checked pictures out of 40 show as "(2/40)".
            String progressStr = "(" + item.selectedCount + "/" + item.count + ")";

            recyclerViewHolder.text(R.id.tvTitle, item.name + progressStr);

            if (item.checked) {
                recyclerViewHolder.imageResource(R.id.ivCheck, R.drawable.checkbox_on);
                // formatFileSize turns the byte total into a readable unit. An unchecked row
                // always shows "0B" whatever its stored size.
                recyclerViewHolder.text(R.id.tvSize, Formatter.formatFileSize(getContext(), item.size));
            } else {
                recyclerViewHolder.imageResource(R.id.ivCheck, R.drawable.checkbox_off);
                recyclerViewHolder.text(R.id.tvSize, "0B");
            }

        }

        @Override
        public int getItemLayoutId(int viewType) {
            return R.layout.item_send_layout;
        }

        //返回选中的模块
        public ListModel getCheckedSelection() {
            // Only checked rows copy their list into the selection; the other list fields keep the
            // values a new ListModel has. The copied lists are the same objects the rows hold, so
            // entry checked flags come along.
            ListModel selection = new ListModel();

            // Scanning by index ties each row to its category, so each branch must match the order
            // in setDataLists.
            for (int index = 0; index < mData.size(); index++) {
                ListModel item = mData.get(index);
                if (index == 0 && item.checked) {
                    selection.contacts = item.contacts;
                } else if (index == 1 && item.checked) {
                    selection.callLogs = item.callLogs;
                } else if (index == 2 && item.checked) {
                    selection.apps = item.apps;
                } else if (index == 3 && item.checked) {
                    selection.messages = item.messages;
                } else if (index == 4 && item.checked) {
                    selection.pictures = item.pictures;
                } else if (index == 5 && item.checked) {
                    selection.musics = item.musics;
                }
            }

            return selection;
        }

        /**
         * Clears every row and adds one disabled, unchecked loading row per category. It returns
         * the new row count, which is 6.
         */
        public int resetPlaceholders() {
            mData.clear();
            for (int i = 0; i < categoryNames.length; i++) {
                String category = categoryNames[i];
                ListModel item = new ListModel();

                // Every placeholder gets the same generic name instead of its category name.
                item.name = "资料";
                item.statusText = "正在扫描...";
                item.enabled = false;
                item.checked = false;
                item.loading = true;

                mData.add(item);
            }

            notifyDataSetChanged();

            return mData.size();
        }

        //设置扫描结果
        public int setDataLists(List<ContactInfo> contacts, List<CallLogInfo> callLogs, List<LocalAppInfo> apps,
                                List<SmsInfo> smses, List<PicInfo> pictures,List<MusicInfo> music) {
            // Callers must pass ArrayList instances, as each list is cast to ArrayList below.
            mData.clear();

            List<Integer> countList = new ArrayList<>();
            // The counts are added in category order, so index i lines up with categoryNames[i] in
            // the loop below.
            countList.add(contacts.size());
            countList.add(callLogs.size());
            countList.add(apps.size());
            countList.add(smses.size());
            countList.add(pictures.size());
            countList.add(music.size());

            long contactsSize = 0, callLogsSize = 0, appsSize = 0, smsesSize = 0, picturesSize = 0,musicSize=0;
            try {
                // Contacts, call logs and SMS have no byte size, so their size is estimated as
                // toString length × 2. For example, a 500-char string gives 1,000 bytes.
                Field field = ArrayList.class.getDeclaredField("elementData");
                field.setAccessible(true);
                contactsSize = contacts.toString().length() * 2L;
                callLogsSize = callLogs.toString().length() * 2L;

                // Only checked apps are summed here. Since every app starts checked, this is the
                // total APK size at load time.
                for (LocalAppInfo info : apps) {
                    if (!info.checked) continue;
                    appsSize += info.size;
                }

                smsesSize = smses.toString().length() * 2L;

                // Pictures and music start unchecked, so these sums are 0 at load. bindData
                // recomputes them when entries change.
                for (PicInfo info : pictures) {
                    if (!info.checked) continue;
                    picturesSize += info.size;
                }

                for(MusicInfo info:music){
                    if(!info.checked)continue;
                    musicSize+=info.size;
                }

            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }

            List<Long> sizeList = new ArrayList<>();
            sizeList.add(contactsSize);
            sizeList.add(callLogsSize);
            sizeList.add(appsSize);
            sizeList.add(smsesSize);
            sizeList.add(picturesSize);
            sizeList.add(musicSize);

            // Builds one data row per category, with sizes and counts taken by index.
            for (int i = 0; i < categoryNames.length; i++) {
                int count = countList.get(i);
                long size = sizeList.get(i);
                String category = categoryNames[i];
                ListModel item = new ListModel();

                // Every row holds all six lists, not just its own. getCheckedSelection and the
                // select page choose the right list by position.
                item.contacts = (ArrayList<ContactInfo>) contacts;
                item.callLogs = (ArrayList<CallLogInfo>) callLogs;
                item.apps = (ArrayList<LocalAppInfo>) apps;
                item.messages = (ArrayList<SmsInfo>) smses;
                item.pictures = (ArrayList<PicInfo>) pictures;
                item.musics = (ArrayList<MusicInfo>) music;

                item.count = count;
                item.name = category;
                item.size = size;

                // Contacts, call logs and apps (indexes 0 to 2) are selected by default; SMS,
                // pictures and music are not.
                if (i < 3) item.checked = true;
                else item.checked = false;

                // An empty category is disabled and ignores clicks. A row below index 3 with count
                // 0 is still checked, so its empty list goes into the selection.
                if (count > 0) item.enabled = true;
                else item.enabled = false;

                item.loading = false;

                mData.add(item);
            }

            // Redraws every row, which also runs bindData's count and size recalculation.
            notifyDataSetChanged();

            return mData.size();
        }
    }
}
