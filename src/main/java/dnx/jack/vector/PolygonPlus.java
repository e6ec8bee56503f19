package dnx.jack.vector;

import java.awt.Polygon;

// STUB
public class PolygonPlus extends Polygon {
	public void reset() {}
	public void interpCubicBezier(BezierCurve bc) {}
}
