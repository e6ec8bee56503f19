package dnx.jack;

import java.util.Vector;

/**
 * A behavior that draws its actor while it runs: the actor's parent calls renderHook instead of
 * the actor's own render.
 */
public interface Transition {
	public void renderHook(RenderContext context, Vector clipRects);
}
