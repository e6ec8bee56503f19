package dnx.jack;

/**
 * Marks an actor drawn from vector paths through its transform (finalTfm).
 */
public interface VectorI {
}
