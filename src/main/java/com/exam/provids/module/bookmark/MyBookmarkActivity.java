package com.exam.provids.module.bookmark;

import a.b.h.a.s;
import a.b.i.a.n;

import android.os.Bundle;

import app.bookmark.BookmarkFragment;

import com.exam.provids.R;

public class MyBookmarkActivity extends n {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set the layout first, because the fragment is placed into R.id.fragment_container, which
        // must already exist.
        setContentView(R.layout.activity_bookmark);

        final BookmarkFragment bookmarkFragment = BookmarkFragment.newInstance();
        final s transaction = h().a();
        transaction.a(R.id.fragment_container, bookmarkFragment, BookmarkFragment.TAG);
        transaction.a();
    }


}
