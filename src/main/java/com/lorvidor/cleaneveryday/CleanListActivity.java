/*
 * Generic checklist screen. load runs the subclass's loadItems on a worker thread, then on the UI
 * thread replaces items, clears selected and calls refresh. Row checkboxes and the select-all box
 * edit selected, and every change goes through refresh, which redraws the list, empty state,
 * title, count and bottom button. Subclasses supply item text, icon, button label and what
 * onAction does with selected.
 */
package com.lorvidor.cleaneveryday;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvidor.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 清理列表页：后台加载条目，勾选或全选后点底部按钮处理选中的条目
 */
public abstract class CleanListActivity<T> extends BaseManagerActivity {

    /**
     * selected holds references taken from items and is changed only on the UI thread; membership
     * goes through equals in contains and remove.
     */
    protected final List<T> items = new ArrayList<>();
    protected final List<T> selected = new ArrayList<>();
    private final String title;
    private ListView listView;
    private View loadingView;
    private View noDataView;
    private View bottomView;
    private TextView actionButton;
    private TextView countView;
    private final BaseAdapter adapter = new BaseAdapter() {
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
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are recycled, so text, icon, checked state and click listener are all set
                // again on each call for the item now shown.
                convertView = getLayoutInflater().inflate(R.layout.musics_item, parent, false);
            }
            final T item = items.get(position);
            ((TextView) convertView.findViewById(R.id.music_name)).setText(itemName(item));
            ((TextView) convertView.findViewById(R.id.music_size)).setText(itemDesc(item));
            ((ImageView) convertView.findViewById(R.id.music_pic)).setImageDrawable(itemIcon(item));
            CheckBox checkBox = convertView.findViewById(R.id.music_checked);
            checkBox.setChecked(selected.contains(item));
            checkBox.setOnClickListener(v -> {
                if (((CheckBox) v).isChecked()) {
                    selected.add(item);
                } else {
                    selected.remove(item);
                }
                // refresh updates the title count and select-all box, and rebinds rows through
                // notifyDataSetChanged.
                refresh();
            });
            return convertView;
        }
    };

    protected CleanListActivity(String title) {
        this.title = title;
    }

    /**
     * 在后台线程里取条目
     */
    protected abstract List<T> loadItems();

    protected abstract String itemName(T item);

    protected abstract String itemDesc(T item);

    protected Drawable itemIcon(T item) {
        return getDrawable(R.drawable.file_type_document);
    }

    /**
     * 底部按钮的文字
     */
    protected abstract String actionText();

    /**
     * 底部按钮点击：处理选中的条目
     */
    protected abstract void onAction();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing fl_content as root attaches the list layout inside the base shell, so the
        // lookups below find its views.
        getLayoutInflater().inflate(R.layout.exhibit_item_fragment, findViewById(R.id.fl_content));
        listView = findViewById(R.id.ducuments_recyclerview);
        loadingView = findViewById(R.id.fl_loading);
        noDataView = findViewById(R.id.no_data);
        bottomView = findViewById(R.id.bottom_delete);
        actionButton = findViewById(R.id.btn_bottom_delete);
        countView = findViewById(R.id.scan_progress);
        ((TextView) findViewById(R.id.tv_no_data)).setText("没有可清理的内容");
        listView.setAdapter(adapter);
        actionButton.setOnClickListener(v -> onAction());
        // Loading starts only after every view field is set, because refresh touches each of them.
        load();
    }

    protected void load() {
        loadingView.setVisibility(View.VISIBLE);
        // The lists are touched only inside runOnUiThread, and any earlier selection is discarded
        // on every reload.
        new Thread(() -> {
            final List<T> loaded = loadItems();
            runOnUiThread(() -> {
                items.clear();
                items.addAll(loaded);
                selected.clear();
                refresh();
            });
        }).start();
    }

    /**
     * 按条目和选择刷新列表、标题栏和底部按钮
     */
    protected void refresh() {
        boolean empty = items.isEmpty();
        loadingView.setVisibility(View.GONE);
        noDataView.setVisibility(empty ? View.VISIBLE : View.GONE);
        listView.setVisibility(empty ? View.GONE : View.VISIBLE);
        bottomView.setVisibility(empty ? View.GONE : View.VISIBLE);
        setSelectAllVisibility(empty ? View.GONE : View.VISIBLE);
        // With no items the box stays unchecked, even though 0 selected equals 0 items; with 5
        // items and 5 selected it is checked.
        setSelectAllChecked(!empty && selected.size() == items.size());
        refreshTitleBar();
        // With nothing selected the page title shows; otherwise selected_num is formatted with the
        // count, for example 3.
        setTitleText(selected.isEmpty() ? title : getString(R.string.selected_num, selected.size()));
        countView.setText("共 " + items.size() + " 项");
        actionButton.setEnabled(!selected.isEmpty());
        actionButton.setText(actionText());
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void selectAll(boolean select) {
        selected.clear();
        if (select) {
            // Selecting all copies every item into selected, so the sizes match and refresh keeps
            // the box checked.
            selected.addAll(items);
        }
        refresh();
    }
}
