/*
 * Tests the NativeFile plugin's database actions against the web view's WebSQL store. Setup
 * registers one page database in Databases.db and fills its leads table with two rows. Each test
 * then drives backupDB, dboperation or clearDB through the host and reads the resulting files back
 * with plain read-only SQLite queries. The backup archive is written under external storage, in
 * the folder given by BACKUP, and restore reads it from there, so in the round-trip test backupDB
 * must run before dboperation.
 */
package com.drabevio.marshm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.drabevio.marshm.autopunch.DacamUtil;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    /**
     * Path relative to external storage whose second segment is the app id a1 set in setup; tests
     * append an archive name such as crm.db.zip.
     */
    private static final String BACKUP = "com.drabevio.bpclcrm/a1/DBBackup/";
    private AppHost host;

    /** The page's WebSQL database crm.db, as the web view keeps it: Databases entry 1, file__0/1. */
    @Before
    public void openWithAPageDatabase() throws Exception {
        host = new AppHost(MainActivity.class);
        // The app id must match the a1 segment of BACKUP, because backupDB is called with no
        // arguments yet its archive is expected in that folder.
        DacamUtil.setCustomerAppid(host.app, "a1");
        SQLiteDatabase registry = registry();
        // Registers id 1 under origin file__0 with the name crm.db twice and a size of 4000000;
        // pageDatabase(1) is the file this row points to.
        registry.execSQL("insert into Databases values (1, 'file__0', 'crm.db', 'crm.db', 4000000)");
        registry.close();
        // The origin folder must exist before openOrCreateDatabase, which creates the database
        // file but not its parent directory.
        new File(AppHost.webViewStore(), "file__0").mkdirs();
        SQLiteDatabase crm = SQLiteDatabase.openOrCreateDatabase(pageDatabase(1), null);
        crm.execSQL("create table leads (name text)");
        crm.execSQL("insert into leads values ('Asha'), ('Ravi')");
        crm.close();
    }

    private static SQLiteDatabase registry() {
        return SQLiteDatabase.openOrCreateDatabase(new File(AppHost.webViewStore(), "Databases.db"), null);
    }

    private static File pageDatabase(int id) {
        return new File(AppHost.webViewStore(), "file__0/" + id);
    }

    /**
     * Flattens every row into one string, joining columns with commas and ending each row with a
     * semicolon. Two rows of id and name read "1,crm.db;2,crm1.db;", and no rows give "".
     */
    private static String query(File database, String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery(sql, null);
        String rows = "";
        while (cursor.moveToNext()) {
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                // A null cell comes out as the text "null", because string concatenation turns a
                // null into that text.
                rows += cursor.getString(i) + (i + 1 < cursor.getColumnCount() ? "," : ";");
            }
        }
        cursor.close();
        db.close();
        return rows;
    }

    @Test
    public void backupThenRestoreBringsTheRowsBackUnderANewName() throws Exception {
        host.exec("NativeFile", "backupDB", "[]");
        File zip = new File(Environment.getExternalStorageDirectory(), BACKUP + "crm.db.zip");
        assertTrue(zip.isFile());

        // Arguments in order: archive path, folder, database name, app id and the restore flag;
        // "1" is the success answer.
        assertEquals("1", host.exec("NativeFile", "dboperation",
                "[\"" + BACKUP + "crm.db.zip\",\"" + BACKUP + "\",\"crm.db\",\"a1\",true]"));
        // Restore keeps the original entry and registers the copy as id 2 under crm1.db, so the
        // restored rows are read from file__0/2 below.
        assertEquals("1,crm.db;2,crm1.db;", query(new File(AppHost.webViewStore(), "Databases.db"), "select id, name from Databases"));
        assertEquals("Asha;Ravi;", query(pageDatabase(2), "select * from leads"));
    }

    @Test
    public void restoreOfAMissingBackupOrWithoutARegistryIsAnError() throws Exception {
        // A missing archive gives an error answer that names its path, and the registry keeps its
        // single original row.
        assertEquals("error: Unzip failed: " + BACKUP + "missing.zip", host.exec("NativeFile", "dboperation",
                "[\"" + BACKUP + "missing.zip\",\"" + BACKUP + "\",\"crm.db\",\"a1\",true]"));
        assertEquals("1,crm.db;", query(new File(AppHost.webViewStore(), "Databases.db"), "select id, name from Databases"));

        // With the Databases table dropped, dboperation fails inside SQLite, and the answer
        // carries SQLite's own message after the error prefix.
        SQLiteDatabase registry = registry();
        registry.execSQL("drop table Databases");
        registry.close();
        String answer = host.exec("NativeFile", "dboperation", "[\"x.zip\",\"" + BACKUP + "\",\"crm.db\",\"a1\",false]");
        assertTrue(answer, answer.startsWith("error: ") && answer.contains("no such table: Databases"));
    }

    @Test
    public void dboperationWithoutRestoreEmptiesTheRegistry() throws Exception {
        // With the restore flag false, only the outcome is checked: every registry row is gone
        // afterwards.
        host.exec("NativeFile", "dboperation", "[\"x.zip\",\"" + BACKUP + "\",\"crm.db\",\"a1\",false]");
        assertEquals("", query(new File(AppHost.webViewStore(), "Databases.db"), "select * from Databases"));
    }

    @Test
    public void clearDBBacksUpRemovesTheDatabaseAndStopsTracking() throws Exception {
        // Auto-punch mode is switched on first, so the test can see clearDB turn it off.
        DacamUtil.setAutoPunchMode(host.app, true);
        host.exec("NativeFile", "clearDB", "[]");
        assertTrue(new File(Environment.getExternalStorageDirectory(), BACKUP + "crm.db.zip").isFile());
        assertFalse(pageDatabase(1).exists());
        assertFalse(DacamUtil.isAutoPunchMode(host.app));
    }
}
