/*
 * Ties an activity to the consent manager from that activity's ServiceLocator and to the shared
 * AdConfig instance. The loader, screen holder, view, controller and retry count are mutable
 * fields that the constructor leaves at their defaults. The view listener it installs has an empty
 * onViewReady.
 */
package app.consent;

import android.app.Activity;
import android.view.View;

public final class AdPresenter {

    public final Activity activity;
    public final ConsentManager consentManager;
    public final AdConfig config;

    public AdLoader adLoader;
    public ScreenHolder screenHolder;
    public AdView adView;
    public AdController adController;

    public int retryCount;

    public AdView.ViewListener viewListener;

    public AdPresenter(Activity activity) {
        ServiceLocator applicationComponent = ServiceLocator.get(activity);

        this.activity = activity;
        consentManager = applicationComponent.getConsentManager();

        config = AdConfig.instance;

        viewListener = new AdView.ViewListener() {
            public void onViewReady(View view) {
            }
        };
    }
}
