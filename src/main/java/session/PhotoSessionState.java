package session;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Locale;

import lombok.Getter;
import lombok.Setter;

/**
 * State of the photo screen: the thumbnail decoded last and the device's last location fix.
 */
public abstract class PhotoSessionState {
    @Getter @Setter private static Bitmap bitmap;
    /** 0 until a fix arrives. */
    @Getter @Setter private static double latitude;
    @Getter @Setter private static double longitude;
    /** Target size in px of the thumbnails decoded. */
    @Setter private static int sampleSize;

    /**
     * A coordinate as an EXIF rational triple of degrees, minutes and seconds, sign dropped, e.g.
     * 35.681236 gives "35/1,40/1,52450/1000".
     */
    public static String toExifCoordinate(double value) {
        double abs = Math.abs(value);
        int degrees = (int) abs;
        double minutesFull = (abs - degrees) * 60;
        int minutes = (int) minutesFull;
        long milliSeconds = Math.round((minutesFull - minutes) * 60 * 1000);
        return String.format(Locale.US, "%d/1,%d/1,%d/1000", degrees, minutes, milliSeconds);
    }

    /**
     * Decodes the image at path scaled down by the largest power of two that keeps it at least
     * width x height; null when the file is no image.
     */
    public static Bitmap decodeSampledBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= width
                && options.outHeight / (inSampleSize * 2) >= height) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
