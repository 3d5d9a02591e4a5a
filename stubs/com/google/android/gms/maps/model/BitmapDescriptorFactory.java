// Stand-in for Google Play services' BitmapDescriptorFactory: a descriptor keeps what it is made
// from; nothing is decoded.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
