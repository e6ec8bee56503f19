package dnx.jack;

import dnx.jack.property.Cube;
import dnx.jack.property.Dimension;
import dnx.jack.property.Position;
import dnx.jack.property.Transform;
import dnx.jack.property.TransformMatrix;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Event;
import java.awt.Rectangle;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Vector;

/**
 * Actor - the base of every visible node. Its children are Behaviors. The actor sits in its
 * parent through translation x rotation x scaleShear: a point of the actor's own (local)
 * coordinates is scaled and sheared first, then rotated, then translated into its parent's.
 * Behaviors change the current value of those transforms during an update; the original values
 * are what the file gave.
 */
public abstract class Actor extends Node {

	public Transform translation;
	public Transform rotation;
	public Transform scaleShear;

	/**
	 * the behaviors of this actor, in file order
	 */
	protected Vector behaviors = new Vector();

	/**
	 * media loading: 0 wait for all media at init, 1 enable once media arrive, 2 show the nearest
	 * loaded frame, 3 don't wait
	 */
	protected int loadBehavior = 0;
	protected boolean fEnablePendingOnMedia = false;
	protected boolean fMediaLoops = false;
	protected boolean fUseFullURL = false;

	public Actor() {
		super();
	}
	public Actor(String name, String comment) {
		super(name, comment);
	}

	public void registerBoundProperties(int rbpMode) {
		super.registerBoundProperties(rbpMode);
		translation = (Transform)registerBoundProperty(rbpMode, "Translation", true, Transform.PROP_TYPE);
		rotation = (Transform)registerBoundProperty(rbpMode, "Rotation", true, Transform.PROP_TYPE);
		scaleShear = (Transform)registerBoundProperty(rbpMode, "ScaleShear", true, Transform.PROP_TYPE);
	}

	/**
	 * CHILDREN
	 */
	public Vector getTraversableChildren(int ttype) {
		return behaviors;
	}
	public Behavior findBehavior(String bName) {
		for (int i = 0; i < behaviors.size(); ++i) {
			Behavior b = (Behavior)behaviors.elementAt(i);
			if (bName.equals(b.getName()))
				return b;
		}
		return null;
	}
	/**
	 * the Transition among the behaviors that is running now, if any
	 */
	public Transition getTransition() {
		for (int i = 0; i < behaviors.size(); ++i) {
			Behavior b = (Behavior)behaviors.elementAt(i);
			if (b instanceof Transition && b.isEnabled() && time >= b.start && time < b.end)
				return (Transition)b;
		}
		return null;
	}
	/**
	 * a child started by an event moves the starts of the siblings timed with or after it
	 */
	public void fixupSiblingTiming(Node child, boolean fCascade) {
		Vector siblings = getTraversableChildren(Traversal.ALL_CHILDREN);
		int i = siblings.indexOf(child);
		if (i < 0)
			return;
		Node prior = child;
		while (++i < siblings.size()) {
			Node sib = (Node)siblings.elementAt(i);
			if (sib.tyTiming != START_WITH_PRIOR && sib.tyTiming != START_AFTER_PRIOR)
				break;
			sib.calcStart(prior.start, prior.end);
			sib.calcEnd();
			prior = sib;
		}
	}

	/**
	 * TIME
	 */
	public int getMediaDuration() {
		return 0;
	}
	public int getNativeDur() {
		return getMediaDuration();
	}
	public void init() throws JackException {
	}
	public boolean checkMediaReady(int requestedState, boolean fEnablePending) {
		return true;
	}
	public boolean waitForMedia(int requestedState) {
		return true;
	}
	public boolean enable() {
		// with loadBehavior 1 the actor waits for its media: imageUpdate enables it later
		if (loadBehavior == 1 && !checkMediaReady(1, true))
			return false;
		fEnablePendingOnMedia = false;
		return super.enable();
	}

	/**
	 * Brings the actor to its parent's time: the transforms start again from their original
	 * values and each enabled behavior changes them for the actor's time. Returns true when
	 * something changed.
	 */
	public synchronized boolean update(int parentTime, float rate, Vector dirtyRects) {
		fMediaLoops = loops();
		updateTime(parentTime, rate, getSegmentDur(), false);
		translation.beginUpdate();
		rotation.beginUpdate();
		scaleShear.beginUpdate();
		finalTfm.set(staticTfm);
		boolean changed = false;
		for (int i = 0; i < behaviors.size(); ++i) {
			Behavior b = (Behavior)behaviors.elementAt(i);
			if (b.isEnabled() && b.update(time, this.rate))
				changed = true;
		}
		translation.endUpdate();
		rotation.endUpdate();
		scaleShear.endUpdate();
		return changed;
	}

	abstract public void render(RenderContext rc, Vector clipRects);

	/**
	 * EVENTS
	 */
	public boolean handleEvent(Event evt) {
		switch (evt.id) {
		case 66048 : // TurnOn
			enable();
			return true;
		case 65792 : // TurnOff
			disable();
			return true;
		case 67584 : // Restart
			restartNode();
			return true;
		case 67840 : // Starting
		case 68096 : // Stopping
			return false;
		}
		for (int i = 0; i < behaviors.size(); ++i) {
			Behavior b = (Behavior)behaviors.elementAt(i);
			if (b.isEnabled() && b.processEvent(evt))
				return true;
		}
		return false;
	}

	/**
	 * COORDINATES
	 */
	private TransformMatrix getLocalToParent(TransformMatrix m) {
		m.set(scaleShear.getCurr());
		m.concat(rotation.getCurr());
		m.concat(translation.getCurr());
		return m;
	}
	public void parentToLocalPos(Position pos) {
		TransformMatrix m = getLocalToParent(new TransformMatrix());
		m.invert();
		m.transform(pos);
	}
	public void parentToLocalMap(TransformMatrix m) {
		TransformMatrix inv = getLocalToParent(new TransformMatrix());
		inv.invert();
		m.concat(inv);
	}
	public void localToParentPos(Position pos) {
		getLocalToParent(new TransformMatrix()).transform(pos);
	}
	public void localToParentMap(TransformMatrix m) {
		m.preConcat(getLocalToParent(new TransformMatrix()));
	}
	public void localToParentCube(Cube cube) {
		getLocalToParent(new TransformMatrix()).transform(cube);
	}

	/**
	 * the actor's origin in scene pixels
	 */
	public double getMotionPtX() {
		Position p = new Position(0.0, 0.0, 0.0);
		localToPixelPos(p);
		return p.getX() - ((Node)getAbsParent()).localExtent.getX();
	}
	public double getMotionPtY() {
		Position p = new Position(0.0, 0.0, 0.0);
		localToPixelPos(p);
		return p.getY() - ((Node)getAbsParent()).localExtent.getY();
	}
	private static double scaleOf(TransformMatrix m, boolean fX) {
		Position p = new Position(1.0, 1.0, 1.0);
		Position o = new Position(0.0, 0.0, 0.0);
		m.transform(p);
		m.transform(o);
		return fX ? p.getX() - o.getX() : p.getY() - o.getY();
	}
	public float getXScale() {
		return (float)scaleOf(scaleShear.getCurr(), true);
	}
	public float getYScale() {
		return (float)scaleOf(scaleShear.getCurr(), false);
	}
	public float getXScaleOrig() {
		return (float)scaleOf(scaleShear.getOrig(), true);
	}
	public float getYScaleOrig() {
		return (float)scaleOf(scaleShear.getOrig(), false);
	}
	public void setScaleOriginal(float scaleX, float scaleY) {
		TransformMatrix m = new TransformMatrix();
		m.scale(scaleX, scaleY, 1.0);
		scaleShear.getOrig().set(m);
	}
	public boolean setScaleOriginal(Rectangle pt) {
		if (localExtent.getWidth() <= 0 || localExtent.getHeight() <= 0)
			return false;
		setScaleOriginal((float)(pt.width / localExtent.getWidth()),
			(float)(pt.height / localExtent.getHeight()));
		return true;
	}

	public Position getPosition(Position pos) {
		pos.move(0.0, 0.0, 0.0);
		translation.getCurr().transform(pos);
		return pos;
	}
	public void translate(double dx, double dy, double dz) {
		translation.getCurr().translate(dx, dy, dz);
	}
	public void translate(Position pos) {
		translate(pos.getX(), pos.getY(), pos.getZ());
	}
	public void move(double x, double y, double z) {
		TransformMatrix m = translation.getCurr();
		m.identity();
		m.translate(x, y, z);
	}
	public void move(Position pos) {
		move(pos.getX(), pos.getY(), pos.getZ());
	}
	public void moveOriginal(double x, double y, double z) {
		TransformMatrix m = new TransformMatrix();
		m.translate(x, y, z);
		translation.getOrig().set(m);
	}
	public void moveOriginal(Position pos) {
		moveOriginal(pos.getX(), pos.getY(), pos.getZ());
	}
	public Dimension getMaxDimensions(Dimension d) {
		d.set(localExtent.getWidth() * getXScaleOrig(), localExtent.getHeight() * getYScaleOrig(),
			localExtent.getDepth());
		return d;
	}
	/**
	 * the box of the local extent in scene pixels
	 */
	public Rectangle getExtent(Rectangle rect) {
		Cube ext = new Cube(localExtent);
		TransformMatrix m = new TransformMatrix();
		localToPixelMap(m);
		m.transform(ext);
		Cube root = ((Node)getAbsParent()).localExtent;
		rect.reshape((int)Math.round(ext.getX() - root.getX()), (int)Math.round(ext.getY() - root.getY()),
			(int)Math.round(ext.getWidth()), (int)Math.round(ext.getHeight()));
		return rect;
	}
	/**
	 * moves the actor so that its extent's corner is at x, y
	 */
	public void setExtent(int x, int y, int width, int height) {
		Rectangle r = getExtent(new Rectangle());
		Position p = getPosition(new Position());
		moveOriginal(p.getX() + x - r.x, p.getY() + y - r.y, p.getZ());
	}

	/**
	 * FILE METHODS
	 */
	public void scan(
		ScanFile sf,
		Applet applet,
		Component context,
		boolean fIncludeFooter,
		boolean fIncludeHeader,
		boolean fChildren)
		throws MalformedURLException, FileNotFoundException, JackException {
		if (fIncludeHeader)
			super.scan(sf, applet, context, false, true, false);
		try {
			if (fChildren)
				scanChildren(sf);
			if (fIncludeFooter)
				sf.passChar('}');
		} catch (IOException exIO) {
			throw new JackException("Bad scan for " + getClass().getName() + ": " + exIO.getMessage());
		}
	}
	protected void scanMe(ScanFile sf) throws IOException {
		super.scanMe(sf);
		scanChildren(sf);
	}
	/**
	 * reads the behaviors { count N ... } block, if there is one
	 */
	protected void scanChildren(ScanFile sf) throws IOException {
		if (sf.tryString("behaviors")) {
			sf.st.pushBack();
			Node.scanNodeVector(sf, "behaviors", behaviors, this);
		}
	}
	public void postScan(Applet applet, Component context) {
		super.postScan(applet, context);
		for (int i = 0; i < behaviors.size(); ++i) {
			Behavior b = (Behavior)behaviors.elementAt(i);
			if (!b.validateActorClass(this)) {
				System.out.println("Behavior " + b.getName() + " left out: it cannot act on "
					+ getClass().getName());
				behaviors.removeElementAt(i--);
				b.setParent(null);
				continue;
			}
			b.postScan(applet, context);
		}
	}
}
