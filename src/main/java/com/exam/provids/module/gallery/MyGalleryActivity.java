package com.exam.provids.module.gallery;

import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import android.os.Bundle;
import android.view.MenuItem;

import app.gallery.GalleryFragment;

import com.exam.provids.R;

public class MyGalleryActivity extends AppCompatActivity {

    public GalleryFragment galleryFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_gallery);

        // show home navigation in the action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // A recreated activity keeps the fragment restored from its saved state.
        if (savedInstanceState != null) {
            galleryFragment = (GalleryFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            return;
        }

        // create new fragment instance
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();
        // Both keys are present, but their values are null.
        args.putString("param1", null);
        args.putString("param2", null);
        fragment.setArguments(args);
        galleryFragment = fragment;

        // add fragment
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // With a null tag, the fragment can't be found by tag, so it is reached through
        // galleryFragment or its container id.
        transaction.add(R.id.fragment_container, galleryFragment, null);
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // override default navigation icon (home) click action
        switch (item.getItemId()) {
            // Home closes this activity instead of doing up navigation. Returning true marks the
            // item as handled.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
