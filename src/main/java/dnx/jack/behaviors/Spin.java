/*
 * Rotates the parent actor one full turn per Period milliseconds, clockwise by default. Each
 * update turns elapsed time into an angle. Depending on Node.oldTrans(), it either builds a
 * rotation transform around the X and Y center and applies it dynamically, or sets the z rotation
 * of the actor's current rotation. scan can fill in the period, direction and center from plain
 * keywords when the base class's data did not set the period.
 */
package dnx.jack.behaviors;

import dnx.jack.Actor;
import dnx.jack.Behavior;
import dnx.jack.JackException;
import dnx.jack.Node;
import dnx.jack.Property;
import dnx.jack.ScanFile;
import dnx.jack.vector.Transform;

import java.applet.Applet;
import java.awt.Component;
import java.io.IOException;

public class Spin extends Behavior implements Cloneable {
  static final String _mscr = "Copyright\u0020" +
    "1996-97\u0020Acme\u0020Widgets\u0020Ltd.";
  protected Property myPeriod;
  protected Property mySpinIsClockwise;
  protected Property myXCenter;
  protected Property myYCenter;

  public void registerBoundProperties(int prio) {
    super.registerBoundProperties(prio);
    myPeriod = registerBoundProperty(prio, "Period",
                                     false, 4, 0);
    mySpinIsClockwise = registerBoundProperty(prio, "Spin Clockwise",
                                              false, 6, 0);
    myXCenter = registerBoundProperty(prio, "X Center",
                                              false, 3, 0);
    myYCenter = registerBoundProperty(prio, "Y Center",
                                              false, 3, 0);
  }

  public Spin() {
    super("Spin", 1);
    myPeriod.setOrigValue(1000L);
    mySpinIsClockwise.setOrigValue(true);
    myXCenter.setOrigValue(0.0);
    myYCenter.setOrigValue(0.0);
  }

  public synchronized int getNativeDur() {
    return getPeriod();
  }


  public synchronized boolean update(int parentTime, float parentRate){
    super.update(parentTime, parentRate);
    // Example: time 250 with period 1000 gives a quarter turn, pi/2 radians.
    double fAngle = (double)time/(double)getPeriod()* 2. * Math.PI;
    if (clockwise()){
      fAngle = -fAngle; //clockwise is now negative
    }
    if(Node.oldTrans()){
      // This path passes the angle negated once more and uses the center properties; the zrotate
      // path does not use the center.
      rotTfm.makeRotationTfm (-fAngle,myXCenter.getOrigDouble(),
			      myYCenter.getOrigDouble());
      ((Actor)getParent()).applyDynamicTfm(rotTfm);
    }
    else {
      ((Actor)getParent()).rotation.getCurr().zrotate(fAngle);
    }
    return true;
  }

  public int getPeriod(){
    return (int)myPeriod.getOrigLong();
  }

  public void setPeriod(int itime){
    myPeriod.setOrigValue(itime);
  }

  public void setClockwise(boolean b){
    mySpinIsClockwise.setOrigValue(b);
  }

  public boolean clockwise(){
    return mySpinIsClockwise.getOrigBoolean();
  }

  /**
   * One Transform is reused for every update on the old-transform path.
   */
  private Transform rotTfm = new Transform();

  public void scan(ScanFile scanFile, Applet a,
                   Component c, boolean closing,
                   boolean firstPass, boolean secondPass)
    throws JackException {
    try {
      if (firstPass) {
        // The marker stays in place only if the base scan did not set a period.
        setPeriod(-1313); // Special, nonsense value
        super.scan(scanFile, a, c, false, true, false);
        if (getPeriod() == -1313) {
          if (!scanFile.tryString("period")) {
            // With no "period" keyword either, the spin uses 1000 ms and turns looping on.
            setPeriod(1000);
            fLoopingProp.setOrigValue(true);
          } else {
            setPeriod(scanFile.scanInt());
            // Each of these keywords is optional, but they are checked only in this order.
            if (scanFile.tryString("clockwise"))
              setClockwise(scanFile.scanBoolean());
            if (scanFile.tryString("xCenter"))
              myXCenter.setOrigValue(scanFile.scanDbl());
            if (scanFile.tryString("yCenter"))
              myYCenter.setOrigValue(scanFile.scanDbl());
          }
        }
      }
      if (secondPass) {
        super.scan(scanFile, a, c, false, false, true);
      }
      if (closing) {
        scanFile.passChar('}');
      }
    } catch (IOException e) {
      throw new JackException("Bad scan for Spin Behavior: " +
                              e.getMessage());
    }
  }
}
