package com.exam.provids.module.gallery;

import a.b.h.a.s;
import a.b.i.a.n;

import android.os.Bundle;
import android.view.MenuItem;

import app.gallery.GalleryFragment;

import com.exam.provids.R;

public class MyGalleryActivity extends n {

    public GalleryFragment galleryFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_gallery);

        // show home navigation in the action bar
        n().c(true);
        n().d(true);

        // create new fragment instance
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();
        // Both keys are present, but their values are null.
        args.putString("param1", null);
        args.putString("param2", null);
        fragment.h(args);
        galleryFragment = fragment;

        // add fragment
        s transaction = h().a();
        // With a null tag, the fragment can't be found by tag, so it is reached only through
        // galleryFragment.
        transaction.a(R.id.fragment_container, galleryFragment, null);
        transaction.a();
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
