package dnx.jack;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.Vector;

/**
 * Scene - the root of a scene file and a container of actors; a scene can also sit as an actor
 * in another scene. Its localExtent is its area in pixels.
 */
public class Scene extends Actor {

	/**
	 * the actors, in file order: the first is drawn first
	 */
	protected Vector actors = new Vector();
	/**
	 * the areas (Rectangles, in the scene's pixels) to redraw at the next paint
	 */
	public Vector clipArea = new Vector();
	/**
	 * false: the player draws the whole image; true: only the clip areas
	 */
	public boolean fOptDrawing = false;

	/**
	 * the player of a root scene
	 */
	protected Player player;

	public Scene() {
		super("Scene", "");
	}

	public static Player getPlayerFor(Node node) {
		Traversable root = (node == null) ? null : node.getAbsParent();
		return (root instanceof Scene) ? ((Scene)root).player : null;
	}
	public void setPlayer(Player player) {
		this.player = player;
	}

	/**
	 * CHILDREN: the actors, then the scene's own behaviors
	 */
	public Vector getTraversableChildren(int ttype) {
		Vector children = new Vector(actors.size() + behaviors.size());
		for (int i = 0; i < actors.size(); ++i)
			children.addElement(actors.elementAt(i));
		for (int i = 0; i < behaviors.size(); ++i)
			children.addElement(behaviors.elementAt(i));
		return children;
	}
	public Actor findActor(String aName) {
		for (int i = 0; i < actors.size(); ++i) {
			Actor a = (Actor)actors.elementAt(i);
			if (aName.equals(a.getName()))
				return a;
		}
		return null;
	}

	/**
	 * inits every actor; the first failure is thrown once all have had their turn
	 */
	public void init() throws JackException {
		JackException failure = null;
		for (int i = 0; i < actors.size(); ++i) {
			try {
				((Actor)actors.elementAt(i)).init();
			} catch (JackException exJack) {
				if (failure == null)
					failure = exJack;
			}
		}
		if (failure != null)
			throw failure;
	}

	/**
	 * an actor's extent changed: redraw the whole scene
	 */
	public void setConstraintsFor(Actor actor) {
		Player p = getPlayerFor(this);
		if (p != null) {
			p.forceUpdate();
			p.forceRepaint();
		}
	}

	/**
	 * a scene that starts updating is drawn whole at its next update
	 */
	public synchronized void doUpdating(boolean newS) {
		if (newS && !fUpdating)
			fStarting = true;
		super.doUpdating(newS);
	}
	private boolean fStarting = false;

	/**
	 * the scene's behaviors, then each enabled actor, at the scene's time
	 */
	public boolean update(int timeNow, float rate, Vector dirtyRects) {
		boolean changed = super.update(timeNow, rate, dirtyRects) | fStarting;
		fStarting = false;
		Vector actorRects = new Vector();
		for (int i = 0; i < actors.size(); ++i) {
			Actor a = (Actor)actors.elementAt(i);
			if (a.isEnabled() && a.update(time, this.rate, actorRects))
				changed = true;
		}
		if (changed) {
			// the whole scene covers every rectangle the actors asked for
			clipArea.removeAllElements();
			clipArea.addElement(new Rectangle(0, 0, (int)localExtent.getWidth(), (int)localExtent.getHeight()));
		}
		return changed;
	}

	/**
	 * keeps of the earlier clip areas only what lies in the last one, the new clip
	 */
	public void OptimizeClipAreas() {
		int n = clipArea.size();
		if (n < 2)
			return;
		Rectangle clip = (Rectangle)clipArea.elementAt(n - 1);
		Vector areas = new Vector();
		for (int i = 0; i < n - 1; ++i) {
			Rectangle r = clip.intersection((Rectangle)clipArea.elementAt(i));
			if (!r.isEmpty())
				areas.addElement(r);
		}
		clipArea = areas;
	}
	public void clearClipArea(Scene scene) {
		scene.clipArea.removeAllElements();
	}

	/**
	 * fills the clip areas with the current colour, then draws each enabled actor in order
	 */
	public void render(RenderContext rc, Vector clip) {
		// under a transition a sub-scene's graphics comes with its clip at the corner: move it to
		// its place
		if (parent != null && getTransition() != null) {
			Rectangle place = getExtent(new Rectangle());
			rc.gc.setClip(place.x, place.y, place.width, place.height);
		}
		Rectangle bounds = null;
		if (clip != null) {
			for (int i = 0; i < clip.size(); ++i) {
				Rectangle r = (Rectangle)clip.elementAt(i);
				if (parent == null)
					rc.gc.fillRect(r.x, r.y, r.width, r.height);
				bounds = (bounds == null) ? new Rectangle(r) : bounds.union(r);
			}
			if (bounds == null)
				return;
		}
		for (int i = 0; i < actors.size(); ++i) {
			Actor a = (Actor)actors.elementAt(i);
			if (!a.isEnabled())
				continue;
			Graphics g = rc.gc.create();
			if (bounds != null)
				g.clipRect(bounds.x, bounds.y, bounds.width, bounds.height);
			RenderContext actorRc = new RenderContext(g, rc.bounds, rc.time, rc.rate);
			Transition t = a.getTransition();
			if (t != null)
				t.renderHook(actorRc, clip);
			else
				a.render(actorRc, clip);
			g.dispose();
		}
	}

	/**
	 * the player stopped (1), paused (2) or reached the end of the timeline (4)
	 */
	public void cleanup(int why) {
		setUpdating(false);
	}

	public boolean handleEvent(Event evt) {
		switch (evt.id) {
		case 65536 : // PausePlayer
		case 65552 : // UnpausePlayer
		case 65568 : // TogglePausePlayer
			Player p = getPlayerFor(this);
			if (p == null)
				return false;
			if (evt.id == 65568)
				p.togglePause();
			else
				p.setPaused(evt.id == 65536);
			return true;
		case 66304 : // SwitchTo
			if (!(evt.arg instanceof String))
				return false;
			Actor to = findActor((String)evt.arg);
			if (to == null)
				return false;
			for (int i = 0; i < actors.size(); ++i) {
				Actor a = (Actor)actors.elementAt(i);
				if (a instanceof Scene && a != to)
					a.disable();
			}
			to.restartNode();
			to.enable();
			return true;
		case Event.MOUSE_DOWN : // mouse events
		case Event.MOUSE_UP :
		case Event.MOUSE_MOVE :
		case Event.MOUSE_ENTER :
		case Event.MOUSE_EXIT :
		case Event.MOUSE_DRAG :
			Rectangle r = new Rectangle();
			Node root = (Node)getAbsParent();
			int x = evt.x - (int)root.localExtent.getX(), y = evt.y - (int)root.localExtent.getY();
			for (int i = actors.size() - 1; i >= 0; --i) {
				Actor a = (Actor)actors.elementAt(i);
				if (a.isEnabled() && a.getExtent(r) != null && r.contains(x, y)) {
					if (a.processEvent(evt))
						return true;
					break;
				}
			}
			break;
		}
		boolean fHandled = super.handleEvent(evt);
		// a key has no point: what the scene's own behaviors leave goes to each enabled actor in
		// turn
		if (!fHandled && (evt.id == 403 || (evt.id >= 1000 && evt.id <= 1025)))
			for (int i = 0; !fHandled && i < actors.size(); ++i) {
				Actor a = (Actor)actors.elementAt(i);
				fHandled = a.isEnabled() && a.processEvent(evt);
			}
		return fHandled;
	}

	/**
	 * FILE METHODS: the scene's actors follow its behaviors, as actors { count N ... }
	 */
	protected void scanChildren(ScanFile sf) throws IOException {
		super.scanChildren(sf);
		if (sf.tryString("actors")) {
			sf.st.pushBack();
			Node.scanNodeVector(sf, "actors", actors, this);
		}
	}
	public void postScan(Applet applet, Component context) {
		super.postScan(applet, context);
		for (int i = 0; i < actors.size(); ++i)
			((Actor)actors.elementAt(i)).postScan(applet, context);
	}
}
