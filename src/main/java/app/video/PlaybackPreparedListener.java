/*
 * Runs when the player finishes preparing: it hides the loading progress bar if it is still shown,
 * then shows the activity's playback controls.
 */
package app.video;

import android.media.MediaPlayer;
import android.view.View;

import com.exam.provids.module.videoplayback.VidPlaybackActivity;

public class PlaybackPreparedListener implements MediaPlayer.OnPreparedListener {

    public final VidPlaybackActivity activity;

    public PlaybackPreparedListener(VidPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (activity.progressBar.getVisibility() != View.GONE) {
            activity.progressBar.setVisibility(View.GONE);
        }
        activity.mediaController.show();
    }

}
