package com.valdenix.db;

import android.content.Context;
import android.database.Cursor;

public class GTParams {
    public GTParams(Context ct) { }
    public GTParams open() { return this; }
    public void close() { }
    public long insertRecord(String parameter, String value) { return -1; }
    public int UpdateRecord(long rowId, String parameter, String value) { return 0; }
    public boolean deleteRecord_id(long rowId) { return false; }
    public Cursor getRecordByParameter(String parameter) { return null; }
}
