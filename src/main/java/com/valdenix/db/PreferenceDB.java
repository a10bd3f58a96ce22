/*
 * Wraps the preferenceDB SQLite file. open() builds a helper and keeps its writable handle in
 * static fields, so every instance then works through that one connection, and close() on any
 * instance closes it. insertRecord appends a full settings row, and getallRecords orders rows by
 * _id, so the last row of its cursor is the newest. checkDataBase probes the file at the path
 * built from the app's data directory.
 */
package com.valdenix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the settings rows; the last row is the one in force. The helper and handle are static and
 * shared by every instance.
 */
public class PreferenceDB 
{

	  private static class DatabaseHelper extends SQLiteOpenHelper
	    {
	        DatabaseHelper(Context context)
	        {
	            super(context, DATABASE_NAME, null, DATABASE_VERSION);
	            // Refreshed from whichever context builds the helper; this gives the same path the
	            // constructor sets.
	            DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
	        }

	        @Override
	        public void onCreate(SQLiteDatabase db)
	        {
	            db.execSQL(DATABASE_CREATE);
	        }

	        @Override
	        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	        {
	            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
	            // An upgrade discards every saved setting and leaves an empty table.
	            onCreate(db);
	        }
	    }    
	    
	    //---opens the database---
	    public PreferenceDB open() throws SQLException 
	    {
	        // Each open() replaces the static helper, so close() acts on the one built most
	        // recently.
	        dbHelper = new DatabaseHelper(context);
	        db = dbHelper.getWritableDatabase();
	        return this;
	    }

	  /**
	   * Static and empty until a constructor or helper fills it; checkDataBase relies on it.
	   */
	  private static String DB_PATH = "";  
	  
		private static DatabaseHelper dbHelper;
		private static SQLiteDatabase db; 
		private Context context = null;    
		private static final String DATABASE_NAME = "preferenceDB";
	    private static final String DATABASE_TABLE = "preferences";
	    private static final int DATABASE_VERSION = 1;
	    
	    /**
	     * The other column names are literals in DATABASE_CREATE and insertRecord, and their
	     * spelling must match in both places.
	     */
	    public static final String KEY_ROWID = "_id";
	    
	    /**
	     * Column order is fixed: SplashScreen reads columns 1 to 10 by index.
	     */
	    private static final String DATABASE_CREATE =
	            "CREATE TABLE preferences(_id INTEGER PRIMARY KEY, LOCATIONUPDATESINTERVAL TEXT," +
	            "LOCATIONUPDATEDISTANCEINTERVAL TEXT,SERVERIP TEXT,SERVERPORT TEXT,PANIC_NUMBER TEXT," +
	            "UNIQUE_ID TEXT,ACCELEROMETER_SPEED TEXT,LICENSE_ID TEXT,PHONE_TYPE TEXT,REGISTRATION TEXT);";

	    public PreferenceDB(Context ct) 
	    {
	        this.context = ct;
	        DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
	    }

	    /*
	     * insert a settings row; the last row counts 
	     */
	    public long insertRecord(String locationUpdatesInterval, String locationUpdateDistanceInterval,
	    		String serverIp, String serverPort, String panicNumber, String uniqueId,
	    		String accelerometerSpeed, String licenseId, String phoneType, String registration) 
	    {
	        ContentValues initialValues = new ContentValues();
	        initialValues.put("LOCATIONUPDATESINTERVAL", locationUpdatesInterval);
	        initialValues.put("LOCATIONUPDATEDISTANCEINTERVAL", locationUpdateDistanceInterval);
	        initialValues.put("SERVERIP", serverIp);
	        initialValues.put("SERVERPORT", serverPort);
	        initialValues.put("PANIC_NUMBER", panicNumber);
	        initialValues.put("UNIQUE_ID", uniqueId);
	        initialValues.put("ACCELEROMETER_SPEED", accelerometerSpeed);
	        initialValues.put("LICENSE_ID", licenseId);
	        initialValues.put("PHONE_TYPE", phoneType);
	        initialValues.put("REGISTRATION", registration);
	        // Returns the new row id, or -1 when the insert fails. Each call adds a row and no
	        // method here removes one, so the table grows with each save.
	        return db.insert(DATABASE_TABLE, null, initialValues);
	    }

	   /*
	    * close the database
	    */
	   public void close() {
	       dbHelper.close();
	   }

	   /*
	    * returns all records, oldest first 
	    */
	   public Cursor getallRecords() 
	   {
	       Cursor cursor = null;
	       
	       try
	       {
	    	   // Passing null for the columns selects all eleven in table order, with _id at index
	    	   // 0.
	    	   cursor = db.query(DATABASE_TABLE, null, null, null, null, null, KEY_ROWID);
	       }
	       catch(Exception e)
	       {

	       }
	       
	       // Null when the query throws, for example before open() has set the handle.
	       return cursor;
	   }

	   // opens the database file read-only into the shared handle to see whether it exists
	   public boolean checkDataBase()
	   {
		   db = null;

		   try
		   {
			   // Gives <dataDir>/databases/preferenceDB.
			   String myPath = DB_PATH + DATABASE_NAME;
			   db = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);

		   }
		   catch(Exception e)
		   {

		   }

		   if(db != null)
		   {
			   db.close();
		   }

		   // True only if the file could be opened; any exception, such as a missing file, leaves
		   // db null and gives false.
		   return db != null ? true : false;
	   }

}
