/*
 * Checks the HTTP/2 settings store and the stream-reset exception. Ids 1 and 7 are kept while id
 * 12 is dropped. Getters return defaults for unset ids. merge overwrites only the ids that the
 * other Settings holds.
 */
package http2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import okhttp3.internal.http2.ErrorCode;
import org.junit.Test;

public class SettingsTest {
  @Test
  public void mergeKeepsAbsentIdsAndGettersFallBack() {
    Settings ours = new Settings().set(1, 4096).set(7, 100).set(12, 9);
    // Only ids 1 and 7 count, because id 12 was not kept.
    assertEquals(2, ours.size());
    assertEquals(Integer.MAX_VALUE, ours.getMaxConcurrentStreams());
    assertEquals(16384, ours.getMaxFrameSizeOr(16384));
    // After the merge, id 1 keeps 4096, id 4 is added as 50 and id 7 is replaced by 200.
    ours.merge(new Settings().set(4, 50).set(7, 200));
    assertEquals(4096, ours.getHeaderTableSize());
    assertEquals(50, ours.getMaxConcurrentStreams());
    assertEquals(200, ours.getInitialWindowSize());
    assertEquals(65535, new Settings().getInitialWindowSize());
    assertFalse(ours.isSet(5));
  }

  @Test
  public void resetCarriesItsCode() {
    StreamResetException e = new StreamResetException(ErrorCode.CANCEL);
    assertEquals(ErrorCode.CANCEL, e.errorCode);
    assertEquals("stream was reset: CANCEL", e.getMessage());
  }
}
