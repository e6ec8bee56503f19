package dnx.jack;

import java.util.Vector;

/**
 * Walks a node and its subtree, visiting each node before its children. Subclasses do their
 * work in visit(); a false from visit() leaves that node's children out.
 */
public class Traversal {
	public static final int ALL_CHILDREN = 0;

	public boolean traverse(Node node) {
		if (!visit(node))
			return false;
		Vector children = node.getTraversableChildren(ALL_CHILDREN);
		if (children != null) {
			for (int i = 0; i < children.size(); ++i)
				((Traversable)children.elementAt(i)).traverse(this);
		}
		return true;
	}

	protected boolean visit(Node node) {
		return true;
	}
}
