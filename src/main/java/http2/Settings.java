/*
 * Holds up to ten integer settings keyed by id, with a bitmask recording which ids have a value.
 * The getters for ids 1, 4, 5 and 7 return a fallback when that id's bit is clear, and merge
 * copies each set entry from another instance over this one.
 */
package http2;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class Settings {
  public static final Companion Companion = new Companion(null);
  // Bit i is set when values[i] holds a value.
  private int presentFlags;
  private final int[] values = new int[10];

  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker defaultConstructorMarker) {
      this();
    }
  }

  /**
   * Reads the slot without checking the presence bit, so an id never passed to set reads as 0.
   */
  public final int valueAt(int index) {
    return this.values[index];
  }

  public final boolean isSet(int id) {
    return ((1 << id) & this.presentFlags) != 0;
  }

  public final int size() {
    return Integer.bitCount(this.presentFlags);
  }

  /**
   * Ids outside 0..9 are ignored without error, and a repeated id overwrites the earlier value;
   * returning this lets calls be chained.
   */
  public final Settings set(int id, int value) {
    if (id >= 0 && id < this.values.length) {
      this.presentFlags |= 1 << id;
      this.values[id] = value;
    }
    return this;
  }

  public final int getHeaderTableSize() {
    // Mask 2 is bit 1, so this reads id 1 and gives -1 when it is absent.
    return (this.presentFlags & 2) != 0 ? this.values[1] : -1;
  }

  public final int getMaxConcurrentStreams() {
    return (this.presentFlags & 16) != 0 ? this.values[4] : Integer.MAX_VALUE;
  }

  public final int getMaxFrameSizeOr(int defaultValue) {
    return (this.presentFlags & 32) != 0 ? this.values[5] : defaultValue;
  }

  public final int getInitialWindowSize() {
    // Mask 128 is bit 7, so an absent id 7 yields 65535.
    return (this.presentFlags & 128) != 0 ? this.values[7] : 65535;
  }

  /**
   * Entries set here but not in other are kept, so the result is the union with other taking
   * precedence.
   */
  public final void merge(Settings other) {
    for (int id = 0; id < 10; id++) {
      if (other.isSet(id)) {
        set(id, other.valueAt(id));
      }
    }
  }
}
