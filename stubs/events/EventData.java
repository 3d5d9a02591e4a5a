// Stand-in for ironSource's event: its id.
package events;

public class EventData {
	private final int eventId;

	public EventData(int eventId) {
		this.eventId = eventId;
	}

	public int getEventId() {
		return eventId;
	}
}
