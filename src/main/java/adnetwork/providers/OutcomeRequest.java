/*
 * Builds the request body for a fixed endpoint: each event becomes a JSON object, and the non-null
 * ones are collected into one array for the base class's payload builder.
 */
package adnetwork.providers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import events.EventData;

final class OutcomeRequest extends EventRequest {
	private final String endpointUrl = "https://outcome-ssp.supersonicads.com/mediation?adUnit=3";
	
	OutcomeRequest(int priority) {
		this.priority = priority;
	}
	
	@Override
	public final String getEndpoint() {
		return endpointUrl;
	}
	
	@Override
	public final String getName() {
		return "outcome";
	}
	
	@Override
	public final String buildRequest(ArrayList events, JSONObject device) {
		// A null device becomes an empty object, so deviceData is never null; an empty event list
		// still yields a payload with an empty array.
		deviceData = (device != null) ? device : new JSONObject();
		JSONArray queries = new JSONArray();
		if (!events.isEmpty()) {
			for (EventData e : (ArrayList<EventData>) events) {
				JSONObject q = toJson(e);
				if (q != null)
					queries.put(q);
			}
		}
		return createPayload(queries);
	}
}
