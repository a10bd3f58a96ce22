/*
 * Keeps a one-table SQLite store of file name strings, where each row holds an integer _id and a
 * filename. A caller builds the object with a Context and calls open() to get a writable handle
 * through the nested SQLiteOpenHelper. It then inserts, updates, deletes, queries and counts rows,
 * and calls close() when done. The helper and the database handle are static, so every instance
 * shares one connection, and the latest open() or checkDataBase() call decides what that
 * connection points to. Most read methods catch exceptions and answer null, zero or false rather
 * than throwing.
 */
package com.valdenix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class incidentCodeDataBase 
{
	
	  /**
	   * Folder that holds the database file, rebuilt from the app's data directory by both
	   * constructors; only checkDataBase reads it.
	   */
	  private static String DB_PATH = ""; 
	  
	  private static class DatabaseHelper extends SQLiteOpenHelper
	    {
	        DatabaseHelper(Context context)
	        {
	            // Passing the name and version lets SQLiteOpenHelper decide whether onCreate or
	            // onUpgrade runs when a database is first requested.
	            super(context, DATABASE_NAME, null, DATABASE_VERSION);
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
	            // Any version change drops the table with all its rows before recreating it, so
	            // raising DATABASE_VERSION discards stored file names.
	            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
	            onCreate(db);
	        }
	    }    
	    
	    //---opens the database---
	    public incidentCodeDataBase open() throws SQLException 
	    {
	        // Each call builds a fresh helper and replaces the static handle, so opening through a
	        // second instance also redirects the first; every query method below depends on this
	        // having run.
	        dbHelper = new DatabaseHelper(context);
	        db = dbHelper.getWritableDatabase();
	        return this;
	    }

	private static DatabaseHelper dbHelper;
	private static SQLiteDatabase db; 
	private Context context = null;    
	private static final String DATABASE_NAME = "icDataBase";
    private static final String DATABASE_TABLE = "icFiles";
    private static final int DATABASE_VERSION = 1;
    
    public static final String KEY_ROWID = "_id";
    public static final String KEY_FILE_NAME = "filename";
    
    /**
     * _id INTEGER PRIMARY KEY makes _id the SQLite rowid, so a row inserted without an id gets the
     * next free value, which insert returns.
     */
    private static final String DATABASE_CREATE =
            "CREATE TABLE icFiles(_id INTEGER PRIMARY KEY, filename TEXT);";

    public incidentCodeDataBase(Context ct) 
    {
        this.context = ct;
        DB_PATH = this.context.getApplicationInfo().dataDir + "/databases/";       
    }

    /*
     * insert a record into the database 
     */
    public long insertRecord(String value ) 
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_FILE_NAME, value);
        
        // Returns the new row id, or -1 when SQLite rejects the insert.
        return db.insert(DATABASE_TABLE, null, initialValues);
    }
    
    /*
     *  delete the record specified by the database row id
     */
    public boolean deleteRecord_id(long rowId) 
    {    
        // Because rowId is a long, concatenation gives a clause such as "_id=5"; the result is
        // true only if at least one row was removed.
        return db.delete(DATABASE_TABLE, KEY_ROWID + 
                                         "=" + rowId, null) > 0;
    }
    
    /*
     * delete the specified record from the DB. 
     */
    public boolean deleteRecord_value(String value)
    {
        // Matches filename exactly and case-sensitively through a bound argument and removes every
        // duplicate row with that name; String.valueOf turns a null value into the text "null".
        return db.delete(DATABASE_TABLE, KEY_FILE_NAME + "= ?", new String[] { String.valueOf(value) }) > 0;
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
   public int UpdateRecord(long rowId, String value) 
   {
       ContentValues args = new ContentValues();
       args.put(KEY_FILE_NAME, value);
       // Returns how many rows changed, which is 0 when no row has that id.
       return db.update(DATABASE_TABLE, args, 
                        KEY_ROWID + "=" + rowId, null);
   }
 
   /*
    * returns all records in the database 
    */
   public Cursor getallRecords() 
   {
       Cursor cursor = null;
       
       try
       {
    	   // The caller owns the returned cursor and must close it; null comes back if the query
    	   // threw.
    	   cursor = db.rawQuery("select * from " + DATABASE_TABLE, null);
       }
       catch(Exception e)
       {
    	   
       }
       
       return cursor;
       
   }
    
   /*
    * returns record specified by rowId 
    */
   public Cursor getRecordByRowID(String rowId) throws SQLException 
   {
	   Cursor mCursor = null;
	   
	   try
	   {
		   // The id string is bound as an argument and the cursor is moved to its first row; an
		   // unmatched id gives an empty cursor with getCount() 0, while an exception gives null.
		   mCursor = db.query(true, DATABASE_TABLE, new String[] {
						   KEY_ROWID,
						   KEY_FILE_NAME}, 
						   KEY_ROWID + "=?", new String[] { String.valueOf(rowId) },
						   null, null, null, null);
		   if (mCursor != null)
		   {
			   mCursor.moveToFirst();
	       }
	   }
	   catch(Exception e)
	   {
		   return null;
	   }
	    
       return mCursor;
   }
    
   public void deleteDB()
   {
	   // Removes every row but keeps the table and the file.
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
                       KEY_FILE_NAME},
                       null, null, null, 
                       null, null);
    	   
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
   
   public boolean exists(String data)
   {
       Cursor cursor = null;
       
       try
       {
    	   cursor = db.query(DATABASE_TABLE, new String[] {KEY_ROWID,
                       KEY_FILE_NAME},
                       null, null, null, 
                       null, null);
    	   
    	   if(cursor == null)
    	   {
    		   return false;
    	   }
    	   
    	   // Column 1 is filename and the comparison ignores case, so "Log.TXT" matches "log.txt".
    	   // On an empty table moveToFirst fails and getString throws; the catch swallows this and
    	   // false is returned.
    	   cursor.moveToFirst();
    	   do
    	   {
    		   if(cursor.getString(1).equalsIgnoreCase(data) == true)
    		   {
    			   cursor.close();
    			   return true;
    		   }
    		   
    	   }while(cursor.moveToNext());
       }
       catch (Exception e)
       {
    	   
       }
       
       if (cursor != null) cursor.close();
       return false;
   }
   
   
   // opens the database file read-only into the shared handle to see whether it exists
   public boolean checkDataBase()
   {
	   // Clearing the handle first means a failed open leaves it null and the method returns
	   // false. After a successful check the shared handle is closed, so open() must run again
	   // before the other methods here.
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
