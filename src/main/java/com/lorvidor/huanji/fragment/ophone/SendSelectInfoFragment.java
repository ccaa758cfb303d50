/*
 * Shows one category of the row shared through OPhoneSendFragment.selectedModel as a checkable
 * list, and writes the user's choices straight back into that row. initViews reads the category
 * from the "type" argument, titles the page from OPhoneSendFragment.categoryNames and fills the
 * adapter with a copy of the matching list. A tap on a row or on its check icon goes through
 * SelectListAdapter.toggle. toggle flips the item's own checked flag, recomputes the row's checked
 * flag from every item of that kind and redraws only the tapped position.
 */
package com.lorvidor.huanji.fragment.ophone;

import android.annotation.SuppressLint;
import android.text.format.Formatter;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.lorvidor.huanji.fragment.OPhoneSendFragment;
import com.lorvidor.huanji.model.ListModel;
import com.lorvidor.huanji.model.LocalAppInfo;
import com.lorvidor.huanji.model.MusicInfo;
import com.lorvidor.huanji.model.PicInfo;
import com.lorvidor.main.R;
import com.lorvidor.page.base.BaseFragment;
import com.xuexiang.xpage.annotation.Page;
import com.xuexiang.xui.adapter.recyclerview.BaseRecyclerAdapter;
import com.xuexiang.xui.adapter.recyclerview.RecyclerViewHolder;
import com.xuexiang.xui.adapter.recyclerview.XLinearLayoutManager;

import java.util.ArrayList;

/**
 * 选择要发送的软件、图片或音乐（OPhoneSendFragment.selectedModel）
 */
@Page(name = "选择发送内容")
@SuppressLint("NonConstantResourceId")
public class SendSelectInfoFragment extends BaseFragment {

    @BindView(R.id.select_recyclerList)
    public RecyclerView select_recyclerList;

    // 行号：2 软件，4 图片，5 音乐
    public int type;

    /**
     * Refers to the same object as OPhoneSendFragment.selectedModel, so the item flags and the row
     * flag changed here are the ones the send page sees.
     */
    public ListModel model;

    @Override
    public int getLayoutId() {
        return R.layout.huanji_fragment_send_select;
    }

    @Override
    public void initViews() {
        // Without arguments type is 0, which matches none of the branches below, so the list stays
        // empty while categoryNames is still indexed with 0.
        type = getArguments() != null ? getArguments().getInt("type") : 0;
        model = OPhoneSendFragment.selectedModel;
        initTitle().setTitle(OPhoneSendFragment.categoryNames[type]);

        select_recyclerList.setLayoutManager(new XLinearLayoutManager(select_recyclerList.getContext()));
        SelectListAdapter adapter = new SelectListAdapter();
        select_recyclerList.setAdapter(adapter);
        // A tap anywhere on the row has the same effect as a tap on the check icon wired in
        // bindData.
        adapter.setOnItemClickListener((itemView, item, position) -> adapter.toggle(item, position));
        if (type == 2) {
            // The adapter gets its own list container, but the items in it are the model's
            // objects, so toggling them changes model.apps. The list must be set before this page
            // opens, because new ArrayList throws on null.
            adapter.refresh(new ArrayList<>(model.apps));
        } else if (type == 4) {
            adapter.refresh(new ArrayList<>(model.pictures));
        } else if (type == 5) {
            adapter.refresh(new ArrayList<>(model.musics));
        }
    }

    public class SelectListAdapter extends BaseRecyclerAdapter<Object> {

        @Override
        public int getItemLayoutId(int viewType) {
            return R.layout.item_select_layout;
        }

        // 切换一项的选中状态；有选中项时整行也选中，发送页按行取资料
        public void toggle(Object item, int position) {
            // any ends true when at least one item of the tapped kind is checked after the flip.
            // For example, unchecking the only checked picture out of three leaves any false, so
            // model.checked becomes false. An item of any other class leaves any false and clears
            // the row flag.
            boolean any = false;
            if (item instanceof LocalAppInfo) {
                ((LocalAppInfo) item).checked = !((LocalAppInfo) item).checked;
                for (LocalAppInfo info : model.apps) {
                    any |= info.checked;
                }
            } else if (item instanceof PicInfo) {
                ((PicInfo) item).checked = !((PicInfo) item).checked;
                for (PicInfo info : model.pictures) {
                    any |= info.checked;
                }
            } else if (item instanceof MusicInfo) {
                ((MusicInfo) item).checked = !((MusicInfo) item).checked;
                for (MusicInfo info : model.musics) {
                    any |= info.checked;
                }
            }
            model.checked = any;
            // Only the tapped position is rebound, and bindData then redraws its check icon from
            // the flipped flag.
            notifyItemChanged(position);
        }

        @Override
        public void bindData(@NonNull RecyclerViewHolder holder, int position, Object item) {
            String name;
            long size;
            boolean checked;
            ImageView icon = holder.itemView.findViewById(R.id.ivIcon);
            if (item instanceof LocalAppInfo) {
                LocalAppInfo info = (LocalAppInfo) item;
                name = info.name;
                size = info.size;
                checked = info.checked;
                icon.setImageDrawable(info.icon);
            } else if (item instanceof PicInfo) {
                PicInfo info = (PicInfo) item;
                name = info.name;
                size = info.size;
                checked = info.checked;
                icon.setImageResource(R.drawable.icon_photo);
            } else {
                MusicInfo info = (MusicInfo) item;
                name = info.name;
                size = info.size;
                checked = info.checked;
                icon.setImageResource(R.drawable.icon_music);
            }
            holder.text(R.id.tvName, name);
            // The raw byte count is shown in human-readable units for the device locale.
            holder.text(R.id.tvSize, Formatter.formatFileSize(holder.itemView.getContext(), size));
            holder.imageResource(R.id.ivCheck, checked ? R.drawable.checkbox_on : R.drawable.checkbox_off);
            // The position is read when the icon is clicked, not when the row is bound, because
            // the holder may show a different position by then.
            holder.click(R.id.ivCheck, v -> toggle(item, holder.getBindingAdapterPosition()));
        }
    }
}
