package dnx.jack.behaviors;

import dnx.jack.AWTPlayer;
import dnx.jack.Behavior;
import dnx.jack.JackException;
import dnx.jack.Node;
import dnx.jack.Property;
import dnx.jack.PropertyObserver;
import dnx.jack.ScanFile;

import java.awt.Event;
import java.util.Vector;

/**
 * Behavior that, on an event whose id matches TriggerEvent, sends each target pair's event to the
 * node named by that pair.
 */
public class Trigger extends Behavior implements Cloneable, PropertyObserver
{
	static final String _mscr = "Copyright 1996-97 Example Corp.";

	protected Property controlTargetProp;
	protected Property sendEventProp;
	protected Property argStringProp;
	protected Event    eventToSend;
	protected Vector    targets = new Vector();
	protected Property fireOnceProp;
	protected boolean   fFireOnce = false;

	// Protected props
	protected Property triggerEventProp;		

	// Event to listen on
	protected int triggerID;
	protected boolean triggerIsExternal;
	private static boolean firstExternal = true;
	

	// Constructor
	public Trigger ()
	{
		super ("Trigger", 3);
	}


	public void registerBoundProperties (int propGroup)
	{
		super.registerBoundProperties (propGroup);
		controlTargetProp =		registerBoundProperty (propGroup, "TargetName", true, 2, 0);
		triggerEventProp =		registerBoundProperty (propGroup, "TriggerEvent",true, 2, 0);
		sendEventProp =			registerBoundProperty (propGroup, "SendEvent", true, 2, 0);
		argStringProp =			registerBoundProperty (propGroup, "SendEventArg", true, 2, 0);
		fireOnceProp =			registerBoundProperty (propGroup, "FireOnce", true, 6, 0);
	}

	protected void createSendEvent ()
	{
	}


	public boolean handleEvent(Event e)
	{
		int			i;
		TriggerTarget	pt;
		Node			n;

		// Only events with the trigger id are handled here and are not passed on to the
		// superclass.
		if (e.id != triggerID)
			return (super.handleEvent(e));
			
		boolean eventSent = false;
		for (i = 0; i < targets.size(); i++) {
			pt = (TriggerTarget)targets.elementAt(i);
			// Pairs whose event could not be built or whose node lookup failed are skipped.
			if (pt == null || !pt.hasEvent())
				continue;
				
			Event eventToSend = pt.getEventToSend();
			if (null == (n = pt.getTargetNode(this)))
				continue;
			Event toSend;
			// For this event id the triggering event's key, modifiers and arg are passed on
			if (eventToSend.id == 65584)
				toSend = new Event (e.target, e.when, eventToSend.id, e.x, e.y, e.key, e.modifiers, e.arg);
			else
				toSend = new Event (e.target, e.when, eventToSend.id, e.x, e.y, eventToSend.key, eventToSend.modifiers, eventToSend.arg);
			eventSent = true;
			AWTPlayer.sendEvent(n, toSend);
		}
		// With FireOnce set, the behavior is disabled after the first matching event, even if no
		// target received anything.
		if (fFireOnce)
			disable();
		// True only when at least one target was sent an event.
		return (eventSent);
	}


	/**
	 * Return native dur of Trigger.  None, so return 0
	 */
	public int getNativeDur ()
	{
		return (0);
	}
	
	
	public void notifyChange (int what, Property prop)
	{
		super.notifyChange (what, prop);
		// Only a change to TriggerEvent recomputes triggerID, and a null value sets it to 0.
		if (what != 2 || prop != triggerEventProp)
			return;
		String triggerStr = (String)triggerEventProp.getOrigObjValue();
		if (triggerStr == null) {
			triggerID = 0;
			return;
		}
		Event triggerEvent = AWTPlayer.eventFromString(triggerStr, null);
		triggerID = triggerEvent.id;
	}
		

	public void postScan (java.applet.Applet app, java.awt.Component cmp)
	{
		super.postScan(app, cmp);
		// Targets must exist before buildProperties, which rewrites TargetName and SendEvent from
		// them.
		buildTargets();
		buildProperties();

		// Handle this
		fFireOnce = fireOnceProp.getBoolean();
		String triggerStr = (String)triggerEventProp.getOrigObjValue();
		Event triggerEvent = AWTPlayer.eventFromString(triggerStr, null);
		triggerID = triggerEvent.id;
	}

	
	// Scan file-specific keywords, calling parent appropriately.
	// See dnx.jack.ScanFile.java for details about the 'f' file interface.
	// Throws an exception if a parse error occurs.
	public void scan(ScanFile f, java.applet.Applet app, java.awt.Component cmp, boolean fInternal, boolean fScanAll, boolean fStreaming) throws JackException
	{
		String targetName;
		
		try {
			if (fScanAll) {
				// The superclass is scanned with fInternal false so that it leaves the closing
				// bracket, which is consumed below.
				super.scan(f, app, cmp, false, true, true);		 // scan super-class Properties
				if (f.tryString("controlTarget")) {
					targetName = f.scanString();
					// The literal word "null" means no target.
					if (targetName.equals("null"))
						targetName = null;
					controlTargetProp.setOrigValue(targetName);
					triggerEventProp.setOrigValue(f.matchString("trigger"));
					sendEventProp.setOrigValue(f.matchString("eventToSend"));
					// And scan the argument string if it's there (a quoted token).
					if (f.st.nextToken() == 34)
						argStringProp.setOrigValue(f.st.sval);
					else
						f.st.pushBack();
				}
			}

			// The closing bracket is consumed only when fInternal is set.
			if (fInternal) {
				f.passChar('}');
			}
		} catch (Exception e) {
			// Any failure, including runtime exceptions, is reported as a JackException.
			throw new JackException("Bad scan for Trigger Behavior: " + e.getMessage());
		}
	}

	
	// Build up our target array, taking into account the possibility 
	// that any of the elements may be null (below, when we're calling buildProperties,
	// we never add null elements to the Properties.)
	protected void buildTargets()
	{
		int i;
		TriggerTarget pt;
		Vector targetStrings = new Vector(),
				eventStrings = new Vector();
		
		// Bail if either of the props isn't set.
		if (controlTargetProp.getOrigStringValue(targetStrings) == null) 
			return;
		if (sendEventProp.getOrigStringValue(eventStrings) == null)
			return;
		// The two properties are parallel lists, so a count mismatch builds no targets at all.
		if (targetStrings.size() != eventStrings.size())
			return;

		// Each target/event pair becomes a TriggerTarget
		for (i = 0; i < targetStrings.size(); i++) {
			pt = new TriggerTarget();
			pt.setTarget((String)(targetStrings.elementAt(i)));
			pt.setArgument((String)argStringProp.getOrigObjValue());
			pt.setEvent((String)(eventStrings.elementAt(i)));
			// do an early trackdown just to see if it worked.
			pt.getTargetNode(this);
			targets.addElement(pt);
		}
	}


	public void buildProperties()
	{
		// Create these from current targets
		int i;
		String targetNames = "", eventNames = "";
		String targetName, eventName;
		TriggerTarget p;

		for (i = 0; i < targets.size(); i++) {
			p = (TriggerTarget)(targets.elementAt(i));
			// Pairs without a built event are not written back into the properties.
			if (p == null || !p.hasEvent())
				continue;
				
			targetName = p.getTarget();
			eventName = p.getEvent();
			// just because the event is set doesn't mean the target is...
			if (targetName == null || eventName == null)
				continue;
			if (targetNames.length() != 0) {
				targetNames += '\n';
				eventNames += '\n';
			}
			targetNames += targetName;
			eventNames += eventName;
		}
		controlTargetProp.setOrigValue(targetNames);
		sendEventProp.setOrigValue(eventNames);
	}
}
