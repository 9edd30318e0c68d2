/*
 * Opens a private SQLite database named failedRequest at schema version 1 and, on first open,
 * creates one table with an autoincrement id and non-null url, params and integer method columns.
 */
package io.draveza.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FailedRequestDb extends SQLiteOpenHelper {

    private static final String DB_NAME = "failedRequest";

    public FailedRequestDb(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE failedRequest (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "url VARCHAR not null, " +
                "params VARCHAR not null, " +
                "method INTEGER not null)");
    }


    /**
     * Upgrade does nothing, so raising the version above 1 leaves the existing table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }
}
