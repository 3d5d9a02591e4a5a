package map;

/**
 * A marker's icon (a drawable id) and the icon's anchor, as fractions of its width and height.
 * Plain holder. All fields stay 0 until set, and no value is range-checked.
 */
public class MapSettings {
    private int iconRes;
    private float anchorU, anchorV;

    public int getIconRes() {
        return iconRes;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setAnchorU(float anchorU) {
        this.anchorU = anchorU;
    }

    public void setAnchorV(float anchorV) {
        this.anchorV = anchorV;
    }
}
