package com.valdenix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds named parameters, one (parameter, value) a row; a name may have several rows. The helper
 * and handle are static and shared by every instance.
 */
public class GTParams 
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
	        }

	        @Override
	        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	        {
	            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
	            onCreate(db);
	        }
	    }    
	    
	    //---opens the database---
	    public GTParams open() throws SQLException 
	    {
	        dbHelper = new DatabaseHelper(context);
	        db = dbHelper.getWritableDatabase();
	        return this;
	    }

		private static DatabaseHelper dbHelper;
		private static SQLiteDatabase db; 
		private Context context = null;    
		private static final String DATABASE_NAME = "gtParams";
	    private static final String DATABASE_TABLE = "params";
	    private static final int DATABASE_VERSION = 1;
	    
	    public static final String KEY_ROWID = "_id";
	    public static final String KEY_PARAMETER = "parameter";
	    public static final String KEY_VALUE = "value";
	    
	    private static final String DATABASE_CREATE =
	            "CREATE TABLE params(_id INTEGER PRIMARY KEY, parameter TEXT, value TEXT);";

	    public GTParams(Context ct) 
	    {
	        this.context = ct;
	    }

	    /*
	     * insert a record into the database 
	     */
	    public long insertRecord(String parameter, String value) 
	    {
	        ContentValues initialValues = new ContentValues();
	        initialValues.put(KEY_PARAMETER, parameter);
	        initialValues.put(KEY_VALUE, value);
	        return db.insert(DATABASE_TABLE, null, initialValues);
	    }
	    
	    /*
	     *  delete the record specified by the database row id
	     */
	    public boolean deleteRecord_id(long rowId) 
	    {    
	        return db.delete(DATABASE_TABLE, KEY_ROWID + "=?", new String[] { String.valueOf(rowId) }) > 0;
	    }
	    
	    /*
	     * delete every row of a parameter name; returns the count removed 
	     */
	    public int deleteRecordsByParameter(String parameter)
	    {
	        return db.delete(DATABASE_TABLE, KEY_PARAMETER + "=?", new String[] { String.valueOf(parameter) });
	    }
	    
	   /*
	    * close the database
	    */
	   public void close() {
	       dbHelper.close();
	   }
	   
	   /*
	    * update the record specified by rowId  
	    */
	   public int UpdateRecord(long rowId, String parameter, String value) 
	   {
	       ContentValues args = new ContentValues();
	       args.put(KEY_PARAMETER, parameter);
	       args.put(KEY_VALUE, value);
	       return db.update(DATABASE_TABLE, args, KEY_ROWID + "=?", new String[] { String.valueOf(rowId) });
	   }

	   /*
	    * returns the rows of a parameter name (_id, parameter, value) in insertion order 
	    */
	   public Cursor getRecordByParameter(String parameter) 
	   {
	       Cursor cursor = null;
	       
	       try
	       {
	    	   cursor = db.query(DATABASE_TABLE, new String[] {KEY_ROWID, KEY_PARAMETER, KEY_VALUE},
	    			   KEY_PARAMETER + "=?", new String[] { String.valueOf(parameter) }, null, null, KEY_ROWID);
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
	    	   cursor = db.query(DATABASE_TABLE, new String[] {KEY_ROWID, KEY_PARAMETER, KEY_VALUE},
	    			   null, null, null, null, KEY_ROWID);
	       }
	       catch(Exception e)
	       {

	       }
	       
	       return cursor;
	   }
}
