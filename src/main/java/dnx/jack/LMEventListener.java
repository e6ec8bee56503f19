package dnx.jack;

import java.awt.Event;

/**
 * Sees the events sent to a Node before the node itself; returning true takes the event.
 */
public interface LMEventListener {
	public boolean listenEvent(Event evt);
}
