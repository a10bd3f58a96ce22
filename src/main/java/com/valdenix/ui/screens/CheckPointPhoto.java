/*
 * Lets the user attach a camera photo and a text note to the checkpoint named by the chkPntName
 * extra. snapPhoto creates an output file, passes its URI to the camera and starts it;
 * onActivityResult then copies the image under a CheckPoint_ name built from company, license, UTC
 * date and time and checkpoint. With scoped storage the camera writes a temp file in the app's
 * external Pictures folder, which Utility.copyFile puts into sendfileFolder. Otherwise it writes
 * into sendfileFolder, and the local copyFile copies it to receivefileFolder.
 */
package com.valdenix.ui.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.valdenix.R;
import com.valdenix.util.GTConstants;
import com.valdenix.util.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CheckPointPhoto extends Activity {

	Button photo_button, sendnote_button;
	Context ctx;
	EditText text_notes;
	TextView notes;
	private static final int CAMERA_PIC_REQUEST = 1337; 
	/**
	 * Temp photo for the scoped-storage path, set in snapPhoto, restored in onCreate and read in
	 * onActivityResult.
	 */
	public File media_file;
	String snapfileName = "", chkPointName ="";
	Intent galleryIntent = null, cameraIntent = null;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ctx = getApplicationContext();
		setContentView(R.layout.checkpointphoto);

		text_notes = findViewById(R.id.editTextNotes);

		//get caller info
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			chkPointName = extras.getString("chkPntName", "");
		}
		// A screen made anew while the camera app was open copies the file the camera writes.
		if (savedInstanceState != null) {
			snapfileName = savedInstanceState.getString("snapfileName", "");
			if (savedInstanceState.getString("media_file") != null)
				media_file = new File(savedInstanceState.getString("media_file"));
		}

		notes = findViewById(R.id.notes);
		// The checkpoint name appears under the label, or nothing if no extra was passed.
		notes.setText("Notes: \r\n" + chkPointName);

		photo_button = findViewById(R.id.btn_photo);
		photo_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				snapPhoto();
			}
		});

		sendnote_button = findViewById(R.id.btn_sendNote);
		sendnote_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				sendNotes(text_notes.getText().toString());
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("snapfileName", snapfileName);
		if (media_file != null)
			outState.putString("media_file", media_file.getAbsolutePath());
	}

	@Override
	public void onDestroy() {
		// Called when the activity is finished
		super.onDestroy();
	}

	private void sendNotes(String msg) {

		// LICENSE_ID.substring(7) throws if the ID is shorter than 7 characters, and the name
		// holds no time, so every send for one checkpoint targets the same path.
		String notesfileName = "CheckPoint_" + GTConstants.COMPANY_NAME + "_"
				+ GTConstants.LICENSE_ID.substring(7) +  "_" + chkPointName + ".txt";
		Utility.write_to_file(ctx, GTConstants.sendfileFolder + notesfileName, msg, false);

		ToastMessage.displayToastFromResource(CheckPointPhoto.this, 3, Gravity.CENTER, (ViewGroup) findViewById(R.id.toast_layout_root));
	}	

	private void snapPhoto() {		
		// start the image capture Intent

		try {
			if (Utility.isScopedStorage()) {
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File photoFile = null;
				try {
					// createTempFile adds a generated part to the name, so repeated snaps get
					// distinct files.
					photoFile = File.createTempFile(Utility.createFileName(), ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
					media_file = photoFile;
				} catch (IOException ex){
				}
				// Continue only if the File was successfully created
				if (photoFile != null) {						
					// The authority must match a FileProvider declared as packageName +
					// ".provider", or getUriForFile throws and the outer catch reports it.
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", photoFile));				
					startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);
				}	
			} else {			
				// with this file name tell the image capture that we need to write to this file
				snapfileName = GTConstants.sendfileFolder + GTConstants.LICENSE_ID.substring(7) + "_" + Utility.getUTCDate() + "_" + Utility.getUTCTime() + ".jpg";
				// snapfileName holds the full path because onActivityResult derives both the
				// folder and the file name from it.
				File file = new File(snapfileName);								
				cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				Uri outputFileUri = null;
	
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){					
					outputFileUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
				} else {
					outputFileUri = Uri.fromFile(file);				
				}
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);					
				startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);				
			}
		} catch (Exception e) {				
				// Any failure to build the file or start the camera, such as having no camera app,
				// is only shown as a toast.
				Toast.makeText(getApplicationContext(), "Snap Error " + e, Toast.LENGTH_LONG).show();		
		}	

	}	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		// Only a photo taken is copied: a cancelled camera leaves its file empty.
		if (requestCode == CAMERA_PIC_REQUEST && resultCode == RESULT_OK) {  

			if (Utility.isScopedStorage()){
				String photoName = "CheckPoint_" + GTConstants.COMPANY_NAME + "_" + GTConstants.LICENSE_ID.substring(7) + "_" 
						 				+  Utility.getUTCDate() + "_" + Utility.getUTCTime() + "_" + chkPointName + ".jpg";
				// Copies media_file into sendfileFolder under photoName; media_file comes from
				// snapPhoto or from the restored state.
				Utility.copyFile(this, media_file.getAbsolutePath(),"",GTConstants.sendfileFolder,photoName);
			} else {						
						String photoName = "CheckPoint_" + GTConstants.COMPANY_NAME + "_" + GTConstants.LICENSE_ID.substring(7) + "_" 
				 				+  Utility.getUTCDate() + "_" + Utility.getUTCTime() + "_" + chkPointName + ".jpg";
						try {							
							// The folder is snapfileName up to its last separator plus "/", so
							// a/b/x.jpg gives a/b/ and x.jpg, and copyFile reopens the very file
							// the camera wrote.
							copyFile(snapfileName.substring(0, snapfileName.lastIndexOf(File.separator)) + "/", snapfileName, GTConstants.receivefileFolder, photoName);
	
						} catch (Exception e) {
									Toast.makeText(getApplicationContext(), "Copy error " + e, Toast.LENGTH_LONG).show();
						}		   	  
			}	
		} 	
	} 	



	/**
	 * Reads inputPath plus the name part of inputFile and writes outputPath plus outputFile. Paths
	 * are concatenated directly, so both folders must end with a separator. A failure is thrown
	 * to the caller, which tells the user.
	 */
	private void copyFile(String inputPath, String inputFile, String outputPath, String outputFile) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		
		File file = new File(inputFile);
		String fileName = file.getName();
			
		try {
		    in = new FileInputStream(inputPath + fileName);        
		    out = new FileOutputStream(outputPath + outputFile);

		    byte[] buffer = new byte[1024];
		    int read;
		    // read returns -1 at end of stream; only the bytes read are written, so a short last
		    // chunk is not padded.
		    while ((read = in.read(buffer)) != -1) {
		      out.write(buffer, 0, read);
		    }
		    // Nulling each stream after a normal close stops the finally block from closing it
		    // twice; after an exception, the stream that is still set is closed there.
		    in.close();
		    in = null;

			// write the output file
		    out.flush();
		    out.close();
		    out = null;

		} finally {
		    if (in != null) in.close();
		    if (out != null) out.close();
		}

	}
	

}
