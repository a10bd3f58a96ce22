/*
 * Holds a translation table in SQLite in which each row, keyed by _id, carries one phrase in eight
 * languages: English, Spanish, French, German, Japanese, Thai, Chinese and Malay. A caller builds
 * the object with a Context and calls open(). After that, rows are inserted or updated with all
 * eight strings at once, found or deleted by their English text, listed, counted and cleared. The
 * helper and handle are static, so every instance, and the static deleteDB, use one shared
 * connection.
 */
package com.valdenix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class languageDB 
{

	  private static class DatabaseHelper extends SQLiteOpenHelper
	    {
	        DatabaseHelper(Context context)
	        {
	            super(context, DATABASE_NAME, null, DATABASE_VERSION);
	            // Sets the folder that checkDataBase searches, derived from the app's data
	            // directory.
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
	            // Any version change drops the table and recreates it empty, losing all stored
	            // translations.
	            onCreate(db);
	        }
	    }    
	    
	    //---opens the database---
	    public languageDB open() throws SQLException 
	    {
	        // Replaces the shared helper and handle; every method that uses db needs this to have
	        // run.
	        dbHelper = new DatabaseHelper(context);
	        db = dbHelper.getWritableDatabase();
	        return this;
	    }
	
	  private static String DB_PATH = "";  
	  
		private static DatabaseHelper dbHelper;
		private static SQLiteDatabase db; 
		private Context context = null;    
		private static final String DATABASE_NAME = "languageDataBase";
	    private static final String DATABASE_TABLE = "language";
	    private static final int DATABASE_VERSION = 1;
	    
	    public static final String KEY_ROWID = "_id";
	    public static final String KEY_ENGLISH = "English";
	    public static final String KEY_SPANISH = "Spanish";
	    public static final String KEY_FRENCH = "French";
	    public static final String KEY_GERMAN = "German";
	    public static final String KEY_JAPANESE = "Japanese";
	    public static final String KEY_THAI = "Thai";
	    public static final String KEY_CHINESE = "Chinese";
	    public static final String KEY_MALAY = "Malay";
	    
	    /**
	     * No column is marked unique, so the same English text can be stored twice, and lookups or
	     * deletes by English then act on every copy.
	     */
	    private static final String DATABASE_CREATE =
	            "CREATE TABLE language(_id INTEGER PRIMARY KEY, English TEXT,Spanish TEXT,French TEXT,German TEXT,Japanese TEXT,Thai TEXT,Chinese TEXT,Malay TEXT);";

	    public languageDB(Context ct) 
	    {
	        this.context = ct;
	        DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
	    }

	    /*
	     * insert a record into the database 
	     */
	 public long insertRecord(String English,String Spanish,String French,String German,String Japanese,String Thai,String Chinese,
			   String Malay) 
	    {
	        ContentValues initialValues = new ContentValues();
	        initialValues.put(KEY_ENGLISH, English);
	        initialValues.put(KEY_SPANISH, Spanish);
	        initialValues.put(KEY_FRENCH, French);
	        initialValues.put(KEY_GERMAN, German);
	        initialValues.put(KEY_JAPANESE, Japanese);
	        initialValues.put(KEY_THAI, Thai);
	        initialValues.put(KEY_CHINESE, Chinese);
	        initialValues.put(KEY_MALAY, Malay); 
	        
	        // Returns the new _id, or -1 if SQLite rejects the row.
	        return db.insert(DATABASE_TABLE, null, initialValues);
	    }
	    
	    /*
	     *  delete the record specified by the database row id
	     */
	    public boolean deleteRecord_id(long rowId) 
	    {    
	        return db.delete(DATABASE_TABLE, KEY_ROWID + 
	                                         "=" + rowId, null) > 0;
	    }
	    
	    /*
	     * delete the specified record from the DB. 
	     */
	    public boolean deleteRecord_value(String English)
	    {
	        // Removes every row whose English column equals the text exactly, through a bound
	        // argument; true if any row was removed.
	        return db.delete(DATABASE_TABLE, KEY_ENGLISH + "= ?", new String[] { String.valueOf(English) }) > 0;
	    }   
	    
	   /*
	    * close the database
	    */
	   public void close() {
	       dbHelper.close();
	   }
	   
	   /*
	    * update the record spedcified by rowId  
	    */
	   public int UpdateRecord(long rowId, String English,String Spanish,String French,String German,String Japanese,String Thai,String Chinese,
			   String Malay) 
	   {
	       ContentValues args = new ContentValues();
	       args.put(KEY_ENGLISH, English);
	       args.put(KEY_SPANISH, Spanish);
	       args.put(KEY_FRENCH, French);
	       args.put(KEY_GERMAN, German);
	       args.put(KEY_JAPANESE, Japanese);
	       args.put(KEY_THAI, Thai);
	       args.put(KEY_CHINESE, Chinese);
	       args.put(KEY_MALAY, Malay);
	       // All eight columns are overwritten, so a null argument clears that language; returns
	       // the number of rows changed.
	       return db.update(DATABASE_TABLE, args, 
	                        KEY_ROWID + "=" + rowId, null);
	   }

	   /*
	    * returns record based on English parameter
	    */
	   public Cursor getRecordByParameter(String English) 
	   {
	       Cursor cursor = null;
	       
	       try
	       {
	    	   // English acts as the lookup key. The caller must move the cursor to its first row
	    	   // and close it, and gets null if the query threw.
	    	   String data = "SELECT * FROM " + DATABASE_TABLE + " WHERE " + KEY_ENGLISH + " = ?";
	    	   cursor = db.rawQuery(data, new String[] { String.valueOf(English) });
	       }
	       catch(Exception e)
	       {
	    	   
	       }
	       
	       return cursor;
	       
	   }
	   
	   /*
	    * returns all records in the database 
	    */
	   public Cursor getallRecords() 
	   {
	       Cursor cursor = null;
	       
	       try
	       {
	    	   // The caller closes the returned cursor; null means the query failed.
	    	   cursor = db.rawQuery("select * from " + DATABASE_TABLE, null);
	       }
	       catch(Exception e)
	       {

	       }
	       
	       return cursor;
	       
	   }
	    
	   /**
	    * Being static, this can be called without an instance, but it still needs the shared
	    * handle that an earlier open() set.
	    */
	   public static void deleteDB()
	   {
		   db.delete(DATABASE_TABLE, null, null);
	   }
	   
	   public int getNumRecords()
	   {
	       Cursor cursor = null;
	       int count = 0;
	       try
	       {
	    	   // Counts by fetching every row; any exception leaves count at 0.
	    	   cursor = db.query(DATABASE_TABLE, new String[] {KEY_ROWID,
	                       KEY_ENGLISH,KEY_SPANISH,KEY_FRENCH,KEY_GERMAN,
	                       KEY_JAPANESE,KEY_THAI,KEY_CHINESE,KEY_MALAY},
	                       null, null, null, null, null);
	    	   
	    	   if(cursor == null)
	    	   {
	    		   return 0;
	    	   }
	    	   
	    	   count = cursor.getCount();
	    	   cursor.close();
	       }
	       catch (Exception e)
	       {

	       }
	       
	       return count;
	   }
	   
	   // opens the database file read-only into the shared handle to see whether it exists
	   public boolean checkDataBase()
	   {
		   // A failed open leaves the handle null and returns false. A successful check ends with
		   // the shared handle closed, so open() must run again before further use.
		   db = null;

		   try
		   {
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

		   return db != null ? true : false;
	   }
	   

}
