package com.exam.provids.module.setup;

import a.b.h.a.s;
import a.b.i.a.n;

import android.os.Bundle;

import com.exam.provids.R;

import app.settings.SettingFragment;

public class SetupActivity extends n {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
        s fragmentTransaction = h().a();
        // Added under SettingFragment.TAG so it can be found again by that tag.
        fragmentTransaction.a(R.id.fragment_container,
                new SettingFragment(), SettingFragment.TAG);
        fragmentTransaction.a();
    }
}
