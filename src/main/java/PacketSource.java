/**
 * Receives an event number together with a long time value through handleEvent.
 */
public interface PacketSource {

	void handleEvent(int event, long time);
}
