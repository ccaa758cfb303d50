/*
 * Seeks the player when the user lets go of the seek bar, mapping progress over max onto the
 * duration.
 */
package selvidor;

import android.widget.SeekBar;

public final class VideoSeekListener implements android.widget.SeekBar.OnSeekBarChangeListener {
    public VideoPlayerView playerView;

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // Long arithmetic keeps the product from overflowing an int: progress 30 of max 100 over
        // 20000 ms seeks to 6000 ms.
        this.playerView.exoPlayer.seekTo((int) ((((long) seekBar.getProgress()) * this.playerView.exoPlayer.getDuration()) / ((long) seekBar.getMax())));
    }
}
