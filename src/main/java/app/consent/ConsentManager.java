/*
 * Stores the user's consent answer in ConsentPreferences and sends each change to the server.
 * setConsent ignores a status equal to the stored one. Otherwise it saves the status, clears the
 * renew flag, marks a sync as required and records the time in seconds. Then, if no sync is
 * pending and the status is an actual answer, it builds a sync request through the scheduler's API
 * client and enqueues it. While syncPending is set, further changes are stored but send no new
 * request. startConsentActivity opens the consent screen from any Context.
 */
package app.consent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tappx.sdk.android.PrivacyConsentActivity;

import java.util.concurrent.TimeUnit;

public class ConsentManager {

    private static final long SYNC_PERIOD_SECONDS = TimeUnit.DAYS.toSeconds(365);

    public final ConsentPreferences prefs;
    public final SyncScheduler scheduler;
    public final ConsentRepository consentSource;

    public boolean syncPending = false;

    public ConsentManager(ConsentPreferences prefs, ConsentRepository consentSource, SdkConfigFactory sdkConfigFactory,
            SyncScheduler scheduler) {
        this.prefs = prefs;
        this.consentSource = consentSource;
        this.scheduler = scheduler;
    }

    public static void launchConsentActivity(ConsentManager manager, Context context, String url, String pni) {
        manager.startConsentActivity(context, url, pni);
    }

    public void grantConsent() {
        setConsent(ConsentStatus.GRANTED_USER);
    }

    public void denyConsent() {
        setConsent(ConsentStatus.DENIED_USER);
    }

    public final void setConsent(ConsentStatus consentSource) {
        // A repeated answer returns here, so the timestamp is not updated and no sync is started.
        if (prefs.getConsentStatus() == consentSource) {
            return;
        }

        prefs.setConsentStatus(consentSource);

        prefs.preferences.edit().remove("tappx_privacy_renew").apply();
        prefs.preferences.edit().putBoolean("tappx_sync_required", true).apply();

        // Stored in whole seconds; for example, 12,345 ms is stored as 12.
        prefs.preferences.edit().putLong("tappx_consent_timestamp", System.currentTimeMillis() / 1000L).apply();

        // Send the new answer unless a sync is already running.
        if (syncPending == false && prefs.preferences.getBoolean("tappx_sync_required", false)) {
            ConsentStatus currentStatus = prefs.getConsentStatus();
            if (currentStatus != ConsentStatus.MISSING_ANSWER) {
                syncPending = true;

                long consentTimestamp = prefs.preferences.getLong("tappx_consent_timestamp", -1L);
                // Age of the answer in seconds, clamped at 0 if the clock moved back; right after
                // the write above it is usually 0.
                long elapsedTime = Math.max(((System.currentTimeMillis() / 1000L) - consentTimestamp), 0L);
                // The same WrapUp instance is passed to both the result listener and the failure
                // listener.
                WrapUp wrapUp = new WrapUp(this);
                ConsentApi api = scheduler.api;
                SyncResultListener resultListener = new SyncResultListener(wrapUp);
                SyncFailureListener failureListener = new SyncFailureListener(wrapUp);
                // These casts require the scheduler's API to be a ConsentApiClient and its
                // dispatcher to be a RequestDispatcher; any other type throws ClassCastException.
                ConsentApiClient client = (ConsentApiClient) api;
                SyncRequest request = client.requestBuilder.buildSyncRequest(
                        new SyncResponseListener(resultListener),
                        new SyncErrorListener(failureListener),
                        elapsedTime,
                        currentStatus);
                ((RequestDispatcher) client.dispatcher).enqueue(request);
            }
        }
    }

    /**
     * Consent counts only when the preferences say consent is required (null counts as not
     * required) and the stored status is a granted one.
     */
    public boolean hasConsent() {
        return Boolean.TRUE.equals(prefs.getConsentRequired()) &&
                prefs.getConsentStatus().isGranted();
    }

    public final void startConsentActivity(Context context, String url, String pni) {
        Intent intent = ConsentIntentFactory.create(context, url, pni);

        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // Any failure to launch, such as an ActivityNotFoundException, is logged with the
        // activity's full and simple class names instead of being thrown.
        try {
            context.startActivity(intent);
        } catch (Exception ex) {
            String className = PrivacyConsentActivity.class.getName();
            String classSimpleName = PrivacyConsentActivity.class.getSimpleName();
            DebugLog.log(Strings.decode("dfKcWOaG8KPoMfm5zts08Qlu05+R8BIzO3YcOMbimy7M7b66oYD1J20myZSpOoOWRYcUsjDmTjtwSPWh2TgTXA"),
                            className,
                            classSimpleName
            );
        }
    }

    public interface ConsentListener {
    }
}
