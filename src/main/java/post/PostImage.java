package post;

public class PostImage {
}
