// The host's device for the tests and the start run, named as their application in
// robolectric.properties: a device with Google Play services, whose package it installs as the
// app starts. A test removes the package (PLAY_SERVICES) for a device without them.
package com.syrelio.isr.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

public class PlayServicesDevice extends Application {
    public static final String PLAY_SERVICES = "com.google.android.gms";

    @Override
    public void onCreate() {
        super.onCreate();
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = PLAY_SERVICES;
        playServices.applicationInfo = new ApplicationInfo();
        playServices.applicationInfo.packageName = PLAY_SERVICES;
        shadowOf(getPackageManager()).installPackage(playServices);
    }
}
