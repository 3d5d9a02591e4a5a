package validation;

import com.landevex.android.R;

import model.ParkingSpot;

/**
 * Rules on a park's data that the detail, list and post screens share.
 */
public abstract class SpotValidator {
    /** A park takes reservations when it has a reservation address. */
    public static boolean isReservable(ParkingSpot spot) {
        return !spot.getRsvUrl().equals("");
    }

    public static boolean isCapacityUnknown(ParkingSpot spot) {
        return spot.getCapacity().contains("不明");
    }

    /**
     * The park's name, led by its provider in brackets when it takes reservations, e.g.
     * "【akippa】八重洲中央駐車場".
     */
    public static String buildTitle(String rsvUrl, String name, String provider) {
        return rsvUrl.equals("") ? name : "【" + provider + "】" + name;
    }

    /** What to show in place of a price that could not be computed. */
    public static int getReservationLabelRes(String reservation) {
        return reservation.equals("") ? R.string.unknown_price : R.string.price_on_reservation;
    }

    /**
     * True when the park can be reserved now: it takes reservations (status "1"), has a
     * reservation address and is not reported full.
     */
    public static boolean isAvailableNow(String reservation, String rsvUrl, int fullStatus) {
        return reservation.equals("1") && !rsvUrl.equals("") && fullStatus != 2;
    }

    /**
     * The time of the vacancy report, e.g. "2025-05-01 09:30:00" gives "05/01 09:30現在"; "" when
     * there is none.
     */
    public static String formatDateLabel(String reservation, String reportTime, String rsvUrl) {
        if (reportTime.length() < 16) return "";
        return reportTime.substring(5, 16).replace('-', '/') + "現在";
    }

    /** The text that a closed park's row shows in place of its price. */
    public static int getAvailabilityMessageRes(int availability) {
        return R.string.list_closed;
    }
}
