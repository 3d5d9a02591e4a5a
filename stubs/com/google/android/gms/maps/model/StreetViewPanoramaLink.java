// Stand-in for Google Play services' StreetViewPanoramaLink: a link to a neighbouring panorama.
// The stand-in has no imagery, so it makes none.
package com.google.android.gms.maps.model;

public final class StreetViewPanoramaLink {
    private StreetViewPanoramaLink() {
    }
}
