package highlight;

import lombok.Getter;
import lombok.Setter;

/**
 * A control's place on the screen, in pixels.
 */
@Getter
@Setter
public class Highlight {
    private int left;
    private int top;
    private int width;
    private int height;
}
