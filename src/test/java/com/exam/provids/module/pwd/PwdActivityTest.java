/*
 * Robolectric tests of the PIN screen, driven through its on-screen keypad. The press, title and
 * find helpers are public and static so other tests can drive the same pad. Each test stores a PIN
 * first, opens the screen in a given mode and checks how it finishes.
 */
package com.exam.provids.module.pwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.exam.provids.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ads.Prefs;

@RunWith(RobolectricTestRunner.class)
public class PwdActivityTest {

    /** Taps the pad's keys (digits, or the key with the given text) as a user would. */
    public static void press(Activity activity, String... keys) {
        ViewGroup pad = activity.findViewById(R.id.blurlockview);
        for (String key : keys) {
            // A key made only of digits is tapped one character at a time, so "24" taps "2" then
            // "4". Any other key, such as the cancel text, is tapped once by its whole text.
            for (char c : (key.matches("\\d+") ? key : "").toCharArray()) {
                find(pad, String.valueOf(c)).performClick();
            }
            if (!key.matches("\\d+")) {
                find(pad, key).performClick();
            }
        }
    }

    /**
     * Relies on the pad's first child being the title TextView.
     */
    public static String title(Activity activity) {
        ViewGroup pad = activity.findViewById(R.id.blurlockview);
        return ((TextView) pad.getChildAt(0)).getText().toString();
    }

    /**
     * Searches depth first and returns the first view whose text matches exactly, or null if none
     * does.
     */
    private static View find(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = find((ViewGroup) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The mode goes in the "key_pwd_type" extra. Type 3 shows the confirm title, as the test below
     * asserts.
     */
    private static PwdActivity open(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PwdActivity.class);
        intent.putExtra("key_pwd_type", type);
        return Robolectric.buildActivity(PwdActivity.class, intent).setup().get();
    }

    @Test
    public void confirmModeAcceptsTheStoredPinRefusesAWrongOneAndCancels() {
        Prefs.setProtectPassword(RuntimeEnvironment.getApplication(), "246810");

        PwdActivity wrong = open(3);
        assertEquals(wrong.getString(R.string.pwd_confirm_title), title(wrong));
        // A wrong six-digit entry must leave the screen open. Entering the stored PIN then
        // finishes it with RESULT_OK.
        press(wrong, "111111");
        assertFalse(wrong.isFinishing());
        press(wrong, "246810");
        assertTrue(wrong.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(wrong).getResultCode());

        PwdActivity cancelled = open(3);
        // Two digits followed by the right-hand button cancels. It must finish with
        // RESULT_CANCELED and leave the stored PIN unchanged.
        press(cancelled, "24", cancelled.getString(R.string.pwd_right_button));
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertEquals("246810", Prefs.getProtectPassword(cancelled));
    }
}
