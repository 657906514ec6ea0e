/*
 * Exercises AccountDatabase as the account screens use it. The test creates the MiniDB table
 * itself, inserts one client, checks hasEntry for a real id and for a quoted look-alike, then
 * updates the row. It reads the row back with a raw query to see which columns changed.
 */
package com.DaldaNex.V.X.your_Facebook.Utility.Tools.MultiAcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The account store as the sign-in screens call it: their table, a new account, a changed cookie, read back. */
@RunWith(RobolectricTestRunner.class)
public class AccountDatabaseTest {

    @Test
    public void writesAnAccountAndKeepsUnchangedFieldsOnUpdate() {
        AccountDatabase db = new AccountDatabase(RuntimeEnvironment.getApplication(), "MiniDB.sqlite", null, 1);
        // The schema is created by the caller, not by AccountDatabase, so every test that uses the
        // store issues this statement first.
        db.execSql("CREATE TABLE IF NOT EXISTS MiniDB(Id INTEGER PRIMARY KEY AUTOINCREMENT, ClientID VARCHAR, name VARCHAR, image VARCHAR, cover VARCHAR, info_cok VARCHAR)");
        assertFalse(db.hasEntry("MiniDB", "ClientID", "1001"));

        db.insertClient("1001", "Ann O'Neil", "https://127.0.0.1/a.jpg", "https://127.0.0.1/c.jpg", "c_user=1001; xs=1");
        assertTrue(db.hasEntry("MiniDB", "ClientID", "1001"));
        // A value carrying quotes and an OR clause matches nothing, so hasEntry compares the whole
        // string with the column value.
        assertFalse(db.hasEntry("MiniDB", "ClientID", "1001' OR '1'='1"));

        // Passing "Mo_Ndrysho" for name, image and cover leaves those columns as they were, while
        // the cookie is replaced, as the reads below show.
        db.update("1001", "Mo_Ndrysho", "Mo_Ndrysho", "Mo_Ndrysho", "c_user=1001; xs=2");
        try (Cursor row = db.getReadableDatabase().rawQuery("SELECT name, image, cover, info_cok FROM MiniDB WHERE ClientID = ?", new String[]{"1001"})) {
            assertTrue(row.moveToFirst());
            assertEquals("Ann O'Neil", row.getString(0));
            assertEquals("https://127.0.0.1/a.jpg", row.getString(1));
            assertEquals("https://127.0.0.1/c.jpg", row.getString(2));
            assertEquals("c_user=1001; xs=2", row.getString(3));
            // The update changed the existing row in place: there is still exactly one row for the
            // id.
            assertEquals(1, row.getCount());
        }
        db.closeDatabase();
    }
}
