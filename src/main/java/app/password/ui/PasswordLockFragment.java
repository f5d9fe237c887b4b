package app.password.ui;

import a.b.h.a.d_2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.ads.Prefs;

import c.o.a.j;

import com.exam.provids.R;
import com.nightonke.blurlockview.BlurLockView;

public class PasswordLockFragment extends d_2 implements
        BlurLockView.e_2,
        BlurLockView.f_2 {

    public Activity         activity;

    /**
     * Stays 0 unless "TYPE" is supplied. Bundle.getInt also returns 0 for a missing key, so both
     * cases take the confirm branch.
     */
    public int type = 0;
    public BlurLockView blurLockView;

    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);
        if(h != null) {
            type = h.getInt("TYPE");
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pwd_dialog, container, false);
        blurLockView = view.findViewById(R.id.blurlockview);
        blurLockView.a(j.NUMBER, true);
        // This fragment serves as both the button listener and the password-input listener.
        blurLockView.setOnButtonClickListener(this);
        blurLockView.setOnPasswordInputListener(this);
        blurLockView.setLeftButton(null);
        blurLockView.setRightButton(a(R.string.pwd_right_button));
        blurLockView.setBlurredView(view.findViewById(R.id.image_view));
        // 1: enter a new password, 2: check the current one, otherwise: confirm it
        if(type == 1) {
            // Only this mode sets a length (6) and no correct password. The other two modes check
            // input against the stored password.
            blurLockView.setPasswordLength(6);
            blurLockView.setTitle(a(R.string.pwd_gen_title));
        } else if(type == 2) {
            blurLockView.setCorrectPassword(Prefs.getProtectPassword(activity));
            blurLockView.setTitle(a(R.string.pwd_current_title));
        } else {
            blurLockView.setCorrectPassword(Prefs.getProtectPassword(activity));
            blurLockView.setTitle(a(R.string.pwd_confirm_title));
        }
        blurLockView.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public void a(Context context)
    {
        super.a(context);
        this.activity = (Activity) context;
    }
}
