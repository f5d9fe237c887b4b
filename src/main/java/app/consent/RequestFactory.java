/*
 * Declares a factory that is constructed from a RequestQueue and has no other members.
 */
package app.consent;

public class RequestFactory {

    public RequestFactory(RequestQueue requestQueue) {
    }
}
