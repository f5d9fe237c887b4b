/*
 * Stand-in for BetterVideoPlayer's callback (com.github.halilozercan:BetterVideoPlayer, served only
 * by JitPack): the events BetterVideoPlayer reports to the screen that holds it.
 */
package com.halilibo.bettervideoplayer;

public interface BetterVideoCallback {

    void onStarted(BetterVideoPlayer player);

    void onToggleControls(BetterVideoPlayer player, boolean isShowing);

    void onPaused(BetterVideoPlayer player);

    void onError(BetterVideoPlayer player, Exception e);

    void onBuffering(int percent);

    void onPreparing(BetterVideoPlayer player);

    void onPrepared(BetterVideoPlayer player);

    void onCompletion(BetterVideoPlayer player);
}
