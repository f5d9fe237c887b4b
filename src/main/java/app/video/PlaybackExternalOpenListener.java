/*
 * Click listener for the playback screen that closes the screen and passes the video URI's path to
 * Prefs.openVideoChooser to open it elsewhere; any exception from the chooser is printed and
 * swallowed.
 */
package app.video;

import android.net.Uri;
import android.view.View;

import app.ads.Prefs;

import com.exam.provids.module.videoplayback.VidPlaybackActivity;

public class PlaybackExternalOpenListener implements View.OnClickListener {

    public final VidPlaybackActivity activity;
    public final Uri uri;

    public PlaybackExternalOpenListener(VidPlaybackActivity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
        try {
            Prefs.openVideoChooser(activity, uri.getPath(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
