package effects;

public class MapSelector {
}
