// Stand-in for Google Play services' StreetViewPanoramaLocation: where a panorama stands and its
// links to neighbours.
package com.google.android.gms.maps.model;

public class StreetViewPanoramaLocation {
    public final StreetViewPanoramaLink[] links;
    public final LatLng position;

    public StreetViewPanoramaLocation(StreetViewPanoramaLink[] links, LatLng position) {
        this.links = links;
        this.position = position;
    }
}
