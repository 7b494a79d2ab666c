package com.selteza.mparivahan.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the offence form keeps on the device: the offence types last fetched (so the form works
 * offline) and the reports saved while offline, queued until SyncService sends them.
 */
public class OfflineReportStore extends SQLiteOpenHelper {

    /** First entry of the offence spinner; the form refuses a report while it is selected. */
    public static final String SELECT_OFFENCE = "Select Offence";

    /** Columns of a queued report, in the order saveOffline takes them. */
    public static final String[] REPORT_COLUMNS = {"token", "photo", "audio", "video", "latitude", "longitude",
            "identity", "name", "mobile", "reporter_address", "address", "offence", "report_time", "comment"};

    public OfflineReportStore(Context context) {
        super(context.getApplicationContext(), "offence_reports.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE offences (name TEXT)");
        StringBuilder columns = new StringBuilder("id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (String column : REPORT_COLUMNS) columns.append(", ").append(column).append(" TEXT");
        db.execSQL("CREATE TABLE reports (" + columns + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** How many offence types are kept. */
    public int getReportCount() {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM offences", null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
            close();
        }
    }

    /** The spinner's entries: SELECT_OFFENCE, then the kept offence types in the order fetched. */
    public List<String> getReports() {
        List<String> names = new ArrayList<>();
        names.add(SELECT_OFFENCE);
        Cursor cursor = getReadableDatabase().rawQuery("SELECT name FROM offences ORDER BY rowid", null);
        while (cursor.moveToNext()) names.add(cursor.getString(0));
        cursor.close();
        close();
        return names;
    }

    /** Replaces the kept offence types. */
    public void saveOffences(List<String> names) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("offences", null, null);
            for (String name : names) {
                ContentValues values = new ContentValues();
                values.put("name", name);
                db.insert("offences", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            close();
        }
    }

    /** Queues a report; false when it could not be stored. */
    public boolean saveOffline(String... fields) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < REPORT_COLUMNS.length; i++) values.put(REPORT_COLUMNS[i], fields[i]);
        boolean saved = getWritableDatabase().insert("reports", null, values) != -1;
        close();
        return saved;
    }

    /** The queued reports, oldest first, each by column name with its "id". */
    public List<Map<String, String>> getQueued() {
        List<Map<String, String>> queued = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query("reports", null, null, null, null, null, "id");
        while (cursor.moveToNext()) {
            Map<String, String> report = new HashMap<>();
            for (int i = 0; i < cursor.getColumnCount(); i++) report.put(cursor.getColumnName(i), cursor.getString(i));
            queued.add(report);
        }
        cursor.close();
        close();
        return queued;
    }

    /** Drops a queued report once it is sent. */
    public void remove(String id) {
        getWritableDatabase().delete("reports", "id = ?", new String[]{id});
        close();
    }
}
