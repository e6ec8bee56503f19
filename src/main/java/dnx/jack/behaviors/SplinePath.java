/*
 * Moves or translates the parent actor along a C2CubicSpline over a duration in milliseconds, at a
 * fixed z. update maps the elapsed fraction of the duration onto the spline's parameter range,
 * evaluates the spline into a reused Point, and applies the result. scan reads duration and z,
 * then hands the spline data to SplineSaver.
 */
package dnx.jack.behaviors;

import dnx.jack.Actor;
import dnx.jack.Behavior;
import dnx.jack.JackException;
import dnx.jack.ScanFile;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Point;
import java.io.IOException;

public class SplinePath extends Behavior implements Cloneable {
  static final String _mscr = "Copyright\u0020" +
    "1996-97\u0020Acme\u0020Widgets\u0020Ltd.";
  protected int dur = 5000;
  protected C2CubicSpline spline = new C2CubicSpline();
  protected int z;
  public SplinePath() {
    super("SplinePath",1);
  }

  public synchronized C2CubicSpline getSpline() {
	return spline;
  }

  public synchronized void setDuration(int itime) {
	dur = itime;
	recalcD();
  }

  public synchronized int getNativeDur() {
	return dur;
  }
  public synchronized boolean clear() {
	return false;
  }

  private Point updateLoc = new Point(0,0);
  public synchronized boolean update(int parentTime, float parentRate) {
	// Nothing happens until the spline has knots, which SplineSaver fills in during the second
	// pass.
	if (spline == null || spline.k == null) return false;
	super.update(parentTime, parentRate);
	double fPathTime;
	int idur = dur;
	if(idur == 0) fPathTime = 0;
	else fPathTime = spline.k[spline.n+1]*((double)time/(double)idur);
	spline.EvaluateAt(fPathTime, updateLoc);
	// fAdditive selects translate over an absolute move.
	if(fAdditive){
	  ((Actor)getParent()).translate(updateLoc.x, updateLoc.y,z);
	} else {
	  ((Actor)getParent()).move(updateLoc.x, updateLoc.y,z);
	}
	return true;
  }

  public void scan(ScanFile scanFile, Applet a,
				   Component c, boolean closing,
				   boolean firstPass, boolean secondPass)
	throws JackException {
	try{
	  if(firstPass){
		super.scan(scanFile,a,c,false, true, false);
		// duration and z must follow the base data, in this order.
		setDuration(scanFile.matchInt("duration"));
		z = scanFile.matchInt("z");
      }
	  // The spline is scanned on every pass, with the pass flags passed through.
	  if (spline == null) spline = new C2CubicSpline();
	  new SplineSaver(spline).scan(scanFile, a, c, closing, firstPass, secondPass);
	}
	catch(IOException e){
	  System.out.println("Bad scan for DrawnPath Behavior: "+e);
	  throw new JackException("Bad scan for DrawnPath Behavior: "+
									   e.getMessage());
	}
  }
}
