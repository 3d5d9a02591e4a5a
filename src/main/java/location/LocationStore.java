package location;

public class LocationStore {
}
