/*
 * Launches the splash screen's home screen when run, but only while its sync has not yet
 * completed.
 */
package com.valdenix.ui.screens;

class DelayedHomeLaunch implements Runnable {
    private final SplashScreen splash;
    DelayedHomeLaunch(SplashScreen splash) {
        this.splash = splash;
    }
    public void run() {
        if (!splash.syncComplete) {
            splash.launchHomeScreen();
        }
    }
}
