// Stand-in for Google Play services' StreetViewSource: where panoramas may come from.
package com.google.android.gms.maps.model;

public final class StreetViewSource {
    public static final StreetViewSource DEFAULT = new StreetViewSource();
    public static final StreetViewSource OUTDOOR = new StreetViewSource();

    private StreetViewSource() {
    }
}
