package app.postdata;

import lombok.Getter;
import lombok.Setter;

/**
 * One record of the post history file: "id,latitude,longitude,status,readFlag".
 */
@Getter
@Setter
public class FileBean {
    /** The post id that the server gave. */
    private String id;
    /** Latitude and longitude of the park, as written. */
    private String latitude;
    private String longitude;
    /** Written as 1. */
    private int status;
    /** 0 unread, 1 read. */
    private int readFlag;
}
