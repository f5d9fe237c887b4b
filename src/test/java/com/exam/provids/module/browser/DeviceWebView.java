/*
 * A Robolectric WebView shadow for tests. Script URLs are captured for tests to read instead of
 * being loaded, so the page URL stays as it was. A null bundle given to restoreState returns null
 * without reaching ShadowWebView.
 */
package com.exam.provids.module.browser;

import android.os.Bundle;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * The WebView as a device's behaves where Robolectric's differs: a "javascript:" URL runs a script
 * in the page and leaves the page's URL alone, and restoreState(null) restores nothing.
 */
@Implements(WebView.class)
public class DeviceWebView extends ShadowWebView {

    /**
     * Holds the whole last "javascript:" URL, prefix included. It stays null until one arrives,
     * and each new script replaces it.
     */
    public String lastScript;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        if (url != null && url.startsWith("javascript:")) {
            lastScript = url;
        } else {
            super.loadUrl(url);
        }
    }

    @Implementation
    @Override
    protected WebBackForwardList restoreState(Bundle inState) {
        return inState == null ? null : super.restoreState(inState);
    }
}
