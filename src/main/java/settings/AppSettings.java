package settings;

import lombok.Getter;
import lombok.Setter;

/**
 * State of the post flow.
 */
public abstract class AppSettings {
    /** 0 new park, 1 update request, 2 close-down report. */
    @Getter @Setter private static int mode;
    /** Set once a post screen has started; a later post screen then closes itself. */
    @Getter @Setter private static boolean finish;
    /** Where the user stood when posting. */
    @Getter @Setter private static double postedLat;
    @Getter @Setter private static double postedLng;
}
