/*
 * Base for Robolectric tests: before each test it starts a StoreServer, points store.url at it and
 * resets static state that survives between tests in one JVM; afterwards it stops the server and
 * drops the property. Static helpers drive the UI: waitFor pumps the main looper while background
 * work finishes, startFromSplash and startMain launch activities, and the rest find fragments,
 * views, dialog buttons and list rows.
 */
package com.lorvidor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvidor.huanji.fragment.LoginFragment;
import com.lorvidor.huanji.install.InstallUtil;
import com.lorvidor.main.MainActivity;
import com.lorvidor.main.R;
import com.lorvidor.main.SplashActivity;
import com.lorvidor.main.util.Constants;
import com.lorvidor.page.model.TopApp;
import com.lorvidor.util.LogUtil;
import com.lorvidor.stub.StoreServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Starts the store stand-in on 127.0.0.1 for each test and points StoreAPI at it.
 */
public abstract class AppTestSupport {

    protected StoreServer store;

    @Before
    public void startStore() throws Exception {
        store = new StoreServer();
        int port = store.start(0);
        // The URL uses the port start returns, and StoreAPI.getBaseUrl reads the property on each
        // request, so every call in the test reaches this server.
        System.setProperty("store.url", "http://127.0.0.1:" + port + "/");
        // FileProvider caches its roots by authority; each test has another data directory
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it is reached by reflection and cleared before any
        // FileProvider use in the test.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // static state lives on between tests in one JVM: start each one as a fresh program would
        Constants.setUserInfo(0, 0, "", InstallUtil.defaultInstallType);
        Constants.openMainAfterLogin = false;
        Constants.storeMode = 0;
        Constants.showRecommend = false;
        Constants.showInterstitial = false;
        Constants.featuredEnabled = false;
        Constants.topAppState = 0;
        Constants.primaryMode = false;
        // Drops any batch and work id left over, so TopApp.isValid starts out true.
        TopApp.getInstance().clear();
        LogUtil.setEnabled(true);
        LogUtil.setUploadEnabled(false);
        LoginFragment.lastClickTime = 0;
    }

    @After
    public void stopStore() {
        store.stop();
        // Later code without the property falls back to DEFAULT_URL.
        System.clearProperty("store.url");
    }

    /** Runs the main looper until the value is non-null (and not false), for work done on other threads. */
    public static <T> T waitFor(Supplier<T> value) {
        // Gives up after 10 s; each round idles the main looper first, so callbacks posted by
        // background threads run before the value is checked.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.get();
            // A Boolean counts only when true, so a method like main::isFinishing can be waited on
            // directly; any other non-null value ends the wait.
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** Starts the program from SplashActivity as a user does and returns the MainActivity it opens. */
    public static MainActivity startFromSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // MainActivity may be started after background work, so the started intent is polled
        // instead of read once.
        Intent next = waitFor(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        return startMain(next);
    }

    /** Starts MainActivity with the intent the program sent. */
    public static MainActivity startMain(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Idling runs work posted during setup, such as fragment transactions, before the test
        // inspects the activity.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The tab or page on top in MainActivity. */
    public static Fragment shown(MainActivity main) {
        // Queued transactions run first, so a page just opened with openPage is the one returned.
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The first shown view under root whose text contains the text, or null. */
    public static View viewWithText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The button of the latest dialog whose text is the text (its title or content may hold the same words). */
    public static View dialogButton(String text) {
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches substrings, so only Buttons whose full text equals the text
        // are kept.
        return found.stream().filter(v -> v instanceof Button && ((Button) v).getText().toString().equals(text))
                .findFirst().orElse(null);
    }

    /** The row view at the position, after laying the list out. */
    public static View row(RecyclerView list, int position) {
        // A fixed 1080 by 1920 px measure and layout binds the rows that fit; a position outside
        // them gives no holder, and reading itemView then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
