/*
 * An event provider tagged "PXL", created eagerly and set up once in a static block when the class
 * is initialized. It registers no event ids, blocks, skips or falls back on nothing, and retries
 * every event. It uses an empty placement id and a fixed adapter type, and does nothing on load.
 */
package adnetwork.providers;

import java.util.ArrayList;

import events.EventData;

public final class PixelProvider extends BaseEventProvider {
	public static final PixelProvider INSTANCE = new PixelProvider();
	
	static {
		INSTANCE.formatterType = "outcome";
		INSTANCE.adUnit = 0;
		INSTANCE.unitTag = "PXL";
		INSTANCE.initialize();
	}
	
	private PixelProvider() {}
	
	@Override
	protected final void addEventIds() {}
	
	@Override
	protected final boolean isBlocked(EventData event) {
		return false;
	}
	
	@Override
	protected final boolean isSkipped(EventData event) {
		return false;
	}
	
	@Override
	protected final boolean isFallback(EventData event) {
		return false;
	}
	
	@Override
	protected final String getPlacementId(int provider) {
		return "";
	}
	
	@Override
	protected final boolean isRetryable(EventData event) {
		return true;
	}
	
	@Override
	protected final int getAdapterType(EventData event) {
		return 1;
	}
	
	@Override
	protected final void onLoaded(ArrayList events) {}
}
