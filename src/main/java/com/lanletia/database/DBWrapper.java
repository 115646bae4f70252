package com.lanletia.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Gives subclasses the shared database, already open and writable.
 */
public class DBWrapper {

    protected SQLiteDatabase database;

    public DBWrapper(Context context) {
        database = DBHelper.getHelper(context).getWritableDatabase();
    }
}
