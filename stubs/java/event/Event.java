/* Stand-in for an event-emitter library's event type (no producer in the app). */
package event;

public interface Event {
}
