package panorama;

/**
 * The last Street View position {lat, lng} and camera {bearing, tilt, zoom}.
 */
public abstract class PanoramaStore {
    private static double[] location;
    private static float[] camera;

    public static void saveLocation(double[] latLng) {
        location = latLng;
    }

    public static double[] loadLocation() {
        return location;
    }

    public static void saveCamera(float[] pointOfView) {
        camera = pointOfView;
    }

    public static float[] getPointOfView() {
        return camera;
    }
}
