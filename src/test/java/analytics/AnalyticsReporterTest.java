/*
 * Checks on the "Tracker" log that reportVersions sends the three version fields in a single
 * message, and that setUserId sends nothing for an empty or null id.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsReporterTest {
  @Test
  public void reportsVersionsTogetherAndSkipsEmptyUserId() {
    AnalyticsReporter reporter = new AnalyticsReporter();
    reporter.reportVersions(null);
    reporter.setUserId("");
    reporter.setUserId(null);
    reporter.setUserId("u1");
    List<String> sent = ShadowLog.getLogsForTag("Tracker").stream()
        .map(log -> log.msg).collect(Collectors.toList());
    // Two messages: one for the versions and one for "u1"; the "" and null calls add none.
    assertEquals(2, sent.size());
    assertTrue(sent.get(0).contains("omv=1.0") && sent.get(0).contains("ompv=1.0")
        && sent.get(0).contains("sdkv=1.0"));
    assertEquals("usid=u1", sent.get(1));
  }
}
