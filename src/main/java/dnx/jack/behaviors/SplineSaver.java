/*
 * Reads a C2CubicSpline's data from a scan file into the given spline. The first pass reads the
 * curve size. The second pass reads n, then n+4 knots and n+2 control points of x and y, checking
 * each stated count. After every call the curve buffer is reallocated, and the Greville points and
 * curve are computed again.
 */
package dnx.jack.behaviors;

import dnx.jack.JackException;
import dnx.jack.ScanFile;

import java.applet.Applet;
import java.awt.Component;
import java.io.IOException;

public class SplineSaver{  
  static final String _mscr = "Copyright\u0020" +
    "1996-97\u0020Acme\u0020Widgets\u0020Ltd.";
  protected C2CubicSpline spline;
  public SplineSaver(){ spline = null; } 
  public SplineSaver(C2CubicSpline sp) { spline = sp; }
  public void scan(ScanFile scanFile, Applet a, Component c, boolean closing,
				   boolean firstPass, boolean secondPass)
	throws JackException {
	int i;
	try{
	  if(firstPass) spline.curveSize = scanFile.matchInt("curveSize");
	  if(secondPass){
		spline.n = scanFile.matchInt("n");
		// Example: n of 3 requires "knots 7" and later "cvs 5"; any mismatch stops the scan with a
		// JackException.
		if(scanFile.matchInt("knots") != spline.n+4)
		  throw new JackException("Mismatched values in jack file");
		// With n of zero or less, no knots or control points are read.
		if(spline.n>0){
		  spline.k = new double[spline.n+4];
		  for(i=0;i<spline.n+4;i++){
			spline.k[i] = (double)scanFile.scanFloat();
		  }
		  if(scanFile.matchInt("cvs") != spline.n+2){
			throw new JackException("Mismatched values in jack file");
		  }
		  // Only the x and y rows of cv are filled here.
		  spline.cv = new double[3][spline.n+2];
		  for(i=0;i<spline.n+2;i++){
			scanFile.passChar('{');
			spline.cv[0][i] = scanFile.matchFloat("x");
			spline.cv[1][i] = scanFile.matchFloat("y");
			scanFile.passChar('}');
		  }
		}
	  }
	  if (closing) scanFile.passChar('}');
	  // These steps run after every pass, not only the last, so the curve is rebuilt each time.
	  spline.curveOn = true;
	  spline.curve = new double[3][spline.curveSize];
	  spline.ComputeGreville();
	  spline.EvaluateSpline(0,1);
	}
	catch(IOException e){
	  System.out.println("Bad scan for SplinePath Behavior: "+e);
	  throw new JackException("Bad scan for SplinePath Behavior: "+
							  e.getMessage());
	}
  }
}
