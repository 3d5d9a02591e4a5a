package model;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * One car park of a search result, as ParkingJsonParser reads it.
 */
@Getter
@Setter
public class ParkingSpot implements Serializable {
    private double latitude;
    private double longitude;
    /** Price rank, 1 for the cheapest. */
    private String rank;
    /** Price in yen for the stay. */
    private String price;
    /** Difference in yen from the cheapest park. */
    private String priceGap;
    /** Park id without its three-letter prefix. */
    private int id;
    /** Park id as the server sends it. */
    private String pidString;
    private String name;
    private String address;
    /** Price rules as text. */
    private String note;
    private String openHours;
    private String capacity;
    /** Distance in metres from the search point. */
    private int distance;
    private int distanceRank;
    /** 1 for a closed park. */
    private int category;
    private String source;
    /** Position in the result list. */
    private int index;
    /** 1 when the server could not compute the price. */
    private int priceState;
    private String rsvUrl;
    private String reservationProvider;
    /** Reservation status, "" when the park takes no reservation. */
    private String reservation;
    /** Vacancy: 0 empty, 1 crowded, 2 full, 99 unknown. */
    private int fullStatus;
    /** Time of the vacancy report. */
    private String fvLast;
    /** Price before the discount, -1 without one. */
    private int regularPrice;
    private String discountStr;
    private String discountShortText;
    private String discountCode;
}
