package navi;

import lombok.Getter;
import lombok.Setter;

/**
 * The park post being edited: place, capacity, memo and the park it is about.
 */
public abstract class NaviPreferences {
    /** Where the park lies. */
    @Getter @Setter private static double lat;
    @Getter @Setter private static double lng;
    /** Number of cars; isCapacityPlus means "or more". */
    @Getter @Setter private static int capacity;
    @Getter @Setter private static boolean capacityPlus;
    @Getter @Setter private static String memo = "";
    /** The park that an update request is about, 0 for a new park. */
    @Getter @Setter private static int pid;
    /** 0 for a post from the menu, 1 for one from a park's details. */
    @Setter private static int postMode;
}
