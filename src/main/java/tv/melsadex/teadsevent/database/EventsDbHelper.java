/*
 * Opens the "melsadex" SQLite database at schema version 2 and defines its single events table,
 * whose rows hold a URL plus timing columns that the store fills with epoch milliseconds.
 * Upgrading from an older version drops the table and creates it again, so every stored row is
 * lost. getWritableDatabase returns null instead of throwing when SQLite cannot open the file, so
 * callers must check for null.
 */
package tv.melsadex.teadsevent.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;

import tv.melsadex.teadsevent.utils.MelsadexLog;

public class EventsDbHelper extends SQLiteOpenHelper {

    public EventsDbHelper(Context context) {
        // Passing the application context keeps the helper from holding on to the activity or
        // service it was given.
        super(context.getApplicationContext(), "melsadex", null, 2);
    }

    /**
     * Columns declared with DEFAULT 0 hold zero when an insert omits them, as insert does for
     * lastSending when the event has none.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder createTableQuery = new StringBuilder();
        createTableQuery.append("create table events( ");
        createTableQuery.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
        createTableQuery.append("url TEXT NOT NULL,");
        createTableQuery.append("creationDate INTEGER NOT NULL,");
        createTableQuery.append("lastSending INTEGER DEFAULT 0,");
        createTableQuery.append("nextSending INTEGER DEFAULT 0,");
        createTableQuery.append("maxSending INTEGER DEFAULT 0, ");
        createTableQuery.append("retryCount INTEGER DEFAULT 0, ");
        createTableQuery.append("state INTEGER DEFAULT 0");
        createTableQuery.append(");");
        String sql = createTableQuery.toString();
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

    /**
     * There is no migration step: any version change drops the events table and rebuilds it empty.
     */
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
