/*
 * Presents a live diagnostics screen for the tracking service. It rebuilds one scrolling text
 * block from global state in GTConstants, Utility and the local database every two seconds, using
 * a static Timer whose task posts back to the main thread. Opening the screen starts the location
 * listener and sets GTConstants.isDiagnostics. Back clears that flag, pauses the listener when it
 * is no longer needed, and writes parameters to file if a toggle changed them. The options menu
 * runs map, send, settings and GPS-reset actions directly; setting toggles, log clearing and photo
 * handling first go through an OK/Cancel dialog that dispatches on an action string.
 */
package com.valdenix.ui.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.valdenix.R;
import com.valdenix.bgservices.MainService;
import com.valdenix.db.GTParams;
import com.valdenix.db.GuardTraxDB;
import com.valdenix.dto.LocationInfoDTO;
import com.valdenix.util.GTConstants;
import com.valdenix.util.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class diagnostics extends Activity 
{
	
	TextView textDiags;
	/**
	 * Static so it is reachable outside one instance; onDestroy cancels, purges and nulls it, and
	 * initializeTimer assigns a fresh one.
	 */
	static Timer diagTimer;	
	Context ctx;
	GuardTraxDB myDatabase;	
	/**
	 * Set only by the four setting toggles in OKCancel. On Back it decides whether the parameter
	 * file is rewritten and an upload flagged.
	 */
	boolean dataBaseUpdated = false;



	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		ctx = getApplicationContext();
		setContentView(R.layout.diagnostics);
		
		textDiags = findViewById(R.id.diagText);
		textDiags.setMovementMethod(new ScrollingMovementMethod());
		
		// Kept for createDiagString, which opens and closes it around each record count.
		myDatabase = new GuardTraxDB(this);
		
		// Opens the listener so fixes keep arriving while diagnostics are shown, even off shift;
		// onBackPressed decides whether to pause it again.
		MainService.openLocationListener();

		// The timer's first tick fires after two seconds, so the direct displayDiagnostics call
		// below fills the text at once.
		initializeTimer();
		
		displayDiagnostics();
		
		// Only onBackPressed resets this flag.
		GTConstants.isDiagnostics = true;
	}

	@Override
	public void onResume() 
	{
		super.onResume();
	}
		
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
	    // Stops the periodic refresh so no further ticks post displayDiagnostics to this screen
	    // after it is gone.
	    if (diagTimer != null)
    	{
	    	diagTimer.cancel();
	    	diagTimer.purge();
	    	diagTimer = null;
    	}    
	}		
		
	@Override
	public void onBackPressed() 
	{
	    super.onBackPressed();
	    // Parameter changes are persisted to file and marked for upload only when a toggle ran
	    // during this visit; clearing logged data does not count.
	    if (dataBaseUpdated) 
	    {
	    	Utility.writeGTParamToFile(this);
	    	Utility.setUploadAvailable();
	    }
	    
	    // The listener opened in onCreate is paused only when the state is off shift with neither
	    // off-shift tracking nor a pending ping; otherwise it keeps running for the service.
	    GTConstants.isDiagnostics = false;
	    //Turn off location listener if not needed
	    if (Utility.getcurrentState().equals(GTConstants.offShift ) && !GTConstants.offShiftTracking && !GTConstants.sendPing )
	    	
	    	    MainService.pauseLocationListener();
	    
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Item IDs equal their positions, so getItem(1) in onPrepareOptionsMenu and the switch
		// cases in onOptionsItemSelected both rely on this order.
		menu.add(Menu.FIRST, 0, 0, "Map location");
		menu.add(Menu.FIRST, 1, 1, "Send diagnostics");
		menu.add(Menu.FIRST, 2, 2, "GPS Settings");
		menu.add(Menu.FIRST, 3, 3, "Reset GPS");
		menu.add(Menu.FIRST, 4, 4, "APN settings");
		menu.add(Menu.FIRST, 5, 5, "UDP / TCP");
		menu.add(Menu.FIRST, 6, 6, "Internal / External Scanner");
		menu.add(Menu.FIRST, 7, 7, "Switch ON / OFF AGPS");
		menu.add(Menu.FIRST, 8, 8, "Add Officers");
		menu.add(Menu.FIRST, 9, 9, "Clear logged data");
		menu.add(Menu.FIRST, 10, 10, "Send photos");
		menu.add(Menu.FIRST, 11, 11, "Delete photos");
		return true;
	}	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Runs each time the menu opens, so "Send diagnostics" is enabled only while
		// Utility.allowSend currently permits sending.
		if (Utility.allowSend(ctx,false))
			menu.getItem(1).setEnabled(true);
		else
			menu.getItem(1).setEnabled(false);
		return true;

	}	
	 
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) 
        {        
        	// Reads the shared cached fix. E.g. for 45.5 and -73.6 the URI becomes
        	// geo:45.5,-73.6?q=45.5%2C-73.6(Your%20Location)&z=16, a labelled pin at zoom 16.
        	case 0: // Show location on a map
        		double latitude = 	GTConstants.locationInfoDTO.getLatitude();
        		double longitude = 	GTConstants.locationInfoDTO.getLongitude();

        		String myUri = "geo:" + latitude + "," + longitude;            
        		//Create a Uri from an intent string. Use the result to create an Intent.
        		Uri gmmIntentUri = Uri.parse(myUri + "?q="+Uri.encode(latitude+","+longitude+"(Your Location)") +  "&z=16");
	        	
	            // Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
        		Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

	            // Attempt to start an activity that can handle the Intent
	            startActivity(mapIntent);        		        		
       	
                return true;
        	case 1:
        		// createDiagString runs here on the UI thread because it opens the database; only
        		// the network send moves to a worker thread.
        		Toast.makeText(ctx, "Sending data...", Toast.LENGTH_SHORT).show();
        		sendtoDatabase(createDiagString());
        		return true;
        	case 2:
                confirmgpsSettings();
        		return true;
        	case 3:
        		try
        		{
        			// After the reset, a progress dialog stays up for five seconds. The cached fix
        			// is then zeroed with status "V" and redrawn, so no stale position shows until
        			// a new fix arrives.
        			MainService.resetGPS();
        			
                    final Dialog mDialog = ProgressDialog.show(this,"Please wait", "Resetting GPS ...\r\nIt may take several minutes for GPS to be restored!", true);                              			
	                
						new CountDownTimer(5000,1000) {
						    
							@Override
						    public void onTick(long arg0) {
						    }
						    
						    @Override
						    public void onFinish() 
						    {
						        if (mDialog != null) 
						        {
						        	mDialog.dismiss();
						        }			    		
								GTConstants.locationInfoDTO.setLatitude(0);
								GTConstants.locationInfoDTO.setLongitude(0);
								GTConstants.locationInfoDTO.setGpsSpeed(0);
								GTConstants.locationInfoDTO.setGpsStatus("V");
								GTConstants.locationInfoDTO.setNumSats(0);
								displayDiagnostics();
						    }
						}.start();                
        		}
        		catch(Exception e)
                {
                	Toast.makeText(ctx, "Error: " + e, Toast.LENGTH_SHORT).show();
                }
                	   
        		return true;
        	case 4:
                confirmapnSettings();
        		return true;        
        	case 5:
        		// The message reflects the current value; the flag flips only when OK is pressed
        		// in OKCancel.
        		OKCancel("Communications Protocol",GTConstants.sendUDP? "Change to TCP?" : "Change to UDP?","protocol");
        		return true;	
        	case 6:
        		OKCancel("Barcode Scanner", GTConstants.useExternalScannerApp? "Change to Internal Scanner?" : "Change to External Scanner?","scanner");
        		return true;
        	case 7:
        		OKCancel("Assisted GPS", GTConstants.allowAssistedGps? "Change to NO Assisted GPS?" : "Change to Allow Assisted GPS?","assistedgps");
        		return true;
        	case 8:
        		OKCancel("Officers", GTConstants.isAllowAddOfficers? "Do not allow Add Officers?" : "Allow Add Officers?","addOfficers");
        		return true;              		        		
        	case 9:
        		OKCancel("data","Clear logged data?","loggedData");
        		return true;
        	case 10:
        		OKCancel("Photo Management","Send all photos?","sendphotos");
        		return true;
        	case 11:
        		OKCancel("Photo Management","Delete photos?","clearphotos");
        		return true;        		
            default:
                return super.onOptionsItemSelected(item);
        }
    }
      
	 
		/**
		 * Shows an OK / Cancel dialog and runs the given action on OK
		 * 
		 * @param title
		 * @param message
		 * @param action  : values are "protocol" , "scanner", "assistedgps", "addOfficers", "loggedData", "sendphotos", "clearphotos"
		 * 
		 */
    private void OKCancel(String title, String message, final String action)
	{

		// The OK handler compares the action against fixed strings one after another, so an
		// unrecognised value closes the dialog without any effect.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(title);
		builder.setMessage(message);
		
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
                
                // Each setting toggle follows the same order: flip the global flag, save it to
                // shared preferences, push it with phpPutParameter, update the GTParams row or
                // insert one when the lookup finds none, close the cursor and table, then mark
                // dataBaseUpdated.
                if (action.equals("protocol"))
                {
            		//Toggle protocol 
            		GTConstants.sendUDP = !GTConstants.sendUDP;
     	            Utility.storesharedPreference(diagnostics.this,"sendUDP",String.valueOf(GTConstants.sendUDP));
     	            Utility.phpPutParameter(diagnostics.this, "sendUDP", String.valueOf(GTConstants.sendUDP));
             		GTParams params = new GTParams(diagnostics.this);
             		params.open();
             		Cursor c = params.getRecordByParameter("sendUDP");
             		if (c != null && c.moveToFirst()) 
             		{
             			// Column 0 of the looked-up row is passed as the record id to update.
             			params.UpdateRecord(c.getInt(0), "sendUDP", String.valueOf(GTConstants.sendUDP));
             		}
             		
             		else
             			params.insertRecord("sendUDP", String.valueOf(GTConstants.sendUDP));
             		
             		if (c != null) c.close();
             		params.close();    
             		
             		dataBaseUpdated = true;
                }  
                
                if (action.equals("scanner"))
                {
                	//Toggle Scanner
                	GTConstants.useExternalScannerApp = !GTConstants.useExternalScannerApp;
             		Utility.storesharedPreference(diagnostics.this,"useExternalScannerApp",String.valueOf(GTConstants.useExternalScannerApp));
             		 Utility.phpPutParameter(diagnostics.this, "externalScannerApp", String.valueOf(GTConstants.useExternalScannerApp));
             		 GTParams params = new GTParams(diagnostics.this);
             		 params.open();
             		 // This setting uses three different keys: "useExternalScannerApp" in
             		 // preferences, "externalScannerApp" remotely and "externalScanner" in
             		 // GTParams. Renaming one changes only that store.
             		 Cursor c = params.getRecordByParameter("externalScanner");
             		 if (c != null && c.moveToFirst()) 
             		 {
             			 params.UpdateRecord(c.getInt(0), "externalScanner", String.valueOf(GTConstants.useExternalScannerApp));
             		 }
             		
             		else
             			 params.insertRecord("externalScanner", String.valueOf(GTConstants.useExternalScannerApp));
             		
             		 if (c != null) c.close();
             		 params.close();
             		 
             		dataBaseUpdated = true;
				}
                
                if (action.equals("assistedgps"))
                {
                	//Toggle assisted GPS
                	GTConstants.allowAssistedGps = !GTConstants.allowAssistedGps;
             		Utility.storesharedPreference(diagnostics.this,"allowAssistedGps",String.valueOf(GTConstants.allowAssistedGps));
             		 Utility.phpPutParameter(diagnostics.this, "allowAssistedGps", String.valueOf(GTConstants.allowAssistedGps));
             		 GTParams params = new GTParams(diagnostics.this);
             		 params.open();
             		 Cursor c = params.getRecordByParameter("allowAssistedGps");
             		 if (c != null && c.moveToFirst()) 
             		 {
             			 params.UpdateRecord(c.getInt(0), "allowAssistedGps", String.valueOf(GTConstants.allowAssistedGps));
             		 }
             		
             		else
             			 params.insertRecord("allowAssistedGps", String.valueOf(GTConstants.allowAssistedGps));
             		
             		 if (c != null) c.close();
             		 params.close();   
             		 
             		dataBaseUpdated = true;
				}                
                
                if (action.equals("addOfficers"))
                {
                	//Toggle add officers
                	GTConstants.isAllowAddOfficers = !GTConstants.isAllowAddOfficers;
             		Utility.storesharedPreference(diagnostics.this,"isAllowAddOfficers",String.valueOf(GTConstants.isAllowAddOfficers));
             		 Utility.phpPutParameter(diagnostics.this, "isAllowAddOfficers", String.valueOf(GTConstants.isAllowAddOfficers));
             		 GTParams params = new GTParams(diagnostics.this);
             		 params.open();
             		 Cursor c = params.getRecordByParameter("isAllowAddOfficers");
             		 if (c != null && c.moveToFirst()) 
             		 {
             			 params.UpdateRecord(c.getInt(0), "isAllowAddOfficers", String.valueOf(GTConstants.isAllowAddOfficers));
             		 }
             		
             		else
             			 params.insertRecord("isAllowAddOfficers", String.valueOf(GTConstants.isAllowAddOfficers));
             		
             		 if (c != null) c.close();
             		 params.close();   
             		 
             		dataBaseUpdated = true;
				}

                if (action.equals("loggedData"))
                {
                	try
                	{
             			// Opens a separate GuardTraxDB instance, so the activity's myDatabase
             			// handle is not involved. Failures only show a short toast.
             			GuardTraxDB db = new GuardTraxDB(diagnostics.this);
             			db.open();
           			
             			db.deleteDB();
             			db.close();
                	}
                	catch (Exception e) 
             		{
                		Toast.makeText(ctx, "Error: " + e, Toast.LENGTH_SHORT).show();
             		}				
		    	}
                
                if (action.equals("sendphotos"))
                {
                	// Photos are queued by copying them into the send folder; the originals stay
                	// where they are.
                	sendAllMediaFiles();
                }
                
                if (action.equals("clearphotos"))
                {
                	deleteAllMediaFiles();
                }                
			}
		});
		
		// Cancel does nothing and the dialog simply closes.
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
			}
			
		});
			
		builder.show();			
	}
    
	private void confirmgpsSettings ()
	{
		startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));		
	}
	
	private void confirmapnSettings ()
	{
		startActivity(new Intent(Settings.ACTION_APN_SETTINGS));		
	}	
	
	/**
	 * java.util.Timer runs its task on a background thread. Each tick therefore posts
	 * displayDiagnostics to the main looper, because views may only be changed from the main
	 * thread.
	 */
	public void initializeTimer()
	{
    	// Set the timer      
		diagTimer = new Timer();

		TimerTask doAsyncTask = new TimerTask() {
			public void run() {
				Handler handler = new Handler(ctx.getMainLooper());
				Runnable runnable = new Runnable() {
					public void run() {
						displayDiagnostics();
					}
				};
				handler.post(runnable);					
			}
		};

		try
		{
			// Starts after two seconds and repeats every two seconds. A scheduling failure is
			// ignored, which leaves the screen without refresh.
			diagTimer.schedule(doAsyncTask, 2000, 2000); // 2 secs.
		}
		catch (Exception e) {
		}
	}	
		
	    private void displayDiagnostics()
	    {
	    	String protocol = "TCP";
	    	String scanner = "No";
			String sessionStart = Utility.getSessionStart();
			// Takes characters 9 to 13 as the time and 0 to 4 as the date. A session string
			// shorter than 14 characters makes substring throw.
			String time = sessionStart.substring(9, 14);
			String date = sessionStart.substring(0, 5);    	
	    	
	    	if (GTConstants.sendUDP)
	    		protocol = "UDP";
	    	
	    	if (GTConstants.useExternalScannerApp)
	    		scanner = "Yes";
	    	
	    	// Rebuilt in full on every tick from global state, so any value shown is at most about
	    	// two seconds old.
	    	String diagText = "\n" + "Session started at: " + time + " on: "  + date + "\n" +
	    			"Connected to server: " + Utility.isConnected() + "\n" +	
			"Data protocol: " + protocol + "\n" +
			"Mobile Data: " + Utility.isMobileDataEnabled(ctx) + "\n" +
			"Cell Connected: " + Utility.getCellConnected() + "\n" +
			"GSM Strength: " + Utility.getCellSignalStrength() + "\n" + "\n" +
			
			"Valid GPS: " + GTConstants.locationInfoDTO.getGpsStatus() + "\n" +
			"GPS Accuracy: " + GTConstants.locationInfoDTO.getGpsAccuracy() + " / " + GTConstants.gpsAccuracy + "\n" + 
			"GPS Timeout: " + LocationInfoDTO.getLastAcquire() + "\n" +
			"Sats: "  + GTConstants.locationInfoDTO.getNumSats() + "\n" +    		
			"GPS Lat: " + "    "+ GTConstants.locationInfoDTO.getLatitude() + " " + GTConstants.locationInfoDTO.getLatDirection() + "\n" +
			"GPS Lon: " + GTConstants.locationInfoDTO.getLongitude() + " " + GTConstants.locationInfoDTO.getLonDirection() + "\n" +			    		
			"Speed: " + GTConstants.locationInfoDTO.getGpsSpeed() + "\n" + "\n" + 
			"Assisted GPS: " + GTConstants.allowAssistedGps + "\n" +
			"Valid Wifi: " + GTConstants.locationInfoDTO.getWifiStatus() + "\n" +
			"Wifi Accuracy: " + GTConstants.locationInfoDTO.getWifiAccuracy() + "\n" +			
			"Wifi Timeout: " + LocationInfoDTO.getLastWifiAcquire() + "\n" +
			"Wifi lat: " + GTConstants.locationInfoDTO.getWifiLatitude()+ "\n" +
			"Wifi Lon: " + GTConstants.locationInfoDTO.getWifiLongitude() + "\n" + "\n" +
			"Pending files:   " + Utility.getNumFiles(ctx, new File(GTConstants.sendfileFolder)) + "\n" +
			"Logged events: " + Utility.getNumLoggedData(this) + "\n" +
			"Logged php: " + Utility.getNumLoggedPhp(this) + "\n" + "\n" +
			"External Scanner: " + scanner + "\n" + "\n" +
			
			"Android Version: " + Build.VERSION.RELEASE + "  SDK: " + String.valueOf(Build.VERSION.SDK_INT) + "\n" +
			"GT Version: " + GTConstants.version + "\n" +
			"Mode: " + GTConstants.APP_TYPE + "\n" +
			"License #: " + GTConstants.LICENSE_ID + "\n" + 						
			"IMEI    #: " + GTConstants.UNIQUE_ID + "\n" +
			"Phone type: " + GTConstants.PHONE_TYPE + "\n" + 
			"Registered: " + GTConstants.REGISTRATION + "\n" +			
			"Panic #: " + GTConstants.PANIC_NUMBER + "\n" +
			"Time Event: " + GTConstants.LOCATIONUPDATESINTERVAL + "\n" +
			"NM Time: " + GTConstants.LOCATIONUPDATEDISTANCEINTERVAL + "\n" +
			"Motion S: " + String.valueOf(GTConstants.ACCELEROMETER_SPEED) + "\n" + "\n";							
	    			
			// Replacing the whole text on each refresh resets the content while the
			// ScrollingMovementMethod keeps it scrollable.
			textDiags.setText(diagText);		
	    }
	    
	    private String createDiagString()
		 {
	    	// Opens and closes the database around the count so no handle stays open between
	    	// requests.
	    	myDatabase.open();
			String myRecords = String.valueOf(myDatabase.getnumRecords());		    		    	
	    	myDatabase.close();
	    	
			//$GD,IMEI,Connection status,GPS Status,Sats,Lat,Lon,speed,num files,num records
			return "$GD" + "," +
							GTConstants.UNIQUE_ID + "," + 
							Utility.isConnected() + "," + // Connection status
							Utility.isvalidGps() + "," + // GPS status
							String.valueOf(GTConstants.locationInfoDTO.getNumSats()) + "," + // Sats
							String.valueOf(GTConstants.locationInfoDTO.getLatitude()) + "," + // Lat
							String.valueOf(GTConstants.locationInfoDTO.getLongitude()) + "," + // Lon
							GTConstants.locationInfoDTO.getGpsSpeed() + "," + // speed
							String.valueOf(Utility.getNumFiles(ctx, new File(GTConstants.sendfileFolder))) + "," + // files																								
							myRecords; // records				
		 }	    


	    private	void sendtoDatabase (String diagData)
	    {
	    	
			// Copied to a final local so the anonymous thread can capture it.
			final String inputString = diagData;

			new Thread() 
			{
				public void run() 
				{
					// Prepares a Looper on the worker thread so code inside sendDataRedundant can
					// construct Handlers there.
					Looper.prepare(); // must be called before constructing a
									  // Handler

					Utility.sendDataRedundant(diagnostics.this, inputString, false, true, true);
				}
			}.start();			
	    	
	    }
	    
		/**
		 * This will delete all photo files in photos subfolder	 
		 */
	    
    	public void deleteAllMediaFiles()
    	{  		
    		String[] fileNames;
    		
			String path; 
			File files; 
			
			// Under scoped storage photos live in the app's own external Pictures directory;
			// otherwise they are in the shared receive folder.
			if (Utility.isScopedStorage())
			{
				files = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
				path = files.toString() + "/";
			}
			else
			{
				 path = GTConstants.receivefileFolder + "/";
				 files = new File(path);				 
			}					

    		// list() returns null when the directory is missing or unreadable, which ends the
    		// method with nothing deleted.
    		fileNames = files.list();
    		if (fileNames == null)
    			return;
    		File dir = new File(path);
    		
    		for (int i = 0; i < fileNames.length; i++)
    		{    	
    			// Only direct entries are deleted. Results of delete are ignored, and a non-empty
    			// subfolder would stay.
    			File file = new File(dir, fileNames[i]);
    			file.delete();    				
    		}
    	}	    		    
       
    	
		/**
		 * This will copy all photo files in photos folder to the send folder	 
		 */
	    
    	public void sendAllMediaFiles()
    	{  		
    		String[] fileNames;
    		
			String path;    		
    		File files;
    		
			if (Utility.isScopedStorage())
			{
				// Uses the same folder choice as deleteAllMediaFiles, so "send" and "delete" act
				// on the same set of photos.
				files = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
				path = files.toString() + "/";
			}
			else
			{
				 path = GTConstants.receivefileFolder + "/";
				 files = new File(path);
			}	    		
    		

    		fileNames = files.list();
    		if (fileNames == null)
    			return;
    		
    		for (int i = 0; i < fileNames.length; i++)
    		{    	
    				// The two branches pass the source differently: under scoped storage, the full
    				// file path with an empty name; otherwise, the folder and name separately.
    				// Both copy into sendfileFolder under the original name.
    				if (Utility.isScopedStorage())
						Utility.copyFile(this, files.toString() + "/" + fileNames[i], "",  GTConstants.sendfileFolder, fileNames[i]);
    				else
    					Utility.copyFile(this, files.toString() + "/", fileNames[i],  GTConstants.sendfileFolder, fileNames[i]);

    		}
    	}	    	   
    	
    	/**
    	 * Queries MediaStore's external image table with no filter and returns the DATA path of
    	 * every row in cursor order; an empty table yields an empty list.
    	 */
    	public static ArrayList<String> getAllShownImagesPath(Activity activity) 
    	{
	        Uri uri;
	        Cursor cursor;
	        int column_index_data, column_index_folder_name;
	        ArrayList<String> listOfAllImages = new ArrayList<String>();
	        String absolutePathOfImage = null;
	        uri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	 
	        String[] projection = { MediaStore.MediaColumns.DATA,
	        MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
	 
	        cursor = activity.getContentResolver().query(uri, projection, null,
	                null, null);
	 
	        // getColumnIndexOrThrow throws if either requested column is absent from the result.
	        column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
	        column_index_folder_name = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
	        while (cursor.moveToNext()) {
	            absolutePathOfImage = cursor.getString(column_index_data);
	            listOfAllImages.add(absolutePathOfImage);
	        }
	        cursor.close();
	        return listOfAllImages;
    	}	
    	    	
}
