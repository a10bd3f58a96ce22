/*
 * Stores incident report rows in SQLite, each with an _id and four text fields (type, name, code
 * and qa) that default to 'NA'. A caller builds the object with a Context and calls open() to get
 * a writable handle from the nested SQLiteOpenHelper. It then inserts, updates, deletes and reads
 * rows, including the distinct values of one field and the rows where a chosen field equals a
 * value, and calls close() when done. The helper and handle are static, so all instances share
 * them. Read methods catch exceptions and return null, 0 or false.
 */
package com.valdenix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class incidentReportDataBase 
{	  
	  private static class DatabaseHelper extends SQLiteOpenHelper
	    {
	        DatabaseHelper(Context context)
	        {
	            super(context, DATABASE_NAME, null, DATABASE_VERSION);
	            // Sets the folder that checkDataBase searches, derived from the app's data
	            // directory.
	            DB_PATH =  context.getApplicationInfo().dataDir + "/databases/";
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
	            // DATABASE_VERSION is 2, so a device holding version 1 runs this path and loses
	            // all its rows when the table is dropped and rebuilt.
	            onCreate(db);
	        }
	    }    
	    
	    //---opens the database---
	    public incidentReportDataBase open() throws SQLException 
	    {
	        // Replaces the shared helper and handle; this must run before any method that uses db.
	        dbHelper = new DatabaseHelper(context);
	        db = dbHelper.getWritableDatabase();

	        return this;
	    }

	private static String DB_PATH = "";  
	
	private static DatabaseHelper dbHelper;
	private static SQLiteDatabase db; 
	private Context context = null;    
	private static final String DATABASE_NAME = "irDataBase";
    /**
     * This table name is the same as the file-name store's, but its rows live in a separate file
     * named by DATABASE_NAME.
     */
    private static final String DATABASE_TABLE = "icFiles";
    private static final int DATABASE_VERSION = 2;
    
    public static final String KEY_ROWID = "_id";
    public static final String KEY_TYPE = "type";
    public static final String KEY_NAME = "name";
    public static final String KEY_CODE = "code";
    public static final String KEY_QA = "qa";
    
    /**
     * The DEFAULT 'NA' clauses only apply to columns left out of an insert; insertRecord always
     * supplies all four, so a null argument is stored as NULL rather than 'NA'.
     */
    private static final String DATABASE_CREATE =
            "CREATE TABLE icFiles(_id INTEGER PRIMARY KEY, type TEXT DEFAULT 'NA'," +
            		"name TEXT  DEFAULT 'NA'," + "code TEXT  DEFAULT 'NA',qa TEXT  DEFAULT 'NA');";

    public incidentReportDataBase(Context ct) 
    {
        this.context = ct;
        DB_PATH =  this.context.getApplicationInfo().dataDir + "/databases/";
    }

    /*
     * insert a record into the database 
     */
    public long insertRecord(String type, String name, String code, String qa) 
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_TYPE, type);
        initialValues.put(KEY_NAME, name);
        initialValues.put(KEY_CODE, code);
        initialValues.put(KEY_QA, qa);
        
        // Returns the new _id, or -1 if the insert fails.
        return db.insert(DATABASE_TABLE, null, initialValues);
    }
    
    /*
     *  delete the record specified by the database row id
     */
    public boolean deleteRecord_id(long rowId) 
    {    
        // True only when a row with that id existed and was removed.
        return db.delete(DATABASE_TABLE, KEY_ROWID + 
                                         "=" + rowId, null) > 0;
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
   public int UpdateRecord(long rowId, String type, String name, String code, String qa) 
   {
       ContentValues args = new ContentValues();
       args.put(KEY_TYPE, type);
       args.put(KEY_NAME, name);
       args.put(KEY_CODE, code);
       args.put(KEY_QA, qa);
       // Overwrites all four fields of the row and returns the number of rows changed, which is 0
       // for an unknown id.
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
    	   // The caller must close the returned cursor; null means the query threw.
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
		   // The id is bound as text; an unmatched id yields an empty cursor and an exception
		   // yields null.
		   mCursor = db.query(true, DATABASE_TABLE, new String[] {
						   KEY_ROWID,
						   KEY_TYPE,
						   KEY_NAME,
						   KEY_CODE,
						   KEY_QA
						    }, 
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
   
   //Retrieve unique records of column selected
   public Cursor getDistinctRecordByColumn(int column)
   {
	   // Numbers 1 to 4 map to type, name, code and qa, the same order as their positions after
	   // _id in the table. Any other number leaves the name empty, which makes the SQL invalid;
	   // the exception is swallowed and null is returned.
	   String columnString = "";
	   
	   if(column == 1)
	   {
		   columnString = KEY_TYPE;
	   }
	   
	   if(column == 2)
	   {
		   columnString = KEY_NAME;
	   }
	   
	   if(column == 3)
	   {
		   columnString = KEY_CODE;
	   }
	   
	   if(column == 4)
	   {
		   columnString = KEY_QA;
	   }

	   Cursor cursor = null;
       
       try
       {
    	   // For column 3 this builds "SELECT DISTINCT code from icFiles", giving one row per
    	   // different code.
    	   String select = "SELECT DISTINCT " + columnString + " from " + DATABASE_TABLE;
    	   cursor = db.rawQuery(select, null);
       }
       catch(Exception e)
       {
    	   
       }
       
       return cursor;
   }
   
   /*
    * returns all records where column is value 
    */
   public Cursor getRecordByValue(int column, String value) 
   {
	   // Uses the same 1 to 4 mapping as getDistinctRecordByColumn. The column name has to be
	   // concatenated because SQL cannot bind identifiers, while the value is bound safely as an
	   // argument.
	   String columnTable = "";
	   if(column == 1)
	   {
		   columnTable = KEY_TYPE;
	   }
	   
	   if(column == 2)
	   {
		   columnTable = KEY_NAME;
	   }
	   
	   if(column == 3)
	   {
		   columnTable = KEY_CODE;
	   }
	   
	   if(column == 4)
	   {
		   columnTable = KEY_QA;
	   }
	   
       Cursor cursor = null;
       
       try
       {
    	   // For example, column 2 with value "Alpha" returns every full row whose name equals
    	   // "Alpha" exactly; an unmapped column number gives null.
    	   String data = "SELECT * FROM " + DATABASE_TABLE + " WHERE " + columnTable + " = ?";
    	   cursor = db.rawQuery(data, new String[] { String.valueOf(value) });
       }
       catch(Exception e)
       {
    	   
       }
       
       return cursor;
       
   }
    
   
   public int deleteDB()
   {
	   // Returns the number of rows removed and leaves the empty table in place.
	   return db.delete(DATABASE_TABLE, null, null);
   }
   
   public int getNumRecords()
   {
       Cursor cursor = null;
       int count = 0;
       try
       {
    	   // Counts by fetching every row; an exception leaves the count at 0.
    	   cursor = db.query(DATABASE_TABLE, new String[] {KEY_ROWID,
                       KEY_TYPE, KEY_NAME, KEY_CODE, KEY_QA},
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
                       KEY_TYPE, KEY_NAME, KEY_CODE, KEY_QA}, null, null, null, null, null);
    	   
    	   if(cursor == null)
    	   {
    		   return false;
    	   }
    	   
    	   // Here column 1 is type, so this reports whether any row's type equals the text,
    	   // ignoring case. An empty table makes getString throw, which is caught and yields
    	   // false.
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
	   // A failed open leaves the handle null and returns false. A successful check leaves the
	   // shared handle closed, so open() is needed again afterwards.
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
