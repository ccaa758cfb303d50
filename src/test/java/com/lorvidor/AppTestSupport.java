package com.lorvidor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorvidor.stub.StoreServer;

import org.junit.After;
import org.junit.Before;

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
        System.setProperty("store.url", "http://127.0.0.1:" + port + "/");
    }

    @After
    public void stopStore() {
        store.stop();
        System.clearProperty("store.url");
    }

    /** Runs the main looper until the value is non-null (and not false), for work done on other threads. */
    public static <T> T waitFor(Supplier<T> value) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.get();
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
}
