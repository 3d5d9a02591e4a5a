/*
 * Defines the event provider for the "IS" unit, formatted as "ironbeast", and supplies the
 * per-event hooks its base class calls. No event is blocked, a fixed list of ids is retryable, and
 * the adapter type comes from the shared ad config, chosen by the ad unit the event maps to. One
 * lazily created instance is used.
 */
package adnetwork.providers;

import adconfig.AdConfig;
import adconfig.AdConfigManager;

import app.adcore.AdFormats;

import events.EventData;

public final class IronbeastProvider extends BaseEventProvider {
	private static IronbeastProvider instance = null;
	private final AdConfig config = AdConfigManager.getInstance().getConfig();
	private String placementId = "";
	
	private IronbeastProvider() {
		super();
		formatterType = "ironbeast";
		adUnit = 2;
		unitTag = "IS";
	}
	
	/**
	 * Synchronized on the class so only one instance is built; initialize() runs only after the
	 * constructor has set the formatter type, ad unit and tag.
	 */
	public synchronized static IronbeastProvider getInstance() {
		if (instance == null) {
			instance = new IronbeastProvider();
			instance.initialize();
		}
		return instance;
	}
	
	@Override
	protected final void addEventIds() {
		eventIds.add(2001);
		eventIds.add(2002);
		eventIds.add(2003);
		eventIds.add(2004);
		eventIds.add(2200);
		eventIds.add(2213);
		eventIds.add(2211);
		eventIds.add(2212);
		eventIds.add(3001);
		eventIds.add(3111);
		eventIds.add(3011);
		eventIds.add(3201);
		eventIds.add(3116);
		eventIds.add(3002);
		eventIds.add(3012);
		eventIds.add(3005);
		eventIds.add(3300);
		eventIds.add(3015);
		eventIds.add(3301);
		eventIds.add(3007);
		eventIds.add(3017);
		eventIds.add(3009);
		eventIds.add(4001);
		eventIds.add(4111);
		eventIds.add(4002);
		eventIds.add(4005);
		eventIds.add(4300);
		eventIds.add(4009);
	}
	
	@Override
	protected final boolean isBlocked(EventData event) {
		return false;
	}
	
	@Override
	protected final String getPlacementId(int provider) {
		return placementId;
	}
	
	@Override
	protected final boolean isRetryable(EventData event) {
		switch (event.getEventId()) {
		case 2004:
		case 2005:
		case 2204:
		case 2301:
		case 2300:
		case 3009:
		case 3502:
		case 3501:
		case 4005:
		case 4009:
		case 4502:
		case 4501:
			return true;
		default:
			return false;
		}
	}
	
	@Override
	protected final int getAdapterType(EventData event) {
		int adType = getAdUnitForEvent(event.getEventId(), null);
		return (adType == BaseEventProvider.AdUnit.BANNER.value) ? config.getValue(AdFormats.AdType.BANNER)
				: (adType == BaseEventProvider.AdUnit.NATIVE_AD.value) ? config.getValue(AdFormats.AdType.NATIVE_AD)
				: config.getValue(AdFormats.AdType.INTERSTITIAL);
	}
}
