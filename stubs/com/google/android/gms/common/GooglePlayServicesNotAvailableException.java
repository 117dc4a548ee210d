// Stand-in for Google Play services' GooglePlayServicesNotAvailableException (no Google Play services here).
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
