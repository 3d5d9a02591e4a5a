package model;

import java.util.ArrayList;

import lombok.Getter;
import lombok.Setter;

/**
 * The last search: its condition, its summary and its parks, kept in static fields.
 */
public abstract class LocationData {
    /** Search point. */
    @Getter @Setter private static double latitude;
    @Getter @Setter private static double longitude;
    /** Entry as "yyyyMMdd HHmm", and its date and time parts. */
    @Getter @Setter private static String entryDateTime;
    @Getter @Setter private static String startDate;
    @Getter @Setter private static String startTime;
    @Getter @Setter private static String endDate;
    @Getter @Setter private static String endTime;
    /** Stay in minutes. */
    @Getter @Setter private static int duration;
    @Getter @Setter private static int parkingNum;
    @Getter @Setter private static int priceLow;
    @Getter @Setter private static int priceHigh;
    @Getter @Setter private static String accessTime;
    @Getter @Setter private static ArrayList<ParkingSpot> parkings = new ArrayList<>();

    /**
     * Forgets the last result before a new search.
     */
    public static void clear() {
        parkings = new ArrayList<>();
        parkingNum = 0;
        priceLow = 0;
        priceHigh = 0;
    }

    /** The header reads prefix + main + suffix, e.g. "周辺" "5件" "(300円～1200円)". */
    public static String getTitlePrefix() {
        return "周辺";
    }

    public static String getTitleMain() {
        return parkingNum + "件";
    }

    public static String getTitleSuffix() {
        return "(" + priceLow + "円～" + priceHigh + "円)";
    }
}
