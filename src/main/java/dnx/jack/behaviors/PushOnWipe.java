/*
 * Transition that slides the parent actor in from outside its own bounds. The Direction property
 * picks the start edge or corner, and resetOffset turns that into a start offset one actor width
 * and/or height away. update refreshes the actor's size and shrinks the offset to zero as time
 * reaches Duration. renderHook then draws the actor through a clipped, translated Graphics at the
 * current offset. A change to Direction or to the actor's size recomputes the start offset.
 */
package dnx.jack.behaviors;

import dnx.jack.Actor;
import dnx.jack.Behavior;
import dnx.jack.JackException;
import dnx.jack.Property;
import dnx.jack.PropertyObserver;
import dnx.jack.RenderContext;
import dnx.jack.ScanFile;
import dnx.jack.Scene;
import dnx.jack.Transition;
import dnx.jack.property.Dimension;
import dnx.jack.property.Position;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.Vector;

public class PushOnWipe extends Behavior
  implements Transition, Cloneable, PropertyObserver {
  static final String _mscr = "Copyright\u0020" +
    "1996-97\u0020Acme\u0020Widgets\u0020Ltd.";
  protected Property direction;
  protected Property duration;
  /**
   * Last measured size of the parent; it starts at zero, so the offsets stay zero until update
   * reads the real size.
   */
  protected Dimension actorDims;
  protected Position start = new Position();
  protected Position offset = new Position();
  /**
   * The offset stored by the last update that returned true, used to tell whether anything moved.
   */
  protected Position lastOff = new Position();
  private Rectangle rect = new Rectangle();

  public PushOnWipe() {
    super("PushOnWipe", 5);
    actorDims = new Dimension(0.,0.,0.);
    // Direction 2 has low nibble 2 and high nibble 0: the actor starts one width to the right with
    // no vertical shift.
    direction.setOrigValue(2L);
    duration.setOrigValue(1000L);
  }

  public void registerBoundProperties(int prio) {
    super.registerBoundProperties(prio);
    direction = registerBoundProperty(prio,"Direction",
                                      true,4,0);
    duration = registerBoundProperty(prio,"Duration",
                                     false,4,0);
  }

  /**
   * Recomputes the start offset when the direction changes.
   */
  public void notifyChange(int kind,Property p) {
    // Change kinds 1 and 2 on Direction trigger a reset; any other change goes to the base class.
    if((kind==2 ||
        kind == 1) &&
       p.getName().equals("Direction")){
      resetOffset();
    }
    else super.notifyChange(kind,p);
  }

  public synchronized void setDuration(int itime) {
    // Non-positive durations become 1, so a duration set here never makes update divide by zero.
    duration.setOrigValue((itime > 0) ? itime : 1);
  }


  public synchronized int getNativeDur() {
    return (int)duration.getOrigLong();
  }

  // The low nibble of the direction selects the horizontal start (a width away),
  // the high nibble the vertical start (a height away).
  protected void resetOffset() {
    // Example: direction 0x21 gives xDir 1 and yDir 0x20, so start is (-width, +height). Nibble
    // values other than 1, 2, 0x10 and 0x20 give zero on that axis.
    int direct = (int)direction.getOrigLong();
    int xDir = (direct & 0x0F);
    int yDir = (direct & 0xF0);
    double FstartX,FstartY;
    if (yDir==0x10) FstartY = -actorDims.getHeight();
    else if (yDir==0x20) FstartY = actorDims.getHeight();
    else FstartY = 0.;
    if (xDir==1) FstartX = -actorDims.getWidth();
    else if (xDir==2) FstartX = actorDims.getWidth();
    else FstartX = 0.;
    start.move(FstartX,FstartY,0.);
    // offset holds the full start position until the next update scales it.
    offset.move(start);
  }


  public synchronized boolean update(int parentTime, float parentRate) {
    super.update(parentTime, parentRate);
    if(parent != null){
      // The parent is measured again on each update; a size change recomputes start so the push
      // covers the new bounds.
      int oldWidth = (int)actorDims.getWidth();
      int oldHeight = (int)actorDims.getHeight();
      parent.getMaxDimensions(actorDims);
      if(actorDims.getWidth() != oldWidth ||
         actorDims.getHeight() != oldHeight) resetOffset();
    }

    int dur = (int)duration.getOrigLong();
    // pathFrac runs from 1 at time 0 down to 0 at time dur. Example: dur 1000, time 250 and start
    // x -400 give 0.75 and an offset x of -300.
    float pathFrac = (float)(dur - time)/(float)dur;
    offset.move(Math.round(start.getX()*pathFrac),
                Math.round(start.getY()*pathFrac),
                0.0);

    // update returns false when the rounded offset is unchanged, and true after storing the new
    // one.
    if (offset.equals(lastOff)) {
      return false;
    } else {
      lastOff.move(offset);
      return true;
    }
  }


  public void renderHook(RenderContext context, Vector stack){
    Actor a = (Actor)getParent();
    a.getExtent(rect);
    Graphics newG;
    // A Scene gets a context placed directly at the offset. Other actors get one clipped to their
    // extent, then translated so the net origin sits at the offset, which draws the actor shifted
    // but clipped to its extent.
    if (a instanceof Scene) {
      newG = context.gc.create((int)offset.getX(), (int)offset.getY(),
                               rect.width, rect.height);
    } else {
      newG = context.gc.create(rect.x, rect.y, rect.width, rect.height);
      newG.translate((int)offset.getX() - rect.x, (int)offset.getY() - rect.y);
    }
    // The sub-context keeps the caller's time and rate and takes the extent's size.
    RenderContext subCtx = new RenderContext(newG,
                                             context.time,
                                             context.rate,
                                             rect.width,
                                             rect.height);
    a.render(subCtx, stack);
    // The derived Graphics is released once the actor has rendered into it.
    newG.dispose();
  }

  public void scan(ScanFile scanFile, Applet applet,
                   Component c, boolean closing,
                   boolean firstPass, boolean secondPass)
    throws JackException {
    try{
      // Only the first pass reads anything; a second pass adds nothing for this behavior.
      if(firstPass) super.scan(scanFile,applet,c,false,true,false);
      if (closing) scanFile.passChar('}');
    }
    catch(IOException e){
      System.out.println("Bad scan for PushOnWipe Behavior: "+e);
      throw new JackException("Bad scan for PushOnWipe Behavior: "+
                                       e.getMessage());
    }
  }


}
