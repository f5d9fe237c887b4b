package com.exam.provids.module.pwd;

import a.b.h.a.f_2;
import a.b.h.a.s;
import a.b.i.a.n;

import android.os.Bundle;

import com.exam.provids.R;

import app.password.ui.PasswordLockFragment;

public class PwdActivity extends n {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwd);

        s fragmentTransaction = h().a();

        // The type defaults to 1 when the intent has no key_pwd_type extra. The fragment gets it
        // under the key TYPE.
        int pwdType = getIntent().getIntExtra("key_pwd_type", 1);
        f_2 fragment = new PasswordLockFragment();
        Bundle args = new Bundle();
        args.putInt("TYPE", pwdType);
        fragment.h(args);
        fragmentTransaction.a(R.id.fragment_container, fragment, null);
        fragmentTransaction.a();
    }


}
