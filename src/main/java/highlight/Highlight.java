package highlight;

public class Highlight {
}
