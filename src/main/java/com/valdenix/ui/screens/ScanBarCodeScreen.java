/*
 * Runs a barcode and QR scanning screen that reads codes either through an embedded
 * ZXingScannerView camera view or through an external scanner app, then sorts each result and acts
 * on it. Intent extras read in onCreate pick the scan mode (tag, checkpoint or taa), and
 * onBackPressed later reads that mode to decide where the scanned text goes. Both result paths,
 * handleResult and onActivityResult, apply the same length filter and pass the code to
 * processScan, which branches on its length, prefix and content. Sending goes through
 * btn_sendInfo's click handler, which builds a header message and sends it from a background
 * thread once the transmitter is free. Mutable fields such as scan_result, reg_device,
 * bmessageQrCode, bgtQrCode and eventNum carry state between these steps, so processScan sets them
 * before it triggers the send button.
 */
package com.valdenix.ui.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.zxing.Result;
import com.valdenix.R;
import com.valdenix.db.GuardTraxDB;
import com.valdenix.db.PreferenceDB;
import com.valdenix.util.GTConstants;
import com.valdenix.util.Utility;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScanBarCodeScreen extends Activity implements ZXingScannerView.ResultHandler {
	LinearLayout barcodeLayout;
	private ZXingScannerView mScannerView;

	Button btn_scan,btn_sendInfo;
	EditText txt_barcodeInfo;
	CheckBox checkBox;
	EditText editText1;
	long id;
	/**
	 * Holds the latest decoded text; processScan rewrites it in place, for example by prefixing
	 * "GT" or cutting off a header, before showing or sending it.
	 */
	String scan_result = "";
	String barCodeMessage = "";
	/**
	 * Set by a 16-character code starting with AD; it keeps the send handler from closing the
	 * screen, keeps onBackPressed off its first branch, and makes showAlert show the registration
	 * notice.
	 */
	boolean reg_device = false;
	String title= "";
    String message="";
    /**
     * Set when a scan produced a message to display rather than data to send; it stops the screen
     * closing after a send and keeps the result box when an alert is dismissed.
     */
    boolean bmessageQrCode= false;
    /**
     * processScan sets this true on every scan before branching, so the send handler treats the
     * box text as a message.
     */
    boolean bgtQrCode= false;
    String tagText="";
    /**
     * Becomes "29" after a 17-character WB code; the send handler then builds a $GX message and
     * leaves the screen open.
     */
    String eventNum="";
    /**
     * Application context used for translations; it is set again on each onCreate.
     */
    public static Context ctx;
    static String CRLF = "\r\n";
    boolean tagScan= true;
    boolean chkPntScan = false;
    boolean taaScan=false;
    /**
     * Set by a send in taa mode, so onBackPressed skips writing the no-location line.
     */
    boolean taafileSaved=false;
    boolean isUseFlashLight=true;
	boolean error=false;
	final Animation buttonClick = new AlphaAnimation(1.0f, 0.0f);
	boolean pdf417 = false;
	boolean dlScan = false;
	/**
	 * Records that onPause stopped an existing scanner camera, so onResume restarts only a camera
	 * that it actually stopped.
	 */
	boolean cameraPaused = false;

    GuardTraxDB myDatabase;
    PreferenceDB preferenceDB;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx=this.getApplicationContext();
		myDatabase = new GuardTraxDB(this);
        preferenceDB = new PreferenceDB(this);

		setContentView(R.layout.scanbarcodescreen);
		Bundle extras = getIntent().getExtras();
		try{
			error=false;
			if (extras != null) {

				// Later checks win: if both chkPntScan and tagScan are "yes", tagScan ends true
				// while chkPntScan stays true. A missing key makes getString return null and
				// throw, which sends control to the catch defaults.
				if(extras.getString("chkPntScan").equalsIgnoreCase("yes")){
					taaScan=false;
					tagScan=false;
		            chkPntScan=true;
				}
				if(extras.getString("taaScan").equalsIgnoreCase("yes")){
					taaScan=true;
					tagScan=false;
				}
				if(extras.getString("tagScan").equalsIgnoreCase("yes")){
					taaScan=false;
					tagScan=true;
				}


			}
			// The preference is stored as text; anything other than "true" (any case), including
			// null, parses to false.
			isUseFlashLight=Boolean.parseBoolean(Utility.getFixedPreference(this, "isUseFlashLight"));
		}catch(Exception e){
			// Any failure falls back to a plain tag scan with no flashlight, and error records
			// that this happened.
			isUseFlashLight=false;
			taaScan=false;
			tagScan=true;
			error=true;

		}
		//set a animation for a button.
		buttonClick.setDuration(200); //You can manage the blinking time with this parameter
		buttonClick.setInterpolator(new LinearInterpolator());
		// One repeat in REVERSE mode takes alpha from 1 to 0 and back to 1, a single blink of 400
		// ms in total.
		buttonClick.setRepeatCount(1);
		buttonClick.setRepeatMode(Animation.REVERSE);

	    btn_scan=findViewById(R.id.btn_scan);
		btn_sendInfo = findViewById(R.id.btn_sendInfo);
		txt_barcodeInfo = findViewById( R.id.txt_barcodeInfo);
		txt_barcodeInfo.setText("");
		barcodeLayout= findViewById( R.id.barcodeLayout);
		editText1= findViewById( R.id.editText1);
		checkBox = findViewById( R.id.checkBox);
		checkBox.setText(Utility.getTranslation(ctx,"Use flashlight for scans"));
		addListenerOnCheckBox();
		
		// A null key listener makes the result box read-only while it can still hold and show
		// text.
		txt_barcodeInfo.setKeyListener(null);
		showBarcodeBox(false);
		btn_scan.setFocusableInTouchMode(true);
	    btn_scan.requestFocus();
		btn_scan.setOnClickListener(
		  new View.OnClickListener() {
		  public void onClick(View v)
		  {
			showBarcodeBox(false);
			// The title and message are picked from the registration state before each scan
			// starts.
			if (Utility.deviceRegistered()){
				title= Utility.getTranslation(ctx,"Success");
				message=Utility.getTranslation(ctx,"Action success");

			}else{
				title= Utility.getTranslation(ctx,"Warning");
				message=Utility.getTranslation(ctx,"You are NOT registered!");
			}
		    txt_barcodeInfo.setText("");
		    startscan();
		   }
		  	});
		
		// Four outcomes: an empty box warns, the literal "options" opens the options screen, a
		// message or VIN code is built into a header message, and anything else clears the box.
		btn_sendInfo.setOnClickListener(
				  new View.OnClickListener() {
				  public void onClick(View v)
				  {

					  if (txt_barcodeInfo.getText().toString().equals("")){
						  Toast.makeText(ScanBarCodeScreen.this, "Please scan the Barcode and then click on Send button", Toast.LENGTH_LONG).show();
				    		 

					  }else if (txt_barcodeInfo.getText().toString().trim().equals("options")){
						  Intent intent = new Intent();
						  intent.setClass(ScanBarCodeScreen.this, OptionsScreen.class);
						  startActivity(intent);
					  }else if (bgtQrCode || eventNum.equals("29")){
							if(eventNum.equals("29")){
								// For event 29 the box text is appended raw after the header;
								// otherwise the box text is passed into the header builder itself.
								barCodeMessage=Utility.getHeaderMessage("$GX","29")+txt_barcodeInfo.getText().toString() ;//VIN Scan
							}else{
								barCodeMessage=Utility.getHeaderMessage("$GM",txt_barcodeInfo.getText().toString() );
							}
							if (taaScan){
								taafileSaved=true;
							}
							// Only tag scans are sent, and never while off shift; the send runs on
							// a new thread because UpdateDataToServer sleeps until the transmitter
							// is free.
							if (tagScan && !Utility.getcurrentState().equals(GTConstants.offShift)){
								new Thread(){

					                   public void run() {

					 	  	               Looper.prepare();//call looper.prepare()   
					 	  	             UpdateDataToServer(barCodeMessage,false);
					 	  	           }

					 	            }.start();
					 	            ToastMessage.displayToastFromResource(ScanBarCodeScreen.this,3,
					  	              Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL,(ViewGroup)findViewById(R.id.toast_layout_root));
					  	            
							}
							// Registration, VIN and message scans keep the screen open for more
							// input or a dialog; other sends close it through onBackPressed.
							if (reg_device || eventNum.equals("29") || bmessageQrCode){
								//Do nothing
							}else{
								onBackPressed();
							}
				    		 
				    		 
				   }else{
					  txt_barcodeInfo.setText("");
				   }
					  showBarcodeBox(false);
				  }
				  	});
					
		
		
		// When the device is unregistered or not on shift, the screen waits with a prompt and the
		// flashlight box; otherwise scanning starts at once through a click on btn_scan.
		if(! Utility.deviceRegistered() || !Utility.getcurrentState().equals(GTConstants.onShift) ){
			editText1.setVisibility(View.VISIBLE);
			editText1.setText(Utility.getTranslation(ctx,"Scan license tag"));
	        if (isUseFlashLight){
	        	checkBox.setChecked(true);
	        }else{
	        	checkBox.setChecked(false);
	        }
		}else{
	   	     btn_scan.performClick();
		}
		
		
	}
	
	
	/**
	 * Empty override: a new intent delivered to this activity is ignored, so its extras never
	 * change the scan mode.
	 */
	@Override
	public void onNewIntent(Intent intent) {
	}
	
	
	@Override
	public void onBackPressed() {
		// The embedded camera is released before leaving, so the next screen can open it.
		if (mScannerView != null) {
            mScannerView.removeAllViews();
            mScannerView.stopCamera();  // Stop camera
		}
        GTConstants.exitingScanScreen=true;
        // Whatever is in the result box, possibly empty, is passed to the home screen as the last
        // tag scanned.
        HomeScreen.setlasttagScanned(txt_barcodeInfo.getText().toString());

        // Pre-login tag scans and any GTAT result just finish; checkpoint mode hands the text to
        // CheckPointScreen; taa mode logs a no-location line unless a send already happened.
        if ( ( (!reg_device && tagScan && Utility.getcurrentState().equals(GTConstants.offShift) && !chkPntScan)  || scan_result.contains("GTAT") )){
			//Opened screen before login.
			finish();
			super.onBackPressed();

		}else if(chkPntScan){
			CheckPointScreen.setQRString(txt_barcodeInfo.getText().toString());

			super.onBackPressed();

		}else if (taaScan){
			if (!taafileSaved){
				Utility.write_to_file(ctx,GTConstants.dardestinationFolder+GTConstants.tarfileName, "Tag Scan;No Location Scan"+'\r'+'\n',true);
				// Polls every 100 ms until the file write completes or the 2 s timer fires, so
				// there are about 20 polls at most.
				Utility.initializeGeneralTimer(2000);  //max 2 sec to wait
				do{
					Utility.Sleep(100);
				}while (!Utility.fileAccessComplete() && !Utility.getgeneraltimerFlag());
			}
			super.onBackPressed();
		}else{
			super.onBackPressed();
		}
		
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// The camera released in onPause starts again, taking results as startscan set it to.
		if (cameraPaused) {
			cameraPaused = false;
			mScannerView.setResultHandler(this);
			mScannerView.startCamera();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Another screen or app in front may need the camera, so it is released meanwhile.
		if (mScannerView != null) {
			mScannerView.stopCamera();
			cameraPaused = true;
		}
	}
	
	
	
	  /**
	   * Stores the checkbox state as the "isUseFlashLight" preference that onCreate reads; the new
	   * value takes effect at the next startscan, when setFlash is called.
	   */
	  public void addListenerOnCheckBox() {
		  
		  checkBox.setOnClickListener(new View.OnClickListener() {
			  
			  @Override
			  public void onClick(View v) {
				  if (((CheckBox) v).isChecked()) {
					  isUseFlashLight=true;
				  }else{
					  isUseFlashLight=false;
				 }
				  Utility.storeFixedPreference(ScanBarCodeScreen.this, "isUseFlashLight",String.valueOf(isUseFlashLight));
			  
			  }
			  
		  });
			  	  
		  
	  }
	
	
	/**
	 * Does nothing while pdf417 is set. Otherwise it uses the external app when configured, after
	 * checking that it is installed, or builds a fresh embedded scanner view that replaces the
	 * layout.
	 */
	private void startscan() {
		if (!pdf417){
			if (GTConstants.useExternalScannerApp){
				PackageManager pm=getPackageManager();
			    try {
			        // getApplicationInfo throws NameNotFoundException when the package is absent;
			        // that shows a non-cancelable install dialog and abandons the scan.
			        pm.getApplicationInfo("com.google.zxing.client.android", 0);
			    } catch (PackageManager.NameNotFoundException e) {
			    	e.printStackTrace();
			    	new AlertDialog.Builder(this).setTitle("WARNING:")
			    	.setMessage("Barcode Scanner must be installed. Please install it.")
			    	.setCancelable(false)
			    	
			    	.setNeutralButton("Install it now", new DialogInterface.OnClickListener() {
			                @Override
			                public void onClick(DialogInterface dialog, int which) {
			                    Uri uri = Uri.parse("https://play.google.com/store/search?q=pname:com.google.zxing.client.android");
			                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
			                }
			            }).show();
			    	return;
			      }
			}
		
			try{
				if(GTConstants.useExternalScannerApp){
					Intent intent = new Intent("com.google.zxing.client.android.SCAN");
				    // Asks for QR and PDF417 modes; the reply arrives in onActivityResult under
				    // reqCode.
				    intent.putExtra("SCAN_MODE", "QR_CODE_MODE,PDF_417");

				    intent.putExtra("SAVE_HISTORY", false);
				    startActivityForResult(intent, reqCode);	
				}else{
					// A scan again (the second document of a pair) first releases the last view's camera.
					if (mScannerView != null) mScannerView.stopCamera();
					mScannerView = new ZXingScannerView(this);   // Programmatically initialize the scanner view

					// Replacing the content view takes the layout's buttons and boxes off the
					// screen, but the field references stay, so later setText calls still reach
					// them.
					setContentView(mScannerView); // Set the scanner view as the content view

					mScannerView.setResultHandler(this); 
					mScannerView.setSoundEffectsEnabled(true);

					mScannerView.startCamera();          // Start camera
					// The flash is set after startCamera, from the checkbox preference.
					if (isUseFlashLight){        
						mScannerView.setFlash(true);
				      }else{
				    	  mScannerView.setFlash(false);
				      }  
				}
			}catch(Exception e){
				Toast.makeText(this.getApplicationContext(), "ERROR:"+e, Toast.LENGTH_LONG).show();
			}
		}

	}
	
	/**
	 * Request code that ties the external scanner's reply to the startActivityForResult call in
	 * startscan.
	 */
	int reqCode = 1104;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Accepts results longer than 10 characters, the word options, or any text containing
		// GTAT; for example, a 9-character code only gets the "Scan error" toast.
		if (resultCode == RESULT_OK && requestCode == reqCode) {
			try{
				scan_result = intent.getStringExtra("SCAN_RESULT");
	            if (scan_result == null) {
	                return;
	            }
	            if (scan_result.length()>10 || scan_result.equals("options") || scan_result.contains("GTAT")){
	            	Utility.beep_buzz(this,true,true,1);
	            	processScan();
				}else{
					Toast.makeText(this, "Scan error", Toast.LENGTH_LONG).show();
				}
			}catch(Exception e){
			}
		}
	}
	private void processScan() {
		boolean showMessage=false;
		bmessageQrCode=false;
        // Because this is set before any branch, every path that reaches btn_sendInfo.performClick
        // is treated as a message send.
        bgtQrCode=true;
        // GTAT codes come first and close the screen, where onBackPressed's first branch finishes
        // the activity.
        if (scan_result.contains("GTAT")){
			txt_barcodeInfo.setText(scan_result);
			onBackPressed();
			return;
		}
		if (scan_result.equals("options")){
			txt_barcodeInfo.setText(scan_result);
			btn_sendInfo.performClick();
			return;
		}
		// The raw text is shown before parsing, and the $GD line is sent on a background thread so
		// the wait for the transmitter does not block the UI.
		if(dlScan){
			showAlert("USDL",scan_result );
			String usdl = Utility.parseMobiDriversLicense(this,scan_result);
			//$GD,id,time,date,usdl
			final String dmvMessage="$GD,"+GTConstants.UNIQUE_ID+","+Utility.getUTCTime()+","+Utility.getUTCDate()+","+usdl;

			new Thread(){
			    public void run() {
	  	               Looper.prepare();//call looper.prepare()   
	  	               UpdateDataToServer(dmvMessage,true);
	  	           }
	         }.start();
			return;
		}
		
		// Unregistered devices accept only 16-character codes that start with AD; a 14-character
		// code is rejected here even though it would get a GT prefix below.
		if (!Utility.deviceRegistered() && (!scan_result.substring(0, 2).contains("AD")|| (scan_result.length()!=16))){
			//No device smart scan but show message
			editText1.setText(Utility.getTranslation(ctx,"Not a registration code!"));
			// The embedded scanner stops its preview at each result: it scans on for a licence code.
			if (mScannerView != null) mScannerView.resumeCameraPreview(this);
			return;
		}
		reg_device = false;
		// 14- and 16-character codes without spaces: a 14-character 12345678901234 becomes
		// GT12345678901234, 16 characters, so both lengths share the checks below.
		if ((scan_result.length()==14 || scan_result.length()==16) && !scan_result.contains(" ") ){
			if(scan_result.length()==14){
				scan_result="GT"+scan_result;
			}
			// AD codes register the device: the code goes to the home screen and the screen
			// closes.
			if(scan_result.substring(0, 2).equals("AD")){
				reg_device = true;	
				txt_barcodeInfo.setText(scan_result);
				HomeScreen.setlasttagScanned(scan_result);
				onBackPressed();
	        }else{
	        	//Might be a smart scan
	        	reg_device = false;
	        	// An empty lookup result, or one containing any of the listed markers, is sent as
	        	// a tag; any other stored text is displayed as a message.
	        	String storedText = Utility.get_from_GTParamsDataBase(this,scan_result);
	            if (storedText.length()==0 || (storedText.contains("@&") || storedText.contains("@!") || storedText.contains("%!") || storedText.contains("%#")
	            		|| storedText.contains("@$") || storedText.contains("%*") || storedText.contains("@*") || storedText.contains("~") || storedText.contains(".jpg"))){
	            	txt_barcodeInfo.setText(scan_result);
	            	if (bgtQrCode){
	            		btn_sendInfo.performClick();
	            	}
	            }else{
	            	bmessageQrCode= true;
	            	// Text containing ^# opens the three-choice dialog, with its first two
	            	// characters dropped.
	            	if (storedText.contains("^#")){
	            		displayDialog(storedText.substring(2));
	            	}else{
		            	showAlert("Message",  storedText);
	            	}
	            }
	        }
	        
	      }else if (scan_result.contains("GTXQR") && scan_result.length()>18){
	    	 bmessageQrCode= true;
	    	 bgtQrCode = true;
	         txt_barcodeInfo.setText(scan_result.substring(0,16));
	    	 scan_result=scan_result.substring(17);
	    	 btn_sendInfo.performClick();
	    	 showMessage=true; 
	      }else if (scan_result.contains("GTXDA")){
	    	 bgtQrCode = true;
	    	 // Characters 5 to 7 hold a day checked by day_match; the message from index 8 is
	    	 // shown only when that day matches.
	    	 showMessage=Utility.day_match(scan_result.substring(5,8));//get the day just to confirm it recognized the day
	    	 scan_result=scan_result.substring(8);
	    	 btn_sendInfo.performClick();
	      }else if (scan_result.contains("GTXID")){
	         // The text after the first five characters becomes the cleaned report name.
	         GTConstants.report_name= Utility.cleanString(scan_result.substring(5));
	         Toast.makeText(this, "ID: "+scan_result.substring(5), Toast.LENGTH_LONG).show();
	         onBackPressed();
	      }else if (scan_result.substring(0, 10).contains("ANSI") || scan_result.contains("AAMVA") ){
	    	  try{
	    		  // The parsed result is split on "~": field 0 is the display text and field 2 is
	    		  // boolean text telling a license from a registration.
	    		  String[] fields =Utility.parseDriversLicense(this, scan_result).split("~");
	    		  String text=fields[0];
	    		  // A blank dataBaseKey marks the first document of a pair: a timestamp key is
	    		  // created and the DMV alert offers to scan the other document. A key that is
	    		  // already set is reused, and showAlert's OK clears it.
	    		  if (Boolean.valueOf(fields[2]) && GTConstants.dataBaseKey.equals("") ){
		  			   //Driver license so show timestamp
		  			 showDMVAlert("License Scan",text+CRLF+"Scan Registration?");
		  			 GTConstants.dataBaseKey= String.valueOf(System.currentTimeMillis());
		  			 text=text+"Key: "+GTConstants.dataBaseKey+CRLF;
		  		  }else if (Boolean.valueOf(fields[2]) && !GTConstants.dataBaseKey.equals("")){
		  			   //Driver license so show timestamp
		  			 showAlert("License Scan",text);
		  			 text=text+"Key: "+GTConstants.dataBaseKey+CRLF;
		  		  }else if (!Boolean.valueOf(fields[2]) && GTConstants.dataBaseKey.equals("") ){
		  			  //vehicle reg so show timestamp
		  			 showDMVAlert("Registration Scan",text+CRLF+"Scan License?");
		  			 GTConstants.dataBaseKey= String.valueOf(System.currentTimeMillis());
		  			 text=text+"Key: "+GTConstants.dataBaseKey+CRLF;
		  		  }else if (!Boolean.valueOf(fields[2]) && !GTConstants.dataBaseKey.equals("")){
		  			 showAlert("Registration Scan",text);
		  			 text=text+"Key: "+GTConstants.dataBaseKey+CRLF;
		  		  }
	    		  text=Utility.getDMVMessage(text);
	    		  final String dmvMessage=text;

					new Thread(){
					    public void run() {
			  	               Looper.prepare();//call looper.prepare()   
			  	               UpdateDataToServer(dmvMessage,true);
			  	           }
			         }.start();
	    	  }catch(Exception e){
	    		  Toast.makeText(this, "ERROR: "+e, Toast.LENGTH_LONG).show();
	    	  }
	      }else if (scan_result.length()==17 ){
	    	  if(scan_result.substring(0,2).equals("WB")){
	    	  	showBarcodeBox(true);
		    	eventNum="29";
		  	    editText1.setText("BMW VIN");
		  	    editText1.setVisibility(View.VISIBLE);
		  	    // The default text ends in ",No Tag"; pressing OK replaces it with the numeric
		  	    // driver ID entered, for example ",1234".
		  	    txt_barcodeInfo.setText(scan_result+",No Tag");
		  	      AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setTitle("Driver ID");
		        builder.setMessage("Add a Driver ID?");
		         // Use an EditText view to get user input.
		        final EditText input = new EditText(this);
		        input.setInputType(InputType.TYPE_CLASS_NUMBER);  
		        builder.setView(input);
		        //Focus edittext
		        input.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(input,InputMethodManager.SHOW_IMPLICIT);
				
				
		        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		                tagText = input.getText().toString().trim();
		                txt_barcodeInfo.setText(scan_result+","+tagText);
		            }
		        });
		
		        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		                // Canceled.
		            }
		        }); 
		
		        builder.show();
	    	  }
	      }else{
	    	  //might be regular gtx
	          Toast.makeText(this, "Not a valid code ", Toast.LENGTH_LONG).show();
	          // bgtQrCode is always true here, since it was set at the top, so scanning restarts
	          // with a new embedded view.
	          if (bgtQrCode){//Restart scanning
	              // The old view's camera is released before the new view opens it.
	              if (mScannerView != null) mScannerView.stopCamera();
	        	  mScannerView = new ZXingScannerView(this);
				  setContentView(mScannerView);
				  mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
				  mScannerView.setSoundEffectsEnabled(true);
				  mScannerView.startCamera();          // Start camera
				  mScannerView.stopCamera();
				  mScannerView.startCamera();
	          }else{
	          	onBackPressed();
	          }
	      }

		// Set only by the GTXQR branch and by a matching day in the GTXDA branch.
		if(showMessage){
	  		showAlert("Message",scan_result);
		   }
	}

	/**
	 * Each button stores a choice for the home screen through setExtra, then closes the screen.
	 */
	private void displayDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select");
		builder.setMessage(message);
		 
		builder.setPositiveButton("All Clear", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
				HomeScreen.setExtra("GTXDBClear");
				onBackPressed();
		    }
		});
		builder.setNeutralButton("Note", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
				HomeScreen.setExtra("GTXDBNote");
				onBackPressed();
		    }
		});
		builder.setNegativeButton("Report", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		    	HomeScreen.setExtra("GTXDBReport");
		    	onBackPressed();
		    }
		});
		builder.show();
		
	}

	/**
	 * Blocks its calling thread, polling every 100 ms until the transmitter is idle, so callers
	 * run it off the UI thread.
	 */
	protected void UpdateDataToServer(String message, boolean dmvInfo) {
		while(Utility.isTransmitBusy()){
			Utility.Sleep(100);
		}
		Utility.sendDataRedundant(this,message,true,dmvInfo,true);
	}

	/**
	 * While reg_device is set, the message passed in is replaced by the registration notice. OK
	 * clears the pairing key, clears the result box unless a message scan is shown, and closes the
	 * screen.
	 */
	private void showAlert(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ScanBarCodeScreen.this);
		builder.setTitle(title);
		if (reg_device)
			builder.setMessage(Utility.getTranslation(ctx,"License registration being processed"));
		else
			builder.setMessage(message);
		builder.setPositiveButton(Utility.getTranslation(ctx,"OK"), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	GTConstants.dataBaseKey="";
	            	if(!bmessageQrCode)
	            		txt_barcodeInfo.setText("");
	            	bmessageQrCode=false;
	            	 onBackPressed();
                 }
             });
        builder.show();
        
		
	}
	
	/**
	 * OK keeps dataBaseKey and scans again to collect the second document of the pair; Cancel
	 * drops the key and closes the screen.
	 */
	private void showDMVAlert(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ScanBarCodeScreen.this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(Utility.getTranslation(ctx,"OK"), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	if(!bmessageQrCode)
	            		txt_barcodeInfo.setText("");
	            	bmessageQrCode=false;

	            	btn_scan.performClick();//scan it
                }
             });
		builder.setNegativeButton(Utility.getTranslation(ctx,"Cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	GTConstants.dataBaseKey="";
            	if(!bmessageQrCode)
            		txt_barcodeInfo.setText("");
            	bmessageQrCode=false;
            	 onBackPressed();
             }
         });
       builder.show();
       
	}

	@Override
	public void handleResult(Result rawResult) {
		scan_result= rawResult.getText();
		if (scan_result!=null){
            if (scan_result.length()>10 || scan_result.equals("options") || scan_result.contains("GTAT")){
            	Utility.beep_buzz(this,true,true,1);
            	processScan();
			}else{
				Toast.makeText(this, "Scan error", Toast.LENGTH_LONG).show();
				// The scanner stops its preview at each result, so it is resumed for the next scan.
				mScannerView.resumeCameraPreview(this);
			}
		}
	}
	
	/**
	 * Hiding the box keeps the prompt visible on unregistered devices, since onCreate uses it to
	 * ask for a license tag.
	 */
	private void showBarcodeBox(boolean show){
			if (show){
				barcodeLayout.setVisibility(View.VISIBLE);
				editText1.setVisibility(View.VISIBLE);
			}else{
				barcodeLayout.setVisibility(View.INVISIBLE);
				if(Utility.deviceRegistered()){
					editText1.setVisibility(View.INVISIBLE);
				}else{
					editText1.setVisibility(View.VISIBLE);
			}
		}
	}

}
