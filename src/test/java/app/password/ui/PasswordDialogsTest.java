/*
 * Tests three password dialog fragments by showing each on a real activity, typing into their
 * EditText fields and pressing the positive button. show and submit both idle the main looper, so
 * the dialog's reaction can be asserted right after each call: a guide message, a listener call, a
 * toast or dismissal. guide reads the guidance line only when it is visible, so null means no
 * message. The PIN lives in Prefs, which the tests set beforehand and read back to see what each
 * dialog saved.
 */
package app.password.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.exam.provids.R;
import com.exam.provids.module.setup.SetupActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.ads.Prefs;

@RunWith(RobolectricTestRunner.class)
public class PasswordDialogsTest {

    private SetupActivity activity;

    @Before
    public void setUp() {
        // A fresh activity per test hosts the fragments through its support fragment manager.
        activity = Robolectric.buildActivity(SetupActivity.class).setup().get();
    }

    private AlertDialog show(DialogFragment fragment) {
        // No tag is given, since the test keeps the fragment reference itself.
        fragment.show(activity.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        // getDialog is set only once the fragment has created its dialog, which the idle above
        // lets happen.
        return (AlertDialog) fragment.getDialog();
    }

    /** Types into the given fields and taps the positive button. */
    private void submit(AlertDialog dialog, int[] fields, String... values) {
        // fields and values pair by index, so values needs at least fields.length entries; any
        // extra values are ignored.
        for (int i = 0; i < fields.length; i++) {
            ((EditText) dialog.findViewById(fields[i])).setText(values[i]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String guide(AlertDialog dialog) {
        TextView guide = dialog.findViewById(R.id.text_view_guide);
        // A hidden guide counts as no message, even if old text is still set on it.
        return guide.getVisibility() == View.VISIBLE ? guide.getText().toString() : null;
    }

    @Test
    public void confirmDialogGuidesOnEmptyOrWrongEntryAndConfirmsTheStoredPin() {
        Prefs.setProtectPassword(activity, "123456");
        List<String> calls = new ArrayList<>();
        PasswordConfirmDialog fragment = new PasswordConfirmDialog();
        fragment.listener = new PasswordConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                calls.add("confirm");
            }

            @Override
            public void onCancel() {
                calls.add("cancel");
            }
        };
        AlertDialog dialog = show(fragment);
        int[] pwd = {R.id.edit_text_pwd};
        // Before any submission no guidance is shown.
        assertNull(guide(dialog));
        submit(dialog, pwd, "");
        assertEquals(activity.getString(R.string.dialog_pwd_con_pwd_empty), guide(dialog));
        submit(dialog, pwd, "654321");
        assertEquals(activity.getString(R.string.dialog_pwd_con_pwd_invalid), guide(dialog));
        // Both rejected entries keep the dialog open and never reach the listener.
        assertTrue(dialog.isShowing());
        assertTrue(calls.isEmpty());
        submit(dialog, pwd, "123456");
        // Only the stored PIN confirms, and it calls onConfirm exactly once; onCancel is never
        // reached in this test.
        assertEquals("[confirm]", calls.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void changeDialogNeedsTheCurrentPasswordBeforeStoringTheNewOne() {
        Prefs.setProtectPassword(activity, "123456");
        AlertDialog dialog = show(new PasswordChangeDialog());
        int[] fields = {R.id.edit_text_pwd_old, R.id.edit_text_pwd_new};
        // A correct current password with an empty new one is still rejected with the empty
        // message.
        submit(dialog, fields, "123456", "");
        assertEquals(activity.getString(R.string.dialog_pwd_chg_pwd_empty), guide(dialog));
        submit(dialog, fields, "000000", "999999");
        assertEquals(activity.getString(R.string.dialog_pwd_chg_pwd_invalid), guide(dialog));
        // A wrong current password leaves the stored value as it was.
        assertEquals("123456", Prefs.getProtectPassword(activity));
        submit(dialog, fields, "123456", "999999");
        assertEquals("999999", Prefs.getProtectPassword(activity));
        assertEquals(activity.getString(R.string.dialog_pwd_chg_success), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void generateDialogStoresAnyEntryAndTellsItsListener() {
        List<String> calls = new ArrayList<>();
        PasswordGenerateDialog fragment = new PasswordGenerateDialog();
        // The listener reads Prefs when it fires, so the recorded value shows the entry was stored
        // before the listener was called.
        fragment.listener = () -> calls.add(Prefs.getProtectPassword(activity));
        AlertDialog dialog = show(fragment);
        int[] pwd = {R.id.edit_text_pwd};
        submit(dialog, pwd, "");
        assertEquals(activity.getString(R.string.dialog_pwd_gen_pwd_empty), guide(dialog));
        assertTrue(calls.isEmpty());
        // Any non-empty text is accepted, with no length or digit check, as "abc" shows.
        submit(dialog, pwd, "abc");
        assertEquals("[abc]", calls.toString());
        assertEquals(activity.getString(R.string.dialog_pwd_gen_success), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }
}
