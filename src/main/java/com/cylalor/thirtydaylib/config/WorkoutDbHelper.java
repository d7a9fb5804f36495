/*
 * Opens the SQLite file "thirtydayfit.db" at schema version 1 and creates a single "workout" table
 * the first time the database is created.
 */
package com.cylalor.thirtydaylib.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WorkoutDbHelper extends SQLiteOpenHelper {
    /**
     * Each row gets an autoincrement _id; uid defaults to 0, and the temp1 to temp6 columns have
     * no constraints.
     */
    private final String createSql = "CREATE TABLE workout (_id INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL"
            + ",uid INTEGER DEFAULT 0"
            + ",date INTEGER"
            + ",during INTEGER"
            + ",category INTEGER"
            + ",level INTEGER"
            + ",day INTEGER"
            + ",temp1 TEXT"
            + ",temp2 TEXT"
            + ",temp3 TEXT"
            + ",temp4 INTEGER"
            + ",temp5 INTEGER"
            + ",temp6 INTEGER"
            + ")";

    public WorkoutDbHelper(Context context) {
        super(context, "thirtydayfit.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(this.createSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
