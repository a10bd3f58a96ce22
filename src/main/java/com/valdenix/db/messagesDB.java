/*
 * Keeps a SQLite table of messages in which each row has an autoincrement _id and five required
 * text fields: type, date, password, encrypt and message. A caller builds the object with a
 * Context and calls open() to get a writable handle, then adds, updates, deletes, lists, counts
 * and looks up rows. createDataBase empties the store by rebuilding the table, while checkDataBase
 * and get_path report on the file itself. The helper and handle are static, so all instances share
 * them.
 */
package com.valdenix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class messagesDB 
{

	  private static class DatabaseHelper extends SQLiteOpenHelper
	    {
	        DatabaseHelper(Context context)
	        {
	            super(context, DATABASE_NAME, null, DATABASE_VERSION);
	            // Sets the folder used by checkDataBase and get_path, derived from the app's data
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
	            // DATABASE_VERSION is 2, so an older file goes through here and loses every stored
	            // message.
	            onCreate(db);
	        }
	    }    
	    
	    //---opens the database---
	    public messagesDB open() throws SQLException 
	    {
	        // Replaces the shared helper and handle; call this before any other method.
	        dbHelper = new DatabaseHelper(context);
	        db = dbHelper.getWritableDatabase();
	        return this;
	    }
	
	  private static String DB_PATH = "";  
	  
		private static DatabaseHelper dbHelper;
		private static SQLiteDatabase db; 
		private Context context = null;    
		private static final String DATABASE_NAME = "messagesDB";
	    private static final String DATABASE_TABLE = "messages";
	    private static final int DATABASE_VERSION = 2;
	    
	    public static final String KEY_ROWID = "_id";
	    public static final String KEY_TYPE = "type";
	    public static final String KEY_DATE = "date";
	    public static final String KEY_PASSWORD = "password";
	    public static final String KEY_ENCRYPT = "encrypt";
	    public static final String KEY_MESSAGE = "message";
	    
	    /**
	     * Because of AUTOINCREMENT, ids of deleted rows are not handed out again, and the not null
	     * constraints reject any row that has a null field.
	     */
	    private static final String DATABASE_CREATE =
	            "create table messages(_id integer primary key autoincrement, " +
	            "type text not null," + "date text not null," +
	            "password text not null," + "encrypt text not null," + 
	            "message text not null);";
	    
	    public messagesDB(Context ct) 
	    {
	        this.context = ct;
	        DB_PATH = this.context.getApplicationInfo().dataDir + "/databases/";
	    }

	    /*
	     * insert a record into the database 
	     */
	 public long insertRecord(String type, String date, String password,
			   String encrypt, String message) 
	    {
	        ContentValues initialValues = new ContentValues();
	        initialValues.put(KEY_TYPE, type);
	        initialValues.put(KEY_DATE, date);
	        initialValues.put(KEY_PASSWORD, password); 
	        initialValues.put(KEY_ENCRYPT, encrypt);
	        initialValues.put(KEY_MESSAGE, message);
	        // Returns the new _id, or -1 when a constraint such as not null rejects the row.
	        return db.insert(DATABASE_TABLE, null, initialValues);
	    }
	    
	    /*
	     *  delete the record specified by the database row id
	     */
	    public boolean deleteRecord(long rowId) 
	    {    
	        // True only when a row with that id existed and was removed.
	        return db.delete(DATABASE_TABLE, KEY_ROWID + 
	                                         "=" + rowId, null) > 0;
	    }

	   /*
	    * delete all records from the table
	    */
	   public void deleteDB()
	   {
		   // Removes the rows but keeps the table; because of autoincrement, new ids continue
		   // after the highest one used before.
		   db.delete(DATABASE_TABLE, null, null);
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
	   public int UpdateRecord(long rowId, String type, String date, String password,
			   String encrypt, String message) 
	   {
	       ContentValues args = new ContentValues();
	       args.put(KEY_TYPE, type);
	       args.put(KEY_DATE, date);
	       args.put(KEY_PASSWORD, password); 
	       args.put(KEY_ENCRYPT, encrypt);
	       args.put(KEY_MESSAGE, message);
	       // Overwrites all five fields and returns the count of changed rows, which is 0 for an
	       // unknown id.
	       return db.update(DATABASE_TABLE, args, 
	                        KEY_ROWID + "=" + rowId, null);
	   }
	   
	   /*
	    * returns all records in the database 
	    */
	   public Cursor getallRecords() 
	   {
	       // Unlike the other reads, this call is not wrapped in a try, so query errors reach the
	       // caller; the caller must close the cursor.
	       return db.query(DATABASE_TABLE, new String[] {
					   KEY_ROWID,
					   KEY_TYPE,
					   KEY_DATE,
					   KEY_PASSWORD,
					   KEY_ENCRYPT, 
					   KEY_MESSAGE }, 
					   null, 
					   null, 
					   null, 
					   null, 
					   null);
	   }

	   public int getNumRecords()
	   {
	       Cursor cursor = null;
	       int count = 0;
	       try
	       {
	    	   // Counts by fetching every row; any exception leaves count at 0.
	    	   cursor = db.query(DATABASE_TABLE, new String[] {KEY_ROWID,
	                       KEY_TYPE,KEY_DATE,KEY_PASSWORD,KEY_ENCRYPT, KEY_MESSAGE},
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
	   
	   /*
	    * returns record specified by rowId. The rowId is the id of the 
	    * record in the database. 
	    */
	   public Cursor getRecordByRowID(String rowId) throws SQLException 
	   {
	       try
	       {
	           Cursor mCursor =
	                   db.query(true, DATABASE_TABLE, new String[] {
						   KEY_ROWID,
						   KEY_TYPE,
						   KEY_DATE,
						   KEY_PASSWORD,
						   KEY_ENCRYPT,
						   KEY_MESSAGE }, 
	                            KEY_ROWID + "=?", new String[] { String.valueOf(rowId) },
	                            null, null, null, null);
	           // The cursor is returned only when moveToFirst finds the row, so it comes back
	           // already positioned on that row. An unmatched id closes the cursor and, like any
	           // exception, leads to null.
	           if (mCursor != null && mCursor.moveToFirst()) 
	           {
	               return mCursor;
	           }
	           if (mCursor != null) mCursor.close();
	       }
	       catch(Exception e)
	       {
	    	   
	       }
	       return null;
	   }  
	   
	   public boolean exists(String id)
	   {
	       // Selects a constant 1 for each matching row, so a count above 0 means the id exists;
	       // this is not wrapped, so exceptions propagate to the caller.
	       Cursor cursor = db.rawQuery("select 1 from messages where _id=?", new String[] { id });
	       boolean exists = (cursor.getCount() > 0);
	       cursor.close();
	       
	       return exists;
	   }
	   
	   public String get_path()
	   {
		   // Returns the full file path, which is the data directory followed by
		   // "/databases/messagesDB".
		   return(DB_PATH+DATABASE_NAME);
	   }
	   
	   
	   // opens the database file read-only into the shared handle to see whether it exists
	   public boolean checkDataBase()
	   {
		   // Only SQLiteException is caught here. A failed open leaves the handle null and returns
		   // false, and a successful check leaves the shared handle closed until open() runs
		   // again.
		   db = null;

		   try
		   {
			   String myPath = DB_PATH + DATABASE_NAME;
			   db = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);

		   }
		   catch(SQLiteException e)
		   {

		   }

		   if(db != null)
		   {
			   db.close();
		   }

		   return db != null ? true : false;
	   }
	   
	   // drops and recreates the messages table, removing all records
	   public void createDataBase()
	   {
		      // Needs an open, writable handle; dropping and recreating the table clears every row
		      // and keeps the schema in line with DATABASE_CREATE.
		      db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
		      db.execSQL(DATABASE_CREATE);
	   }
	   

}
