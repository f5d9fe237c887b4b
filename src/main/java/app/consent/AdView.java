/*
 * Declares what an ad view does: build a View from ad info, content and load options, then load,
 * mute, take a listener and be destroyed.
 */
package app.consent;

import android.view.View;

public interface AdView {

    View createView(AdInfo adInfo, String content, LoadOptions options);

    void load();

    void setMuted(boolean muted);

    void setListener(ViewListener listener);

    void destroy();

    interface ViewListener {
    }

    class LoadOptions {
        public boolean enabled;
    }
}
