/*
 * Turns an error callback into a ConsentCallback: any error response, whose tag type is Void, is
 * reported as consentFailed.
 */
package app.consent;

public class ConsentFailureHandler implements ErrorCallback<Void> {
    public final ConsentRepository.ConsentCallback callback;

    public ConsentFailureHandler(ConsentRepository.ConsentCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(Void tag) {
        callback.consentFailed();
    }
}
