/*
 * Holds one cubic curve as four points and moves all of them through a 3-D matrix, keeping only
 * their x and y.
 */
package dnx.jack.vector;

import dnx.jack.property.Position;
import dnx.jack.property.TransformMatrix;

/**
 * One cubic Bezier curve: two anchors and their control points.
 */
public class BezierCurve {

	public float anchor1X, anchor1Y;
	public float outgoingBCP1X, outgoingBCP1Y;
	public float incomingBCP2X, incomingBCP2Y;
	public float anchor2X, anchor2Y;

	public final void transform(TransformMatrix m) {
		// Each point goes in with z 0. One Position is reused and moved to the next point before
		// each transform, and each result is narrowed back to float.
		Position p = new Position(anchor1X, anchor1Y, 0.0);
		m.transform(p);
		anchor1X = (float)p.getX();
		anchor1Y = (float)p.getY();
		p.move(outgoingBCP1X, outgoingBCP1Y, 0.0);
		m.transform(p);
		outgoingBCP1X = (float)p.getX();
		outgoingBCP1Y = (float)p.getY();
		p.move(incomingBCP2X, incomingBCP2Y, 0.0);
		m.transform(p);
		incomingBCP2X = (float)p.getX();
		incomingBCP2Y = (float)p.getY();
		p.move(anchor2X, anchor2Y, 0.0);
		m.transform(p);
		anchor2X = (float)p.getX();
		anchor2Y = (float)p.getY();
	}
}
