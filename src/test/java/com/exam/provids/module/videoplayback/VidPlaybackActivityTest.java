/*
 * Opens VidPlaybackActivity on a file URI and checks that its VideoView and VidPlaybackService
 * both receive that URI, that the service's player reports the 45000 ms length given to
 * MediaHost.knowSource, and that the progress bar hides once the VideoView's prepared listener
 * fires.
 */
package com.exam.provids.module.videoplayback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaHost.Controller.class)
public class VidPlaybackActivityTest {

    @Test
    public void videoViewScreenPlaysItsUri() throws Exception {
        VidPlaybackService service = MediaHost.startService();
        String uri = "file:///sdcard/Download/talk.mp4";
        MediaHost.knowSource(uri, 45000);
        VidPlaybackActivity activity = Robolectric.buildActivity(VidPlaybackActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VidPlaybackActivity.class).setData(Uri.parse(uri))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowVideoView video = shadowOf(activity.videoView);
        assertEquals(uri, video.getVideoURIString());
        assertTrue(activity.videoView.isPlaying());
        assertEquals(uri, service.mediaUri);
        assertEquals(45000, service.mediaPlayer.getDuration());
        // ShadowVideoView only stores the listener and never prepares by itself, so the test calls
        // it directly, passing null as its MediaPlayer.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }
}
