package highlight;

public class HighlightProvider {
}
