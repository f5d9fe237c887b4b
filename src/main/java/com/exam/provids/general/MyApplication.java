package com.exam.provids.general;

import a.b.f.b_2;
import a.b.app.helper.common.AppUtils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.download.state.AppFlags;
import app.download.state.SourceType;
import app.ads.Prefs;
import c.core.base.DebugConfig;
import app.database.DatabaseConfig;
import app.database.DatabaseHelper;
import app.database.DatabaseManager;
import c.d.a.b.a_2;
import c.k.a.j0.e_2;
import c.k.a.q;

import com.google.firebase.iid.FirebaseInstanceId;

import e.a.a.a.f_2;

import java.net.Proxy;

/**
 * Holds the static instance and database. onCreate runs settings, then database, then network.
 */
public class MyApplication extends b_2 {

    public static MyApplication instance;

    public static DatabaseManager database;

    @Override
    public void onCreate() {
        super.onCreate();
        f_2.a(this, new a_2(), new c.d.a.a_2());
        // Must be set before initSettings and initNetwork, which reach the context through it.
        MyApplication.instance = this;

        // Forced false, so only the first branch can run.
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
        // Database file is "<package>.db" at version 3, e.g. com.exam.provids.db.
        database = new DatabaseManager(getApplicationContext(), new DatabaseHelper(
                this, new DatabaseConfig(getPackageName() + ".db", 3)) {
            @Override
            public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
                // The steps chain: the increment lets a version-1 database also run the version-2
                // step. So 1→3 adds seven columns, and 2→3 adds only col_source.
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
                    // Existing rows get SourceType.DOWNLOAD.code as col_source.
                    String query = "ALTER TABLE VID_TABLE ADD COLUMN col_source INTEGER DEFAULT "
                            + SourceType.DOWNLOAD.code;
                    // A failure is only printed and not rethrown.
                    try {
                        database.execSQL(query);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onCreate(SQLiteDatabase database) {
                // Fresh installs create the tables here and never pass through onUpgrade.
                AppUtils.getTable(0).create(database);
                AppUtils.getTable(1).create(database);
                AppUtils.getTable(2).create(database);
            }
        });
        database.open();
    }

    public final void initSettings() {

        // A stored app id other than this package is logged and cleared. The next block then
        // restores it, so the value always ends as "com.exam.provids".
        if (!android.text.TextUtils.isEmpty(Prefs.getAppId(this)) && !"com.exam.provids".equals(Prefs.getAppId(this))) {
            Prefs.logError(Prefs.getAppId(this));
            Prefs.setAppId(this, "");
        }

        if (android.text.TextUtils.isEmpty(Prefs.getAppId(this))) {
            Prefs.logEvent("com.exam.provids");
            Prefs.setAppId(this, "com.exam.provids");
        }

        // Same rule for the topic version: anything other than "4.2" is logged, cleared, then
        // reset to "4.2".
        if (!android.text.TextUtils.isEmpty(Prefs.getTopicVersionName(this)) && !"4.2".equals(Prefs.getTopicVersionName(this))) {
            Prefs.logError(Prefs.getTopicVersionName(this));
            Prefs.setTopicVersionName(this, "");
        }

        if (android.text.TextUtils.isEmpty(Prefs.getTopicVersionName(this))) {
            Prefs.logEvent("4.2");
            Prefs.setTopicVersionName(this, "4.2");
        }

        Prefs.logDebug("Firebase token", FirebaseInstanceId.getInstance().b());

    }

    public final void initNetwork() {
        e_2.a = DebugConfig.debugMode;
        Context context = (Context) MyApplication.instance.getApplicationContext();
        c.k.a.h0.d_2.a_2 config = new c.k.a.h0.d_2.a_2();
        c.k.a.b0.b_2.a_2 okHttpConfig = new c.k.a.b0.b_2.a_2();
        okHttpConfig.a(15000);
        okHttpConfig.b(15000);
        okHttpConfig.a(Proxy.NO_PROXY);
        config.a(new c.k.a.b0.b_2.b_3(okHttpConfig));
        q.a(context, config);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // onTerminate is not called on production devices, so this close may never run there.
        database.close();
    }

}
