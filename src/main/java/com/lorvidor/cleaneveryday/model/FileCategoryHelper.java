/*
 * Queries the media store for music, video or pictures, and can tally each category's file count
 * and total bytes into categoryInfos. query picks the content URI, columns and sort order, and
 * refreshCategoryInfo walks each cursor once to count rows and add up the size column.
 */
package com.lorvidor.cleaneveryday.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.EnumMap;
import java.util.Map;

/**
 * 按分类从媒体库查文件
 */
public class FileCategoryHelper {

    public enum FileCategory {
        Music, Video, Picture
    }

    // 每个分类的文件个数和总大小
    public final Map<FileCategory, long[]> categoryInfos = new EnumMap<>(FileCategory.class);

    private final Context context;

    public FileCategoryHelper(Context context) {
        this.context = context;
    }

    /**
     * 重新统计每个分类的文件个数和总大小
     */
    public void refreshCategoryInfo() {
        categoryInfos.clear();
        for (FileCategory category : FileCategory.values()) {
            long[] info = new long[2];
            // The sort order does not affect the totals; name is just a fixed choice.
            Cursor cursor = query(category, FileSortHelper.SortMethod.name);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    info[0]++;
                    // Column 2 is _size in both column sets, so three rows of 100, 200 and 300
                    // bytes give {3, 600}.
                    info[1] += cursor.getLong(2);
                }
                cursor.close();
            }
            // A null cursor still stores {0, 0}, so every category always has an entry.
            categoryInfos.put(category, info);
        }
    }

    /**
     * 列依次是 _id、_data（路径）、_size、date_modified，音乐和视频再加 duration
     */
    public Cursor query(FileCategory category, FileSortHelper.SortMethod sort) {
        Uri uri;
        switch (category) {
            case Music:
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                break;
            case Video:
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                break;
            default:
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                break;
        }
        // Pictures get four columns; music and video get a fifth, duration, at index 4.
        String[] columns = category == FileCategory.Picture
                ? new String[]{"_id", "_data", "_size", "date_modified"}
                : new String[]{"_id", "_data", "_size", "date_modified", "duration"};
        String order;
        switch (sort) {
            case size:
                order = "_size DESC";
                break;
            case date:
                order = "date_modified DESC";
                break;
            default:
                order = "_display_name ASC";
                break;
        }
        return context.getContentResolver().query(uri, columns, null, null, order);
    }
}
