/*
 * MediaController that keeps the playback activity's rotate button in step with its own controls:
 * the button becomes visible when the controls show and is removed from the layout (GONE) when
 * they hide.
 */
package app.video;

import android.content.Context;
import android.view.View;
import android.widget.MediaController;

import com.exam.provids.module.videoplayback.VidPlaybackActivity;

public class PlaybackController extends MediaController {

    public final VidPlaybackActivity activity;

    public PlaybackController(VidPlaybackActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void hide() {
        super.hide();
        activity.rotateButton.setVisibility(View.GONE);
    }

    @Override
    public void show() {
        super.show();
        activity.rotateButton.setVisibility(View.VISIBLE);
    }

}
