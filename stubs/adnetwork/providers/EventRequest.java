// Stand-in for ironSource's event request formatter: turns events into JSON and wraps them with
// the device data into the payload that is sent.
package adnetwork.providers;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import events.EventData;

public abstract class EventRequest {
	protected int priority;
	protected JSONObject deviceData;

	public abstract String getEndpoint();

	public abstract String getName();

	public abstract String buildRequest(ArrayList events, JSONObject device);

	protected JSONObject toJson(EventData event) {
		return new JSONObject(Map.of("eventId", event.getEventId()));
	}

	protected String createPayload(JSONArray events) {
		return new JSONObject(Map.of("device", deviceData, "events", events)).toString();
	}
}
