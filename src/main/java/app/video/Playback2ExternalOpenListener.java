/*
 * Click listener for the second playback screen that closes the screen and passes the video URI's
 * path to Prefs.openVideoChooser so another player can open it; an exception is only printed.
 * finish() does not destroy the activity at once, so it can still serve as the context.
 */
package app.video;

import android.net.Uri;
import android.view.View;

import app.ads.Prefs;

import com.exam.provids.module.videoplayback.VidPlayback2Activity;

public class Playback2ExternalOpenListener implements View.OnClickListener {

    public final VidPlayback2Activity activity;
    public final Uri uri;

    public Playback2ExternalOpenListener(VidPlayback2Activity activity, Uri uri) {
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
