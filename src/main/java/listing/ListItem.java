package listing;

import lombok.Getter;
import lombok.Setter;

/**
 * One row of the result list.
 */
@Getter
@Setter
public class ListItem {
    private String rank;
    private String price;
    /** Index of the park in LocationData's list. */
    private int spotIndex;
    /** Distance in metres. */
    private int distance;
    /** Time of the vacancy report. */
    private String dateLabel;
    /** 1 when the price is unknown. */
    private int spaceError;
    /** Vacancy: 0 empty, 1 crowded, 2 full, 99 unknown. */
    private int availability;
    /** Reservation status and reservation address. */
    private String reservation;
    private String rsvUrl;
    /** Badge from RankCalculator.calculateStatus. */
    private int status;
    /** Distance rank. */
    private int priority;
    private String spaceCount;
    private String lotCode;
    /** 1 for a closed park. */
    private int parkingType;
}
