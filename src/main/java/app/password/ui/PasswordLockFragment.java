/*
 * Shows a numeric lock pad from the BlurLockView library as a dialog fragment and drives it by an
 * integer mode read from the arguments. Mode 1 collects a new six-digit password. Mode 2 first
 * checks the current one and then switches itself to mode 1, and any other mode checks the current
 * one as a confirmation. The pad's callbacks finish the host activity with RESULT_OK, storing the
 * entry first when it is a new password, or finish it without setting a result when the right
 * button is pressed.
 */
package app.password.ui;

import android.support.v4.app.DialogFragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.ads.Prefs;
import app.util.AppUtil;

import com.nightonke.blurlockview.Password;

import com.exam.provids.R;
import com.nightonke.blurlockview.BlurLockView;

public class PasswordLockFragment extends DialogFragment implements
        BlurLockView.OnButtonClickListener,
        BlurLockView.OnPasswordInputListener {

    public Activity         activity;

    /**
     * Holds the mode from the "TYPE" argument. It stays 0 without arguments, which counts like any
     * value other than 1 or 2, as a confirmation. correct() can change it from 2 to 1.
     */
    public int type = 0;
    public BlurLockView blurLockView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            // getInt returns 0 when the key is missing, so a bundle without "TYPE" also gives the
            // confirmation mode.
            type = getArguments().getInt("TYPE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pwd_dialog, container, false);
        blurLockView = view.findViewById(R.id.blurlockview);
        blurLockView.setType(Password.NUMBER, true);
        blurLockView.setOnButtonClickListener(this);
        blurLockView.setOnPasswordInputListener(this);
        blurLockView.setLeftButton(null);
        blurLockView.setRightButton(getString(R.string.pwd_right_button));
        blurLockView.setBlurredView(view.findViewById(R.id.image_view));
        // 1: enter a new password, 2: check the current one, otherwise: confirm it
        if(type == 1) {
            // Mode 1 sets no password to match, only a fixed entry length of 6.
            blurLockView.setPasswordLength(6);
            blurLockView.setTitle(getString(R.string.pwd_gen_title));
        } else if(type == 2) {
            // Modes other than 1 load the stored password as the one the entry must match.
            blurLockView.setCorrectPassword(Prefs.getProtectPassword(activity));
            blurLockView.setTitle(getString(R.string.pwd_current_title));
        } else {
            blurLockView.setCorrectPassword(Prefs.getProtectPassword(activity));
            blurLockView.setTitle(getString(R.string.pwd_confirm_title));
        }
        blurLockView.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.activity = (Activity) context;
    }

    /** Type 2 checked the current password: a new one of 6 digits is entered next. Else confirmed. */
    @Override
    public void correct(String inputPassword) {
        if(type == 2) {
            type = 1;
            blurLockView.setPasswordLength(6);
            blurLockView.setTitle(getString(R.string.pwd_gen_title));
        } else {
            // setResult comes before finish so that the caller receives RESULT_OK. This ends the
            // whole host activity, not just the fragment.
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    /** The pad has cleared the entry for another try. */
    @Override
    public void incorrect(String inputPassword) {
        AppUtil.showToast(activity, getString(R.string.pwd_incorrect));
    }

    /** A new password (type 1, or type 2 after the check) is finished: it is stored. */
    @Override
    public void input(String inputPassword) {
        // Stored before finishing, so the caller can read the new value from Prefs as soon as it
        // gets RESULT_OK.
        Prefs.setProtectPassword(activity, inputPassword);
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    /** The right button leaves without a result. */
    @Override
    public void onRightButtonClick() {
        // Because setResult is not called here, the caller receives whatever result was set
        // earlier, which is RESULT_CANCELED by default.
        activity.finish();
    }
}
