/*
 * Opens the app's SQLite database and creates its tables through statements defined in
 * SQLUtilityHelper. onCreate builds nine tables on a fresh install. onUpgrade drops those same
 * tables and builds them again, so raising the version deletes all locally stored rows. A shared
 * instance comes from getHelper.
 */
package com.lanletia.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Raising this number runs onUpgrade on existing installs, which wipes every table listed
     * below.
     */
    private static final int DATABASE_VERSION = 7;
    private static final String DATABASE_NAME = "DB_EXAMPLE_AGENCY";
    private static DBHelper instance;

    /**
     * Synchronized, so concurrent first calls create a single shared helper.
     */
    static synchronized DBHelper getHelper(Context context) {
        if (instance == null)
            instance = new DBHelper(context);
        return instance;
    }

    public DBHelper(Context context) {
        // Passing a null cursor factory means the default cursors are used.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet; existing databases are changed
        // through onUpgrade instead.
        db.execSQL(SQLUtilityHelper.CREATE_TBL_CONTACTS);
        db.execSQL(SQLUtilityHelper.CREATE_TBL_USER);
        db.execSQL(SQLUtilityHelper.CREATE_TBL_KEYWORDS);
        db.execSQL(SQLUtilityHelper.CREATE_TBL_JOBS);
        db.execSQL(SQLUtilityHelper.CREATE_TBL_MATCHES);
        db.execSQL(SQLUtilityHelper.CREATE_TBL_STATE);
        db.execSQL(SQLUtilityHelper.CREATE_TBL_CITY);
        db.execSQL(SQLUtilityHelper.CREATE_TBL_JOB_ALERTS_MATCHES_ANALYTICS);
        db.execSQL(SQLUtilityHelper.CREATE_TBL_APPLIED_JOBS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every table is dropped whatever the old and new versions are, so no data is migrated. IF
        // EXISTS keeps this working even if a table was never created.
        db.execSQL("DROP TABLE IF EXISTS " + SQLUtilityHelper.TBL_CONTACTS);
        db.execSQL("DROP TABLE IF EXISTS " + SQLUtilityHelper.TBL_USER);
        db.execSQL("DROP TABLE IF EXISTS " + SQLUtilityHelper.TBL_KEYWORDS);
        db.execSQL("DROP TABLE IF EXISTS " + SQLUtilityHelper.TBL_JOBS);
        db.execSQL("DROP TABLE IF EXISTS " + SQLUtilityHelper.TBL_MATCHES);
        db.execSQL("DROP TABLE IF EXISTS " + SQLUtilityHelper.TBL_STATE);
        db.execSQL("DROP TABLE IF EXISTS " + SQLUtilityHelper.TBL_CITY);
        db.execSQL("DROP TABLE IF EXISTS " + SQLUtilityHelper.TBL_JOB_ALERTS_MATCHES_ANALYTICS);
        db.execSQL("DROP TABLE IF EXISTS " + SQLUtilityHelper.TBL_APPLIED_JOBS);

        // The tables are rebuilt with the same statements and in the same order as onCreate, so an
        // upgraded database has the same schema as a new one.
        db.execSQL(SQLUtilityHelper.CREATE_TBL_CONTACTS);
        db.execSQL(SQLUtilityHelper.CREATE_TBL_USER);
        db.execSQL(SQLUtilityHelper.CREATE_TBL_KEYWORDS);
        db.execSQL(SQLUtilityHelper.CREATE_TBL_JOBS);
        db.execSQL(SQLUtilityHelper.CREATE_TBL_MATCHES);
        db.execSQL(SQLUtilityHelper.CREATE_TBL_STATE);
        db.execSQL(SQLUtilityHelper.CREATE_TBL_CITY);
        db.execSQL(SQLUtilityHelper.CREATE_TBL_JOB_ALERTS_MATCHES_ANALYTICS);
        db.execSQL(SQLUtilityHelper.CREATE_TBL_APPLIED_JOBS);
    }
}
