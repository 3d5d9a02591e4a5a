/*
 * Orders parking spots by ascending rank, parsing each rank string as an integer; identical rank
 * strings compare equal, and a non-numeric rank throws NumberFormatException during sorting.
 */
package parking.json;

import model.ParkingSpot;

import java.util.Comparator;

/**
 * ランク優先の並べ替えに使う Comparator。
 */
public class RankComparator implements Comparator {

    public int compareByRank(ParkingSpot spot1, ParkingSpot spot2) {
        if (spot1.getRank().equals(spot2.getRank())) {
            return 0;
        }
        return Integer.parseInt(spot1.getRank()) < Integer.parseInt(spot2.getRank())
            ? -1
            : 1;
    }

    @Override
    public int compare(Object object1, Object object2) {
        return compareByRank((ParkingSpot) object1, (ParkingSpot) object2);
    }
}
