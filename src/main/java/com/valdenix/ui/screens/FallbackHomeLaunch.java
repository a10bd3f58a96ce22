package com.valdenix.ui.screens;

/**
 * Opens home only while the sync has not finished yet.
 */
class FallbackHomeLaunch implements Runnable {

    private final SplashScreen splash;
    FallbackHomeLaunch(SplashScreen splash) {
        this.splash = splash;
    }
    public void run() {
        //Only act if synchronization has not finished
        if (!splash.syncComplete) {
            splash.launchHomeScreen();
        }
    }
}
