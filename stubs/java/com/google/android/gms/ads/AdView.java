/*
 * Stand-in for Google Mobile Ads' banner view (an ad service, not rebuilt here): an empty view that
 * keeps its size and unit; no ad ever loads into it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** No ad server here: the request is dropped and the banner stays empty. */
    public void loadAd(AdRequest request) {
    }
}
