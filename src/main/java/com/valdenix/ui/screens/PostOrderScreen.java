/*
 * Lists the saved document files in a sorted list and opens, deletes or renames them. The list is
 * rebuilt from storage in onCreate and again in every onResume, from a scoped-storage folder or a
 * legacy one. A tap is routed by file extension: "ird" files open ReportScreen, "link" files open
 * the URL on their first line, and any other file opens its server copy in a browser. A long press
 * offers delete or rename; after either one, the activity finishes and restarts itself with its
 * own intent so the list is rebuilt. A "new_document" extra equal to "new", ignoring case, shows
 * an arrival alert.
 */
package com.valdenix.ui.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.valdenix.R;
import com.valdenix.util.GTConstants;
import com.valdenix.util.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PostOrderScreen extends Activity {

	/**
	 * Static and set to the application context in onCreate; initialize reads it, so it must not
	 * run before onCreate has set it.
	 */
	public static Context ctx;
	ListView documentListView;
	/**
	 * Backs the list adapter; initialize clears and refills it on every call, so entries never
	 * pile up across resumes.
	 */
	List<String> file_list = new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		ctx = this.getApplicationContext();

		setContentView(R.layout.post_order);

		// With onResume also calling initialize, a fresh start loads and sorts the list twice.
		this.initialize();


		Bundle extras = getIntent().getExtras();
		if (extras != null) {

			String document_name = extras.getString("new_document");
			if (document_name != null && document_name.equalsIgnoreCase("new")) {
				showAlert(document_name);
			}

		}

	}

	private void initialize() {

		file_list.clear();

		// The two branches pass a different folder and a different last argument to the same
		// helper.
		if(Utility.isScopedStorage())
		{

			file_list.addAll( Utility.get_saved_file_names(ctx,GTConstants.documentfileFolder,false,true,"removePath"));
		}
		else {

			file_list.addAll(Utility.get_saved_file_names(ctx, "/GT/docs/", false, true, "ird"));

		}


		// Sorting ignores case, so "alpha" comes before "Beta", where plain compareTo would put
		// "Beta" first.
		Collections.sort(file_list, new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				return o1.compareToIgnoreCase(o2);
			}
		});

		documentListView = this.findViewById(R.id.documentListView);
		ArrayAdapter <String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.simplerow, file_list);
		documentListView.setAdapter(arrayAdapter);
		arrayAdapter.notifyDataSetChanged();


		documentListView.setOnItemLongClickListener(new ListView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View textView,
										   int position, long arg3) {

				// List items hold only names, so the folder is prefixed to get a full path.
				String fileName = GTConstants.documentfileFolder + parent.getItemAtPosition(position);
				deleteFileDialog(fileName);

				return true;
			}
		});


		documentListView.setOnItemClickListener(new ListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View textView,
									int position, long arg3) {

				try {

					String fileName = GTConstants.documentfileFolder + parent.getItemAtPosition(position);

					// Takes the text after the last dot: "a.b.ird" gives "ird". With no dot,
					// lastIndexOf returns -1, so the whole path becomes the "extension" and
					// usually falls through to openDocument.
					String extension = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());

					File file = new File(fileName);

					if(extension.equalsIgnoreCase("ird"))
					{

						Intent i = new Intent();
						i.setClass(PostOrderScreen.this, ReportScreen.class);
						i.putExtra("type", "Incident Report");
						i.putExtra("incident", "");
						i.putExtra("fromFile","yes");
						i.putExtra("traffic", "no");
						i.putExtra("fileName", fileName);

						startActivity(i);

					}
					else if(extension.equalsIgnoreCase("link"))
					{
						// a .link file holds the URL to open on its first line
						FileInputStream fstream = new FileInputStream(file);

						BufferedReader br = new BufferedReader(new InputStreamReader(fstream));

						// Only the first line is read; any text after it is ignored.
						String strLine = br.readLine();

						fstream.close();
						Toast.makeText(PostOrderScreen.this, strLine, Toast.LENGTH_LONG).show();
						Intent httpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strLine));

						startActivity(httpIntent);
					}
					else {

						openDocument(fileName);
					}

				}
				catch (Exception e) {
					// Any failure while reading the file or starting an activity ends up here and
					// is shown as a toast instead of crashing.
					Toast.makeText(PostOrderScreen.this, "Error:  "+e.toString(), Toast.LENGTH_LONG).show();
				}

			}
		});


	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();

	}

	@Override
	public void onResume() {

		initialize();
		super.onResume();
	}


	// opens the server copy of the document in a browser
	private void openDocument(String file_name) {



		// Both branches drop the first seven characters of LICENSE_ID, which throws if it is
		// shorter than seven.
		if(Utility.isScopedStorage())
		{
			// The documents folder is dropped, and the rest becomes the URL path after "/documents/".
			file_name = "http://docs.example/" + GTConstants.LICENSE_ID.substring(7) + "/documents/" + file_name.substring(GTConstants.documentfileFolder.length(),file_name.length());

			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(file_name));
			startActivity(intent);
		}
		else {

			// For "/GT/docs/plan.pdf", "docs/" is at index 4, so start is 9 and "plan.pdf" is
			// kept. If "docs/" is absent, start is -1 + 5 = 4.
			int start =  file_name.indexOf("docs/") + 5;
			file_name = "http://docs.example/" + GTConstants.LICENSE_ID.substring(7) + "/documents/" + file_name.substring(start, file_name.length());


			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(file_name));
			startActivity(intent);
		}
	}

	private void showAlert(String document_name) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("New Document");

		builder.setMessage("New document: " + document_name + " has arrived.");

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Do nothing but close the dialog
			}
		});

		builder.show();

	}



	private void deleteFileDialog(final String file_name){



		final AlertDialog.Builder builder;
		final File file = new File(file_name);

		final String name;
		// Cuts at the first dot, so "report.v2.ird" is shown as "report".
		if (file.getName().contains(".")) {

			int i =	file.getName().indexOf(".");
			name = file.getName().substring(0,i);

		} else {

			name = file.getName();
		}

		builder = new AlertDialog.Builder(this);
		builder.setTitle("File Manager");
		builder.setMessage(name);
		builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				// The boolean result of delete is not checked; the restart rebuilds the list
				// either way, and because the same intent is reused, its extras are read again.
				file.delete();

				finish();
				startActivity(getIntent());
			}
		});




		builder.setNeutralButton("Rename", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

					renameFile(file);
			}
		});


		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Do nothing.
			}
		});

		builder.show();
	}

	private void renameFile(final File file) {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("File Manager");
		alert.setMessage("Rename: " + file.getName());

		// Set an EditText view to get user input
		final EditText input = new EditText(this);
		alert.setView(input);

		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

				// The extension is the last dot-separated part. A name with no dot splits into one
				// part, so renaming "notes" to "x" gives "x.notes".
				String[]   nameArr = file.getName().split("\\.");
				String   extension = nameArr[nameArr.length-1];

				String value = Utility.cleanString(input.getText().toString().trim());
				// Dots are stripped from the typed name, so "my.plan" becomes "myplan" and the
				// user cannot change the extension.
				value = value.replace(".", "");
				// The renamed file stays in the original's folder.
				String fname = file.getParent() + "/"+value+"."+extension;

				File New_File=new File(fname);
				// The rename result is not checked before the activity restarts to show the new
				// list.
				file.renameTo(New_File);

				finish();
				startActivity(getIntent());

			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Do nothing
			}
		});

		alert.show();

	}

}
