// Stand-in for ironSource's ad placement: its name.
package app.adsettings;

public class AdPlacement {
  public final String name;

  public AdPlacement(String name) {
    this.name = name;
  }
}
