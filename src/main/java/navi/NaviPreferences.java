package navi;

import java.util.ArrayList;

import lombok.Getter;
import lombok.Setter;
import session.PhotoSessionState;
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
    /**
     * Names of the photos in the image folder as PostPhoto last listed them; none when together
     * they are over the size limit.
     */
    @Getter private static ArrayList<String> photoNames = new ArrayList<>();

    /**
     * Starts a new post, 0 from the menu, 1 from a park's details: nothing of an earlier post
     * stays, nor where the user stood for it and the photo screen's last fix (the caller then sets
     * the park's details).
     */
    public static void startNewPost(int postMode) {
        lat = 0;
        lng = 0;
        capacity = 0;
        capacityPlus = false;
        memo = "";
        pid = 0;
        photoNames = new ArrayList<>();
        AppSettings.setPostedLat(0);
        AppSettings.setPostedLng(0);
        PhotoSessionState.setLatitude(0);
        PhotoSessionState.setLongitude(0);
    }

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
