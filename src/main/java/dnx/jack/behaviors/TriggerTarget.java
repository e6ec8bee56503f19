/*
 * Holds one target name, event name and argument, and rebuilds the cached AWT event through
 * AWTPlayer.eventFromString whenever any of them is set. The target node is looked up by name on
 * the first getTargetNode call and cached. A failed event build or failed lookup sets
 * eventCreateFailed, so hasEvent returns false until a setter recomputes it.
 */
package dnx.jack.behaviors;

import dnx.jack.AWTPlayer;
import dnx.jack.Node;

import java.awt.Event;

// A single target/event pair fired by a Trigger
public class TriggerTarget implements Cloneable
{

	protected boolean	eventCreateFailed = false;
	
	protected String sendEvent = "TurnOn";
	protected String targetName = null;
	protected String argToSend = null;
	
	// Cached
	protected Event  eventToSend = null;
	protected Node targetNode = null;
	
	// Constructor
	public TriggerTarget () 
	{
	}
	
	public void setTarget (String target)
	{
		targetName = target;
		targetNode = null;
		// Clearing the node and recomputing the flag lets a target whose lookup failed be searched
		// for again.
		eventCreateFailed = eventCreate();
	}
	
	public void setEvent (String event)
	{
		sendEvent = event;
		eventCreateFailed = eventCreate();
	}
	
	public void setArgument (String arg)
	{
		argToSend = arg;
		eventCreateFailed = eventCreate();
	}
	
	public final String getTarget ()
	{
		return (targetName);
	}
	
	public final Node getTargetNode (Trigger parent)
	{
		// No lookup is tried once a step has failed, so a missing node is searched for only once
		// per setting.
		if (targetNode == null && !eventCreateFailed)
			targetNode = trackDownTarget(parent);
		return (targetNode);
	}

	public final String getEvent ()
	{
		return (sendEvent);
	}
	
	public final String getArgument ()
	{
		return (argToSend);
	}
	
	public boolean hasEvent ()
	{
		if (eventCreateFailed)
			return (false);
		return (true);
	}
	
	public Event getEventToSend ()
	{
		return (eventToSend);
	}
	
	/**
	 * Returns true when the event cannot be built, including when no event name is set.
	 */
	protected boolean eventCreate ()
	{
		boolean result = false;
		if (sendEvent == null)
			return (true);
		eventToSend = AWTPlayer.eventFromString(sendEvent, argToSend);
		if (eventToSend == null)
			result = true;
		return (result);
	}
	
	protected Node trackDownTarget (Trigger parent)
	{
		Node n = null;
	
		n = Node.findNodeByName(parent, targetName);
		if (n == null)
			eventCreateFailed = true;
		return (n);
	}
	
	public String toString ()
	{
		String str = "TriggerTarget [ ";
		str += sendEvent + " -> ";
		str += targetName + " Event: ";
		if (eventToSend != null)
			str += eventToSend.toString();
		else
			str += "null";
		str += " ]";
		return (str);
	}
	
	public Object clone ()
	{
		TriggerTarget pt = new TriggerTarget();
		// Each setter rebuilds the event, so the copy gets its own event and an unresolved node.
		pt.setTarget(targetName);
		pt.setArgument(argToSend);
		pt.setEvent(sendEvent);
		return (pt);
	}
}
