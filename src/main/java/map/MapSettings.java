package map;

/**
 * Plain holder. All fields stay 0 until set, and no value is range-checked.
 */
public class MapSettings {
    private int mapType;
    private float zoom, tilt;

    public int getMapType() {
        return mapType;
    }

    public float getZoom() {
        return zoom;
    }

    public float getTilt() {
        return tilt;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public void setTilt(float tilt) {
        this.tilt = tilt;
    }
}
