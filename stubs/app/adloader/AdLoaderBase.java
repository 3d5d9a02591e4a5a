// Stand-in for ironSource's ad loader (one class for loaders.AdLoaderBase and
// app.adloader.AdLoaderBase): holds the ads that a run or a test hands it, by ad unit id; a unit
// with none gets no fill.
package app.adloader;

import java.util.HashMap;
import java.util.Map;

public class AdLoaderBase {
  public final Map<String, Object> ads = new HashMap<>();
}
