package dnx.jack;

import java.util.Vector;

/**
 * Something a Traversal can walk: it knows its parent and hands on its children.
 */
public interface Traversable {
	public Traversable getParent();
	public Vector getTraversableChildren(int ttype);
	public boolean traverse(Traversal tr);
}
