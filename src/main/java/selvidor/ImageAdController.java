/*
 * Base for renderers that drive a native ad's display. isAssetsCached checks every image, resource
 * and video URL of the ad through downloadIfMissing, which fetches missing files into AdCacheDir
 * and prunes files older than a day. setPlaying starts or stops message 1000 on a main-looper
 * handler wired to HandlerCallback, which pages the ViewPager. stopSensors and stopOrientation
 * release the shake listener, the vibrator and the RotationListener. Subclasses supply render and
 * may override onShow.
 */
package selvidor;

import android.graphics.Rect;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import androidx.viewpager.widget.ViewPager;

import com.xuancai.adsdk.AdSlot;
import com.xuancai.adsdk.XCNativeAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class ImageAdController {
    public final int maxRetries = 5;
    public XCNativeAd nativeAd;
    public AdContainerView container;
    public boolean autoPlay = true;
    public AdSlot adSlot;
    public boolean shakeEnabled = true;

    public boolean vibrateEnabled = true;
    public final ShakeListener shakeListener = new ShakeListener(ImageAdController.this);
    public SensorManager sensorManager;
    public Vibrator vibrator;
    /**
     * URLs counted as already present: downloadIfMissing returns true for them without checking
     * the cache.
     */
    public final HashSet<String> displayedUrls = new HashSet<String>();

    public int lastIndex = -1;
    public final int rotationThreshold = 180;
    public boolean orientationEnabled = true;

    public boolean sensorEnabled = true;

    /**
     * Built when the controller is constructed, so AdContextHolder.init must already have run to
     * supply a context. After stopOrientation clears it, nothing here creates it again.
     */
    public RotationListener orientationListener = new RotationListener(ImageAdController.this, AdContextHolder.appContext);
    public boolean pendingStart = false;
    /**
     * Delay in milliseconds before each auto-advance message; 2000 by default.
     */
    public int playIntervalMillis = 2000;

    public ViewPager viewPager = null;
    /**
     * Bound to the main looper, so paging messages are handled on the UI thread whatever thread
     * sends them.
     */
    public final Handler handler = new Handler(Looper.getMainLooper(), new HandlerCallback(this));

    public boolean playing = false;
    /**
     * Returns false at the first URL that cannot be fetched, and later assets are not tried. Null
     * image holders are skipped. resourceUrl and both video URLs are passed in as they are,
     * relying on downloadIfMissing to treat empty URLs as present. Each fetch blocks, so this
     * cannot run on the Android main thread.
     */
    public final boolean isAssetsCached() {

        if (nativeAd.iconImage != null && !downloadIfMissing(nativeAd.iconImage.url)) {
            return false;
        }
        if (nativeAd.mainImage != null && !downloadIfMissing(nativeAd.mainImage.url)) {
            return false;
        }
        if (nativeAd.logoImage != null && !downloadIfMissing(nativeAd.logoImage.url)) {
            return false;
        }
        if (nativeAd.coverImage != null && !downloadIfMissing(nativeAd.coverImage.url)) {
            return false;
        }

        if (!downloadIfMissing(nativeAd.resourceUrl)) {
            return false;
        }

        if (nativeAd.imageList != null) {
            for (XCNativeAd.XCImage img : nativeAd.imageList) {
                if (img != null && !downloadIfMissing(img.url)) {
                    return false;
                }
            }
        }

        if (nativeAd.video != null) {
            XCNativeAd.XCVideo v = nativeAd.video;
            if (!downloadIfMissing(v.videoUrl) || !downloadIfMissing(v.coverUrl)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true when the URL is empty, is in displayedUrls, or is already cached under
     * UrlUtil.toFileName. Otherwise it downloads to a ".down" file and renames that to the final
     * name. Any failure returns false.
     */
    public final boolean downloadIfMissing(String url) {
        File dir = AdCacheDir.getDir();
        if (!dir.exists() && !dir.mkdirs()) {
            dir = null;
        }
        // 清除超过1天的缓存文件
        if (dir != null) {
            File[] files = dir.listFiles();
            if (files != null) {
                long now = System.currentTimeMillis();
                for (File f : files) {
                    long modified = f.lastModified();
                    // 超过1天未访问
                    if ((now - modified) > 24 * 60 * 60 * 1000) {
                        f.delete();
                    }
                }
            }
        }
        if (UrlUtil.isEmpty(url)) {
            return true;
        }
        if (displayedUrls.contains(url)) {
            return true;
        }
        try {
            dir = AdCacheDir.getDir();
            if (!dir.exists() && !dir.mkdirs()) {
                dir = null;
            }
            final String name = UrlUtil.toFileName(url);
            final File f = new File(dir, name);
            // Refreshing the modified time resets the file's age, so an asset still in use
            // survives the one-day prune.
            if (f.exists()) {
                f.setLastModified(System.currentTimeMillis());
                return true;
            }
            final File tmp = new File(f.getAbsolutePath() +".down");
            Response response = null;
            try {
                // Each download uses a new OkHttpClient with default settings, with no custom
                // timeout.
                response = new OkHttpClient.Builder().build().newCall(new Request.Builder().url(url).build()).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (response == null) {
                return false;
            }
            // An error answer is no asset: nothing is saved.
            if (!response.isSuccessful()) {
                response.close();
                return false;
            }
            // The whole body is held in memory before it is written.
            byte[] data = response.body().bytes();
            try {
                if (tmp.exists()) {
                    tmp.delete();
                }
                try (OutputStream os = new FileOutputStream(tmp, false)) {
                    os.write(data);
                }
            } catch (IOException e) {
                // A partly written file is not renamed into place.
                e.printStackTrace();
                response.close();
                return false;
            }
            tmp.renameTo(f);
            response.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Uses the container's on-screen visible rectangle when there is a container, and the whole
     * screen otherwise. A ScreenUtil size of -1 means not yet measured and triggers
     * initScreenSize. With no container on a 1080x2340 screen, the result is (0, 0, 1080, 2340).
     */
    public final Rect getVisibleRect() {
        Rect visible = new Rect();
        if (this.container != null) {
            this.container.getGlobalVisibleRect(visible);
        } else {
            visible.left = 0;
            visible.top = 0;
            if (ScreenUtil.screenHeight == -1) {
                ScreenUtil.initScreenSize();
            }
            visible.bottom = ScreenUtil.screenHeight;
            if (ScreenUtil.screenWidth == -1) {
                ScreenUtil.initScreenSize();
            }
            visible.right = ScreenUtil.screenWidth;
        }

        return visible;
    }
    public abstract void render();
    public void onShow() {

    }

    /**
     * synchronized keeps the playing flag and the queued message in step across threads. Only
     * changes act: false to true posts message 1000 after playIntervalMillis, true to false
     * removes it, and repeating the same value does nothing. Without a ViewPager, playing stays
     * unchanged.
     */
    public final synchronized void setPlaying(boolean playing) {
        AdLogger.log("mIsPlaying:"+this.playing  +",setPlaying:" +playing);

        if (viewPager != null) {
            AdLogger.log("has imageViewPager");
            if (!this.playing && playing) {
                AdLogger.log("play");
                this.handler.sendEmptyMessageDelayed(1000, this.playIntervalMillis);
                this.playing = true;
            } else if (this.playing && !playing) {
                AdLogger.log("remove");
                handler.removeMessages(1000);
                this.playing = false;
            }
        }
    }
    /**
     * A second call finds the field null and returns at once.
     */
    public final void stopOrientation() {
        if (orientationListener == null) {
            return;
        }
        this.orientationListener.disable();
        this.orientationListener = null;
    }
    /**
     * Unregisters the shake listener and cancels any vibration. Both fields are cleared, so
     * repeated calls do nothing.
     */
    public final void stopSensors() {
        if (this.sensorManager != null) {
            sensorManager.unregisterListener(this.shakeListener);
            this.sensorManager = null;
        }
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }
}
