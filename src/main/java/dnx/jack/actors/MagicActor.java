package dnx.jack.actors;

import dnx.jack.Actor;
import dnx.jack.JackException;
import dnx.jack.Node;
import dnx.jack.Property;
import dnx.jack.PropertyObserver;
import dnx.jack.RenderContext;
import dnx.jack.ScanFile;
import dnx.jack.property.Cube;
import dnx.jack.property.Position;
import dnx.jack.property.TransformMatrix;
import dnx.jack.vector.CompoundPath;
import dnx.jack.vector.Transform;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * Magic actor.  Sprays sparkles, twirlers, bubbles, clouds or smoke,
 * triggered over time or by the mouse.
 */
public class MagicActor extends Actor
   implements Cloneable, PropertyObserver {


  /***********************************************************************
   * CONSTANTS
   */
  // magic numbers
static final String _mscr = "Copyright 1996-97 Example Corp.";

  // how many time ticks to boost the lifespans by
  public static final int TIME_FUDGE = 66;
  // minimum delta time, after which we'll throttle the number of sprays
  public static final int MIN_DELTAT = 20;
  // the maximum number of sparks to put out, at once.
  public static final int MAX_SPARKS = 100;
  // magic number
  public static final int SPARK_OFFSET = 20;
  public static final int SPARK_BASESIZE = 4;
  public static final int RAMP_SIZE = 64;
  public static final int MAX_SIDES = 20;

  // Types of spells that we know about:
  public static final int SPELL_SPARKLES = 100;
  public static final int SPELL_SPARKS = 101;
  public static final int SPELL_TWIRLERS = 102;
  public static final int SPELL_STREAK = 103;
  public static final int SPELL_BUBBLES = 104;
  public static final int SPELL_CLOUDS = 105;
  public static final int SPELL_SMOKE = 106;
  public static final int SPELL_FILLEDBUBBLES = 107;

  // causes
  public static final int CAUSE_ACTORMOVE = 200; // which actor? Or this actor?
  public static final int CAUSE_TIME = 201;
  public static final int CAUSE_MOUSEMOVE = 202;
  /**
   * Spell, cause and relative codes sit in separate hundreds, so one enum property type can hold
   * any of them.
   */
  public static final int CAUSE_MOUSEDRAG = 203;	// while the mouse is down?
  public static final int CAUSE_MOUSEDOWN = 204;

  // relative to
  public static final int RELATIVE_ACTOR = 300;
  public static final int RELATIVE_SCENE = 301;
  public static final int RELATIVE_PLAYER = 302;


  /***********************************************************************
   * STATIC (TYPE)
   */

  /**
   * Get a string out of an enumerated value, as used by an enumerated
   * property.
   */
  public final static String enumToString(int v) {
    switch(v) {
      case SPELL_SPARKLES:
	return "Sparkles";
      case SPELL_SPARKS:
	return "Sparks";
      case SPELL_TWIRLERS:
	return "Twirlers";
      case SPELL_STREAK:
	return "Streak";
      case SPELL_BUBBLES:
	return "Bubbles";
      case SPELL_CLOUDS:
	return "Clouds";
      case SPELL_SMOKE:
	return "Smoke";
      case SPELL_FILLEDBUBBLES:
	return "Bubbles (Filled)";
      case CAUSE_ACTORMOVE:
	return "Actor Movement";
      case CAUSE_TIME:
	return "Over Time";
      case CAUSE_MOUSEMOVE:
	return "MouseMove";
      case CAUSE_MOUSEDRAG:
	return "MouseDrag";
      case CAUSE_MOUSEDOWN:
	return "MouseDown";
      case RELATIVE_ACTOR:
	return "Actor";
      case RELATIVE_SCENE:
	return "Scene";
      case RELATIVE_PLAYER:
	return "Player";
      // yikes, we don't recognize this!
      default:
	// stringToEnum does not map this text back. It returns -1 for it.
	return "ERROR - Unknown enumerated value";
    }
  }

  /**
   * Return the enumeration mapping to the supplied string.
   */
  public final static int stringToEnum(String s) {
    // naive implementation, above...
    if ("Sparkles".equals(s)) {
      return SPELL_SPARKLES;
    } else if ("Sparks".equals(s)) {
      return SPELL_SPARKS;
    } else if ("Twirlers".equals(s)) {
      return SPELL_TWIRLERS;
    } else if ("Streak".equals(s)) {
      return SPELL_STREAK;
    } else if ("Bubbles".equals(s)) {
      return SPELL_BUBBLES;
    } else if ("Clouds".equals(s)) {
      return SPELL_CLOUDS;
    } else if ("Smoke".equals(s)) {
      return SPELL_SMOKE;
    } else if ("Bubbles (Filled)".equals(s)) {
      return SPELL_FILLEDBUBBLES;
    } else if ("Actor Movement".equals(s)) {
      return CAUSE_ACTORMOVE;
    } else if ("Over Time".equals(s)) {
      return CAUSE_TIME;
    } else if ("MouseMove".equals(s)) {
      return CAUSE_MOUSEMOVE;
    } else if ("MouseDrag".equals(s)) {
      return CAUSE_MOUSEDRAG;
    } else if ("MouseDown".equals(s)) {
      return CAUSE_MOUSEDOWN;
    } else if ("Actor".equals(s)) {
      return RELATIVE_ACTOR;
    } else if ("Scene".equals(s)) {
      return RELATIVE_SCENE;
    } else if ("Player".equals(s)) {
      return RELATIVE_PLAYER;
    } else {
      // error?
      return -1;
    }
  }

  /***********************************************************************
   * DATA MEMBERS
   */

  // ----- INSTANCE DATA
  private CompoundPath path;
  // sparks data, if we're spraying sparks
  private int sparks_length = -1;
  /**
   * These arrays form a ring buffer. Live sparks run from sparkTail up to, but not including,
   * sparkHead, oldest first.
   */
  private int[] spark_x, spark_y, spark_age, spark_size;
  private int sparkHead, sparkTail, sparkCount;

  // is something dirty?
  private Rectangle boundRect = new Rectangle();

  // get value from property
  private int incantation;
  private int cause;
  private int relative;
  private int maxage;
  private double xv, yv;
  private int deltaclamp;
  private Color glow, gleam;
  private Color[] ramp = new Color[RAMP_SIZE];

   // --- Property Names
  protected Property incantationProp;
  protected Property causeProp;
  protected Property relativeProp;
  protected Property lifespan;
  protected Property size;
  protected Property birthrate;
  protected Property gravity;
  protected Property wind;
  protected Property glowProp;
  protected Property gleamProp;

  // do we need to regenerate the paths?
  boolean fNeedRegen = false;

  // time of the previous update
  private int lastTime = -1;

  /***********************************************************************
   * METHODS
   */

  // Construction, per se

  public MagicActor() {
	super("Magic Actor", "");

    // Initialize data members
    localExtent.reshape(-25.0,	// extent origin
                        -25.0,
                        0.0,
                        50.0,	// extent size
                        50.0,
                        0.0 );
    // The properties hold the display strings, not the codes.
    incantationProp.setOrigValue(enumToString(SPELL_SPARKLES));
    causeProp.setOrigValue(enumToString(CAUSE_TIME));
    relativeProp.setOrigValue(enumToString(RELATIVE_SCENE));
    lifespan.setOrigValue((long)5);
    size.setOrigValue((long)10);
    birthrate.setOrigValue((long)10);
    gravity.setOrigValue((long)0);
    wind.setOrigValue((long)0);
    glowProp.setOrigValue(java.awt.Color.blue);
    gleamProp.setOrigValue(java.awt.Color.white);
  }

  public void registerBoundProperties(int supportLevel)
  { // Base class properties
    super.registerBoundProperties(supportLevel);

    // our properties
    incantationProp = registerBoundProperty(supportLevel, "Incantation", true, 2, 0);
    causeProp = registerBoundProperty(supportLevel, "Cause", true, 2, 0);
    relativeProp = registerBoundProperty(supportLevel, "Relative", true, 2, 0);
    lifespan = registerBoundProperty(supportLevel, "Lifespan", true, 4, 0);
    size = registerBoundProperty(supportLevel, "Size", true, 4, 0);
    birthrate = registerBoundProperty(supportLevel, "Birthrate", true, 4, 0);
    gravity = registerBoundProperty(supportLevel, "Gravity", true, 4, 0);
    wind = registerBoundProperty(supportLevel, "Wind", true, 4, 0);
    glowProp = registerBoundProperty(supportLevel, "GlowColor", true, 1, 0);
    gleamProp = registerBoundProperty(supportLevel, "GleamColor", true, 1, 0);
  }

  public void notifyChange(int stage,
                           Property p) {
    super.notifyChange(stage, p);

    if (p == incantationProp)
    { incantation = stringToEnum(incantationProp.getStringValue(null));
      fNeedRegen = true;
    }
    else if (p == causeProp)
    { cause = stringToEnum(this.causeProp.getStringValue(null));
    }
    else if (p == relativeProp)
    { relative = stringToEnum(this.relativeProp.getStringValue(null));
    }
    else if (p == lifespan)
    { syncLifespanToProp(stage);
    }
    else if (p == birthrate)
    { syncBirthrateToProp(stage);
    }
    else if (p == glowProp)
    { this.glow = (java.awt.Color)glowProp.getObjValue();
      // The ramp is rebuilt only at stage 2. Other stages just cache the color.
      if (stage == 2)
      { this.makeRamp();
      }
    }
    else if (p == gleamProp)
    { this.gleam = (java.awt.Color)gleamProp.getObjValue();
      if (stage == 2)
      { this.makeRamp();
      }
    }
    else if (p == wind)
    { xv = this.wind.getLong()/(double)TIME_FUDGE;
      fNeedRegen = true;
    }
    else if (p == gravity)
    { yv = -this.gravity.getLong()/(double)TIME_FUDGE;
      fNeedRegen = true;
    }
  }

  // special routine for updating the cached versions of
  // interesting attributes.

  private void syncIncantationToProp(int stage)
  { incantation = stringToEnum(incantationProp.getStringValue(null));
    fNeedRegen = true;
  }
  private void syncLifespanToProp(int stage)
  { maxage = (int)lifespan.getLong();
    // Integer math. Lifespan 5 gives 5*5/2 = 12, times 66 = 792 ticks.
    maxage = maxage*maxage/2;
    // assume 15 fps - argh...
    maxage *= TIME_FUDGE;
    fNeedRegen = true;
  }
  private void syncWindToProp(int stage)
  { xv = wind.getLong()/(double)TIME_FUDGE;
    fNeedRegen = true;
  }
  private void syncGravityToProp(int stage)
  { yv = -gravity.getLong()/(double)TIME_FUDGE;
    fNeedRegen = true;
  }

  private void syncGlowToProp(int stage)
  { glow = (java.awt.Color)glowProp.getObjValue();
    if (stage == 2)
    { this.makeRamp();
    }
  }
  private void syncGleamToProp(int stage)
  { gleam = (java.awt.Color)gleamProp.getObjValue();
    if (stage == 2)
    { this.makeRamp();
    }
  }

  private void syncBirthrateToProp(int stage)
  { double dt = (20 - (int)birthrate.getLong())/20.0; // 0.0-1.0
    deltaclamp = (int)(dt*dt*dt*dt*4000.0 + MIN_DELTAT);
  }

  private void syncCauseToProp(int stage)
  { this.cause = stringToEnum(this.causeProp.getStringValue(null));
  }
  private void syncRelativeToProp(int stage)
  { this.relative = stringToEnum(this.relativeProp.getStringValue(null));
  }

  /***********************************************************************
   * MAGIC ACTOR METHODS
   */

  public void init() {
    this.initSparks(true);
  }

  public int getMediaDuration() {
    return Integer.MAX_VALUE; // don't finish
  }

  public synchronized boolean update(int timeNow,
                                     float timeScale,
                                     java.util.Vector dirtyRects) {
    // Base update for all actors
    boolean changed = super.update(timeNow, timeScale, dirtyRects);
    int deltaT;
    Actor a;

    // The first update only records the time and empties the buffer, so no backlog of sparks is
    // born.
    if (lastTime < 0) {
      lastTime = time;
      initSparks(false);
    }
    // The clock went back to zero, so all sparks are dropped and the time base restarts.
    if (time == 0 && lastTime != 0) { // loop has occurred
      initSparks(false);
      lastTime = 0;
    }
    deltaT = time - lastTime;
    if (deltaT != 0) {
      // The absolute value keeps ages rising even if time steps backwards.
      if (ageSparks(Math.abs(deltaT))) changed = true;
      // look at the cause
      switch(cause) {
        case CAUSE_ACTORMOVE:
        case CAUSE_TIME:
	  if (this.possiblyAddSparks()) changed = true;
	  break;
        case CAUSE_MOUSEMOVE:
        case CAUSE_MOUSEDRAG:
        case CAUSE_MOUSEDOWN:
	  // mouse causes are handled in handleEvent()
	  break;
      }
    }

    // lastTime must be updated after the loop check above has read it.
    lastTime = time;

    if (changed && dirtyRects != null) {
      a = (Actor)getParent();
      Cube theBBox = new Cube(a.localExtent);
      TransformMatrix xform = new TransformMatrix();

      // Organize the location based on the type of actor positioning that
      // the parent needs to do ...
      a.localToPixelMap(xform);
      xform.transform( theBBox );

      // Get a pointer to the "absRoot" object, since we are going to map a
      // translation and resolution for the bounding box ...
      Node theRoot = (Node)getAbsParent();

      // The dirty area is the parent's whole extent in root-relative pixels. The same Rectangle
      // object is added on every call.
      boundRect.reshape((int)(theBBox.getX() - theRoot.localExtent.getX()),                      // point
                        (int)(theBBox.getY() - theRoot.localExtent.getY()),
                        (int)(theBBox.getWidth()),                // extent
                        (int)(theBBox.getHeight()));

      dirtyRects.addElement(boundRect);
    }

    return changed;  // assume we did something and need redraw
  }


  // local position of the previous handleEvent()
  private Position handleEventPos = new Position();
  private Position renderPos = new Position();
  private int lastbirth = -1;

  public boolean handleEvent(java.awt.Event evt)
  {
    // catch mouse down
    if (evt.id == java.awt.Event.MOUSE_DOWN && cause == CAUSE_MOUSEDOWN)
    { pixelToLocalPos(evt.x, evt.y, handleEventPos);
      int x = (int)handleEventPos.getX();
      int y = (int)handleEventPos.getY();
      // add a spark, now
      if ( throttleBirth() && this.addSpark( x, y ) ) lastbirth = this.time;
      // consume the event
      return true;
    }
    // catch mouse drag
    else if (evt.id == java.awt.Event.MOUSE_DRAG && cause == CAUSE_MOUSEDRAG)
    { pixelToLocalPos(evt.x, evt.y, handleEventPos);
      int x = (int)handleEventPos.getX();
      int y = (int)handleEventPos.getY();
      // add a spark, now
      if ( throttleBirth() && this.addSpark( x, y ) ) lastbirth = this.time;
      // consume the event
      return true;
    }
    // catch mouse moved
    else if (evt.id == java.awt.Event.MOUSE_MOVE && cause == CAUSE_MOUSEMOVE)
    { pixelToLocalPos(evt.x, evt.y, handleEventPos);
      int x = (int)handleEventPos.getX();
      int y = (int)handleEventPos.getY();
      // add a spark, now
      if ( throttleBirth() && this.addSpark( x, y ) ) lastbirth = this.time;
      // consume the event
      return true;
    }
    // otherwise, use the default behavior
    else
    { return super.handleEvent( evt );
    }
  }


  public void render(RenderContext renderContext,
		     Vector dirtyRects) {
    int i;
    double incFactor, incAngle;
    Transform tfm1 = new Transform(), tfm2 = new Transform();
    // The loop ends at sparkHead. An empty buffer has head == tail and draws nothing.
    for(i = sparkTail; i != sparkHead; i = (i+1)%sparks_length) {
      int x = spark_x[i];
      int y = spark_y[i];
      int ss = spark_size[i];
      int age = spark_age[i];
      // add wind offset
      x += (int)(xv*age);
      y += (int)(yv*age);
      java.awt.Color c1 = null, c2 = null;
      // age2 is the life fraction, capped at 1. It picks ramp entries 0..63 and drives the
      // shrinking and growing sizes.
      double age2 = age/(double)maxage;
      if (age2 > 1.0) age2 = 1.0;
      if (path != null) {
	// okay, render the path
	incFactor = 1.0;
	incAngle = 0;
	switch(incantation) {
	  case SPELL_TWIRLERS:
	    // Twirlers also get a rotation that grows by 1 for every 132 ticks of age, then fall
	    // through to take the sparkle size and colors.
	    incAngle = age/(double)(TIME_FUDGE*2);
	    // fallthrough
	  case SPELL_SPARKLES:
	    incFactor = ss*(1-age2);
	    c1 = gleam;
	    c2 = glow;
	    break;
	  case SPELL_BUBBLES:
	    c2 = glow;
	    incFactor = ss;
	    break;
	  case SPELL_CLOUDS:
	    incFactor = ss;
	    c1 = c2 = ramp[(int)(age2*(RAMP_SIZE-1))];
	    break;
	  case SPELL_SMOKE:
	    incFactor = ss*age2;
	    c1 = c2 = ramp[(int)(age2*(RAMP_SIZE-1))];
	    break;
	  case SPELL_FILLEDBUBBLES:
	    c2 = glow;  // glow
	    c1 = gleam; // gleam
	    incFactor = ss;
	    break;
	  // Sparks and streaks keep scale 1, no rotation and null colors.
	  case SPELL_SPARKS:
	    break;
	  case SPELL_STREAK:
	    break;
	}
	// render the thing
	tfm1.makeScaleTfm(incFactor,
			  incFactor,
			  0,0);
	tfm2.makeRotationTfm(incAngle,
			  0,0);
	tfm2.makeComposedTfm(tfm2, tfm1);
	renderPos.move((double)x, (double)y, (double)0);
	switch(relative) {
	  // Scene-relative sparks are stored in parent coordinates by addSparkAt, so they must be
	  // mapped through the parent. Player-relative sparks are used as stored.
	  case RELATIVE_SCENE:
	    // map x and y coords onto our parent
	    ((Actor)getParent()).localToPixelPos(renderPos);
	    break;
	  case RELATIVE_ACTOR:
	    // map into local positioning.
	    localToPixelPos(renderPos);
	    break;
	  case RELATIVE_PLAYER:
	    break;
	}

        // get the rectangle
        Node theRoot = (Node)getAbsParent();
        x = (int)(renderPos.getX() - theRoot.localExtent.getX());
        y = (int)(renderPos.getY() - theRoot.localExtent.getY());
	path.render(renderContext.gc, x, y, tfm2, c1, c2, 1.0);
      } else {
	// render a default representation
	renderContext.gc.setColor(glow);
	renderContext.gc.drawLine(x, y, x, y);
      }
    }
  }

  private void makeRamp() {
    Color c = this.glow, c2 = this.gleam;
    int i;
    // don't make a ramp unless we can do it correctly
    if (c != null && c2 != null) {
      int r = c.getRed(), g = c.getGreen(), b = c.getBlue();
      int r2 = c2.getRed(), g2 = c2.getGreen(), b2 = c2.getBlue();
      // Each step is 1/64 of the gap, so the last entry stops one step short of gleam. For red 0
      // to 255, ramp[63] is 251.
      double dr = (r2-r)/(double)RAMP_SIZE;
      double dg = (g2-g)/(double)RAMP_SIZE;
      double db = (b2-b)/(double)RAMP_SIZE;
      for(i = 0; i < RAMP_SIZE; i++) {
	ramp[i] = new Color((int)(r+dr*i),
			   (int)(g+dg*i),
			   (int)(b+db*i));
      }
    }
  }

  private boolean ageSparks(int deltaT) {
    int i;
    boolean anyLive = false;
    for(i = sparkTail; i != sparkHead; i = (i+1)%sparks_length) {
      anyLive = true;
      spark_age[i] += deltaT;
      // Only the tail can be removed, and sparks are stored oldest first. After a kill the loop
      // moves onto the new tail, so a run of expired sparks goes in one pass.
      if (spark_age[i] > maxage && i == sparkTail) {
	// off with its head!
	this.killSpark();
      }
    }
    return anyLive;
  }

  // sparks
  private void initSparks(boolean fReset) {
    synchronized(this) {
      if (fReset || sparks_length == -1)
      { sparks_length = MAX_SPARKS+1;
        spark_x = new int[sparks_length];
        spark_y = new int[sparks_length];
        spark_age = new int[sparks_length];
        spark_size = new int[sparks_length];
      }
      sparkHead = sparkTail = sparkCount = 0;
    }
  }

  private boolean possiblyAddSparks() {
    boolean added = false;
    // Each pass takes one deltaclamp of elapsed time. With a clamp of 270 and a gap of 1000, three
    // sparks are born. The loop stops at the clamp or when the buffer is full.
    while(this.throttleBirth() && this.addSpark()) {
      // clear the birth event
      added = true;
    }
    return added;
  }

  // add a single spark
  private boolean possiblyAddSpark() {
    if (throttleBirth() && this.addSpark()) {
      this.lastbirth = this.time;
      return true;
    } else {
      return false;
    }
  }

  private boolean possiblyAddSparks(int x, int y) {
    boolean added = false;
    while(this.throttleBirth() && this.addSpark(x, y)) {
      // clear the birth event
      added = true;
    }
    return added;
  }

  private boolean possiblyAddSpark(int x, int y) {
    if (throttleBirth() && this.addSpark(x, y)) {
      this.lastbirth = this.time;
      return true;
    } else {
      return false;
    }

  }

  // check the birth throttle
  private boolean throttleBirth() {
    int now = this.time;
    // check the time
    int deltaT = now - lastbirth;
    // time went backwards: restart the throttle
    if (deltaT < 0)
    { lastbirth = now; return false; }
    // if we're greater than max, we are throttled, however
    // I'll clip the deltat so that we don't go foobar.
    if (deltaT > deltaclamp)
    { lastbirth += deltaclamp; return true; } else {return false; }
  }

  // reset the throttle
  private void resetThrottle() {
    lastbirth = this.time;
  }

  // fun with placement

  private boolean addSpark() {
    // get the point at a particular place
    return addSparkAt((int)(localExtent.getX() + Math.random()*localExtent.getWidth()),
		      (int)(localExtent.getY() + Math.random()*localExtent.getHeight()));
  }
  private boolean addSpark(int x, int y) {
    // add a little spray to the place
    return addSparkAt(x + (int)((Math.random()-0.5)*SPARK_OFFSET),
		      y + (int)((Math.random()-0.5)*SPARK_OFFSET));
  }
  private boolean addSparkAt(int x, int y) {
    // add a little bit of randomness
    long ss;
    // Size 10 gives dss 1, so the size is 4 plus 0..9. Size 20 gives 4 plus 0..39.
    float dss = size.getLong()/10.0F;
    ss = (int)(Math.random()*(dss*dss*10.0F));
    ss += SPARK_BASESIZE;
    // alter position according to reference
    switch(relative) {
      case RELATIVE_ACTOR:
	// already in actor coords
	break;
      case RELATIVE_SCENE:
	// map into parent positioning.
	Position p = new Position(x, y, 0.0);
	// Maps only one level up, matching the parent mapping used for scene sparks in render.
	localToParentPos( p );	// don't go to actor's parent, to be consistent
	x = (int)(p.getX());
	y = (int)(p.getY());
	break;
      case RELATIVE_PLAYER:
	break;
    }

    synchronized(this) {
      // Full at MAX_SPARKS. The new spark is dropped and false is returned, which ends the birth
      // loops.
      if (sparkCount < MAX_SPARKS) {
        // add!
        spark_x[sparkHead] = x;
        spark_y[sparkHead] = y;
        spark_age[sparkHead] = 0;
        spark_size[sparkHead] = (int)ss;
        sparkCount++;
        sparkHead = (sparkHead+1)%sparks_length;
      } else {
	// no sparks to add
        return false;
      }
    }
    return true;
  }
  private void killSpark() {
    // okay, try to delete it
    synchronized(this) {
      sparkTail = (sparkTail + 1)%sparks_length;
      sparkCount--;
    }
  }

  protected void scanMe(ScanFile sf) throws java.io.IOException
  { // done by Actor
    super.scanMe(sf);
    // The path is optional. Without it, path is cleared and render uses the one-pixel form.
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
  { // bias this towards actors that have a single compoundPath property that
    // we can use for our rendering.
    try
    { if (fScanProperties)
      { // static properties,the base class will do
        // The order follows the file: static properties, then the optional path token, then summed
        // properties, then the closing brace.
        super.scan(sf, pApplet, pRoot, false, true, false);

        // special
        if (sf.tryString("path"))
        { path = CompoundPath.scan(sf);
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
      // IO errors are rethrown as JackException with the original message.
      throw new JackException("Bad scan for MagicActor: " + e.getMessage());
    }
  }

  /**
   * Finish setup after scanning: load the cached values from the
   * properties.
   */
  public void postScan(java.applet.Applet applet, java.awt.Component pRoot)
  { // base for node
    super.postScan( applet, pRoot);

    // force load of properties - just for good measure
    incantation = stringToEnum(this.incantationProp.getStringValue(null));
    fNeedRegen = true;
    cause = stringToEnum(this.causeProp.getStringValue(null));
    relative = stringToEnum(this.relativeProp.getStringValue(null));
    this.syncLifespanToProp(2);
    this.syncBirthrateToProp(2);
    glow = (java.awt.Color)glowProp.getObjValue();
    this.makeRamp();
    gleam = (java.awt.Color)gleamProp.getObjValue();
    // The ramp needs both colors. This second call, made once gleam is loaded, is the one that can
    // build it.
    this.makeRamp();
    xv = this.wind.getLong()/(double)TIME_FUDGE;
    fNeedRegen = true;
    yv = -this.gravity.getLong()/(double)TIME_FUDGE;
    fNeedRegen = true;
  }

} // MagicActor class
