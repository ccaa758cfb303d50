/*
 * Plays a video ad in an ExoPlayer inside a FrameLayout and reports its tracking urls through
 * adData. togglePlayback switches between pause and play. The first play reports the start urls
 * and tracks 0 and 103, hides the cover and tells the listener. onDetachedFromWindow reports the
 * end urls if the video started but did not end, stops the progress task, and releases the player
 * and sets it to null. VideoSeekListener and VolumeToggleListener act on the same public
 * exoPlayer, volumeButton and reportTrack.
 */
package selvidor;

import android.os.Handler;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.media3.exoplayer.ExoPlayer;

import com.xuancai.adsdk.R;
import com.xuancai.adsdk.XCNativeAd;
import com.xuancai.adsdk.XCNativeExpressAd;

import java.util.ArrayList;
import java.util.List;

public final class VideoPlayerView extends FrameLayout {
    public NativeAdBase adData;
    public Button playButton;
    public Button volumeButton;
    public SeekBar progressBar;
    public TextView timeText;
    public ExoPlayer exoPlayer;
    public XCNativeExpressAd.ExpressVideoAdListener videoListener;
    public Handler handler;
    public Runnable progressTask;
    public SurfaceView surfaceView;
    /**
     * Track ids already reported; reportTrack needs it to be non-null.
     */
    public ArrayList trackedEvents;
    public boolean started;
    public boolean ended;
    public int videoWidth;
    public int videoHeight;
    public boolean progressEnabled;
    public ImageView coverImage;
    /**
     * Compared with scaleMode in onMeasure to choose width-driven sizing.
     */
    public int fitWidthMode;
    public int scaleMode;

    // scaleMode 0 keeps the given size; otherwise the view follows the video's aspect ratio
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (exoPlayer == null || scaleMode == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int w = exoPlayer.getVideoSize().width;
        int h = exoPlayer.getVideoSize().height;
        // The player reports 0 until it knows the size, so the stored videoWidth and videoHeight
        // are used instead.
        if (w == 0 || h == 0) {
            w = videoWidth;
            h = videoHeight;
        }
        if (w == 0 || h == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Keeps the offered width: a 1920x1080 video at width 720 gets height 1080*720/1920 = 405.
        // Otherwise the height is kept and the width is derived, so 405 gives back 720.
        if (scaleMode == fitWidthMode) {
            height = (h * width) / w;
        } else {
            width = (w * height) / h;
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public final void togglePlayback() {
        if (exoPlayer == null) {
            return;
        }
        if (exoPlayer.isPlaying()) {
            exoPlayer.pause();
            if (videoListener != null) {
                videoListener.onVideoPause();
            }
            updatePlayButton();
        } else {
            // The listener hears onVideoPlay before play is called.
            if (videoListener != null) {
                videoListener.onVideoPlay();
            }
            exoPlayer.play();
            // The progress task is posted only when progressEnabled is false, and
            // onDetachedFromWindow removes it under the same condition.
            if (!progressEnabled) {
                handler.postDelayed(progressTask, 1000L);
            }
            // started makes the start reporting below happen once per view.
            if (!started) {
                started = true;
                NativeAdBase ad = adData;
                ad.reportUrls(ad.context, ad.startUrls);
                reportTrack(0);
                reportTrack(103);
                if (coverImage != null) {
                    coverImage.setVisibility(GONE);
                }
                if (videoListener != null) {
                    videoListener.onVideoStart();
                }
            }
            updatePlayButton();
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (started && !ended) {
            NativeAdBase ad = adData;
            ad.reportUrls(ad.context, ad.endUrls);
        }
        if (!progressEnabled) {
            handler.removeCallbacks(progressTask);
        }
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }
    }

    public final void updatePlayButton() {
        // Once ended, the button is left as it is.
        if (ended || playButton == null) {
            return;
        }
        if (exoPlayer != null) {
            if (exoPlayer.isPlaying()) {
                // While playing, the button is hidden with the pause drawable set; when paused, it
                // shows the play drawable.
                playButton.setVisibility(GONE);
                playButton.setBackgroundResource(android.R.color.transparent);
                playButton.setBackgroundResource(R.drawable.pause);
            } else {
                playButton.setBackgroundResource(R.drawable.play);
                playButton.setVisibility(VISIBLE);
            }
        }
    }

    // reports each track id at most once
    public final void reportTrack(int trackId) {
        if (trackedEvents.contains(trackId)) {
            return;
        }
        // The id is recorded before the lookup, so an id with no matching track, or one seen while
        // the track list is null, is still marked and never sent later.
        trackedEvents.add(trackId);
        List<XCNativeAd.XCTrack> trackList = adData.tracks;
        if (trackList == null) {
            return;
        }
        XCNativeAd.XCTrack trackEvent = null;
        for (XCNativeAd.XCTrack xcTrack : trackList) {
            // Only the first track of that type has its urls sent.
            if (xcTrack.type == trackId) {
                trackEvent = xcTrack;
                break;
            }
        }
        if (trackEvent == null) {
            return;
        }
        NativeAdBase ad = adData;
        ad.reportUrls(ad.context, trackEvent.urls);
    }

    protected VideoPlayerView() {
        super(null);
    }
}
