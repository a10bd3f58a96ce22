package com.valdenix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Events database: "events" holds messages the tracking server did not take, "violations" the
 * traffic violations counted per plate. The helper and handle are static and shared by every
 * instance.
 */
public class GuardTraxDB 
{

	  private static class DatabaseHelper extends SQLiteOpenHelper
	    {
	        DatabaseHelper(Context context)
	        {
	            super(context, DATABASE_NAME, null, DATABASE_VERSION);
	        }

	        @Override
	        public void onCreate(SQLiteDatabase db)
	        {
	            db.execSQL(DATABASE_CREATE);
	            db.execSQL(VIOLATIONS_CREATE);
	        }

	        @Override
	        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	        {
	            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
	            db.execSQL("DROP TABLE IF EXISTS " + VIOLATIONS_TABLE);
	            onCreate(db);
	        }
	    }    
	    
	    //---opens the database---
	    public GuardTraxDB open() throws SQLException 
	    {
	        dbHelper = new DatabaseHelper(context);
	        db = dbHelper.getWritableDatabase();
	        return this;
	    }

		private static DatabaseHelper dbHelper;
		private static SQLiteDatabase db; 
		private Context context = null;    
		private static final String DATABASE_NAME = "eventsDB";
	    private static final String DATABASE_TABLE = "events";
	    private static final String VIOLATIONS_TABLE = "violations";
	    private static final int DATABASE_VERSION = 1;
	    
	    public static final String KEY_ROWID = "_id";
	    public static final String KEY_MESSAGE = "message";
	    public static final String KEY_PLATE = "plate";
	    public static final String KEY_STATE = "state";
	    public static final String KEY_DATE = "date";
	    public static final String KEY_TIME = "time";
	    public static final String KEY_COUNT = "count";
	    
	    private static final String DATABASE_CREATE =
	            "CREATE TABLE events(_id INTEGER PRIMARY KEY, message TEXT);";
	    // columns 1 to 5 are what the $GV message sends
	    private static final String VIOLATIONS_CREATE =
	            "CREATE TABLE violations(_id INTEGER PRIMARY KEY, plate TEXT, state TEXT, date TEXT, time TEXT, count INTEGER);";

	    public GuardTraxDB(Context ct) 
	    {
	        this.context = ct;
	    }

	    /*
	     * log a message that was not sent 
	     */
	    public long insertRecord(String message) 
	    {
	        ContentValues initialValues = new ContentValues();
	        initialValues.put(KEY_MESSAGE, message);
	        return db.insert(DATABASE_TABLE, null, initialValues);
	    }
	    
	    /*
	     *  delete the event specified by the database row id
	     */
	    public boolean deleteRecord_id(long rowId) 
	    {    
	        return db.delete(DATABASE_TABLE, KEY_ROWID + "=?", new String[] { String.valueOf(rowId) }) > 0;
	    }

	   /*
	    * delete all logged events; violations are kept
	    */
	   public void deleteDB()
	   {
		   db.delete(DATABASE_TABLE, null, null);
	   }
	   
	   /*
	    * close the database
	    */
	   public void close() {
	       dbHelper.close();
	   }
	   
	   /*
	    * returns all logged events, oldest first 
	    */
	   public Cursor getallRecords() 
	   {
	       Cursor cursor = null;
	       
	       try
	       {
	    	   cursor = db.query(DATABASE_TABLE, new String[] {KEY_ROWID, KEY_MESSAGE},
	    			   null, null, null, null, KEY_ROWID);
	       }
	       catch(Exception e)
	       {

	       }
	       
	       return cursor;
	   }

	   public int getnumRecords()
	   {
	       int count = 0;
	       try
	       {
	    	   // Returns 0 for an empty table and also when the query fails.
	    	   Cursor cursor = getallRecords();
	    	   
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
	    * returns the violation rows of a plate (_id, plate, state, date, time, count) 
	    */
	   public Cursor getViolations(String plate)
	   {
	       Cursor cursor = null;
	       
	       try
	       {
	    	   cursor = db.query(VIOLATIONS_TABLE, new String[] {KEY_ROWID, KEY_PLATE, KEY_STATE, KEY_DATE, KEY_TIME, KEY_COUNT},
	    			   KEY_PLATE + "=?", new String[] { String.valueOf(plate) }, null, null, KEY_ROWID);
	       }
	       catch(Exception e)
	       {

	       }
	       
	       return cursor;
	   }
	   
	   /*
	    * counts one more violation for the plate and stores its latest state, date and time;
	    * returns the new count 
	    */
	   public long updateViolation(String plate, String state, String date, String time)
	   {
	       ContentValues args = new ContentValues();
	       args.put(KEY_PLATE, plate);
	       args.put(KEY_STATE, state);
	       args.put(KEY_DATE, date);
	       args.put(KEY_TIME, time);
	       
	       long count = 1;
	       Cursor cursor = getViolations(plate);
	       if (cursor != null && cursor.moveToFirst())
	       {
	    	   count = cursor.getLong(5) + 1;
	    	   args.put(KEY_COUNT, count);
	    	   db.update(VIOLATIONS_TABLE, args, KEY_ROWID + "=?", new String[] { cursor.getString(0) });
	       }
	       else
	       {
	    	   args.put(KEY_COUNT, count);
	    	   db.insert(VIOLATIONS_TABLE, null, args);
	       }
	       
	       if (cursor != null)
	       {
	    	   cursor.close();
	       }
	       
	       return count;
	   }
}
