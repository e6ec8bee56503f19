package dnx.jack.actors;

import dnx.jack.Actor;
import dnx.jack.Node;
import dnx.jack.Property;
import dnx.jack.PropertyObserver;
import dnx.jack.RenderContext;
import dnx.jack.property.Cube;
import dnx.jack.property.TransformMatrix;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.Toolkit;

/**
 * An actor which displays the current frame rate as text.
 */
public class FrameRateActor extends Actor implements PropertyObserver,
    Cloneable {

  /***********************************************************************
   * CONSTANTS
   */
  static final String _mscr =
  "Copyright 1996-97 Example Corp.";


  // --- Property Names

  public static Property currentFrameRateProp = new Property("CurrentFrameRate", 3);


  // non-replicated properties
  protected Property fontNameProp;
  protected Property fontColorProp;
  protected Property fontSizeProp;
  protected Property fontStyleProp;

  /***********************************************************************
   * DATA MEMBERS
   */
  // Note: declare the replicated properties above

  // ----- INSTANCE DATA

  // non-replicated properties
  private String           fontNameVal;
  private Color            fontColorVal;
  private long             fontSizeVal;
  private long             fontStyleVal;

  // other data
  private Font             font;
  private FontMetrics      fontMetrics;


  /***********************************************************************
   * METHODS
   */

  // ----- CONSTRUCTION

  public FrameRateActor() {
	// The extent set below spans x from -82.5 to 87.5 and y from -11 to 11. currentFrameRateProp
	// is static, so each new instance resets the one shared frame-rate value to 0.0.
	super("Frame Rate Actor", "");

    // Initialize data members
    localExtent.reshape(-75.0-7.5,        // extent origin
                        -11.0,
                        0.0,
                        170.0,            // extent size
                        22.0,
                        0.0 );

    // fix up property values
    currentFrameRateProp.setOrigValue( 0.0 );
    fontNameProp.setOrigValue("Arial");
    fontColorProp.setOrigValue(new Color(0.1F,0.8F,0.8F));
    // FontSize is in points. setFont scales it by 96/72 into pixels, so the default 10 becomes
    // round(13.33) = 13.
    fontSizeProp.setOrigValue(10L);
    fontStyleProp.setOrigValue(0L);
  }

  public void registerBoundProperties(int supportLevel) {
    // Base class properties
    super.registerBoundProperties(supportLevel);

    // our properties
    fontNameProp = registerBoundProperty(supportLevel, "Font", false, 2, 0);
    fontColorProp = registerBoundProperty(supportLevel, "FontColor", false, 1, 0);
    fontSizeProp = registerBoundProperty(supportLevel, "FontSize", false, 4, 0);
    fontStyleProp = registerBoundProperty(supportLevel, "FontStyle", false, 4, 0);
  }

  public void init()
  { setFont();
  }

  public int getMediaDuration() {
    // The display has no natural end, so it reports the largest possible duration.
    return Integer.MAX_VALUE;
  }

  public synchronized boolean update(int timeNow,
                                     float timeScale,
                                     java.util.Vector dirtyRects) {
    // Base update for all actors
    super.update(timeNow, timeScale, dirtyRects);

    // The frame-rate text can change on any frame, so a redraw is always requested.
    return true;  // assume we did something and need redraw
  }

  public void render(RenderContext renderContext,
                     java.util.Vector dirtyRects) {

    Rectangle screenExtent = new Rectangle();
    Cube theBBox = new Cube(localExtent);

    // Reusable structures
    TransformMatrix xform = new TransformMatrix();

    // Get a pointer to the root for this actor, since we are going to map
    // a translation for the bounding box, which - in world coordinates -
    // is simply the location in absroot coords.
    Node theRoot = (Node)getAbsParent();

    // Get the FPS and a formatted string.
    String strFPS = Double.toString( currentFrameRateProp.getDouble() );
    // Keeps two digits after the point. For "12.3456" the point is at index 2, so the cut falls at
    // 5, giving "12.34". Strings already that short are left whole.
    int idxFPSTruncate = strFPS.indexOf('.')+3;

    // paint mode
    renderContext.gc.setPaintMode();

    // Set the font
    if (font != null) // something is seriously wrong, and it can only get better
      renderContext.gc.setFont(font);

    renderContext.gc.setColor(fontColorVal);

    // If we haven't yet set the font metrics, set them now.  Note that the
    // GC has to be set appropriately.
    if (fontMetrics == null ) {
      // Measured once and then reused on later frames. setFont replaces this cached value whenever
      // it runs.
      fontMetrics = renderContext.gc.getFontMetrics(font);
    }

    // copy the bounding box and map it to pixel space
    localToPixelMap(xform);
    xform.transform(theBBox);

    // adjust the point for the font
    int pointAdjust=0;
    if (fontMetrics != null) {
      // drawString puts the baseline at the given y, so adding the ascent moves the text down
      // inside the box. Without metrics, half the box height is used instead.
      pointAdjust = fontMetrics.getAscent();
    } else {
      pointAdjust = (int)(theBBox.getHeight() / 2.0);
    }

    // Subtracting the root's extent origin makes the point relative to the root's pixel area.
    screenExtent.reshape((int)(theBBox.getX() - theRoot.localExtent.getX()),                      // point
                         (int)(theBBox.getY() + pointAdjust - theRoot.localExtent.getY()),
                         (int)(theBBox.getWidth()),                // extent
                         (int)(theBBox.getHeight()));


    // if the FPS string is soo long that it contains a number after the
    // decimal then truncate the string so that a couple of decimals still
    // remain ...
    if (idxFPSTruncate < strFPS.length()) {
      // truncate the string value
      strFPS = strFPS.substring(0, idxFPSTruncate);
    }

    // draw the text
    renderContext.gc.drawString("Time: <nyi>, fps: " + strFPS, screenExtent.x, screenExtent.y);
  }

  // Special routine for updating the cached versions of services and/or
  // properties.
  protected void setFont()
  {
    if (fontNameProp == null)
      return;

    // If a property value is missing, the exception is only logged. The font is then built from
    // the values cached before.
    try {
      fontNameVal = fontNameProp.getStringValue(null);
      fontColorVal = (Color)fontColorProp.getObjValue();
      fontSizeVal = (int)fontSizeProp.getLong();
      fontStyleVal = (int)fontStyleProp.getLong();
    }
    catch (NullPointerException eNull) {
      System.out.println(eNull.toString());
      eNull.printStackTrace();
    }
    // Converts the point size to pixels at 96 per 72, as in the 10 to 13 example. The style value
    // is passed straight through as the AWT style bits.
    font = new Font(fontNameVal, (int)fontStyleVal, Math.round(fontSizeVal*96.0f/72.0f));

    Toolkit toolkit = Toolkit.getDefaultToolkit();

    // If the font object is 'null' then maybe we mispelled the
    // font name or they haven't installed it, just use the
    // first device font as a default ...
    if (font == null) {
      font = new Font(toolkit.getFontList()[0], 0, 12);
      fontNameVal = toolkit.getFontList()[0];

      if (font != null)
        System.out.println("Warning, using a default font: "+fontNameVal);
    }

    // The Font Metrics could fail if the font is not found, so
    // lets get a default device Font, so that everything is still
    // ok ...
    try {
      // If the metrics cannot be had, the first font the toolkit lists is used instead, plain at
      // size 12, and a warning is printed.
      fontMetrics = toolkit.getFontMetrics(font);
    }
    catch ( Exception eMetrics ) {
      font = new Font(toolkit.getFontList()[0], 0, 12);
      fontNameVal = toolkit.getFontList()[0];

      fontMetrics = toolkit.getFontMetrics(font);
      System.out.println("Warning, using a default font: "+fontNameVal);
    }

  }

}
