// Stand-in for the ad SDK's version info: the versions of these stand-ins (OM SDK, OM partner, SDK).
package sdkinfo;

public final class VersionInfo {
    private static final String VERSION = "1.0";

    public static String getOmv() {
        return VERSION;
    }

    public static String getOmpv() {
        return VERSION;
    }

    public static String getSdkv() {
        return VERSION;
    }
}
