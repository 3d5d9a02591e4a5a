// Stand-in for the Unity SCAR adapter's placement (obfuscated D4.c_2; c = placement id, d = ad unit
// id).
package D4;

public class c_2 {
    private final String placementId;
    private final String adUnitId;

    public c_2(String placementId, String adUnitId) {
        this.placementId = placementId;
        this.adUnitId = adUnitId;
    }

    public String c() {
        return placementId;
    }

    public String d() {
        return adUnitId;
    }
}
