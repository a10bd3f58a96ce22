/*
 * Creates and queries a table of car makes and models. The first getWritableDatabase call in
 * open() runs the helper's onCreate, which fills the table from the asset file line by line. Later
 * opens reuse the stored file and do not read the asset again. Both queries return cursors, or
 * null when the query throws.
 */
package com.valdenix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Car makes and models, one (make, model) a row, loaded from the app's asset file when the
 * database is created. The helper and handle are static and shared by every instance.
 */
public class autoMakeModelDB 
{

	  private static class DatabaseHelper extends SQLiteOpenHelper
	    {
	        /**
	         * The helper keeps the context because onCreate runs inside getWritableDatabase and
	         * needs the assets.
	         */
	        private final Context context;

	        DatabaseHelper(Context context)
	        {
	            super(context, DATABASE_NAME, null, DATABASE_VERSION);
	            this.context = context;
	        }

	        @Override
	        public void onCreate(SQLiteDatabase db)
	        {
	            db.execSQL(DATABASE_CREATE);
	            // one "make,model" a line
	            try (BufferedReader reader = new BufferedReader(
	            		new InputStreamReader(context.getAssets().open(ASSET_FILE), "UTF-8")))
	            {
	            	String line;
	            	while ((line = reader.readLine()) != null)
	            	{
	            		// A limit of 2 splits only at the first comma: "Ford,F-150, XL" gives make
	            		// "Ford" and model "F-150, XL" before trimming.
	            		String[] fields = line.split(",", 2);
	            		// Lines with no comma, such as blank ones, are skipped.
	            		if (fields.length < 2)
	            		{
	            			continue;
	            		}
	            		ContentValues values = new ContentValues();
	            		values.put(KEY_MAKE, fields[0].trim());
	            		values.put(KEY_MODEL, fields[1].trim());
	            		// A read error ends loading at that line; the exception is caught and the
	            		// rows already inserted remain.
	            		db.insert(DATABASE_TABLE, null, values);
	            	}
	            }
	            catch (IOException e)
	            {
	            	
	            }
	        }

	        @Override
	        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	        {
	            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
	            // Dropping the table and calling onCreate reloads everything from the asset.
	            onCreate(db);
	        }
	    }    
	    
	    //---opens the database---
	    public autoMakeModelDB open() throws SQLException 
	    {
	        dbHelper = new DatabaseHelper(context);
	        db = dbHelper.getWritableDatabase();
	        return this;
	    }

		private static DatabaseHelper dbHelper;
		private static SQLiteDatabase db; 
		private Context context = null;    
		private static final String DATABASE_NAME = "autoMakeModel";
	    private static final String DATABASE_TABLE = "makemodel";
	    private static final String ASSET_FILE = "automakemodel.csv";
	    private static final int DATABASE_VERSION = 1;
	    
	    public static final String KEY_ROWID = "_id";
	    public static final String KEY_MAKE = "make";
	    public static final String KEY_MODEL = "model";
	    /**
	     * getDistinctRecordByColumn indexes this array: "0" is _id, "1" is make, "2" is model.
	     */
	    private static final String[] COLUMNS = {KEY_ROWID, KEY_MAKE, KEY_MODEL};
	    
	    private static final String DATABASE_CREATE =
	            "CREATE TABLE makemodel(_id INTEGER PRIMARY KEY, make TEXT, model TEXT);";

	    public autoMakeModelDB(Context ct) 
	    {
	        this.context = ct;
	    }

	   /*
	    * close the database
	    */
	   public void close() {
	       dbHelper.close();
	   }

	   /*
	    * returns the distinct values of a column, by index ("1" = make), sorted, at cursor column 0 
	    */
	   public Cursor getDistinctRecordByColumn(String column)
	   {
	       Cursor cursor = null;
	       
	       try
	       {
	    	   // "2" selects model; a non-numeric index such as "abc", or an out-of-range one such
	    	   // as "3", throws, and the exception is caught, so the method returns null.
	    	   String name = COLUMNS[Integer.parseInt(column)];
	    	   // The leading true makes the query DISTINCT, and its results are sorted ascending
	    	   // by the same column.
	    	   cursor = db.query(true, DATABASE_TABLE, new String[] {name}, null, null, null, null, name, null);
	       }
	       catch(Exception e)
	       {

	       }
	       
	       return cursor;
	   }

	   /*
	    * returns the models of a make (_id, model, make), sorted by model 
	    */
	   public Cursor getModelsByMake(String make)
	   {
	       Cursor cursor = null;
	       
	       try
	       {
	    	   // Model is at index 1 and make at index 2, unlike their order in the table.
	    	   cursor = db.query(DATABASE_TABLE, new String[] {KEY_ROWID, KEY_MODEL, KEY_MAKE},
	    			   KEY_MAKE + "=?", new String[] { String.valueOf(make) }, null, null, KEY_MODEL);
	       }
	       catch(Exception e)
	       {

	       }
	       
	       return cursor;
	   }

}
