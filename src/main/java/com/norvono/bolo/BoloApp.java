/*
 * Application subclass whose startup only runs the default Application setup.
 */
package com.norvono.bolo;

import android.app.Application;

public class BoloApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

    }
}
