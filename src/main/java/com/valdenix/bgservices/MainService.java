package com.valdenix.bgservices;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MainService extends Service {
    public static void openLocationListener() { }
    public static void pauseLocationListener() { }
    public static void restGPS() { }
    public static long getLastAquire() { return 0; }
    public static long getLAstWifiAquire() { return 0; }
    @Override
    public IBinder onBind(Intent intent) { return null; }
}
