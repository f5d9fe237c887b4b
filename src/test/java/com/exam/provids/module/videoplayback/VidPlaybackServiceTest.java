/*
 * Exercises VidPlaybackService on its own, driving it through its MediaSession's transport
 * controls and checking its MediaPlayer, playback state, metadata and the notification with id 18.
 * The tests cover audio focus changes, reaching the end of an item, replacing one item with
 * another, destruction and who may browse. The looper is idled after each transport command
 * because those commands reach the session's callback through the main looper.
 */
package com.exam.provids.module.videoplayback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.media.session.PlaybackStateCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaHost.Controller.class)
public class VidPlaybackServiceTest {

    private static VidPlaybackService playing() throws Exception {
        VidPlaybackService service = MediaHost.startService();
        File file = new File(service.getFilesDir(), "song.mp4");
        file.createNewFile();
        String uri = "file://" + file.getAbsolutePath();
        MediaHost.knowSource(uri, 10000);
        service.mediaSession.getController().getTransportControls().playFromMediaId(uri, null);
        service.mediaSession.getController().getTransportControls().play();
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    private static ShadowNotificationManager notifications(VidPlaybackService service) {
        return shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void audioFocusPausesResumesOnlyWhatTheUserPlaysAndStopsOnLoss() throws Exception {
        VidPlaybackService service = playing();
        // A transient loss pauses, and the following gain resumes, since the pause was not the
        // user's.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(service.mediaPlayer.isPlaying());
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.mediaPlayer.isPlaying());

        // After the user pauses through the session, the notification's first action turns to
        // MediaPlay, and a later focus gain leaves the player paused.
        service.mediaSession.getController().getTransportControls().pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("MediaPlay", notifications(service).getNotification(18).actions[0].title);
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(service.mediaPlayer.isPlaying());

        // A permanent loss releases the player, leaving the field null, and the service stops
        // itself.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertNull(service.mediaPlayer);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void completionReportsPausedAtTheEndAndClearsTheNotification() throws Exception {
        VidPlaybackService service = playing();
        assertEquals("song.mp4", service.mediaSession.getController().getMetadata().getDescription().getTitle().toString());
        // Eleven simulated seconds pass the 10000 ms end; the session then reports paused at
        // position 10000, and the notification is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        PlaybackStateCompat state = service.mediaSession.getController().getPlaybackState();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state.getState());
        assertEquals(10000, state.getPosition());
        assertNull(notifications(service).getNotification(18));
    }

    @Test
    public void aSecondItemReplacesTheFirstAndDestroyReleasesThePlayer() throws Exception {
        VidPlaybackService service = playing();
        // as on a device, a call the player's state does not allow throws
        shadowOf(service.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        File other = new File(service.getFilesDir(), "talk.mp4");
        other.createNewFile();
        MediaHost.knowSource("file://" + other.getAbsolutePath(), 20000);
        service.mediaSession.getController().getTransportControls().playFromMediaId("file://" + other.getAbsolutePath(), null);
        shadowOf(Looper.getMainLooper()).idle();
        // The new 20000 ms length and title show the second item loaded; with the emulated state
        // checks above, this passes only if the service switches sources through calls the
        // player's current state allows.
        assertEquals(20000, service.mediaPlayer.getDuration());
        assertEquals("talk.mp4", service.mediaSession.getController().getMetadata().getDescription().getTitle().toString());

        // destroyed with no stop command first, as after the last client unbinds
        MediaPlayer player = service.mediaPlayer;
        // The player is held in a local first because the service may clear its field, as it does
        // on focus loss; END is the state of a released player.
        service.onDestroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void onlyThisAppMayBrowse() throws Exception {
        VidPlaybackService service = MediaHost.startService();
        // Another package gets a null root and so cannot browse; the service's own package gets
        // the root id ProVids.
        assertNull(service.onGetRoot("org.example.other", 10001, null));
        assertEquals("ProVids", service.onGetRoot(service.getPackageName(), 10000, null).getRootId());
    }
}
