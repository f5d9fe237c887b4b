/*
 * Click listener that finishes the VidPlaybackActivity it was given, whichever view was clicked.
 */
package app.video;

import android.view.View;

import com.exam.provids.module.videoplayback.VidPlaybackActivity;

public class PlaybackFinishListener implements View.OnClickListener {

    public final VidPlaybackActivity activity;

    public PlaybackFinishListener(VidPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
