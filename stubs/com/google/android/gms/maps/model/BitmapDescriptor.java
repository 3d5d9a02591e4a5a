// Stand-in for Google Play services' BitmapDescriptor: keeps the image resource it was made from;
// getResourceId belongs to the stand-in.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
