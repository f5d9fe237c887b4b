/*
 * Plays the intent's video URI in a BetterVideoPlayer while also connecting a MediaBrowserCompat
 * to VidPlaybackService and asking that session to play the same URL by media id. Session state
 * reported to controllerCallback is copied into playbackState and savedPosition. A paused report
 * seeks the local player through resumeVideo. onResume pauses the session if it was playing, which
 * in turn triggers that seek and restart. onPause pauses the local player and hands its position
 * back to the session so playback can continue there. A guide overlay is shown until its close
 * button records it as dismissed in shared preferences.
 */
package com.exam.provids.module.videoplayback;

import android.support.v7.app.AppCompatActivity;

import android.content.ComponentName;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.ImageButton;

import com.exam.provids.R;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import com.halilibo.bettervideoplayer.BetterVideoCallback;
import app.dialog.IosStyleDialog;

import app.util.AppUtil;
import app.video.Playback2ExternalOpenListener;
import app.video.Playback2FinishListener;
import app.ads.Prefs;

/**
 * Of the player callbacks, only onToggleControls has a body.
 */
public class VidPlayback2Activity extends AppCompatActivity
        implements BetterVideoCallback , View.OnClickListener
{
    /**
     * Set by onResume when the session was playing and by pauseVideo when the local player was
     * playing. It is read by onPause and resumeVideo.
     */
    public boolean resumeOnPause;
    /**
     * Set true by onResume only when the session was playing, and cleared once resumeVideo
     * restarts the local player.
     */
    public boolean wasPlaying;
    /**
     * Starts at 0 and becomes 1 when the session reports playing, back to 0 when it reports
     * paused.
     */
    public int playbackState;
    /**
     * Position shared in both directions: the session's paused position seeds the local seek, and
     * the local pause position seeds the session's seek.
     */
    public int savedPosition;
    /**
     * A Configuration orientation value, refreshed in onResume and onConfigurationChanged and read
     * by the rotate button.
     */
    public int orientation;

    /**
     * Also used as the media id in playFromMediaId.
     */
    public String videoUrl;
    public MediaBrowserCompat mediaBrowser;

    public View guideView;
    public ImageButton rotateButton;
    public ImageButton closeButton;

    public BetterVideoPlayer videoPlayer;

    /**
     * The session token is only available once the browser is connected, so the controller is
     * built here rather than in initPlayer. Attaching it to the activity lets later calls fetch it
     * with MediaControllerCompat.getMediaController(this).
     */
    public MediaBrowserCompat.ConnectionCallback connectionCallback =
            new MediaBrowserCompat.ConnectionCallback() {
                @Override
                public void onConnected() {
                    try {
                        MediaControllerCompat mediaController =
                                new MediaControllerCompat(VidPlayback2Activity.this, VidPlayback2Activity.this.mediaBrowser.getSessionToken());
                        mediaController.registerCallback(controllerCallback);
                        MediaControllerCompat.setMediaController(VidPlayback2Activity.this, mediaController);

                        MediaControllerCompat.getMediaController(VidPlayback2Activity.this).getTransportControls().playFromMediaId(videoUrl, null);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                }
            };

    public MediaControllerCompat.Callback controllerCallback =
            new MediaControllerCompat.Callback() {
                @Override
                public void onPlaybackStateChanged(PlaybackStateCompat playbackState) {
                    if(playbackState != null) {
                        // 2 is the paused state, 3 the playing state
                        switch(playbackState.getState()) {
                            // Example: the session pauses at 42000, savedPosition becomes 42000
                            // and resumeVideo seeks the local player there. It starts playback
                            // only if both resume flags are set.
                            case PlaybackStateCompat.STATE_PAUSED:
                                VidPlayback2Activity.this.playbackState = 0;
                                // The session's long position is cast to int.
                                VidPlayback2Activity.this.savedPosition = (int) playbackState.getPosition();
                                VidPlayback2Activity.this.resumeVideo();
                                break;
                            case PlaybackStateCompat.STATE_PLAYING:
                                VidPlayback2Activity.this.playbackState = 1;
                        }

                    }
                }
            };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_button_rotate:
                // Any other orientation value, such as undefined, leaves the request unchanged.
                switch (orientation) {
                    case Configuration.ORIENTATION_PORTRAIT:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        break;
                    case Configuration.ORIENTATION_LANDSCAPE:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                }
                break;

            case R.id.image_button_close:
                guideView.setVisibility(View.GONE);
                // Same file and key that onCreate reads, so the guide stays hidden on later
                // launches. commit writes synchronously.
                SharedPreferences pref = getSharedPreferences("com.exam.provids", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("pref_key_show_guide_new_player", false);
                editor.commit();
                break;
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        orientation = getResources().getConfiguration().orientation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vid_playback2);

        videoPlayer = findViewById(R.id.player);
        rotateButton = findViewById(R.id.image_button_rotate);
        guideView = findViewById(R.id.guide);
        closeButton = findViewById(R.id.image_button_close);

        SharedPreferences preferences = getSharedPreferences("com.exam.provids", MODE_PRIVATE);
        // Defaults to true, so the guide appears until the close button is pressed.
        if (preferences.getBoolean("pref_key_show_guide_new_player", true)) {
            guideView.setVisibility(View.VISIBLE);
        }
        else {
            guideView.setVisibility(View.GONE);
        }

        rotateButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        videoPlayer.setCallback(this);
        videoPlayer.setAutoPlay(true);
        videoPlayer.enableSwipeGestures();
        videoPlayer.setLoadingStyle(0);

        // Runs after the callback and listeners are set, so events from the new source reach this
        // activity.
        initPlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stop and unregister run only while connected. disconnect is still inside the try, so a
        // browser that was never created ends in the catch block.
        try {
            if (mediaBrowser != null && mediaBrowser.isConnected()) {
                MediaControllerCompat controllerCompat = MediaControllerCompat.getMediaController(this);
                controllerCompat.getTransportControls().stop();
                controllerCompat.unregisterCallback(controllerCallback);
            }

            mediaBrowser.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            orientation = getResources().getConfiguration().orientation;
            // Example: the session is playing, so it is paused and both flags are set. Its
            // STATE_PAUSED report then sets savedPosition and resumeVideo seeks the local player
            // and starts it. Otherwise resumeOnPause is cleared and no restart follows.
            if (mediaBrowser != null && mediaBrowser.isConnected()) {
                if (this.playbackState == 1) {
                    this.wasPlaying = true;
                    MediaControllerCompat.getMediaController(this).getTransportControls().pause();
                    this.resumeOnPause = true;
                } else {
                    this.resumeOnPause = false;
                }
                // Asks the service to drop its playback notification while the activity is in
                // front.
                MediaControllerCompat.getMediaController(this)
                        .getTransportControls()
                        .sendCustomAction("com.exam.provids.CLEAR_PLAYBACK_NOTIFICATION", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initPlayer() {
        Uri uri = getIntent().getData();
        // With no data URI the activity closes without creating a media browser.
        if (uri == null) {
            finish();
        } else {
            videoUrl = null == uri.getScheme() ? "file://" + uri.toString() : uri.toString();
            try {
                videoPlayer.setSource(Uri.parse(videoUrl));
                // The intent's extras are passed to the service as root hints.
                mediaBrowser = new MediaBrowserCompat(this, new ComponentName(this, VidPlaybackService.class), connectionCallback, getIntent().getExtras());
                mediaBrowser.connect();
            } catch (Exception e) {
                e.printStackTrace();

                Uri externalVideoUri = Uri.parse(videoUrl);

                IosStyleDialog dialog = new IosStyleDialog(this);
                dialog.setTitleText(getString(R.string.dialog_vid_type_error_title));
                dialog.setMessageText(getString(R.string.dialog_vid_type_error_msg));
                dialog.setNegativeButton(getString(R.string.dialog_vid_type_error_negative), new Playback2FinishListener(this));
                dialog.setPositiveButton(getString(R.string.dialog_vid_type_error_positive), new Playback2ExternalOpenListener(this, externalVideoUri));
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                AppUtil.showDialog(this, dialog);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            // When the local player was playing, the session is told to seek to the position
            // pauseVideo just saved and play. Both branches send the same two commands, the first
            // through the platform controller available from Lollipop.
            if (mediaBrowser != null && mediaBrowser.isConnected()) {
                pauseVideo();
                if (resumeOnPause) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getMediaController().getTransportControls().seekTo(savedPosition);
                        getMediaController().getTransportControls().play();
                    } else {
                        MediaControllerCompat.getMediaController(this).getTransportControls().seekTo(savedPosition);
                        MediaControllerCompat.getMediaController(this).getTransportControls().play();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Records the position only when actually playing, so savedPosition keeps its last value
     * otherwise.
     */
    public final void pauseVideo() {
        if (videoPlayer.isPlaying()) {
            savedPosition = videoPlayer.getCurrentPosition();
            videoPlayer.pause();
            Prefs.logDebug("abc:", "pause video at: " + savedPosition);
            resumeOnPause = true;
        } else {
            resumeOnPause = false;
        }
    }

    /**
     * Always seeks, but starts playback only when both resume flags are set and the player is
     * idle.
     */
    public final void resumeVideo() {
        Prefs.logDebug("abc:", "seek video at: " + savedPosition);
        try {
            videoPlayer.seekTo(savedPosition);
            if (resumeOnPause && wasPlaying) {
                if (videoPlayer != null && !videoPlayer.isPlaying()) {
                    videoPlayer.start();
                    savedPosition = videoPlayer.getCurrentPosition();
                    Prefs.logDebug("abc:", "resume video at: " + savedPosition);
                    // Clearing wasPlaying makes later pause reports only seek, until onResume sets
                    // it again.
                    wasPlaying = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStarted(BetterVideoPlayer betterVideoPlayer) {

    }

    /**
     * The rotate button follows the player's control visibility.
     */
    @Override
    public void onToggleControls(BetterVideoPlayer betterVideoPlayer, boolean toolbarVisible) {
        rotateButton.setVisibility(toolbarVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPaused(BetterVideoPlayer betterVideoPlayer) {

    }

    @Override
    public void onError(BetterVideoPlayer betterVideoPlayer, Exception e) {
    }

    @Override
    public void onBuffering(int i) {
    }

    @Override
    public void onPreparing(BetterVideoPlayer betterVideoPlayer) {
    }

    @Override
    public void onPrepared(BetterVideoPlayer betterVideoPlayer) {
    }

    @Override
    public void onCompletion(BetterVideoPlayer betterVideoPlayer) {
    }
}
