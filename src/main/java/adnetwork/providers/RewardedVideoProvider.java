/*
 * Event provider for the "RV" unit using the "outcome" formatter, built lazily as one synchronized
 * instance. It blocks only event 305, treats a fixed list of ids as retryable, and picks the
 * offerwall or rewarded-video config value as its adapter type.
 */
package adnetwork.providers;

import adconfig.AdConfig;
import adconfig.AdConfigManager;

import app.adcore.AdFormats;

import events.EventData;

public final class RewardedVideoProvider extends BaseEventProvider {
	private static RewardedVideoProvider instance = null;
	private final AdConfig config = AdConfigManager.getInstance().getConfig();
	private String placementId = "";
	
	private RewardedVideoProvider() {
		super();
		formatterType = "outcome";
		adUnit = 3;
		unitTag = "RV";
	}
	
	public synchronized static RewardedVideoProvider getInstance() {
		if (instance == null) {
			instance = new RewardedVideoProvider();
			instance.initialize();
		}
		return instance;
	}
	
	@Override
	protected final void addEventIds() {
		eventIds.add(1000);
		eventIds.add(1001);
		eventIds.add(1002);
		eventIds.add(1003);
		eventIds.add(1200);
		eventIds.add(1209);
		eventIds.add(1210);
		eventIds.add(1211);
		eventIds.add(1212);
		eventIds.add(1213);
		eventIds.add(1220);
	}
	
	@Override
	protected final boolean isBlocked(EventData event) {
		switch (event.getEventId()) {
		case 305:
			return true;
		default:
			return false;
		}
	}
	
	@Override
	protected final String getPlacementId(int provider) {
		// Only provider 15, or a provider from 300 to 399, gets the stored placement id: 350
		// returns it, while 299 and 400 get an empty string.
		return (provider == 15 || (provider >= 300 && provider < 400)) ? placementId
				: "";
	}
	
	@Override
	protected final boolean isRetryable(EventData event) {
		switch (event.getEventId()) {
		case 14:
		case 514:
		case 305:
		case 1003:
		case 1005:
		case 1203:
		case 1010:
		case 1301:
		case 1302:
			return true;
		default:
			return false;
		}
	}
	
	@Override
	protected final int getAdapterType(EventData event) {
		int adType = getAdUnitForEvent(event.getEventId(), null);
		// Events mapped to the offerwall unit use the offerwall value; every other unit falls back
		// to the rewarded-video value.
		return (adType == BaseEventProvider.AdUnit.OFFERWALL.value) ? config.getValue(AdFormats.AdType.OFFERWALL)
				: config.getValue(AdFormats.AdType.REWARDED_VIDEO);
	}
}
