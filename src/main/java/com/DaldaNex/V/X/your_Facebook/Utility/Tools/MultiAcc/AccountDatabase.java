package com.DaldaNex.V.X.your_Facebook.Utility.Tools.MultiAcc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The signed-in accounts, in the table MiniDB(Id, ClientID, name, image, cover, info_cok) that the
 * screens create with execSql. Values go in as parameters; a field given as "Mo_Ndrysho" ("no
 * change") keeps its stored value on update.
 */
public class AccountDatabase extends SQLiteOpenHelper {

    private static final String KEEP = "Mo_Ndrysho";

    private final Context context;
    private final String databaseName;

    public AccountDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
        this.databaseName = name;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The screens create the table themselves (execSql with their CREATE TABLE IF NOT EXISTS).
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Runs the caller's statement (its own SQL, without values). */
    public void execSql(String sql) {
        getWritableDatabase().execSQL(sql);
    }

    /** Whether a row of the table has the value in the column. */
    public boolean hasEntry(String table, String column, String value) {
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT 1 FROM " + table + " WHERE " + column + " = ? LIMIT 1", new String[]{value})) {
            return cursor.moveToFirst();
        }
    }

    public void insertClient(String clientId, String name, String image, String cover, String cookies) {
        ContentValues values = new ContentValues();
        values.put("ClientID", clientId);
        values.put("name", name);
        values.put("image", image);
        values.put("cover", cover);
        values.put("info_cok", cookies);
        getWritableDatabase().insert("MiniDB", null, values);
    }

    /** Updates the account's row; fields given as "Mo_Ndrysho" stay as they are. */
    public void update(String clientId, String name, String image, String cover, String cookies) {
        ContentValues values = new ContentValues();
        if (!KEEP.equals(name)) values.put("name", name);
        if (!KEEP.equals(image)) values.put("image", image);
        if (!KEEP.equals(cover)) values.put("cover", cover);
        if (!KEEP.equals(cookies)) values.put("info_cok", cookies);
        if (values.size() > 0) {
            getWritableDatabase().update("MiniDB", values, "ClientID = ?", new String[]{clientId});
        }
    }

    public void closeDatabase() {
        close();
    }

    /** Deletes the whole database, for a start over after it could not be opened. */
    public void reset() {
        close();
        context.deleteDatabase(databaseName);
    }
}
