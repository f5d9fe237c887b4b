/*
 * Handles a successful consent response. It saves any endpoint the server sent into the repository
 * store's preferences, then reports the result to the callback: allowed with the policy URL and
 * pni, or denied.
 */
package app.consent;

public class ConsentResponseHandler implements ResponseCallback<ConsentResponse> {

    public final ConsentRepository repository;
    public final ConsentRepository.ConsentCallback callback;

    public ConsentResponseHandler(ConsentRepository repository, ConsentRepository.ConsentCallback callback) {
        this.repository = repository;
        this.callback = callback;
    }

    @Override
    public void onResponse(ConsentResponse response) {
        String adConsentEndpoint = response.endpoint;
        // A null endpoint leaves the previously saved endpoint in place instead of clearing it.
        if (adConsentEndpoint != null) {
            repository.store.preferences.edit()
                    .putString("tappx_privacy_consent_endpoint", adConsentEndpoint).apply();
        }

        if (response.allowed) {
            callback.consentAllowed(response.policyUrl, response.pni);
        } else {
            callback.consentDenied();
        }
    }
}
