/*
 * On any player error, stops playback through the service and returns true, so MediaPlayer treats
 * the error as handled and does not also call the completion listener.
 */
package app.video;

import android.media.MediaPlayer;

import com.exam.provids.module.videoplayback.VidPlaybackService;

public class ServiceErrorListener implements MediaPlayer.OnErrorListener {

    public final VidPlaybackService service;

    public ServiceErrorListener(VidPlaybackService service) {
        this.service = service;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        service.stopPlayback(true);
        return true;
    }

}
