/*
 * Shows a summary screen after data has been received: one row per data category, with the number
 * of items received. initViews sets up the title bar and the list, then refreshList has the
 * adapter rebuild its rows from the static NPhoneRecvFragment.recvModel. Both the confirm button
 * and any key press set RESULT_OK as the fragment result before leaving.
 */
package com.lorvidor.huanji.fragment.nphone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.lorvidor.huanji.fragment.NPhoneRecvFragment;
import com.lorvidor.huanji.model.ListModel;
import com.lorvidor.huanji.model.MusicInfo;
import com.lorvidor.huanji.model.PicInfo;
import com.lorvidor.main.R;
import com.lorvidor.page.base.BaseFragment;
import com.xuexiang.xpage.annotation.Page;
import com.xuexiang.xpage.enums.CoreAnim;
import com.xuexiang.xui.adapter.recyclerview.BaseRecyclerAdapter;
import com.xuexiang.xui.adapter.recyclerview.RecyclerViewHolder;
import com.xuexiang.xui.adapter.recyclerview.XLinearLayoutManager;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.button.roundbutton.RoundButton;

@Page(anim = CoreAnim.none, name = "接收文件结果")
@SuppressLint("NonConstantResourceId")
public class NewTransferResultFragment extends BaseFragment {

    @BindView(R.id.recyclerList)
    public RecyclerView recyclerList;

    @BindView(R.id.sure_button)
    public RoundButton sure_button;
    /**
     * Created in initViews; refreshList dereferences it, so it must not run before initViews.
     */
    public TransferResultListAdapter transferAdapter;

    public TitleBar titleBar;

    @Override
    public void initViews() {
        titleBar = initTitle();
        // The centre title is cleared and the left side of the title bar shows the completion text
        // and success icon, with null passed as its click listener.
        titleBar.setTitle("");

        sure_button.setOnClickListener(v -> {
            setFragmentResult(Activity.RESULT_OK, null);
            popToBack();
        });

        recyclerList.setLayoutManager(new XLinearLayoutManager(recyclerList.getContext()));
        transferAdapter = new TransferResultListAdapter();

        recyclerList.setAdapter(transferAdapter);

        titleBar.setLeftText("全部接收完成");
        titleBar.setLeftImageResource(R.drawable.icon_success);
        titleBar.setLeftClickListener(null);
        refreshList();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key, back included, sets RESULT_OK before default handling, so the caller gets the
        // same result as from the confirm button.
        setFragmentResult(Activity.RESULT_OK, null);
        return super.onKeyDown(keyCode, event);
    }

    public void refreshList() {
        transferAdapter.refreshSummary();
    }

    public static class TransferResultListAdapter extends BaseRecyclerAdapter<ListModel> {
        @SuppressLint("NotifyDataSetChanged")
        public void refreshSummary() {
            // The rows are rebuilt from scratch, so repeated calls never duplicate entries.
            mData.clear();
            ListModel model;

            // recvModel must already be set. A null category list is skipped, while an empty one
            // still gives a row with count 0.
            ListModel recvModel = NPhoneRecvFragment.recvModel;

            if (recvModel.contacts != null) {
                model = new ListModel();
                model.count = recvModel.contacts.size();
                model.progress = 0;
                model.icon = R.drawable.icon_constact;
                model.name = "联系人";
                mData.add(model);
            }

            if (recvModel.callLogs != null) {
                model = new ListModel();
                model.count = recvModel.callLogs.size();
                model.progress = 0;
                model.icon = R.drawable.icon_callog;
                model.name = "通话记录";
                mData.add(model);
            }

            if (recvModel.messages != null) {
                model = new ListModel();
                model.count = recvModel.messages.size();
                model.progress = 0;
                model.icon = R.drawable.icon_sms;
                model.name = "短信";
                mData.add(model);
            }

            // Pictures and music count only items whose received flag is set. For example, 5
            // pictures with 3 received shows "3项". Contacts, call logs, messages and apps use the
            // full list size.
            if (recvModel.pictures != null) {
                model = new ListModel();
                int receivedCount = 0;
                for (PicInfo picInfo : recvModel.pictures) {
                    if (picInfo.received) {
                        receivedCount++;
                    }
                }
                model.count = receivedCount;
                model.progress = 0;
                model.icon = R.drawable.icon_photo;
                model.name = "图片";
                mData.add(model);
            }

            if (recvModel.musics != null) {
                model = new ListModel();
                int receivedCount = 0;
                for (MusicInfo musicInfo : recvModel.musics) {
                    if (musicInfo.received) {
                        receivedCount++;
                    }
                }
                model.count = receivedCount;
                model.progress = 0;
                model.icon = R.drawable.icon_music;
                model.name = "音乐";
                mData.add(model);
            }

            if (recvModel.apps != null) {
                model = new ListModel();
                model.count = recvModel.apps.size();
                model.progress = 0;
                model.icon = R.drawable.icon_file;
                model.name = "软件";
                mData.add(model);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemLayoutId(int viewType) {
            return R.layout.item_transfer;
        }

        @Override
        public void bindData(@NonNull RecyclerViewHolder holder, int pos, ListModel item) {
            holder.imageResource(R.id.ivLogo, item.icon);
            holder.text(R.id.tvName, item.name);
            // Each row shows its count with the suffix "项", hides the progress text and shows the
            // completion icon.
            holder.text(R.id.tvNum, item.count + "项");
            holder.visible(R.id.tvProgress, View.GONE);
            holder.visible(R.id.ivComplete, View.VISIBLE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.huanji_fragment_transfer_result;
    }
}
