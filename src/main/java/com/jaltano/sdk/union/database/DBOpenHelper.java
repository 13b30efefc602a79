/*
 * Creates and upgrades the SQLite database that stores saved accounts in one table named user.
 * onCreate builds the whole current schema at once, while onUpgrade only adds the tel column to a
 * database made at version 1.
 */
package com.jaltano.sdk.union.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jaltano.sdk.union.common.Log;

public class DBOpenHelper extends SQLiteOpenHelper {

    private static String DBNAME = "bn_game_user_info.db";
    private static int VERSION = 2;

    public DBOpenHelper(Context context) {
        super(context, DBNAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String TEL = "";
        // VERSION is 2, so new databases get the tel column here and never go through onUpgrade.
        if (VERSION == 2) {
            TEL = ", tel VARCHAR(100) NULL";
        }
        String CREATE = "CREATE TABLE user( id varchar(100) NULL, name varchar(100) NULL, pass varchar(100) NULL, status VARCHAR(100) NULL, time VARCHAR(100) NULL, normalPass VARCHAR(100) NULL, reserved1 VARCHAR(100) NULL, reserved2 VARCHAR(100) NULL, reserved3 VARCHAR(100) NULL " + TEL + ")";
        db.execSQL(CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("The Database Needs To Be Updated,　oldVersion : " + oldVersion + ", newVersion : " + newVersion);
        // E.g. oldVersion 1, newVersion 2 runs the ALTER once; a later move from 2 to 3 skips it.
        if (newVersion >= 2 && oldVersion < 2) {
            try {
                String ADD_TEL = "ALTER TABLE user ADD COLUMN tel varchar(100) NULL";
                db.execSQL(ADD_TEL);
                Log.d("The Database Updated Version : 2");
            } catch (Exception e) {
                // A failing ALTER is caught and not rethrown, so opening the database still goes
                // on.
                e.getStackTrace();
            }
        }
    }
}
