/*
 * Receives data that a sending phone pushes over a local TCP connection and writes it into this
 * device's call log, contacts, SMS store and media collections. When the permission screen
 * returns, onActivityResult starts a ServerSocket on a system-chosen port and shows the IP and
 * port as a QR code. A background thread then accepts connections one at a time. Each connection
 * is wrapped in SockConn, whose receiveLoop reads length-prefixed packets, dispatches on a
 * four-byte type code and fills a ListModel; that model is published in the static recvModel when
 * the socket ends. The result page then opens and, if it returns OK with an app list, the recovery
 * page follows, while status text from the worker thread reaches the UI through updateStatus.
 */
package com.lorvidor.huanji.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.role.RoleManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;

import com.lorvidor.huanji.fragment.common.Permissions;
import com.lorvidor.huanji.fragment.nphone.NewTransferResultFragment;
import com.lorvidor.huanji.fragment.nphone.RecoveryFragment;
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
import com.lorvidor.page.util.SettingSPUtils;
import com.lorvidor.util.LogUtil;
import com.lorvidor.util.NetworkUtil;
import com.lorvidor.util.StaticVarUtil;
import com.xuexiang.xpage.annotation.Page;
import com.xuexiang.xqrcode.XQRCode;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.dialog.materialdialog.DialogAction;
import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog;
import com.xuexiang.xutil.XUtil;
import com.xuexiang.xutil.tip.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: 新机接收旧机发送的数据
 */
@Page(name = "新机接收")
@SuppressLint("NonConstantResourceId")
public class NPhoneRecvFragment extends BaseFragment
{
    /**
     * Written by the accept thread after each connection finishes and read on the UI thread by
     * openRecovery. It is static, so it outlives this fragment instance, and each new connection
     * replaces it rather than merging into it.
     */
    public static ListModel recvModel;

    /**
     * Shows the QR code built in onActivityResult from a JSON object holding ip and port, which
     * the sending phone reads to find this server.
     */
    @BindView(R.id.rcode_image)
    public ImageView mRCodeImage;
    @BindView(R.id.ip_addr)
    public TextView mIpAddr;
    @BindView(R.id.server_port)
    public TextView mServerPort;
    @BindView(R.id.start_btn)
    public TextView mStartBtn;
    @BindView(R.id.status_text)
    public TextView mStatusText;
    @BindView(R.id.tips)
    public TextView tips;

    // 连接监听端口
    public ServerSocket serverSocket = null;
    /**
     * Stays zero until startServer binds; it then holds the port the system picked for
     * ServerSocket(0).
     */
    public int serverPort = 0;
    public String ipAddress;       // 本机IP地址
    // 接收所需权限，取全集
    // 存储写入，通话记录写入，联系人写入，短信读取
    public static final String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_SMS,
    };

    // 是否已确认要返回退出
    public boolean exitConfirmed = false;

    // 打开权限提示框
    public final void requestPermissions() {
        // Hands the permission list to the Permissions activity under the key APP_PERMISSIONS. Its
        // result comes back to onActivityResult with request code 10001, and that result is what
        // starts the server.
        Intent intent = new Intent(getContext(), Permissions.class);
        Bundle bundle = new Bundle();
        bundle.putStringArray("APP_PERMISSIONS", permissions);
        intent.putExtras(bundle);

        startActivityForResult(intent, 10001);
    }

    /**
     * exitConfirmed is cleared first because onConnectionCompleted checks it, and a stale true
     * would stop the result page from ever opening.
     */
    @Override
    public void initViews() {
        // 初始化状态
        exitConfirmed = false;

        TitleBar titleBar = initTitle();
        String appName = getResources().getString(R.string.app_name);
        tips.setText("请在另一台手机打开"+ appName +"\n并选择'旧机发送'");
        // The title bar back arrow asks for confirmation instead of leaving at once, the same as
        // any key routed through onKeyDown.
        titleBar.setLeftClickListener(view -> onBackClicked(view));

        mStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button only starts the permission request; the server is bound later, in
                // onActivityResult. Hiding the button keeps a second press from binding another
                // server.
                onStartClicked(NPhoneRecvFragment.this);
                // 隐藏开始按钮
                mStartBtn.setVisibility(View.GONE);
            }
        });
    }

    public static void onStartClicked(NPhoneRecvFragment fragment) {
        fragment.requestPermissions();
    }

    /**
     * Negative action of the default-SMS dialog; it does nothing. The app then stays a non-default
     * SMS app, so receiveSms drops any SMS packets that arrive.
     */
    public static void ignoreDialog(MaterialDialog dialog, DialogAction action) {
        // 不同意
    }

    private void onBackClicked(View view) {
        showExitDialog();
    }

    /**
     * Asks the system to make this app the SMS role holder. The outcome is not read from the
     * activity result; receiveSms checks isDefaultSmsApp itself when SMS data arrives.
     */
    private void requestDefaultSmsRole(MaterialDialog dialog, DialogAction action) {
        RoleManager roleManager = (RoleManager) getContext().getSystemService(Context.ROLE_SERVICE);
        Intent intent = roleManager.createRequestRoleIntent(RoleManager.ROLE_SMS);
        startActivityForResult(intent, 11111);
    }

    private void showStatus(String status) {
        // Touches a view, so it must run on the UI thread; updateStatus routes calls from the
        // worker thread here.
        mStatusText.setText(status);
    }

    private void onExitConfirmed(MaterialDialog dialog, DialogAction action) {
        // The flag is set before popping so that a connection finishing later does not open the
        // result page from a fragment that has already left.
        exitConfirmed = true;
        popToBack();
    }

    public static void dismissDialog(MaterialDialog dialog, DialogAction action) {
        dialog.dismiss();
    }

    // 单个连接的数据接收
    public class SockConn  {
        /**
         * Streams of the accepted socket, shared by readPacket (which reads frames and writes
         * one-byte acks) and by the file handlers, which read further frames for file bodies.
         */
        public InputStream inputStream = null;
        public OutputStream outputStream = null;
        public Socket socket = null;
        /**
         * App-specific external directory named conn, where saveFile stages pictures before they
         * go into the gallery. getExternalFilesDir may return null when external storage is
         * unavailable, which is why mkdirs is guarded.
         */
        public File cacheDir;   // 缓存文件

        /**
         * Collects everything parsed on this connection; acceptConnections copies it to recvModel
         * once receiveLoop returns.
         */
        public ListModel model;

        public SockConn(Socket sock) {
            socket = sock;
            try {
                inputStream = sock.getInputStream();
                outputStream = sock.getOutputStream();
            } catch (IOException e) {
                // 忽略，后续读取会失败
            }

            cacheDir = StaticVarUtil.appContext.getExternalFilesDir("conn");
            if (cacheDir != null && !cacheDir.exists()) {
                cacheDir.mkdirs();
            }

            model = new ListModel();
        }

        /**
         * The loop ends on the first packet that is unreadable, truncated or shorter than four
         * bytes, which is how the end of the sender's stream is detected. Unknown type codes are
         * read and ignored. Each handler runs inside its own try, so one failing category shows a
         * hint and the transfer goes on with the next packet.
         */
        public void receiveLoop() {
            while (true) {
                byte[] packet = readPacket();
                if (packet == null || packet.length < 4) {
                    break;
                }

                // 开始接收数据
                int dtype = util.bytesToInt(packet);
                // Strips the type code: for example, a 10-byte packet yields a 6-byte payload
                // copied from offset 4.
                byte[] data = new byte[packet.length - 4];
                System.arraycopy(packet, 4, data, 0, packet.length - 4);

                // For kinds 4 and 5 the packet holds only metadata; the handler then reads the
                // file body as further frames from the same socket, so the sender must send those
                // frames right after it.
                if (dtype == 3) {
                    // 通话记录
                    updateStatus("接收通话记录...");
                    try {
                        receiveCallLogs(data);
                    } catch (Exception e) {
                        updateStatus("通话记录接收失败，请检查权限");
                    }
                } else if (dtype == 1) {
                    // 联系人
                    updateStatus("接收联系人...");
                    try {
                        receiveContacts(data);
                    } catch (Exception e) {
                        updateStatus("联系人接收失败，请检查权限");
                    }
                } else if (dtype == 2) {
                    // 短信
                    updateStatus("接收短信...");
                    try {
                        receiveSms(data);
                    } catch (Exception e) {
                        updateStatus("短信接收失败，请检查权限");
                    }
                } else if (dtype == 4) {
                    // 图片
                    updateStatus("接收图片...");
                    try {
                        receivePictures(data);
                    } catch (Exception e) {
                        updateStatus("图片接收失败，请检查权限");
                    }
                } else if (dtype == 5) {
                    // 音乐
                    updateStatus("接收音乐...");
                    try {
                        receiveMusic(data);
                    } catch (Exception e) {
                        updateStatus("音乐接收失败，请检查权限");
                    }
                } else if (dtype == 6) {
                    // 软件列表
                    updateStatus("接收软件...");
                    try {
                        receiveApps(data);
                    } catch (Exception e) {
                        updateStatus("软件接收失败，请检查权限");
                    }
                }
            }

            try {
                inputStream.close();
                outputStream.close();
                socket.close();
                // The completion status appears only when all three closes succeed; a throwing
                // close skips the rest.
                updateStatus("接收完成");
            } catch (IOException e) {
                // 不用管
            }
        }

        /**
         * The payload is a JSON array of package-name strings. The raw array is saved in settings
         * under rApkNames before the model is filled. A non-string element throws, receiveLoop
         * catches it, and the apps added so far are kept.
         */
        public void receiveApps(byte[] data) {
            JSONArray array = parseJsonArray(data);
            if (array == null) {
                return;
            }

            // 保存旧机的软件列表，用于后面校验恢复结果
            SettingSPUtils.getInstance().putJsonArray("rApkNames", array);

            // openRecovery only needs model.apps to be non-null, so even an empty array here lets
            // the recovery page open.
            if (model.apps == null) {
                model.apps = new ArrayList<>();
            }
            for (int i = 0; i < array.length(); i++) {
                try {
                    String packageName = array.getString(i);
                    LocalAppInfo info = new LocalAppInfo();
                    info.packageName = packageName;
                    model.apps.add(info);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        }

        /**
         * The payload is one JSON object with at least title and size; the track bytes follow as
         * frames and go straight into a new MediaStore audio entry. The MusicInfo is added to the
         * model before the copy, so it is listed even when the copy fails, with received not set
         * to true here.
         */
        public void receiveMusic(byte[] data) {
            JSONObject obj = parseJsonObject(data);
            if (obj == null) {
                return;
            }

            if (model.musics == null) {
                model.musics = new ArrayList<>();
            }
            MusicInfo musicInfo = new MusicInfo(obj);
            model.musics.add(musicInfo);

            try {
                String name = obj.getString("title");
                long size = obj.getLong("size");

                ContentResolver resolver = XUtil.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
                // Only DISPLAY_NAME is supplied; the provider fills in the other columns of the
                // new audio row.
                Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                if (uri != null) {
                    // Mode w opens the new entry for writing. copyFromSocket closes the stream
                    // wrapped around the descriptor, and the ParcelFileDescriptor itself is closed
                    // afterwards.
                    ParcelFileDescriptor pfd = XUtil.getContentResolver().openFileDescriptor(uri, "w");
                    FileDescriptor fd = pfd.getFileDescriptor();
                    OutputStream os = new FileOutputStream(fd);
                    // 写入完整才算接收成功
                    musicInfo.received = copyFromSocket(os, size);
                    pfd.close();
                }
            } catch (JSONException | IOException e) {
                // 不用进行处理，不便进行提示
            }
        }

        /**
         * Pictures are staged to a file in cacheDir by saveFile and then copied into the gallery
         * with MediaStore.Images.Media.insertImage. That call returns the new entry's URI string
         * or null, and received is true only for a non-null result.
         */
        public void receivePictures(byte[] data) {
            JSONObject obj = parseJsonObject(data);
            if (obj == null) {
                return;
            }

            if (model.pictures == null) {
                model.pictures = new ArrayList<>();
            }
            PicInfo picInfo = new PicInfo(obj);
            model.pictures.add(picInfo);

            try {
                String name = obj.getString("title");
                long size = obj.getLong("size");

                // saveFile returns null when the file cannot be opened or when the frames do not
                // add up to exactly size. The picture then stays in the model with received unset.
                File pictureFile = saveFile(name, size);
                if (pictureFile == null) {
                    return;
                }
                // 开始利用Android接口保存文件到相册
                // 存入相册成功才算接收成功
                picInfo.received = MediaStore.Images.Media.insertImage(XUtil.getContentResolver(), pictureFile.getAbsolutePath(), name, null) != null;
                // 成功后删除
                pictureFile.deleteOnExit();
            } catch (JSONException | FileNotFoundException e) {
                // 不用进行处理
            }
        }

        /**
         * The payload is a JSON array of messages. Nothing is inserted, and the model is not
         * filled either, unless this app is the default SMS app when the packet arrives. Elements
         * that fail to parse are skipped in both passes.
         */
        public void receiveSms(byte[] data) {
            // 检测自己是否已经是默认短信应用，不是则不可以复制
            JSONArray array = parseJsonArray(data);
            if (array == null || array.length() == 0) {
                return;
            }

            if (!isDefaultSmsApp()) {
                return;
            }

            ContentResolver cr = XUtil.getContentResolver();
            for (int i = 0; i < array.length(); i++) {
                SmsInfo info = null;

                try {
                    info = new SmsInfo(array.getJSONObject(i));
                } catch (JSONException e) {
                    continue;
                }

                // Plain column names of the SMS provider; the values are copied unchanged from
                // SmsInfo.
                ContentValues values = new ContentValues();
                values.put("address", info.address);
                values.put("body", info.body);
                values.put("date", info.date);
                values.put("read", info.read);
                values.put("type", info.type);

                cr.insert(Telephony.Sms.CONTENT_URI, values);
            }

            // 现在填充model
            if (model.messages == null) {
                model.messages = new ArrayList<>();
            }
            // A second pass re-parses every element for the model, so the model lists what was
            // received, whether or not each provider insert took effect.
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject obj = array.getJSONObject(i);
                    model.messages.add(new SmsInfo(obj));
                } catch (JSONException e) {
                    // 不管
                }
            }
        }

        /**
         * Follows the same two-pass pattern as receiveSms: each parseable entry is inserted into
         * CallLog.Calls, then added to the model. Without WRITE_CALL_LOG the insert throws a
         * SecurityException; receiveLoop catches it and shows the permission hint, and the model
         * is not filled for this packet.
         */
        public void receiveCallLogs(byte[] data) {
            JSONArray array = parseJsonArray(data);
            if (array == null || array.length() == 0) {
                return;
            }

            ContentResolver cr = XUtil.getContentResolver();

            for (int i = 0; i < array.length(); i++) {
                CallLogInfo callLogInfo = null;
                try {
                    callLogInfo = new CallLogInfo(array.getJSONObject(i));
                } catch (JSONException e) {
                    continue;
                }

                ContentValues values = new ContentValues();
                values.put(CallLog.Calls.NUMBER, callLogInfo.number);
                values.put(CallLog.Calls.DATE, callLogInfo.date);
                values.put(CallLog.Calls.DURATION, callLogInfo.duration);
                values.put(CallLog.Calls.TYPE, callLogInfo.type);
                // NEW carries over whether the call was still unacknowledged on the sending phone.
                values.put(CallLog.Calls.NEW, callLogInfo.isNew);

                cr.insert(CallLog.Calls.CONTENT_URI, values);
            }

            if (model.callLogs == null) {
                model.callLogs = new ArrayList<>();
            }
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject obj = array.getJSONObject(i);
                    model.callLogs.add(new CallLogInfo(obj));
                } catch (JSONException e) {
                    continue;
                }
            }
        }

        /**
         * Each element needs displayName, company, title, phoneList and emailList, where the lists
         * hold objects with key and value; a missing field skips the whole contact. An empty raw
         * contact is inserted first, and its id links the name, organization, phone and email data
         * rows.
         */
        public void receiveContacts(byte[] data) {
            JSONArray array = parseJsonArray(data);
            if (array == null || array.length() == 0) {
                return;
            }

            ContentResolver cr = XUtil.getContentResolver();

            for (int i = 0; i < array.length(); i++) {
                String name;
                String company, title;
                List<Pair<String, String>> phoneList = new ArrayList<>();
                List<Pair<String, String>> emailList = new ArrayList<>();

                try {
                    JSONObject contactObj = array.getJSONObject(i);
                    name = contactObj.getString("displayName");
                    company = contactObj.getString("company");
                    title = contactObj.getString("title");

                    JSONArray phoneArray = contactObj.getJSONArray("phoneList");
                    for (int j = 0; j < phoneArray.length(); j++) {
                        phoneList.add(new Pair<>(phoneArray.getJSONObject(j).getString("key"),
                                phoneArray.getJSONObject(j).getString("value")));
                    }

                    JSONArray emailArray = contactObj.getJSONArray("emailList");
                    for (int j = 0; j < emailArray.length(); j++) {
                        emailList.add(new Pair<>(emailArray.getJSONObject(j).getString("key"),
                                emailArray.getJSONObject(j).getString("value")));
                    }
                } catch (JSONException e) {
                    continue;
                }

                // 提交到系统里面保存
                ContentValues values = new ContentValues();
                // 首先添加联系人
                Uri uri = cr.insert(ContactsContract.RawContacts.CONTENT_URI, values);
                if (uri != null) {
                    // parseId takes the trailing numeric segment of the returned URI; for example,
                    // a URI ending in raw_contacts/42 gives 42. The helpers all share one
                    // ContentValues and clear it after each insert, so every row starts empty.
                    long rid = ContentUris.parseId(uri);
                    // 填充names
                    insertName(values, cr, rid, name);
                    // 填充orgs
                    insertOrganization(values, cr, rid, company, title);
                    // 填充phones
                    insertPhones(values, cr, rid, phoneList);
                    // 填充emails
                    insertEmails(values, cr, rid, emailList);
                }
            }

            // 填充model
            if (model.contacts == null) {
                model.contacts = new ArrayList<>();
            }

            // The model is filled from a fresh parse of every element; elements for which
            // ContactInfo throws JSONException are left out.
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject obj = array.getJSONObject(i);
                    model.contacts.add(new ContactInfo(obj));
                } catch (JSONException e) {
                    // 不管
                }
            }
        }

        // 读取完整的数据包
        // 第一个四字节为数据包的长度
        public byte[] readPacket() {
            // After the four-byte length from util.bytesToInt, exactly that many bytes are read in
            // chunks of at most 8192. For example, a length of 20000 arrives as 8192, 8192 and
            // 3616 when each read fills its request. The one-byte ack goes out only after the
            // whole frame has arrived, so the sender can wait for it before sending the next
            // frame. A length of zero returns an empty array after the ack.
            int nread;
            byte[] lengthPrefix = new byte[4];
            try {
                // readFully blocks until all four prefix bytes arrive, whereas a plain read could
                // return fewer.
                new DataInputStream(inputStream).readFully(lengthPrefix);
                int flen = util.bytesToInt(lengthPrefix);
                if (flen < 0) {
                    return null;
                }

                // 按实际到达的数据逐步读取
                byte[] buf = new byte[8192];
                // Initial capacity is capped at the buffer size, so a large declared length does
                // not allocate its full size up front.
                ByteArrayOutputStream pkt = new ByteArrayOutputStream(Math.min(flen, buf.length));
                while(flen > 0) {
                    nread = inputStream.read(buf, 0, Math.min(buf.length, flen));
                    if (nread <= 0) {
                        // 要么读取完成，要么读取异常
                        break;
                    }

                    pkt.write(buf, 0, nread);
                    flen -= nread;
                }

                // A non-zero remainder means the stream ended before the declared length; no ack
                // is sent for a truncated frame.
                if (flen != 0) {
                    return null;
                }

                // 回复发送端确认已读取
                byte[] sendack = new byte[1];
                outputStream.write(sendack);

                return pkt.toByteArray();
            } catch (IOException e) {
                return null;
            }
        }

        // 接收文件并保存到缓存目录，参数为文件名和文件大小
        public File saveFile(String name, long flen) {
            // 只取文件名部分，防止写到缓存目录之外
            File localFile = new File(cacheDir, new File(name).getName());
            // Each frame is appended to the file and its length subtracted from flen. A file with
            // the same name is overwritten, because append is false. Even with size 0, one frame
            // is read before the count is checked.
            OutputStream os = null;
            try {
                os = new FileOutputStream(localFile, false);
            } catch (FileNotFoundException e) {
                return null;
            }
            while(true) {
                byte[] pkt = readPacket();
                if (pkt == null) {
                    break;
                }
                try {
                    os.write(pkt);
                } catch (IOException e) {
                    break;
                }
                flen -= pkt.length;

                // The loop stops once the count reaches or passes zero. For example, flen 10000
                // with frames of 8192 and 2000 ends at -192, and the final check then returns
                // null.
                if (flen <= 0) {
                    break;
                }
            }

            try {
                os.close();
            } catch (IOException e) {
                // 不用管
            }

            if (flen != 0) {
                return null;
            }

            return localFile;
        }

        // 接收确定长度的内容，并写入到指定文件
        public boolean copyFromSocket(OutputStream os, long flen) {
            // Uses the same frame-summing loop as saveFile but writes to a stream the caller
            // supplies, which it closes on every path. It returns true only when the frame lengths
            // add up exactly to flen.
            while(true) {
                byte[] pkt = readPacket();
                if (pkt == null) {
                    break;
                }
                try {
                    os.write(pkt);
                } catch (IOException e) {
                    break;
                }
                flen -= pkt.length;

                if (flen <= 0) {
                    break;
                }
            }

            try {
                os.close();
            } catch (IOException e) {
                // 不用管
            }

            return flen == 0;
        }

        /**
         * Decodes with the platform default charset, which is UTF-8 on Android. Malformed JSON
         * gives null instead of an exception, and callers treat null as a packet to skip.
         */
        public JSONArray parseJsonArray(byte[] data) {
            String content = new String(data);
            JSONArray array = null;
            try {
                array = new JSONArray(content);
            } catch (JSONException e) {
                // 不用进行特殊处理
            }

            return array;
        }

        /**
         * Same contract as parseJsonArray, but for a single object; null means the packet is
         * skipped.
         */
        public JSONObject parseJsonObject(byte[] data) {
            String content = new String(data);
            try {
                return new JSONObject(content);
            } catch (JSONException e) {
                // 不用处理
            }
            return null;
        }

        /**
         * Writes one Data row per pair, with key going to Email.TYPE and value to ADDRESS.
         * Clearing values after every insert keeps fields from leaking into the next row or the
         * next helper.
         */
        public final void insertEmails(ContentValues values, ContentResolver cr, long rid, List<Pair<String, String>> emails) {
            for (Pair<String, String> mail : emails) {
                values.put(ContactsContract.Data.RAW_CONTACT_ID, rid);
                values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                values.put(ContactsContract.CommonDataKinds.Email.TYPE, mail.getKey());
                values.put(ContactsContract.CommonDataKinds.Email.ADDRESS, mail.getValue());

                cr.insert(ContactsContract.Data.CONTENT_URI, values);
                values.clear();
            }
        }
        /**
         * Always inserts one organization row; when both company and title are empty, the row
         * carries only the raw contact id and mimetype.
         */
        public final void insertOrganization(ContentValues values, ContentResolver cr,
                                        long rid, String company, String title) {
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rid);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
            if (company != null && !company.isEmpty()) {
                values.put(ContactsContract.CommonDataKinds.Organization.COMPANY, company);
            }
            if (title != null && !title.isEmpty()) {
                values.put(ContactsContract.CommonDataKinds.Organization.TITLE, title);
            }

            cr.insert(ContactsContract.Data.CONTENT_URI, values);
            values.clear();
        }
        /**
         * Writes one Data row per pair, with key going to Phone.TYPE and value to NUMBER; values
         * is cleared after each insert.
         */
        public final void insertPhones(ContentValues values, ContentResolver cr, long rid, List<Pair<String, String>> phones) {
            for (Pair<String, String> phone : phones) {
                values.put(ContactsContract.Data.RAW_CONTACT_ID, rid);
                values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                values.put(ContactsContract.CommonDataKinds.Phone.TYPE, phone.getKey());
                values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone.getValue());

                cr.insert(ContactsContract.Data.CONTENT_URI, values);
                values.clear();
            }
        }
        public final void insertName(ContentValues values, ContentResolver cr, long rid, String name) {
            // An empty or null name inserts no name row, so the raw contact is left without one.
            if (name == null || name.isEmpty()) {
                return;
            }

            values.put(ContactsContract.Data.RAW_CONTACT_ID, rid);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);

            cr.insert(ContactsContract.Data.CONTENT_URI, values);
            values.clear();
        }
    }

    public void openRecovery() {
        // Pops this page first, then opens RecoveryFragment only when a finished connection
        // produced an app list; otherwise the user simply lands on the previous page.
        popToBack();
        if (recvModel == null) {
            return;
        }

        if (recvModel.apps == null) {
            return;
        }

        openPage(RecoveryFragment.class);
    }

    // 打开结果页面
    private void openResultPage() {
        // onFragmentResult matches request code 113 to tell this page's result apart.
        openPageForResult(NewTransferResultFragment.class, null, 113);
    }

    // 启动socker监听(成功返回true, 失败返回false)
    public boolean startServer() {
        // 检测WIFI是否连接本地WIFI
        if (!NetworkUtil.isWifiConnected()) {
            // Wi-Fi and a local IP are both required, because the sender reaches this phone over
            // the LAN at the address shown in the QR code.
            ToastUtils.toast("请链接本地WIFI!");
            return false;
        }

        // 获取本机IP地址
        ipAddress = NetworkUtil.getIpAddress();
        if (ipAddress == null) {
            ToastUtils.toast("IP 地址获取失败!");
            return false;
        }

        // 创建连接
        try {
            // Port 0 lets the system pick any free port, and getLocalPort reads the chosen port
            // back for the QR code.
            serverSocket = new ServerSocket(0);
            serverPort = serverSocket.getLocalPort();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        // 启动接收线程
        new Thread(() -> acceptConnections()).start();

        // accept and the whole transfer block, so they run on their own thread. Returning true
        // lets onActivityResult publish the IP and port.
        return true;
    }

    // 接收完成后回调
    public void onConnectionCompleted() {
        // Runs on the accept thread after each connection. It does nothing once exit was confirmed
        // or when the fragment has no host activity.
        if (exitConfirmed)
            return;

        // 切换到UI线程去执行操作
        if (getHostActivity() != null) {
            getHostActivity().runOnUiThread(() -> openResultPage());
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent fromIntent) {
        super.onFragmentResult(requestCode, resultCode, fromIntent);
        // A RESULT_OK from the result page leads to openRecovery; any other result leaves this
        // page as it is.
        if (requestCode == 113) {
            if (resultCode == Activity.RESULT_OK) {
                openRecovery();
            }
        }
    }

    // 接收socket连接
    private void acceptConnections() {
        // 利用一个类，保留连接相关的信息
        Socket socket = null;
        // Connections are served one after another on this thread: the next accept waits until the
        // current receiveLoop returns. Closing serverSocket in onDestroyView makes accept throw,
        // which ends the loop; so does any exception raised while a connection is processed.
        while (true) {
            try {
                socket = serverSocket.accept();

                updateStatus("端口连接成功，等待接收数据...");

                SockConn conn = new SockConn(socket);

                // 启动数据读取
                conn.receiveLoop();
                // Replaces any model left by an earlier connection.
                recvModel = conn.model;

                // 回调
                onConnectionCompleted();
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (serverSocket == null) {
            return;
        }

        try {
            // The field is nulled before closing so that a later call returns early instead of
            // closing it again. The close also makes the pending accept on the worker thread
            // throw, which ends that thread.
            ServerSocket tempSock = serverSocket;
            serverSocket = null;
            tempSock.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key is consumed and routed to the exit confirmation, so reception is never left
        // without asking.
        showExitDialog();
        return true;
    }

    // 清理屏幕常亮状态
    @Override
    public void onPause() {
        super.onPause();
        // 清理屏幕常亮状态
        if (getHostActivity() != null && getHostActivity().getWindow() != null) {
            // The keep-screen-on flag is set only while this page is visible, in onResume, and
            // removed here so other pages are not affected.
            getHostActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    // 设置屏幕常亮状态
    @Override
    public void onResume() {
        super.onResume();
        // 页面加载后，设置屏幕常亮
        if (getHostActivity() != null && getHostActivity().getWindow() != null) {
            // Keeps the display on while the QR code is shown and data comes in, so the screen
            // does not sleep during the transfer.
            getHostActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    // 权限申请返回后启动服务
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code starts the server. A permission that is still missing surfaces later,
        // when an insert fails and receiveLoop shows the matching hint.
        if (requestCode == 10001) {
            // 新机权限获取完毕，启动服务
            if (!startServer()) {
                popToBack();
                return;
            }

            // The QR payload is a JSON object with ip and port; if building it fails, content
            // stays null.
            JSONObject qrcontent = new JSONObject();
            String content = null;
            try {
                qrcontent.put("ip", ipAddress);
                qrcontent.put("port", serverPort);

                content = qrcontent.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // 生成二维码
            Bitmap bitmap = XQRCode.createQRCodeWithLogo(content, 400, 400, null);
            mRCodeImage.setImageBitmap(bitmap);
            mIpAddr.setText("IP 地址：" + ipAddress);
            mServerPort.setText("服务端口：" + serverPort);
            // The SMS dialog comes after the server is up, so a connection may already arrive
            // while it is open. SMS packets check the role at the moment they arrive.
            updateStatus("端口创建成功，等待连接...");

            // 提示设置默认短信应用
            showDefaultSmsDialog();
        }
    }

    public void updateStatus(final String status) {
        // On the main looper it updates the view directly; on any other thread it posts through
        // the host activity's runOnUiThread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showStatus(status);
        } else {
            getHostActivity().runOnUiThread(() -> showStatus(status));
        }
    }

    // 判断自己是否是默认短信
    public boolean isDefaultSmsApp() {
        // Compares the system's default SMS package with StaticVarUtil.packageName. A null package
        // means no default is set, and that counts as false.
        final String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(getContext());
        LogUtil.log(">>>>>>DefaultSmsPackage" + defaultSmsPackage);
        if (defaultSmsPackage != null
                && defaultSmsPackage.equals(StaticVarUtil.packageName)) {
            return true;
        }

        return false;
    }

    // 显示是否设置默认短信应用
    public void showDefaultSmsDialog() {
        // Shown only when this app is not already the default. Agreeing launches the role request;
        // declining means later SMS packets are skipped.
        if (isDefaultSmsApp()) {
            return;
        }

        NPhoneRecvFragment fragment = NPhoneRecvFragment.this;
        String appName = getResources().getString(R.string.app_name);
        // 表示这台手机不是默认短信应用，需要提示
        new MaterialDialog.Builder(getContext())
                .title("设置默认短信软件")
                .content("将【" + appName + "】设为默认短信软件，才能恢复相关短信数据，请点击【同意】然后选择设置【" + appName + "】为默认短信软件，如您不需恢复短信数据可选择【不同意】。")
                .positiveText("同意")
                .onPositive((dialog, which) -> fragment.requestDefaultSmsRole(dialog, which))
                .negativeText("不同意")
                .negativeColor(Color.GRAY)
                .onNegative((dialog, which) -> ignoreDialog(dialog, which))
                .show();
    }

    // 退出确认框
    public void showExitDialog() {
        NPhoneRecvFragment fragment = NPhoneRecvFragment.this;
        // The dialog cannot be cancelled, so the user must choose. Confirming sets exitConfirmed
        // and pops the page, while cancelling only dismisses the dialog and reception continues.
        new MaterialDialog.Builder(getContext())
                .title("请确认!!!")
                .content("正在接收!!!确认退出吗？")
                .positiveText("确认")
                .onPositive((dialog, which) -> fragment.onExitConfirmed(dialog, which))
                .negativeText("取消")
                .negativeColor(Color.GRAY)
                .onNegative((dialog, which) -> dismissDialog(dialog, which))
                .cancelable(false)
                .show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.huanji_fragment_nphonerecv;
    }
}
