package panorama;

public class PanoramaStore {
}
