package com.exam.provids.module.videoplayback;

import a.b.h.a.g0;
import a.b.h.a.j0;
import a.b.h.a.o0;
import a.b.h.e.c0.a_2;
import a.b.h.e.j;
import a.b.h.e.d0.g_2;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import app.util.FileUtil;
import app.util.UrlUtil;
import app.video.ServiceCompletionListener;
import app.video.ServiceErrorListener;

import com.exam.provids.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays one media URI through a single MediaPlayer and mirrors its state into a MediaSessionCompat
 * and a notification. Audio focus changes, the becoming-noisy broadcast and session commands all
 * go through the same callback.
 */
public class VidPlaybackService extends j implements AudioManager.OnAudioFocusChangeListener {

    public static final String TAG = VidPlaybackService.class.getSimpleName();

    public MediaPlayer mediaPlayer;
    public MediaSessionCompat mediaSession;
    /**
     * Milliseconds. This is the last paused or sought position, not the live one. Only
     * pausePlayback and seekTo update it.
     */
    public int position;
    public String mediaUri;
    /**
     * Means the user wants playback. It stays true across a transient focus loss, and only the
     * pause path e() clears it.
     */
    public boolean playing;
    public Bitmap albumArt;

    public VidPlaybackService() {
        // this receiver is created but never registered
        new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                callback.e();
            }
        };
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // resume playback
                if (mediaPlayer != null && playing) {
                    // This restores full volume after the duck to 0.3 below. It runs whether or
                    // not the player is currently running.
                    mediaPlayer.setVolume(1.0f, 1.0f);
                    if (!mediaPlayer.isPlaying()) {
                        // pausePlayback leaves playing true, so after a transient loss playback
                        // restarts here. A pause through e() cleared playing, so that case is not
                        // restarted.
                        MediaSessionCompat.a_2 callback = this.callback;
                        if (callback != null) {
                            callback.f();
                        }
                    }
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS: {
                // Lost focus for an unbounded amount of time: stop playback and release media player
                stopPlayback(true);
                break;
            }
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
                // Lost focus for a short time, but we have to stop
                // playback. We don't release the media player because playback
                // is likely to resume
                pausePlayback();
                break;
            }
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: {
                // Lost focus for a short time, but it's ok to keep playing
                // at an attenuated level
                if (mediaPlayer != null && playing) {
                    mediaPlayer.setVolume(0.3f, 0.3f);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Stop and release the player, optionally stopping the service too
     */
    public void stopPlayback(boolean release) {
        // With no player this does nothing, so stopSelf is not reached even when release is true.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
            } finally {
                // The field is cleared, and the service is stopped if asked, even when stop() or
                // release() throws. The exception still propagates afterwards.
                mediaPlayer = null;
                if (release) {
                    stopSelf();
                }
            }
        }
    }

    /**
     * Pause playback and return the position, or -1 if nothing is playing
     */
    public int pausePlayback() {
        // Only a running player is paused. Otherwise position keeps its old value and -1 is
        // returned. playing is left for callers to change.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            position = mediaPlayer.getCurrentPosition();
            return position;
        }

        return -1;
    }

    public void resumePlayback() {
        if (mediaPlayer != null) {
            playing = true;
            mediaPlayer.start();
        }
    }

    public void seekTo(int pos) {
        if (mediaPlayer == null) return;
        // The position is stored only while a player exists, and setPlaybackState reports it.
        position = pos;
        mediaPlayer.seekTo(pos);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // This is the only place a player is created. After stopPlayback nulls it, resume, seek
        // and pause do nothing.
        mediaPlayer = new MediaPlayer();
        /*partial wake lock keeps the CPU running during playback*/
        mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        // Same stream as the one requestAudioFocus asks focus for.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setVolume(1.0f, 1.0f);
        mediaPlayer.setOnErrorListener(new ServiceErrorListener(this));
        mediaPlayer.setOnCompletionListener(new ServiceCompletionListener(this));

        //create media session
        ComponentName mediaButtonReceiver = new ComponentName(getApplicationContext(), MediaButtonReceiver.class);
        mediaSession = new MediaSessionCompat(getApplicationContext(), TAG, mediaButtonReceiver, null);

        // callback and noisyReceiver are field initializers, so they already exist when onCreate
        // runs.
        mediaSession.a(callback);
        mediaSession.a_5.a(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        //对于媒体按键的处理信息封装成PendingIntent传递给MediaSession
        //MediaButtonReceiver用于接收按键信息
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setClass(this, MediaButtonReceiver.class);
        PendingIntent mediaButtonIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
        mediaSession.a_5.a(mediaButtonIntent);

        // hand the session token to the browser service
        a(mediaSession.a());

        IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // This must stay paired with unregisterReceiver in onDestroy. Unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        registerReceiver(noisyReceiver, intentFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        MediaButtonReceiver.a(mediaSession, intent);

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Paired with the request in f(). It is called even when focus was never requested.
        audioManager.abandonAudioFocus(this);
        unregisterReceiver(noisyReceiver);
        mediaSession.a_5.a();
        this.cancelNotification();
    }

    public BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unplugged headphones pause through the same path as a pause command.
            callback.e();
        }
    };

    public MediaSessionCompat.a_2 callback = new MediaSessionCompat.a_2() {

        // play from media id
        @Override
        public void b(String mediaId, Bundle extras) {
            try {
                // Stored before the emptiness check, so an empty id still overwrites mediaUri.
                mediaUri = mediaId;

                if (!TextUtils.isEmpty(mediaUri)) {
                    mediaPlayer.setDataSource(VidPlaybackService.this, Uri.parse(mediaUri));
                    // Synchronous prepare, so getDuration below already has a value.
                    mediaPlayer.prepare();

                    //set album art and name of media file
                    String name;
                    if (mediaUri.startsWith("file://")) {
                        albumArt = ThumbnailUtils.createVideoThumbnail(Uri.parse(mediaUri).getPath(), MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                        name = FileUtil.getFileName(Uri.parse(mediaUri).getPath());
                    } else {
                        albumArt = g_2.c(mediaUri);
                        name = UrlUtil.getFileNameFromUrl(mediaUri, false);
                    }

                    updateMetadata(VidPlaybackService.this, name, mediaPlayer.getDuration());
                }

            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // pause
        @Override
        public void e() {
            // Pause first so that setPlaybackState reports the paused position.
            pausePlayback();
            VidPlaybackService.this.setPlaybackState(PlaybackStateCompat.STATE_PAUSED);
            j0 builder = buildNotification(mediaSession);
            // builder is null whenever buildNotification caught an exception. The state still
            // changes, but the notification does not.
            if (builder != null) {

                a_2 style = new a_2();
                // 在compact显示模式下显示出那几个notification按钮
                style.e = new int[]{0};
                style.f = mediaSession.a();
                builder.a(style);

                //add action: play
                g0 mediaPlay = new g0(android.R.drawable.ic_media_play, "MediaPlay", MediaButtonReceiver.a(VidPlaybackService.this,
                                PlaybackStateCompat.ACTION_PLAY));
                // Index 0 in style.e above refers to this one action. Adding actions before it
                // shifts what index 0 means.
                builder.b.add(mediaPlay);

                builder.a(2, false);
                builder.N.when = 0;
                builder.N.icon = R.drawable.icon_cd;
                builder.m = false;
                builder.n = false;
                // Id 18 must match f() and cancelNotification.
                new o0(VidPlaybackService.this).a(18, builder.a());
            }
            // Cleared even when nothing was playing, so a later focus gain will not restart
            // playback.
            playing = false;
        }

        // play
        @Override
        public void f() {
            // If focus is not granted, nothing changes: no state, no notification, no playback.
            if (requestAudioFocus(VidPlaybackService.this)) {
                // Runs before resumePlayback, so the reported position is the last stored one. For
                // example, paused at 42000 ms, then play reports 42000.
                VidPlaybackService.this.setPlaybackState(PlaybackStateCompat.STATE_PLAYING);

                j0 builder = buildNotification(mediaSession);
                if (builder != null) {
                    a_2 style = new a_2();
                    // 在compact显示模式下显示出那几个notification按钮
                    style.e = new int[]{0};
                    style.f = mediaSession.a();
                    builder.a(style);

                    //add action: pause
                    g0 mediaPause = new g0(android.R.drawable.ic_media_pause, "MediaPause", MediaButtonReceiver.a(VidPlaybackService.this,
                            PlaybackStateCompat.ACTION_PAUSE));
                    builder.b.add(mediaPause);

                    builder.a(2, true);
                    builder.N.when = System.currentTimeMillis() - mediaSession.b.a_5.j().e();
                    builder.N.icon = R.drawable.icon_cd;
                    builder.m = true;
                    builder.n = true;
                    new o0(VidPlaybackService.this).a(18, builder.a());
                }

                // With no player this does nothing, yet the state above is already PLAYING.
                resumePlayback();

                playing = true;
            }
        }

        // seek to
        @Override
        public void a(long pos) {
            // The cast keeps only the low 32 bits. Positions past 2147483647 ms (about 24.8 days)
            // wrap around.
            seekTo((int) pos);
        }

        // stop
        @Override
        public void w() {
            stopPlayback(true);
        }

        // media button event
        @Override
        public boolean a(Intent mediaButtonEvent) {
            return super.a(mediaButtonEvent);
        }

        // custom action
        @Override
        public void a(String action, Bundle extras) {
            // Exact match only. Controllers must send this string unchanged.
            if ("com.exam.provids.CLEAR_PLAYBACK_NOTIFICATION".equals(action)) {
                clearNotification(VidPlaybackService.this);
            }
        }
    };

    /**
     * Any exception, including a null metadata or description, makes this return null, and callers
     * then skip the notification.
     */
    public j0 buildNotification(MediaSessionCompat session) {
        try {
            MediaControllerCompat controller = session.b;
            MediaMetadataCompat mm = controller.a_5.getMetadata();
            MediaDescriptionCompat description = mm.b();

            j0 builder = new j0(this, null);
            //set title from metadata
            builder.b(description.f());
            //set content from metadata
            builder.a(description.e());
            //set image from metadata
            builder.p = j0.d(description.a());
            //set subText
            builder.a(description.b());
            //set content intent from the session
            builder.f = controller.a_5.b();
            //when swipe to dismiss, stop service
            PendingIntent deleteIntent = MediaButtonReceiver.a(this,
                    PlaybackStateCompat.ACTION_STOP);
            builder.N.deleteIntent = deleteIntent;
            builder.D = 1;
            builder.a(Notification.FLAG_AUTO_CANCEL, false);
            return builder;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public final void setPlaybackState(int state) {
        List<PlaybackStateCompat.CustomAction> actions = new ArrayList<>();

        // Playing offers pause and any other state offers play. Both include PLAY_PAUSE so a
        // single toggle works. The update time uses elapsedRealtime, the clock that
        // PlaybackStateCompat positions are measured against.
        PlaybackStateCompat finalState = new PlaybackStateCompat(state, position,
                0, 0, state == PlaybackStateCompat.STATE_PLAYING ?
                (PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PAUSE) :
                (PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY),
                0, null, SystemClock.elapsedRealtime(), actions, -1, null);

        // Pass current playback state to the MediaSession. The MediaSession
        // will relay this to the controller(s) which can decide to display it
        // to the user or do nothing.
        mediaSession.a_5.a(finalState);
    }

    public static void clearNotification(VidPlaybackService service) {
        service.cancelNotification();
    }

    public static boolean requestAudioFocus(VidPlaybackService service) {
        AudioManager audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);

        int ret = audioManager.requestAudioFocus(service,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        // Only GRANTED counts. A failed or delayed result returns false.
        return ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public static void updateMetadata(VidPlaybackService service, String name, int duration) {
        MediaSessionCompat sess = service.mediaSession;
        Bundle bundle = new Bundle();
        // each key must match the value type registered for it
        /*METADATA_KEY_TITLE:show video title*/
        if (MediaMetadataCompat.e.a(MediaMetadataCompat.METADATA_KEY_TITLE) >= 0
                && MediaMetadataCompat.e.get(MediaMetadataCompat.METADATA_KEY_TITLE).intValue() != 1) {
            throw new IllegalArgumentException("The " + MediaMetadataCompat.METADATA_KEY_TITLE
                    + " key cannot be used to put a String");
        }
        bundle.putCharSequence(MediaMetadataCompat.METADATA_KEY_TITLE, name);
        if (MediaMetadataCompat.e.a(MediaMetadataCompat.METADATA_KEY_DURATION) >= 0
                && MediaMetadataCompat.e.get(MediaMetadataCompat.METADATA_KEY_DURATION).intValue() != 0) {
            throw new IllegalArgumentException("The " + MediaMetadataCompat.METADATA_KEY_DURATION
                    + " key cannot be used to put a long");
        }
        // Milliseconds, widened from int. MediaPlayer reports -1 when the duration is unknown, and
        // that value is stored unchanged.
        bundle.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, (long) duration);
        if (MediaMetadataCompat.e.a(MediaMetadataCompat.METADATA_KEY_ALBUM_ART) >= 0
                && MediaMetadataCompat.e.get(MediaMetadataCompat.METADATA_KEY_ALBUM_ART).intValue() != 2) {
            throw new IllegalArgumentException("The " + MediaMetadataCompat.METADATA_KEY_ALBUM_ART
                    + " key cannot be used to put a Bitmap");
        }
        // albumArt comes from the last play-from-id call and may be null.
        bundle.putParcelable(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, service.albumArt);
        MediaMetadataCompat mm = new MediaMetadataCompat(bundle);
        // This replaces the whole metadata. Only title, duration and album art are present
        // afterwards.
        sess.a_5.a(mm);
    }

    public final void cancelNotification() {
        o0 mNotificationManager = new o0(this);
        mNotificationManager.b.cancel(null, 18);
        // On API 19 and below a second request with the same id 18 and this package's name
        // follows.
        if (Build.VERSION.SDK_INT <= 19) {
            mNotificationManager.a(
                    new o0.a_2(mNotificationManager.a_5.getPackageName(), 18, null));
        }
    }

    // browser root, only for this package
    @Override
    public e_2 a(String packageName, int clientUid, Bundle rootHints) {
        // Any other package gets null.
        if (TextUtils.equals(packageName, getPackageName())) {
            return new e_2(getString(R.string.app_name), null);
        }
        return null;
    }

    // browser children, none are offered
    @Override
    public void a(String parentId, m<List<MediaBrowserCompat.MediaItem>> result) {
        result.b(null);
    }
}
