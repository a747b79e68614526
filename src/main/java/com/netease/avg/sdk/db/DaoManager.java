package com.netease.avg.sdk.db;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.netease.avg.sdk.db.gen.ArchiveDataBeanDao;
import com.netease.avg.sdk.db.gen.DaoSession;

import org.greenrobot.greendao.database.StandardDatabase;

/**
 * Singleton owner of the SDK's SQLite database and its greenDAO session. The database is opened
 * once, by whichever of init and init1 runs first; later calls keep the open session.
 */
public class DaoManager {
    private static final String DB_NAME = "avg_sdk.db";
    private static final int DB_VERSION = 1;
    private static DaoManager sInstance;

    private DaoSession mDaoSession;

    public static synchronized DaoManager getInstance() {
        if (sInstance == null) {
            sInstance = new DaoManager();
        }
        return sInstance;
    }

    public synchronized void init(Context context) {
        if (mDaoSession == null) {
            SQLiteDatabase db = new OpenHelper(context.getApplicationContext()).getWritableDatabase();
            mDaoSession = new DaoSession(new StandardDatabase(db));
        }
    }

    public void init1(Application application) {
        init(application);
    }

    public DaoSession getDaoSession() {
        return mDaoSession;
    }

    /**
     * Creates the archive table with the database; a version change drops and recreates it.
     */
    private static class OpenHelper extends SQLiteOpenHelper {
        OpenHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            ArchiveDataBeanDao.createTable(new StandardDatabase(db), false);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            ArchiveDataBeanDao.dropTable(new StandardDatabase(db), true);
            onCreate(db);
        }
    }
}
