/*
 * Shows a pull-to-refresh, paged list of news cards for one category, taken from the fragment's
 * "key" argument. initViews sets up the list and its adapter. setListeners hooks refresh and
 * load-more to background jobs that call loadNews, then starts the first refresh. loadNews fetches
 * one page from the store API and parses it into NewInfo items, with an ad placeholder before
 * every sixth entry. It also advances the shared rowKey cursor so the next load-more continues
 * where the last page ended; refresh clears that cursor and the throttle timestamp, so it starts
 * from the first page.
 */
package com.lorvidor.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.lorvidor.browser.util.NewInfo;
import com.lorvidor.browser.util.Util;
import com.lorvidor.main.util.Constants;
import com.lorvidor.main.util.util;
import com.lorvidor.main.utils.Utils;
import com.lorvidor.page.base.BaseFragment;
import com.lorvidor.page.util.StoreAPI;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.xuexiang.xui.adapter.recyclerview.BaseRecyclerAdapter;
import com.xuexiang.xui.adapter.recyclerview.RecyclerViewHolder;
import com.xuexiang.xui.utils.WidgetUtils;
import com.xuexiang.xui.widget.statelayout.StatefulLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentFragment extends BaseFragment {

    @BindView(R.id.recyclerView)
    public RecyclerView mRecyclerView;
    @BindView(R.id.ll_stateful)
    public StatefulLayout mLlStateful;
    @BindView(R.id.refreshLayout)
    public SmartRefreshLayout mRefreshLayout;

    /**
     * Category sent as the type query parameter; set from the "key" argument in initViews.
     */
    public String type;
    /**
     * Paging cursor returned by the server as rowkey and sent back on the next request; null asks
     * for the first page. loadNews writes it from loadInBackground, and onRefresh clears it.
     */
    public String rowKey = null;
    /**
     * Time in milliseconds of the last request loadNews let through, used for throttling; 0 means
     * no request yet, so the next one always goes ahead.
     */
    public long lastRequestTime = 0;

    public BaseRecyclerAdapter<NewInfo> adapter;

    /**
     * Binds each NewInfo into a single card layout, filling the news view for real items and
     * hiding everything for ad placeholders.
     */
    public class ListAdapter extends BaseRecyclerAdapter<NewInfo> {
        public boolean showAds = false;

        @Override
        public int getItemLayoutId(int viewType) {
            return R.layout.browser_adapter_news_card_view_list_item;
        }

        @Override
        public void bindData(@NonNull RecyclerViewHolder holder, int position, NewInfo item) {
            // Null items and ad placeholders hide both the ad and the news views, so those rows
            // show no content.
            if(item != null && !item.isAd()) {
                holder.visible(R.id.ad, View.GONE);
                holder.visible(R.id.news, View.VISIBLE);
                holder.text(R.id.tv_rdate, item.getDate());
                holder.text(R.id.tv_title, item.getTitle());
                holder.text(R.id.tv_summary, item.getSummary());
                // A single image uses iv_image, while two or more use the multi-image row, which
                // shows the first three.
                int count = item.getImages().size();
                if(count == 0) {
                    holder.visible(R.id.ll_multiImage, View.GONE);
                    holder.visible(R.id.iv_image, View.GONE);
                } else if(count == 1) {
                    holder.visible(R.id.ll_multiImage, View.GONE);
                    holder.visible(R.id.iv_image, View.VISIBLE);
                    holder.image(R.id.iv_image,
                            item.getImages().get(0));
                } else if(count == 2) {
                    // With exactly two images the third slot is hidden explicitly, since a
                    // recycled holder may still show a third image from an earlier item.
                    holder.visible(R.id.ll_multiImage, View.VISIBLE);
                    holder.visible(R.id.iv_image, View.GONE);
                    holder.visible(R.id.iv_image0, View.VISIBLE);
                    holder.visible(R.id.iv_image1, View.VISIBLE);
                    holder.visible(R.id.iv_image2, View.GONE);
                    holder.image(R.id.iv_image0,
                            item.getImages().get(0));
                    holder.image(R.id.iv_image1,
                            item.getImages().get(1));
                } else {
                    holder.visible(R.id.ll_multiImage, View.VISIBLE);
                    holder.visible(R.id.iv_image, View.GONE);
                    holder.visible(R.id.iv_image0, View.VISIBLE);
                    holder.visible(R.id.iv_image1, View.VISIBLE);
                    holder.visible(R.id.iv_image2, View.VISIBLE);
                    holder.image(R.id.iv_image0,
                            item.getImages().get(0));
                    holder.image(R.id.iv_image1,
                            item.getImages().get(1));
                    holder.image(R.id.iv_image2,
                            item.getImages().get(2));
                }
            } else {
                holder.visible(R.id.ad, View.GONE);
                holder.visible(R.id.news, View.GONE);
            }

        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.browser_fragment_refresh_load_more_recyclerview;
    }
    public final void applyPrimaryMode() {

    }

    public final void applyFallbackMode() {

    }

    @Override
    public void initViews() {
        if(Constants.primaryMode) {
            applyPrimaryMode();
        } else {
            applyFallbackMode();
        }
        WidgetUtils.initRecyclerView(mRecyclerView, 0);
        // Reads the category from the arguments, so withKey must have run before the views are
        // created; getArgumentKey does not handle missing arguments.
        type = getArgumentKey();
        // The adapter is kept in a field because the refresh and load-more callbacks call refresh
        // and loadMore on it.
        mRecyclerView.setAdapter(adapter = new ListAdapter());
        adapter.setOnItemClickListener(new RecyclerViewHolder.OnItemClickListener<NewInfo>() {
            @Override
            public void onItemClick(View itemView, NewInfo item, int position) {
                Utils.openUrl(
                        getContext(),
                        item.getUrl());
            }
        });
    }

    @Override
    public void setListeners() {
        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull final RefreshLayout refreshLayout) {
                // Loads the page after the current rowKey in the background and appends it on
                // success.
                util.runAsync(getHostActivity(),
                        new util.APICallIntf() {
                            public List<NewInfo> newsList = new ArrayList<>();

                            @Override
                            public void onSuccess() {
                                // The fragment may have been hidden while the load ran in the
                                // background, so its list is left alone; the load still ends.
                                if (!isVisible()) {
                                    refreshLayout.finishLoadMore();
                                    return;
                                }
                                // newsList is whatever loadNews returned, which is null when the
                                // request was throttled or failed; unlike refresh, no sort is
                                // applied before appending.
                                adapter.loadMore(newsList);
                                refreshLayout.finishLoadMore();
                            }

                            @Override
                            public void loadInBackground() {
                                newsList = loadNews(type, rowKey);
                            }
                        });
            }

            @Override
            public void onRefresh(@NonNull final RefreshLayout refreshLayout) {
                // Clearing the cursor and the throttle timestamp makes loadNews ask for the first
                // page and never turn this call away as too soon.
                rowKey = null;
                lastRequestTime = 0;
                util.runAsync(getHostActivity(),
                        new util.APICallIntf() {
                            public List<NewInfo> newsList = new ArrayList<>();

                            // Retry from the offline view re-runs the whole refresh through
                            // autoRefresh.
                            private void onRetry(View v) {
                                mRefreshLayout.autoRefresh();
                            }

                            @Override
                            public void onSuccess() {
                                if (!isVisible()) {
                                    refreshLayout.finishRefresh();
                                    return;
                                }
                                // Connectivity is checked after the load, so when offline the
                                // fetched result is dropped and the offline view with a retry
                                // action is shown; load-more stays off until a later refresh
                                // succeeds.
                                if(!Util.isNetworkAvailable(getHostActivity())) {
                                    mLlStateful.showOffline(v -> onRetry(v));
                                    mRefreshLayout.setEnableLoadMore(false);
                                    refreshLayout.finishRefresh();
                                    return;
                                }
                                // A null list covers throttling, an empty response, a false succ
                                // flag and a parse error; all of these, like an empty page, show
                                // the empty state.
                                if (newsList == null || newsList.isEmpty()) {
                                    mLlStateful.showEmpty();
                                    mRefreshLayout.setEnableLoadMore(false);
                                    refreshLayout.finishRefresh();
                                    return;
                                }
                                // Sorts by NewInfo's own ordering, which Collections.sort requires
                                // it to define, before replacing the list.
                                Collections.sort(newsList);

                                adapter.refresh(newsList);
                                // Clears any no-more-data state left from the previous list so
                                // load-more works again.
                                mRefreshLayout.resetNoMoreData();
                                mLlStateful.showContent();
                                mRefreshLayout.setEnableLoadMore(true);
                                refreshLayout.finishRefresh();
                            }

                            @Override
                            public void loadInBackground() {
                                newsList = loadNews(type, rowKey);
                            }
                        });
            }
        });
        // Starts the first refresh once the listener is in place, which runs onRefresh.
        mRefreshLayout.autoRefresh();
    }

    /**
     * Fetches one page of the category after startRowKey. It returns null when throttled, when the
     * response is empty or unsuccessful, or on any JSON error, and the parsed list otherwise. It
     * updates lastRequestTime whenever it isn't throttled, and updates rowKey after a successful
     * parse.
     */
    public List<NewInfo> loadNews(String type, String startRowKey) {
        long now = System.currentTimeMillis();
        // Example: with lastRequestTime 0 and now 100000, it becomes 100000, duration is 0 and the
        // request goes ahead; a second call at 130000 gives 30000, under the 60000 ms minute, and
        // returns null.
        if(lastRequestTime == 0) {
            lastRequestTime = now;
        }
        // Ignore repeated requests made within a minute of the previous one
        long duration = now - lastRequestTime;
        // A duration of exactly zero is let through, so two calls in the same millisecond both
        // proceed.
        if(duration != 0 && duration < DateUtils.MINUTE_IN_MILLIS) {
            return null;
        }

        lastRequestTime = now;

        List<NewInfo> newsList = new ArrayList<>();
        try {
            // The rowkey parameter is added only when a cursor exists, so a null startRowKey asks
            // for the first page.
            String path = "getNews/?type=" + type + "&key=dftoutiao";
            if (startRowKey != null) {
                path += "&rowkey=" + startRowKey;
            }

            String text = StoreAPI.request(path);
            if (TextUtils.isEmpty(text)) {
                return null;
            }
            JSONObject js = new JSONObject(text);
            // The response must carry a true boolean succ; a missing field throws and is treated
            // as a JSON error.
            if (!js.getBoolean("succ")) {
                return null;
            }
            JSONArray arr = js.getJSONArray("data");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                List<String> imageList = new ArrayList<>();
                // Each entry must have imgList, url, source, title, date and category; a missing
                // one throws JSONException and the whole page becomes null. Empty image URLs are
                // skipped.
                JSONArray arr2 = o.getJSONArray("imgList");
                if (arr2.length() > 0) {
                    for (int j = 0; j < arr2.length(); j++) {
                        String u = arr2.getString(j);
                        if (!TextUtils.isEmpty(u)) {
                            imageList.add(u);
                        }
                    }
                }
                NewInfo n = new NewInfo()
                        .setUrl(o.getString("url"))
                        .setSource(o.getString("source"))
                        .setImages(imageList)
                        .setTitle(o.getString("title"))
                        .setDate(o.getString("date"))
                        .setCategory(o.getString("category"));
                // A placeholder goes before entries 0, 6, 12 and so on; a page of 10 entries
                // yields 12 items, with placeholders at positions 0 and 7.
                if (i%6 == 0) {
                    newsList.add(new NewInfo().setAd(true));
                }
                newsList.add(n);
            }
            // The next cursor is read only after all entries parse; a missing rowkey throws and
            // discards the page.
            String nextRowKey = js.getString("rowkey");
            System.out.println(type + ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>trkey:" + nextRowKey);
            // An empty rowkey leaves rowKey as it was.
            if (!TextUtils.isEmpty(nextRowKey)) {
                if (TextUtils.isEmpty(rowKey) || !rowKey.equals(nextRowKey)) {
                    rowKey = nextRowKey;
                }
            }
        } catch (JSONException e) {

            return null;
        }
        return newsList;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }

    public String getArgumentKey() {
        // Returns an empty string when the key is absent, but needs arguments to have been set.
        return getArguments().getString("key", "");
    }

    /**
     * Stores key in a new arguments Bundle and returns this for chaining; must be called before
     * initViews reads it.
     */
    public ContentFragment withKey(String key) {
        Bundle bundle = new Bundle();
        bundle.putString("key", key);
        setArguments(bundle);
        return this;
    }
}
