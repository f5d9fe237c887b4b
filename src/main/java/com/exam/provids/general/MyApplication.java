/*
 * Application entry point that, in order, starts Fabric crash and analytics reporting, publishes
 * itself through a static field, settles the build flags, reconciles Firebase topic subscriptions,
 * opens the SQLite database and configures the FileDownloader library. Other code reaches the
 * context and the database through the static instance and database fields, which are null until
 * onCreate has run those steps. The database opened here is closed in onTerminate.
 */
package com.exam.provids.general;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.download.state.AppFlags;
import app.download.state.SourceType;
import app.ads.Prefs;
import app.DebugConfig;
import app.database.DatabaseConfig;
import app.database.DatabaseHelper;
import app.database.DatabaseManager;
import app.util.AppUtil;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.services.DownloadMgrInitialParams;
import com.liulishuo.filedownloader.util.FileDownloadLog;

import com.google.firebase.iid.FirebaseInstanceId;

import io.fabric.sdk.android.Fabric;

import java.net.Proxy;

public class MyApplication extends MultiDexApplication {

    /**
     * Assigned in onCreate before any init call. initNetwork reads its context through it, so that
     * assignment must come first.
     */
    public static MyApplication instance;

    /**
     * Created and opened by initDatabase; stays null until then.
     */
    public static DatabaseManager database;

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Answers(), new Crashlytics());
        MyApplication.instance = this;

        // Forced to false here, so the else branch never runs and AppFlags.debugMode is set only
        // by the installer check.
        DebugConfig.debugMode = false;
        if (!DebugConfig.debugMode) {
            // An installer package is only set when the app came from a store
            if (!DebugConfig.debugMode && !TextUtils.isEmpty(instance.getPackageManager().getInstallerPackageName(instance.getPackageName()))) {
                AppFlags.debugMode = true;
            }
        } else {
            AppFlags.debugMode = true;
        }

        initSettings();

        initDatabase();

        initNetwork();

    }

    public final void initDatabase() {
        database = new DatabaseManager(getApplicationContext(), new DatabaseHelper(
                this, new DatabaseConfig(getPackageName() + ".db", 3)) {
            @Override
            public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
                // The steps chain: version 1 gets six TEXT columns and its counter is bumped to 2,
                // so the next block also runs. Moving from 1 to 3 therefore applies both steps,
                // while 2 to 3 adds only col_source.
                if (oldVersion == 1) {
                    database.execSQL("ALTER TABLE VID_TABLE ADD COLUMN col_download_id TEXT");
                    database.execSQL("ALTER TABLE VID_TABLE ADD COLUMN col_download_processor TEXT");
                    database.execSQL("ALTER TABLE VID_TABLE ADD COLUMN col_download_size TEXT");
                    database.execSQL("ALTER TABLE VID_TABLE ADD COLUMN col_password TEXT");
                    database.execSQL("ALTER TABLE VID_TABLE ADD COLUMN col_name_archive TEXT");
                    database.execSQL("ALTER TABLE VID_TABLE ADD COLUMN col_download_time TEXT");
                    oldVersion++;
                }
                if (oldVersion == 2) {
                    String query = "ALTER TABLE VID_TABLE ADD COLUMN col_source INTEGER DEFAULT "
                            + SourceType.DOWNLOAD.code;
                    // A failure here, such as the column already existing, is printed and
                    // swallowed, so the upgrade still completes.
                    try {
                        database.execSQL(query);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onCreate(SQLiteDatabase database) {
                // Fresh installs get the three tables from their DAOs; onUpgrade is not run for
                // them.
                AppUtil.getDao(AppUtil.VIDEO).createTable(database);
                AppUtil.getDao(AppUtil.SITE).createTable(database);
                AppUtil.getDao(AppUtil.TAB).createTable(database);
            }
        });
        // Opened straight away, so the static database is usable once onCreate returns.
        database.open();
    }

    public final void initSettings() {

        // A stored app id other than this package is unsubscribed and cleared. The next block then
        // restores it, so the value always ends as "com.exam.provids".
        if (!android.text.TextUtils.isEmpty(Prefs.getAppId(this)) && !"com.exam.provids".equals(Prefs.getAppId(this))) {
            // The old value is unsubscribed before it is cleared, since clearing it first would
            // lose the topic name.
            Prefs.unsubscribeFromTopic(Prefs.getAppId(this));
            Prefs.setAppId(this, "");
        }

        if (android.text.TextUtils.isEmpty(Prefs.getAppId(this))) {
            Prefs.subscribeToTopic("com.exam.provids");
            Prefs.setAppId(this, "com.exam.provids");
        }

        // Same rule for the topic version: anything other than "4.2" is unsubscribed, cleared, then
        // reset to "4.2".
        if (!android.text.TextUtils.isEmpty(Prefs.getTopicVersionName(this)) && !"4.2".equals(Prefs.getTopicVersionName(this))) {
            Prefs.unsubscribeFromTopic(Prefs.getTopicVersionName(this));
            Prefs.setTopicVersionName(this, "");
        }

        if (android.text.TextUtils.isEmpty(Prefs.getTopicVersionName(this))) {
            Prefs.subscribeToTopic("4.2");
            Prefs.setTopicVersionName(this, "4.2");
        }

        // Logs the current Firebase registration token for debugging.
        Prefs.logDebug("Firebase token", FirebaseInstanceId.getInstance().getToken());

    }

    public final void initNetwork() {
        // Follows DebugConfig.debugMode, which onCreate has just set to false, so download logging
        // is off.
        FileDownloadLog.NEED_LOG = DebugConfig.debugMode;
        Context context = MyApplication.instance.getApplicationContext();
        DownloadMgrInitialParams.InitCustomMaker config = new DownloadMgrInitialParams.InitCustomMaker();
        FileDownloadUrlConnection.Configuration connectionConfig = new FileDownloadUrlConnection.Configuration();
        // Both timeouts are 15000 ms, that is 15 seconds. NO_PROXY makes download connections skip
        // any system proxy.
        connectionConfig.connectTimeout(15000);
        connectionConfig.readTimeout(15000);
        connectionConfig.proxy(Proxy.NO_PROXY);
        config.connectionCreator(new FileDownloadUrlConnection.Creator(connectionConfig));
        FileDownloader.init(context, config);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Closes the database opened by initDatabase in onCreate.
        database.close();
    }

}
