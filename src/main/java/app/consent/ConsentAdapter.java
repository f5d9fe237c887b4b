/*
 * Declares an SdkActivity subclass that adds no members of its own.
 */
package app.consent;

public class ConsentAdapter extends SdkActivity {
}
