/*
 * When playback completes, moves the service's stored position to the end (the duration in
 * milliseconds), reports a paused rather than stopped state, and clears the playback notification.
 */
package app.video;

import android.media.MediaPlayer;
import android.support.v4.media.session.PlaybackStateCompat;

import com.exam.provids.module.videoplayback.VidPlaybackService;

public class ServiceCompletionListener implements MediaPlayer.OnCompletionListener {

    public final VidPlaybackService service;

    public ServiceCompletionListener(VidPlaybackService service) {
        this.service = service;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        service.position = service.mediaPlayer.getDuration();
        service.setPlaybackState(PlaybackStateCompat.STATE_PAUSED);
        VidPlaybackService.clearNotification(service);
    }

}
