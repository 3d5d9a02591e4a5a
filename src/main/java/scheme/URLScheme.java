package scheme;

public class URLScheme {
}
