package request;

/**
 * Whether users may send an update request about a park.
 */
public abstract class UpdateRequestChecker {
    /** Parks of reservation partners are kept by the partner, not by users' requests. */
    public static boolean isAvailable(boolean reservable, String source) {
        return !reservable && !source.equals("partner");
    }
}
