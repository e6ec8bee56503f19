/*
 * Rotates a VectorI actor by angles taken from a Path over a Duration property. validateActorClass
 * admits only VectorI actors. Each update evaluates the path at the current time and applies a
 * rotation about the origin as a dynamic transform. scan replaces the default empty path with one
 * read from the file, or clears it if the keyword is missing.
 */
package dnx.jack.behaviors;

import dnx.jack.Actor;
import dnx.jack.Behavior;
import dnx.jack.JackException;
import dnx.jack.Property;
import dnx.jack.ScanFile;
import dnx.jack.VectorI;
import dnx.jack.vector.Path;
import dnx.jack.vector.Transform;

import java.applet.Applet;
import java.awt.Component;
import java.io.IOException;

/** Rotates a VectorI using values of a Path.
 * */
public class TLRotate extends Behavior implements Cloneable {
  static final String _mscr = "Copyright\u0020" +
    "1996-97\u0020Acme\u0020Widgets\u0020Ltd.";
  private Path path = new Path();
  private Transform currTfm; // Created once so we don't create multiple Transforms 

  protected Property duration;

  public void registerBoundProperties(int prio) {
    super.registerBoundProperties(prio);
    duration = registerBoundProperty(prio,"Duration",
				     false,4,0);
  }

  public TLRotate() {
    super("TLRotate", 4);
    // Default duration is 5000.
    duration.setOrigValue(5000L);
  }

  public boolean validateActorClass(Actor a) {
    if (a instanceof VectorI){
      return true;
    }
    return false;
  }

  public int getNativeDur() {
    // The property is read with getLong and cast to int, the same value update passes to the path.
    return (int)duration.getLong();
  }


  public boolean setNativeDuration(int itime) {
    duration.setOrigValue(itime);
    return true;
  }

  public synchronized boolean update(int parentTime, float parentRate) {
    super.update(parentTime, parentRate);

    // The path is null only after a scan without a "path" keyword; update then returns false.
    if (path == null) {
      return false;
    }

    if (currTfm == null) {
      currTfm = new Transform();
    }

    Actor gpActor = (Actor)getParent();

    // Only the first evaluated value is used, as the rotation angle.
    float[] rotVals = path.evaluateAt(time,(int)duration.getLong());
    
    // The rotation center is fixed at 0,0.
    currTfm.makeRotationTfm(rotVals[0],0.0,0.0);
    
    gpActor.applyDynamicTfm(currTfm);
    return true;
  }

  public void scan(ScanFile scanFile, Applet a,
                   Component c, boolean closing,
                   boolean firstPass, boolean secondPass)
  throws JackException {
    try {
      if (firstPass) {
        super.scan(scanFile, a, c, false, true, false);
        if (scanFile.tryString("path")) {
          // Unlike in MotionPath, this path gets no owner and no timing type.
          path = Path.scan(scanFile);
        } else path = null;
      }
      if (secondPass) {
        super.scan(scanFile, a, c, false, false, true);
      }
      if (closing) {
        scanFile.passChar('}');
      }
    } catch (IOException e) {
      throw new JackException("Bad scan for TLRotate: " + e.getMessage());
    }
  }
}
