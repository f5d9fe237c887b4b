/*
 * Tests the settings screen inside SetupActivity and its two preferences, the protect password and
 * the default download folder. openSettings starts the activity and finds the fragment by tag, and
 * tap clicks a preference's row. pinScreen takes the activity that row started for a result,
 * checks its type and request code, and builds that PIN screen from the same intent so the test
 * can type into it. Results reach the settings only when a test passes them back with
 * receiveResult. Prefs is set before openSettings so the fragment reads it when created.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import com.exam.provids.R;
import com.exam.provids.module.pwd.PwdActivity;
import com.exam.provids.module.pwd.PwdActivityTest;
import com.exam.provids.module.setup.SetupActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import app.ads.Prefs;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SetupActivity setup;
    private SettingFragment fragment;

    private void openSettings() {
        setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        // The fragment is looked up by its TAG; the cast fails if a different fragment holds that
        // tag.
        fragment = (SettingFragment) setup.getSupportFragmentManager().findFragmentByTag(SettingFragment.TAG);
    }

    /** Taps the preference's row in the settings list. */
    private void tap(int row) {
        // Idling first lets the list lay out its rows; before that, getChildAt may return null.
        shadowOf(Looper.getMainLooper()).idle();
        // The child index matches the preference order only while the list is at the top, as it is
        // on a fresh screen.
        fragment.getListView().getChildAt(row).performClick();
    }

    /** Runs the PIN screen the preference started, and hands its result back to the settings. */
    private PwdActivity pinScreen(int type, int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(setup).getNextStartedActivityForResult();
        assertEquals(PwdActivity.class.getName(), started.intent.getComponent().getClassName());
        // A missing extra reads as 0, which matches neither expected type.
        assertEquals(type, started.intent.getIntExtra("key_pwd_type", 0));
        // Requests started from a support fragment carry extra bits above the low 16, so only the
        // low 16 bits are compared with the preference's code.
        assertEquals(requestCode, started.requestCode & 0xffff);
        // The PIN screen is built from the very intent the preference started, so it receives the
        // same type extra.
        return Robolectric.buildActivity(PwdActivity.class, started.intent).setup().get();
    }

    @Test
    public void showsThePasswordAndDownloadLocationWithTheirSummaries() {
        Prefs.setDefaultDir(RuntimeEnvironment.getApplication(), "/sdcard/Download/ProVids");
        openSettings();
        assertEquals(setup.getString(R.string.fragment_setting_title), setup.getTitle().toString());
        assertEquals(setup.getString(R.string.setting_pwd_title), fragment.pwdPreference.getTitle());
        assertEquals(setup.getString(R.string.setting_pwd_gen_msg), fragment.pwdPreference.getSummary());
        assertEquals("/sdcard/Download/ProVids", fragment.downloadLocationPreference.getSummary());
        // Exactly two rows, the password and the download location preferences.
        assertEquals(2, fragment.getListView().getAdapter().getItemCount());
    }

    @Test
    public void withNoPinThePasswordPreferenceSetsSixDigits() {
        openSettings();
        tap(0);
        // With no stored PIN, the preference starts type 1 with request code 88, the screen that
        // sets a new PIN.
        PwdActivity pin = pinScreen(1, 88);
        assertEquals(pin.getString(R.string.pwd_gen_title), PwdActivityTest.title(pin));
        PwdActivityTest.press(pin, "135790");
        assertTrue(pin.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
        assertEquals("135790", Prefs.getProtectPassword(setup));
        // pin.getIntent() is the intent that was started, which lets the shadow match the result
        // to the pending request and pass it to the fragment's result handling.
        shadowOf(setup).receiveResult(pin.getIntent(), Activity.RESULT_OK, null);
        assertEquals(setup.getString(R.string.setting_pwd_chg_msg), fragment.pwdPreference.getSummary());
    }

    @Test
    public void withAPinThePasswordPreferenceChangesItAfterTheCurrentOne() {
        Prefs.setProtectPassword(RuntimeEnvironment.getApplication(), "112233");
        openSettings();
        assertEquals(setup.getString(R.string.setting_pwd_chg_msg), fragment.pwdPreference.getSummary());
        tap(0);
        // With a PIN stored, it starts type 2 with request code 888, which first asks for the
        // current PIN.
        PwdActivity pin = pinScreen(2, 888);
        assertEquals(pin.getString(R.string.pwd_current_title), PwdActivityTest.title(pin));
        PwdActivityTest.press(pin, "445566");
        // A wrong current PIN keeps the screen on the same step instead of finishing.
        assertFalse(pin.isFinishing());
        assertEquals(pin.getString(R.string.pwd_current_title), PwdActivityTest.title(pin));
        PwdActivityTest.press(pin, "112233");
        assertFalse(pin.isFinishing());
        // The correct PIN moves on to entering the new one, which then finishes the screen and
        // replaces the stored value.
        assertEquals(pin.getString(R.string.pwd_gen_title), PwdActivityTest.title(pin));
        PwdActivityTest.press(pin, "778899");
        assertTrue(pin.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
        assertEquals("778899", Prefs.getProtectPassword(setup));
    }

    @Test
    public void theLocationPreferencePicksTheDefaultDownloadFolder() throws Exception {
        File start = folder.newFolder("Download");
        File movies = new File(start, "Movies");
        assertTrue(movies.mkdir());
        Prefs.setDefaultDir(RuntimeEnvironment.getApplication(), start.getAbsolutePath());
        openSettings();
        // Row 1 opens the folder picker dialog at the stored default folder.
        tap(1);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(picker.isShowing());
        ListView list = picker.findViewById(R.id.list_view);
        assertEquals(start.getAbsolutePath(),
                ((android.widget.TextView) picker.findViewById(R.id.text_view_path)).getText().toString());
        // Position 1 is Movies, the only folder under start; the positive button then confirms the
        // choice, storing it and updating the summary.
        list.performItemClick(null, 1, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(picker.isShowing());
        assertEquals(movies.getAbsolutePath(), Prefs.getDefaultDir(setup));
        assertEquals(movies.getAbsolutePath(), fragment.downloadLocationPreference.getSummary());
    }
}
