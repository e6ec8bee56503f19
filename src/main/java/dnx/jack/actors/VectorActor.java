package dnx.jack.actors;

import dnx.jack.Actor;
import dnx.jack.JackException;
import dnx.jack.Property;
import dnx.jack.RenderContext;
import dnx.jack.ScanFile;
import dnx.jack.VectorI;
import dnx.jack.property.Cube;
import dnx.jack.property.Position;
import dnx.jack.property.TransformMatrix;
import dnx.jack.vector.CompoundPath;
import dnx.jack.vector.Transform;

import java.awt.Color;
import java.util.Vector;

/**
 * Vector actor.  Draws a shape made of paths, filled and outlined, through
 * its transform, so that vector behaviors can turn it.
 */
public class VectorActor extends Actor
   implements Cloneable, VectorI {


  /***********************************************************************
   * DATA MEMBERS
   */

  // ----- INSTANCE DATA
  private CompoundPath path;

   // --- Property Names
  protected Property fillProp;
  protected Property lineProp;

  /***********************************************************************
   * METHODS
   */

  // Construction, per se

  public VectorActor() {
	super("Vector Actor", "");

    fillProp.setOrigValue(java.awt.Color.gray);
    lineProp.setOrigValue(java.awt.Color.black);
  }

  public void registerBoundProperties(int supportLevel)
  { // Base class properties
    super.registerBoundProperties(supportLevel);

    // our properties
    fillProp = registerBoundProperty(supportLevel, "FillColor", true, 1, 0);
    lineProp = registerBoundProperty(supportLevel, "LineColor", true, 1, 0);
  }

  /***********************************************************************
   * VECTOR ACTOR METHODS
   */

  // Draws the path with its origin at the actor's origin, through finalTfm
  // (the static transform and what the behaviors applied in this update),
  // then the actor's rotation and scale, as in localToPixelMap.
  public void render(RenderContext renderContext,
		     Vector dirtyRects) {
    if (path != null)
    { TransformMatrix m = new TransformMatrix();
      localToPixelMap(m);
      Position o = new Position(0.0, 0.0, 0.0);
      Position x = new Position(1.0, 0.0, 0.0);
      Position y = new Position(0.0, 1.0, 0.0);
      m.transform(o);
      m.transform(x);
      m.transform(y);
      Transform tfm = new Transform(x.getX() - o.getX(), x.getY() - o.getY(),
                                    y.getX() - o.getX(), y.getY() - o.getY(), 0.0, 0.0);
      tfm.makeComposedTfm(finalTfm, tfm);
      path.render(renderContext.gc, (int)getMotionPtX(), (int)getMotionPtY(),
                  tfm, (Color)fillProp.getObjValue(),
                  (Color)lineProp.getObjValue(), 1.0);
    }
  }

  protected void scanMe(ScanFile sf) throws java.io.IOException
  { // done by Actor
    super.scanMe(sf);
    if (sf.tryString("compoundPath"))
    { try
      { path = CompoundPath.scan(sf);
        path.setOwner(this);
      } catch (JackException e)
      { throw new java.io.IOException("Bad scan of compound path!");
      }
    } else
    { path = null;
    }
  }

  /**
   * Scan the contents of the hierarchical node.
   */
  public void scan(ScanFile sf, java.applet.Applet pApplet, java.awt.Component pRoot, boolean fScanFamily, boolean fScanProperties, boolean fSumProperties) throws dnx.jack.JackException
  { try
    { if (fScanProperties)
      { // static properties,the base class will do
        super.scan(sf, pApplet, pRoot, false, true, false);

        // special
        if (sf.tryString("path"))
        { path = CompoundPath.scan(sf);
          path.setOwner(this);
        } else
        { // no path
          path = null;
        }
      }

      // props
      if (fSumProperties)
      { super.scan(sf, pApplet, pRoot, false, false, true);
      }

      // done?
      if (fScanFamily == true)
      { sf.passChar('}');
      }
    } catch (java.io.IOException e)
    { // punt
      throw new JackException("Bad scan for VectorActor: " + e.getMessage());
    }
  }

  /**
   * Finish setup after scanning: the extent is the bounds of the path.
   */
  public void postScan(java.applet.Applet applet, java.awt.Component pRoot)
  { // base for node
    super.postScan( applet, pRoot);

    if (path != null)
    { Cube bounds = new Cube();
      path.unionLocalExtent(bounds);
      localExtent.reshape(bounds);
    }
  }

} // VectorActor class
