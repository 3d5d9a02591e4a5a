package post;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * One photo of a post in the history: its name ("photo_signboard_s_0" ...) and the URL of its
 * thumbnail, "" when the server sent none.
 */
@Getter
@Setter
public class PostImage implements Serializable {
    private String name = "";
    private String url = "";
}
