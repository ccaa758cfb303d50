/*
 * Mute toggle for VideoPlayerView's player that starts unmuted. Each click sets the volume to 0 or
 * 1 from the state before it, flips muted, swaps the button icon, and reports track 104 on mute or
 * 103 on unmute.
 */
package selvidor;

import android.view.View;

import androidx.media3.common.Player;

import com.xuancai.adsdk.R;

public final class VolumeToggleListener implements android.view.View.OnClickListener {
    public boolean muted = false;
    public VideoPlayerView playerView;

    @Override
    public final void onClick(View view) {
        if (this.playerView.exoPlayer == null) {
            return;
        }
        float volume = 0.0f;
        Player player = this.playerView.exoPlayer;
        if (this.muted) {
            volume = 1.0f;
        }
        player.setVolume(volume);
        this.muted = !this.muted;
        if (this.muted) {
            this.playerView.volumeButton.setBackgroundResource(R.drawable.closevoice);
            // reportTrack sends each id once, so repeated toggles report nothing new.
            this.playerView.reportTrack(104);
            return;
        }
        this.playerView.volumeButton.setBackgroundResource(R.drawable.openvoice);
        this.playerView.reportTrack(103);
    }
}
