/*
 * Declares a factory whose constructor takes a request queue, a fast-fail threshold, two timeout
 * configs, a client-info factory, a scheduler and a connectivity checker.
 */
package app.consent;

public class AdLoaderFactory {

    public AdLoaderFactory(
            RequestQueue requestQueue,
            NetworkMonitor.FastFailThreshold fastFailThreshold,
            AdRequestBuilder.TimeoutConfig consentRequestTimeoutConfig,
            AdLoadController.TimeoutConfig loadTimeoutConfig,
            ClientInfoFactory clientInfoFactory,
            Scheduling.Scheduler scheduler,
            ConnectivityChecker connectivityChecker) {
    }
}
