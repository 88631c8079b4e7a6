// Stand-in for Google Play services (the library needs the Play services host app): called members only.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
