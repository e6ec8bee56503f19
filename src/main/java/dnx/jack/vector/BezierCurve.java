package dnx.jack.vector;

import dnx.jack.property.TransformMatrix;

// STUB
public class BezierCurve {
	public float anchor1X, anchor1Y, outgoingBCP1X, outgoingBCP1Y, incomingBCP2X, incomingBCP2Y, anchor2X, anchor2Y;
	public void transform(TransformMatrix m) {}
}
