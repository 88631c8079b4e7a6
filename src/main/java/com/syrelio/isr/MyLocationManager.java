/*
 * Wraps the Play Services fused location client and forwards what it reports to a single
 * MyOnLocationListener. Fixes from getLastKnownLocation and from the update stream both pass
 * through onLocationChanged, while availability reports go through onLocationAvailabilityChanged;
 * when no listener is set, both are dropped. startLocationUpdates and stopUpdates add and remove
 * the same callback object held in mLocationCallback.
 */
package com.syrelio.isr;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public class MyLocationManager implements LocationListener {
    public interface MyOnLocationListener {
        void onLocationAvailabilityChanged(boolean locationAvailable);
        void onLocationReceived(Location location);
    }

    Context context;

    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback mLocationCallback;
    /**
     * All three settings stay at their zero defaults, so the request sets both intervals and the
     * minimum displacement to zero.
     */
    private long interval =  0;
    private long fastestInterval =  0;
    private float minDistance =  0;

    private static final float DEFAULT_MIN_DISTANCE = 0;
    private static final long DEFAULT_INTERVAL = 0;
    private static final long DEFAULT_FASTEST_INTERVAL = 0;

    MyOnLocationListener locationReceivedListener;

    /**
     * MyLocation passes itself here and again through setOnLocationReceivedListener, so both point
     * to the same listener.
     */
    MyLocationManager(Context context, MyOnLocationListener locationReceivedListener) {
        this.context = context;
        interval = DEFAULT_INTERVAL;
        minDistance = DEFAULT_MIN_DISTANCE;
        fastestInterval = DEFAULT_FASTEST_INTERVAL;
        this.locationReceivedListener = locationReceivedListener;
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }
                // A result can hold several fixes; each is forwarded separately in list order, so
                // the listener runs its processing once per fix.
                for (Location location : locationResult.getLocations()) {
                    MyLocationManager.this.onLocationChanged(location);
                }
            }

            @Override
            public void onLocationAvailability(LocationAvailability availability) {
                // Forwards the fused availability flag; MyLocation's handler receives it but
                // decides from the GPS provider state instead.
                MyLocationManager.this.onLocationAvailabilityChanged(availability.isLocationAvailable());
            }
        };
    }

    private void onLocationAvailabilityChanged(boolean locationAvailable) {
        if (locationReceivedListener == null){
            return;
        }

        locationReceivedListener.onLocationAvailabilityChanged(locationAvailable);
    }

    /**
     * Independent of the update stream, so it works before startLocationUpdates; a null cached
     * location is skipped and a failure is only printed.
     */
    public void getLastKnownLocation(){
        mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {
                            onLocationChanged(location);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                          @Override
                          public void onFailure(@androidx.annotation.NonNull Exception e) {
                              e.printStackTrace();
                          }
                      });
    }

    protected void startLocationUpdates() {
        // Create the location request
        LocationRequest request = createLocationRequest(interval, fastestInterval);
        if (request == null){
            return;
        }

        // A null Looper makes the callbacks run on the calling thread's looper.
        mFusedLocationClient.requestLocationUpdates(request,
                mLocationCallback,
                null /* Looper */);
    }

    private LocationRequest createLocationRequest(long interval, long fastestInterval) {
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(interval);
        // Smallest displacement in meters
        locationRequest.setSmallestDisplacement(minDistance);
        locationRequest.setFastestInterval(fastestInterval);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return locationRequest;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (locationReceivedListener == null){
            return;
        }

        locationReceivedListener.onLocationReceived(location);
    }

    public void stopUpdates(){
        // The callback object is kept, so a later startLocationUpdates registers the same one
        // again.
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
    }

    public void setOnLocationReceivedListener(MyOnLocationListener locationReceivedListener) {
        this.locationReceivedListener = locationReceivedListener;
    }
}
