/*
 * A view that lists store apps, each with an install button. load shows a status text and fetches
 * the list on a worker thread through StoreAPI, either by package names or by page name. It can
 * drop apps that are already installed, then posts the list back so showApps can switch from the
 * status text to the list. Tapping install marks the package in the adapter's installing set,
 * rebinds the rows and hands the app to InstallUtil, using the owner Fragment's Activity.
 */
package com.lorvidor.page;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvidor.huanji.install.InstallUtil;
import com.lorvidor.main.R;
import com.lorvidor.page.model.AppInfo;
import com.lorvidor.page.model.TopApp;
import com.lorvidor.page.util.StoreAPI;
import com.xuexiang.xui.adapter.recyclerview.BaseRecyclerAdapter;
import com.xuexiang.xui.adapter.recyclerview.RecyclerViewHolder;
import com.xuexiang.xui.adapter.recyclerview.XLinearLayoutManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 商店页面：从商店取页面的软件，逐个列出名字、简介和“安装”按钮
 */
public class MainAppPage extends FrameLayout {

    public RecyclerView mRecyclerView;
    public TextView mStatusText;
    public AppListAdapter adapter;

    // 打开本页面的 Fragment，安装时用它的 Activity
    public Fragment owner;

    public MainAppPage(Context context) {
        this(context, null);
    }

    public MainAppPage(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The list and the status text fill the same frame. showStatus and showApps keep exactly
        // one of them visible.
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutManager(new XLinearLayoutManager(context));
        adapter = new AppListAdapter();
        mRecyclerView.setAdapter(adapter);
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mStatusText = new TextView(context);
        mStatusText.setGravity(Gravity.CENTER);
        mStatusText.setTextSize(15);
        mStatusText.setVisibility(View.GONE);
        addView(mStatusText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 后台取页面的软件，再列出
     *
     * @param config {name, packageNames, skipInstalled}（见 PageUtil.buildPage）；没有 packageNames 时按页面名称取
     */
    public void load(Fragment owner, final JSONObject config) {
        this.owner = owner;
        showStatus("正在加载...");
        // The worker thread uses this application context for the package checks in fetchApps.
        final Context context = getContext().getApplicationContext();
        new Thread(() -> {
            final List<AppInfo> apps = fetchApps(context, config);
            // View.post runs showApps on the UI thread, where the views may be changed.
            post(() -> showApps(apps));
        }).start();
    }

    private static List<AppInfo> fetchApps(Context context, JSONObject config) {
        List<AppInfo> apps;
        // If a packageNames array is present, it takes priority over the page name.
        JSONArray names = config.optJSONArray("packageNames");
        if (names != null) {
            List<String> packageNames = new ArrayList<>();
            for (int i = 0; i < names.length(); i++) {
                packageNames.add(names.optString(i));
            }
            StoreAPI.AppInfoResult result = StoreAPI.lookupApps(packageNames);
            // A failed fetch on either path stays null. showApps shows null as a load failure,
            // which is different from an empty list.
            apps = result == null ? null : result.apps;
        } else {
            JSONObject page = StoreAPI.fetchPage(config.optString("name"));
            apps = page == null ? null : StoreAPI.parseApps(page.optJSONArray("apps"));
        }
        // No filtering happens when the fetch failed, or when skipInstalled is false or absent.
        if (apps == null || !config.optBoolean("skipInstalled", false)) {
            return apps;
        }

        // 本机已安装的不列出
        List<AppInfo> notInstalled = new ArrayList<>();
        for (AppInfo app : apps) {
            // This check runs only when the list is built. An app installed afterwards stays in
            // the list, and bindData then shows it as installed.
            if (!isInstalled(context, app.packageName)) {
                notInstalled.add(app);
            }
        }
        return notInstalled;
    }

    /**
     * getPackageInfo throws NameNotFoundException for packages not on the device, and that is the
     * only way this returns false.
     */
    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void showStatus(String text) {
        mStatusText.setText(text);
        mStatusText.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
    }

    private void showApps(List<AppInfo> apps) {
        // Null means the fetch failed. An empty list means nothing is left, for example when every
        // app was already installed and filtered out.
        if (apps == null) {
            showStatus("加载失败，请检查网络");
            return;
        }
        if (apps.isEmpty()) {
            showStatus("没有需要安装的软件");
            return;
        }
        mStatusText.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        adapter.refresh(apps);
    }

    private void onInstallClick(AppInfo app) {
        // If the owner has no attached Activity, the tap does nothing and the row is not marked.
        Activity activity = owner != null ? owner.getActivity() : null;
        if (activity == null) {
            return;
        }
        adapter.installing.add(app.packageName);
        // Rebinding every row turns this app's button into the disabled 安装中 state before the
        // install starts.
        adapter.notifyDataSetChanged();
        TopApp.getInstance().add(app.packageName);
        InstallUtil.install(activity, app);
    }

    public class AppListAdapter extends BaseRecyclerAdapter<AppInfo> {

        // 已点过安装的包名
        public final Set<String> installing = new HashSet<>();

        @Override
        public int getItemLayoutId(int viewType) {
            return R.layout.item_page_app;
        }

        @Override
        public void bindData(@NonNull RecyclerViewHolder holder, int position, AppInfo app) {
            holder.text(R.id.tvName, app.name);
            holder.text(R.id.tvDesc, app.desc);
            holder.visible(R.id.ivCheck, View.GONE);
            setIcon(holder.itemView.findViewById(R.id.ivIcon), app.packageName);

            // Installed is checked first. Once the package is on the device, the row shows 已安装
            // even though it stays in installing.
            if (isInstalled(getContext(), app.packageName)) {
                holder.text(R.id.btnInstall, "已安装");
                holder.enable(R.id.btnInstall, false);
            } else if (installing.contains(app.packageName)) {
                holder.text(R.id.btnInstall, "安装中");
                holder.enable(R.id.btnInstall, false);
            } else {
                holder.text(R.id.btnInstall, "安装");
                holder.enable(R.id.btnInstall, true);
            }
            // The listener is set on every bind because a recycled holder would otherwise keep the
            // previous row's app.
            holder.click(R.id.btnInstall, v -> onInstallClick(app));
        }

        // 已安装的用本机图标，其余用默认图标
        private void setIcon(ImageView view, String packageName) {
            try {
                Drawable icon = getContext().getPackageManager().getApplicationIcon(packageName);
                view.setImageDrawable(icon);
            } catch (PackageManager.NameNotFoundException e) {
                view.setImageResource(android.R.drawable.sym_def_app_icon);
            }
        }
    }
}
