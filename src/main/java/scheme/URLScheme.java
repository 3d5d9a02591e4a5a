package scheme;

/**
 * What a URL-scheme launch asks for: the place, whether to search at once, and whether to start
 * from the current location.
 */
public abstract class URLScheme {
    private static double[] coordinates = {0, 0};
    private static boolean isAuto;
    private static boolean currentLocationStart;

    public static void set(double[] latLng, boolean auto, boolean fromCurrentLocation) {
        coordinates = latLng;
        isAuto = auto;
        currentLocationStart = fromCurrentLocation;
    }

    /** {lat, lng}; {0, 0} when none was given. */
    public static double[] getCoordinates() {
        return coordinates;
    }

    public static boolean getIsAuto() {
        return isAuto;
    }

    public static boolean isCurrentLocationStart() {
        return currentLocationStart;
    }

    public static void clear() {
        set(new double[]{0, 0}, false, false);
    }
}
