/*
 * Checks three helpers. Preconditions fills %s placeholders with arguments.
 * ServiceProviders.newInstance creates an instance of a class as a given type, or throws a
 * ServiceConfigurationError naming the class. MapEntrySet answers contains and remove through its
 * entry hooks.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import entryset.MapEntrySet;
import java.util.AbstractMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ServiceConfigurationError;
import org.junit.Test;

public class UtilTest {
  @Test
  public void formatsMessagesWithSurplusArguments() {
    try {
      // Three arguments for two %s: the surplus 3 is appended in square brackets.
      Preconditions.checkArgument(false, "x %s and %s", 1, 2, 3);
      throw new AssertionError();
    } catch (IllegalArgumentException e) {
      assertEquals("x 1 and 2 [3]", e.getMessage());
    }
    try {
      // One argument for two %s: the second %s stays as written.
      Preconditions.checkArgument(false, "%s missing %s", "a");
      throw new AssertionError();
    } catch (IllegalArgumentException e) {
      assertEquals("a missing %s", e.getMessage());
    }
  }

  @Test
  public void wrapsProviderFailures() {
    // String has a public no-argument constructor, so an empty string comes back.
    assertEquals("", ServiceProviders.newInstance(String.class, CharSequence.class));
    try {
      // Integer has no no-argument constructor, so creation fails, and the error message names the
      // class.
      ServiceProviders.newInstance(Integer.class, Number.class);
      throw new AssertionError();
    } catch (ServiceConfigurationError e) {
      assertTrue(e.getMessage().contains("java.lang.Integer"));
    }
  }

  @Test
  public void entrySetTakesOnlyEntries() {
    Map<String, Integer> map = new LinkedHashMap<>();
    map.put("a", 1);
    MapEntrySet set = new MapEntrySet() {
      @Override public boolean containsEntryImpl(Map.Entry entry) { return map.entrySet().contains(entry); }
      @Override public boolean removeEntry(Map.Entry entry) { return map.entrySet().remove(entry); }
      @Override public boolean add(Object o) { return false; }
      @Override public Iterator iterator() { return map.entrySet().iterator(); }
      @Override public int getSize() { return map.size(); }
    };
    // contains and remove answer false for a String and for null, which are not entries.
    assertFalse(set.contains("a"));
    assertFalse(set.remove(null));
    // A SimpleEntry equal to the map's entry is found and removed through the overrides, which
    // empties the backing map.
    assertTrue(set.contains(new AbstractMap.SimpleEntry<>("a", 1)));
    assertTrue(set.remove(new AbstractMap.SimpleEntry<>("a", 1)));
    assertTrue(map.isEmpty());
  }
}
