/*
 * Base for video screens that put a video view in a RelativeLayout and report to a VideoListener.
 * buildLayout centres the subclass's videoView, adds a bottom-left logo only when the consent
 * manager reports consent, and then passes the container to the listener. handleError logs a
 * severe message and, like finish, calls onFinished only when notifyListener is true.
 */
package app.consent;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.internal.base.common.util.DensityUtils;

import java.util.logging.Level;

public abstract class BaseVideoContainer {

    public final Context context;
    public final RelativeLayout container;
    public final VideoListener listener;
    public final ConsentManager consent;

    public BaseVideoContainer(Context context, VideoListener videoListener) {
        this.context = context;
        this.consent = ServiceLocator.get(context).getConsentManager();
        this.listener = videoListener;

        container = new RelativeLayout(context);
    }

    public void buildLayout() {
        RelativeLayout.LayoutParams videoLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        videoLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        // buildLayout requires this to be a VideoPlayerContainer, or the cast throws
        // ClassCastException. Index 0 puts the video beneath any view added later, such as the
        // logo.
        container.addView(((VideoPlayerContainer) this).videoView, 0, videoLp);

        if (consent.hasConsent()) {
            // Rules, not gravity: the relative layout drops a frame layout's gravity.
            RelativeLayout.LayoutParams logoLp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            logoLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            logoLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            View logoView = DensityUtils.createLogoView(context);
            container.addView(logoView, logoLp);
        }

        // This runs last so that the listener receives the container with all its children already
        // added.
        listener.onSetContentView(container);
    }

    public abstract void start();

    public void handleError(boolean notifyListener) {
        SdkLogger.logger.log(Level.SEVERE, "Video cannot be played.", (Throwable) null);

        if (notifyListener) {
            listener.onFinished();
        }
    }

    public void finish(boolean notifyListener) {
        if (notifyListener) {
            listener.onFinished();
        }
    }

    public interface VideoListener {
        public void onFinished();
        public void onSetContentView(View view);
    }
}
