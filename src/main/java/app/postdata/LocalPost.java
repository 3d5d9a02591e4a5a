package app.postdata;

import java.io.Serializable;
import java.util.ArrayList;

import lombok.Getter;
import lombok.Setter;

import post.PostImage;

/**
 * One post of the history as the server reports it (ParkingJsonParser.parsePostHistory). Text
 * fields that the server leaves out hold "null".
 */
@Getter
@Setter
public class LocalPost implements Serializable {
    private String postId = "";
    /** 1 park information (new park or update request), 2 close-down report. */
    private int postedType;
    /** 1 to 5, named by PostHistoryManager.getStatusLabel. */
    private int status;
    /** The server's note on the status. */
    private String comment = "";
    /** Unix time in seconds. */
    private long postedTime;
    /** The park the post is about. */
    private String pid = "";
    /** Where the park lies, as posted. */
    private double lat;
    private double lng;
    private int capacity;
    /** 1 when the capacity means "or more". */
    private int capacityOpt;
    private String memo = "";
    /** Name and address of the park the post is about. */
    private String title = "";
    private String address = "";
    /** Where that park lies. */
    private double pLat;
    private double pLng;
    /** Thumbnails of the photos sent with the post. */
    private ArrayList<PostImage> signboardImages = new ArrayList<>();
    private ArrayList<PostImage> panoramaImages = new ArrayList<>();
    /** The server's error for this post, 0 and "" when none. */
    private int errorCode;
    private String errorMessage = "";
    /** 1 once the user has opened the post, as in the history file. */
    private int readFlag;
}
