package com.exam.provids.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.exam.provids.db.DBSiteMod;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

import a.b.h.e.d0.g_2;
import app.download.db.SiteDao;
import app.download.db.Tab;
import app.download.db.TabDao;
import app.download.db.VideoDao;
import app.download.db.VideoItem;
import app.download.state.AppFlags;
import app.download.state.ListType;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void freshStartCreatesTablesAndDaosReadBack() {
        VideoItem video = new VideoItem();
        video.title = "clip";
        video.downloadStatus = 2;
        long videoId = ((VideoDao) g_2.b(0)).insertEntity(video);
        assertTrue(videoId > 0);
        assertEquals(1, ((VideoDao) g_2.b(0)).findDownloading().size());
    }
}
