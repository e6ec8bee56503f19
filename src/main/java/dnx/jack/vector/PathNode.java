package dnx.jack.vector;

// STUB
public class PathNode {
	public float anchorX, anchorY, incomingBCPX, incomingBCPY, outgoingBCPX, outgoingBCPY;
	public float beginTime, timeMapA, timeMapB, timeMapC;
	public int anchorType;
	public void set(PathNode pn) {}
}
