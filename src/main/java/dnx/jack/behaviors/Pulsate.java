/*
 * Scales the parent actor linearly from an initial to a final scale over the Duration property.
 * Each update computes the fraction of time passed and turns it into a scale. Depending on
 * Node.oldTrans(), it either scales the actor's current scale-shear transform or applies a newly
 * built scale transform as a dynamic transform.
 */
package dnx.jack.behaviors;

import dnx.jack.Actor;
import dnx.jack.Behavior;
import dnx.jack.Node;
import dnx.jack.Property;
import dnx.jack.vector.Transform;

public class Pulsate extends Behavior implements Cloneable {
  static final String _mscr = "Copyright\u0020" +
    "1996-97\u0020Acme\u0020Widgets\u0020Ltd.";
  protected Property myDuration;
  protected Property myInitialScale;
  protected Property myFinalScale;
  
  public void registerBoundProperties(int prio) {
    super.registerBoundProperties(prio);
    myDuration = registerBoundProperty(prio, "Duration",
                                       false, 4, 0);
    myInitialScale = registerBoundProperty(prio, "Initial Scale",
                                       false, 3, 0);
    myFinalScale = registerBoundProperty(prio, "Final Scale",
                                       false, 3, 0);
  }

  public Pulsate() {
    super("Pulsate", 1);
  }

  public synchronized int getNativeDur() {
    return (int)myDuration.getLong();
  }

  public synchronized boolean update(int parentTime, float parentRate) {
    super.update(parentTime, parentRate);
    // Example: time 250, duration 1000, initial 1.0 and final 2.0 give fFrac 0.25 and a scale of
    // 1.25. This uses getOrigLong, while getNativeDur uses getLong.
    double fFrac = (double)time/(double)myDuration.getOrigLong();
    double initS = myInitialScale.getOrigDouble();
    double fScale = initS + fFrac*(myFinalScale.getOrigDouble()-initS);
    if(!Node.oldTrans()){ // new method
      ((Actor)getParent()).scaleShear.getCurr().scale(fScale);
      }
    else {
      // On this path a new Transform is built each update, with the same scale in x and y.
      Transform scaleTfm = new Transform();
      scaleTfm.makeScaleTfm(fScale, fScale, 0.0, 0.0);
      ((Actor)getParent()).applyDynamicTfm(scaleTfm);
    }
    return true;
  }
};
