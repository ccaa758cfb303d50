/*
 * Lists the device's picture files in a checkable grid and deletes the ones the user picks.
 * onCreateView starts CountTask, which queries FileCategoryHelper for the picture category sorted
 * by date, turns each cursor row into a FileInfo through loadFromCursor, and then posts message 1
 * to handler. Message 1 hides the loading view and shows either the grid or, when no pictures are
 * left, the empty view and a one-time switch to CleanOverFragment. Grid checkboxes and selectAll
 * fill selectedItems, and refreshSelectionState copies that selection into the delete button and
 * the activity title bar. The delete button leads through showDeleteConfirm to deleteSelected,
 * whose task deletes files off the main thread and then posts message 1 again.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorvidor.cleaneveryday.PicManagerActivity;
import com.lorvidor.cleaneveryday.model.FileCategoryHelper;
import com.lorvidor.cleaneveryday.model.FileInfo;
import com.lorvidor.cleaneveryday.model.FileSortHelper;
import com.lorvidor.cleaneveryday.ui.MyInnerGridView;
import com.lorvidor.cleaneveryday.util.Util;
import com.lorvidor.main.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片管理Fragment
 */
public class PicManagerFragment extends Fragment implements View.OnClickListener {
    /**
     * Bytes freed by the latest deleteSelected run; it is reset to zero at the start of each run
     * and in onDestroy.
     */
    public long cleanedSize;
    /**
     * Selected files keyed by their grid position in fileInfos, so a key is valid only until the
     * list changes; deleteSelected clears the map after it removes rows.
     */
    public Map<Integer, FileInfo> selectedItems;
    public TextView deleteButton;
    /**
     * Backing list for the grid adapter, filled by CountTask and shrunk by deleteSelected.
     */
    public ArrayList<FileInfo> fileInfos = new ArrayList();
    public static PicManagerFragment instance;

    public FileCategoryHelper categoryHelper;
    public View rootView;
    public View bottomDeleteView;
    public View loadingView;
    public View noDataView;
    /**
     * Kept so onPause can cancel the scan and onResume can decide whether to start it again.
     */
    public AsyncTask countTask;
    public MyListAdapter adapter;
    public Dialog confirmDialog;
    public Dialog loadingDialog;
    /**
     * Starts true, so the first time message 1 finds an empty list, CleanOverFragment replaces
     * this screen. It is then set false, and later empty results only show the empty view.
     * onDestroy sets it back to true.
     */
    public boolean cleanOverPending = true;

    public MyInnerGridView gridView;
    public TextView scanProgressView;//正在扫描中的总数


    /**
     * Creates the fragment on the first call and returns that same object until onDestroy or
     * renewInstance drops it.
     */
    public static PicManagerFragment getInstance() {
        if (instance == null) {
            instance = new PicManagerFragment();
        }
        return instance;
    }

    /**
     * Always builds a new fragment and makes it the shared one, whatever instance existed before.
     */
    public static PicManagerFragment renewInstance() {
        if (instance != null) {
            instance = null;
        }
        instance = new PicManagerFragment();
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.exhibit_item_fragment2, container, false);
        // initViews looks up every view that the handler and adapter use, so it runs before the
        // scan starts.
        initViews(rootView);
        countTask = new CountTask().execute();
        loadingView.setVisibility(View.VISIBLE);
        deleteButton.setOnClickListener(this);
        bottomDeleteView.setVisibility(View.VISIBLE);
        // Stays disabled until refreshSelectionState finds at least one selected picture.
        deleteButton.setEnabled(false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (selectedItems != null) {
            selectedItems.clear();
            selectedItems = null;
        }
        if (fileInfos != null) {
            fileInfos.clear();
            // A fresh empty list, not null: a scan still running on its worker thread adds to it.
            fileInfos = new ArrayList();
        }
        cleanOverPending = true;
        cleanedSize = 0;
        // The shared instance does not outlive its screen: getInstance makes a new one.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Built without a looper argument, so its messages run on the thread that constructed the
     * fragment; both tasks post to it from onPostExecute.
     */
    public Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Shows a scan count passed as a String in msg.obj.
                case 0:
                    String scanSum = (String) msg.obj;
                    noDataView.setVisibility(View.GONE);
                    bottomDeleteView.setVisibility(View.VISIBLE);
                    scanProgressView.setText("正在扫描中:" + scanSum);
                    break;
                case 1:
                    loadingView.setVisibility(View.GONE);
                    // An empty list, whether after the first scan or after deleting every picture,
                    // hides the bottom bar and the activity's select-all control.
                    if (getFileInfos() != null && getFileInfos().size() == 0) {
                        noDataView.setVisibility(View.VISIBLE);
                        bottomDeleteView.setVisibility(View.GONE);
                        ((PicManagerActivity) getActivity()).setSelectAllVisibility(View.GONE);
                        // Only the first empty result in this fragment's life opens
                        // CleanOverFragment, passing the bytes freed by the latest delete, or zero
                        // if no delete ran.
                        if (cleanOverPending()) {
                            setCleanOverPending(false);
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_content,
                                    CleanOverFragment.newInstance(getCleanedSize(), "PicManagerFragment"), "cleanover")
                                    .commit();
                        }
                    } else {
                        // Runs whenever pictures remain: after the first scan the value is 0, and
                        // after a delete it is the bytes that delete freed.
                        Util.recordCleanedSize(getCleanedSize(), "PicManagerFragment");
                        gridView.setVisibility(View.VISIBLE);
                        bottomDeleteView.setEnabled(true);
                        scanProgressView.setGravity(Gravity.CENTER_HORIZONTAL);
                        scanProgressView.setText("定期清理,释放更多空间");
                        // The adapter reads fileInfos directly, so this call makes the grid show
                        // the rows the scan or delete changed.
                        adapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * cursor must be non-null; an empty cursor adds nothing because moveToFirst returns false.
     * Rows for which createFileInfo yields null are skipped, and rows are appended to the existing
     * list, so the caller clears fileInfos first.
     */
    public void loadFromCursor(Cursor cursor) {
        if (cursor.moveToFirst()) {
            do {
                FileInfo fileInfo = createFileInfo(cursor);
                if (fileInfo != null) {
                    fileInfos.add(fileInfo);
                }
            } while (cursor.moveToNext());
        }
    }


    /**
     * Reads the path from column index 1 of the current row and builds the FileInfo from it; a
     * null or empty cursor gives null.
     */
    public final FileInfo createFileInfo(Cursor cursor) {
        if (cursor == null || cursor.getCount() == 0) {
            return null;
        }
        String path = cursor.getString(1);
        return Util.getFileInfo(path);
    }


    public final void initViews(View view) {
        scanProgressView = view.findViewById(R.id.scan_progress);
        loadingView = view.findViewById(R.id.fl_loading);
        bottomDeleteView = view.findViewById(R.id.bottom_delete);
        deleteButton = view.findViewById(R.id.btn_bottom_delete);
        deleteButton.setText(String.format(getActivity().getResources().getString(R.string.file_delete_withdata), Util.formatFileSize(0L)));

        gridView = view.findViewById(R.id.ducuments_recyclerview);
        noDataView = view.findViewById(R.id.no_data);
        TextView noDataTextView = (TextView) (noDataView.findViewById(R.id.tv_no_data));
        noDataTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.file_type_document, 0, 0);
        noDataTextView.setText("没有任何图片");
        // Each view creation starts with an empty selection and a new adapter over fileInfos.
        selectedItems = new HashMap();
        adapter = new MyListAdapter(getActivity());
        gridView.setAdapter(adapter);
    }

    /**
     * Sums fileSize over the selected entries, then updates the select-all box, the delete button
     * and the title. For example, pictures of 1,000 and 2,500 bytes selected put the formatted
     * 3,500 bytes on the button and a count of 2 in the title.
     */
    public final void refreshSelectionState(Context context) {
        long size = 0;
        for (Map.Entry<Integer, FileInfo> entry : selectedItems.entrySet()) {
            if (null != fileInfos) {
                if (entry == null) {
                    continue;
                }
                size += entry.getValue().fileSize;
            } else {
                break;
            }
        }
        boolean bSel = selectedItems.size() != 0;
        // Select-all is checked when every row is selected, which is also the case when both
        // counts are zero.
        if (selectedItems.size() == fileInfos.size()) {
            ((PicManagerActivity) getActivity()).setSelectAllChecked(true);
        } else {
            ((PicManagerActivity) getActivity()).setSelectAllChecked(false);
        }
        deleteButton.setEnabled(bSel);
        String deletStr = context.getResources().getString(R.string.file_delete_withdata);
        deleteButton.setText(String.format(deletStr, Util.formatFileSize(size)));
        ((PicManagerActivity) getActivity()).refreshTitleBar();
        // With a selection the title shows how many pictures are selected; without one it shows
        // the fixed page title.
        if (selectedItems.size() != 0) {
            ((PicManagerActivity) getActivity()).setTitleText(getString(R.string.selected_num, selectedItems.size()));
        } else {
            ((PicManagerActivity) getActivity()).setTitleText("图片清理");
        }
    }


    /**
     * Selecting uses positions 0 to size-1 as keys and keeps existing entries: with five files and
     * positions 1 and 3 already chosen, it adds 0, 2 and 4. Deselecting clears the map. The grid
     * is redrawn so its checkboxes match the map.
     */
    public void selectAll(boolean select) {
        if (select) {
            int count = fileInfos.size();
            for (int i = 0; i < count; i++) {
                if (!selectedItems.containsKey(i)) {
                    selectedItems.put(i, fileInfos.get(i));
                }
            }
        } else {
            selectedItems.clear();
        }
        adapter.notifyDataSetChanged();
        refreshSelectionState(getActivity());
    }

    private FileCategoryHelper getCategoryHelper() {
        return categoryHelper;
    }

    private FileCategoryHelper setCategoryHelper(FileCategoryHelper categoryHelper) {
        this.categoryHelper = categoryHelper;
        return categoryHelper;
    }

    /**
     * Shows a blocking loading dialog, deletes the files on a worker thread, and updates the list
     * and selection back on the main thread.
     */
    public final void deleteSelected(final int count) {
        // cleanedSize adds up the bytes of the files actually deleted. It is the value later
        // handed to CleanOverFragment and Util.recordCleanedSize.
        cleanedSize = 0;
        AsyncTask<Void, Void, String> deleteTask = new AsyncTask<Void, Void, String>() {
            // Deleted entries leave fileInfos on the main thread, where the grid reads it.
            final ArrayList<FileInfo> deleted = new ArrayList<>();

            protected void onPreExecute() {
                // The dialog is built once and then reused. Back and outside touches cannot
                // dismiss it, so the user waits for the delete to end.
                if (loadingDialog == null) {
                    loadingDialog = Util.createLoadingDialog(getActivity(), R.layout.common_loading_dialog);
                    loadingDialog.setCancelable(false);
                    loadingDialog.setCanceledOnTouchOutside(false);
                }
                loadingDialog.show();
            }

            protected String doInBackground(Void... params) {
                // Stops early if fileInfos is null or empty. Only files that Util.deleteFile
                // reports as deleted are counted: with selected sizes of 100 and 250 bytes and the
                // second delete failing, cleanedSize ends at 100 and only the first FileInfo is
                // removed.
                for (Map.Entry<Integer, FileInfo> entry : selectedItems.entrySet()) {
                    if (fileInfos != null && fileInfos.size() != 0) {
                        if (entry != null && Util.deleteFile(((FileInfo) entry.getValue()).filePath)) {
                            deleted.add(entry.getValue());
                            cleanedSize += entry.getValue().fileSize;
                        }
                    } else {
                        return null;
                    }
                }
                return null;
            }

            protected void onPostExecute(String result) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // Removing rows shifts the positions used as selection keys, so the selection is
                // cleared right after and the counts are refreshed.
                fileInfos.removeAll(deleted);
                adapter.notifyDataSetChanged();
                selectedItems.clear();
                refreshSelectionState(getActivity());
                // Message 1 then shows the grid, or the empty view and CleanOverFragment if
                // nothing is left.
                handler.sendEmptyMessageDelayed(1, 0);
            }
        };
        deleteTask.execute();
    }

    private Dialog getConfirmDialog() {
        return confirmDialog;
    }

    private Handler getHandler() {
        return handler;
    }

    /**
     * The dialog message includes count. Confirming starts deleteSelected and then closes the
     * dialog; cancelling, back and outside touches only close it.
     */
    public final void showDeleteConfirm(int count, Activity context) {
        final int num = count;
        confirmDialog = Util.createConfirmDialog(context, R.layout.dialog_filedelete, "提示", getString(R.string.check_delete, num), "确定", "取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteSelected(num);
                getConfirmDialog().dismiss();
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                getConfirmDialog().dismiss();
            }
        });
        confirmDialog.setCancelable(true);
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.show();
    }

    public class CountTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Each run builds a new FileCategoryHelper and refreshes its category data before
            // querying.
            setCategoryHelper(new FileCategoryHelper(getActivity()));
            getCategoryHelper().refreshCategoryInfo();
            FileSortHelper fileSortHelper = new FileSortHelper();
            FileCategoryHelper fileCategoryHelper = getCategoryHelper();
            FileCategoryHelper.FileCategory fileCategory = FileCategoryHelper.FileCategory.Picture;
            fileSortHelper.getSortMethod();
            // loadFromCursor fills fileInfos on this background thread; the adapter is told about
            // the new rows only when message 1 arrives. A scan run again after onPause starts from
            // an empty list.
            getFileInfos().clear();
            // Rows come back sorted by date, so grid positions follow that order. The cursor is
            // closed after all rows are copied into FileInfo objects.
            Cursor cursor = fileCategoryHelper.query(fileCategory, FileSortHelper.SortMethod.date);
            loadFromCursor(cursor);
            cursor.close();

            return null;
        }

        protected void onPostExecute(String result) {
            // Not called if the task was cancelled in onPause; onResume then runs the scan again.
            getHandler().sendEmptyMessageDelayed(1, 0);
        }
    }

    /**
     * Grid adapter that reads fileInfos live; a cell's position is also its key in selectedItems.
     */
    public class MyListAdapter extends BaseAdapter {
        public Context context;
        public LayoutInflater inflater;

        public MyListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            this.context = context;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ChildHolder childHolder;
            // A new cell keeps its ChildHolder in its view tag, so a recycled cell skips
            // findViewById.
            if (convertView == null) {
                childHolder = new ChildHolder();
                convertView = inflater.inflate(R.layout.pictures_item, parent, false);
                childHolder.checkBox = (CheckBox) convertView.findViewById(R.id.picture_checked);
                childHolder.imageView = (ImageView) convertView.findViewById(R.id.picture_img);
                childHolder.imageView.setAdjustViewBounds(false);

                convertView.setTag(childHolder);
            } else {
                childHolder = (ChildHolder) convertView.getTag();
            }
            // The image loader takes a URI string, so the path becomes a file URI and is turned
            // into text by concatenating it with an empty string.
            Uri url = Uri.fromFile(new File(((FileInfo) getItem(position)).filePath));
            ImageLoader.getInstance().displayImage(url + "", childHolder.imageView, DisplayImageOptions.createSimple());
            // A recycled cell gets its checked state from selectedItems and its current position
            // in the checkbox tag, so the listener acts on the row now shown rather than the row
            // the cell was made for.
            childHolder.checkBox.setChecked(selectedItems.containsKey(position));
            childHolder.checkBox.setTag(position);
            childHolder.checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v;
                    int index = ((Integer) cb.getTag()).intValue();
                    // The CheckBox has already toggled when the click arrives, so isChecked is the
                    // new state: checked adds the row at that position and unchecked removes its
                    // key.
                    if (cb.isChecked()) {
                        selectedItems.put(index, fileInfos.get(index));
                    } else {
                        selectedItems.remove(Integer.valueOf(index));
                    }
                    refreshSelectionState(MyListAdapter.this.context);
                }
            });
            return convertView;
        }

        /**
         * Read on every call, so the count follows the list as scans and deletes change it.
         */
        public int getCount() {
            return getFileInfos().size();
        }

        public Object getItem(int arg0) {
            return getFileInfos().get(arg0);
        }

        public long getItemId(int position) {
            return (long) position;
        }

    }

    public class ChildHolder {
        public CheckBox checkBox;
        public ImageView imageView;
    }

    private boolean cleanOverPending() {
        return cleanOverPending;
    }

    private boolean setCleanOverPending(boolean pending) {
        cleanOverPending = pending;
        return pending;
    }

    private long getCleanedSize() {
        return cleanedSize;
    }

    private ArrayList<FileInfo> getFileInfos() {
        return fileInfos;
    }

    @Override
    public void onClick(View v) {
        // Only the bottom delete button is registered here; it opens the confirm dialog with the
        // number of selected pictures.
        switch (v.getId()) {
            case R.id.btn_bottom_delete:
                showDeleteConfirm(selectedItems.size(), getActivity());
                break;
            default:
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page tracking pairs onPageStart here with onPageEnd in onPause under the same page
        // name.
        MobclickAgent.onPageStart("PicManagerFragment");
        // A scan cancelled in onPause before its result showed runs again.
        if (countTask != null && countTask.isCancelled() && loadingView.getVisibility() == View.VISIBLE) {
            countTask = new CountTask().execute();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PicManagerFragment");
        if (countTask != null) {
            // cancel(true) interrupts the worker thread if the scan is still running. The loading
            // view stays visible, which is what onResume checks.
            countTask.cancel(true);
        }
    }
}
