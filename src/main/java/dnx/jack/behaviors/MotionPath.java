/*
 * Moves the parent actor along a Path over a set duration. registerBoundProperties creates the
 * Duration and Style properties, the constructors set their defaults and attach the path to this
 * behavior, and scan or scanMe read an optional path from a scan file. On each update the path is
 * evaluated at the behavior's time against the duration. The rounded x and y are written into the
 * actor's current translation, while the actor's own z is kept. The two Position scratch objects
 * are made on the first update and reused after that.
 */
package dnx.jack.behaviors;

import dnx.jack.Actor;
import dnx.jack.Behavior;
import dnx.jack.JackException;
import dnx.jack.Property;
import dnx.jack.ScanFile;
import dnx.jack.property.Position;
import dnx.jack.vector.Path;

import java.applet.Applet;
import java.awt.Component;
import java.io.IOException;

public class MotionPath extends Behavior implements Cloneable {
  static final String _mscr = "Copyright\u0020" +
    "1996-97\u0020Acme\u0020Widgets\u0020Ltd.";
  private Path myPath;

  public static final int SMOOTH = 0;
  public static final int LINE = 1;

  protected Property myDuration;
  protected Property myStyle;
  
  public void registerBoundProperties(int prio) {
    super.registerBoundProperties(prio);
    // Duration is a long property that getNativeDur reads back as an int; the constructor sets its
    // default of 5000.
    myDuration = registerBoundProperty(prio, "Duration",
                                       false, Property.LONG_PROP, 0);
    // Style holds SMOOTH or LINE; the constructor sets SMOOTH.
    myStyle = registerBoundProperty(prio, "Style",
                                       false, Property.LONG_PROP, 0);
  }


  public MotionPath() {
    this(null);
  }

  public MotionPath(Path path) {
    super("MotionPath", 1);
    myPath = path;
    // A null path is allowed; update then returns false without moving the actor.
    if (myPath != null) {
      myPath.setOwner(this);
    }
    myNewPosTemp = null;
    myActorPosTemp = null;
    myDuration.setOrigValue(5000L);
    // INFINITE is Integer.MAX_VALUE, the largest value an int can hold.
    holdEndDurProp.setOrigValue(INFINITE);
    myStyle.setOrigValue((long) SMOOTH);
  }


  public synchronized int getNativeDur() {
    return (int)myDuration.getLong();
  }


  public synchronized boolean setNativeDur(int itime) {
    myDuration.setOrigValue(itime);
    return true;
  }


  private Position myNewPosTemp;
  private Position myActorPosTemp;

  public synchronized boolean update(int parentTime, float parentRate) {
    super.update(parentTime, parentRate);

    if (myPath == null) {
      return false;
    }

    // Both temporaries are allocated together, so checking one covers the other.
    if (myNewPosTemp == null) {
      myNewPosTemp = new Position();
      myActorPosTemp = new Position();
    }

    Actor parentActor = (Actor) getParent();

    parentActor.getPosition(myActorPosTemp);
    // evaluateAt gets the elapsed time and the duration; only the first two entries, x and y, are
    // used.
    float[] evalValues = myPath.evaluateAt(time, getNativeDur());
    // Values are rounded to whole units, so 10.4 and -3.6 become 10 and -4.
    myNewPosTemp.move(Math.round(evalValues[0]), Math.round(evalValues[1]),
                      0.0);

    // The z passed is the actor's position read before this update, so the path changes only x and
    // y.
    parentActor.translation.getCurr()
      .translate(myNewPosTemp.getX(), myNewPosTemp.getY(),
                 myActorPosTemp.getZ());

    return true;
  }

  protected void scanMe(ScanFile scanFile) throws IOException {
    super.scanMe(scanFile);

    try {
      // When the "path" keyword is absent the path is cleared, and update then does nothing.
      if (scanFile.tryString("path")) {
        myPath = Path.scan(scanFile);
        myPath.setOwner(this);
      } else {
        myPath = null;
      }
    } catch (JackException e) {
      // The JackException detail is dropped; callers see only this IOException.
      throw new IOException("Error scanning Path!");
    }
  }

  public void scan(ScanFile scanFile, Applet a,
                   Component c, boolean closing,
                   boolean firstPass, boolean secondPass)
    throws JackException {
    try {
      // The path is read only in the first pass, right after the base class reads its part, so the
      // file must list it in that order.
      if (firstPass) {
        super.scan(scanFile, a, c, false, true, false);
        if (scanFile.tryString("path")) {
          myPath = Path.scan(scanFile);
          myPath.setOwner(this);
          // Paths read by this scan get constant-velocity timing with linear keyframing; scanMe
          // does not set these.
          myPath.setTimeType(Path.CONST_VELOCITY_TIMING, Path.LINEAR_KEYFRAMING);
        } else {
          myPath = null;
        }
      }
      if (secondPass) {
          super.scan(scanFile, a, c, false, false, true);
      }
      if (closing) {
          // closing consumes the brace that ends this behavior's block.
          scanFile.passChar('}');
      }
    } catch (IOException e) {
      throw new JackException("Bad scan for VectorActor: " + e.getMessage());
    }
  }


  private static final void assert_(boolean expr, String message) {
    if (!expr) {
      System.out.println("MotionPath: Assertion failure: "+message);
      throw new Error("MotionPath assertion failure: "+message);
    }
  }
}
