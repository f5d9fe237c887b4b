/*
 * Shows a SettingFragment in fragment_container, adding it only on first creation.
 */
package com.exam.provids.module.setup;

import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import android.os.Bundle;

import com.exam.provids.R;

import app.settings.SettingFragment;

public class SetupActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
        // A recreated activity keeps the fragment restored from its saved state.
        if (savedInstanceState != null) return;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Tagged with SettingFragment.TAG so the fragment manager can look it up by that tag.
        fragmentTransaction.add(R.id.fragment_container,
                new SettingFragment(), SettingFragment.TAG);
        fragmentTransaction.commit();
    }
}
