/*
 * File-based clean list. loadItems walks external storage recursively, or only the given folders
 * beneath it, and wraps matching files through Util.getFileInfo. The bottom button shows the total
 * size of the selection and asks for confirmation. It then deletes a snapshot of the selection on
 * a worker thread and removes only the files that were deleted.
 */
package com.lorvidor.cleaneveryday;

import android.app.Dialog;
import android.os.Environment;

import com.lorvidor.cleaneveryday.model.FileInfo;
import com.lorvidor.cleaneveryday.util.Util;
import com.lorvidor.main.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件清理列表：列出存储里（或指定的几个目录下）符合条件的文件，确认后删除选中的文件
 */
public abstract class FileListActivity extends CleanListActivity<FileInfo> {

    private final FileFilter filter;
    private final String[] dirs;
    private Dialog confirmDialog;

    /**
     * @param filter 要列出的文件，null 为全部
     * @param dirs   存储下的目录，不给时查整个存储
     */
    protected FileListActivity(String title, FileFilter filter, String... dirs) {
        super(title);
        this.filter = filter;
        this.dirs = dirs;
    }

    @Override
    protected List<FileInfo> loadItems() {
        List<FileInfo> files = new ArrayList<>();
        File storage = Environment.getExternalStorageDirectory();
        // With no folders the whole storage root is walked; with folders, as in QQActivity, only
        // those subfolders are walked and the root itself is skipped.
        if (dirs.length == 0) {
            addFiles(storage, files);
        }
        for (String dir : dirs) {
            addFiles(new File(storage, dir), files);
        }
        return files;
    }

    private void addFiles(File dir, List<FileInfo> files) {
        // listFiles gives null for a missing or unreadable folder, so an absent app folder adds
        // nothing.
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Folders are always descended into; the filter only decides which plain files are
            // listed.
            if (child.isDirectory()) {
                addFiles(child, files);
            } else if (filter == null || filter.accept(child)) {
                files.add(Util.getFileInfo(child.getPath()));
            }
        }
    }

    @Override
    protected String itemName(FileInfo item) {
        return item.fileName;
    }

    @Override
    protected String itemDesc(FileInfo item) {
        return Util.formatFileSize(item.fileSize);
    }

    @Override
    protected String actionText() {
        // Sums the selected sizes, so 3 MB and 2 MB give 5 MB, and puts the formatted total into
        // file_delete_withdata.
        long size = 0;
        for (FileInfo file : selected) {
            size += file.fileSize;
        }
        return String.format(getString(R.string.file_delete_withdata), Util.formatFileSize(size));
    }

    @Override
    protected void onAction() {
        confirmDialog = Util.createConfirmDialog(this, R.layout.dialog_filedelete, "提示",
                getString(R.string.check_delete, selected.size()), "确定", "取消", v -> {
                    confirmDialog.dismiss();
                    deleteSelected();
                }, v -> confirmDialog.dismiss());
        confirmDialog.show();
    }

    private void deleteSelected() {
        // Copies the selection so the worker thread iterates a fixed list while selected can still
        // change on the UI thread.
        final List<FileInfo> files = new ArrayList<>(selected);
        new Thread(() -> {
            final List<FileInfo> deleted = new ArrayList<>();
            for (FileInfo file : files) {
                // Only files whose delete reports success leave the list; failed ones stay, but
                // the selection is cleared for all of them.
                if (Util.deleteFile(file.filePath)) {
                    deleted.add(file);
                }
            }
            runOnUiThread(() -> {
                items.removeAll(deleted);
                selected.clear();
                refresh();
            });
        }).start();
    }
}
