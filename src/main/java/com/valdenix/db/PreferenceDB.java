package com.valdenix.db;

import android.content.Context;
import android.database.Cursor;

public class PreferenceDB {
    public PreferenceDB(Context ct) { }
    public PreferenceDB open() { return this; }
    public void close() { }
    public boolean checkDataBase() { return false; }
    public Cursor getallRecords() { return null; }
}
