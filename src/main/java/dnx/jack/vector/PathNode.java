package dnx.jack.vector;

/**
 * One node of a Path: its anchor, the control points of the curves that come in and go out,
 * and the time values the path keeps for run-time evaluation.
 */
public class PathNode {

	public float anchorX, anchorY;
	public float incomingBCPX, incomingBCPY;
	public float outgoingBCPX, outgoingBCPY;
	public int anchorType;
	public float beginTime;
	public float timeMapA, timeMapB, timeMapC;

	public final void set(PathNode pn) {
		anchorX = pn.anchorX;
		anchorY = pn.anchorY;
		incomingBCPX = pn.incomingBCPX;
		incomingBCPY = pn.incomingBCPY;
		outgoingBCPX = pn.outgoingBCPX;
		outgoingBCPY = pn.outgoingBCPY;
		anchorType = pn.anchorType;
		beginTime = pn.beginTime;
		timeMapA = pn.timeMapA;
		timeMapB = pn.timeMapB;
		timeMapC = pn.timeMapC;
	}
}
