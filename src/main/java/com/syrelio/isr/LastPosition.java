/*
 * Copies a Location's provider, time, coordinates, altitude, speed, bearing and accuracy into
 * final fields once, at construction. The getters only return these copies, so later changes to
 * the source Location do not show here.
 */
package com.syrelio.isr;

import android.location.Location;

import java.io.Serializable;

/**
 * A Location's values in a form that can be written to a file.
 */
public class LastPosition implements Serializable {
    private final String mProvider;
    /**
     * Milliseconds since the epoch, as Location.getTime gives them.
     */
    private final long mTime;
    private final double mLatitude;
    private final double mLongitude;
    private final double mAltitude;
    private final float mSpeed;
    private final float mBearing;
    /**
     * Meters, as Location.getAccuracy reports them.
     */
    private final float mAccuracy;

    /**
     * The location must not be null; each of its getters is read exactly once.
     */
    public LastPosition(Location location) {
        mProvider = location.getProvider();
        mTime = location.getTime();
        mLatitude = location.getLatitude();
        mLongitude = location.getLongitude();
        mAltitude = location.getAltitude();
        mSpeed = location.getSpeed();
        mBearing = location.getBearing();
        mAccuracy = location.getAccuracy();
    }

    public String getmProvider() {
        return mProvider;
    }

    public long getmTime() {
        return mTime;
    }

    public double getmLatitude() {
        return mLatitude;
    }

    public double getmLongitude() {
        return mLongitude;
    }

    public double getmAltitude() {
        return mAltitude;
    }

    public float getmSpeed() {
        return mSpeed;
    }

    public float getmBearing() {
        return mBearing;
    }

    public float getmAccuracy() {
        return mAccuracy;
    }
}
