package app.postdata;

public class FileBean {
}
