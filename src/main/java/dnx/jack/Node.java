package dnx.jack;

import dnx.jack.property.Cube;
import dnx.jack.property.Dimension;
import dnx.jack.property.Position;
import dnx.jack.property.TransformMatrix;
import dnx.jack.vector.Transform;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Event;
import java.awt.Rectangle;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Vector;

/**
 * Node - an actor or part of one Note that the coordinate system of this
 * object's children is different from that of the object itself See
 * Actor.java for more. The coordinate system described here refers to that of
 * the node itself. To map from pixel coordinates to this node's local
 * coordinates, the coordinates in the pixel system are transformed to the
 * coordinate system of the parent. Then the coordinates are transformed again,
 * using the parentToLocalPos() method or equivalent.
 */
public abstract class Node implements Traversable, PropertyObserver {
	final static String _mscr = "Copyright 1996-97 Example Software Co.";

	protected Property nameProp;
	protected String name;
	protected Property commentProp;
	protected String comment;

        Vector traversalHooks;
	/**
	 * Node's parent
	 */
	protected Node parent;
	/**
	 * Each node contains properties
	 */
	public Vector properties;
	/**
	 * BUGBUG some of these values probably shouldn't be public
	 */
	/**
	 * for defaults only
	 */
	public final static int INFINITE = Integer.MAX_VALUE;
	public final static int START_IMMEDIATELY = 0;
	public final static int START_WITH_PRIOR = 1;
	public final static int START_AFTER_PRIOR = 2;
	public final static int START_ON_EVENT = 3;

	protected boolean fEnabled = true;
	protected boolean fUpdating = false;

	/**
	 * BUGBUG these public values should be replaced by set/get functions
	 */
	protected Property tyTimingProp;
	public int tyTiming;
	protected Property offsetProp;
	public int offset;
	public int start;
	public int end;
	public int time;
	public float rate = 1.0f;

	/**
	 * native duration of node, before user processing
	 */
	public int nativeDur;
	/**
	 * duration of all children, in span of scope
	 */
	public int childrenD;

	protected Property userDurProp;
	public int userDur;
	/**
	 * time in ms
	 */
	public int duration;
	/**
	 * for user convenience
	 * the base time scaler (or "filter")
	 */
	public TimeFilter setFilter;
	/**
	 * for user convenience
	 * set by setFilter if setFilter is valid
	 */
	TimeFilter actualFilter;

	protected Property playForwardProp;
	protected Property fAutoRevProp;
	protected Property fLoopingProp;

	protected Property holdStartDurProp;
	/**
	 * time in ms
	 */
	public int holdStartDur;
	protected Property holdEndDurProp;
	/**
	 * time in ms
	 */
	public int holdEndDur;

	protected Property editorNameProp;

	/**
	 * Event Listeners
	 */
	private LMEventListener listeners[] = new LMEventListener[5];
	private int numListeners;

	/**
	 * flag for tPos automatic positioning (otherwise top left corner is the
	 * position)
	 */
	protected boolean centerPos = true;
	/**
	 * bounding box, for use by children
	 */
	protected Rectangle bbox = new Rectangle(0, 0, 1, 1);
	/**
	 * The extent of this node definitively known to the node itself
	 */
        public Cube localExtent;
	/**
	 * transform for this node
	 */
	protected Transform staticTfm = new Transform();
	/**
	 * the additional composed transform for this node, used when calculating
	 * time BUGBUG is this really necessary?
	 */
	protected Transform finalTfm = new Transform();

	/**
	 * Old style transform is equivalent to interpolation-compatible
	 */
	static public boolean oldTrans() { return false;
	}

	private boolean fDidRegister;
	public final static int RBP_CREATE = 0;
	public final static int RBP_RESYNC = 1;
	private SetUpdatingT setT = new SetUpdatingT(true);

	/**
	 * register properties of this class
	 */
	public void registerBoundProperties(int rbpMode) {
		// This flag lets the constructor check that the base registration ran.
		fDidRegister = true;
		localExtent =
			(Cube)registerBoundProperty(rbpMode, "LocalExtent", true, Cube.PROP_TYPE);
		nameProp =
			registerBoundProperty(
				rbpMode,
				"Name",
				true,
				Property.STRING_PROP,
				0);
		commentProp =
			registerBoundProperty(
				rbpMode,
				"Comment",
				false,
				Property.STRING_PROP,
				0);
		tyTimingProp =
			registerBoundProperty(
				rbpMode,
				"StartBase",
				true,
				Property.LONG_PROP,
				0);
		offsetProp =
			registerBoundProperty(
				rbpMode,
				"TimeOffset",
				true,
				Property.LONG_PROP,
				0);
		userDurProp =
			registerBoundProperty(
				rbpMode,
				"UserDuration",
				true,
				Property.LONG_PROP,
				0);
		playForwardProp =
			registerBoundProperty(rbpMode, "PlayForward", false, Property.BOOL_PROP, 0);
		fAutoRevProp =
			registerBoundProperty(rbpMode, "AutoReverse", false, Property.BOOL_PROP, 0);
		fLoopingProp =
			registerBoundProperty(rbpMode, "Loop", false, Property.BOOL_PROP, 0);
		holdStartDurProp =
			registerBoundProperty(
				rbpMode,
				"StartHold",
				true,
				Property.LONG_PROP,
				0);
		holdEndDurProp =
			registerBoundProperty(
				rbpMode,
				"EndHold",
				true,
				Property.LONG_PROP,
				0);
		editorNameProp =
			registerBoundProperty(rbpMode, "EditorName", false, Property.STRING_PROP, 0);
	}

	/**
	 * return property; propname used if Property was in child variable
	 */
	private Property registerBoundPropMain(
		int rbpMode,
		String propName,
		boolean fObserve,
		Property prop) {
		switch (rbpMode) { // BUGBUG merge these two cases?
		case RBP_CREATE :
			if (prop != null) {
				if (fObserve)
					prop.addObserver(this);
				addProperty(prop);
				return prop;
			}
			break;
		case RBP_RESYNC :
			// In resync mode the prop argument is ignored. An existing property is looked up by
			// name, and null is returned if none exists.
			prop = findProperty(propName);
			if (prop != null) {
				if (fObserve)
					prop.addObserver(this);
				return prop;
			}
			break;
		}
		return null;
	}
	public Property registerBoundProperty(
		int rbpMode,
		String propName,
		boolean fObserve,
		int nType,
		int nFlags) {
		if (propName == null)
			return null;
		Property prop = null;
		switch (rbpMode) {
		case RBP_CREATE :
			// Flags 1 and 8 are always added to the caller's flags.
			prop =
				new Property(
					propName,
					nType,
					nFlags | Property.BOUND | Property.FORCE_SAVE);
			break;
		case RBP_RESYNC :
			break;
		}
		return registerBoundPropMain(rbpMode, propName, fObserve, prop);
	}
	public Property registerBoundProperty(
		int rbpMode,
		String propName,
		boolean fObserve,
		Class propClass) {
		if (propName == null)
			return null;
		if (propClass == null)
			return null;
		Property prop = null;
		switch (rbpMode) {
		case RBP_CREATE :
			try {
				// The class needs an accessible no-argument constructor, otherwise null is
				// returned. A class that is not a Property throws ClassCastException here.
				prop = (Property)propClass.newInstance();
				prop.setName(propName);
				// 9 sets the same bits as 1 | 8 in the other overload, but replaces the flags
				// instead of adding to them.
				prop.setFlags(9);
			} catch (InstantiationException exInst) {
				return null;
			} catch (IllegalAccessException exIllAcc) {
				return null;
			}
			break;
		case RBP_RESYNC :
			break;
		}
		return registerBoundPropMain(rbpMode, propName, fObserve, prop);
	}

	public Node() {
		this("Unknown", "");
	}
	public Node(String name, String comment) {
		fDidRegister = false;
		// While registeringBound is true, addProperty neither checks for duplicates nor sends
		// notification 4.
		registeringBound = true;
		registerBoundProperties(RBP_CREATE);
		registeringBound = false;
		// A subclass override of registerBoundProperties must call super. Without that the bound
		// properties below would be null.
		if (fDidRegister == false) {
			throw new Error("Node.registerBoundProperties() override didn't super!");
		}
		/**
		 * set some reasonable defaults for optionally used properties
		 */
		nameProp.setOrigValue(name);
		commentProp.setOrigValue(comment);
		tyTimingProp.setOrigValue((long)START_IMMEDIATELY);
		playForwardProp.setOrigValue(true);
		fAutoRevProp.setOrigValue(false);
		fLoopingProp.setOrigValue(false);
	}

	public String getName() {
		return (String)nameProp.getOrigObjValue();
	}
	public String getFullName() {
		// This uses the cached name fields, not nameProp. They are filled by postScan or
		// notifyChange, and a null name here throws.
		String targName = new String(name);
		Node psrchNode;
		for (psrchNode = parent; psrchNode != null; psrchNode = psrchNode.parent)
			targName = psrchNode.name + "." + targName;
		return targName;
	}
	/**
	 * finds and returns a node, or subnode, based on dot-separated heirarchical
	 * name
	 */
	public final static Node findNodeByName(Node node, String guessName) {
		if (node == null || guessName == null)
			return null;
		Node rootNode = node;
		String origGuess = new String(guessName);
		String nodeName = node.getName();
		int dotpos = 0;
		// A leading segment equal to this node's own name is skipped. For a node named "s",
		// "s.a.b" is searched as "a.b" beneath it.
		if (guessName.startsWith(nodeName)) {
			if (guessName.length() == nodeName.length())
				return node;
			if (guessName.charAt(nodeName.length()) == '.')
				dotpos = nodeName.length() + 1;
		}
		int npos;
		Node nextnode = node;
		while (nextnode != null) {
			npos = guessName.indexOf('.', dotpos);
			String tagName;
			if (npos < 0)
				tagName = (dotpos == 0) ? guessName : guessName.substring(dotpos);
			else
				tagName = guessName.substring(dotpos, npos);
			// Intermediate segments resolve only through a Scene. Any other node ends the walk
			// with null.
			if (node instanceof Scene)
				nextnode = ((Scene)node).findActor(tagName);
			else
				nextnode = null;
			if (npos >= 0) { // more details
				node = nextnode;
				dotpos = npos + 1;
				continue;
			}
			// last name part: an actor may hold it as a behavior
			if (nextnode == null && node instanceof Actor)
				nextnode = ((Actor)node).findBehavior(tagName);
			break;
		}
		// not found below this node: retry the whole name from the parent
		if (nextnode == null && rootNode != null)
			nextnode = findNodeByName(rootNode.parent, origGuess);
		return nextnode;
	}

	public boolean isDescendantOf(Node targNode) {
		Traversable parent = getParent();
		while (parent != null) {
			if (parent == targNode)
				return true;
			parent = parent.getParent();
		}
		return false;
	}
	/**
	 * POSITIONING METHODS
	 */
	/**
	 * map from pixel coordinates to this object's local coordinates
	 */
	public void pixelToLocalPos(int ix, int iy, Position pos) {
		pos.move(ix, iy, 0);
		pixelToLocalPos(pos);
	}
	public void pixelToLocalPos(Position pos) {
		if (parent != null) {
			parent.pixelToLocalPos(pos);
			parentToLocalPos(pos);
		}
	}
	public void pixelToLocalMap(TransformMatrix m) {
		if (parent != null) {
			parent.pixelToLocalMap(m);
			parentToLocalMap(m);
		}
	}
	public void localToPixelPos(Position pos) {
		if (parent != null) {
			localToParentPos(pos);
			parent.localToPixelPos(pos);
		}
	}
	public void localToPixelMap(TransformMatrix m) {
		if (parent != null) {
			parent.localToPixelMap(m);
			localToParentMap(m);
		}
	}

	/**
	 * more generic form: if aParent is null, then this acts like a root when it
	 * comes to pixel space
	 */
	final public void ancestorToLocalPos(Position pos, Node aParent) {
		if (this == aParent)
			return;
		if (parent != null)
			parent.ancestorToLocalPos(pos, aParent);
		// The transforms apply outermost first. A null aParent walks up to the root, and the
		// root's own transform is applied too.
		parentToLocalPos(pos);
	}

	final public void ancestorToLocalMap(TransformMatrix m, Node aParent) {
		// The matrix is reset at the top, so whatever m held on entry is discarded.
		if (this == aParent || parent == null) {
			m.identity();
			return;
		}
		parent.ancestorToLocalMap(m, aParent);
		parentToLocalMap(m);
	}
	final public void localToAncestorPos(Position pos, Node aParent) {
		if (this == aParent)
			return;
		// The transforms apply innermost first. aParent's own transform is not applied, and a null
		// aParent continues through the root.
		localToParentPos(pos);
		Node node = (Node)getParent();
		while (node != null && node != aParent) {
			node.localToParentPos(pos);
			node = (Node)node.getParent();
		}
	}
	final public void localToAncestorMap(TransformMatrix m, Node aParent) {
		if (this == aParent) {
			m.identity();
			return;
		}
		// aParent must be this node or one of its ancestors, because parent is dereferenced
		// without a null check.
		parent.localToAncestorMap(m, aParent);
		localToParentMap(m);
	}

	/**
	 * utility - map FROM parent's coord system TO local type objects
	 */
	public void parentToLocalPos(Position pos) {
	}
	public void parentToLocalMap(TransformMatrix m) {
	}
	/**
	 * utility - map FROM local type objects TO parent's coord system
	 */
	public void localToParentPos(Position pos) {
	}
	public void localToParentMap(TransformMatrix m) {
	}
	public void localToParentCube(Cube cube) {
	}

	public void setParent(Node newParent) {
		parent = newParent;
	}
	public Traversable getParent() {
		return parent;
	}
	public Traversable getAbsParent() {
		Traversable tparent = this, ptparent;
		// A node with no parent is its own root.
		while ((ptparent = tparent.getParent()) != null)
			tparent = ptparent;
		return tparent;
	}
	public final boolean traverse(Traversal tr) {
		return tr.traverse(this);
	}
	public Vector getTraversableChildren(int ttype) {
		return null;
	}
	public synchronized Vector getTraversalHooks() {
		return traversalHooks;
	}

	public synchronized void addTraversalHook(Object tobj) {
		if (traversalHooks == null)
			traversalHooks = new Vector();
		traversalHooks.addElement(tobj);
	}
	public synchronized void addTraversalHooks(Vector tobjVec) {
		// The caller's vector is stored as is, so later changes to it affect this node's hooks.
		traversalHooks = tobjVec;
	}
	public synchronized int deleteTraversalHook(Object tobj) {
		boolean found = false;
		if (traversalHooks != null) {
			found = traversalHooks.removeElement(tobj);
			// An emptied hook list is dropped, so getTraversalHooks returns null rather than an
			// empty vector.
			if (traversalHooks.size() == 0)
				traversalHooks = null;
		}
		return (found) ? 1 : 0;
	}
	/**
	 * is this node the sort that can hold nodes of the class pNode? The subclass
	 * of this should override these
	 */
	public boolean canContain(Node pNode) {
		return false;
	}
	public boolean canSibling(Node pNode) {
		return false;
	}
	public synchronized boolean hasChildren() {
		return false;
	}
	/**
	 * MANAGE LOCAL EVENT SERVER
	 */
	/**
	 * Add a new listener
	 */
	final public synchronized void addListener(LMEventListener aListener) {
		if (numListeners < 0)
			numListeners = 0;
		if (numListeners > listeners.length)
			numListeners = listeners.length;
		if (aListener == null)
			return;
		// The table grows by 5 slots when full. Duplicates are not checked, so the same listener
		// can be added twice.
		if (numListeners == listeners.length) {
			// have to grow the table
			int i;
			int origSize = numListeners;
			LMEventListener newlist[] = new LMEventListener[origSize + 5];
			for (i = 0; i < origSize; ++i)
				newlist[i] = listeners[i];
			listeners = newlist;
		}
		listeners[numListeners++] = aListener;
	}

	/**
	 * Remove a listener
	 */
	final synchronized public boolean removeListener(LMEventListener aListener) {
		int idx = getListenerIdx(aListener);
		if (idx < 0)
			return false;
		if (idx < listeners.length - 1) {
			// The tail shifts left by one, and only the first match is removed. With 3 listeners,
			// removing index 0 moves slots 1 and 2 to 0 and 1 and clears slot 2.
			System.arraycopy(listeners, idx + 1, listeners, idx, numListeners - (idx + 1));
			listeners[numListeners - 1] = null;
		} else
			listeners[idx] = null;
		--numListeners;
		return true;
	}

	/**
	 * Given a listener object, get the index of that listener
	 */
	final private synchronized int getListenerIdx(LMEventListener aListener) {
		if (numListeners < 0)
			numListeners = 0;
		if (numListeners > listeners.length)
			numListeners = listeners.length;
		if (aListener == null)
			return -1;
		for (int i = 0; i < numListeners; ++i) {
			if (listeners[i] == aListener)
				return i;
		}
		return -1;
	}

	/**
	 * Given a listener object, is this object a listener to events from this
	 * node?
	 */
	final synchronized public boolean isListener(LMEventListener aListener) {
		int idx = getListenerIdx(aListener);
		if (idx < 0)
			return false;
		else
			return true;
	}
	/**
	 * Process an event with this Node as the target (this is the traditional
	 * way) For subclass implementation, call handleEvent()
	 */
	final public boolean processEvent(Event evt) {
		// Trickle listeners
		Object oldtarg = evt.target;
		if (numListeners > 0) {
			// Listeners see this node as the target. The original target is restored on both
			// paths. A listener returning true stops the chain, and handleEvent then never runs.
			evt.target = this;
			for (int j = 0; j < numListeners; ++j) {
				if (listeners[j].listenEvent(evt)) {
					evt.target = oldtarg;
					return true;
				}
			}
		}
		evt.target = oldtarg;
		return handleEvent(evt);
	}
	/**
	 * FOR SUBCLASS use, when this node IS the target, and listeners did not eat
	 * the event Process an event with this Node as the target (this is the
	 * traditional way)
	 */
	abstract public boolean handleEvent(Event evt);

	synchronized public boolean isEnabled() {
		return fEnabled;
	}
	/**
	 * returns true if the operation succeeded
	 */
	public boolean enable() {
		Object parent = getParent();
		// With no parent, a fresh object gives no contention, so only the lock on this matters.
		// With a parent, the lock order is parent before child.
		if (parent == null)
			parent = new Object(); // just need something to sync against
		synchronized (parent) {
			synchronized (this) {
				fEnabled = true;
				fUpdating = false;
				// An event-started node starts at its parent's current time plus its offset. The
				// parent must be an Actor here, because fixupSiblingTiming is reached through a
				// cast.
				if (tyTiming == START_ON_EVENT) {
					// update time
					Traversable ptparent = getParent();
					if (ptparent == null)
						start = offset;
					else
						start = ((Node)ptparent).time + offset;
					calcEnd();
					if (ptparent != null)
						((Actor)ptparent).fixupSiblingTiming(this, false);
				}
			}
		}
		return true;
	}
	public void disable() {
		// The root is locked before this node, in the order setUpdating takes them.
		synchronized (getAbsParent()) {
			synchronized (this) {
				fEnabled = false;
				setUpdating(false);
				// An event-started node goes back to INFINITE start and end until the next event
				// enables it.
				if (tyTiming == START_ON_EVENT) {
					initStartOnEventTimes();
				}
			}
		}
	}
	synchronized public boolean isUpdating() {
		return fUpdating;
	}
	final public void setUpdating(boolean newS) {
		// This locks the root and then this node. The traversal runs only on a real change of
		// state.
		Traversable ptparent = getAbsParent();
		synchronized (ptparent) {
			synchronized (this) {
				if ((newS && !fUpdating) || (!newS && fUpdating)) {
					// Traverse
					setT.setState(newS);
					setT.traverse(this);
				}
				fUpdating = newS;
			}
		}
	}
	synchronized public void doUpdating(boolean newS) {
		// Events are sent only on a transition. Repeating the same state only stores the flag.
		if (newS && !fUpdating) {
			Event evt = new Event(this, 67840, null);
			processEvent(evt);
		} else if (!newS && fUpdating) {
			Event evt = new Event(this, 68096, null);
			processEvent(evt);
		}
		fUpdating = newS;
	}
	/**
	 * start/end stay infinite until the node is started by an event
	 */
	public void initStartOnEventTimes() {
		end = start = INFINITE;
	}
	/**
	 * INFINITE anchors propagate, so a node placed after an unstarted prior stays unstarted.
	 * Example: prior end 3000 with offset 250 gives start 3250.
	 */
	synchronized public void calcStart(int aStart, int dpEnd) {
		switch (tyTiming) {
			case START_IMMEDIATELY :
				start = offset;
				break;
			case START_WITH_PRIOR :
				if (aStart == INFINITE)
					start = INFINITE;
				else
					start = aStart + offset;
				break;
			case START_AFTER_PRIOR :
				if (dpEnd == INFINITE)
					start = INFINITE;
				else
					start = dpEnd + offset;
				break;
			case START_ON_EVENT :
				// any other event- start on event can't
				// reasonly start other than externally
				if (getParent() != null) {
					// start is INFINITE (possibly with continuing duration)
					initStartOnEventTimes();
				} else {
					// I am the absolute root, i.e., I am like a Scene
					start = offset;
				}
				break;
		}
	}

	/**
	 * returns duration, too
	 */
	public int calcEnd() {
		int rt = getOverallDur();
		// A zero or INFINITE duration, or an unstarted node, leaves the end open. Start 500 with
		// overall 1500 gives end 2000.
		if ((rt == 0) || (rt == INFINITE) || (start == INFINITE)) {
			end = INFINITE;
		} else
			end = start + rt;
		return rt;
	}
	public void restartNode() {
		boolean wasEnabled = isEnabled();
		// Event-started nodes are disabled on restart and wait for an event. All others are
		// enabled. In both cases the properties return to their original values. No lock is held
		// here, as enable and disable take their ancestors' locks before this node's.
		boolean disableNow = (tyTiming == START_ON_EVENT);
		if (wasEnabled && disableNow)
			disable();
		else if (!disableNow)
			enable();
		resetPropertiesToOrig();
	}

	/**
	 * Set all properties to the original value (or object) stored in
	 * Property.orig
	 */
	public void resetPropertiesToOrig() {
		int i, pcount;
		if (properties != null) {
			for (i = 0, pcount = properties.size(); i < pcount; ++i)
				((Property)properties.elementAt(i)).resetToOrigValue();
		}
	}
	/**
	 * calls setTime+Traverse in Node: used for individual nodes within a showing
	 * span after one or more child nodes have had time structure set around them
	 */
	public void resetTimes() {
		(new TimingTraversal()).traverse(this);
	}

	// BUGBUG make sure all calls to these use containTraversal, if appropriate
	abstract public int getNativeDur();
	public int getNaturalDur() {
		return Math.max(nativeDur, childrenD);
	}

	public int calcFilterDur(int natdur) {
		// actualFilter follows setFilter on every call, even on the early returns, so updateTime
		// uses whatever filter was current at the last duration calculation.
		actualFilter = setFilter;
		if (natdur <= 0 || natdur == INFINITE || setFilter == null)
			return natdur;
		else
			return actualFilter.filterNaturalDur(natdur);
	}
	/**
	 * The filter applies before the auto-reverse doubling, so a filtered 1000 becomes 2000. Zero,
	 * negative and INFINITE values are returned as they are.
	 */
	public int getSegmentDur() {
		int naturalDur = calcFilterDur(getNaturalDur());
		if (naturalDur > 0 && naturalDur != INFINITE)
			naturalDur *= (fAutoRevProp.getOrigBoolean() ? 2 : 1);
		return naturalDur;
	}
	synchronized public int getRunLineDur() {
		recalcD();
		return duration;
	}
	/**
	 * Any INFINITE part makes the whole INFINITE. Otherwise the parts add: run line 1000 with
	 * holds 200 and 300 gives 1500. Each getRunLineDur() call first recomputes duration through
	 * recalcD().
	 */
	synchronized public int getOverallDur() {
		return ((getRunLineDur() == INFINITE)
			|| (holdStartDur == INFINITE)
			|| (holdEndDur == INFINITE))
			? INFINITE
			: (getRunLineDur() + holdStartDur + holdEndDur);
	}
	/**
	 * FOR BEHAVIORS USE:
	 * get base dur, in ms, if loop size is one
	 */
	public int getSimpleDur() {
		if (userDur > 0)
			return userDur;
		else
			return getSegmentDur();
	}
	/**
	 * for FormWidgetBar animation timeline
	 */
	public int getUserDur() {
		return userDur;
	}

	synchronized public void setLoop(boolean repeat) {
		fLoopingProp.setOrigValue(repeat);
	}
	protected static final boolean isNormalDur(int rawDur) {
		return (rawDur > 0 && rawDur != INFINITE);
	}
	/**
	 * sets the user duration; a non-positive one recomputes the duration from
	 * the contents. With doLoopCheck, looping is turned on or off to fit it
	 */
	synchronized public void setUserDur(int dur, boolean doLoopCheck) {
		userDurProp.setOrigValue(dur);
		// A non-positive duration means "derive from contents". The stored property keeps that 0
		// or negative value.
		if (dur <= 0) {
			computeDurFromContents(false);
			return;
		}
		duration = dur;
		// With a segment of 1000, a duration of 2500 turns looping on. A duration of 1000 turns it
		// off.
		if (dur > 0 && doLoopCheck) {
			if (dur > getSegmentDur())
				fLoopingProp.setOrigValue(true);
			else
				fLoopingProp.setOrigValue(false);
		}
	}
	synchronized public void reTimeFromContents(boolean turnOffLoop, boolean storeD) {
		int newRunLine = computeDurFromContents(turnOffLoop);
		userDurProp.setOrigValue((storeD) ? newRunLine : 0);
	}
	synchronized private int computeDurFromContents(boolean turnOffLoop) {
		int natTime = getSegmentDur();
		// A looping node with a finite, positive segment runs forever unless turnOffLoop is set.
		if (isNormalDur(natTime) && !turnOffLoop && fLoopingProp.getOrigBoolean())
			duration = INFINITE;
		else {
			// case where animation just keeps looping already handled too
			if (turnOffLoop) {
				// This is set before clearing the loop flag so that the change is not propagated.
				fLoopingProp.noPropagateNextChange = true;
				fLoopingProp.setOrigValue(false);
			}
			duration = natTime;
		}
		return duration;
	}
	/**
	 * if type, do the varying before calling this!
	 */
	synchronized public void recalcD() {
		// This re-applies the cached userDur without touching the loop flag. When userDur is not
		// positive, the duration is derived from contents.
		setUserDur(userDur, /*doLoopCheck=*/
	false);
	}
	// fixed point doesn't work for these user convenience methods
	synchronized public void setLoopCount(float loopCount) {
		// Segment 1000 with loopCount 2.5 gives 2500 and switches looping on. A loopCount of 1.0
		// gives 1000 and switches it off.
		setUserDur(Math.round(getSegmentDur() * loopCount), true);
	}
	synchronized public void setPlayDirection(boolean playForward) {
		playForwardProp.setOrigValue(playForward);
	}
	synchronized public boolean getPlayDirection() {
		return playForwardProp.getOrigBoolean();
	}
	synchronized public void setAutoRev(boolean autoRev) {
		fAutoRevProp.setOrigValue(autoRev);
		recalcD();
	}
	synchronized public boolean getAutoRev() {
		return fAutoRevProp.getOrigBoolean();
	}
	public boolean loops() {
		return fLoopingProp.getOrigBoolean();
	}
	/**
	 * Abstract CELL methods
	 */
	abstract public Position getPosition(Position pos);

	// properly a spatial method, but included with line or rect because uses
	// move
	// spatial, this tells a node to translate itself, notify of transformMatrix
	// mode
	public void translateAll(double dx, double dy, double dz) {
		translate(dx, dy, dz);
	}

        /**
         * spatial, this tells a node to translate itself, notify of transformMatrix
         * mode should be BUGBUG private, if not deprecated
         */ 
        abstract public void translate(double dx, double dy, double dz);

        /**
         * FOR SUBCLASS NEED TO OVERRIDE THESE OR THESE!
         */
        abstract public void translate(Position pos);
        abstract public void move(double x, double y, double z);
        abstract public void move(Position pos);
	abstract public void moveOriginal(double x, double y, double z);
	abstract public void moveOriginal(Position pos);
	/**
         * In compatibility mode: Get dimension of base content width and height for
	 * scale calculations
	 */
	abstract public Dimension getMaxDimensions(Dimension d);

        /**
         * In compatibility mode: left, top, width, height
         */ 
	abstract public Rectangle getExtent(Rectangle d);

        /**
         * In compatibility mode, Device-independent: Set the extent of the artwork itself
         */ 
        abstract public void setExtent(int x, int y, int width, int height);

        /**
         * LMCube3d is not scalable like the abstract methods are: use only the parameters
         * in interpolative mode
         */
        public void setLocalExtent(double x, double y, double z, double width, 
                                   double height, double depth) {
                localExtent.reshape(x, y, z, width, height, depth);
        }


	final public void setExtent(Rectangle extent) {
		setExtent(extent.x, extent.y, extent.width, extent.height);
	}

	// rect is fixed size, (left, top)
	abstract public boolean setScaleOriginal(Rectangle pt);

	/**
	 * static transform methods
	 */

	/**
         * standard static transformMatrix creation STATIC: Used for all UI creation of
	 * transform
	 */
	private static Transform tempTfm = new Transform();

        // default compatibility method: keeps 2D nodes from having to worry about
        // transformMatrix details
        // Only if you care about 3D should you deal with Transform objects directly
        public void applyStaticScale(double scaleX, double scaleY, double originX, double originY) {
                // tempTfm is shared by all nodes, so building and applying it must happen under
                // one lock.
                synchronized (tempTfm) {
                        tempTfm.makeScaleTfm(scaleX, scaleY, originX, originY);
                        applyStaticTfm(tempTfm);
                }
        }
	/**
	 * Rotation component: note we cannot rotate 3D rotations; but we can change
	 * the rotations. To change them, use the rotationOp/Original operators of
	 * transform
	 */
	public void applyStaticRotation(double angle, double originX, double originY) {
		synchronized (tempTfm) {
			tempTfm.makeRotationTfm(angle, originX, originY);
			applyStaticTfm(tempTfm);
		}
	}
	public void applyStaticShear(double shearX, double shearY, double originX, double originY) {
		synchronized (tempTfm) {
			tempTfm.makeShearTfm(shearX, shearY, originX, originY);
			applyStaticTfm(tempTfm);
		}
	}
	/**
         * Return a copy
	 */
	public Transform getStaticTfm(Transform tfm) {
		// This fills the caller's transform and returns it.
		tfm.set(staticTfm);
		return tfm;
	}
	/**
         * Compose a static transform onto the node's static transform and reset the
         * final transform to it
	 */
	public void applyStaticTfm(Transform tfm) {
		staticTfm.makeComposedTfm(staticTfm, tfm);
		// Static changes discard any dynamic composition that was accumulated in finalTfm.
		finalTfm.set(staticTfm);
	}
	public void setStaticTfm(Transform tfm) {
		staticTfm.set(tfm);
		finalTfm.set(staticTfm);
	}

	/**
	 * standard composed transform creation
	 */
	public void applyDynamicTfm(Transform tfm) {
		// Dynamic transforms accumulate until the static transform is next applied or set.
		finalTfm.makeComposedTfm(finalTfm, tfm);
	}

	/**
	 * BEHAVIOR methods
	 */
	private int getLocalSegTime(int naturalDur, int parentDur, boolean fForceLocal) {
		// Maps time since the node started into a position inside one segment. A non-positive or
		// INFINITE segment length passes the time through unchanged. Example: segment 1000 and
		// looping with parentDur 2300 gives 300.
		if (naturalDur <= 0 || naturalDur == INFINITE)
			return parentDur;
		int localSegTime = parentDur;
		if (fForceLocal || fLoopingProp.getOrigBoolean())
			localSegTime = parentDur % naturalDur;
		if (localSegTime < naturalDur) {
			if (fAutoRevProp.getOrigBoolean()) {
				// fold the second half back onto the first
				naturalDur /= 2;
				if (localSegTime >= naturalDur)
					++localSegTime;
				localSegTime = naturalDur - Math.abs(naturalDur - localSegTime);
			}
			// Playing backward mirrors within the possibly halved length, so 299 with half 500
			// becomes 500 - 299 - 1 = 200.
			if (!playForwardProp.getOrigBoolean())
				localSegTime = naturalDur - localSegTime - 1;
		} else {
			// We are in the inactive portion, we look like we've completed playback
			if (!playForwardProp.getOrigBoolean()) {
				// This branch is reached only when neither looping nor forced local time wrapped
				// the time. Backward playback then counts down from userDur, not from the segment
				// length.
				localSegTime = userDur - (localSegTime - naturalDur) - 1;
			}
		}
		return localSegTime;
	}
	/**
	 * Update time and related values, return new current time of node's loop
	 */
	synchronized public int updateTime(
		int parentTime,
		float speed,
		int segDur,
		boolean fLocalTime) {
		// Example: parentTime 1500, holdStartDur 200 and start 300 give trueTime 1000. Before the
		// start the rate drops to 0 and time is pinned at 0. At or past a non-zero duration, time
		// is pinned at duration - 1 and the rate drops to 0.
		int trueTime = parentTime - holdStartDur - start;
		rate = speed;
		if (trueTime <= 0) {
			if (trueTime < 0)
				rate = 0.0f;
			trueTime = 0;
		} else if (trueTime >= duration && duration != 0) {
			trueTime = Math.max(0, duration - 1);
			rate = 0.0f;
		}
		// segDur is the caller's segment length. The node's own getSegmentDur() is not consulted
		// here.
		int modTime = getLocalSegTime(segDur, trueTime, fLocalTime);
		// The filter sees the already folded segment time. The rate is scaled by the filter's rate
		// at that unfiltered time.
		if (actualFilter != null) {
			int presetTime = modTime;
			modTime = actualFilter.filter(modTime); // animationFactor
			if (rate != 0.0f)
				rate *= actualFilter.rateAt(presetTime);
		}
		time = modTime;
		return time;
	}

        /**
         * FILE METHODS
         * read our data from a file
         */ 
	final public void scanNode(ScanFile sf) throws IOException {
		sf.passChar('{');
		// read properties, overriding the needed defaults, adding missing ones
		int pcount = sf.matchInt("minCapacity");
		// properties is non-null here because construction always registers the bound properties.
		properties.ensureCapacity(pcount);
		scanMe(sf);
		while (!sf.tryChar('}')) {
			// Known names are read in short form. Unknown ones are read in long form and added.
			Property prop = findProperty(sf.peekString());
			if (prop == null) {
				prop = Property.scanLongFormProp(sf);
				addProperty(prop);
			} else
				prop.scanShortFormProp(sf);
		}
	}
	/**
         * subclass override on scan method: 
         * called between properties array size reading and actual property reading*
         * for non-property related node file-reading
	 */
	protected void scanMe(ScanFile sf) throws IOException {
	}
	public static void scanNodeVector(
		ScanFile sf,
		String vName,
		Vector VecNodes,
		Node PNode)
		throws IOException {
		Node node;
		sf.passString(vName);
		sf.passChar('{');
		VecNodes.ensureCapacity(sf.matchInt("count"));
		while (!sf.tryChar('}')) {
			node = sf.scanNode();
			// Null results are skipped. Every scanned node is parented to PNode.
			if (node != null) {
				VecNodes.addElement(node);
				node.setParent(PNode);
			}
		}
	}
	/**
	 * * override this to do any extra computation needed after scanning
	 */
	public void postScan(Applet applet, java.awt.Component context) {
                // BUGBUG should fix every time timing property changes
		name = (String)nameProp.getOrigObjValue();
		tyTiming = (int)tyTimingProp.getOrigLong();
		fEnabled = (tyTiming != START_ON_EVENT);
		offset = (int)offsetProp.getOrigLong();
		userDur = (int)userDurProp.getOrigLong();
		holdStartDur = (int)holdStartDurProp.getOrigLong();
		holdEndDur = (int)holdEndDurProp.getOrigLong();
	}
	public void scan(
		ScanFile sf,
		Applet applet,
		java.awt.Component context,
		boolean fIncludeFooter,
		boolean fIncludeHeader,
		boolean fPreserveOldProps)
		throws MalformedURLException, FileNotFoundException, JackException {
		try {
			if (fIncludeHeader) {
				// { name "dkljfg" comment "foo bar" tyTiming START_ON_EVENT ...
				sf.passChar('{');
				if (sf.tryString("name")) {
					nameProp.setOrigValue(sf.scanString());
					if (sf.tryString("comment"))
						commentProp.setOrigValue(sf.scanString());
					sf.tryString("disabled");
					// tyTiming is required once a name block is present, and it decides the
					// enabled state. A "disabled" token is consumed and not used.
					int tyTiming = sf.matchInt("tyTiming");
					tyTimingProp.setOrigValue(tyTiming);
					fEnabled = (tyTiming != START_ON_EVENT);
					if (sf.tryString("offset"))
						offsetProp.setOrigValue(sf.scanInt());
					if (sf.tryString("holdStart"))
						holdStartDurProp.setOrigValue(sf.scanInt());
					if (sf.tryString("holdEnd"))
						holdEndDurProp.setOrigValue(sf.scanInt());
					// Only a positive run-line duration is applied. Otherwise the duration stays
					// derived from contents.
					if (sf.tryString("runlineD")) {
						int runlineD = sf.scanInt();
						// loop removal required so that duration will take
						if (runlineD > 0)
							setUserDur(runlineD, /*doLoopCheck=*/
						false);
					}
					// An absent token means forward playback, no auto-reverse and no looping.
					playForwardProp.setOrigValue(!sf.tryString("playBackward"));
					fAutoRevProp.setOrigValue(sf.tryString("autoReverse"));
					fLoopingProp.setOrigValue(sf.tryString("looping"));
				}
				boolean fFilterPresent = (sf.tryString("timeFilter"));
				// the following line is for backward compatibility
				if (!fFilterPresent && sf.tryString("dnx.jack.TimeFilter")) {
					// This pushes the token back so that scanClass reads it as the class name.
					sf.st.pushBack();
					fFilterPresent = true;
				}
				if (fFilterPresent) {
					Object sfilter = null;
					Class filterClass = null;
					try {
						filterClass = sf.scanClass();
						sfilter = filterClass.newInstance();
					} catch (ClassNotFoundException exCNF) {
						System.out.println(
							"Bad time filter name for node: " + name);
						throw new JackException("Bad time filter name for node: " + name);
					} catch (Exception e) {
						throw new JackException("Bad time filter for node: " + name + ": " + e);
					}
					if (sfilter != null) {
						if (sfilter instanceof TimeFilter) {
							((TimeFilter)sfilter).scan(sf, applet, context, true, true, true);
							setFilter = (TimeFilter)sfilter;
						} else {
							throw new JackException(
								"Scanned class not a time filter: "
									+ filterClass.getName());
						}
					}
				}
				if (sf.tryString("centerPos"))
					centerPos = sf.scanBoolean();
				if (sf.tryString("bbox")) {
					sf.passChar('{');
					bbox.x = sf.scanInt();
					bbox.y = sf.scanInt();
					bbox.width = sf.scanInt();
					bbox.height = sf.scanInt();
					sf.passChar('}');
				} else {
					centerPos = false;
					bbox.x = bbox.y = 0;
				}
				if (sf.tryString("transform")) {
					staticTfm = Transform.scan(sf);
				}
				if (sf.tryString("editorName"))
					editorNameProp.setOrigValue(sf.scanString());
				if (sf.tryString("properties")) {
					int pcount = sf.scanInt();
					while (pcount-- > 0) {
						String pname = sf.matchString("name");
						Property prop = findProperty(pname);
						if (prop != null) {
							// don't change big-picture behavior; make sure this
							// property doesn't lose the behavior expected for its class
							// especially, don't up the observed count.
							int oldFlags = prop.getFlags();
							int oldType = prop.getType();
							prop.scan(sf, applet, /*fScanValue=*/
						false, /*fIsModificationBlock=*/
						true);
							prop.setFlags(oldFlags);
							prop.setType(oldType);
						} else {
							prop = new Property(pname);
							prop.scan(sf, applet, /*fScanValue=*/
						false, true);
							prop.clearFlags(Property.BOUND); // make all properties added editable
							addProperty(prop);
						}
					}
				}
				sf.passChar('}');
			}
			if (fIncludeFooter)
				sf.passChar('}');
		} catch (IOException exIO) {
			System.out.println(
				"Bad scan for "
					+ getClass().toString()
					+ ": "
					+ exIO.getMessage());
			// I/O failures leave the node partly scanned and surface as JackException.
			throw new JackException(
				"Bad scan for "
					+ getClass().toString()
					+ ": "
					+ exIO.getMessage());
		}
	}
	/**
	 * BUGBUG: Create hash implementation
	 */
	public Property findProperty(String pName) {
		Property prop = null;
		if (properties == null)
			return null;
		int i, pcount = properties.size();
		for (i = 0; i < pcount; ++i) {
			try {
				prop = (Property)properties.elementAt(i);
			} catch (ArrayIndexOutOfBoundsException exAIOOB) {
				return null;
			}
			if (pName.equals(prop.getName()))
				return prop;
		}
		return null;
	}
	public Property findFormValueProperty() {
		return findProperty("Value");
	}
	private boolean registeringBound = true;
	public boolean addProperty(Property prop) {
		if (properties == null)
			properties = new Vector();
		Property oldp = null;
		if (!registeringBound)
			oldp = findProperty(prop.getName());
		if (oldp != null) {
			// Re-adding the same object succeeds with no change.
			if (prop == oldp)
				return true;
			// A name already held by a BOUND property cannot be replaced.
			if (oldp.checkFlags(Property.BOUND))
				return false;
			properties.removeElement(oldp);
			// The displaced property is notified and released before the new one is attached.
			oldp.notify(Property.REMOVE_CHANGE);
			oldp.setOwner(null);
		}
		// it's too early to let the property observers know they've got a new
		// property
		prop.setOwner(this);
		properties.addElement(prop);
		if (!registeringBound)
			prop.notify(Property.ADD_CHANGE);
		return true;
	}
	// keeps the cached timing and name fields in step with their bound properties
	public void notifyChange(int msg, Property prop) {
		// Only current and original value changes refresh the cached fields. All others are ignored.
		switch (msg) {
			case Property.CURR_CHANGE :
			case Property.ORIG_CHANGE :
				if (prop == nameProp) {
					name = (String)nameProp.getOrigObjValue();
				} else if (prop == tyTimingProp) {
					tyTiming = (int)tyTimingProp.getOrigLong();
				} else if (prop == offsetProp) {
					offset = (int)offsetProp.getOrigLong();
				} else if (prop == userDurProp) {
					userDur = (int)userDurProp.getOrigLong();
				} else if (prop == holdStartDurProp) {
					holdStartDur = (int)holdStartDurProp.getOrigLong();
				} else if (prop == holdEndDurProp) {
					holdEndDur = (int)holdEndDurProp.getOrigLong();
				}
				break;
		}
	}
} // Node
