/*
 * Builds the home tab: a four-cell grid of cleaner shortcuts, a memory-usage wheel with its
 * description text, and a button that opens another cleaner screen. onCreateView inflates the
 * layout and then calls three steps in order. initView binds the views, fills the grid through
 * GridViewAdapter and functionItem, and tightens the header on shorter screens. updateMemoryUsage
 * fills the wheel and text, and then a home ad is requested. Grid taps and the button tap each
 * pass a one-second debounce and, for most targets, a network check and a permission check before
 * an activity is started for a result.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorvidor.cleaneveryday.QQActivity;
import com.lorvidor.cleaneveryday.RocketCleanActivity;
import com.lorvidor.cleaneveryday.SilverActivity;
import com.lorvidor.cleaneveryday.UninstallActivity;
import com.lorvidor.cleaneveryday.WeChatActivity;
import com.lorvidor.cleaneveryday.ad.AdHelper;
import com.lorvidor.cleaneveryday.ui.CustomGridView;
import com.lorvidor.cleaneveryday.ui.ProgressWheel;
import com.lorvidor.cleaneveryday.util.Util;
import com.lorvidor.main.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnClickListener itself so initView can register the fragment as the memory
 * button's listener.
 */
public class NewHomeFragment extends Fragment implements View.OnClickListener {
    public Button ramPromptButton;
    /**
     * Assigned in initView; updateMemoryUsage reads memoryWheel and memorySizeDesc, so it must run
     * after initView.
     */
    public ProgressWheel memoryWheel;
    public TextView memorySizeDesc;
    /**
     * Time in milliseconds of the last accepted button tap, read and written only by onClick;
     * starting at 0 lets the first tap through.
     */
    public long lastClickTime = 0;

    public CustomGridView functionGrid;

    public NewHomeFragment() {
    }

    /**
     * Plain holder for one grid cell's title text and drawable resource id, filled by initView and
     * read by GridViewAdapter.getView.
     */
    public class functionItem {
        public String title;
        public int iconRes;

        public int getIconRes() {
            return iconRes;
        }

        public String getTitle() {
            return title;
        }

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Adapts the list of functionItem built in initView to the grid, one cell per item; count,
     * item and id all come straight from the list, so an item's id equals its position.
     */
    public class GridViewAdapter extends BaseAdapter {
        public List<functionItem> items;
        public LayoutInflater inflater;

        public GridViewAdapter(Context context, List<functionItem> items) {
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int arg0) {
            return items.get(arg0);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {

            GroupViewHolder holder;

            // A new cell is inflated and its two child views are looked up once, then cached in a
            // GroupViewHolder stored as the view's tag, so a recycled cell skips findViewById.
            if (convertView == null) {
                holder = new GroupViewHolder();
                convertView = inflater.inflate(R.layout.home_function_item,
                        null);
                holder.titleView = (TextView) convertView
                        .findViewById(R.id.tv_item_mainfunction);
                holder.iconView = (ImageView) convertView
                        .findViewById(R.id.iv_item_mainfunction);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }

            // Title and icon are set on every call, new or recycled, so a reused cell never keeps
            // the previous position's content.
            holder.titleView.setText(((functionItem) getItem(i)).getTitle());
            holder.iconView
                    .setImageResource(((functionItem) getItem(i)).getIconRes());

            return convertView;
        }
    }

    /**
     * Caches the title and icon views of one grid cell; attached to the cell through setTag.
     */
    public class GroupViewHolder {
        public TextView titleView;
        public ImageView iconView;
    }

    public static NewHomeFragment newInstance() {
        return new NewHomeFragment();
    }

    private void initView(View rootView) {
        // INVISIBLE, not GONE, hides the ad placeholder while keeping its space in the layout.
        View cleanAdPre = rootView.findViewById(R.id.iv_clean_advertisement);
        cleanAdPre.setVisibility(View.INVISIBLE);
        final int[] iconsRes = {R.drawable.wechat_home_main,
                R.drawable.onekey_home_main, R.drawable.qq_home_main,
                R.drawable.softmanager_home_main};
        final String[] text = {"微信专清", "手机加速", "QQ专清", "软件管理"};
        final List<functionItem> temp = new ArrayList<functionItem>();
        // The bound of 4 must match the length of both iconsRes and text: a larger bound throws
        // ArrayIndexOutOfBoundsException, a smaller one drops cells.
        for (int i = 0; i < 4; ++i) {
            functionItem item = new functionItem();
            item.setTitle(text[i]);
            item.setIconRes(iconsRes[i]);
            temp.add(item);
        }
        functionGrid = (CustomGridView) rootView
                .findViewById(R.id.gv_mainfunction);
        GridViewAdapter arrayAdapter = new GridViewAdapter(getActivity(), temp);
        functionGrid.setAdapter(arrayAdapter);
        functionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Shadows the fragment's lastClickTime field, so grid taps are debounced separately
            // from the memory button.
            private long lastClickTime = 0;

            @Override
            public void onItemClick(AdapterView<?> adapterView, View parent,
                                    int position, long id) {
                long currentTime = System.currentTimeMillis();
                // ignore repeated taps within one second
                if ((currentTime - lastClickTime) <= 1000L) {
                    return;
                }
                lastClickTime = currentTime;
                // Positions follow the order of text and iconsRes. Positions 0 to 2 need
                // Util.checkNetState and then Util.checkPermission to pass, and return without
                // starting anything if either fails. Position 3 skips both checks.
                switch (position) {
                    case 0: {
                        boolean bNetState = Util.checkNetState(getActivity());
                        if (!bNetState) {
                            return;
                        }
                        boolean bPermissionfinish = Util.checkPermission(getActivity());
                        if (!bPermissionfinish) {
                            return;
                        }
                        Intent intent = new Intent(getActivity(),
                                WeChatActivity.class);
                        // Started through the host activity, so the result with this request code
                        // is delivered to that activity's onActivityResult rather than to this
                        // fragment.
                        getActivity().startActivityForResult(intent, 0);
                    }
                    break;
                    case 1: {
                        boolean bNetState = Util.checkNetState(getActivity());
                        if (!bNetState) {
                            return;
                        }
                        boolean bPermissionfinish = Util.checkPermission(getActivity());
                        if (!bPermissionfinish) {
                            return;
                        }
                        Intent intent = new Intent(getActivity(),
                                RocketCleanActivity.class);
                        getActivity().startActivityForResult(intent, 1);
                    }
                    break;
                    case 2: {
                        boolean bNetState = Util.checkNetState(getActivity());
                        if (!bNetState) {
                            return;
                        }
                        boolean bPermissionfinish = Util.checkPermission(getActivity());
                        if (!bPermissionfinish) {
                            return;
                        }
                        Intent intent = new Intent(getActivity(),
                                QQActivity.class);
                        getActivity().startActivityForResult(intent, 4);
                    }
                    break;
                    case 3: {
                        Intent intent = new Intent(getActivity(),
                                UninstallActivity.class);
                        getActivity().startActivityForResult(intent, 3);
                    }
                    break;
                    default:
                        break;
                }
            }
        });

        memoryWheel = (ProgressWheel) rootView
                .findViewById(R.id.pw_memory_size);
        memorySizeDesc = (TextView) rootView
                .findViewById(R.id.tv_memory_size_desc);

        ramPromptButton = (Button) rootView.findViewById(R.id.pb_ram_prompt);
        ramPromptButton.setOnClickListener(this);

        View mh = rootView.findViewById(R.id.ll_head_content);
        // Ratio of Util.getScreenHeight to Util.getScreenWidth. For example, 1920 / 1080 gives
        // about 1.78, which is below 1.8 and takes the compact branch. 2340 / 1080 gives about
        // 2.17 and leaves the layout as inflated.
        float mWH = (float) Util.getScreenHeight(getActivity()) / Util.getScreenWidth(getActivity());// 屏幕宽高比
        System.out.println("mWH" + mWH);
        if (mWH < 1.8) {
            // Shrinks the wheel to 70% and sets bottom margins: 20 dp under the description and 26
            // dp (20 + 6) under the header. The casts require the description's parent to be a
            // RelativeLayout and the header's parent a LinearLayout, or a ClassCastException is
            // thrown.
            this.memoryWheel.setScaleX((float) 0.7);
            this.memoryWheel.setScaleY((float) 0.7);
            int margin = Util.dp2px(getActivity(), 20);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.memorySizeDesc
                    .getLayoutParams();
            params.setMargins(0, 0, 0, margin);
            this.memorySizeDesc.setLayoutParams(params);
            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) mh
                    .getLayoutParams();
            int margin2 = Util.dp2px(getActivity(), 6);
            params2.setMargins(0, 0, 0, margin + margin2);
            mh.setLayoutParams(params2);
        }

    }

    /**
     * Reads total and available memory from Util once and shows both as formatted sizes in
     * memorySizeDesc. The used share goes into the wheel as a whole percentage, whose progress
     * then animates from 0. For example, total 4 GB and free 1.5 GB give used 2.5 GB, 62.5, and
     * Math.round gives 63. If both are 0, the float division is 0/0 = NaN and Math.round returns
     * 0.
     */
    private void updateMemoryUsage() {
        long totalMemory = Util.getTotalMemory();
        long freeMemory = Util.getAvailableMemory();

        String memoryUsageText = String.format(getResources().getString(
                R.string.tv_memory_size_desc3), Util.formatFileSize(totalMemory),
                Util.formatFileSize(freeMemory));

        long usedMemory = totalMemory - freeMemory;
        int percent = (int) Math.round(((float) usedMemory / (float) totalMemory) * 100);

        memorySizeDesc.setText(memoryUsageText);
        memoryWheel.setText(getString(R.string.home_used_memory3,
                percent));
        memoryWheel.setSubText("已用");

        // Runs from 0 to percent * 100 so the listener can scale to degrees: with percent 63 the
        // end value 6300 becomes 6300 * 360 / 10000 + 0.5 = 227.3.
        ValueAnimator circleAnimator = ValueAnimator.ofFloat(0, percent * 100);
        circleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // animated value is percent * 100; convert to degrees
                float per = (Float) animation.getAnimatedValue();
                float f = (float) (per * 360 / 10000) + 0.5F;
                memoryWheel.setProgress(f);
            }
        });
        circleAnimator.setInterpolator(new LinearInterpolator());
        // A linear interpolator over 800 ms makes the wheel sweep at constant speed.
        circleAnimator.setDuration(800).start();
    }

    @Override
    public void onClick(View view) {
        long currentTime = System.currentTimeMillis();
        // Taps within 1000 ms of the last accepted one, inclusive, are dropped; only accepted taps
        // move lastClickTime, so repeated tapping still gets through once a second.
        if ((currentTime - lastClickTime) <= 1000L) {
            return;
        }
        lastClickTime = currentTime;
        Intent intent = null;
        int id = view.getId();

        // Only the memory button registers this listener. It needs both checks to pass, then
        // starts SilverActivity from the fragment itself, so the result with request code 4 comes
        // back through this fragment.
        if (id == R.id.pb_ram_prompt) {
            boolean bNetState = Util.checkNetState(getActivity());
            if (!bNetState) {
                return;
            }
            boolean bPermissionfinish = Util.checkPermission(getActivity());
            if (!bPermissionfinish) {
                return;
            }
            intent = new Intent(getActivity(), SilverActivity.class);
            startActivityForResult(intent, 4);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container; initView must precede updateMemoryUsage, which uses the views it assigns.
        View rootView = inflater
                .inflate(R.layout.fragment_home_new, container, false);
        initView(rootView);
        updateMemoryUsage();
        AdHelper.showHomeAd(getActivity());
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("NewHomeFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Started here and ended in onPause under the same page name, so each visible stretch of
        // the page is reported as one span.
        MobclickAgent.onPageStart("NewHomeFragment");
    }

}
