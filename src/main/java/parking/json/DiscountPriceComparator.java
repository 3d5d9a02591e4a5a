package parking.json;

import model.ParkingSpot;

import java.util.Comparator;

/**
 * 価格優先の並べ替えに使う Comparator。
 */
public class DiscountPriceComparator implements Comparator {

    /**
     * Compares the prices as integers: -1, 0 or 1. It returns 0 when either price is null or not
     * an integer.
     */
    public int compareByPrice(ParkingSpot spot1, ParkingSpot spot2) {
        try {
            if (spot1.getPrice() != null && spot2.getPrice() != null) {
                return Integer.compare(Integer.parseInt(spot1.getPrice()), Integer.parseInt(spot2.getPrice()));
            }
        } catch (Exception ignored) {
            // Ignore malformed price values.
        }
        return 0;
    }

    @Override
    public int compare(Object object1, Object object2) {
        return compareByPrice((ParkingSpot) object1, (ParkingSpot) object2);
    }
}
