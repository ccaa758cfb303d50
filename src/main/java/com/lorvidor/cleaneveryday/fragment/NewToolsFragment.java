/*
 * Builds the tools tab, which holds a three-row list of file and cache cleaners and a six-cell
 * grid of category cleaners. It also has a privacy-policy link, a hidden feedback link and a
 * container for an express ad. onCreateView inflates the layout and calls initView, which builds
 * the functionItem lists, binds MyListAdapter to the list and GridViewAdapter to the grid, and
 * wires the click listeners. MyListAdapter reads current memory figures from Util on each bind and
 * turns the first row into a memory-usage wheel. Tap listeners debounce taps within one second
 * and, for most targets, require the network and permission checks before starting an activity.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lorvidor.cleaneveryday.ApkManagerActivity;
import com.lorvidor.cleaneveryday.FileBrowser;
import com.lorvidor.cleaneveryday.FileManagerActivity;
import com.lorvidor.cleaneveryday.MusicManagerActivity;
import com.lorvidor.cleaneveryday.NotificationManagerActivity;
import com.lorvidor.cleaneveryday.PackageManagerActivity;
import com.lorvidor.cleaneveryday.PicManagerActivity;
import com.lorvidor.cleaneveryday.ShortVideoActivity;
import com.lorvidor.cleaneveryday.VideoManagerActivity;
import com.lorvidor.cleaneveryday.ad.AdHelper;
import com.lorvidor.cleaneveryday.ui.CustomGridView;
import com.lorvidor.cleaneveryday.ui.ProgressWheel;
import com.lorvidor.cleaneveryday.util.Util;
import com.lorvidor.main.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class NewToolsFragment extends Fragment {

    /**
     * All five view fields are assigned in initView and stay null until onCreateView has run.
     */
    public ListView toolsList;
    public CustomGridView functionGrid;
    public FrameLayout expressContainer;
    public TextView feedbackView;
    public TextView privacyView;

    public NewToolsFragment() {
    }

    /**
     * Data for one list row or grid cell: title, description and drawable resource id. Grid items
     * are built without a description, so getDesc returns null for them; only MyListAdapter reads
     * it.
     */
    public class functionItem {
        public String title;
        public String desc;
        public int iconRes;

        public String getDesc() {
            return desc;
        }

        public int getIconRes() {
            return iconRes;
        }

        public String getTitle() {
            return title;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Adapts the three list items built in initView; unlike the grid adapter, it binds a
     * description and, in the first row, a progress wheel.
     */
    public class MyListAdapter extends BaseAdapter {
        public LayoutInflater inflater;
        public Context context;
        public List<functionItem> items;

        public MyListAdapter(Context context, List<functionItem> items) {
            inflater = LayoutInflater.from(context);
            this.context = context;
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
            ChildHolder holder = null;
            // A new row is inflated and its four child views cached in a ChildHolder set as its
            // tag; a recycled row reuses the cached views instead of calling findViewById.
            if (convertView == null) {
                holder = new ChildHolder();
                convertView = inflater.inflate(
                        R.layout.function_home_item_layout, null);
                holder.titleView = (TextView) convertView
                        .findViewById(R.id.tv_function_title);
                holder.descView = (TextView) convertView
                        .findViewById(R.id.tv_function_desc);
                holder.iconView = (ImageView) convertView
                        .findViewById(R.id.function_icon);
                holder.progressWheel = (ProgressWheel) convertView
                        .findViewById(R.id.pw_item_mainfunction);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();

            }

            holder.titleView.setText(((functionItem) getItem(i)).getTitle());
            // Memory figures are read afresh on each bind, so row 0 shows the values from when it
            // was last bound. Used is total minus free; for example, total 6 GB and free 2 GB give
            // used 4 GB.
            long totalMemory = Util.getTotalMemory();
            long freeMemory = Util.getAvailableMemory();
            long usedMemory = totalMemory - freeMemory;
            // Formats used and free sizes, unlike the home tab, which formats total and free.
            String memoryUsageText = String.format(getResources().getString(
                    R.string.tv_memory_size_desc2), Util.formatFileSize(usedMemory),
                    Util.formatFileSize(freeMemory));
            // With the example above, 4 / 6 * 100 = 66.67 rounds to 67; if total and free are both
            // 0, the float division gives NaN and Math.round returns 0.
            int percent = (int) Math.round(((float) usedMemory / (float) totalMemory) * 100);
            holder.descView.setVisibility(View.VISIBLE);
            // Row 0 shows the wheel and hides the icon, and other rows do the reverse. Both
            // branches set both visibilities because a recycled row may come from the other kind
            // of row.
            if (i == 0) {
                holder.progressWheel.setVisibility(View.VISIBLE);
                holder.progressWheel.setText(getString(
                        R.string.home_used_memory3, percent));
                // Final local so the anonymous listener can capture this row's wheel.
                final ProgressWheel wheel = holder.progressWheel;

                // A new 800 ms animator starts each time row 0 is bound, sweeping from 0 to
                // percent * 100; with 67 percent the end value 6700 maps to 6700 * 360 / 10000 +
                // 0.5 = 241.7.
                ValueAnimator circleAnimator = ValueAnimator.ofFloat(0,
                        percent * 100);
                circleAnimator
                        .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                // animated value is percent * 100; convert to degrees
                                float per = (Float) animation.getAnimatedValue();
                                float f = (float) (per * 360 / 10000) + 0.5F;
                                wheel.setProgress(f);
                            }
                        });
                circleAnimator.setInterpolator(new LinearInterpolator());
                circleAnimator.setDuration(800).start();
                holder.progressWheel.setProgress(percent);

                holder.iconView.setVisibility(View.GONE);
                // Row 0's own description from listDescs is replaced by the memory text; other
                // rows keep theirs.
                holder.descView.setText(memoryUsageText);
            } else {
                holder.progressWheel.setVisibility(View.GONE);
                holder.iconView.setVisibility(View.VISIBLE);
                holder.descView.setText(((functionItem) getItem(i)).getDesc());
            }
            // The icon is set for every row, including row 0, where it stays GONE.
            holder.iconView
                    .setImageResource(((functionItem) getItem(i)).getIconRes());
            return convertView;
        }
    }

    /**
     * Caches the four child views of one list row; stored as the row's tag.
     */
    public class ChildHolder {
        public TextView titleView;
        public TextView descView;
        public ImageView iconView;
        public ProgressWheel progressWheel;
    }

    public static NewToolsFragment newInstance() {
        return new NewToolsFragment();
    }

    private void initView(View rootView) {
        // INVISIBLE, not GONE, hides the ad placeholder while keeping its space in the layout.
        View cleanAdPre = rootView.findViewById(R.id.iv_clean_advertisement);
        cleanAdPre.setVisibility(View.INVISIBLE);
        // iconsRes pairs by index with text2 for the grid, while iconsRes2 pairs with text and
        // listDescs for the list; grid items get no description.
        final int[] iconsRes = {R.drawable.file_manager_apk,
                R.drawable.file_manager_picture, R.drawable.file_manager_music,
                R.drawable.file_manager_video,
                R.drawable.file_manager_notificationmanager,
                R.drawable.file_manager_zip};
        final String[] text2 = {"安装包清理", "图片清理", "音乐清理", "视频清理", "通知栏清理",
                "压缩包清理"};
        final List<functionItem> temp2 = new ArrayList<functionItem>();
        // The bound of 6 must match the lengths of iconsRes and text2, or items are dropped or an
        // ArrayIndexOutOfBoundsException is thrown.
        for (int i = 0; i < 6; ++i) {
            functionItem item = new functionItem();
            item.setTitle(text2[i]);
            item.setIconRes(iconsRes[i]);
            temp2.add(item);
        }

        final String[] text = {"所有文件", "大文件清理", "抖音西瓜快手等清理"};
        final String[] listDescs = {"清理大文件，释放更多空间", "清理大文件，释放更多空间",
                "清理短视频缓存垃圾"};
        final int[] iconsRes2 = {R.drawable.file_manager_document,
                R.drawable.file_manager_document, R.drawable.shortvideo};
        final List<functionItem> temp = new ArrayList<functionItem>();
        // 3 must match text, listDescs and iconsRes2.
        for (int i = 0; i < 3; ++i) {
            functionItem item = new functionItem();
            item.setTitle(text[i]);
            item.setDesc(listDescs[i]);
            item.setIconRes(iconsRes2[i]);
            temp.add(item);
        }
        toolsList = (ListView) rootView.findViewById(R.id.lv_mainfunction);
        MyListAdapter adapter = new MyListAdapter(getActivity(), temp);
        toolsList.setAdapter(adapter);
        toolsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Each listener owns its lastClickTime, so list and grid taps are debounced
            // independently.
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
                // Row 0 opens FileBrowser with startActivity and expects no result. Rows 1 and 2
                // start for results 6 and 7 from the fragment, so those results come back through
                // this fragment. All three need the network check and then the permission check,
                // returning without starting anything if either fails.
                if (position == 0) {
                    boolean bNetState = Util.checkNetState(getActivity());
                    if (!bNetState) {
                        return;
                    }
                    boolean bPermissionfinish = Util.checkPermission(getActivity());
                    if (!bPermissionfinish) {
                        return;
                    }
                    Intent intent = new Intent(getActivity(),
                            FileBrowser.class);
                    startActivity(intent);
                } else if (position == 1) {
                    boolean bNetState = Util.checkNetState(getActivity());
                    if (!bNetState) {
                        return;
                    }
                    boolean bPermissionfinish = Util.checkPermission(getActivity());
                    if (!bPermissionfinish) {
                        return;
                    }
                    Intent intent = new Intent(getActivity(),
                            FileManagerActivity.class);
                    startActivityForResult(intent, 6);
                } else if (position == 2) {
                    boolean bNetState = Util.checkNetState(getActivity());
                    if (!bNetState) {
                        return;
                    }
                    boolean bPermissionfinish = Util.checkPermission(getActivity());
                    if (!bPermissionfinish) {
                        return;
                    }
                    Intent intent = new Intent(getActivity(),
                            ShortVideoActivity.class);
                    startActivityForResult(intent, 7);
                }
            }
        });

        functionGrid = (CustomGridView) rootView
                .findViewById(R.id.gv_mainfunction);
        // This GridViewAdapter is the one declared in this class, which inflates
        // home_function_item2 rather than the home tab's cell layout.
        GridViewAdapter arrayAdapter = new GridViewAdapter(getActivity(), temp2);
        functionGrid.setAdapter(arrayAdapter);
        functionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            private long lastClickTime = 0;

            @Override
            public void onItemClick(AdapterView<?> adapterView, View parent,
                                    int position, long id) {
                long currentTime = System.currentTimeMillis();
                if ((currentTime - lastClickTime) <= 1000L) {
                    return;
                }
                lastClickTime = currentTime;
                // Positions follow text2. Positions 0 to 3 and 5 need the network check and then
                // the permission check, each returning without starting anything on failure.
                // Position 4 opens the notification screen with neither check. Request codes equal
                // the positions, 0 to 5.
                if (position == 0) {
                    boolean bNetState = Util.checkNetState(getActivity());
                    if (!bNetState) {
                        return;
                    }
                    boolean bPermissionfinish = Util.checkPermission(getActivity());
                    if (!bPermissionfinish) {
                        return;
                    }
                    Intent intent = new Intent(getActivity(),
                            ApkManagerActivity.class);
                    startActivityForResult(intent, 0);
                } else if (position == 1) {

                    boolean bNetState = Util.checkNetState(getActivity());
                    if (!bNetState) {
                        return;
                    }
                    boolean bPermissionfinish = Util.checkPermission(getActivity());
                    if (!bPermissionfinish) {
                        return;
                    }
                    Intent intent = new Intent(getActivity(),
                            PicManagerActivity.class);
                    startActivityForResult(intent, 1);
                } else if (position == 2) {
                    boolean bNetState = Util.checkNetState(getActivity());
                    if (!bNetState) {
                        return;
                    }
                    boolean bPermissionfinish = Util.checkPermission(getActivity());
                    if (!bPermissionfinish) {
                        return;
                    }
                    Intent intent = new Intent(getActivity(),
                            MusicManagerActivity.class);
                    startActivityForResult(intent, 2);
                } else if (position == 3) {
                    boolean bNetState = Util.checkNetState(getActivity());
                    if (!bNetState) {
                        return;
                    }
                    boolean bPermissionfinish = Util.checkPermission(getActivity());
                    if (!bPermissionfinish) {
                        return;
                    }
                    Intent intent = new Intent(getActivity(),
                            VideoManagerActivity.class);
                    startActivityForResult(intent, 3);
                } else if (position == 4) {
                    Intent intent = new Intent(getActivity(),
                            NotificationManagerActivity.class);
                    startActivityForResult(intent, 4);
                } else if (position == 5) {
                    boolean bNetState = Util.checkNetState(getActivity());
                    if (!bNetState) {
                        return;
                    }
                    boolean bPermissionfinish = Util.checkPermission(getActivity());
                    if (!bPermissionfinish) {
                        return;
                    }
                    Intent intent = new Intent(getActivity(),
                            PackageManagerActivity.class);
                    startActivityForResult(intent, 5);
                }
            }
        });
        feedbackView = (TextView) rootView.findViewById(R.id.tv_fk);
        privacyView = (TextView) rootView.findViewById(R.id.tv_ysxy);

        // Only the privacy link is shown; the feedback view is GONE, which removes it from layout
        // and from touch handling.
        feedbackView.setVisibility(View.GONE);
        privacyView.setVisibility(View.VISIBLE);
        privacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the shared alert layout in a non-cancelable dialog, so back presses and
                // outside touches leave it open and only the confirm view dismisses it.
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View layout = inflater.inflate(R.layout.alert, null);
                final Dialog dialog = new AlertDialog.Builder(getActivity(),
                        AlertDialog.THEME_HOLO_LIGHT).setCancelable(false)
                        .setView(layout).show();

                TextView title = (TextView) layout.findViewById(R.id.tv_title);
                title.setText("用户协议和隐私政策");
                TextView content = (TextView) layout
                        .findViewById(R.id.tv_content);
                content.setText(R.string.clean_content_privacy_protocol);
                // LinkMovementMethod makes any links in the policy text respond to taps.
                content.setMovementMethod(LinkMovementMethod.getInstance());

                TextView quitView = (TextView) layout
                        .findViewById(R.id.tv_quit);
                // The view with id tv_cancle serves as the single confirm button: the quit view is
                // hidden, and this one is relabelled and wired to dismiss the dialog.
                TextView confirmView = (TextView) layout
                        .findViewById(R.id.tv_cancle);
                quitView.setVisibility(View.GONE);
                confirmView.setText("好的");
                final TextView view = confirmView;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        feedbackView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View layout = inflater.inflate(R.layout.editbox_layout, null);
                EditText editText = (EditText) layout
                        .findViewById(R.id.editText);
                // The positive button shows a short toast; the negative button has a null listener
                // and just closes the dialog, since AlertDialog buttons dismiss by default.
                new AlertDialog.Builder(getActivity()).setTitle("意见反馈")
                        .setView(layout)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(getActivity(), "谢谢您的反馈！",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }).setNegativeButton("取消", null).create().show();
            }
        });

        expressContainer = (FrameLayout) rootView
                .findViewById(R.id.express_container);
        // The ad is requested into expressContainer once the views are wired; onDestroy calls
        // AdHelper.destroyAd to release it.
        AdHelper.loadExpressAd(getActivity(), expressContainer);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false; the fragment manager adds the returned view to the container.
        View rootView = inflater
                .inflate(R.layout.fragment_tools_new, container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with AdHelper.loadExpressAd in initView, so the ad is torn down along with the
        // fragment.
        AdHelper.destroyAd();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("NewToolsFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Started here and ended in onPause under the same page name, so each visible stretch of
        // the page is reported as one span.
        MobclickAgent.onPageStart("NewToolsFragment");
    }

    /**
     * Grid adapter over the six grid items, using the same recycling scheme as MyListAdapter but
     * binding only title and icon. Both are set on each call, so recycled cells show the right
     * position.
     */
    public class GridViewAdapter extends BaseAdapter {
        public LayoutInflater inflater;
        public List<functionItem> items;

        public GridViewAdapter(Context context, List<functionItem> items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            GroupViewHolder holder;
            if (convertView == null) {
                holder = new GroupViewHolder();
                convertView = inflater.inflate(
                        R.layout.home_function_item2, null);
                holder.titleView = (TextView) convertView
                        .findViewById(R.id.tv_item_mainfunction);
                holder.iconView = (ImageView) convertView
                        .findViewById(R.id.iv_item_mainfunction);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }

            holder.titleView.setText(((functionItem) getItem(position))
                    .getTitle());
            holder.iconView.setImageResource(((functionItem) getItem(position))
                    .getIconRes());

            return convertView;
        }
    }

    /**
     * Holds one grid cell's title and icon views, stored as the cell's tag.
     */
    public class GroupViewHolder {
        public TextView titleView;
        public ImageView iconView;
    }

}
