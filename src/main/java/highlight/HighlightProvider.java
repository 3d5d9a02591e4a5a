package highlight;

import java.util.ArrayList;

/**
 * Hands the controls' places from the top screen to the guide overlay.
 */
public abstract class HighlightProvider {
    private static ArrayList<Highlight> highlights = new ArrayList<>();

    public static void setHighlights(ArrayList<Highlight> controls) {
        highlights = controls;
    }

    public static ArrayList<Highlight> getHighlights() {
        return highlights;
    }
}
