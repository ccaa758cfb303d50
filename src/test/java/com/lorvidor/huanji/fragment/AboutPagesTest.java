/*
 * Drives one freshly set-up main activity under Robolectric through three about-area pages by
 * clicking views in whatever fragment fills the container. The download page's QR image is decoded
 * back into text with ZXing. The about rows must each start a browser view intent, and the
 * personal-information table must match a bundled JSON asset cell by cell. Every test relies on
 * startMain having run first. tap and shown always read the fragment currently in
 * R.id.fragment_container, flushing pending transactions first so that a click's replacement page
 * is already the one returned.
 */
package com.lorvidor.huanji.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lorvidor.AppTestSupport;
import com.lorvidor.main.MainActivity;
import com.lorvidor.main.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The app QR page, the about links and the personal-information table. */
@RunWith(RobolectricTestRunner.class)
public class AboutPagesTest extends AppTestSupport {

    /**
     * Rebuilt before every test, so no fragment back stack or selected tab carries over from one
     * test to the next.
     */
    private MainActivity main;

    @Before
    public void startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains work that setup posted to the main looper, so the first page is in place before a
        // test clicks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment shown() {
        // Fragment commits are asynchronous; without this flush, findFragmentById could still
        // return the page that was shown before the click.
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Clicks a view by id inside the currently shown fragment and returns the fragment shown
     * afterwards; the id must exist in that fragment's view, or this throws a
     * NullPointerException.
     */
    private Fragment tap(int id) {
        shown().getView().findViewById(id).performClick();
        return shown();
    }

    private void openMineTab() {
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        // The last tab is the mine tab, which holds the download and about rows.
        tabs.getTabAt(tabs.getTabCount() - 1).select();
    }

    /**
     * Collects the text of every TextView depth-first, in layout order; leaves that are not
     * TextViews add nothing, and the same list is returned so a call can start from a new list.
     */
    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    @Test
    public void qrCodeCarriesThisPackagesDownloadUrl() throws Exception {
        AppRCodeFragment page = (AppRCodeFragment) tap(R.id.new_app_text);
        // Assumes the image view holds a BitmapDrawable; any other drawable fails the cast.
        Bitmap qr = ((BitmapDrawable) page.ivQRCode.getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // Pixels go through luminance, then the hybrid binarizer, then the QR reader; an image
        // without a readable code throws and fails the test.
        String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals("http://download.example/home/downLoadFile/?fileName=huanji0", url);
        List<String> texts = texts(page.getView(), new ArrayList<>());
        // The whole list is the failure message, so a mismatch shows every text the page actually
        // holds.
        assertTrue(texts.toString(), texts.contains("下载换机助手"));
        assertTrue(texts.contains("手机浏览器扫描下载\n换机助手"));
        assertTrue(texts.contains("版本号：1.0"));

        // After going back, the mine tab's own download row must reach the same QR page.
        main.onBackPressed();
        openMineTab();
        assertTrue(tap(R.id.tvDownload) instanceof AppRCodeFragment);
    }

    @Test
    public void aboutLinksOpenThisPackagesPagesInTheBrowser() {
        openMineTab();
        tap(R.id.tvAbout);
        // rows and pages are parallel arrays: the row at index i must open the page name at index
        // i.
        int[] rows = {R.id.tvQuestion, R.id.tvAboutUs, R.id.tvUserAgreement, R.id.tvPolicy};
        String[] pages = {"question", "about", "userAgreement", "privacyPolicy"};
        for (int i = 0; i < rows.length; i++) {
            tap(rows[i]);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent its own click started.
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("https://docs.example/files/apkstore/huanji/" + pages[i] + "0.html", intent.getDataString());
        }
    }

    @Test
    public void personalInfoListShowsTheAssetAsATable() throws Exception {
        openMineTab();
        tap(R.id.tvAbout);
        tap(R.id.tvPersonalInfo);
        FormFragment form = (FormFragment) tap(R.id.tvPersonalInfoList);
        assertTrue(texts(form.getView(), new ArrayList<>()).contains("个人信息收集清单"));

        JSONObject json;
        try (InputStream in = main.getAssets().open("personal_info.json")) {
            json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // The header row comes first and the data rows follow, the same order the table lays its
        // children out.
        JSONArray rows = new JSONArray().put(json.getJSONArray("headers"));
        JSONArray data = json.getJSONArray("data");
        for (int r = 0; r < data.length(); r++) {
            rows.put(data.getJSONArray(r));
        }
        LinearLayout table = form.tableContainer;
        // One child per row including the header, so an asset with 3 data rows needs 4 children.
        assertEquals(rows.length(), table.getChildCount());
        for (int r = 0; r < rows.length(); r++) {
            ViewGroup row = (ViewGroup) table.getChildAt(r);
            // Every row, data rows included, must have exactly as many cells as there are headers.
            assertEquals(rows.getJSONArray(0).length(), row.getChildCount());
            for (int c = 0; c < row.getChildCount(); c++) {
                assertEquals(rows.getJSONArray(r).getString(c), ((TextView) row.getChildAt(c)).getText().toString());
            }
        }
    }
}
