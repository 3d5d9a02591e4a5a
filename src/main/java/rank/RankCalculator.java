package rank;

import android.content.Context;

import java.util.ArrayList;

import listing.ListItem;
import model.ParkingSpot;

/**
 * Ranks and list state: the selected park, the list's sort type and its last position.
 */
public abstract class RankCalculator {
    /** Index of the selected park in LocationData's list; -1 when none is selected. */
    private static int selectedIndex = -1;
    /** 0 price, 1 distance, 2 availability. */
    private static int sortType;
    private static int listLastIndex;

    public static int getSelectedIndex() {
        return selectedIndex;
    }

    public static void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public static int getSortType() {
        return sortType;
    }

    public static void setSortType(int type) {
        sortType = type;
    }

    public static int getListLastIndex() {
        return listLastIndex;
    }

    public static void setListLastIndex(int index) {
        listLastIndex = index;
    }

    /**
     * The rank to show for a park: the given rank, or the park's own one when rank is -1.
     */
    public static String calculateRank(ParkingSpot spot, int rank) {
        return rank == -1 ? spot.getRank() : String.valueOf(rank);
    }

    /**
     * The price gap to show beside a park's rank.
     */
    public static String computeRankLabel(ParkingSpot spot) {
        return spot.getPriceGap();
    }

    /**
     * The vacancy badge of a list row: 0 full, 1 few, 2 many, -1 without vacancy data.
     */
    public static int calculateStatus(ParkingSpot spot) {
        return hasFullStatus(spot.getFullStatus()) ? 2 - spot.getFullStatus() : -1;
    }

    /**
     * True for a vacancy report (0 empty, 1 crowded, 2 full); 99 means none.
     */
    public static boolean hasFullStatus(int status) {
        return status >= 0 && status <= 2;
    }

    /**
     * Metres as text, e.g. 350 gives "350m" and 1250 gives "1.3km".
     */
    public static String formatDistance(int metres) {
        return metres < 1000 ? metres + "m" : String.format("%.1fkm", metres / 1000.0);
    }

    public static float dpToPx(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int getSpotIndexAt(int position, ArrayList items) {
        return ((ListItem) items.get(position)).getSpotIndex();
    }

    /**
     * The row that shows the park with the given index, or -1.
     */
    public static int findPosition(int spotIndex, ArrayList items) {
        for (int i = 0; i < items.size(); i++) {
            if (((ListItem) items.get(i)).getSpotIndex() == spotIndex) return i;
        }
        return -1;
    }
}
