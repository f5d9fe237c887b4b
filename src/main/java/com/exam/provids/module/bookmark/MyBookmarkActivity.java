/*
 * Shows the bookmark screen: it sets a layout holding a fragment container and, on first creation
 * only, puts a new BookmarkFragment into it.
 */
package com.exam.provids.module.bookmark;

import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import android.os.Bundle;

import app.bookmark.BookmarkFragment;

import com.exam.provids.R;

public class MyBookmarkActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark);
        // A recreated activity keeps the fragment restored from its saved state.
        if (savedInstanceState != null) return;

        final BookmarkFragment bookmarkFragment = BookmarkFragment.newInstance();
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Using replace clears whatever already sits in fragment_container, and the tag lets the
        // fragment be found again later through BookmarkFragment.TAG.
        transaction.replace(R.id.fragment_container, bookmarkFragment, BookmarkFragment.TAG);
        transaction.commit();
    }


}
