package com.exam.provids.module.mydownload;

import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import android.os.Bundle;
import android.view.MenuItem;

import app.download.search.MyDownloadFragment;

import com.exam.provids.R;

public class MyDownloadActivity extends AppCompatActivity {

    public MyDownloadFragment downloadFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_download);
        // show home navigation in the action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // A recreated activity keeps the fragment restored from its saved state.
        if (savedInstanceState != null) {
            downloadFragment = (MyDownloadFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            return;
        }

        // Kept in a field and added with a null tag, so this field and the container id are the
        // handles on the fragment.
        downloadFragment = new MyDownloadFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, downloadFragment, null);
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // override default navigation icon (home) click action
        switch (item.getItemId()) {
            // Home finishes the activity, and every other item goes to the default handling.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
