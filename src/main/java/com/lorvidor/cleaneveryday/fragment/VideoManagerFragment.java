/*
 * Scans the device's video category on a background thread, lists the results with checkboxes, and
 * deletes the checked videos on another background thread. CountTask fills files from a cursor
 * query and then posts message 1 to handler. On message 1 the handler either shows the list or,
 * once files is empty, swaps in a clean-over screen that carries cleanedSize. Checkboxes store
 * list positions in checkedFiles, and updateSelectionState rebuilds the delete label, select-all
 * state and title from that map. The scan is cancelled in onPause and started again in onResume if
 * it had not finished.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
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

import com.lorvidor.cleaneveryday.VideoManagerActivity;
import com.lorvidor.cleaneveryday.model.FileCategoryHelper;
import com.lorvidor.cleaneveryday.model.FileInfo;
import com.lorvidor.cleaneveryday.model.FileSortHelper;
import com.lorvidor.cleaneveryday.util.Util;
import com.lorvidor.main.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The hosting activity must be a VideoManagerActivity, because the handler and
 * updateSelectionState cast getActivity() to it.
 */
public class VideoManagerFragment extends Fragment implements View.OnClickListener
{
	public TextView scanProgress; // 扫描进度条
	public View loadingView;
	public View bottomDeleteView;
	public View noDataView;
	public TextView deleteButton; // 删除多选文件按钮
	public ListView listView;
	public Map<Integer, FileInfo> checkedFiles; // check的文件
	public ArrayList<FileInfo> files = new ArrayList<FileInfo>(); // 我的所有视频
	public MyListAdapter adapter;
	public Dialog deleteDialog; // 删除dialog
	public View rootView;	
	/**
	 * Shared instance returned by getInstance; onDestroy clears it only when it still points at
	 * the destroyed fragment.
	 */
	public static VideoManagerFragment instance;
	public FileCategoryHelper categoryHelper;
	public Dialog loadingDialog;
	public AsyncTask countTask;
	public boolean needCleanOver = true; // 是否需要去清理完成页面
	public long cleanedSize = 0L;

	/**
	 * Creates the fragment lazily and then returns the same object on every call until onDestroy
	 * or resetInstance drops it.
	 */
	public static VideoManagerFragment getInstance()
	{
		if (instance == null)
		{
			instance = new VideoManagerFragment();
		}
		return instance;
	}

	/**
	 * Always replaces the shared instance, so a caller gets a fresh fragment even while an old one
	 * exists.
	 */
	public static VideoManagerFragment resetInstance()
	{
		if (instance != null)
		{
			instance = null;
		}
		instance = new VideoManagerFragment();
		return instance;
	}
	
	/**
	 * Created on the thread that builds the fragment, so handleMessage runs there and may touch
	 * views; message 1 ends a scan or a delete, message 0 shows the path being scanned.
	 */
	public Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:// 扫描或删除完成
				loadingView.setVisibility(View.GONE);
				if (files != null && files.size() == 0)
				{
					noDataView.setVisibility(View.VISIBLE);
					bottomDeleteView.setVisibility(View.GONE);
					((VideoManagerActivity)getActivity()).setSelectAllVisibility(View.GONE);	
					// needCleanOver lets the clean-over screen be shown at most once until
					// onDestroy sets the flag back to true.
					if(needCleanOver)
					{
					  needCleanOver = false;
					  // Replaces whatever is in fl_content with the clean-over screen, passing the
					  // bytes freed and this fragment's name.
					  getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, CleanOverFragment.newInstance(
								cleanedSize, "VideoManagerFragment"), "cleanover").commit();
					}															
				} else
				{					
					// After a plain scan cleanedSize is still 0; after a delete it holds the bytes
					// just freed.
					Util.recordCleanedSize(cleanedSize, "VideoManagerFragment");					
					listView.setVisibility(View.VISIBLE);
					bottomDeleteView.setEnabled(true);	
					scanProgress.setGravity(Gravity.CENTER_HORIZONTAL);
					scanProgress.setText("定期清理,释放更多空间");
					adapter.notifyDataSetChanged();
				}
				break;
			case 0:// 累加扫描

				String path = (String) msg.obj;
				noDataView.setVisibility(View.GONE);
				bottomDeleteView.setVisibility(View.VISIBLE);
				scanProgress.setText("正在扫描中:" + path);
				break;

			default:
				break;
			}
		}
		
	};
	
	public class CountTask extends AsyncTask<Void, Void, String> {

		@Override
		public String doInBackground(Void... params) {
			categoryHelper = new FileCategoryHelper(getActivity());
			categoryHelper.refreshCategoryInfo();
			FileSortHelper sortHelper = new FileSortHelper();
			sortHelper.getSortMethod();
			// A scan run again after onPause starts from an empty list.
			files.clear();
			// Rows come back sorted by size, and files keeps that order because rows are appended
			// one by one.
			Cursor cursor = categoryHelper.query(FileCategoryHelper.FileCategory.Video, FileSortHelper.SortMethod.size);
			addFilesFromCursor(cursor);
			cursor.close();
			return null;
		}

		@Override
		public void onPostExecute(String result) {
			// A cancelled task never reaches onPostExecute, so no completion message is posted for
			// it; onResume runs the scan again.
			handler.sendEmptyMessageDelayed(1, 0L);
		}
	}
	
	/**
	 * Appends one FileInfo per row from the first row on; an empty cursor adds nothing, and rows
	 * for which createFileInfo returns null are skipped.
	 */
	public void addFilesFromCursor(Cursor cursor) {
		if (cursor.moveToFirst()) {
			do {
				FileInfo fileInfo = createFileInfo(cursor);
				if (fileInfo != null) {
					files.add(fileInfo);
				}
			} while (cursor.moveToNext());
		}
	}
	
	public final FileInfo createFileInfo(Cursor cursor) {
		// Column 1 is taken as the path, while duration is looked up by name, so a cursor without
		// a "duration" column throws IllegalArgumentException.
		if(cursor == null || cursor.getCount() == 0) return null;
        String path = cursor.getString(1);
        int duration = cursor.getInt(cursor.getColumnIndexOrThrow("duration"));   
        return Util.getFileInfo(path, duration);
	}

	public final void initViews(View view)
	{
		scanProgress = (TextView) view.findViewById(R.id.scan_progress);
		loadingView = view.findViewById(R.id.fl_loading);
		bottomDeleteView = view.findViewById(R.id.bottom_delete);
        deleteButton = (TextView) view.findViewById(R.id.btn_bottom_delete);
        String deleteText = getActivity().getResources().getString(R.string.file_delete_withdata);
		// Starts the label at a formatted size of 0, since nothing is checked yet.
		deleteButton.setText(String.format(deleteText, Util.formatFileSize(0L)));	    
		listView = (ListView) view.findViewById(R.id.ducuments_recyclerview);
	    noDataView = view.findViewById(R.id.no_data);	
	    TextView noDataText = (TextView) noDataView.findViewById(R.id.tv_no_data);
	    noDataText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.file_type_document, 0, 0);
	    noDataText.setText("没有任何视频");
	    // The selection map is created together with the views, so it is empty on every new view.
	    checkedFiles = new HashMap<Integer, FileInfo>();
		adapter = new MyListAdapter(getActivity());
		listView.setAdapter(adapter);
	}
	
	
	public class MyListAdapter extends BaseAdapter{
		public Context context;
		public LayoutInflater inflater;
		
		public MyListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			this.context = context;
		}
		
		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public Object getItem(int position) {
			return files.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ChildHolder childHolder;
			// Inflates a row only when no recycled view is offered; a recycled row reuses the
			// holder stored in its tag.
			if(convertView == null)
			{
				childHolder = new ChildHolder();
				convertView = inflater.inflate(R.layout.videos_item, null);
				childHolder.nameView = (TextView)convertView.findViewById(R.id.video_name);
				childHolder.sizeView = (TextView)convertView.findViewById(R.id.video_size);
				childHolder.durationView = (TextView) convertView.findViewById(R.id.video_duration);
				childHolder.checkBox = (CheckBox)convertView.findViewById(R.id.video_checked);
				childHolder.thumbnail = (ImageView) convertView.findViewById(R.id.video_pic);
								
				convertView.setTag(childHolder);
			}else
			{
				childHolder = (ChildHolder)convertView.getTag();
			}

			// The thumbnail is loaded from the file's own path as a file URI string.
			Uri uri = Uri.fromFile(new File(files.get(position).filePath));
			ImageLoader.getInstance().displayImage("" + uri, childHolder.thumbnail,
					DisplayImageOptions.createSimple());
			childHolder.nameView.setText(files.get(position).fileName);			
			childHolder.sizeView.setText(Util.formatFileSize(files.get(position).fileSize));
			int duration = files.get(position).duration;
			SpannableStringBuilder countText = buildDurationText(-1, duration);
			childHolder.durationView.setText(countText);
			
			// Recycled rows keep their old checkbox state, so the state is set from checkedFiles
			// on every bind.
			childHolder.checkBox.setChecked(checkedFiles.containsKey(position));	
			// The tag carries the row's current position, so the listener acts on the row the view
			// is bound to now, not the one it was built for.
			childHolder.checkBox.setTag(Integer.valueOf(position));
			childHolder.checkBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CheckBox current = (CheckBox)v;
					int myPosition = (Integer)current.getTag();
					if(current.isChecked())
					{
					  // Keys are list positions, which shift once files shrink; this is why
					  // deleteFiles clears the whole map after removing entries.
					  checkedFiles.put(myPosition, files.get(myPosition));
					}else
					{
					  checkedFiles.remove(myPosition);
					}
					updateSelectionState(context);	
				}
			});
			return convertView;
		}

		/**
		 * With currentDuration above 0 the text is "current/total" with the current part in red. With
		 * -1, as getView passes, only the total is shown.
		 */
		public final SpannableStringBuilder buildDurationText(int currentDuration, int totalDuration) {
	        SpannableStringBuilder spannableBulider;
	        // Only a positive current value takes the two-part path: for example 65 and 300
	        // produce "current/total", and the span covers just the current part.
	        if (currentDuration > 0) {
	            String currentText = Util.formatDuration(currentDuration);
	            String totalText = Util.formatDuration(totalDuration);
	            String text = currentText + "/" + totalText;
	            spannableBulider = new SpannableStringBuilder(text);
	            spannableBulider.setSpan(new ForegroundColorSpan(Color.RED), 0,
	                currentText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
	        } else {
	            String totalText = Util.formatDuration(totalDuration);
	            spannableBulider = new SpannableStringBuilder(totalText);
	        }
	        return spannableBulider;
	    }
	}
	public class ChildHolder
	{
		public ImageView thumbnail;
		public TextView nameView; // 文件名
		public TextView sizeView; // 文件大小
		public TextView durationView; // 视频时长
		public CheckBox checkBox;
	}

	/**
	 * 根据选择的文件更新主界面文件大小等信息
	 */
	public final void updateSelectionState(Context context)
	{
		// Adds up fileSize over every checked entry; checking a 10 MB video and a 5 MB video puts
		// the formatted 15 MB in the label and the count 2 in the title.
		Iterator<Map.Entry<Integer, FileInfo>> iterator = checkedFiles.entrySet().iterator(); // check的文件
		long totalSize = 0L;
		while (iterator.hasNext() && files != null)
		{
			Map.Entry<Integer, FileInfo> entry = iterator.next();
			if (entry == null)
			{
				continue;
			}
			totalSize = totalSize + entry.getValue().fileSize;
		}
		boolean enable = (checkedFiles.size() == 0) ? false
				: true;
		// When both files and the map are empty the counts match, so select-all is shown as
		// checked.
		if(checkedFiles.size() == files.size())
		{
			((VideoManagerActivity) getActivity()).setSelectAllChecked(true);
		} else
		{
			((VideoManagerActivity) getActivity()).setSelectAllChecked(false);			
		}
		deleteButton.setEnabled(enable);
		String deleteText = context.getResources().getString(R.string.file_delete_withdata);
		deleteButton.setText(String.format(deleteText, Util.formatFileSize(totalSize)));
		((VideoManagerActivity) getActivity()).refreshTitleBar();
		if(checkedFiles.size() != 0)
		{
			((VideoManagerActivity) getActivity()).setTitleText(
					getString(R.string.selected_num, checkedFiles.size()));
		}else
		{
			((VideoManagerActivity) getActivity()).setTitleText("视频清理");
		}
	}

	/**
	 * 全选或取消全选列表中的文件
	 */
	public void selectAll(boolean select)
	{
		// Adds every index not already present, leaving existing entries in place; deselecting
		// empties the map.
		if (select)
		{
			int size = files.size();
			for (int i = 0; i < size; i++)
			{
				if(!checkedFiles.containsKey(i))
				checkedFiles.put(i, files.get(i));
			}
		}else
		{
			checkedFiles.clear();	
		}		
		// Redraws the rows so their checkboxes match the map before the totals are recomputed.
		adapter.notifyDataSetChanged();
		updateSelectionState(getActivity());
	}

	@Override
	public void onClick(final View v)
	{
		switch (v.getId())
		{
		// Only the bottom delete button is registered with this listener, in onCreateView.
		case R.id.btn_bottom_delete:
			showDeleteConfirm(checkedFiles.size(), getActivity()); // 删除视频
			break;
		}
	}

	/**
	 * 确认删除文件
	 */
	public final void showDeleteConfirm(final int count, Activity activity)
	{
		// The count shown in the dialog is captured when the dialog is built and passed on to
		// deleteFiles.
		deleteDialog = Util.createConfirmDialog(
				activity,
				R.layout.dialog_filedelete, "提示", getString(
						R.string.check_delete, count), "确定", "取消",
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						deleteFiles(count);
						deleteDialog.dismiss();
					}
				}, new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						deleteDialog.dismiss();
					}
				});
		deleteDialog.setCancelable(true);
		deleteDialog.setCanceledOnTouchOutside(true);
		deleteDialog.show();
	}
	
	/**
	 * 删除选中的文件
	 */
	public final void deleteFiles(int count)
	{
		// cleanedSize adds up the bytes of the files actually deleted.
		this.cleanedSize = 0L;
		// onPreExecute shows a loading dialog that cannot be cancelled, and onPostExecute closes
		// it; the dialog is built once and reused by later deletes.
		new AsyncTask<Void, Void, String>()
		{
			// Deleted entries leave files on the main thread, where the list reads it.
			final ArrayList<FileInfo> deleted = new ArrayList<FileInfo>();

			@Override
			public String doInBackground(Void... params)
			{
				Iterator<Map.Entry<Integer, FileInfo>> iterator = checkedFiles.entrySet().iterator(); // check的文件
				// The loop stops as soon as files is empty, which leaves any remaining entries
				// unvisited.
				while (iterator.hasNext() && files != null && files.size() != 0)
				{
					Map.Entry<Integer, FileInfo> entry = iterator.next();
					if (entry == null)
					{
						continue;
					}
					// Only files that were actually deleted go into deleted and cleanedSize; a
					// file that fails stays in the list but still loses its check mark.
					if(Util.deleteFile(entry.getValue().filePath))
					{
					 deleted.add(entry.getValue());
					 VideoManagerFragment.this.cleanedSize += entry.getValue().fileSize;
					}
				}				
				return null;
			}

			@Override
			public void onPostExecute(String result)
			{
				if (loadingDialog != null && loadingDialog.isShowing())
				{
					loadingDialog.dismiss();
				}				
				// removeAll matches entries with FileInfo.equals, and this runs on the main thread
				// before the adapter is notified.
				files.removeAll(deleted);
				adapter.notifyDataSetChanged();
				checkedFiles.clear();
				updateSelectionState(getActivity());
				// Sends completion through the same path as a scan, so emptying the list opens the
				// clean-over screen.
				handler.sendEmptyMessageDelayed(1, 0L);
     		}

			@Override
			public void onPreExecute()
			{
				if (loadingDialog == null)
				{
					loadingDialog = Util.createLoadingDialog(getActivity(),
							R.layout.common_loading_dialog);
					loadingDialog.setCancelable(false);
					loadingDialog.setCanceledOnTouchOutside(false);					
				}
				loadingDialog.show();
			}
		}.execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.exhibit_item_fragment,
				container, false);
		initViews(rootView);
		// Both this line and the next run on the main thread, so message 1 cannot hide the loading
		// view before it is shown.
		countTask = new CountTask().execute();
		loadingView.setVisibility(View.VISIBLE);
		deleteButton.setOnClickListener(this);
		bottomDeleteView.setVisibility(View.VISIBLE);		
		// The button stays disabled until updateSelectionState finds at least one checked file.
		deleteButton.setEnabled(false);
		return rootView;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// After this, checkedFiles is null and files a fresh empty list, not null: a scan still
		// running on its worker thread adds to it. needCleanOver and cleanedSize go back to their
		// start values.
		if(checkedFiles != null)
		{
			checkedFiles.clear();
			checkedFiles = null;
		}		
		if(files != null)
		{
			files.clear();
			files = new ArrayList<FileInfo>();
		}		
		needCleanOver = true;
		cleanedSize = 0L;
		// The shared instance does not outlive its screen: getInstance makes a new one.
		if (instance == this)
		{
			instance = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Analytics page tracking, paired with onPageStart in onResume.
		MobclickAgent.onPageEnd("VideoManagerFragment");
		if(countTask != null)
		{
		 // cancel(true) may interrupt the worker, and a cancelled task skips onPostExecute.
		 countTask.cancel(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();	
		MobclickAgent.onPageStart("VideoManagerFragment");
		// A scan cancelled in onPause before its result showed runs again.
		if (countTask != null && countTask.isCancelled() && loadingView.getVisibility() == View.VISIBLE)
		{
			countTask = new CountTask().execute();
		}
	}	
}
