/*
 * Stand-in for BetterVideoPlayer (com.github.halilozercan:BetterVideoPlayer, served only by
 * JitPack): a small working player over VideoView with a loading spinner, a play/pause control bar
 * that a tap shows and hides, and horizontal swipes that seek. A source that can't be opened makes
 * setSource throw.
 */
package com.halilibo.bettervideoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

import java.io.IOException;

public class BetterVideoPlayer extends FrameLayout implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, View.OnClickListener {

    private final VideoView videoView;
    private final ProgressBar loading;
    private final Button playPause;
    private final GestureDetector gestures;
    private BetterVideoCallback callback;
    private boolean autoPlay;
    private boolean swipeGestures;
    private boolean controlsShowing = true;
    private int loadingStyle;

    public BetterVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        loading = new ProgressBar(context);
        loading.setVisibility(GONE);
        addView(loading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        playPause = new Button(context);
        playPause.setText("Play");
        playPause.setOnClickListener(this);
        addView(playPause, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                setControlsShowing(!controlsShowing);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (!swipeGestures || Math.abs(velocityX) < Math.abs(velocityY)) {
                    return false;
                }
                seekTo(Math.max(0, getCurrentPosition() + (velocityX > 0 ? 10000 : -10000)));
                return true;
            }
        });
    }

    public void setCallback(BetterVideoCallback callback) {
        this.callback = callback;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** 0 is the one spinner this player has. */
    public void setLoadingStyle(int style) {
        // Stored but never read, so every value shows the same ProgressBar; BetterVideoPlayer
        // itself draws the loading animation the style names.
        loadingStyle = style;
    }

    public void enableSwipeGestures() {
        swipeGestures = true;
    }

    /** Opens the source; throws IllegalArgumentException when it can't be opened. */
    public void setSource(Uri source) {
        MediaPlayer probe = new MediaPlayer();
        try {
            probe.setDataSource(getContext(), source);
        } catch (IOException e) {
            throw new IllegalArgumentException("Can't open " + source, e);
        } finally {
            probe.release();
        }
        loading.setVisibility(VISIBLE);
        if (callback != null) {
            callback.onPreparing(this);
        }
        videoView.setVideoURI(source);
        if (autoPlay) {
            start();
        }
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    public void start() {
        videoView.start();
        playPause.setText("Pause");
        if (callback != null) {
            callback.onStarted(this);
        }
    }

    public void pause() {
        videoView.pause();
        playPause.setText("Play");
        if (callback != null) {
            callback.onPaused(this);
        }
    }

    public void seekTo(int position) {
        videoView.seekTo(position);
    }

    private void setControlsShowing(boolean showing) {
        controlsShowing = showing;
        playPause.setVisibility(showing ? VISIBLE : GONE);
        if (callback != null) {
            callback.onToggleControls(this, showing);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        if (isPlaying()) {
            pause();
        } else {
            start();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        loading.setVisibility(GONE);
        if (callback != null) {
            callback.onPrepared(this);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        loading.setVisibility(GONE);
        if (callback != null) {
            callback.onError(this, new Exception("Playback error " + what + "/" + extra));
        }
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        playPause.setText("Play");
        if (callback != null) {
            callback.onCompletion(this);
        }
    }
}
