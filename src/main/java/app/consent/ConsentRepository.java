/*
 * Pairs the consent API with the consent store and defines the three outcomes of a consent check:
 * allowed with a policy URL and pni, denied, or failed.
 */
package app.consent;

public class ConsentRepository {
    public final ConsentApi service;
    public final ConsentStore store;

    public ConsentRepository(ConsentApi requestQueue, ConsentStore consentStore) {
        this.service = requestQueue;
        this.store = consentStore;
    }

    public interface ConsentCallback {
        void consentAllowed(String policyUrl, String pni);

        void consentDenied();

        void consentFailed();
    }
}
