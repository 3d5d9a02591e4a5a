package app.postdata;

public class LocalPost {
}
