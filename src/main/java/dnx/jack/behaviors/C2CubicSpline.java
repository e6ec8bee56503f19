package dnx.jack.behaviors;

import java.awt.Point;

// STUB
public class C2CubicSpline {
	public int n, curveSize;
	public double[] k;
	public double[][] cv, curve;
	public boolean curveOn;
	public void ComputeGreville() {}
	public void EvaluateSpline(int firstRow, int lastRow) {}
	public void EvaluateAt(double u, Point p) {}
}
