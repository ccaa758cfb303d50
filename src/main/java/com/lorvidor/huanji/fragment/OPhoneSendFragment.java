/*
 * Runs the sending side of a phone-to-phone transfer. It shows six category rows (contacts, call
 * logs, apps, SMS, pictures, music), reads each category from system content providers and the
 * package manager through util.runAsync, and lets the user pick what to send. The first button tap
 * launches the Permissions activity with request code 10000, and its result starts scanAllData,
 * whose onSuccess fills the adapter. A later tap checks that something is selected, asks for
 * camera permission (112), then opens the QR capture screen (111). A parsed ip and port open
 * OldTransferFragment (113), with the checked data placed in the static transferModel, and a
 * RESULT_OK from that page pops this one.
 */
package com.lorvidor.huanji.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.lorvidor.huanji.fragment.common.Permissions;
import com.lorvidor.huanji.fragment.ophone.CustomCaptureActivity;
import com.lorvidor.huanji.fragment.ophone.OldTransferFragment;
import com.lorvidor.huanji.fragment.ophone.SendSelectInfoFragment;
import com.lorvidor.huanji.model.CallLogInfo;
import com.lorvidor.huanji.model.ContactInfo;
import com.lorvidor.huanji.model.ListModel;
import com.lorvidor.huanji.model.LocalAppInfo;
import com.lorvidor.huanji.model.MusicInfo;
import com.lorvidor.huanji.model.Pair;
import com.lorvidor.huanji.model.PicInfo;
import com.lorvidor.huanji.model.SmsInfo;
import com.lorvidor.main.R;
import com.lorvidor.main.util.util;
import com.lorvidor.page.base.BaseFragment;
import com.lorvidor.page.model.AppInfo;
import com.lorvidor.page.model.BaseAppInfo;
import com.lorvidor.page.util.StoreAPI;
import com.lorvidor.util.LogUtil;
import com.lorvidor.util.StringUtil;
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

//旧机发送的主页

@Page(name = "旧机发送")
public class OPhoneSendFragment extends BaseFragment {

    /**
     * The click handler reads sending to decide whether a tap starts the permission-and-scan step
     * or the send step; initViews sets the label to the send text after the first tap.
     */
    @BindView(R.id.send_button)
    public RoundButton send_button;

    @BindView(R.id.send_recyclerList)
    public RecyclerView send_recyclerList;

    /**
     * Set on the first button tap; nothing sets it back to false.
     */
    public boolean sending=false;//当前是否在发送状态

    /**
     * Taken from XUtil when the field is initialized, so it exists before initViews runs. Every
     * query method here reads through it: call logs, contacts and their organization, phone and
     * email helpers, SMS, images and audio.
     */
    public ContentResolver resolver = XUtil.getContentResolver();//android系统通信管道

    /**
     * Assigned in initViews. scanAllData's onSuccess retitles it, so that callback relies on
     * initViews having run first.
     */
    public TitleBar titleBar;//标题栏

    //必须的app权限
    public static final String[] requiredPermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_SMS
    };

    //权限的提示名称;
    public static final String[] permissionLabels = {
            "文件存储权限",
            "通话记录权限",
            "联系人权限",
            "短信权限",
            "摄像头权限"
    };


    public static final int []grantedIcons = {
            R.drawable.icon_permission_phoneinfo_granted,
            R.drawable.icon_permission_write_granted,
            R.drawable.icon_permission_contactcall_granted,
            R.drawable.icon_permission_contacts_granted,
            R.drawable.icon_permission_sms_granted,
            R.drawable.icon_permission_camera_granted,
    };

    public static final int []normalIcons = {
            R.drawable.icon_permission_phoneinfo_normal,
            R.drawable.icon_permission_write_normal,
            R.drawable.icon_permission_contactcall_normal,
            R.drawable.icon_permission_contacts_normal,
            R.drawable.icon_permission_sms_normal,
            R.drawable.icon_permission_camera_normal,
    };

    /**
     * Fixes the row order. fillItems and resetItems build one row per entry in this order, and
     * getCheckedModels, bindData and the row click handlers hard-code positions 0 to 5 against it.
     * Reordering or adding entries therefore means changing those index checks as well.
     */
    public static final String []categoryNames = {"联系人","通话记录","软件","短信","图片","音乐"};

    /**
     * Set by an app, picture or music row click just before SendSelectInfoFragment opens. Because
     * it is the same row object, bindData recounts from whatever item flags it holds when
     * onHiddenChanged rebinds the list.
     */
    public static ListModel selectedModel;//传给选择的几个界面用
    /**
     * Set in handleQrResult to a fresh getCheckedModels result right before OldTransferFragment
     * opens. Categories whose row is unchecked keep ListModel's default values in it.
     */
    public static ListModel transferModel;//传给传输界面用的

    @Override
    public int getLayoutId() {
        return R.layout.huanji_fragment_ophonesend;
    }

    /**
     * Order matters. The adapter must exist before a tap can reach onSendButtonClick, and
     * refreshAdapter fills it with six loading rows that stay until scanAllData replaces them.
     */
    @Override
    public void initViews() {
        titleBar = initTitle();
        titleBar.setTitle("旧机发送");

        // A vertical linear list; with six fixed rows the adapter position equals the
        // categoryNames index that bindData relies on.
        send_recyclerList.setLayoutManager(new XLinearLayoutManager(send_recyclerList.getContext()));
        adapter=new SendListAdapter();//初始化adapter
        send_recyclerList.setAdapter(adapter);

        //按钮点击事件
        send_button.setOnClickListener(this::onSendButtonClick);
        //刷新adapter
        refreshAdapter();
    }

    /**
     * Two-phase handler. The first tap only starts the permission request, whose result triggers
     * the scan, and relabels the button. Each later tap asks getCheckedModels for the checked
     * categories and, if at least one list is non-empty, requests camera permission before the QR
     * scan.
     */
    private void onSendButtonClick(View view) {
        //点击开始扫描
        if(!this.sending)
        {
            //初始化权限，发送事件相应
            requestPermissions();
            // Set right after the request starts, so a second tap takes the send branch even
            // before the scan finishes. In that case the rows are still the unchecked loading rows
            // from resetItems, getCheckedModels copies no list, and the checks below see only
            // ListModel's defaults.
            this.sending=true;
            send_button.setText("开始发送");
            return;
        }

        //选中的所有元素
        ListModel checkedModel = adapter.getCheckedModels();
        // The nested checks reach the toast only when all six lists are null or empty; the first
        // non-empty list skips the rest and continues to the camera request. For example, no
        // contacts, call logs, apps or SMS but three checked pictures passes four checks, stops at
        // pictures and falls through to the request below.
        ArrayList<ContactInfo> contacts = checkedModel.contacts;
        if (contacts!=null&&contacts.size() != 0) {
        } else {
            ArrayList<CallLogInfo> callLogs = checkedModel.callLogs;
            if (callLogs==null||callLogs.size() == 0) {
                ArrayList<LocalAppInfo> apps = checkedModel.apps;
                if (apps==null||apps.size() == 0) {
                    ArrayList<SmsInfo> messages = checkedModel.messages;
                    if (messages==null||messages.size() == 0) {
                        ArrayList<PicInfo> pictures = checkedModel.pictures;
                        if (pictures==null||pictures.size() == 0) {
                            ArrayList<MusicInfo> musics = checkedModel.musics;
                            if (musics==null||musics.size() == 0) {
                                ToastUtils.toast("未选择任何发送资料！");
                                return;  // Exit the method if all conditions are met
                            }
                        }
                    }
                }
            }
        }

        //有选择项，跳转二维码扫描界面请求摄像头权限
        Intent intent = new Intent(getContext(), Permissions.class);
        Bundle bundle = new Bundle();
        String appPermissions[] = {
                Manifest.permission.CAMERA
        };
        // The Permissions activity reads the list of permissions to request from the
        // APP_PERMISSIONS key in the extras, the same key requestPermissions uses.
        bundle.putStringArray("APP_PERMISSIONS", appPermissions);
        intent.putExtras(bundle);
        // onActivityResult matches request 112; only RESULT_OK there moves on to the QR capture
        // screen. Any other result leaves the page and its selection unchanged, so the user can
        // tap again.
        startActivityForResult(intent, 112);
    }

    /**
     * Closes this page only for request 113 with RESULT_OK, the code handleQrResult uses to open
     * OldTransferFragment. Any other result leaves the page and its rows as they were.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        //传输完成返回发送界面后，关闭发送界面
        super.onFragmentResult(requestCode, resultCode, data);
        if (requestCode == 113 && resultCode == Activity.RESULT_OK) {
            popToBack();
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        //从选择界面返回时重新绑定，刷新各行的数量和大小
        if (!hidden && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 进入界面开始扫描
     */
    public final void requestPermissions() {
        // Passes requiredPermissions under APP_PERMISSIONS. Request code 10000 makes
        // onActivityResult start scanAllData whatever the result code is, so the scan also runs
        // when the Permissions activity returns something other than RESULT_OK.
        Intent intent = new Intent(getContext(), Permissions.class);
        Bundle bundle = new Bundle();
        bundle.putStringArray("APP_PERMISSIONS", requiredPermissions);
        intent.putExtras(bundle);
        startActivityForResult(intent, 10000);
    }

    /**
     * 获取已经安装的app列表
     */
    public List<LocalAppInfo> getInstalledApps() {
        // Returns user-installed apps other than this app, newest update first, each marked
        // checked. Any exception thrown inside discards what was collected and yields an empty
        // list rather than a partial one.
        try {
            List<LocalAppInfo> apps = new ArrayList<>();

            // These early returns give an empty list when the fragment has no context, no
            // application context or no package manager.
            if(getContext()==null)
            {
                return apps;
            }
            if(getContext().getApplicationContext()==null)
            {
                return apps;
            }
            PackageManager pm = getContext().getApplicationContext().getPackageManager();
            if (pm == null) {//空指针检查
                return apps;
            }
            // Each package is kept only when its name differs from this app's and util.isUserApp
            // accepts it.
            List<PackageInfo> packages = pm.getInstalledPackages(0);
            for (PackageInfo pkg : packages) {
                //排除自己
                String name = getContext().getPackageName();
                if(!name.equals(pkg.packageName))
                {
                    if (util.isUserApp(pkg.packageName)) {
                        LocalAppInfo appInfo = new LocalAppInfo();
                        appInfo.packageName = pkg.packageName;
                        try {
                            // If the icon lookup fails, icon is left unset but the app is still
                            // listed.
                            appInfo.icon = pm.getApplicationIcon(appInfo.packageName);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        // The label, version fields, update time and source path all come from the
                        // same PackageInfo; lastUpdateTime is what the sort below uses.
                        appInfo.name = pm.getApplicationLabel(pkg.applicationInfo).toString();
                        appInfo.versionCode = pkg.versionCode;
                        appInfo.versionName = pkg.versionName;
                        appInfo.lastUpdateTime = pkg.lastUpdateTime;
                        appInfo.apkPath = pkg.applicationInfo.sourceDir; // install path
                        // The size is the byte length of the file at sourceDir only. File.length
                        // returns 0 when that path does not exist, so such an app counts as 0
                        // bytes in the row total.
                        appInfo.size = new File(pkg.applicationInfo.sourceDir).length();
                        // Apps start checked, so fillItems sums their sizes and bindData counts
                        // every one as selected on the first bind.
                        appInfo.checked = true;
                        apps.add(appInfo);
                    }
                }
            }

            //按更新时间倒序排列
            apps.sort((o1, o2) -> compareByUpdateTimeDesc(o1, o2));
            return apps;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Follows the Comparator contract, with 0 for equal times, so it can be passed anywhere a
     * Comparator of LocalAppInfo is expected.
     */
    public static int compareByUpdateTimeDesc(LocalAppInfo app1, LocalAppInfo app2) {
        // Compares instead of subtracting, so the long difference cannot overflow an int. Newer
        // lastUpdateTime sorts first: 2000 vs 1000 returns -1.
        if (app1.lastUpdateTime > app2.lastUpdateTime) {
            return -1;
        } else if (app1.lastUpdateTime < app2.lastUpdateTime) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * 获取通话记录
     */
    public List<CallLogInfo> getCallLogs() {
        // Reads every call log row with no selection and the provider's default order. Each row
        // becomes one CallLogInfo built from number, date, duration, type and the new flag.
        try {
            List<CallLogInfo> callLogs = new ArrayList<>();
            // 获取所有通话记录
            Cursor cursor = resolver.query(CallLog.Calls.CONTENT_URI,
                    new String[]{CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.TYPE, CallLog.Calls.NEW},
                    null,
                    null,
                    null);

            // A null cursor leaves the list empty, which gives row 1 a count of 0 and a disabled,
            // unchecked row in fillItems.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Indices 0 to 4 follow the projection array above, so reordering the
                    // projection means reordering these reads.
                    String number = cursor.getString(0);
                    long date = cursor.getLong(1);
                    long duration = cursor.getLong(2);
                    int type = cursor.getInt(3);
                    int isNew = cursor.getInt(4);

                    CallLogInfo callLogInfo = new CallLogInfo(number, date, duration, type, isNew);
                    callLogs.add(callLogInfo);
                }
                cursor.close();
            }

            return callLogs;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * 获取手机通讯录信息
     */
    public List<ContactInfo> getContacts() {
        // Builds one ContactInfo per row of the aggregated contacts table. It then runs three more
        // queries per contact (organization, phones, emails) keyed by the contact _ID, so one scan
        // issues four queries for every contact.
        try {
            List<ContactInfo> contactList = new ArrayList<>();
            String[] projection = new String[] {
                    ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME
            };

            Cursor cursor = resolver.query(
                    ContactsContract.Contacts.CONTENT_URI,
                    projection,
                    null,
                    null,
                    null
            );

            // Checking getCount sends an empty table straight to closing the cursor without
            // entering the loop.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String contactId = cursor.getString(0);
                    String displayName = cursor.getString(1);

                    ContactInfo contactInfo = new ContactInfo();
                    contactInfo.setDisplayName(displayName);//名字
                    // All three helpers add to the same ContactInfo. They do not catch exceptions
                    // themselves, so a failure in any of them reaches this method's catch, and the
                    // whole result becomes an empty list.
                    appendOrganization(contactInfo,contactId);//组织和工作
                    appendPhones(contactInfo,contactId);//电话
                    appendEmails(contactInfo,contactId);//电子邮件
                    contactList.add(contactInfo);
                }
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }

            return contactList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * 扫描手机上的所有数据
     */
    public final void scanAllData() {
        // util.runAsync is given getHostActivity() and an anonymous callback whose fields carry
        // data from loadInBackground to onSuccess. onSuccess reads those fields, so it assumes
        // loadInBackground has already filled them.
        util.runAsync(getHostActivity(), new util.APICallIntf() {

            //记录最终返回的软件名称
            public List<String> packageNames=new ArrayList<>();

            // These start as empty lists, so onSuccess always has non-null lists to pass to
            // fillItems.
            public List<ContactInfo> contacts = new ArrayList<>();//联系人

            public List<CallLogInfo> callLogs = new ArrayList<>();//通话记录

            public List<LocalAppInfo> apps =  new ArrayList<>();//安装的app列表

            public List<SmsInfo> smsList =  new ArrayList<>();//短信列表记录

            public List<PicInfo> pictures =  new ArrayList<>();//图片信息

            public List<MusicInfo> musics =  new ArrayList<>();//音频信息

            //添加adapter刷新model
            @Override
            public void onSuccess() {
                // Keeps only apps whose package name came back from the store lookup in loadInBackground(),
                // preserving the newest-first order of getInstalledApps. If the lookup returned
                // nothing, no apps are listed.
                List<LocalAppInfo> newapps = new ArrayList<>();
                for(LocalAppInfo appInfo:apps)
                {
                    if(!packageNames.contains(appInfo.packageName))
                    {
                        continue;
                    }
                    newapps.add(appInfo);
                }
                // updateAdapter rebuilds all six rows. Only the filtered newapps reaches the
                // adapter, so row 2's count, size and selection page all see that list.
                updateAdapter(contacts,callLogs,newapps,smsList,pictures,musics);
                //标题栏重设为选择
                titleBar.setTitle("请选择需要发送的资料");
            }

            @Override
            public void loadInBackground() {
                // Collects every category first; onSuccess() builds the rows only from these results and
                // packageNames.
                contacts = getContacts();
                callLogs = getCallLogs();
                apps = getInstalledApps();
                smsList = getSmsList();
                pictures = getPictures();
                musics = getMusic();

                //过滤作用，只传应用商店能查到的软件
                List<String> ins = new ArrayList<>();
                // Every scanned package name, newest first, goes to StoreAPI.lookupApps in a
                // single call.
                for(LocalAppInfo appInfo:apps)
                {
                    ins.add(appInfo.packageName);
                }

                List<Integer> mArrayList = new ArrayList<>();
                // A null result leaves mArrayList empty, so packageNames stays empty and every app
                // is filtered out in onSuccess().
                StoreAPI.AppInfoResult result = StoreAPI.lookupApps(ins);
                if(result!=null)
                {
                    // The returned ids are resolved one by one below; their order decides the
                    // order of packageNames but not the order of apps, which keeps the
                    // getInstalledApps order.
                    mArrayList = result.appIds;
                }

                //直接获取包名
                for(Integer id:mArrayList)
                {
                    // AppInfo.findById maps each id to a BaseAppInfo. Ids with no entry are
                    // skipped, so their packages never reach packageNames and their apps are
                    // dropped. For example, if the lookup returns ids for 3 of 10 installed apps
                    // and one id has no entry, row 2 shows 2 apps.
                    BaseAppInfo baseAppInfo = AppInfo.findById(id);
                    if(baseAppInfo==null)
                    {
                        continue;
                    }
                    packageNames.add(baseAppInfo.packageName);
                }
            }
        });
    }

    /**
     * 获取手机上所有图片信息
     */
    public List<PicInfo> getPictures() {
        // Queries external images, newest modified first, so row 4's list and its selection page
        // list recent images first. Each PicInfo starts unchecked, so fillItems estimates 0 bytes
        // for the row until items are chosen.
        try {
            List<PicInfo> pictures = new ArrayList<>();
            String[] projection = new String[] {
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.SIZE
            };

            Cursor cursor = resolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    null,
                    null,
                    MediaStore.Images.Media.DATE_MODIFIED + " desc"

            );

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    String name = cursor.getString(1);
                    // The path comes from the DATA column; id, name, path and size are read by
                    // index in projection order.
                    String path = cursor.getString(2);
                    long size = cursor.getLong(3);

                    // The final false is the initial checked flag, which the row checkbox in
                    // bindData overwrites for every picture at once.
                    PicInfo picture = new PicInfo(id, name, path, size,false);
                    pictures.add(picture);
                }
                cursor.close();
            }

            return pictures;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * 获取所有音乐信息
     */
    public List<MusicInfo> getMusic() {
        // Same shape as getPictures, but for external audio: newest modified first, each item
        // unchecked, and an empty list on any exception.
        try {
            List<MusicInfo> musics = new ArrayList<>();
            String[] projection = new String[] {
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.SIZE
            };

            Cursor cursor = resolver.query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    null,
                    null,
                    MediaStore.Audio.Media.DATE_MODIFIED + " desc"

            );

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    String name = cursor.getString(1);
                    String path = cursor.getString(2);
                    long size = cursor.getLong(3);

                    MusicInfo music = new MusicInfo(id, name, path, size,false);
                    musics.add(music);
                }
                cursor.close();
            }

            return musics;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * 获取所有短信信息
     */
    public List<SmsInfo> getSmsList() {
        // Reads all SMS rows in the provider's default order. A null address becomes an empty
        // string, so every SmsInfo here gets a non-null address, while body is passed exactly as
        // returned.
        try {
            List<SmsInfo> smsList = new ArrayList<>();
            Cursor cursor = resolver.query(
                    Telephony.Sms.CONTENT_URI,
                    new String[]{
                            Telephony.Sms.ADDRESS,  // 发送者地址
                            Telephony.Sms.BODY,     // 短信内容
                            Telephony.Sms.DATE,     // 发送时间
                            Telephony.Sms.READ,     // 是否已读
                            Telephony.Sms.TYPE      // 短信类型（发送或接收）
                    },
                    null,
                    null,
                    null
            );

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String address = cursor.getString(0);
                    if (address == null) {
                        address = "";
                    }
                    String body = cursor.getString(1);
                    long date = cursor.getLong(2);
                    int read = cursor.getInt(3);
                    int type = cursor.getInt(4);

                    SmsInfo smsInfo = new SmsInfo(address, body, date, read, type);
                    smsList.add(smsInfo);
                }
                cursor.close();
            }

            return smsList;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    //相应资源请求的返回结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Drives the flow by request code. 10000 starts scanAllData regardless of result code. 112
        // with RESULT_OK opens CustomCaptureActivity for request 111. 111 with RESULT_OK hands the
        // capture result to handleQrResult. Any other combination does nothing.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 112 && resultCode == Activity.RESULT_OK) {//摄像头权限返回
            Intent intent = new Intent(getContext(), CustomCaptureActivity.class);
            // This extra passes the custom capture theme; the key string must match the one the
            // capture screen reads.
            intent.putExtra("com.xuexiang.xqrcode.ui.KEY_CAPTURE_THEME", R.style.XQRCodeTheme_Custom);
            startActivityForResult(intent, 111);
        } else if (requestCode == 111 && resultCode == Activity.RESULT_OK) {//二维码扫描完毕，结果处理
            handleQrResult(data);
        } else if (requestCode == 10000) {
            //相应权限回调
            scanAllData();
        }
    }

    /**
     * Expects extras with an int result_type. A value of 1 means success, with the text in
     * result_data; 2 is treated as failure. Any other value, including a missing key
     * (Bundle.getInt returns 0), does nothing and shows no toast.
     */
    public final void handleQrResult(Intent data) {
        if (data == null) {
            ToastUtils.toast("解析二维码失败", Toast.LENGTH_LONG);
            return;
        }

        Bundle bundle = data.getExtras();
        if (bundle == null) {
            ToastUtils.toast("解析二维码失败", Toast.LENGTH_LONG);
            return;
        }

        if (bundle.getInt("result_type") == 2) {
            ToastUtils.toast("解析二维码失败", Toast.LENGTH_LONG);
        } else if (bundle.getInt("result_type") == 1) {
            // The text must be a JSON object with a string ip and an int port.
            // JSONObject.getString and getInt throw JSONException when a key is missing or the
            // port cannot be read as an int, so such a code ends in the failure toast and no page
            // opens.
            String result = bundle.getString("result_data");
            // 检查是否为空
            if (result == null) {
                ToastUtils.toast("解析二维码失败", Toast.LENGTH_LONG);
                return;
            }else{
                try {
                    // 解析为JSONObject
                    JSONObject json = new JSONObject(result);

                    // 获取IP和端口
                    String ip = json.getString("ip");
                    int port = json.getInt("port");

                    //进入传输界面
                    OPhoneSendFragment.transferModel = this.adapter.getCheckedModels();

                    //parameter
                    Bundle pushBundle = new Bundle();
                    // type 0, ip and port are the arguments OldTransferFragment receives through
                    // this bundle.
                    pushBundle.putInt("type",0);
                    pushBundle.putString("ip", ip);
                    pushBundle.putInt("port", port);

                    // Request code 113 is the one onFragmentResult() watches to close this page when the transfer page
                    // returns RESULT_OK.
                    openPageForResult(OldTransferFragment.class,pushBundle,113);

                } catch (JSONException e) {
                    e.printStackTrace();
                    // 解析失败
                    ToastUtils.toast("解析二维码失败", Toast.LENGTH_LONG);
                }
            }
        }
    }

    /**
     * Adds one (TYPE, ADDRESS) pair to the contact's email list for each matching email row, in
     * the provider's order, duplicates included. Finding no rows only closes the cursor and logs a
     * message.
     */
    public final void appendEmails(ContactInfo contactInfo, String contactId) {
        Cursor cursor = resolver.query(
                ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[]{
                        ContactsContract.CommonDataKinds.Email.TYPE,
                        ContactsContract.CommonDataKinds.Email.ADDRESS
                },
                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                new String[]{contactId},
                null
        );

        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                // TYPE is read with getString, so the pair holds the column value as text rather
                // than a label.
                String type = cursor.getString(0);
                String address = cursor.getString(1);

                // Rows where StringUtil.isEmpty is true for the address are skipped. TYPE is read as a
                // string and stored with the address.
                if(!StringUtil.isEmpty(address))//判空
                {
                    Pair<String,String> mPair = new Pair<>(type,address);
                    contactInfo.getEmailList().add(mPair);
                }
            }
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
            LogUtil.log("OPhoneSendFragment查询不到电子邮件信息");
        }
    }

    /**
     * Queries the generic Data table filtered by contact id and the organization MIME type. If a
     * contact has several organization rows, each non-empty value overwrites the previous one, so
     * the last row's company and title are kept. For example, rows (A, empty) then (B, Manager)
     * leave company B and title Manager.
     */
    public final void appendOrganization(ContactInfo contactInfo, String contactId) {

        Cursor cursor = resolver.query(
                ContactsContract.Data.CONTENT_URI,
                new String[] {
                        ContactsContract.CommonDataKinds.Organization.COMPANY,
                        ContactsContract.CommonDataKinds.Organization.TITLE
                },
                ContactsContract.Data.CONTACT_ID + " = ? AND " +
                        ContactsContract.Data.MIMETYPE + " = ?",
                new String[] {
                        contactId,
                        ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE
                },
                null
        );

        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String company = cursor.getString(0);
                String title = cursor.getString(1);

                //判null
                if(!StringUtil.isEmpty(company))
                {
                    contactInfo.setCompany(company);
                }
                if(!StringUtil.isEmpty(title))
                {
                    contactInfo.setTitle(title);
                }
            }
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
            LogUtil.log("OPhoneSendFragment查询不到组织信息");
        }
    }

    /**
     * Works like appendEmails, but for phone rows. Each number for which StringUtil.isEmpty is
     * false becomes a (TYPE, NUMBER) pair in the phone list, in provider order, and duplicate
     * numbers are kept.
     */
    public final void appendPhones(ContactInfo contactInfo, String contactId) {
        Cursor cursor = resolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[] {
                        ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone.NUMBER
                },
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                new String[] {contactId},
                null
        );

        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String type = cursor.getString(0);
                String number = cursor.getString(1);

                // Rows where StringUtil.isEmpty is true for the number are skipped; the TYPE string is
                // paired with each kept number.
                if(!StringUtil.isEmpty(number))//判空
                {
                    Pair<String,String> phone = new Pair<>(type,number);
                    contactInfo.getPhoneList().add(phone);
                }
            }
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
            LogUtil.log("OPhoneSendFragment查询不到电话信息");
        }
    }

    /**
     * Created in initViews. onHiddenChanged null-checks it, while the click, result and scan paths
     * assume it already exists.
     */
    public SendListAdapter adapter;//发送列表的adapter

    /**
     * Holds six ListModel rows, one per categoryNames entry, once resetItems or fillItems has run.
     * In a filled adapter every row references the same six lists, and the row index alone decides
     * which list a row represents.
     */
    public class SendListAdapter extends BaseRecyclerAdapter<ListModel> {
        public SendListAdapter() {
            super();
        }

        @Override
        public int getItemLayoutId(int itemType) {
            return R.layout.item_send_layout;
        }

        /**
         * Relies on row order matching categoryNames: row 0 contacts, 1 call logs, 2 apps, 3 SMS,
         * 4 pictures, 5 music. Every row holds all six lists, so only the list matching the row's
         * index is copied, and only when that row is checked. Other fields
         * keep ListModel's defaults.
         */
        public ListModel getCheckedModels() {
            ListModel checkedModel = new ListModel();
            for (int i = 0; i < this.mData.size(); i++) {
                ListModel model = this.mData.get(i);
                if (i == 0 && model.checked) {
                    checkedModel.contacts = model.contacts;
                } else if (i == 1 && model.checked) {
                    checkedModel.callLogs = model.callLogs;
                } else if (i == 2 && model.checked) {
                    checkedModel.apps = model.apps;
                } else if (i == 3 && model.checked) {
                    checkedModel.messages = model.messages;
                } else if (i == 4 && model.checked) {
                    checkedModel.pictures = model.pictures;
                } else if (i == 5 && model.checked) {
                    checkedModel.musics = model.musics;
                }
            }
            return checkedModel;
        }


        /**
         * Draws one row. For loaded rows it also attaches the checkbox and row listeners and
         * recomputes selectedCount and size from the row's flags, which overwrites values from any
         * earlier bind.
         */
        @SuppressLint({"NotifyDataSetChanged"})
        @Override
        public void bindData(@NonNull RecyclerViewHolder holder, int position, final ListModel model) {
            // ivTag is shown only on the rows that open a selection page (apps, pictures and music
            // at positions 2, 4 and 5); contacts, call logs and SMS hide it.
            if(position!=0&&position!=1&&position!=3)
            {
                holder.visible(R.id.ivTag,View.VISIBLE);
            }else{
                holder.visible(R.id.ivTag,View.GONE);
            }

            // Rows that are disabled get gray title text and a disabled itemView; this covers
            // every loading row and any filled row with no entries.
            if(model.enabled){
                holder.textColorId(R.id.tvTitle, R.color.web_colorPrimary);
                holder.enable(R.id.itemView,true);
            }else{
                holder.textColorId(R.id.tvTitle, R.color.gray_icon);
                holder.enable(R.id.itemView,false);
            }
            // A placeholder title; loaded rows replace it below with the real counts, while
            // loading rows keep (0/0).
            holder.text(R.id.tvTitle,model.name+"(0/0)");

            // loading rows are the waiting rows from resetItems: they show only their statusText and get no
            // click listeners.
            if(model.loading)
            {
                holder.text(R.id.tvSize,model.statusText);
            }else{
                // The checkbox toggles the whole row. For apps, pictures and music it also copies
                // the new state onto every item, so checking selects all items and unchecking
                // clears them. notifyDataSetChanged then rebinds every row, so counts and sizes
                // are recounted.
                holder.click(R.id.ivCheck, new View.OnClickListener() {
                    @SuppressLint({"NotifyDataSetChanged"})
                    @Override
                    public void onClick(View v) {
                        if(model.loading)
                        {
                            return;
                        }
                        if(!model.enabled)
                        {
                            return;
                        }
                        model.checked=!model.checked;
                        //同步子项的选中状态
                        switch (position) {
                            case 5:
                                for(MusicInfo musicInfo:model.musics)
                                {
                                    musicInfo.checked = model.checked;
                                }
                                break;
                            case 4:
                                for(PicInfo picInfo:model.pictures)
                                {
                                    picInfo.checked = model.checked;
                                }
                                break;
                            case 2:
                                for(LocalAppInfo model1:model.apps)
                                {
                                    model1.checked = model.checked;
                                }
                                break;
                        }
                        notifyDataSetChanged();
                    }
                });

                //点击事件跳转对应的Select界面
                holder.click(R.id.itemView, new View.OnClickListener() {

                    // The flag lives on this listener instance. Each bind attaches a new listener,
                    // so after a rebind, such as onHiddenChanged on return, the row can open its
                    // page again.
                    private boolean clicked = false;

                    @Override
                    public void onClick(View v) {

                        // Contacts, call logs and SMS have no selection page; for them only the
                        // checkbox acts.
                        if(position==0||position==1||position==3)
                        {
                            return;
                        }

                        if(!model.enabled)
                        {
                            return;
                        }

                        //防止多次点击
                        if(clicked)
                        {
                            return;
                        }else{
                            clicked=true;
                        }

                        // The static field is how the selection page reaches this row; the
                        // position (2, 4 or 5) is passed as the type argument.
                        OPhoneSendFragment.selectedModel = model;
                        openPage(SendSelectInfoFragment.class,"type",position);
                    }
                });

                // selectedCount is rebuilt from scratch on every bind. Apps, pictures and music count their
                // flagged items and sum their sizes. Contacts, call logs and SMS are
                // all-or-nothing (selectedCount = count when checked) and keep the estimate from fillItems in size.
                // Example: pictures of 1000, 2000 and 3000 bytes flagged out of 5 give selectedCount=3, size=6000
                // and the title "图片(3/5)".
                model.selectedCount=0;
                switch (position) {
                    case 0:
                    case 1:
                        if(model.checked)
                        {
                            model.selectedCount = model.count;
                        }
                        break;
                    case 2://ADAPTER:LIST_APPS
                        // Sizes are summed in a long, and only checked items add to the total and
                        // to selectedCount.
                        long packageSize = 0;
                        for(LocalAppInfo li:model.apps)
                        {
                            if(li.checked)
                            {
                                model.selectedCount++;
                            }else{
                                continue;
                            }
                            packageSize+=li.size;
                        }
                        model.size = packageSize;
                        break;
                    case 5://ADAPTER:LIST_MUSIC
                        long musicSize = 0;
                        for(MusicInfo li:model.musics)
                        {
                            if(li.checked)
                            {
                                model.selectedCount++;
                            }else{
                                continue;
                            }
                            musicSize+=li.size;
                        }
                        model.size = musicSize;
                        break;
                    case 4://ADAPTER:LIST_PICLUMB
                        long imageSize = 0;
                        for(PicInfo li:model.pictures)
                        {
                            if(li.checked)
                            {
                                model.selectedCount++;
                            }else{
                                continue;
                            }
                            imageSize+=li.size;
                        }
                        model.size = imageSize;
                        break;
                    case 3:
                        if(model.checked)
                        {
                            model.selectedCount = model.count;
                        }
                        break;
                }
                //更新选择的数量
                String proString="("+model.selectedCount+"/"+model.count+")";//上面的标题数量
                holder.text(R.id.tvTitle,model.name+proString);
                // Only model.checked decides the size text. A checked row shows
                // Formatter.formatFileSize of model.size in a readable unit, while an unchecked
                // row shows 0B.
                if(model.checked)
                {
                    holder.imageResource(R.id.ivCheck,R.drawable.checkbox_on);
                    holder.text(R.id.tvSize, Formatter.formatFileSize(OPhoneSendFragment.this.getContext(),model.size));
                }else{
                    holder.imageResource(R.id.ivCheck, R.drawable.checkbox_off);
                    holder.text(R.id.tvSize, "0B");
                }
            }
        }

        /**
         * Rebuilds all six rows from scan results and returns the row count, which is 6 here.
         * Counts are list sizes. Sizes are toString estimates for contacts, call logs and SMS and
         * sums over checked items for apps, pictures and music. For example, with 0 call logs and
         * 40 apps, row 1 is unchecked and disabled and row 2 is checked and enabled.
         */
        @SuppressLint("NotifyDataSetChanged")
        public int fillItems(List<ContactInfo> contacts,List<CallLogInfo> callLogs,List<LocalAppInfo> apps,List<SmsInfo> smsList
            , List<PicInfo> pictures, List<MusicInfo> musics)
        {
            // Clearing first means the rows from resetItems or an earlier scan are replaced rather
            // than appended to.
            this.mData.clear();
            // Counts are added in categoryNames order, so index i here feeds row i in the loop
            // below.
            List<Integer> mArrayList = new ArrayList<>();
            mArrayList.add(contacts.size());
            mArrayList.add(callLogs.size());
            mArrayList.add(apps.size());
            mArrayList.add(smsList.size());
            mArrayList.add(pictures.size());
            mArrayList.add(musics.size());
            long contact = 0;
            long callLog = 0;
            long app = 0;
            long sms = 0;
            long image = 0;
            long music = 0;
            try {
                //通过列表内容的长度估算数据大小
                Field elementDataField = ArrayList.class.getDeclaredField("elementData");
                elementDataField.setAccessible(true);
                // Size estimate for contacts, call logs and SMS: the list's toString length times
                // 2 bytes per char. For example, a toString of 500 chars gives 500 * 2 = 1000
                // bytes. If the reflection throws, this and the estimates still to come keep 0.
                contact = (long) contacts.toString().length()*2L;
                callLog = (long) callLogs.toString().length()*2L;
                // Only checked apps add. getInstalledApps marks every app checked, so on a fresh
                // scan this is the total file size of the filtered list; pictures and music start
                // unchecked, so their sums are 0.
                for(LocalAppInfo li:apps)
                {
                    if(li.checked)
                    {
                        app+=li.size;
                    }else{
                        continue;
                    }
                }
                sms = (long) smsList.toString().length()*2L;
                for(PicInfo li:pictures)
                {
                    if(li.checked)
                    {
                        image+=li.size;
                    }else{
                        continue;
                    }
                }
                for(MusicInfo li:musics)
                {
                    if(li.checked)
                    {
                        music+=li.size;
                    }else{
                        continue;
                    }
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            List<Long> mArrayList2 = new ArrayList<>();
            mArrayList2.add(contact);
            mArrayList2.add(callLog);
            mArrayList2.add(app);
            mArrayList2.add(sms);
            mArrayList2.add(image);
            mArrayList2.add(music);
            // Every row gets references to the same six lists. The casts hold because every
            // scanner here, and onSuccess's filtered app list, builds an ArrayList.
            for (int i = 0; i < categoryNames.length; i++) {
                int count = mArrayList.get(i);
                long fileSize = mArrayList2.get(i);
                String name = categoryNames[i];
                ListModel model = new ListModel();
                model.contacts = (ArrayList<ContactInfo>) contacts;
                model.callLogs = (ArrayList<CallLogInfo>) callLogs;
                model.apps = (ArrayList<LocalAppInfo>) apps;
                model.messages = (ArrayList<SmsInfo>) smsList;
                model.pictures = (ArrayList<PicInfo>) pictures;
                model.musics = (ArrayList<MusicInfo>) musics;
                model.count = count;
                model.name = name;
                model.size = fileSize;
                // Rows 0 to 2 (contacts, call logs, apps) start checked when non-empty; rows 3 to
                // 5 always start unchecked.
                if (i >= 3 || count <= 0) {
                    model.checked = false;
                } else {
                    model.checked = true;
                }
                // A row with no entries gets enabled false: it is drawn gray, and both its checkbox and
                // its row click do nothing.
                if (count > 0) {
                    model.enabled = true;
                } else {
                    model.enabled = false;
                }
                // With loading false, bindData attaches the listeners and computes counts and
                // sizes for the row.
                model.loading = false;
                this.mData.add(model);
            }
            notifyDataSetChanged();
            return this.mData.size();
        }

        //回到初始等待扫描界面
        public void resetItems()
        {
            // Six placeholder rows, disabled and loading, so bindData shows only statusText and
            // attaches no listeners. getCheckedModels copies nothing from them because none is
            // checked.
            this.mData.clear();
            for (int i = 0; i < categoryNames.length; i++) {
                String name = categoryNames[i];
                ListModel model = new ListModel();
                model.name = name;
                model.statusText = "等待开始扫描";
                model.enabled = false;
                model.checked = false;
                model.loading = true;
                this.mData.add(model);
            }
            notifyDataSetChanged();
        }

    }

    //将最终结果加载到显示界面上
    public void updateAdapter(List<ContactInfo> contacts, List<CallLogInfo> callLogs, List<LocalAppInfo> apps, List<SmsInfo> smsList, List<PicInfo> pictures,List<MusicInfo> musics) {
        // Called from scanAllData's onSuccess with the store-filtered app list; it replaces
        // whatever rows the adapter held.
        adapter.fillItems(contacts,callLogs,apps,smsList,pictures,musics);
    }

    public void refreshAdapter() {
        // Called from initViews, so the page opens with the waiting rows until a scan fills the
        // adapter.
        adapter.resetItems();
    }
}
