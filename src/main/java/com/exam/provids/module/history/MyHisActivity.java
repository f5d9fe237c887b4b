package com.exam.provids.module.history;

import a.b.h.a.s;
import a.b.i.a.n;

import android.os.Bundle;

import app.history.HistoryFragment;

import com.exam.provids.R;

public class MyHisActivity extends n {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_his);

        // create new fragment instance
        HistoryFragment fragment = new HistoryFragment();

        // add fragment
        s transaction = h().a();
        // Added under HistoryFragment.TAG so it can be found later by that tag. No field keeps a
        // reference.
        transaction.a(R.id.fragment_container, fragment, HistoryFragment.TAG);
        transaction.a();
    }

}
