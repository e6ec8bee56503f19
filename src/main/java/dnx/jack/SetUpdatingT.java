package dnx.jack;

/**
 * Turns updating on or off over a subtree, so that each node sends itself Starting or Stopping.
 */
public class SetUpdatingT extends Traversal {
	private boolean state;

	public SetUpdatingT(boolean state) {
		this.state = state;
	}

	public void setState(boolean state) {
		this.state = state;
	}

	protected boolean visit(Node node) {
		node.doUpdating(state);
		return true;
	}
}
