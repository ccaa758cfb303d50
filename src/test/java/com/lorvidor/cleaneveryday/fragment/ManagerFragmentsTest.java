/*
 * Runs the picture, music and video managers against a media store faked by an in-memory SQLite
 * provider registered under the media authority. Each test inserts rows, most with real files of
 * matching size, then starts a screen and waits for its list to become visible after the scan.
 * Selection, the confirm dialog and the background delete are driven through views. Results are
 * read from the clean-over page, the list, the files on disk and the clean preferences. A static
 * latch lets one test hold the scan inside the provider's query so it can leave and re-enter the
 * screen mid-scan, and it is reset before every test.
 */
package com.lorvidor.cleaneveryday.fragment;

import static com.lorvidor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorvidor.cleaneveryday.MusicManagerActivity;
import com.lorvidor.cleaneveryday.PicManagerActivity;
import com.lorvidor.cleaneveryday.VideoManagerActivity;
import com.lorvidor.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Picture, music and video managers: scan of the media store, select, select all, delete with confirm,
 * clean-over page.
 */
@RunWith(RobolectricTestRunner.class)
public class ManagerFragmentsTest {

    /** The device's media store: one table per media kind, answering the query as asked. */
    public static class MediaStoreProvider extends ContentProvider {
        /** While set, a query waits for it (a slow store), whether or not the asking thread is interrupted. */
        static volatile CountDownLatch slow;
        /**
         * In-memory database with one table per media kind. It lives as long as this provider
         * instance, which each test creates anew.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // create(null) opens an in-memory database, so no rows carry over between tests.
            db = SQLiteDatabase.create(null);
            // All three tables share one column set; pictures are added with a duration of 0.
            for (String table : new String[]{"images", "audio", "video"}) {
                db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                        + " _size INTEGER, date_modified INTEGER, duration INTEGER)");
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // Blocks until the latch opens. An interrupt only restarts the wait, and slow is read
            // again on each pass, so the wait also ends if it has been set to null by then.
            while (slow != null) {
                try {
                    slow.await();
                    break;
                } catch (InterruptedException e) {
                    // a cancelled scan goes on reading
                }
            }
            return db.query(uri.getPathSegments().get(1), columns, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Uses the same table mapping as query and returns the table URI itself, not a URI for
            // the new row.
            db.insert(uri.getPathSegments().get(1), null, values);
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes change nothing in the store, so the tests check files on disk instead.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private MediaStoreProvider media;

    @Before
    public void mediaStore() {
        // slow is static, so a latch left by an earlier test would otherwise hold every query of
        // this one.
        MediaStoreProvider.slow = null;
        // Registering under MediaStore.AUTHORITY routes the screens' media queries to this
        // provider.
        media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** Writes a file of the given size and puts it in the media store. */
    private File add(Uri table, String name, long size, int duration, long date) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // A size of 0 writes no file, leaving a row whose _data points at nothing.
        if (size > 0) {
            try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
                f.setLength(size);
            }
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("_display_name", name);
        values.put("_size", size);
        values.put("date_modified", date);
        values.put("duration", duration);
        media.insert(table, values);
        return file;
    }

    private static <A extends Activity> A start(Class<A> cls, int listedCount) {
        A activity = Robolectric.buildActivity(cls).setup().get();
        AdapterView<?> list = activity.findViewById(R.id.ducuments_recyclerview);
        // The list turning VISIBLE marks the end of the scan, and the row count is checked
        // straight away.
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(listedCount, list.getAdapter().getCount());
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View row(Activity activity, int position) {
        AdapterView<?> list = activity.findViewById(R.id.ducuments_recyclerview);
        // Builds the row at that position fresh from the adapter, with no view to reuse.
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the bottom delete button and answers the confirm dialog with 确定 or 取消. */
    private static void delete(Activity activity, String expectedMessage, boolean confirm) {
        activity.findViewById(R.id.btn_bottom_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(expectedMessage, ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        // tv_cancle confirms and tv_quit declines, chosen by the confirm flag. Either way the
        // dialog must be closed afterwards.
        dialog.findViewById(confirm ? R.id.tv_cancle : R.id.tv_quit).performClick();
        assertFalse(dialog.isShowing());
    }

    /** The delete task deletes the files on a worker thread: wait until they are gone. */
    private static void deletedInBackground(File... files) throws InterruptedException {
        // One 10-second deadline covers all the files together, polling every 20 ms. It never
        // fails on its own, so callers assert that the files are gone. The final 100 ms pause runs
        // even when the files went at once.
        long end = System.currentTimeMillis() + 10000;
        for (File file : files) {
            while (file.exists() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
        }
        Thread.sleep(100);
    }

    @Test
    public void pictureScanSelectAllDeleteThenCleanOverPage() throws Exception {
        File a = add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "a.jpg", 100, 0, 1);
        File b = add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "b.jpg", 300, 0, 2);
        // gone.jpg has a row but no file and a size of 0. The screen is expected to leave it out,
        // so two rows are listed.
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "gone.jpg", 0, 0, 3);
        PicManagerActivity activity = start(PicManagerActivity.class, 2);
        assertEquals("定期清理,释放更多空间", text(activity, R.id.scan_progress));

        CheckBox selectAll = activity.findViewById(R.id.cb_select_all);
        selectAll.performClick();
        assertEquals("已选择 2 项", text(activity, R.id.tv_title));
        assertEquals("取消全选", selectAll.getText().toString());
        // 100 + 300 = 400 bytes, shown as 400B.
        assertEquals("删除 (400B)", text(activity, R.id.btn_bottom_delete));

        delete(activity, "确定删除选中的 2 个文件吗？", true);
        deletedInBackground(a, b);
        // waitFor hands back the cleaned-size view once it exists, which is on the clean-over page
        // shown after the delete.
        TextView cleaned = waitFor(() -> activity.findViewById(R.id.tv_cleaned_size));
        assertEquals("已清理 400B", cleaned.getText().toString());
        assertFalse(a.exists() || b.exists());
        // The select-all box is hidden on the clean-over page.
        assertEquals(View.GONE, selectAll.getVisibility());
    }

    @Test
    public void musicListedBiggestFirstAndOneDeleted() throws Exception {
        add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "small.mp3", 1000, 61000, 1);
        File big = add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "big.mp3", 2048, 185000, 2);
        MusicManagerActivity activity = start(MusicManagerActivity.class, 2);
        // Row 0 is big.mp3 although it was inserted second, because the biggest file comes first.
        View first = row(activity, 0);
        assertEquals("big.mp3", ((TextView) first.findViewById(R.id.music_name)).getText().toString());
        // 2048 bytes show as 2KB. 185000 ms is 185 s, or 3 min 5 s, shown as 03:05.
        assertEquals("2KB", ((TextView) first.findViewById(R.id.music_size)).getText().toString());
        assertEquals("03:05", ((TextView) first.findViewById(R.id.music_duration)).getText().toString());

        first.findViewById(R.id.music_checked).performClick();
        assertEquals("已选择 1 项", text(activity, R.id.tv_title));
        assertEquals("删除 (2KB)", text(activity, R.id.btn_bottom_delete));
        // Declining leaves the file and the selection in place, so the second attempt shows the
        // same message.
        delete(activity, "确定删除选中的 1 个文件吗？", false);
        assertTrue(big.exists());

        delete(activity, "确定删除选中的 1 个文件吗？", true);
        deletedInBackground(big);
        AdapterView<?> list = activity.findViewById(R.id.ducuments_recyclerview);
        // The deleted row leaves the list once the task is done.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertFalse(big.exists());
        assertEquals("small.mp3", ((TextView) row(activity, 0).findViewById(R.id.music_name)).getText().toString());
        // the freed bytes are recorded, not the number of files
        assertEquals(2048, activity.getSharedPreferences("clean", Context.MODE_PRIVATE).getLong("MusicManagerFragment", -1));
        // the selection went with the deleted file
        assertEquals("音乐清理", text(activity, R.id.tv_title));
        assertFalse(activity.findViewById(R.id.btn_bottom_delete).isEnabled());
    }

    @Test
    public void videoSelectAllAndBackToNone() throws Exception {
        // 500 and 5000 bytes, with durations of 3661000 ms and 7200000 ms.
        add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip.mp4", 500, 3661000, 1);
        add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "movie.mp4", 5000, 7200000, 2);
        VideoManagerActivity activity = start(VideoManagerActivity.class, 2);
        // Row 1 is the smaller clip. 3661 s is 1 h 1 min 1 s, shown as 1:01:01 with the hours
        // unpadded.
        assertEquals("1:01:01", ((TextView) row(activity, 1).findViewById(R.id.video_duration)).getText().toString());

        CheckBox selectAll = activity.findViewById(R.id.cb_select_all);
        selectAll.performClick();
        // 500 + 5000 = 5500 bytes, and 5500 / 1024 = 5.371..., shown to two decimals as 5.37KB.
        assertEquals("删除 (5.37KB)", text(activity, R.id.btn_bottom_delete));
        assertTrue(activity.findViewById(R.id.btn_bottom_delete).isEnabled());
        // A second tap clears the whole selection.
        selectAll.performClick();
        assertEquals("视频清理", text(activity, R.id.tv_title));
        assertEquals("全选", selectAll.getText().toString());
        assertFalse(activity.findViewById(R.id.btn_bottom_delete).isEnabled());

        // A third tap selects both again before the delete.
        selectAll.performClick();
        delete(activity, "确定删除选中的 2 个文件吗？", true);
        // No wait for the files here; the clean-over page appearing is the signal.
        TextView cleaned = waitFor(() -> activity.findViewById(R.id.tv_cleaned_size));
        assertEquals("已清理 5.37KB", cleaned.getText().toString());
    }

    @Test
    public void scanLeftMidwayRunsAgainOnReturn() throws Exception {
        // One row per media kind, so each screen has exactly one item to find.
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "a.jpg", 100, 0, 1);
        add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "a.mp3", 100, 1000, 1);
        add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "a.mp4", 100, 1000, 1);
        for (Class<? extends Activity> screen : List.of(PicManagerActivity.class, MusicManagerActivity.class, VideoManagerActivity.class)) {
            // A new latch for each screen holds its scan inside the provider's query.
            MediaStoreProvider.slow = new CountDownLatch(1);
            // setup runs create, start and resume, so the scan is already waiting when pause
            // comes.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            // the user leaves while the scan waits for the media store, then comes back
            controller.pause();
            // The latch opens before resume, so the scan run again on return is not held and the
            // list can fill.
            MediaStoreProvider.slow.countDown();
            controller.resume();
            AdapterView<?> list = controller.get().findViewById(R.id.ducuments_recyclerview);
            waitFor(() -> list.getVisibility() == View.VISIBLE);
            // One row is expected after both scans, not two and not none.
            assertEquals(1, list.getAdapter().getCount());
        }
    }
}
