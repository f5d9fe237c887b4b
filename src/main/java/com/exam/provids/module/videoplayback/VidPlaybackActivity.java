/*
 * Plays the intent's video URI in a VideoView with a PlaybackController, alongside a
 * MediaBrowserCompat session on VidPlaybackService that is asked to play the same URL. Session
 * state reported to controllerCallback updates playbackState and savedPosition, and a paused
 * report seeks the VideoView via resumeVideo. onResume pauses a playing session and sets
 * pendingResume so that seek also restarts local playback. onPause pauses the VideoView and, if it
 * was playing, has the session seek to that position and play.
 */
package com.exam.provids.module.videoplayback;

import android.support.v7.app.AppCompatActivity;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import app.util.AppUtil;
import app.video.PlaybackController;
import app.video.PlaybackExternalOpenListener;
import app.video.PlaybackFinishListener;
import app.video.PlaybackPreparedListener;
import app.ads.Prefs;
import app.dialog.IosStyleDialog;

import com.exam.provids.R;

public class VidPlaybackActivity extends AppCompatActivity
    implements View.OnClickListener {

  /**
   * Log tag used by resumeVideo.
   */
  public static final String TAG = VidPlaybackActivity.class.getSimpleName();
  /**
   * Set by onResume when the session was playing and by pauseVideo when the VideoView was playing.
   * onPause and resumeVideo read it.
   */
  public boolean wasPlaying;
  /**
   * 1 once the session reports playing, 0 after it reports paused.
   */
  public int playbackState;
  public int savedPosition;
  /**
   * Set only by onResume when pausing a playing session, and cleared after resumeVideo restarts
   * the VideoView.
   */
  public boolean pendingResume;
  public int orientation;

  public String videoUrl;
  public VideoView videoView;
  public MediaController mediaController;
  public ImageButton rotateButton;
  public ProgressBar progressBar;
  public MediaBrowserCompat mediaBrowser;

  /**
   * Unlike the session-only request, this also starts the VideoView directly, so both begin
   * playing on connect.
   */
  public MediaBrowserCompat.ConnectionCallback connectionCallback =
      new MediaBrowserCompat.ConnectionCallback() {
        @Override
        public void onConnected() {
          try {
            MediaControllerCompat controller = new MediaControllerCompat(VidPlaybackActivity.this, VidPlaybackActivity.this.mediaBrowser.getSessionToken());
            controller.registerCallback(controllerCallback);
            MediaControllerCompat.setMediaController(VidPlaybackActivity.this, controller);
            MediaControllerCompat.getMediaController(VidPlaybackActivity.this).getTransportControls().playFromMediaId(videoUrl, null);
            if (videoView != null)
              videoView.start();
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
              // Example: paused at 15000 sets savedPosition to 15000 and seeks the VideoView
              // there.
              case PlaybackStateCompat.STATE_PAUSED:
                VidPlaybackActivity.this.playbackState = 0;
                VidPlaybackActivity.this.savedPosition = (int) playbackState.getPosition();
                VidPlaybackActivity.this.resumeVideo();
                break;
              case PlaybackStateCompat.STATE_PLAYING:
                VidPlaybackActivity.this.playbackState = 1;
            }

          }
        }
      };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_vid_playback);

    videoView = findViewById(R.id.video_player_view);
    progressBar = findViewById(R.id.progress_bar_buffering);
    rotateButton = findViewById(R.id.image_button_rotate);

    rotateButton.setOnClickListener(this);

    // show() makes the controls visible as soon as the screen opens.
    mediaController = new PlaybackController(this, this);
    mediaController.show();

    // The view's minimum size is the display size in pixels at creation and is not updated on
    // rotation.
    DisplayMetrics displayMetrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    int height = displayMetrics.heightPixels;
    int width = displayMetrics.widthPixels;

    videoView.setMinimumWidth(width);
    videoView.setMinimumHeight(height);
    videoView.setMediaController(mediaController);
    videoView.setOnPreparedListener(new PlaybackPreparedListener(this));

    initVideo();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    orientation = getResources().getConfiguration().orientation;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    try {
      // Stop and unregister run only while connected. disconnect is inside the try, so a browser
      // never created ends in the catch block.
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
      // A playing session is paused with pendingResume and wasPlaying set. Its paused report then
      // makes resumeVideo seek and start the VideoView. If the session was not playing, wasPlaying
      // is cleared and no restart follows.
      if (mediaBrowser != null && mediaBrowser.isConnected()) {
        if (this.playbackState == 1) {
          this.pendingResume = true;
          MediaControllerCompat.getMediaController(this).getTransportControls().pause();
          this.wasPlaying = true;
        } else {
          this.wasPlaying = false;
        }
        MediaControllerCompat.getMediaController(this)
            .getTransportControls()
            .sendCustomAction("com.exam.provids.CLEAR_PLAYBACK_NOTIFICATION", null);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void initVideo() {
    Uri uri = getIntent().getData();
    if (uri == null)  {
      finish();
    } else {
      videoUrl = null == uri.getScheme() ? "file://" + uri.toString() : uri.toString();
      try {
        videoView.setVideoURI(Uri.parse(videoUrl));
        // Intent extras are passed to the service as root hints.
        mediaBrowser = new MediaBrowserCompat(this,
            new ComponentName(this, VidPlaybackService.class),
            connectionCallback, getIntent().getExtras());
        mediaBrowser.connect();
      } catch (Exception e) {
        e.printStackTrace();

        Uri externalVideoUri = Uri.parse(videoUrl);

        IosStyleDialog dialog = new IosStyleDialog(this);
        dialog.setTitleText(getString(R.string.dialog_vid_type_error_title));
        dialog.setMessageText(getString(R.string.dialog_vid_type_error_msg));
        dialog.setNegativeButton(getString(R.string.dialog_vid_type_error_negative), new PlaybackFinishListener(this));
        dialog.setPositiveButton(getString(R.string.dialog_vid_type_error_positive), new PlaybackExternalOpenListener(this, externalVideoUri));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        AppUtil.showDialog(this, dialog);
      }
    }
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.image_button_rotate:
        // Only portrait and landscape toggle. Other orientation values leave the request
        // unchanged.
        switch (orientation) {
          case Configuration.ORIENTATION_PORTRAIT:
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            break;
          case Configuration.ORIENTATION_LANDSCAPE:
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            break;
        }
        break;
    }
  }

  @Override
  public void onPause() {
    super.onPause();

    try {
      // pauseVideo decides wasPlaying here, so the session resumes from the saved position only
      // when the VideoView was actually playing.
      if (mediaBrowser != null && mediaBrowser.isConnected()) {
        pauseVideo();
        if (wasPlaying) {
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

  public final void pauseVideo() {
    // savedPosition is updated only while playing, otherwise the last value stays.
    if (videoView.isPlaying()) {
      savedPosition = videoView.getCurrentPosition();
      videoView.pause();
      Prefs.logDebug("abc:", "pause video at: " + savedPosition);
      wasPlaying = true;
    } else {
      wasPlaying = false;
    }
  }

  /**
   * Always seeks. It starts the VideoView only when both flags are set, and clears pendingResume
   * so later pause reports only seek.
   */
  public final void resumeVideo() {
    Prefs.logDebug(TAG, "resumeVideo:" + savedPosition);
    try {
      videoView.seekTo(savedPosition);
      if (wasPlaying && pendingResume) {
        if (videoView != null && !videoView.isPlaying()) {
          videoView.start();
          pendingResume = false;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
