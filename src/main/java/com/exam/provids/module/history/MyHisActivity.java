package com.exam.provids.module.history;

import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import android.os.Bundle;

import app.history.HistoryFragment;

import com.exam.provids.R;

public class MyHisActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_his);
        // A recreated activity keeps the fragment restored from its saved state.
        if (savedInstanceState != null) return;

        // create new fragment instance
        HistoryFragment fragment = new HistoryFragment();

        // add fragment
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Added under HistoryFragment.TAG so it can be found later by that tag. No field keeps a
        // reference.
        transaction.replace(R.id.fragment_container, fragment, HistoryFragment.TAG);
        transaction.commit();
    }

}
