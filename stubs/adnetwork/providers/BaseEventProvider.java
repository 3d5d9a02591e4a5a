// Stand-in for ironSource's base events manager: holds a provider's unit fields and tracked event
// ids, and tells an event's ad unit from its id (thousands: 0 offerwall, 1 rewarded video,
// 2 interstitial, 3 banner, 4 native). Events it does not track are skipped.
package adnetwork.providers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

import events.EventData;

public abstract class BaseEventProvider {
	protected String formatterType;
	protected int adUnit;
	protected String unitTag;
	protected final Set<Integer> eventIds = new HashSet<>();

	public enum AdUnit {
		OFFERWALL(0), REWARDED_VIDEO(1), INTERSTITIAL(2), BANNER(3), NATIVE_AD(4);

		public final int value;

		AdUnit(int value) {
			this.value = value;
		}
	}

	protected void initialize() {
		addEventIds();
	}

	protected abstract void addEventIds();

	protected abstract boolean isBlocked(EventData event);

	protected abstract String getPlacementId(int provider);

	protected abstract boolean isRetryable(EventData event);

	protected abstract int getAdapterType(EventData event);

	protected boolean isSkipped(EventData event) {
		return !eventIds.contains(event.getEventId());
	}

	protected boolean isFallback(EventData event) {
		return false;
	}

	protected void onLoaded(ArrayList events) {
	}

	/** data: the event's extra data; the callers pass none. */
	protected int getAdUnitForEvent(int eventId, JSONObject data) {
		return eventId / 1000;
	}
}
