/*
 * Lists the device's music files and lets the user select and delete them. onCreateView binds the
 * views through initViews and starts CountTask, which queries music files on a worker thread,
 * fills musicFiles, then posts message 1 so the handler swaps the loading view for the list or the
 * empty view. Checkbox clicks and selectAll fill selectedFiles, keyed by list position, and
 * refreshBottomBar recomputes the selected size, the delete button label and the host's title.
 * Deleting runs through showDeleteConfirm into deleteSelectedFiles, whose task removes files,
 * updates musicFiles and posts message 1 again. The host must be a MusicManagerActivity, since
 * getActivity() is cast to it.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorvidor.cleaneveryday.MusicManagerActivity;
import com.lorvidor.cleaneveryday.model.FileCategoryHelper;
import com.lorvidor.cleaneveryday.model.FileInfo;
import com.lorvidor.cleaneveryday.model.FileSortHelper;
import com.lorvidor.cleaneveryday.util.Util;
import com.lorvidor.main.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MusicManagerFragment extends Fragment implements View.OnClickListener {

    /**
     * Shared instance handed out by getInstance and recreateInstance and cleared by onDestroy.
     */
    public static MusicManagerFragment musicManagerFragment;

    public ArrayList<FileInfo> musicFiles = new ArrayList<>();
    public AsyncTask countTask;
    public ListView listView;
    public View bottomDeleteLayout;
    public TextView deleteButton;
    public MyListAdapter m_adapter;
    /**
     * Keys are positions in musicFiles at the moment of selection, and values are the FileInfo at
     * that position. Created in initViews and nulled in onDestroy.
     */
    public Map<Integer, FileInfo> selectedFiles;
    public FileCategoryHelper mFileCategoryHelper;
    public Dialog dialog;
    public Dialog m_progressDialog;
    // what 0: scan progress update, what 1: loading or deleting finished
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String path = (String) msg.obj;
                    noDataView.setVisibility(View.GONE);
                    bottomDeleteLayout.setVisibility(View.VISIBLE);
                    scanProgressView.setText("正在扫描中:" + path);
                    break;
                case 1:
                    loadingLayout.setVisibility(View.GONE);
                    // An empty list shows the no-data view and hides the delete bar and
                    // select-all. needCleanOver starts true, so the first empty result, whether
                    // from the first scan or from deleting the last files, replaces this fragment
                    // with CleanOverFragment carrying cleanedSize. The flag then stops a second
                    // replacement.
                    if (musicFiles != null && musicFiles.size() == 0) {
                        noDataView.setVisibility(View.VISIBLE);
                        bottomDeleteLayout.setVisibility(View.GONE);
                        ((MusicManagerActivity) getActivity()).setSelectAllVisibility(View.GONE);
                        if (needCleanOver) {
                            needCleanOver = false;
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, CleanOverFragment.newInstance(Long.valueOf(cleanedSize), "MusicManagerFragment"), "cleanover").commit();
                        }

                    } else {
                        // cleanedSize is 0 after a plain scan and holds the deleted bytes after a
                        // delete that left files behind.
                        Util.recordCleanedSize(cleanedSize, "MusicManagerFragment");

                        listView.setVisibility(View.VISIBLE);
                        bottomDeleteLayout.setEnabled(true);
                        scanProgressView.setGravity(Gravity.CENTER_HORIZONTAL);
                        scanProgressView.setText("定期清理,释放更多空间");
                        m_adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };
    public View rootView;
    public View noDataView;
    public View loadingLayout;
    public TextView scanProgressView;
    /**
     * Set back to true in onDestroy, so a later empty result can again open the clean-over screen.
     */
    public boolean needCleanOver = true;
    public long cleanedSize = 0;

    public static MusicManagerFragment getInstance() {
        // Lazily creates the shared instance; onDestroy drops it, so a destroyed one is not reused.
        if (musicManagerFragment == null)
            musicManagerFragment = new MusicManagerFragment();
        return musicManagerFragment;
    }

    /**
     * Unlike getInstance, this always drops the current instance and returns a new one.
     */
    public static MusicManagerFragment recreateInstance() {
        if (musicManagerFragment != null) {
            musicManagerFragment = null;
        }
        musicManagerFragment = new MusicManagerFragment();
        return musicManagerFragment;
    }

    /**
     * onPreExecute shows a non-cancellable loading dialog, created once and reused. doInBackground
     * deletes each selected file off the main thread. onPostExecute runs on the main thread and
     * updates the list, the selection and the bottom bar before posting message 1.
     */
    public final void deleteSelectedFiles(final int count) {
        // cleanedSize adds up the bytes of the files actually deleted. It is handed on by the
        // finish handler.
        cleanedSize = 0;
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            // Deleted entries leave musicFiles on the main thread, where the list reads it.
            final ArrayList<FileInfo> deleted = new ArrayList<>();

            @Override
            protected String doInBackground(Void... params) {
                // The loop ends early if musicFiles is empty. Only files that Util.deleteFile
                // reports as deleted count. For example, with selected files of 2 MB, 1 MB and 4
                // MB where the 1 MB delete fails, deleted holds two entries, cleanedSize is 6 MB,
                // and the failed file stays in the list but is deselected.
                for (Iterator i = selectedFiles.entrySet().iterator(); i.hasNext() && musicFiles != null && musicFiles.size() != 0; ) {
                    Map.Entry entry = (Map.Entry) i.next();
                    if (entry != null) {

                        if (Util.deleteFile(((FileInfo) entry.getValue()).filePath)) {
                            deleted.add((FileInfo) entry.getValue());
                            cleanedSize += ((FileInfo) entry.getValue()).fileSize;
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                if (m_progressDialog != null && m_progressDialog.isShowing()) {
                    m_progressDialog.dismiss();
                }
                // removeAll matches entries by FileInfo.equals.
                musicFiles.removeAll(deleted);
                m_adapter.notifyDataSetChanged();
                // The selection must be cleared because its keys are positions, and those shift
                // once entries are removed.
                selectedFiles.clear();
                refreshBottomBar(getActivity());
                // Message 1 decides between showing the remaining list and opening the clean-over
                // screen.
                handler.sendEmptyMessageDelayed(1, 0);
            }

            @Override
            protected void onPreExecute() {
                if (m_progressDialog == null) {
                    m_progressDialog = Util.createLoadingDialog(getActivity(), R.layout.common_loading_dialog);
                    m_progressDialog.setCancelable(false);
                    m_progressDialog.setCanceledOnTouchOutside(false);
                }
                m_progressDialog.show();

            }
        };
        task.execute();
    }

    /**
     * Runs on the CountTask worker thread. It walks every row from the first one, so an empty
     * cursor adds nothing, and null results from buildFileInfo are skipped.
     */
    public void addFilesFromCursor(Cursor cursor) {
        if (cursor.moveToFirst()) {
            do {
                FileInfo fileinfo = buildFileInfo(cursor);
                if (fileinfo != null) {
                    musicFiles.add(fileinfo);
                }
            } while (cursor.moveToNext());
        }
    }

    /**
     * Reads the path from column index 1 and the duration by the column name "duration", then
     * returns whatever Util.getFileInfo builds from them. A null or empty cursor gives null.
     */
    public final FileInfo buildFileInfo(Cursor cursor) {
        if (cursor == null || cursor.getCount() == 0) {
            return null;
        } else {
            String filePath = cursor.getString(1);
            int duration = cursor.getInt(cursor.getColumnIndexOrThrow("duration"));
            FileInfo fileInfo = Util.getFileInfo(filePath, duration);
            return fileInfo;
        }
    }

    /**
     * Must run before anything that touches these fields. The delete label starts at a formatted
     * size of 0, and selectedFiles and the adapter are created here.
     */
    public final void initViews(View view) {
        scanProgressView = view.findViewById(R.id.scan_progress);
        loadingLayout = view.findViewById(R.id.fl_loading);
        bottomDeleteLayout = view.findViewById(R.id.bottom_delete);
        deleteButton = view.findViewById(R.id.btn_bottom_delete);
        deleteButton.setText(String.format(getActivity().getResources().getString(R.string.file_delete_withdata), Util.formatFileSize(0)));
        listView = view.findViewById(R.id.ducuments_recyclerview);
        noDataView = view.findViewById(R.id.no_data);
        TextView noDataTextView = (TextView) noDataView.findViewById(R.id.tv_no_data);
        noDataTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.file_type_document, 0, 0);
        noDataTextView.setText("没有任何音乐");
        selectedFiles = new HashMap();
        m_adapter = new MyListAdapter(getActivity());
        listView.setAdapter(m_adapter);
    }

    /**
     * Sums fileSize over the selection. For example, two selected files of 3 MB and 5 MB give a
     * label with the formatted 8 MB, an enabled delete button and a title showing the count 2.
     * Select-all is checked when the counts match, so an empty list with nothing selected also
     * counts as all selected.
     */
    public final void refreshBottomBar(Context context) {
        long selectedFileSize = 0;
        for (Iterator sit = selectedFiles.entrySet().iterator(); sit.hasNext() && musicFiles != null; ) {
            Map.Entry entry = (Map.Entry) sit.next();
            if (entry == null)
                continue;
            selectedFileSize += ((FileInfo) entry.getValue()).fileSize;
        }
        boolean isCheck = selectedFiles.size() != 0;
        if (selectedFiles.size() == musicFiles.size()) {
            ((MusicManagerActivity) getActivity()).setSelectAllChecked(true);
        } else {
            ((MusicManagerActivity) getActivity()).setSelectAllChecked(false);
        }
        deleteButton.setEnabled(isCheck);
        String str = context.getResources().getString(R.string.file_delete_withdata);
        deleteButton.setText(String.format(str, Util.formatFileSize(selectedFileSize)));
        ((MusicManagerActivity) getActivity()).refreshTitleBar();
        if (selectedFiles.size() != 0)
            ((MusicManagerActivity) getActivity()).setTitleText(getString(R.string.selected_num, Integer.valueOf(selectedFiles.size())));
        else
            ((MusicManagerActivity) getActivity()).setTitleText("音乐清理");
    }

    /**
     * Selecting adds keys 0 to size-1 and keeps any entries already there. Deselecting empties the
     * map. Either way the rows and the bottom bar are redrawn.
     */
    public void selectAll(boolean select) {
        int i, size;
        if (select) {
            for (i = 0, size = this.musicFiles.size(); i < size; ++i) {
                if (!this.selectedFiles.containsKey(i))
                    this.selectedFiles.put(i, this.musicFiles.get(i));
            }
        } else {
            this.selectedFiles.clear();
        }
        this.m_adapter.notifyDataSetChanged();
        refreshBottomBar(getActivity());
    }

    /**
     * count is used only in the message text. The dialog is kept in a field so both listeners can
     * dismiss it. Confirm starts the delete and then closes the dialog, and cancel only closes it.
     */
    public final void showDeleteConfirm(final int count, Activity activity) {

        dialog = Util.createConfirmDialog(activity, R.layout.dialog_filedelete, "提示", getString(R.string.check_delete, count), "确定", "取消", new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                deleteSelectedFiles(count);
                dialog.dismiss();
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_bottom_delete:
                showDeleteConfirm(selectedFiles.size(), getActivity());
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.exhibit_item_fragment, container, false);
        initViews(rootView);
        // The task is kept so onPause can cancel it and onResume can see that it was cancelled.
        countTask = new CountTask().execute();
        loadingLayout.setVisibility(View.VISIBLE);
        deleteButton.setOnClickListener(this);
        bottomDeleteLayout.setVisibility(View.VISIBLE);
        deleteButton.setEnabled(false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // selectedFiles is nulled here. musicFiles gets a fresh empty list, not null: a scan still
        // running on its worker thread adds to it.
        if (selectedFiles != null) {
            selectedFiles.clear();
            selectedFiles = null;
        }
        if (musicFiles != null) {
            musicFiles.clear();
            musicFiles = new ArrayList<>();
        }
        needCleanOver = true;
        cleanedSize = 0;
        // The shared instance does not outlive its screen: getInstance makes a new one.
        if (musicManagerFragment == this) {
            musicManagerFragment = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onPageStart in onResume, so the analytics page time covers only the visible
        // period.
        MobclickAgent.onPageEnd("MusicManagerFragment");
        if (countTask != null) {
            // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so a scan cancelled
            // here sends no finished message; onResume runs it again.
            countTask.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MusicManagerFragment");
        // A scan cancelled in onPause before its result showed runs again.
        if (countTask != null && countTask.isCancelled() && loadingLayout.getVisibility() == View.VISIBLE) {
            countTask = new CountTask().execute();
        }
    }

    // queries the music files in the background
    public class CountTask extends AsyncTask<Void, Void, String> {

        /**
         * Runs on a worker thread and builds a new FileCategoryHelper from the current activity
         * each time.
         */
        protected String doInBackground(Void... params) {
            mFileCategoryHelper = new FileCategoryHelper(getActivity());
            mFileCategoryHelper.refreshCategoryInfo();
            FileSortHelper sortHelper = new FileSortHelper();
            sortHelper.getSortMethod();
            // Results are requested sorted by size. A scan run again after onPause starts from an
            // empty list.
            musicFiles.clear();
            // Reads the music category rows through addFilesFromCursor, then closes the cursor
            // once every row is copied.
            Cursor cursor = mFileCategoryHelper.query(FileCategoryHelper.FileCategory.Music, FileSortHelper.SortMethod.size);
            addFilesFromCursor(cursor);
            cursor.close();

            return null;
        }

        /**
         * Runs only if the task was not cancelled, and switches the screen off the loading view.
         */
        protected void onPostExecute(String result) {
            handler.sendEmptyMessageDelayed(1, 0L);
        }
    }

    /**
     * Reads musicFiles and selectedFiles directly, so callers must call notifyDataSetChanged after
     * changing either one.
     */
    public class MyListAdapter extends BaseAdapter {
        public LayoutInflater inflater;
        public Context context;

        public MyListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            this.context = context;
        }

        /**
         * For example, a selectedDuration of 30 and a totalDuration of 200 give formatDuration(30)
         * + "/" + formatDuration(200).
         */
        public final SpannableStringBuilder buildDurationLabel(int selectedDuration, int totalDuration) {
            SpannableStringBuilder label;
            // Only a positive selectedDuration produces the "selected/total" form, with the first
            // selectedText.length() characters coloured red. getView passes -1, so rows show
            // the total duration only.
            if (selectedDuration > 0) {
                String selectedText = Util.formatDuration(selectedDuration);
                label = new SpannableStringBuilder(selectedText
                        + "/" + Util.formatDuration(totalDuration));
                // With SPAN_EXCLUSIVE_INCLUSIVE, text inserted at the end of the red part would
                // also turn red.
                label.setSpan(new ForegroundColorSpan(Color.RED), 0,
                        selectedText.length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            } else {
                label = new SpannableStringBuilder(Util.formatDuration(totalDuration)
                        + "");
            }
            return label;
        }

        @Override
        public int getCount() {
            return musicFiles.size();
        }

        @Override
        public Object getItem(int position) {
            return musicFiles.get(position);
        }

        @Override
        public long getItemId(int idx) {
            return idx;
        }

        @Override
        public View getView(int idx, View convertView, ViewGroup parent) {
            ChildHolder holder;

            // A new row inflates its views once and stores them in a ChildHolder tag. Recycled
            // rows reuse that holder instead of calling findViewById again.
            if (convertView == null) {
                holder = new ChildHolder();
                convertView = inflater.inflate(R.layout.musics_item, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.music_name);
                holder.sizeView = (TextView) convertView.findViewById(R.id.music_size);
                holder.durationView = (TextView) convertView.findViewById(R.id.music_duration);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.music_checked);
                holder.icon = (ImageView) convertView.findViewById(R.id.music_pic);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }

            holder.nameView.setText(((FileInfo) getItem(idx)).fileName);
            holder.sizeView.setText(Util.formatFileSize(((FileInfo) getItem(idx)).fileSize));
            SpannableStringBuilder builder = buildDurationLabel(-1, ((FileInfo) getItem(idx)).duration);
            holder.durationView.setText(builder);
            // The check state comes from selectedFiles by position, so a recycled row shows its
            // new item's state. The tag carries the current position for the listener.
            holder.checkBox.setChecked(selectedFiles.containsKey(idx));
            holder.checkBox.setTag(idx);
            // The listener is replaced on every bind, so it always reads the tag set for this
            // position.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox checkBox = (CheckBox) v;
                    int index = (Integer) checkBox.getTag();
                    if (checkBox.isChecked()) {
                        // Checking stores the FileInfo at that position, and unchecking drops the
                        // key. Either way the size label and title are recomputed.
                        selectedFiles.put(index, musicFiles.get(index));
                    } else {
                        selectedFiles.remove(index);
                    }

                    refreshBottomBar(context);
                }
            });

            return convertView;
        }
    }

    /**
     * Holds the views of one list row, kept as the row's tag by getView.
     */
    public class ChildHolder {
        public CheckBox checkBox;
        public ImageView icon;
        public TextView nameView;
        public TextView sizeView;
        public TextView durationView;
    }

}
