/*
 * Turns the ad SDK's closed event into one abstract onComplete, so a caller only says what follows
 * the ad.
 */
package app.ads.callback;

import com.google.android.gms.ads.AdListener;

/**
 * What to do once a full-screen ad has closed: the listener handed to AdManager's show calls.
 */
public abstract class AdClosedCallback extends AdListener {

    @Override
    public void onAdClosed() {
        onComplete();
    }

    public abstract void onComplete();
}
