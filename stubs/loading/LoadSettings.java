// Stand-in for ironSource's load settings: the load mode and the automatic reload interval (ms).
package loading;

public class LoadSettings {
  public enum Mode {
    AUTOMATIC_LOAD, MANUAL, MANUAL_WITH_AUTOMATIC_RELOAD
  }

  public final Mode mode;
  public final long reloadInterval;

  public LoadSettings(Mode mode, long reloadInterval) {
    this.mode = mode;
    this.reloadInterval = reloadInterval;
  }
}
