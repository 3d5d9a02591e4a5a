// Stand-in for ironSource's reload callback: asked to load the ad unit again.
package core;

public interface ReloadCallback {
  void reload();
}
