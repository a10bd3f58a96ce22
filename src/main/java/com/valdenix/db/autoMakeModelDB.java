package com.valdenix.db;

import android.content.Context;
import android.database.Cursor;

public class autoMakeModelDB {
    public autoMakeModelDB(Context ct) { }
    public autoMakeModelDB open() { return this; }
    public void close() { }
    public Cursor getDistinctRecordByColumn(String column) { return null; }
    public Cursor getModelsByMake(String make) { return null; }
}
