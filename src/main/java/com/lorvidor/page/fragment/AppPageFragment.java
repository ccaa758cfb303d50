/*
 * Shows a store page's apps in batches with check marks so the user can download several at once.
 * setData parses the apps and the batch size, then shows batch 0. showPage resets the selection,
 * and refreshList gives the adapter the current batch plus a null row that draws as the next-batch
 * item. Row taps toggle selectedApps and are reported through AppPageFragmentIntf. Data may arrive
 * before the view exists, because onCreateView calls refreshList itself.
 */
package com.lorvidor.page.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvidor.huanji.install.InstallUtil;
import com.lorvidor.main.R;
import com.lorvidor.page.model.AppInfo;
import com.lorvidor.page.util.StoreAPI;
import com.xuexiang.xui.adapter.recyclerview.BaseRecyclerAdapter;
import com.xuexiang.xui.adapter.recyclerview.RecyclerViewHolder;
import com.xuexiang.xui.adapter.recyclerview.XLinearLayoutManager;
import com.xuexiang.xutil.tip.ToastUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 商店页面的软件列表（推荐、插屏）：勾选后一键下载。
 * 页面的 pageSize 小于软件数时分批显示，列表末尾的“换一批”切到下一批，切换时清空选择。
 */
public class AppPageFragment extends Fragment {

    /**
     * 选择和分批的变化
     */
    public interface AppPageFragmentIntf {
        void onSelectionChanged(boolean hasSelection);

        void onPageChanged(int page);
    }

    // 页面的全部软件
    public final List<AppInfo> apps = new ArrayList<>();
    // 选中的包名（只在当前这一批里）
    public final Set<String> selectedApps = new LinkedHashSet<>();
    // 每批的个数
    public int pageSize = 0;
    // 当前第几批，从 0 开始
    public int page = 0;
    // 新的一批是否全部选中
    public boolean checkAll = false;

    public RecyclerView mRecyclerView;
    public PageAdapter adapter;
    public AppPageFragmentIntf listener;

    /**
     * @param data     商店页面 {name, title, pageSize, apps:[...]}，为 null 时列表为空
     * @param checkAll 每一批开始时是否全部选中
     */
    public void setData(JSONObject data, boolean checkAll) {
        this.checkAll = checkAll;
        apps.clear();
        pageSize = 0;
        if (data != null) {
            apps.addAll(StoreAPI.parseApps(data.optJSONArray("apps")));
            pageSize = data.optInt("pageSize", 0);
        }
        // A missing or non-positive pageSize puts everything in one batch. The floor of 1 keeps
        // getPageCount from dividing by zero when the list is empty.
        if (pageSize <= 0) {
            pageSize = Math.max(apps.size(), 1);
        }
        showPage(0);
    }

    public void setAppPageFragmentIntf(AppPageFragmentIntf listener) {
        this.listener = listener;
    }

    /**
     * 选中的包名
     */
    public Set<String> getSelectedApps() {
        // Returns a copy, so callers cannot change the selection behind the list.
        return new LinkedHashSet<>(selectedApps);
    }

    /**
     * 全选或全不选当前这一批
     */
    public void selectAll(boolean select) {
        selectedApps.clear();
        if (select) {
            for (AppInfo app : getPageApps()) {
                selectedApps.add(app.packageName);
            }
        }
        refreshList();
        notifySelectionChanged();
    }

    /**
     * 下载选中的软件，逐个交给系统安装器
     */
    public void downloadSelected() {
        List<AppInfo> selected = new ArrayList<>();
        // Walks all apps so the selected ones keep page order. Only apps in the current batch can
        // be in selectedApps.
        for (AppInfo app : apps) {
            if (selectedApps.contains(app.packageName)) {
                selected.add(app);
            }
        }
        if (selected.isEmpty() || getActivity() == null) {
            return;
        }
        ToastUtils.toast("开始下载 " + selected.size() + " 个软件");
        InstallUtil.install(getActivity(), selected);
    }

    public int getPageCount() {
        // Rounds up. For example, 7 apps with pageSize 3 give (7 + 2) / 3 = 3 batches, and 0 apps
        // give 0.
        return (apps.size() + pageSize - 1) / pageSize;
    }

    public List<AppInfo> getPageApps() {
        // Both ends are clamped to the list size. With 7 apps and pageSize 3, batch 2 covers index
        // 6 only, and an index past the end gives an empty list.
        int from = Math.min(page * pageSize, apps.size());
        int to = Math.min(from + pageSize, apps.size());
        return apps.subList(from, to);
    }

    /**
     * 切到第 index 批，选择重新开始
     */
    public void showPage(int index) {
        // Does not notify the listener. onNextPageClick reports the new batch and selection after
        // calling it.
        page = index;
        selectedApps.clear();
        if (checkAll) {
            for (AppInfo app : getPageApps()) {
                selectedApps.add(app.packageName);
            }
        }
        refreshList();
    }

    private void onNextPageClick(View v) {
        int count = getPageCount();
        // Wraps around to the first batch after the last. On batch 2 of 3, (2 + 1) % 3 = 0.
        showPage(count > 0 ? (page + 1) % count : 0);
        if (listener != null) {
            listener.onPageChanged(page);
        }
        notifySelectionChanged();
    }

    private void onItemClick(AppInfo app) {
        // remove returns false when the app was not selected. So one tap adds the app and the next
        // tap removes it.
        if (!selectedApps.remove(app.packageName)) {
            selectedApps.add(app.packageName);
        }
        refreshList();
        notifySelectionChanged();
    }

    private void notifySelectionChanged() {
        if (listener != null) {
            listener.onSelectionChanged(!selectedApps.isEmpty());
        }
    }

    private void refreshList() {
        // There is no adapter before onCreateView or after onDestroyView. The list is rebuilt when
        // the view is created.
        if (adapter == null) {
            return;
        }
        // The batch is copied so that the null row is not added to the subList, which would insert
        // it into apps.
        List<AppInfo> rows = new ArrayList<>(getPageApps());
        // With a single batch, no next-batch row is added.
        if (getPageCount() > 1) {
            // null 是末尾的“换一批”
            rows.add(null);
        }
        adapter.refresh(rows);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_app_list, container, false);
        mRecyclerView = view.findViewById(R.id.page_recyclerList);
        mRecyclerView.setLayoutManager(new XLinearLayoutManager(mRecyclerView.getContext()));
        adapter = new PageAdapter();
        mRecyclerView.setAdapter(adapter);
        refreshList();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these makes later setData or selection calls skip the list until a new view
        // exists.
        mRecyclerView = null;
        adapter = null;
    }

    public class PageAdapter extends BaseRecyclerAdapter<AppInfo> {

        public static final int TYPE_APP = 0;
        public static final int TYPE_NEXT_PAGE = 1;

        @Override
        public int getItemViewType(int position) {
            // mData holds the rows passed to refresh. The null row gets its own view type and
            // layout.
            return mData.get(position) == null ? TYPE_NEXT_PAGE : TYPE_APP;
        }

        @Override
        public int getItemLayoutId(int viewType) {
            return viewType == TYPE_NEXT_PAGE ? android.R.layout.simple_list_item_1 : R.layout.item_page_app;
        }

        @Override
        public void bindData(@NonNull RecyclerViewHolder holder, int position, AppInfo app) {
            if (app == null) {
                // The batch number is shown one-based, so batch 0 of 3 reads (1/3).
                holder.text(android.R.id.text1, "换一批 (" + (page + 1) + "/" + getPageCount() + ")");
                holder.itemView.setOnClickListener(AppPageFragment.this::onNextPageClick);
                return;
            }
            holder.imageResource(R.id.ivIcon, android.R.drawable.sym_def_app_icon);
            holder.text(R.id.tvName, app.name);
            holder.text(R.id.tvDesc, app.desc);
            holder.visible(R.id.btnInstall, View.GONE);
            holder.visible(R.id.ivCheck, View.VISIBLE);
            // The check mark is recomputed from selectedApps on every bind, and refreshList
            // rebinds after each change.
            holder.imageResource(R.id.ivCheck, selectedApps.contains(app.packageName) ? R.drawable.checkbox_on : R.drawable.checkbox_off);
            holder.itemView.setOnClickListener(v -> onItemClick(app));
        }
    }
}
