package dnx.jack;

import dnx.jack.property.Dimension;
import dnx.jack.property.Position;

import java.awt.Event;
import java.awt.Rectangle;

/**
 * Behavior - a node that acts on its parent Actor over time or on events. Its time runs on the
 * actor's time; spatial requests are passed on to the actor.
 */
public abstract class Behavior extends Node {

	/**
	 * true when the behavior adds to the actor's position instead of setting it
	 */
	protected boolean fAdditive = false;

	/**
	 * kind: 1 motion, 3 trigger, 4 vector, 5 transition
	 */
	public Behavior(String name, int kind) {
		super(name, "");
	}

	/**
	 * Brings the behavior to its actor's time; subclasses then read time. Returns true when the
	 * behavior changed its actor.
	 */
	public synchronized boolean update(int parentTime, float parentRate) {
		updateTime(parentTime, parentRate, getSegmentDur(), false);
		return false;
	}

	public boolean validateActorClass(Actor a) {
		return true;
	}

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
		}
		return false;
	}

	/**
	 * SPATIAL requests go to the actor
	 */
	private Actor actor() {
		return (Actor)getParent();
	}
	public Position getPosition(Position pos) {
		return actor().getPosition(pos);
	}
	public void translate(double dx, double dy, double dz) {
		actor().translate(dx, dy, dz);
	}
	public void translate(Position pos) {
		actor().translate(pos);
	}
	public void move(double x, double y, double z) {
		actor().move(x, y, z);
	}
	public void move(Position pos) {
		actor().move(pos);
	}
	public void moveOriginal(double x, double y, double z) {
		actor().moveOriginal(x, y, z);
	}
	public void moveOriginal(Position pos) {
		actor().moveOriginal(pos);
	}
	public Dimension getMaxDimensions(Dimension d) {
		return actor().getMaxDimensions(d);
	}
	public Rectangle getExtent(Rectangle d) {
		return actor().getExtent(d);
	}
	public void setExtent(int x, int y, int width, int height) {
		actor().setExtent(x, y, width, height);
	}
	public boolean setScaleOriginal(Rectangle pt) {
		return actor().setScaleOriginal(pt);
	}
}
