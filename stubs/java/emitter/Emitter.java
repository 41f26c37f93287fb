/* Stand-in for an event-emitter library type (no producer in the app). */
package emitter;

import event.Event;

public interface Emitter {
    void emit(Event event, Object value);
}
