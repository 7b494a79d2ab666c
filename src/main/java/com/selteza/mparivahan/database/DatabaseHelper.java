package com.selteza.mparivahan.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.selteza.mparivahan.model.DlDetailsResponse;
import com.selteza.mparivahan.model.DlInfo;
import com.selteza.mparivahan.model.Question;
import com.selteza.mparivahan.model.RcInfo;
import com.selteza.mparivahan.model.RcSearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's local store: the user's RCs (own, shared with a mobile number, received from one),
 * the virtual DL, the vehicle numbers searched before, and the mock-test questions.
 * RC, DL and question records are kept whole as JSON.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "vehicle_documents.db";
    private static final int DATABASE_VERSION = 1;

    /** Kinds of RC row: the user's own, one shared with a mobile number, one received from it. */
    public static final int RC_MY = 0;
    public static final int RC_SHARED = 1;
    public static final int RC_RECEIVED = 2;

    private static final String TABLE_RC = "rc";
    private static final String TABLE_DL = "dl";
    private static final String TABLE_SEARCH = "search_history";
    private static final String TABLE_QUESTION = "question";

    private static DatabaseHelper instance;
    private static Context instanceContext;
    private final Gson gson = new Gson();

    /** One helper per application (a host that starts the app again gets a new one). */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null || instanceContext != context.getApplicationContext()) {
            instanceContext = context.getApplicationContext();
            instance = new DatabaseHelper(instanceContext);
        }
        return instance;
    }

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_RC + " (reg_no TEXT NOT NULL, rc_type INTEGER NOT NULL,"
                + " mobile_no TEXT NOT NULL DEFAULT '', rc_json TEXT NOT NULL,"
                + " PRIMARY KEY (reg_no, rc_type, mobile_no))");
        db.execSQL("CREATE TABLE " + TABLE_DL + " (dl_no TEXT PRIMARY KEY, dl_json TEXT NOT NULL,"
                + " saved_at INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE " + TABLE_SEARCH + " (reg_no TEXT PRIMARY KEY, searched_at INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE " + TABLE_QUESTION + " (position INTEGER PRIMARY KEY, question_json TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : new String[]{TABLE_RC, TABLE_DL, TABLE_SEARCH, TABLE_QUESTION}) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }

    public DatabaseHelper open() {
        getWritableDatabase();
        return this;
    }

    /** Stores (or replaces) one of the user's own RCs; -1 when it could not be stored. */
    public long insertRc(String regNo, RcInfo rcInfo, int rcType) {
        return insertRc(regNo, rcInfo, rcType, "");
    }

    /** Stores (or replaces) an RC of the given kind, for a share partner's mobile number. */
    public long insertRc(String regNo, RcInfo rcInfo, int rcType, String mobileNo) {
        ContentValues values = new ContentValues();
        values.put("reg_no", regNo);
        values.put("rc_type", rcType);
        values.put("mobile_no", mobileNo == null ? "" : mobileNo);
        values.put("rc_json", gson.toJson(rcInfo));
        return getWritableDatabase().insertWithOnConflict(TABLE_RC, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The user's own RC with this number, or null. */
    public DlDetailsResponse getRcDetails(String regNo) {
        RcInfo rcInfo = readRc(regNo, RC_MY, "");
        if (rcInfo == null) return null;
        DlDetailsResponse response = new DlDetailsResponse();
        response.setRcInfo(rcInfo);
        return response;
    }

    /** The RC shared with (shared = true) or received from (false) this mobile number, or null. */
    public RcSearchResult findRc(String regNo, boolean shared, String mobileNo) {
        RcInfo rcInfo = readRc(regNo, shared ? RC_SHARED : RC_RECEIVED, mobileNo == null ? "" : mobileNo);
        return rcInfo == null ? null : new RcSearchResult(rcInfo);
    }

    private RcInfo readRc(String regNo, int rcType, String mobileNo) {
        String json = DatabaseUtils.stringForQuery(getReadableDatabase(),
                "SELECT IFNULL(MAX(rc_json), '') FROM " + TABLE_RC + " WHERE reg_no = ? AND rc_type = ? AND mobile_no = ?",
                new String[]{regNo, String.valueOf(rcType), mobileNo});
        return json.isEmpty() ? null : gson.fromJson(json, RcInfo.class);
    }

    /** Stores (or replaces) the DL with this number; -1 when it could not be stored. */
    public long insertDl(String dlNo, DlInfo dlInfo) {
        ContentValues values = new ContentValues();
        values.put("dl_no", dlNo);
        values.put("dl_json", gson.toJson(dlInfo));
        values.put("saved_at", System.currentTimeMillis());
        return getWritableDatabase().insertWithOnConflict(TABLE_DL, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The DL stored last, or null when none is stored. */
    public DlDetailsResponse getDlDetails() {
        Cursor cursor = getReadableDatabase().query(TABLE_DL, new String[]{"dl_json"},
                null, null, null, null, "saved_at DESC", "1");
        try {
            if (!cursor.moveToFirst()) return null;
            DlDetailsResponse response = new DlDetailsResponse();
            response.setDlInfo(gson.fromJson(cursor.getString(0), DlInfo.class));
            return response;
        } finally {
            cursor.close();
        }
    }

    private int count(String table, String where, String... args) {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), table, where, args);
    }

    public int getRcCount() {
        return count(TABLE_RC, null);
    }

    public int getMyRcCount() {
        return count(TABLE_RC, "rc_type = ?", String.valueOf(RC_MY));
    }

    public int getSharedRcCount() {
        return count(TABLE_RC, "rc_type = ?", String.valueOf(RC_SHARED));
    }

    public int getReceivedRcCount() {
        return count(TABLE_RC, "rc_type = ?", String.valueOf(RC_RECEIVED));
    }

    public int getDlCount() {
        return count(TABLE_DL, null);
    }

    public int getMyDlCount() {
        return getDlCount();
    }

    public int getRecentDlCount() {
        return getDlCount();
    }

    /** All RC and DL records together. */
    public int getRecordCount() {
        return getRcCount() + getDlCount();
    }

    /** Remembers a searched vehicle number; searching it again moves it to the front. */
    public void addSearchHistory(String regNo) {
        ContentValues values = new ContentValues();
        values.put("reg_no", regNo);
        values.put("searched_at", System.currentTimeMillis());
        getWritableDatabase().insertWithOnConflict(TABLE_SEARCH, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Vehicle numbers searched before, latest first. */
    public List<String> getSearchHistory() {
        List<String> history = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE_SEARCH, new String[]{"reg_no"},
                null, null, null, null, "searched_at DESC, rowid DESC");
        try {
            while (cursor.moveToNext()) history.add(cursor.getString(0));
        } finally {
            cursor.close();
        }
        return history;
    }

    /** Replaces the stored mock test with these questions, in this order. */
    public void saveQuestions(List<Question> questions) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(TABLE_QUESTION, null, null);
            for (int i = 0; i < questions.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("position", i);
                values.put("question_json", gson.toJson(questions.get(i)));
                db.insert(TABLE_QUESTION, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The stored mock-test questions, in their order. */
    public List<Question> getQuestions() {
        List<Question> questions = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE_QUESTION, new String[]{"question_json"},
                null, null, null, null, "position");
        try {
            while (cursor.moveToNext()) questions.add(gson.fromJson(cursor.getString(0), Question.class));
        } finally {
            cursor.close();
        }
        return questions;
    }

    /** Deletes every stored record (on logout or a reset). */
    public void clearAll() {
        SQLiteDatabase db = getWritableDatabase();
        for (String table : new String[]{TABLE_RC, TABLE_DL, TABLE_SEARCH, TABLE_QUESTION}) {
            db.delete(table, null, null);
        }
    }

    public void clearAllData() {
        clearAll();
    }
}
