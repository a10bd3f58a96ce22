/*
 * Shows the points held in GTConstants.mapItList and the device's own position on a map, and lets
 * the user add and delete named points. onCreate opens the location listener, shows a wait dialog
 * and starts mStatusChecker. Every mInterval ms that runnable reads the newest position from
 * GTConstants.locationInfoDTO, calls Utility.phpGetMapIt and calls displayMap. displayMap's
 * getMapAsync callback, onMapReady, redraws markers from the list and the position. A map tap adds
 * a marker that popUpDialog names and sends with Utility.phpPutMapIt; tapping another marker
 * offers deletion through showYesNo. Back and onDestroy stop the polling.
 */
package com.valdenix.ui.screens;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.valdenix.R;
import com.valdenix.bgservices.MainService;
import com.valdenix.util.GTConstants;
import com.valdenix.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class mapit extends AppCompatActivity implements
        OnMapReadyCallback {

    private GoogleMap map;

    /**
     * Newest position, copied from GTConstants.locationInfoDTO on each poll; a value of exactly 0
     * on either axis makes onMapReady skip the blue marker.
     */
    double latitude = 0.0;
    double longitude = 0.0;
    /**
     * Position from the poll before, so onMapReady can measure how far the device moved between
     * two polls.
     */
    double lastLatitude = 0.0;
    double lastLongitude = 0.0;
    /**
     * Starts at -1 so the first non-zero position is always drawn, since any distance is greater;
     * onMapReady then sets it to 25, after which the blue marker is redrawn only for larger moves.
     */
    double minDistance = -1;      //set minimum distance
    private Handler mHandler;
    /**
     * Delay in ms between polls; onMapReady raises it to 30000 when it dismisses the wait dialog,
     * and the new value applies from the next postDelayed.
     */
    private int mInterval = 5000;
    private String markerText = "";
    Context ctx;
    /**
     * Gets each marker placed by a map tap; only removeTapMarkers empties it.
     */
    List<Marker> tapMarkers = new ArrayList<>();
    /**
     * Markers built from GTConstants.mapItList; their titles are the names onMapReady checks so
     * that the same entry is not added twice.
     */
    List<Marker> locationMarkers = new ArrayList<>();
    /**
     * Tap marker whose label dialog was last shown; a new tap removes it unless popUpDialog has
     * already cleared this field.
     */
    Marker lastMarker;
    /**
     * Blue "My Location" marker; it is replaced, not moved, when the device moves past
     * minDistance.
     */
    Marker mCurrLocationMarker;
    /**
     * Marker whose delete prompt is showing; the Yes handler in showYesNo reads it later.
     */
    Marker selectedMarker;
    /**
     * Non-null only while the "Looking for markers" dialog is up; onMapReady relies on that to
     * dismiss it exactly once.
     */
    AlertDialog waitdialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = getApplicationContext();
        // The layout must be set before startRepeatingTask, because its first run calls displayMap
        // right away and looks up the map fragment in this layout.
        setContentView(R.layout.mapit);
        MainService.openLocationListener();
        // mHandler must exist before the first run, whose finally block posts the next run to it;
        // the first poll then runs now, on the main thread.
        mHandler = new Handler();
        startRepeatingTask();

        Utility.phpGetMapIt(mapit.this);
        try {
            // Shows a non-cancelable wait dialog that stays up until onMapReady has something to
            // centre on.
            showWaitDialog(false);
        }catch (Exception e){
            Toast.makeText(mapit.this, "Error: " + e, Toast.LENGTH_LONG).show();
        }

        try {
            // A second getMapAsync request; onMapReady can run many times because it skips entries
            // that are already drawn.
            displayMap();
        } catch (Exception e) {
            Toast.makeText(mapit.this, "Error: " + e, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * onMapReady is called back on the main thread once the map is ready, once per getMapAsync
     * call, so every poll triggers another redraw.
     */
    private void displayMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    /**
     * Runs once per poll on the same map, so it tolerates repeats: the listeners are set again,
     * list entries already drawn are skipped by title, and the blue marker is replaced.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // markersFound means there is something to show; markersAdded means something new was
        // drawn in this call, which triggers the camera fit; markerCentered gates the fallback and
        // the dismissal of the wait dialog.
        boolean markerCentered = false;
        boolean markersFound = false;
        boolean markersAdded = false;
        // Collects positions for the camera fit: the new blue marker, and every list marker once
        // the fit happens.
        final LatLngBounds.Builder markerLocations = new LatLngBounds.Builder();

        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker clickedMarker) {
                // Kept for showYesNo, whose Yes handler runs later.
                selectedMarker = clickedMarker;
                // The blue marker only shows its title; any other title gets the delete prompt.
                if (clickedMarker.getTitle().equals("My Location")) {
                    clickedMarker.showInfoWindow();
                } else {
                    showYesNo("Info", clickedMarker.getTitle() + "\r\n\r\nDo you want to delete this marker?");
                }
                // Returning false keeps the map's default click handling, which centres the marker
                // and opens its info window.
                return false;
            }
        });
        // Setting on Map Click Listener for the GoogleMap
        try {
            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {

                    // Creating a marker
                    MarkerOptions markerOptions = new MarkerOptions();

                    // Setting the position for the marker
                    markerOptions.position(new LatLng(latLng.latitude, latLng.longitude));

                    // Placing a marker on the touched position
                    Marker marker = googleMap.addMarker(markerOptions);
                    marker.showInfoWindow();
                    tapMarkers.add(marker);
                    // At most one unlabelled tap marker stays at a time: the previous one is
                    // removed, unless popUpDialog cleared lastMarker after sending its label.
                    if (lastMarker != null){
                        lastMarker.remove();
                    }
                    lastMarker = marker;
                    // Asks for the label; the dialog's handlers either send the label or remove
                    // this marker.
                    popUpDialog();
                }
            });
        }
        catch (Exception e) {
            Toast.makeText(mapit.this, "Error: " + e, Toast.LENGTH_LONG).show();
        }

        try {
            String[] mapItSplit;
            Marker lMarker;
            for (int i = 0; i < GTConstants.mapItList.size(); i++) {
                // Any entry, even one already drawn, counts as found, so the fallback is skipped
                // whenever the list is not empty.
                markersFound = true;
                // Field 0 is not read; an entry with fewer than four fields throws, and the catch
                // below ends the whole loop.
                mapItSplit = GTConstants.mapItList.get(i).split(",");  //1 = latitude, 2 = longitude, 3 = marker name
                boolean updated = false;
                // Names act as keys: if an entry's name matches an existing marker title, the
                // entry is skipped, so a new position under the same name is not drawn.
                for (int j = 0; j < locationMarkers.size(); j++) {
                    if (locationMarkers.get(j).getTitle().equals(mapItSplit[3])) {
                        updated = true;
                        break;
                    }
                }
                if (!updated) {
                    // Example: fields 1 to 3 of 45.5, -73.6 and Gate give a red marker titled Gate
                    // at (45.5, -73.6); non-numeric text makes Double.valueOf throw into the
                    // catch.
                    LatLng latLng = new LatLng(Double.valueOf(mapItSplit[1]), Double.valueOf(mapItSplit[2]));
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(latLng);
                    markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                    lMarker = googleMap.addMarker(markerOptions);
                    lMarker.setTitle(mapItSplit[3]);
                    lMarker.showInfoWindow();
                    locationMarkers.add(lMarker);
                    markersAdded = true;
                }
            }
        } catch (Exception e) {
            Toast.makeText(mapit.this, "Error: " + e, Toast.LENGTH_LONG).show();
        }
        try {
            // Distance between the previous and the current poll's positions, in whatever units
            // locationInfoDTO.getDistance uses; minDistance is compared in those units.
            double distance = getDistance(lastLatitude, lastLongitude, latitude, longitude);
            LatLng latLng = new LatLng(latitude, longitude);
            if (latitude != 0 && longitude != 0) {
                // Example: if the last and current positions are both (45.0, -73.0), the distance
                // is 0, which passes only while minDistance is still -1, so later the old blue
                // marker stays.
                if (distance > minDistance) {
                    minDistance = 25;
                    if (mCurrLocationMarker != null) mCurrLocationMarker.remove();
                    mCurrLocationMarker = googleMap.addMarker(new MarkerOptions()
                            .position(latLng)
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
                    mCurrLocationMarker.setTitle("My Location");
                    mCurrLocationMarker.showInfoWindow();
                    markerLocations.include(mCurrLocationMarker.getPosition());
                    // Saved so the fallback below can centre on the last known place in a later
                    // session, when there is no position and no list entry.
                    Utility.storeFixedPreference(mapit.this, "latitude", String.valueOf(latitude));
                    Utility.storeFixedPreference(mapit.this, "longitude", String.valueOf(longitude));
                    markersFound = true;
                    markersAdded = true;
                }
            }
            // The camera is fitted only when the list is not empty and this call drew something
            // new. The blue marker is in the bounds only if it was redrawn now. A position alone,
            // with an empty list, draws the blue marker without moving the camera.
            if (GTConstants.mapItList.size() > 0 && markersAdded){
                for (Marker marker : locationMarkers) {
                    markerLocations.include(marker.getPosition());
                }
                // moveCamera with bounds throws if the map has not been laid out yet; the catch
                // then leaves markerCentered false, so the fallback can still run.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(markerLocations.build(), 100));
            }
            markerCentered = markersFound;
        }
        catch (Exception e) {
            Toast.makeText(mapit.this, "Waiting for map to render ", Toast.LENGTH_LONG).show();
        }

        //fall back to the saved location
        if (!markerCentered && (Utility.getFixedPreference(this, "latitude").length() > 4)) {  //ensure a least 1 marker is centered
            // The saved strings must parse as doubles; the length check rejects short values such
            // as "0.0", which has three characters.
            LatLng latLng = new LatLng(Double.valueOf(Utility.getFixedPreference(this, "latitude")), Double.valueOf(Utility.getFixedPreference(this, "longitude")));
            // A new red "Last position" marker is added on each call that reaches this branch.
            Marker lastPositionMarker = googleMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
            lastPositionMarker.setTitle("Last position");
            lastPositionMarker.showInfoWindow();
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(latLng)
                    .zoom(17)
                    .build();

            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            markerCentered = true;
        }

        // Runs once: the dialog is dismissed and polling slows from 5 to 30 seconds, and later
        // calls find waitdialog null and skip this.
        if ((waitdialog != null) && markerCentered) {
            mInterval = 30000;
            showWaitDialog(true);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            stopRepeatingTask();  //this could fail
        } catch (Exception e) {
        }
        // Pauses the listener only when off shift and neither off-shift tracking nor pings need
        // positions; otherwise it keeps running after the map closes.
        if (Utility.getcurrentState().equals(GTConstants.offShift) && (!GTConstants.offShiftTracking) && (!GTConstants.sendPing)){
            MainService.pauseLocationListener();  //off shift and not tracking
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this, the posted runnable keeps firing and calls displayMap after the activity
        // is gone.
        stopRepeatingTask();
    }

    /**
     * One poll: moves the current position into the last one, reads the new one, then calls
     * Utility.phpGetMapIt and displayMap. The finally block reschedules even when a step throws,
     * so polling continues, though the exception still leaves this run.
     */
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                lastLatitude = latitude;
                lastLongitude = longitude;
                latitude = GTConstants.locationInfoDTO.getLatitude();
                longitude = GTConstants.locationInfoDTO.getLongitude();
                Utility.phpGetMapIt(mapit.this);
                displayMap();
            } finally {
                mHandler.postDelayed(mStatusChecker, mInterval);
            }
        }
    };

    /**
     * Runs the first poll directly instead of posting it, so onCreate makes the first request and
     * the first map call before it returns.
     */
    void startRepeatingTask() {
        mStatusChecker.run();
    }

    void stopRepeatingTask() {
        mHandler.removeCallbacks(mStatusChecker);
    }

    /**
     * Removes each marker from the map, then empties the list so it holds no stale references.
     */
    private void removeTapMarkers() {
        for (Marker defaultMarker : tapMarkers){
            defaultMarker.remove();
        }
        tapMarkers.clear();
    }

    private void removeLocationMarkers() {
        for (Marker defaultMarker : locationMarkers){
            defaultMarker.remove();
        }
        locationMarkers.clear();
    }

    private double getDistance(double lat1, double lon1, double lat2, double lon2) {
        return GTConstants.locationInfoDTO.getDistance(lat1, lon1, lat2, lon2);
    }

    /**
     * Label dialog for lastMarker. OK with text sets the title and sends the position and label
     * through Utility.phpPutMapIt with "false" as the last argument. OK with empty text, Cancel,
     * or dismissing the dialog removes the marker.
     */
    private void popUpDialog() {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Enter Marker Text: Max 50 Characters");

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        alert.setView(input);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                markerText = input.getText().toString();
                if (markerText.length() > 0) {
                    // Example: a 60-character label keeps only its first 50 characters.
                    if (markerText.length() > 50)
                        markerText = markerText.substring(0, 50);
                    lastMarker.setTitle(markerText);
                    lastMarker.showInfoWindow();
                    Utility.phpPutMapIt(mapit.this, String.valueOf(lastMarker.getPosition().latitude), String.valueOf(lastMarker.getPosition().longitude), markerText, "false");
                    lastMarker = null;   // kept: the next tap leaves it on the map
                }
                else{
                    lastMarker.remove();
                }
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                lastMarker.remove();
                dialog.cancel();
            }
        });
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                lastMarker.remove();
            }
        });
        alert.show();
    }

    /**
     * On Yes, sends selectedMarker's title with "true" as the last argument and removes the marker
     * from the map. It then drops the first GTConstants.mapItList entry whose name field matches,
     * stopping there so that no later index shifts under the loop.
     */
    private void showYesNo(String title, String message) {

        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(this);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);

        alertDialog.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Utility.phpPutMapIt(mapit.this, "xxxxx", "xxxxx", selectedMarker.getTitle(), "true");
                        selectedMarker.remove();
                        for (int i = 0; i < GTConstants.mapItList.size(); i++) {
                            if (GTConstants.mapItList.get(i).split(",")[3].equals(selectedMarker.getTitle())){
                                GTConstants.mapItList.remove(i);
                                break;
                            }
                        }
                    }
                });
        alertDialog.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog.show();
    }
    /**
     * false builds and shows a new non-cancelable dialog; true dismisses the existing one and
     * clears the field, so true needs a non-null waitdialog, which onMapReady checks before
     * calling.
     */
    private void showWaitDialog(boolean remove){
        if (!remove)
            waitdialog = new AlertDialog.Builder(mapit.this).create();
        waitdialog.setTitle("Please wait");
        waitdialog.setMessage("Looking for markers...");
        waitdialog.setCancelable(false);
        if (remove) {
            waitdialog.dismiss();
            waitdialog = null;
        }
        else
            waitdialog.show();
    }

}
