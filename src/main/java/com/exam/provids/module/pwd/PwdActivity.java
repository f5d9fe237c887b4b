/*
 * Hosts a PasswordLockFragment in fragment_container. It passes the launching intent's
 * key_pwd_type extra to the fragment as its "TYPE" argument.
 */
package com.exam.provids.module.pwd;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import android.os.Bundle;

import com.exam.provids.R;

import app.password.ui.PasswordLockFragment;

public class PwdActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwd);
        // A recreated activity keeps the fragment restored from its saved state.
        if (savedInstanceState != null) return;

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        // Falls back to 1 when the intent carries no key_pwd_type extra.
        int pwdType = getIntent().getIntExtra("key_pwd_type", 1);
        Fragment fragment = new PasswordLockFragment();
        Bundle args = new Bundle();
        args.putInt("TYPE", pwdType);
        fragment.setArguments(args);
        // Added without a tag, so it can only be found by its container id.
        fragmentTransaction.add(R.id.fragment_container, fragment, null);
        fragmentTransaction.commit();
    }


}
