/*
 * Checks that both providers take an event's adapter type from the configured per-type values, and
 * that OutcomeRequest's payload carries the given events with an empty device object.
 */
package adnetwork.providers;

import static org.junit.Assert.assertEquals;

import adconfig.AdConfig;
import adconfig.AdConfigManager;
import app.adcore.AdFormats.AdType;
import events.EventData;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;

public class ProvidersTest {
  @Test
  public void adapterTypeFollowsEventUnitAndOutcomePayloadCarriesEvents() throws Exception {
    AdConfig config = AdConfigManager.getInstance().getConfig();
    // Each type gets its own number, so every expected value names the type chosen, e.g. 3001
    // gives BANNER's 3.
    config.values.put(AdType.BANNER, 3);
    config.values.put(AdType.NATIVE_AD, 4);
    config.values.put(AdType.INTERSTITIAL, 2);
    config.values.put(AdType.OFFERWALL, 5);
    config.values.put(AdType.REWARDED_VIDEO, 1);
    IronbeastProvider is = IronbeastProvider.getInstance();
    assertEquals(3, is.getAdapterType(new EventData(3001)));
    assertEquals(4, is.getAdapterType(new EventData(4001)));
    assertEquals(2, is.getAdapterType(new EventData(1000)));
    RewardedVideoProvider rv = RewardedVideoProvider.getInstance();
    assertEquals(5, rv.getAdapterType(new EventData(305)));
    // Id 1000 gives the interstitial value for IronbeastProvider but the rewarded video value
    // here.
    assertEquals(1, rv.getAdapterType(new EventData(1000)));

    String payload = new OutcomeRequest(1).buildRequest(
        new ArrayList<>(List.of(new EventData(1001), new EventData(2001))), null);
    JSONObject json = new JSONObject(payload);
    assertEquals(0, json.getJSONObject("device").length());
    // Events keep their list order, so index 1 holds 2001.
    assertEquals(2001, json.getJSONArray("events").getJSONObject(1).getInt("eventId"));
  }
}
