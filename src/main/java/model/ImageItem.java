package model;

import lombok.Getter;
import lombok.Setter;

/**
 * A thumbnail shown on the post details: its position in the list, the photo's name and the URL
 * of the thumbnail.
 */
@Getter
@Setter
public class ImageItem {
    private int index;
    private String imageId;
    private String url;
}
