// Stand-in for ironSource's configuration: the adapter type of each ad format, as a run or a test
// sets it in values (0 when unset).
package adconfig;

import java.util.EnumMap;
import java.util.Map;

import app.adcore.AdFormats;

public final class AdConfig {
	public final Map<AdFormats.AdType, Integer> values = new EnumMap<>(AdFormats.AdType.class);

	public int getValue(AdFormats.AdType type) {
		return values.getOrDefault(type, 0);
	}
}
