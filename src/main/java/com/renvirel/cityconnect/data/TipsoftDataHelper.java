/*
 * Opens the app's single SQLite file, creates its four tables on first open, and offers static
 * writes into them. Each write obtains the database from getDatabase, which builds one helper
 * lazily from Global's application context, so Global.onCreate must have run before the first
 * call. Only tip_properties has a key; the other tables accept duplicate rows.
 */
package com.renvirel.cityconnect.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renvirel.cityconnect.global.Global;
import com.renvirel.cityconnect.model.TipDialogEntry;
import com.renvirel.cityconnect.model.TipSoftAgencyDbase;

/**
 * The app's SQLite database: the chosen TipSoft agency, tip dialog entries, each tip's last
 * query date and the session cookies.
 */
public class TipsoftDataHelper extends SQLiteOpenHelper
{
    private static final String DATABASE_NAME = "tipsoft.db";
    /**
     * Shared helper, created once inside the synchronized getDatabase.
     */
    private static TipsoftDataHelper instance;

    private TipsoftDataHelper(Context pContext)
    {
        super(pContext, DATABASE_NAME, null, 1);
    }

    /**
     * Runs only when the database file does not exist yet.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE selected_agency (name TEXT, agency_id TEXT, city TEXT, state TEXT, country TEXT, distance TEXT)");
        db.execSQL("CREATE TABLE tip_dialog_entries (tip_dialog_entry_id INTEGER, web_tip_id TEXT, message TEXT, updated_at TEXT)");
        db.execSQL("CREATE TABLE tip_properties (web_tip_id TEXT PRIMARY KEY, last_query_date INTEGER)");
        // Global.loadSessionCookiesFromDbase reads these three columns in this order.
        db.execSQL("CREATE TABLE session_cookies (uri TEXT, name TEXT, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    /**
     * Synchronized so two threads cannot build two helpers; getWritableDatabase opens the file and
     * triggers onCreate on first use.
     */
    public static synchronized SQLiteDatabase getDatabase()
    {
        if (instance == null)
        {
            instance = new TipsoftDataHelper(Global.getAppContext());
        }
        return instance.getWritableDatabase();
    }

    /**
     * Replaces the stored agency with the one the user chose.
     */
    public static void saveTipSoftSelectedAgency(TipSoftAgencyDbase pAgency)
    {
        ContentValues lvValues = new ContentValues();
        lvValues.put("name", pAgency.getName());
        lvValues.put("agency_id", pAgency.getID());
        lvValues.put("city", pAgency.getCity());
        lvValues.put("state", pAgency.getState());
        lvValues.put("country", pAgency.getCountry());
        lvValues.put("distance", pAgency.getDistance());
        SQLiteDatabase lvDb = getDatabase();
        // Clearing every row before inserting keeps at most one agency stored; the two steps run
        // outside a transaction, so a failed insert leaves none.
        lvDb.delete("selected_agency", null, null);
        lvDb.insert("selected_agency", null, lvValues);
    }

    public static void clearTipDialogsEntriesFromDbase(String pWebTipID)
    {
        getDatabase().delete("tip_dialog_entries", "web_tip_id = ?", new String[] { pWebTipID });
    }

    public static void clearTipDialogsEntryFromDbase(String pWebTipID, int pTipDialogEntryId)
    {
        // Selection arguments are strings; SQLite applies the column's integer affinity to the
        // argument, so "7" still matches entry id 7.
        getDatabase().delete("tip_dialog_entries", "web_tip_id = ? AND tip_dialog_entry_id = ?", new String[] { pWebTipID, String.valueOf(pTipDialogEntryId) });
    }

    /**
     * Appends a row without looking for an entry with the same ids, so saving one entry twice
     * stores it twice.
     */
    public static void saveTipDialogEntryToDbase(TipDialogEntry pEntry)
    {
        ContentValues lvValues = new ContentValues();
        lvValues.put("tip_dialog_entry_id", pEntry.getTipDialogEntryId());
        lvValues.put("web_tip_id", pEntry.getWebTipId());
        lvValues.put("message", pEntry.getMessage());
        lvValues.put("updated_at", pEntry.getUpdatedAt());
        getDatabase().insert("tip_dialog_entries", null, lvValues);
    }

    public static void updateLastQueryDateProperty(String pWebTipID, long pLastQueryDate)
    {
        ContentValues lvValues = new ContentValues();
        lvValues.put("web_tip_id", pWebTipID);
        lvValues.put("last_query_date", pLastQueryDate);
        // Replace on the web_tip_id key: the first call for a tip inserts its row, later calls
        // overwrite its date.
        getDatabase().insertWithOnConflict("tip_properties", null, lvValues, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
