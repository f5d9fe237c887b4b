/*
 * Covers two behaviours of the downloads screens. Six single-fragment activities are checked to
 * keep exactly one fragment in their container after save and restore. The gallery is checked to
 * hand completed, unlocked downloads to a three-column ZGridActivity and then finish. Rows are
 * inserted straight through the video DAO, so the gallery reads whatever this test stores.
 */
package com.exam.provids.module.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;

import com.exam.provids.R;
import com.exam.provids.module.bookmark.MyBookmarkActivity;
import com.exam.provids.module.history.MyHisActivity;
import com.exam.provids.module.mydownload.MyDownloadActivity;
import com.exam.provids.module.pwd.PwdActivity;
import com.exam.provids.module.setup.SetupActivity;
import com.mzelzoghbi.zgallery.activities.ZGridActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import app.download.db.VideoDao;
import app.download.db.VideoItem;
import app.download.state.TaskState;
import app.util.AppUtil;

@RunWith(RobolectricTestRunner.class)
public class MyGalleryActivityTest {

    /**
     * Inserts one row under /sdcard/Download with the state's code. A null or empty password
     * counts as unlocked in the expectations below.
     */
    private static void download(String name, TaskState state, String password) {
        VideoItem video = new VideoItem();
        video.parent = "/sdcard/Download";
        video.fileName = name;
        video.downloadStatus = state.code;
        video.password = password;
        ((VideoDao) AppUtil.getDao(AppUtil.VIDEO)).insertEntity(video);
    }

    /** Rotation recreates each fragment screen from its saved state: the restored fragment is the one shown. */
    @Test
    public void recreatedScreensShowOnlyTheirRestoredFragment() {
        // Each type goes through a full lifecycle and state save, then a fresh controller is
        // created from that bundle.
        for (Class<? extends AppCompatActivity> type : Arrays.asList(MyGalleryActivity.class, MyBookmarkActivity.class,
                MyHisActivity.class, MyDownloadActivity.class, PwdActivity.class, SetupActivity.class)) {
            Bundle saved = new Bundle();
            Robolectric.buildActivity(type).setup().pause().stop().saveInstanceState(saved).destroy();
            ActivityController<? extends AppCompatActivity> again = Robolectric.buildActivity(type).create(saved);
            FragmentManager manager = again.get().getSupportFragmentManager();
            // Captured right after create, before start, so this is the fragment the manager
            // restored from the bundle and not one the activity might add later.
            Fragment restored = manager.findFragmentById(R.id.fragment_container);
            again.start().postCreate(saved).resume();
            // Runs pending main-looper work, so any fragment transaction the activity posted has
            // already been applied before counting.
            shadowOf(Looper.getMainLooper()).idle();
            // Counts fragments sitting in the container. A duplicate added on top of the restored
            // one would make this 2.
            int shown = 0;
            for (Fragment fragment : manager.getFragments()) {
                shown += fragment.getId() == R.id.fragment_container ? 1 : 0;
            }
            assertEquals(type.getSimpleName(), 1, shown);
            assertSame(type.getSimpleName(), restored, manager.findFragmentById(R.id.fragment_container));
            // These two activities also keep a field that must point at the restored fragment
            // rather than a new instance.
            if (again.get() instanceof MyGalleryActivity) {
                assertSame(restored, ((MyGalleryActivity) again.get()).galleryFragment);
            } else if (again.get() instanceof MyDownloadActivity) {
                assertSame(restored, ((MyDownloadActivity) again.get()).downloadFragment);
            }
        }
    }

    @Test
    public void opensCompletedUnlockedDownloadsAsGridUnderGalleryTitle() throws Exception {
        // Of the four rows, only first and second are done and have no non-empty password. The
        // locked and partial rows must be left out.
        download("first.mp4", TaskState.DONE, null);
        download("locked.mp4", TaskState.DONE, "1234");
        download("partial.mp4", TaskState.DOWNLOADING, null);
        download("second.mp4", TaskState.DONE, "");

        MyGalleryActivity activity = Robolectric.buildActivity(MyGalleryActivity.class).setup().get();
        Intent grid = null;
        // Polls for up to about 5 s (250 × 20 ms), since the gallery opens the grid only after
        // loading the rows asynchronously.
        for (int i = 0; i < 250 && grid == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            grid = shadowOf(activity).getNextStartedActivity();
        }
        assertTrue(activity.isFinishing());
        assertEquals(ZGridActivity.class.getName(), grid.getComponent().getClassName());
        // The expected order lists the later insert first: second.mp4, then first.mp4.
        assertEquals(Arrays.asList("/sdcard/Download/second.mp4", "/sdcard/Download/first.mp4"),
                grid.getStringArrayListExtra("images"));

        ZGridActivity screen = Robolectric.buildActivity(ZGridActivity.class, grid).setup().get();
        assertEquals("Gallery", screen.toolbar.getTitle());
        assertEquals(3, screen.grid.getNumColumns());
        assertEquals(2, screen.grid.getAdapter().getCount());
        View root = screen.getWindow().getDecorView();
        DisplayMetrics display = screen.getResources().getDisplayMetrics();
        // Measures and lays out the window at the display size so the grid creates its child tiles
        // with real bounds before they are checked.
        root.measure(View.MeasureSpec.makeMeasureSpec(display.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(display.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, display.widthPixels, display.heightPixels);
        // two square tiles, each near a third of the width, with a gap between them
        assertEquals(2, screen.grid.getChildCount());
        View first = screen.grid.getChildAt(0), second = screen.grid.getChildAt(1);
        assertEquals(first.getWidth(), first.getHeight());
        // With three columns each tile should be near a third of the width, so more than a quarter
        // rules out a single crushed column.
        assertTrue(first.getWidth() > display.widthPixels / 4);
        assertTrue(second.getLeft() > first.getRight());
    }
}
