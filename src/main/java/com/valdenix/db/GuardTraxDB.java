package com.valdenix.db;

import android.content.Context;

public class GuardTraxDB {
    public GuardTraxDB(Context ct) { }
    public GuardTraxDB open() { return this; }
    public void close() { }
    public int getnumRecords() { return 0; }
    public void deleteDB() { }
}
