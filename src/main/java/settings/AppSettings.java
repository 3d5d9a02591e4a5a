package settings;

import android.content.res.Resources;

import java.util.Locale;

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
    /** PostCapacity shows its keypad (true) or its presets (false). */
    @Getter @Setter private static boolean primaryLayout = true;
    /** When set, PostPhoto closes as it starts. */
    @Getter private static boolean restricted;
    /** Cleared as the camera opens, set when PostPhoto closes on a storage error or a restore. */
    @Setter private static boolean cameraPending;
    /** Bytes of the photos to post, as PostPhoto last counted them. */
    private static long totalSize;

    public static void saveTotalSize(long bytes) {
        totalSize = bytes;
    }

    /** 2 on a tablet (smallest width 600 dp or more), else 1. */
    public static int getDeviceType() {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600 ? 2 : 1;
    }

    /** Bytes in megabytes (1,000,000 bytes), as the size limit counts them. */
    public static double convertBytes(long bytes) {
        return bytes / 1000000.0;
    }

    /** The size line of PostPhoto, e.g. "写真の合計 3.2MB（上限 14MB）". */
    public static String formatSizeText(double megabytes) {
        return String.format(Locale.JAPAN, "写真の合計 %.1fMB（上限 14MB）", megabytes);
    }
}
