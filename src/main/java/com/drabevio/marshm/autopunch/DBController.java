/*
 * Keeps one process-wide SQLite helper for the offline database, whose file name comes from
 * DacamUtil. The schema version is 1 and the create and upgrade hooks are empty, so no tables are
 * made here.
 */
package com.drabevio.marshm.autopunch;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBController extends SQLiteOpenHelper {

    private static DBController _dbcnt=null;
    /**
     * Caches one DBController per process. The context given on the first call is the one kept.
     */
    public static DBController getInstance(Context applicationcontext){
        if(_dbcnt==null){
            _dbcnt = new DBController(applicationcontext);
        }
        return _dbcnt;
    }

    public DBController(Context applicationcontext) {
        super(applicationcontext, DacamUtil.getOfflineDBName(applicationcontext), null, 1);
        // Calling getWritableDatabase in the constructor opens, or creates, the database file as
        // soon as the helper is built.
        this.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }
}
