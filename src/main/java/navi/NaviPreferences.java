package navi;

import java.util.ArrayList;

import lombok.Getter;
import lombok.Setter;
import settings.AppSettings;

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
    /**
     * Names of the photos in the image folder as PostPhoto last listed them; none when together
     * they are over the size limit.
     */
    @Getter private static ArrayList<String> photoNames = new ArrayList<>();

    public static void saveFileList(ArrayList<String> names) {
        photoNames = names;
    }

    /**
     * Whether the post is complete: a place, at least one photo and, except for a close-down
     * report, a capacity.
     */
    public static boolean canSend() {
        return lat != 0 && lng != 0 && !photoNames.isEmpty()
                && (AppSettings.getMode() == 2 || capacity > 0);
    }
}
