/*
 * Creates the SQLite schema for saved recordings: one table with an autoincrement id, followed by
 * TEXT, INTEGER, TEXT and INTEGER columns that match Recording's four fields in order and type.
 */
package com.gallanex.funeffects.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RecordingDbHelper extends SQLiteOpenHelper{

    public RecordingDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version){
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("Create table grabaciones(_ID INTEGER primary key autoincrement,ruta TEXT,seleccion INTEGER,fechahora TEXT,duracion INTEGER)");
    }

    /**
     * A version increase runs this empty body and leaves the existing table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
