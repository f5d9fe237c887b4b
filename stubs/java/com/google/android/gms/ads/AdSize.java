/*
 * Stand-in for Google Mobile Ads' AdSize (an ad service, not rebuilt here): the banner size a
 * banner asks for.
 */
package com.google.android.gms.ads;

public final class AdSize {

    /** Full screen width, height by screen size. */
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
