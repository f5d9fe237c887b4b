/*
 * Click listener that finishes the VidPlayback2Activity it was given, whichever view was clicked.
 */
package app.video;

import android.view.View;

import com.exam.provids.module.videoplayback.VidPlayback2Activity;

public class Playback2FinishListener implements View.OnClickListener {

    public final VidPlayback2Activity activity;

    public Playback2FinishListener(VidPlayback2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
