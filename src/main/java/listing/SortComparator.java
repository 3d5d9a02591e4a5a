/*
 * Compares ListItem rows by one field chosen at construction; any sort type other than 1 or 2
 * falls back to price.
 */
package listing;

import java.util.Comparator;

/**
 * Orders list rows by price (type 0), distance (1) or vacancy (2), each ascending. A row without a
 * price goes last.
 */
public class SortComparator implements Comparator {
    private final int sortType;

    public SortComparator(int sortType) {
        this.sortType = sortType;
    }

    @Override
    public int compare(Object object1, Object object2) {
        ListItem item1 = (ListItem) object1;
        ListItem item2 = (ListItem) object2;
        switch (sortType) {
            case 1:
                return Integer.compare(item1.getDistance(), item2.getDistance());
            case 2:
                // Unknown vacancy is 99, so it sorts after reports 0 to 2.
                return Integer.compare(item1.getAvailability(), item2.getAvailability());
            default:
                return Integer.compare(priceOf(item1), priceOf(item2));
        }
    }

    private static int priceOf(ListItem item) {
        // E.g. "300" against null compares 300 with Integer.MAX_VALUE, putting the priced row
        // first.
        return item.getPrice() == null ? Integer.MAX_VALUE : Integer.parseInt(item.getPrice());
    }
}
