package dnx.jack.property;

import dnx.jack.Property;
import dnx.jack.ScanFile;

import java.io.IOException;

// STUB: signatures only; to be filled.
public class TransformMatrix {
	public TransformMatrix() {}
	public TransformMatrix(Property owner, int kind) {}
	public TransformMatrix(TransformMatrix m) {}
	public void set(TransformMatrix m) {}
	public boolean equals(TransformMatrix m) { return false; }
	public void identity() {}
	public void translate(double x, double y, double z) {}
	public void zrotate(double angle) {}
	public void scale(double factor) {}
	public void scale(double sx, double sy, double sz) {}
	public void concat(TransformMatrix t) {}
	public void preConcat(TransformMatrix t) {}
	public void invert() {}
	public void transform(Position p) {}
	public void transform(Cube c) {}
	public boolean isLengthPreserving() { return true; }
	public void scan(ScanFile sf) throws IOException {}
}
