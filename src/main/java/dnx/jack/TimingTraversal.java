package dnx.jack;

import java.util.Vector;

/**
 * Recomputes the timing of a subtree from its leaves up: each node's native duration, the
 * starts and ends of its children in order, and the span of its children (childrenD).
 */
public class TimingTraversal extends Traversal {

	public boolean traverse(Node node) {
		time(node);
		node.calcEnd();
		return true;
	}

	private void time(Node node) {
		node.nativeDur = node.getNativeDur();
		int childrenD = 0;
		int priorStart = 0, priorEnd = 0;
		Vector children = node.getTraversableChildren(ALL_CHILDREN);
		if (children != null) {
			for (int i = 0; i < children.size(); ++i) {
				Node child = (Node)children.elementAt(i);
				time(child);
				child.calcStart(priorStart, priorEnd);
				child.calcEnd();
				priorStart = child.start;
				priorEnd = child.end;
				int childEnd = spanEnd(child);
				if (childEnd > childrenD)
					childrenD = childEnd;
			}
		}
		node.childrenD = childrenD;
	}

	/**
	 * How far a child stretches its parent: an unstarted child or one of no length not at all, an
	 * endless end hold only to the end of the child's run line.
	 */
	private int spanEnd(Node child) {
		int runLine = child.getRunLineDur();
		if (child.start == Node.INFINITE || runLine == 0)
			return 0;
		if (child.holdEndDur == Node.INFINITE && runLine != Node.INFINITE
			&& child.holdStartDur != Node.INFINITE)
			return child.start + child.holdStartDur + runLine;
		return child.end;
	}
}
