/*
 * Keeps a foreground service running that writes location fixes into the shared
 * GTConstants.locationInfoDTO and reports cell service state through Utility. onCreate registers
 * the phone listener and shows the ongoing notification. It subscribes to GPS and network updates
 * unless the shift is off and off-shift tracking is disabled, then schedules sendTask on the main
 * looper. sendTask reposts itself every SEND_INTERVAL and starts a worker thread for the resend
 * and upload calls only when no worker is alive. onDestroy undoes each registration and zeroes the
 * fix timestamps.
 */
package com.valdenix.bgservices;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.valdenix.R;
import com.valdenix.util.GTConstants;
import com.valdenix.util.NotificationBuilders;
import com.valdenix.util.Utility;

/**
 * The background service HomeScreen starts: it runs in the foreground, follows the location from
 * the GPS and network providers into GTConstants.locationInfoDTO and, every few seconds, resends
 * the logged events and php calls and uploads the outbox on a worker thread. The static calls act
 * on the running service and do nothing while it is not running.
 */
public class MainService extends Service {

    /**
     * The same id creates the channel and builds the notification, so the two must match for the
     * notification to appear.
     */
    private static final String CHANNEL_ID = "MainService";
    private static final int NOTIFICATION_ID = 1;
    /**
     * Milliseconds, because Handler.postDelayed takes milliseconds: 5000 gives one send attempt
     * every 5 seconds.
     */
    private static final long SEND_INTERVAL = 5000;

    /**
     * Set in onCreate and cleared in onDestroy; every static control checks it for null, so those
     * calls do nothing while no instance exists.
     */
    private static MainService running;
    // epoch seconds of the last GPS and network fixes, 0 when none
    private static volatile long lastAquire = 0;
    private static volatile long lastWifiAquire = 0;

    private LocationManager locationManager;
    private TelephonyManager telephonyManager;
    private Handler handler;
    private Thread worker;

    /**
     * Both providers deliver to this one listener on the main looper, and the provider name
     * decides which fields are written.
     */
    private final LocationListener locationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            // Whole seconds, the unit of lastAquire and lastWifiAquire: for example, 12345678 ms
            // becomes 12345.
            long now = System.currentTimeMillis() / 1000;
            if (LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
                GTConstants.locationInfoDTO.setLatitude(location.getLatitude());
                GTConstants.locationInfoDTO.setLongitude(location.getLongitude());
                GTConstants.locationInfoDTO.setGpsSpeed(location.getSpeed());
                GTConstants.locationInfoDTO.setGpsHeading(location.getBearing());
                GTConstants.locationInfoDTO.setGpsAccuracy(location.getAccuracy());
                // A fix without extras counts as 0 satellites, and Bundle.getInt also gives 0 when
                // the key is absent.
                GTConstants.locationInfoDTO.setNumSats(location.getExtras() == null ? 0 : location.getExtras().getInt("satellites"));
                GTConstants.locationInfoDTO.setGpsStatus("A");
                lastAquire = now;
            } else {
                // without a GPS fix, assisted GPS takes the network position
                if (GTConstants.locationInfoDTO.useAgps()) {
                    GTConstants.locationInfoDTO.setLatitude(location.getLatitude());
                    GTConstants.locationInfoDTO.setLongitude(location.getLongitude());
                }
                // Network coordinates are always kept in the wifi fields, whether or not they also
                // replaced the main position above.
                GTConstants.locationInfoDTO.setWifiLatitude(location.getLatitude());
                GTConstants.locationInfoDTO.setWifiLongitude(location.getLongitude());
                GTConstants.locationInfoDTO.setWifiAccuracy(location.getAccuracy());
                GTConstants.locationInfoDTO.setWifiStatus("A");
                lastWifiAquire = now;
            }
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    };

    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            // Only STATE_IN_SERVICE counts as connected; out of service, emergency only and power
            // off all store false.
            Utility.setCellConnected(serviceState.getState() == ServiceState.STATE_IN_SERVICE);
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            // getLevel reduces the signal to a coarse level from 0 to 4, not a dBm value.
            Utility.setCellSignalStrength(signalStrength.getLevel());
        }
    };

    private final Runnable sendTask = new Runnable() {
        public void run() {
            // network calls are not allowed on the main thread; one worker at a time
            if (worker == null || !worker.isAlive()) {
                worker = new Thread() {
                    public void run() {
                        // The three calls run one after another on the same thread: logged events
                        // first, then php calls, then files.
                        Utility.resendLoggedData(MainService.this);
                        Utility.resendLoggedPhp(MainService.this);
                        Utility.uploadFiles(MainService.this);
                    }
                };
                worker.start();
            }
            // The task is reposted whether or not a worker started, so the cycle continues until
            // onDestroy removes it.
            handler.postDelayed(this, SEND_INTERVAL);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so the static controls already reach this instance during the rest of
        // onCreate.
        running = this;
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // OR-ing the two flags registers both callbacks in one call; LISTEN_NONE in onDestroy
        // cancels both.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(NotificationBuilders.newNotificationChannel(CHANNEL_ID,
                getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        Notification notification = NotificationBuilders.newBuilder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Running")
                .setOngoing(true)
                .build();
        startForeground(NOTIFICATION_ID, notification);

        // Updates are requested when on shift, or when off shift with offShiftTracking true;
        // otherwise they wait for openLocationListener.
        if (!Utility.getcurrentState().equals(GTConstants.offShift) || GTConstants.offShiftTracking) {
            requestUpdates();
        }
        handler = new Handler(Looper.getMainLooper());
        // The first send attempt comes SEND_INTERVAL after creation, not immediately.
        handler.postDelayed(sendTask, SEND_INTERVAL);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then registers everything again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The send loop is stopped first so that no new worker starts; a worker already running is
        // not interrupted.
        handler.removeCallbacks(sendTask);
        locationManager.removeUpdates(locationListener);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        running = null;
        // Zeroed so that the getters report no fix once the service has stopped.
        lastAquire = 0;
        lastWifiAquire = 0;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void requestUpdates() {
        try {
            // A minimum time and distance of 0 ask for every update the provider produces,
            // delivered on the main thread like sendTask.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener, Looper.getMainLooper());
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            // no location permission, or the provider is missing: no fixes
        }
    }

    public static void openLocationListener() {
        if (running != null) {
            running.requestUpdates();
        }
    }

    /**
     * One call stops both providers, because they share the listener; the last fix times keep
     * their values.
     */
    public static void pauseLocationListener() {
        if (running != null) {
            running.locationManager.removeUpdates(running.locationListener);
        }
    }

    /** Drops the GPS aiding data and listens again. */
    public static void resetGPS() {
        if (running != null) {
            pauseLocationListener();
            // The command goes to the GPS provider between the removal and the new request, so the
            // fixes that follow come after the aiding data is dropped.
            running.locationManager.sendExtraCommand(LocationManager.GPS_PROVIDER, "delete_aiding_data", null);
            running.requestUpdates();
        }
    }

    /**
     * Compare with the current epoch seconds to get a fix's age: now 1000 and lastAquire 990 means
     * 10 seconds old. A value of 0 means no fix since the service started.
     */
    public static long getLastAquire() {
        return lastAquire;
    }

    public static long getLastWifiAquire() {
        return lastWifiAquire;
    }
}
