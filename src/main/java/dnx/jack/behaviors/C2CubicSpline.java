package dnx.jack.behaviors;

import java.awt.Point;

/**
 * A cubic B-spline through n+2 control vertices cv (rows x, y, z). Its n+4 knots k are the
 * usual n+6 without the first and the last, so the curve runs over [k[2], k[n+1]].
 */
public class C2CubicSpline {
  public int n, curveSize;
  public double[] k;
  public double[][] cv, curve;
  public boolean curveOn;
  /** the parameter each control vertex belongs to */
  public double[] greville;

  // SplineSaver calls these before any knots are read when n is 0 or less.
  public void ComputeGreville() {
	if (k == null) return;
	greville = new double[n+2];
	for (int i = 0; i < n+2; i++)
	  greville[i] = (k[i] + k[i+1] + k[i+2])/3.0;
  }

  /**
   * Fills rows firstRow to lastRow of curve with curveSize points spread evenly over the domain.
   */
  public void EvaluateSpline(int firstRow, int lastRow) {
	if (k == null) return;
	for (int i = 0; i < curveSize; i++) {
	  double u = (curveSize == 1) ? k[2] : k[2] + (k[n+1] - k[2])*i/(curveSize - 1);
	  for (int row = firstRow; row <= lastRow; row++)
		curve[row][i] = deBoor(cv[row], u);
	}
  }

  public void EvaluateAt(double u, Point p) {
	p.x = (int)Math.round(deBoor(cv[0], u));
	p.y = (int)Math.round(deBoor(cv[1], u));
  }

  // de Boor's algorithm for one coordinate; u is held to the domain.
  private double deBoor(double[] c, double u) {
	if (u < k[2]) u = k[2];
	if (u > k[n+1]) u = k[n+1];
	int j = 2;  // the span [k[j], k[j+1]) holding u; it uses c[j-2] to c[j+1]
	while (j < n && u >= k[j+1]) j++;
	double[] d = {c[j-2], c[j-1], c[j], c[j+1]};
	for (int r = 1; r <= 3; r++)
	  for (int i = 3; i >= r; i--) {
		double a = (u - k[i+j-3])/(k[i+j+1-r] - k[i+j-3]);
		d[i] = (1.0 - a)*d[i-1] + a*d[i];
	  }
	return d[3];
  }
}
