/*
 * Runs the old phone's side of a transfer. initViews turns the shared
 * OPhoneSendFragment.transferModel into one progress row per kind of data and shows the rows in a
 * list. It then sends them on a background task over a socket to the ip and port passed as
 * arguments. After every packet the sender waits for a one-byte reply before writing the next.
 * Progress is posted to the UI thread. On success the page returns RESULT_OK and pops back; on
 * failure it shows an error and stays. Leaving the page closes the socket, which ends the sending
 * thread.
 */
package com.lorvidor.huanji.fragment.ophone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.lorvidor.huanji.fragment.OPhoneSendFragment;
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
import com.xuexiang.xutil.tip.ToastUtils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 旧机发送：连接新机，把 OPhoneSendFragment.transferModel 逐类发送，并显示每类的进度。
 * 每个数据包是4字节长度（高位在前）加内容，新机每收到一个包回复一个字节；
 * 分类包的内容是4字节类型加数据，图片和音乐的文件内容随后以普通数据包发送。
 */
@Page(name = "发送数据")
@SuppressLint("NonConstantResourceId")
public class OldTransferFragment extends BaseFragment {

    @BindView(R.id.transfer_status)
    public TextView transfer_status;

    @BindView(R.id.transfer_recyclerList)
    public RecyclerView transfer_recyclerList;

    /**
     * The adapter shares the rows list with sendAll: the background thread writes row.progress,
     * and the UI thread only re-reads it through notifyDataSetChanged.
     */
    public TransferListAdapter adapter;

    // 每一行只带一类资料，发送顺序与行顺序相同
    public List<ListModel> rows = new ArrayList<>();

    /**
     * These are set by sendAll on the background thread; closeSocket clears only socket.
     */
    public Socket socket;
    public DataOutputStream outputStream;
    public InputStream inputStream;

    @Override
    public int getLayoutId() {
        return R.layout.huanji_fragment_old_transfer;
    }

    @Override
    public void initViews() {
        initTitle();
        // Rows must exist before the adapter is filled and before sendAll starts, because sendAll
        // walks the same list.
        buildRows(OPhoneSendFragment.transferModel);

        transfer_recyclerList.setLayoutManager(new XLinearLayoutManager(transfer_recyclerList.getContext()));
        adapter = new TransferListAdapter();
        transfer_recyclerList.setAdapter(adapter);
        adapter.refresh(rows);

        // The arguments must carry ip and port; a missing port reads as 0.
        final String ip = getArguments().getString("ip");
        final int port = getArguments().getInt("port");
        transfer_status.setText("正在连接新机...");
        util.runAsync(getHostActivity(), new util.APICallIntf() {
            // Carries sendAll's result from loadInBackground to onSuccess.
            public boolean success = false;

            @Override
            public void loadInBackground() {
                success = sendAll(ip, port);
            }

            @Override
            public void onSuccess() {
                // The user may have left during sending, so the result is dropped rather than
                // touching the views of a detached fragment.
                if (!isAdded()) {
                    return;
                }
                if (!success) {
                    transfer_status.setText("发送失败");
                    ToastUtils.toast("发送失败，请重新扫描新机二维码");
                    return;
                }
                //发送完成，返回发送界面
                setFragmentResult(Activity.RESULT_OK, null);
                // Popping only after the result is set lets the sending page receive RESULT_OK
                // when this page closes.
                popToBack();
            }
        });
    }

    // 按类生成进度行：软件、图片、音乐只取选中的
    public void buildRows(ListModel model) {
        // A null model gives no rows, so sendAll connects, sends nothing and reports success.
        if (model == null) {
            return;
        }
        // Contacts, call logs and messages are sent whole. Pictures, music and apps are filtered
        // by their checked flag, and an empty selection gets no row.
        if (model.contacts != null && !model.contacts.isEmpty()) {
            addRow("联系人", R.drawable.icon_constact, model.contacts.size()).contacts = model.contacts;
        }
        if (model.callLogs != null && !model.callLogs.isEmpty()) {
            addRow("通话记录", R.drawable.icon_callog, model.callLogs.size()).callLogs = model.callLogs;
        }
        if (model.messages != null && !model.messages.isEmpty()) {
            addRow("短信", R.drawable.icon_sms, model.messages.size()).messages = model.messages;
        }
        if (model.pictures != null) {
            ArrayList<PicInfo> pictures = new ArrayList<>();
            for (PicInfo info : model.pictures) {
                if (info.checked) {
                    pictures.add(info);
                }
            }
            if (!pictures.isEmpty()) {
                addRow("图片", R.drawable.icon_photo, pictures.size()).pictures = pictures;
            }
        }
        if (model.musics != null) {
            ArrayList<MusicInfo> musics = new ArrayList<>();
            for (MusicInfo info : model.musics) {
                if (info.checked) {
                    musics.add(info);
                }
            }
            if (!musics.isEmpty()) {
                addRow("音乐", R.drawable.icon_music, musics.size()).musics = musics;
            }
        }
        if (model.apps != null) {
            ArrayList<LocalAppInfo> apps = new ArrayList<>();
            for (LocalAppInfo info : model.apps) {
                if (info.checked) {
                    apps.add(info);
                }
            }
            if (!apps.isEmpty()) {
                addRow("软件", R.drawable.icon_file, apps.size()).apps = apps;
            }
        }
    }

    /**
     * Each row starts at 0 progress, and the caller attaches exactly one list, which sendAll uses
     * to choose the packet type.
     */
    public ListModel addRow(String name, int icon, int count) {
        ListModel row = new ListModel();
        row.name = name;
        row.icon = icon;
        row.count = count;
        row.progress = 0;
        rows.add(row);
        return row;
    }

    // 后台线程：连接并发送所有行，成功返回true
    public boolean sendAll(String ip, int port) {
        try {
            // The constructor blocks until it connects or throws IOException, which becomes a
            // false return.
            socket = new Socket(ip, port);
            outputStream = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            inputStream = socket.getInputStream();

            // Rows go out strictly in list order. Each row ends with its progress forced to 100,
            // so kinds sent as one packet jump from 0 to 100.
            for (ListModel row : rows) {
                showProgress("正在发送" + row.name + "...");
                // The type codes are 1 contacts, 2 messages, 3 call logs, 4 pictures, 5 music and
                // 6 apps; they are the only marker of what kind a packet holds.
                if (row.contacts != null) {
                    JSONArray array = new JSONArray();
                    for (ContactInfo info : row.contacts) {
                        array.put(info.toJson());
                    }
                    sendData(1, array.toString());
                } else if (row.messages != null) {
                    JSONArray array = new JSONArray();
                    for (SmsInfo info : row.messages) {
                        array.put(info.toJson());
                    }
                    sendData(2, array.toString());
                } else if (row.callLogs != null) {
                    JSONArray array = new JSONArray();
                    for (CallLogInfo info : row.callLogs) {
                        array.put(info.toJson());
                    }
                    sendData(3, array.toString());
                } else if (row.pictures != null) {
                    // Each picture is a header packet followed by content packets. Progress is an
                    // integer percentage of row.count, so three pictures step through 33, 66 and
                    // 100.
                    for (int i = 0; i < row.pictures.size(); i++) {
                        PicInfo info = row.pictures.get(i);
                        sendFile(4, info.toJson(), info.path);
                        row.progress = (i + 1) * 100 / row.count;
                        showProgress(null);
                    }
                } else if (row.musics != null) {
                    for (int i = 0; i < row.musics.size(); i++) {
                        MusicInfo info = row.musics.get(i);
                        sendFile(5, info.toJson(), info.path);
                        row.progress = (i + 1) * 100 / row.count;
                        showProgress(null);
                    }
                } else if (row.apps != null) {
                    JSONArray array = new JSONArray();
                    for (LocalAppInfo info : row.apps) {
                        // For apps only the package names are sent, as one JSON array of strings.
                        array.put(info.packageName);
                    }
                    sendData(6, array.toString());
                }
                row.progress = 100;
                showProgress(null);
            }
            showProgress("发送完成");
            return true;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return false;
        } finally {
            // The socket is closed on every path, including when onDestroyView has already closed
            // it.
            closeSocket();
        }
    }

    // 分类包：4字节类型 + 数据
    public void sendData(int type, String data) throws IOException {
        // The length field counts the 4-byte type plus the UTF-8 bytes, not characters. For data
        // "[]" the field is 6, and 10 bytes go out in total.
        byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        outputStream.writeInt(bytes.length + 4);
        outputStream.writeInt(type);
        outputStream.write(bytes);
        waitAck();
    }

    // 普通数据包
    public void sendPacket(byte[] buf, int len) throws IOException {
        // A len of 0 is allowed and sends a bare 4-byte header.
        outputStream.writeInt(len);
        outputStream.write(buf, 0, len);
        waitAck();
    }

    // 每个包都要等新机回复一个字节
    public void waitAck() throws IOException {
        // The stream is buffered, so without the flush the packet could stay in memory while read
        // blocks waiting for a reply.
        outputStream.flush();
        // Any byte value counts as the reply; only end of stream, -1, is an error.
        if (inputStream.read() < 0) {
            throw new IOException("连接已断开");
        }
    }

    // 先发 {title, size}，再把文件内容分包发送；size 以文件的实际长度为准
    public void sendFile(int type, JSONObject head, String path) throws IOException, JSONException {
        File file = new File(path);
        // A missing file sends nothing, not even its header, but the caller still advances the
        // progress for it.
        if (!file.isFile()) {
            // 文件已不存在，跳过
            return;
        }
        long left = file.length();
        // size comes from the file at this moment, so the header tells the receiver exactly how
        // many content bytes follow.
        head.put("size", left);
        // The file is opened before the header is sent, so a file that cannot be opened fails
        // before the receiver expects any content.
        try (InputStream in = new FileInputStream(file)) {
            sendData(type, head.toString());
            byte[] buf = new byte[8192];
            do {
                // Each read asks for at most the bytes still owed. A 20000-byte file goes out as
                // packets of 8192, 8192 and 3616. A zero-length file still loops once and sends
                // one empty packet.
                int nread = in.read(buf, 0, (int) Math.min(buf.length, left));
                // Reaching end of file before size bytes are read aborts the transfer, because the
                // receiver is still waiting for the rest.
                if (nread < 0) {
                    throw new IOException("文件读取失败");
                }
                sendPacket(buf, nread);
                left -= nread;
            } while (left > 0);
        }
    }

    // 切到UI线程刷新状态和进度
    public void showProgress(final String status) {
        // This runs on the background thread; a null host activity means the page is gone, so the
        // update is dropped.
        final Activity activity = getHostActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            // Checked again on the UI thread, because the fragment can detach between posting and
            // running.
            if (!isAdded()) {
                return;
            }
            // A null status refreshes only the progress list and keeps the last status text.
            if (status != null) {
                transfer_status.setText(status);
            }
            adapter.notifyDataSetChanged();
        });
    }

    public void closeSocket() {
        // The field is read and cleared before closing, so later calls find null and return. This
        // lets both finally and onDestroyView call it.
        Socket sock = socket;
        socket = null;
        if (sock != null) {
            try {
                sock.close();
            } catch (IOException e) {
                // 不用管
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 中途退出时断开连接，发送线程随之结束
        closeSocket();
    }

    /**
     * Draws each row's icon, name, item count and progress from the shared row objects.
     */
    public static class TransferListAdapter extends BaseRecyclerAdapter<ListModel> {

        @Override
        public int getItemLayoutId(int viewType) {
            return R.layout.item_transfer;
        }

        @Override
        public void bindData(@NonNull RecyclerViewHolder holder, int position, ListModel item) {
            holder.imageResource(R.id.ivLogo, item.icon);
            holder.text(R.id.tvName, item.name);
            holder.text(R.id.tvNum, item.count + "项");
            holder.text(R.id.tvProgress, item.progress + "%");
            // The percentage and the complete icon never show together: below 100 the text shows,
            // and at 100 only the icon.
            holder.visible(R.id.tvProgress, item.progress < 100 ? View.VISIBLE : View.GONE);
            holder.visible(R.id.ivComplete, item.progress < 100 ? View.GONE : View.VISIBLE);
        }
    }
}
