package tv.melsadex.teadsevent.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;

import tv.melsadex.teadsevent.utils.MelsadexLog;

public class EventsDbHelper extends SQLiteOpenHelper {

    public EventsDbHelper(Context context) {
        // The application context keeps the helper from holding an Activity. Raising the schema
        // version, now 2, triggers onUpgrade.
        super(context.getApplicationContext(), "melsadex", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder countryTableCreateQuery = new StringBuilder();
        countryTableCreateQuery.append("create table events( ");
        countryTableCreateQuery.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
        countryTableCreateQuery.append("url TEXT NOT NULL,");
        countryTableCreateQuery.append("creationDate INTEGER NOT NULL,");
        // Time columns hold epoch milliseconds, and 0 stands for unset.
        countryTableCreateQuery.append("lastSending INTEGER DEFAULT 0,");
        countryTableCreateQuery.append("nextSending INTEGER DEFAULT 0,");
        countryTableCreateQuery.append("maxSending INTEGER DEFAULT 0, ");
        countryTableCreateQuery.append("retryCount INTEGER DEFAULT 0, ");
        countryTableCreateQuery.append("state INTEGER DEFAULT 0");
        countryTableCreateQuery.append(");");
        String sql = countryTableCreateQuery.toString();
        db.execSQL(sql);
    }

    @Override
    @Nullable
    public SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase sqLiteDatabase;
        try {
            sqLiteDatabase = super.getWritableDatabase();
        } catch (SQLiteException sqle) {
            sqLiteDatabase = null;
        }
        return sqLiteDatabase;
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        MelsadexLog.verbose("EventsDbHelper", "Upgrading events db from version " + oldVersion + " to " + newVersion);
        String sql = "DROP TABLE IF EXISTS events";
        sqLiteDatabase.execSQL(sql);
        onCreate(sqLiteDatabase);
    }

    @Override
    public synchronized void close() {
        super.close();
    }
}
