/*
 * Runs against MyApplication as Robolectric starts it and checks what start-up leaves in place.
 * This covers the database and the DAOs reached through AppUtil.getDao, upgrades of older database
 * files, AppFlags.debugMode as chosen from the installer package, and the messaging topics.
 * StoreInstalledApp replaces the application for one test, so the installer is already set when
 * MyApplication.onCreate reads it. AppFlags.debugMode is static, so it is reset after every test.
 */
package com.exam.provids.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;

import com.exam.provids.db.DBSiteMod;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.database.annotation.Column;
import app.database.annotation.Entity;
import app.database.annotation.EntityDao;
import app.database.annotation.Table;
import app.download.db.SiteDao;
import app.download.db.Tab;
import app.download.db.TabDao;
import app.download.db.VideoDao;
import app.download.db.VideoItem;
import app.download.state.AppFlags;
import app.download.state.ListType;
import app.download.state.SourceType;
import app.download.state.TaskState;
import app.util.AppUtil;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    /** The app as a store installs it: the installer package is set before start-up. */
    public static class StoreInstalledApp extends MyApplication {
        @Override
        public void onCreate() {
            // This must come before super.onCreate, because start-up decides debugMode from the
            // installer; setting it afterwards would not change the flag.
            getPackageManager().setInstallerPackageName(getPackageName(), "com.android.vending");
            super.onCreate();
        }
    }

    /** A row whose column takes its field's name. */
    @Table(name = "NOTE_TABLE")
    public static class Note extends Entity {
        /**
         * The empty name is the case under check: the raw query below finds the column by the
         * field name body.
         */
        @Column(name = "")
        public String body;
    }

    @After
    public void resetFlag() {
        // StoreInstalledApp turns this static flag on, so without the reset a later test in the
        // same process could start with it already set.
        AppFlags.debugMode = false;
    }

    @Test
    public void freshStartCreatesTablesThatDaosReadBack() {
        VideoItem video = new VideoItem();
        video.title = "clip";
        video.downloadStatus = TaskState.DOWNLOADING.code;
        video.downloadId = 7;
        // insertEntity returns the new row id, which is positive on success. findDownloading then
        // finds the row by its DOWNLOADING status.
        assertTrue(((VideoDao) AppUtil.getDao(AppUtil.VIDEO)).insertEntity(video) > 0);
        assertEquals("clip", ((VideoDao) AppUtil.getDao(AppUtil.VIDEO)).findDownloading().get(0).title);

        DBSiteMod site = new DBSiteMod();
        site.setTitle("Example");
        site.setUrl("http://www.example.com");
        site.setType(ListType.BOOKMARK.code);
        assertTrue(((SiteDao) AppUtil.getDao(AppUtil.SITE)).insertEntity(site) > 0);
        assertEquals("Example", ((SiteDao) AppUtil.getDao(AppUtil.SITE)).findBookmark("http://www.example.com").getTitle());
        // A bookmark row is kept apart from history, so the history list stays empty.
        assertTrue(((SiteDao) AppUtil.getDao(AppUtil.SITE)).getHistory().isEmpty());

        Tab tab = new Tab();
        tab.url = "http://www.example.com";
        tab.current = 1;
        long tabId = ((TabDao) AppUtil.getDao(AppUtil.TAB)).insertEntity(tab);
        // current = 1 marks the tab that getCurrentTab returns, so its id matches the inserted
        // one.
        assertEquals(tabId, ((TabDao) AppUtil.getDao(AppUtil.TAB)).getCurrentTab().getId());
    }

    @Test
    public void newTabWithoutThumbnailParcelsAndReadsBack() {
        Tab tab = new Tab();
        tab.url = "http://www.example.com";
        Parcel parcel = Parcel.obtain();
        tab.writeToParcel(parcel, 0);
        // Reading must start where writing began, so the position goes back to 0 before
        // createFromParcel.
        parcel.setDataPosition(0);
        Tab read = Tab.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("http://www.example.com", read.url);
        // A tab written without a thumbnail reads back with a null bitmap.
        assertNull(read.bitmap);
    }

    @Test
    public void columnNamedAfterItsFieldIsCreatedAndWritten() {
        EntityDao<Note> dao = new EntityDao<>(Note.class, MyApplication.database, RuntimeEnvironment.getApplication());
        // NOTE_TABLE is not part of the app's schema, so it is created here on the app's database
        // before the insert.
        dao.createTable(dao.database);
        Note note = new Note();
        note.body = "hello";
        note.setId(dao.insertEntity(note));
        Cursor cursor = dao.database.rawQuery("SELECT body FROM NOTE_TABLE WHERE _id = ?", new String[]{String.valueOf(note.getId())});
        assertTrue(cursor.moveToFirst());
        assertEquals("hello", cursor.getString(0));
        cursor.close();
    }

    @Test
    public void oldDatabasesAreUpgradedWithRowsKept() {
        // Each pass rebuilds the file at an older version. Version 1 has only the title column,
        // and version 2 adds the download columns as TEXT.
        for (int version = 1; version <= 2; version++) {
            Context context = RuntimeEnvironment.getApplication();
            // The application's open handle is closed before its file is deleted and replaced.
            MyApplication.database.close();
            File file = context.getDatabasePath("com.exam.provids.db");
            SQLiteDatabase.deleteDatabase(file);
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
            String columns = version == 1 ? "" : ", col_download_id TEXT, col_download_processor TEXT,"
                    + " col_download_size TEXT, col_password TEXT, col_name_archive TEXT, col_download_time TEXT";
            old.execSQL("CREATE TABLE VID_TABLE (_id INTEGER PRIMARY KEY AUTOINCREMENT, col_title TEXT" + columns + ")");
            old.execSQL("INSERT INTO VID_TABLE (col_title) VALUES (?)", new Object[]{"kept"});
            old.setVersion(version);
            old.close();

            ((MyApplication) context).initDatabase();

            Cursor cursor = MyApplication.database.database.rawQuery(
                    "SELECT col_title, col_download_id, col_name_archive, col_source FROM VID_TABLE", null);
            assertTrue(cursor.moveToFirst());
            assertEquals("kept", cursor.getString(0));
            // Neither old layout has col_source, so after the upgrade the kept row reads
            // SourceType.DOWNLOAD.code there.
            assertEquals(SourceType.DOWNLOAD.code, cursor.getInt(3));
            cursor.close();
            // Both passes end at version 3, so the upgrade reaches the current layout from either
            // start.
            assertEquals(3, MyApplication.database.database.getVersion());
        }
    }

    @Test
    public void sideloadedStartKeepsMonetisedModeOffAndSubscribesTopics() {
        assertFalse(AppFlags.debugMode);
        // A sideloaded start leaves debugMode off but still subscribes both the package topic and
        // the version topic.
        assertTrue(FirebaseMessaging.getInstance().topics.contains("com.exam.provids"));
        assertTrue(FirebaseMessaging.getInstance().topics.contains("4.2"));
    }

    @Test
    @Config(application = StoreInstalledApp.class)
    public void storeInstallTurnsMonetisedModeOn() {
        assertTrue(AppFlags.debugMode);
    }

    @Test
    public void staleTopicsAreUnsubscribedBeforeTheCurrentOnes() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // Clearing first leaves only the two stale topics, so the checks below see only what
        // initSettings changed.
        FirebaseMessaging.getInstance().topics.clear();
        FirebaseMessaging.getInstance().subscribeToTopic("com.other.app");
        FirebaseMessaging.getInstance().subscribeToTopic("4.1");
        // The stored app id and topic version name are the old values that initSettings compares
        // with the current ones to choose which topics to drop.
        app.getSharedPreferences("com.exam.provids", Context.MODE_PRIVATE).edit()
                .putString("pref_key_app_id", "com.other.app")
                .putString("pref_key_topic_version_name", "4.1").commit();

        app.initSettings();

        List<String> topics = new ArrayList<>(FirebaseMessaging.getInstance().topics);
        assertFalse(topics.contains("com.other.app"));
        assertFalse(topics.contains("4.1"));
        assertTrue(topics.contains("com.exam.provids"));
        assertTrue(topics.contains("4.2"));
    }
}
