package dnx.jack.vector;

import java.awt.Polygon;

/**
 * The polygon a Path is drawn as: its curves flattened into points.
 */
public class PolygonPlus extends Polygon {

	/**
	 * Appends points along the curve, about two pixels apart, ending at its second anchor. The
	 * first anchor is added only when it does not repeat the last point.
	 */
	public void interpCubicBezier(BezierCurve bc) {
		double len = Math.hypot(bc.outgoingBCP1X - bc.anchor1X, bc.outgoingBCP1Y - bc.anchor1Y)
			+ Math.hypot(bc.incomingBCP2X - bc.outgoingBCP1X, bc.incomingBCP2Y - bc.outgoingBCP1Y)
			+ Math.hypot(bc.anchor2X - bc.incomingBCP2X, bc.anchor2Y - bc.incomingBCP2Y);
		int steps = Math.max(1, (int)Math.ceil(len / 2.0));
		for (int i = (npoints > 0 && xpoints[npoints - 1] == Math.round(bc.anchor1X)
				&& ypoints[npoints - 1] == Math.round(bc.anchor1Y)) ? 1 : 0; i <= steps; i++) {
			double t = (double)i / steps, u = 1.0 - t;
			double a = u * u * u, b = 3 * u * u * t, c = 3 * u * t * t, d = t * t * t;
			addPoint((int)Math.round(a * bc.anchor1X + b * bc.outgoingBCP1X + c * bc.incomingBCP2X + d * bc.anchor2X),
				(int)Math.round(a * bc.anchor1Y + b * bc.outgoingBCP1Y + c * bc.incomingBCP2Y + d * bc.anchor2Y));
		}
	}
}
