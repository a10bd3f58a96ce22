package com.valdenix.ui.screens;

import android.app.Activity;

public class HomeScreen extends Activity {
    public static void setShowWait() { }
    public static void setlasttagScanned(String tag) { }
    public static void setExtra(String marker) { }
}
