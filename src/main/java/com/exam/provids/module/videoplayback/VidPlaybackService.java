package com.exam.provids.module.videoplayback;

import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.app.NotificationCompat.MediaStyle;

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

import app.util.AppUtil;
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
public class VidPlaybackService extends MediaBrowserServiceCompat implements AudioManager.OnAudioFocusChangeListener {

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
     * pause path onPause() clears it.
     */
    public boolean playing;
    public Bitmap albumArt;

    public VidPlaybackService() {
        // this receiver is created but never registered
        new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                callback.onPause();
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
                        // restarts here. A pause through onPause() cleared playing, so that case is not
                        // restarted.
                        if (callback != null) {
                            callback.onPlay();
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
                if (pausePlayback() != -1) {
                    // The session and notification report the pause too. playing stays true, so
                    // the focus gain restarts playback.
                    callback.onPause();
                    playing = true;
                }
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
        mediaSession.setCallback(callback);
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        //对于媒体按键的处理信息封装成PendingIntent传递给MediaSession
        //MediaButtonReceiver用于接收按键信息
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setClass(this, MediaButtonReceiver.class);
        PendingIntent mediaButtonIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
        mediaSession.setMediaButtonReceiver(mediaButtonIntent);

        // hand the session token to the browser service
        setSessionToken(mediaSession.getSessionToken());

        IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // This must stay paired with unregisterReceiver in onDestroy. Unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        registerReceiver(noisyReceiver, intentFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        MediaButtonReceiver.handleIntent(mediaSession, intent);

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Paired with the request in onPlay(). It is called even when focus was never requested.
        audioManager.abandonAudioFocus(this);
        unregisterReceiver(noisyReceiver);
        mediaSession.release();
        this.cancelNotification();
        // Released here too when no stop command came first.
        if (mediaPlayer != null) mediaPlayer.release();
    }

    public BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unplugged headphones pause through the same path as a pause command.
            callback.onPause();
        }
    };

    public MediaSessionCompat.Callback callback = new MediaSessionCompat.Callback() {

        // play from media id
        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            try {
                // Stored before the emptiness check, so an empty id still overwrites mediaUri.
                mediaUri = mediaId;

                if (!TextUtils.isEmpty(mediaUri)) {
                    // A player still holding an earlier item goes back to idle first.
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(VidPlaybackService.this, Uri.parse(mediaUri));
                    // Synchronous prepare, so getDuration below already has a value.
                    mediaPlayer.prepare();

                    //set album art and name of media file
                    String name;
                    if (mediaUri.startsWith("file://")) {
                        albumArt = ThumbnailUtils.createVideoThumbnail(Uri.parse(mediaUri).getPath(), MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                        name = FileUtil.getFileName(Uri.parse(mediaUri).getPath());
                    } else {
                        albumArt = AppUtil.getVideoFrame(mediaUri);
                        name = UrlUtil.getFileNameFromUrl(mediaUri, false);
                    }

                    updateMetadata(VidPlaybackService.this, name, mediaPlayer.getDuration());
                }

            } catch (Exception e) {
                e.printStackTrace();
                VidPlaybackService.this.setPlaybackState(PlaybackStateCompat.STATE_ERROR);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // pause
        @Override
        public void onPause() {
            // Pause first so that setPlaybackState reports the paused position.
            pausePlayback();
            VidPlaybackService.this.setPlaybackState(PlaybackStateCompat.STATE_PAUSED);
            NotificationCompat.Builder builder = buildNotification(mediaSession);
            // builder is null whenever buildNotification caught an exception. The state still
            // changes, but the notification does not.
            if (builder != null) {

                MediaStyle style = new MediaStyle();
                // 在compact显示模式下显示出那几个notification按钮
                style.setShowActionsInCompactView(0);
                style.setMediaSession(mediaSession.getSessionToken());
                builder.setStyle(style);

                //add action: play
                NotificationCompat.Action mediaPlay = new NotificationCompat.Action(android.R.drawable.ic_media_play, "MediaPlay", MediaButtonReceiver.buildMediaButtonPendingIntent(VidPlaybackService.this,
                                PlaybackStateCompat.ACTION_PLAY));
                // Index 0 in setShowActionsInCompactView above refers to this one action. Adding actions before it
                // shifts what index 0 means.
                builder.addAction(mediaPlay);

                builder.setOngoing(false);
                builder.setWhen(0);
                builder.setSmallIcon(R.drawable.icon_cd);
                builder.setShowWhen(false);
                builder.setUsesChronometer(false);
                // Id 18 must match onPlay() and cancelNotification.
                NotificationManagerCompat.from(VidPlaybackService.this).notify(18, builder.build());
            }
            // Cleared even when nothing was playing, so a later focus gain will not restart
            // playback.
            playing = false;
        }

        // play
        @Override
        public void onPlay() {
            // If focus is not granted, nothing changes: no state, no notification, no playback.
            if (requestAudioFocus(VidPlaybackService.this)) {
                // Runs before resumePlayback, so the reported position is the last stored one. For
                // example, paused at 42000 ms, then play reports 42000.
                VidPlaybackService.this.setPlaybackState(PlaybackStateCompat.STATE_PLAYING);

                NotificationCompat.Builder builder = buildNotification(mediaSession);
                if (builder != null) {
                    MediaStyle style = new MediaStyle();
                    // 在compact显示模式下显示出那几个notification按钮
                    style.setShowActionsInCompactView(0);
                    style.setMediaSession(mediaSession.getSessionToken());
                    builder.setStyle(style);

                    //add action: pause
                    NotificationCompat.Action mediaPause = new NotificationCompat.Action(android.R.drawable.ic_media_pause, "MediaPause", MediaButtonReceiver.buildMediaButtonPendingIntent(VidPlaybackService.this,
                            PlaybackStateCompat.ACTION_PAUSE));
                    builder.addAction(mediaPause);

                    builder.setOngoing(true);
                    builder.setWhen(System.currentTimeMillis() - mediaSession.getController().getPlaybackState().getPosition());
                    builder.setSmallIcon(R.drawable.icon_cd);
                    builder.setShowWhen(true);
                    builder.setUsesChronometer(true);
                    NotificationManagerCompat.from(VidPlaybackService.this).notify(18, builder.build());
                }

                // With no player this does nothing, yet the state above is already PLAYING.
                resumePlayback();

                playing = true;
            }
        }

        // seek to
        @Override
        public void onSeekTo(long pos) {
            // The cast keeps only the low 32 bits. Positions past 2147483647 ms (about 24.8 days)
            // wrap around.
            seekTo((int) pos);
        }

        // stop
        @Override
        public void onStop() {
            stopPlayback(true);
        }

        // media button event
        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
            return super.onMediaButtonEvent(mediaButtonEvent);
        }

        // custom action
        @Override
        public void onCustomAction(String action, Bundle extras) {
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
    public NotificationCompat.Builder buildNotification(MediaSessionCompat session) {
        try {
            MediaControllerCompat controller = session.getController();
            MediaMetadataCompat mm = controller.getMetadata();
            MediaDescriptionCompat description = mm.getDescription();

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, AppUtil.channel(this));
            //set title from metadata
            builder.setContentTitle(description.getTitle());
            //set content from metadata
            builder.setContentText(description.getSubtitle());
            //set image from metadata
            builder.setSubText(description.getDescription());
            //set subText
            builder.setLargeIcon(description.getIconBitmap());
            //set content intent from the session
            builder.setContentIntent(controller.getSessionActivity());
            //when swipe to dismiss, stop service
            PendingIntent deleteIntent = MediaButtonReceiver.buildMediaButtonPendingIntent(this,
                    PlaybackStateCompat.ACTION_STOP);
            builder.setDeleteIntent(deleteIntent);
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            builder.setAutoCancel(false);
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
        PlaybackStateCompat finalState = playbackState(state, position,
                0, 0, state == PlaybackStateCompat.STATE_PLAYING ?
                (PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PAUSE) :
                (PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY),
                0, null, SystemClock.elapsedRealtime(), actions, -1, null);

        // Pass current playback state to the MediaSession. The MediaSession
        // will relay this to the controller(s) which can decide to display it
        // to the user or do nothing.
        mediaSession.setPlaybackState(finalState);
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
        bundle.putCharSequence(MediaMetadataCompat.METADATA_KEY_TITLE, name);
        // Milliseconds, widened from int. MediaPlayer reports -1 when the duration is unknown, and
        // that value is stored unchanged.
        bundle.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, (long) duration);
        // albumArt comes from the last play-from-id call and may be null.
        bundle.putParcelable(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, service.albumArt);
        MediaMetadataCompat mm = metadata(bundle);
        // This replaces the whole metadata. Only title, duration and album art are present
        // afterwards.
        sess.setMetadata(mm);
    }

    /** A state built with the public builder from the values the state holds. */
    private static PlaybackStateCompat playbackState(int state, long position, long bufferedPosition, float speed,
            long actions, int errorCode, CharSequence errorMessage, long updateTime,
            List<PlaybackStateCompat.CustomAction> customActions, long activeItemId, Bundle extras) {
        PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder()
                .setState(state, position, speed, updateTime)
                .setBufferedPosition(bufferedPosition)
                .setActions(actions)
                .setErrorMessage(errorCode, errorMessage)
                .setActiveQueueItemId(activeItemId)
                .setExtras(extras);
        for (PlaybackStateCompat.CustomAction action : customActions) {
            builder.addCustomAction(action);
        }
        return builder.build();
    }

    /** Metadata built with the public builder, which checks each key's type, from a bundle of title, duration and art. */
    private static MediaMetadataCompat metadata(Bundle bundle) {
        return new MediaMetadataCompat.Builder()
                .putText(MediaMetadataCompat.METADATA_KEY_TITLE,
                        bundle.getCharSequence(MediaMetadataCompat.METADATA_KEY_TITLE))
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION,
                        bundle.getLong(MediaMetadataCompat.METADATA_KEY_DURATION))
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART,
                        bundle.getParcelable(MediaMetadataCompat.METADATA_KEY_ALBUM_ART))
                .build();
    }

    public final void cancelNotification() {
        NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(this);
        mNotificationManager.cancel(18);
        // On API 19 and below a second request with the same id 18 and this package's name
        // follows.
    }

    // browser root, only for this package
    @Override
    public BrowserRoot onGetRoot(String packageName, int clientUid, Bundle rootHints) {
        // Any other package gets null.
        if (TextUtils.equals(packageName, getPackageName())) {
            return new BrowserRoot(getString(R.string.app_name), null);
        }
        return null;
    }

    // browser children, none are offered
    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.sendResult(null);
    }
}
