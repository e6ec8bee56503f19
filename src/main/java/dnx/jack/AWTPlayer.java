package dnx.jack;

import dnx.jack.actors.FrameRateActor;
import dnx.jack.property.Dimension;

import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;
import java.io.PrintStream;
import java.util.Vector;

public class AWTPlayer extends Canvas implements Player, Runnable, ImageObserver {

	static final String _mscr =
			"Copyright 1996-97 Example Software Ltd.";

	// Splash image attributes
	public static final int SPLASH_STRETCH = 0; // Stretch to panel bounds
	public static final int SPLASH_CENTER  = 1; // Center in panel
	public static final int SPLASH_PLACE   = 2; // Place at given x,y coordinates
	
	// Basic things we must have
	protected String name;
	protected Scene scene;
	protected LMAnimation myAnim;
	public Applet aplt;

	// Used for animation info
	protected Thread animThread;
	private long timeBase;	 // System time in milliseconds where play begins
	private long nextTime;	 // Next system time target for play
	private long offset;		    // Last known offset within animation from timeBase (for pausing)
	protected boolean fPlaying = false;

	protected boolean fLockAt00 = false;
	
	protected int paneWidth, paneHeight;
	protected int sceneWidth, sceneHeight;
	protected int sceneXInset, sceneYInset;	
	protected int sceneMinInset;
	protected static Color defaultBGColor = Color.black;
	protected Color backgroundColor = Color.black;

	protected int accumulateTime;
	protected long sleepCount = 4;
	
	protected float updateRate;
	protected int   CPUsleep;
	protected int   tlDuration;
	protected boolean fNeedRefill = true;
	
	protected boolean fInnerCallPaint = false;
	protected boolean fForceUpdate = false;
	protected boolean fForceRepaint = false;
	
	// variables for supporting splash images
	protected Image splashImage;
	protected int splashAlign = 0;
	protected int splashPosX, splashPosY;	// Position of splash image
	protected int splashImWidth, splashImHeight;
	protected String splashString;
	protected Color  splashTextColor = Color.white;
	protected Font splashFont;
	
	private int animpercent;
	private int statusX = 10;
	private int statusY;
	private int statusWidth;
	Vector statusVector = new Vector(20, 10);
	int [] statusInts;
	Vector splashVector = new Vector();

	private int numfiles = -1;

	private boolean showSplashStr = true;
	private boolean showStatusBar = true;
	private boolean showFileStatus = false;
	
	protected int fCount;
	protected long stTime;
	
	// This count is used to count 'frames' to get 'frame-rate'
	private int frameCount;
	
	// JACK file header string 
	protected static final String headerString = new String("//JACK V2.00 scene description");

	public static final boolean disallowPublishing = false;
	
	// Support for updating current frame-rate
	private static Property currentFrameRateProp = lookforFrameRateProp();

	// Last splash string whose background area was fully cleared
	private String lastSplash;

	// Key events are not handled here
	public boolean keyDown(Event event, int key) {
		// Returning false leaves key events unconsumed.
		return false;
	}

	// Return the textual name of an event, or null if it has none
	public static final String eventToString(Event event) {
		// Masking drops the low four bits, so ids differing only there map to the same name. Ids
		// not matched in the masked range fall through to the plain AWT ids below.
		switch (event.id & 0x1fff0) {
			case 65536:
				return Player.idStr_PAUSE_PLAYER;
			case 65552:
				return Player.idStr_UNPAUSE_PLAYER;
			case 65568:
				return Player.idStr_TOGGLE_PAUSE_PLAYER;
			case 65584:
				return Player.idStr_PASS_EVENT;
			case 65792:
				return Player.idStr_TURNOFF;
			case 66048:
				return Player.idStr_TURNON;
			case 66304:
				return Player.idStr_SWITCH_TO;
			case 67584:
				return Player.idStr_RESTART;
			case 67840:
				return Player.idStr_STARTING;
			case 68096:
				return Player.idStr_STOPPING;
			case 68352:
				return Player.idStr_EXTERNAL;
			case 131056:
				if (event.arg != null) {
					// A custom event's name carries its argument in quotes.
					return Player.idStr_CUSTOM + " \"" + event.arg + "\"";
				}
				return Player.idStr_CUSTOM;
			default:
				switch (event.id) {
					case 403:
						// Printable keys carry the character itself
						if (event.key >= 32 && event.key <= 126) {
							return Player.idStr_KEY + " \"" + (char) event.key + "\"";
						}
						if (event.key == Event.ESCAPE) {
							return Player.idStr_ESC;
						}
						if (event.key == Event.BACK_SPACE) {
							return Player.idStr_BS;
						}
						break;
					case Event.MOUSE_DOWN:
						return Player.idStr_MOUSE_DOWN;
					case Event.MOUSE_UP:
						return Player.idStr_MOUSE_UP;
					case Event.MOUSE_MOVE:
						return Player.idStr_MOUSE_MOVE;
					case Event.MOUSE_ENTER:
						return Player.idStr_MOUSE_ENTER;
					case Event.MOUSE_EXIT:
						return Player.idStr_MOUSE_EXIT;
					case Event.MOUSE_DRAG:
						return Player.idStr_MOUSE_DRAG;
					case Event.HOME:
						return Player.idStr_HOME;
					case Event.END:
						return Player.idStr_END;
					case Event.UP:
						return Player.idStr_UP;
					case Event.DOWN:
						return Player.idStr_DOWN;
					case Event.LEFT:
						return Player.idStr_LEFT;
					case Event.RIGHT:
						return Player.idStr_RIGHT;
					default:
						break;
				}
				return null;
		}
	}

	// Build an event from its textual name; 'arg' is used for switch-to, custom and key events
	public static final Event eventFromString(String name, String arg) {
		int id = 0;
		String eventArg = null;
		char key = '\0';
		if (name.equalsIgnoreCase(Player.idStr_PAUSE_PLAYER)) {
			id = 65536;
		} else if (name.equalsIgnoreCase(Player.idStr_UNPAUSE_PLAYER)) {
			id = 65552;
		} else if (name.equalsIgnoreCase(Player.idStr_TOGGLE_PAUSE_PLAYER)) {
			id = 65568;
		} else if (name.equalsIgnoreCase(Player.idStr_PASS_EVENT)) {
			id = 65584;
		} else if (name.equalsIgnoreCase(Player.idStr_ENABLE)) {
			id = 66048;
		} else if (name.equalsIgnoreCase(Player.idStr_DISABLE)) {
			id = 65792;
		} else if (name.equalsIgnoreCase(Player.idStr_TURNON)) {
			id = 66048;
		} else if (name.equalsIgnoreCase(Player.idStr_TURNOFF)) {
			id = 65792;
		} else if (name.equalsIgnoreCase(Player.idStr_SWITCH_TO)) {
			id = 66304;
			eventArg = arg;
		} else if (name.equalsIgnoreCase(Player.idStr_RESTART)) {
			id = 67584;
		} else if (name.equalsIgnoreCase(Player.idStr_STARTING)) {
			id = 67840;
		} else if (name.equalsIgnoreCase(Player.idStr_STOPPING)) {
			id = 68096;
		} else if (name.equalsIgnoreCase(Player.idStr_EXTERNAL)) {
			id = 68352;
		} else if (name.equalsIgnoreCase(Player.idStr_CUSTOM)) {
			id = 131056;
			eventArg = arg;
		} else if (name.equalsIgnoreCase(Player.idStr_MOUSE_UP)) {
			id = Event.MOUSE_UP;
		} else if (name.equalsIgnoreCase(Player.idStr_MOUSE_DOWN)) {
			id = Event.MOUSE_DOWN;
		} else if (name.equalsIgnoreCase(Player.idStr_MOUSE_DRAG)) {
			id = Event.MOUSE_DRAG;
		} else if (name.equalsIgnoreCase(Player.idStr_MOUSE_ENTER)) {
			id = Event.MOUSE_ENTER;
		} else if (name.equalsIgnoreCase(Player.idStr_MOUSE_EXIT)) {
			id = Event.MOUSE_EXIT;
		} else if (name.equalsIgnoreCase(Player.idStr_MOUSE_MOVE)) {
			id = Event.MOUSE_MOVE;
		} else if (name.equalsIgnoreCase(Player.idStr_UP)) {
			id = Event.UP;
		} else if (name.equalsIgnoreCase(Player.idStr_DOWN)) {
			id = Event.DOWN;
		} else if (name.equalsIgnoreCase(Player.idStr_LEFT)) {
			id = Event.LEFT;
		} else if (name.equalsIgnoreCase(Player.idStr_RIGHT)) {
			id = Event.RIGHT;
		} else if (name.equalsIgnoreCase(Player.idStr_HOME)) {
			id = Event.HOME;
		} else if (name.equalsIgnoreCase(Player.idStr_END)) {
			id = Event.END;
		} else if (name.equalsIgnoreCase(Player.idStr_ESC)) {
			id = 403;
			key = '\u001b';
		} else if (name.equalsIgnoreCase(Player.idStr_BS)) {
			id = 403;
			key = '\b';
		} else if (name.equalsIgnoreCase(Player.idStr_KEY)) {
			id = 403;
			// A KEY event needs a non-empty arg; only its first character is used.
			key = arg.charAt(0);
		}
		// An unknown name gives null; the event has no target and zero time.
		if (id != 0) {
			return new Event(null, 0L, id, 0, 0, key, 0, eventArg);
		}
		System.out.println("Player.eventFromString: Found NO match for: " + name);
		return null;
	}
	
	public Component getPlayerComponent() {
		return this;
	}
	
	/**
	 *	Lock window to be at 0,0 ?
	 */
	public void setLockAt00( boolean b ) {
		fLockAt00 = b;
	}
	
// Player implementation (SUN event wrappers):

	public synchronized void setBackgroundColor(Color c) {
		if (c != null) {
			backgroundColor = c;
			setBackground(backgroundColor);
			fNeedRefill = true;
		}
	}
	
	public synchronized Color getBackgroundColor() {
		return backgroundColor;
	}

	public synchronized void setSplashImage(Image splashImage, int align, int x, int y) {
		this.splashImage = splashImage;
		this.splashAlign = align;
		this.splashPosX = x;
		this.splashPosY = y;
	}
	
	public synchronized void showSplashString(String str, Color c) {
		splashString = str;
		splashTextColor = c;
		if ( isVisible() ) {
			repaint();
		}
	}
	
	protected void paintSplash(Graphics g) {
		// Paint background color
		java.awt.Dimension d = size();

		// Compares references, so an equal but new string object clears again. lastSplash is
		// recorded only when the clip reaches the bottom of the text band, so a partial repaint
		// clears the band again next time.
		if ( splashString != null && splashString != lastSplash ) {
					
			g.setColor(backgroundColor);
			int textY, textHeight;
			if (splashImage != null) {
				// With an image, only a 25 px band from 40 to 15 px above the bottom is cleared,
				// around the text baseline at height - 25. Without an image, the whole height is
				// cleared.
				textY = d.height - 40;
				textHeight = 25;
			} else {
				textY = 0;
				textHeight = d.height;
			}
			Rectangle r = g.getClipRect();
			if ( r.y + r.height >= textY + textHeight ) {
				lastSplash = splashString;
			}
			g.fillRect(0, textY, d.width,  textHeight); 
		}
		// Paint splash image
		if (splashImage != null) {
			if (splashAlign == SPLASH_STRETCH) {
				g.drawImage(splashImage, 0, 0, d.width, d.height, this);
			} else {
				// Totally ad hoc test for loaded image
				if (splashImWidth <= 0) {
					splashImWidth = splashImage.getWidth(this);
				}
				if (splashImHeight <= 0) {
					splashImHeight = splashImage.getHeight(this);
				}
				if (splashAlign == SPLASH_CENTER) {
					// Test for having width/height
					if (splashImWidth > 0 && splashImHeight > 0) {
						// For example, a 400 px pane and a 100 px image give x = 150. An image
						// larger than the pane is pinned to 0.
						splashPosX = (d.width - splashImWidth) / 2;
						if (splashPosX < 0) {
							splashPosX = 0;
						}
						splashPosY = (d.height - splashImHeight) / 2;
						if (splashPosY < 0) {
							splashPosY = 0;
						}
					} else {
						splashPosX = splashPosY = 0;
					}
				}
				g.drawImage(splashImage, splashPosX, splashPosY, this);
			}
		}
		
		// Paint textual splash string
		if (splashString == null)
			return;
		g.setColor(splashTextColor);
		g.setFont(splashFont);
		g.drawString(splashString, 10, d.height - 25);
	}

	public boolean imageUpdate(Image img,
                            int infoflags,
                            int x,
                            int y,
                            int width,
                            int height) {
		if ( isVisible() ) {
			repaint(10);
		}
		// Returning false stops further imageUpdate calls once the whole image has arrived.
		if ((infoflags & ALLBITS) == ALLBITS) {
			return false;
		}
		return true;
	}

   /**
    *	Sets the Scene to which this Player is tied.
    *
    *	@param  scene  The scene to which this Player is tied.
    */
	public void setScene( Scene scene ) {
		// The old scene stops updating before the new one is installed; the next tick re-enables
		// updating on the new scene.
		if (this.scene != null) {
			this.scene.setUpdating(false);
		}
		synchronized(this) {
			this.scene = scene;
			fForceUpdate = true;
			fForceRepaint = true;
		}
	}
	
   /**
    *	Set the update rate for the Timeline associated with this Player.
    *	
    *	@param	rate		The update rate.
    */
	public void setUpdateRate( float rate ) {
		updateRate = rate;
		CPUsleep = 100 - (int) rate;
	}
	
   /**
    *	Get the update rate for the Timeline associated with this Player.
    *
    *	@return	the update rate
    */
	public float getUpdateRate() {
		return updateRate;
	}

   /**
    *	Get the current size of the Player panel.
    *	
    *   @return  the current player panel size
    */
	public java.awt.Dimension preferredSize() {
		return new java.awt.Dimension(paneWidth, paneHeight);
	}
	
	public void completeInit() {
		resetSceneDur();
		resetSceneDims();
	}
	
   /**
    *   Reset the Scene duration from the Scene's current simple duration.
    */
	public void resetSceneDur() {
		tlDuration = scene.getSimpleDur();
		resetRunTimer();
		fForceUpdate = true;
		fForceRepaint = true;
	}

   /**
    *   Reset the Scene dimensions from the Scene's current extent.
    */
	private Dimension dims = new Dimension();
	public void resetSceneDims() {
		if (animThread.isAlive()) {
			// If running then this will be called soon
			fMustResize = true;
			return;
		}
		resetSceneDims_int();
	}
	private void resetSceneDims_int() {
		int sX, sY;
		if (Node.oldTrans()) {
			scene.getMaxDimensions(dims);
			sX = (int) dims.getWidth();
			sY = (int) dims.getHeight();
		} else {
			sX = (int) scene.localExtent.getWidth();
			sY = (int) scene.localExtent.getHeight();
		}
		
		synchronized (this) {
			if ( sceneWidth != sX || sceneHeight != sY ) {
				sceneWidth = sX;
				sceneHeight = sY;
				resetSize(paneWidth, paneHeight);
				// If not onscreen, forget it!
				if ( isDisplayable()) {
					// Otherwise, kill our old osImage/gc, remake them
					try {
						createOffscreenBuffer();
					} catch (JackException e) {
					}
				}
			}
			fForceUpdate = true;
			fForceRepaint = true;
			fMustResize = false;
		}
	}
	private void resetSize(int x, int y) {
		paneWidth = x;
		paneHeight = y;
		// Adding 1 rounds an odd gap up. A 401 px pane with a 300 px scene gives an inset of 51. A
		// scene larger than the pane gets 0.
		sceneXInset = (x - sceneWidth + 1)/2;
		if (sceneXInset < 0) {
			sceneXInset = 0;
		}
		sceneYInset = (y - sceneHeight + 1)/2;
		if (sceneYInset < 0) {
			sceneYInset = 0;
		}
		statusX = 10;
		statusY = y - 15;
		statusWidth = x - 20;

		fNeedRefill = true;
	}

	public synchronized void reshape( int x, int y, int w, int h ) {
		if ( fLockAt00 ) {
			if ( x != 0 || y != 0 ) {
				x = 0;
				y = 0;
			}
		}
		// The pane is never smaller than the scene plus sceneMinInset on each side.
		int minWidth = sceneWidth + 2*sceneMinInset;
		int minHeight= sceneHeight + 2*sceneMinInset;
		if ( w < minWidth ) {
			w = minWidth;
		}
		if ( h < minHeight ) {
			h = minHeight;
		}
		// The buffer is rebuilt only when the size actually changes and a peer exists to create
		// images.
		if (w != paneWidth || h != paneHeight) {
			resetSize(w, h);
			if ( isDisplayable() ) {
				try {
					createOffscreenBuffer();
				} catch (JackException e) {
				}
			}		
		}
		super.reshape(x, y, w, h);
		fForceRepaint = true;
	}

	public void addNotify() {
		super.addNotify();
		try {
			createOffscreenBuffer();
		} catch (JackException e) {
		}
		if ( isVisible() ) {
			repaint();
		}
	}
	
	protected synchronized void createOffscreenBuffer() throws JackException {
		// A scene with zero width or height gets no buffer, so paint() shows the splash instead.
		if ( sceneWidth >= 1 && sceneHeight >= 1 ) {
			osImage = createImage(sceneWidth, sceneHeight);
			if ( null == osImage ) {
				throw new JackException("Player could not create offscreen buffer!");
			}
			osGraphics = osImage.getGraphics();
			// The RenderContext is reused across rebuilds; only its graphics and bounds change.
			if ( null == renderContext ) {
				renderContext =  new RenderContext(osGraphics, 0, 1.0f, sceneWidth, sceneHeight);
			} else {
				renderContext.gc = osGraphics;
				renderContext.bounds.resize(sceneWidth, sceneHeight, Double.MAX_VALUE);
			}
		} else {
			osImage = null;
			osGraphics = null;
		}
		return;
	}

	public void update(Graphics g) {
		frameCount ++;
		paint(g);
	}
	
	private boolean addPaintRect(Rectangle r) {
	    boolean hadRegions;
	    if (paintRect == null) {
		paintRect = new Rectangle( r.x, r.y, r.width, r.height );
		hadRegions = false;
	    }
	    else {
		paintRect = paintRect.union(r);
	        hadRegions = true;
	    }
	    return hadRegions;
	}
	
	private void clearPaintRect() {
	    paintRect = null;
	}
	
	private Rectangle paintRect;
	
	public synchronized void paint(Graphics g) {
		// Wakes the animation thread blocked in advanceTimeline() waiting for this paint to
		// happen.
		notifyAll();
		if ( null != osImage && fPlaying ) {
			
			if ( osGraphics == null ) {
				try  {
					createOffscreenBuffer();
				} catch (JackException e) {
				    paintRect = null;
				    return;
				}
			}
			// Clip graphics to area limits
			Rectangle clip = g.getClipRect();
			// Clipped means the clip does not cover the whole pane from 0,0.
			boolean isClipped = (clip.x != 0 || clip.y != 0
				|| clip.width < paneWidth || clip.height < paneHeight);
 
			// A clip equal to that full 10000x10000 rectangle is treated as unclipped. The last
			// paintRect is then used as the clip, and with no paintRect nothing is drawn.
			boolean clipSet = clip.equals(new Rectangle(0,0,10000,10000));	
			boolean clippingToClip = false;

			// Only a paint requested by the animation thread keeps the accumulated clip areas; any
			// other paint starts again from one 10000x10000 rectangle covering everything.
			if ( !fInnerCallPaint ) {
				// Re-initialize the clipArea
				scene.clipArea.removeAllElements();
				scene.clipArea.addElement(new Rectangle(0, 0, 10000, 10000));
			}
			fInnerCallPaint = false;
			
			if ( isClipped || clipSet ) {
				if ( isClipped ) {
					// Intersect the current and new clipping Rect                  
					scene.clipArea.addElement(clip);
					scene.OptimizeClipAreas( );
				} else {
					clippingToClip = true;
					
					// Intersect with the previous clipping rect (paintRect)
					if (paintRect == null) {
						return;
					} else {
						Rectangle cr = paintRect;
						g.clipRect(cr.x, cr.y,  cr.width, cr.height);
					}
					
				}
			} else {
				paintRect = null; // no clipping here
			}
	
			if ( osGraphics != null ) {
				osGraphics.setColor(backgroundColor);
				// Keeps rendering one millisecond inside the timeline, so the last frame is drawn
				// rather than a time past the end. A duration of 0 is open-ended.
				if ( tlDuration != 0 && renderContext.time > tlDuration ) {
					renderContext.time = tlDuration - 1;
				}
				scene.render(renderContext, scene.clipArea);
			}
			if ( !clippingToClip) {
				fForceRepaint = false;
			}
			// Fills only the four bands around the scene, so the scene area is not cleared and
			// redrawn twice. A clipped paint leaves fNeedRefill set for a later full paint.
			if ( fNeedRefill && !clippingToClip ) {
				// Fill the canvas with the background color except in area where scene will be drawn
				g.setColor(backgroundColor);
				g.setPaintMode();
				g.fillRect(0, 0, paneWidth, sceneYInset);
				g.fillRect(0, sceneYInset, sceneXInset, paneHeight - (sceneYInset << 1));
				g.fillRect( paneWidth - sceneXInset, sceneYInset, sceneXInset, paneHeight - (sceneYInset << 1)); 
				g.fillRect(0, paneHeight - sceneYInset, paneWidth, sceneYInset);
				fNeedRefill = false;
			}
			
		    if ( scene.fOptDrawing ) {
				  int clipAreaSize = scene.clipArea.size();
				  Rectangle clipRect = null;
			      for (int i = 0;i < clipAreaSize; i++) {
				      try {
				      	clipRect = (Rectangle)scene.clipArea.elementAt(i);
				      } catch(ArrayIndexOutOfBoundsException e) {}
					  Graphics cg = g.create();
					  cg.clipRect(clipRect.x + sceneXInset, clipRect.y + sceneYInset, clipRect.width, clipRect.height);
					  cg.drawImage(osImage, sceneXInset, sceneYInset, this);
					  cg.dispose();
				  }
				  scene.clearClipArea(scene);
		    } else {
	    		  g.drawImage(osImage, sceneXInset, sceneYInset, this);
		    }
		    clearPaintRect(); // start afresh
		} else {
			if ( showSplashStr ) {
				paintSplash(g);
			}
			if (numfiles > 0 && showStatusBar) {
				g.setColor(splashTextColor);
				g.drawRect(statusX, statusY, statusWidth-1, 10);
				g.fillRect(statusX, statusY, (statusWidth * animpercent)/100, 10);
			}
		}
	}
	
	protected Graphics osGraphics;
	protected Image osImage;
	protected RenderContext renderContext;

	public void forceUpdate() {
		fForceUpdate = true;
	}
	
	public void forceRepaint() {
		fForceRepaint = true;
	}
	
	protected boolean fPause = false;
	protected boolean fWantPause = false;	

	// Add a LMEventListener to the queue
	public final void addListener(LMEventListener thingy) {
		if (scene == null) {
			System.out.println("Error adding listener to player.");
			return;
		}
		scene.addListener(thingy);
	}
	
	// Remove a LMEventListener
	public final boolean removeListener(LMEventListener thingy) {
		if (scene == null) {
			System.out.println("Error removing listener from player.");
			return false;
		}
		return scene.removeListener(thingy);
	}
	// Return whether a given LMEventListener is already on the list
	public final boolean isListener(LMEventListener thingy) {
		if (scene == null) {
			System.out.println("Error checking listener from player.");
			return false;
		}
		return scene.isListener(thingy);
	}

	// Player implementation (new general event interface):
	
	// Send events and forward requests to Player's scene
	public final boolean processEvent(Event event) {
		return handleEvent(event);
	}

	// The event goes to the scene at its point in the scene's pixels, keys in the scene's ids
	// (AWT gives a key press as 401, an action key as 403 with Home..Right as the key); what the
	// scene does not take goes on to Component's handling as AWT gave it.
	public boolean handleEvent(Event event) {
		int id = event.id, x = event.x, y = event.y;
		// AWT's focus ids are the scene's Up and Down
		if (event.target == this && (id == Event.GOT_FOCUS || id == Event.LOST_FOCUS))
			return super.handleEvent(event);
		if (id == Event.KEY_PRESS || id == Event.KEY_ACTION)
			event.id = (id == Event.KEY_PRESS) ? 403 : event.key;
		event.x = x - sceneXInset + (int) scene.localExtent.getX();
		event.y = y - sceneYInset + (int) scene.localExtent.getY();
		boolean fHandled = sendEvent(scene, event);
		event.id = id;
		event.x = x;
		event.y = y;
		return fHandled || super.handleEvent(event);
	}
	
	/**
     *   Sends an event to the specified node.  A 'switch to' event without
     *   an argument gets the node's name as argument and goes to its parent.
     *   If the node handles the event, its Player is told to update and repaint.
     *   @param node Node to send the event to.
     *   @param event The event.
     *   @return True if the node handled the event.
     */
	public static boolean sendEvent(Node node, Event event) {
		if (node == null) {
				return false;
		}
		// Expand out the 'ARG'
		if (event.id == 66304 && event.arg == null) {
			event.arg = node.getName();
			node = (Node) node.getParent();
			if (node == null) {
				System.out.println("AWTPlayer.sendEvent bailing: switch to root");
				return false;
			}
		}
		boolean fHandled = node.processEvent(event);
		// A handled event forces the owning Player to update and repaint on its next tick.
		if (fHandled) {
			Player player = Scene.getPlayerFor(node);
			if (player != null) {
				player.forceUpdate();
				player.forceRepaint();
			}
		}
		return fHandled;
	}
	
	/**
     *   Sends an event to the node with the given name, found from 'n'.
     * @param n Node to search from.
     * @param name Name of the node to send to.
     * @param event The event to send.
	 * @return True if the node handled the event.
     */
	public static boolean sendEvent(Node n, String name, Event event) {
		return sendEvent(Node.findNodeByName(n, name), event);
	}
	
	//
	// METHODS THAT INTEGRATE Player, LMAnimation, TimeLines
	//

	public void setAnimationOwner(LMAnimation creator) {
		myAnim = creator;
	}
		
	//
	// METHODS TO DEAL WITH PAUSING & SUCH
	//
	
   /**
    *	Cause pausing.
    */
	public synchronized void setPaused( boolean b ) {
		fWantPause = b;
	}

	// Do work related to newly made request for pause, i.e. stop or start.	
	private synchronized void doPaused() {
		if ( fPause == fWantPause ) {
			return; // Do nothing; we're already in desired state
		}
		// The assignment is intended: it copies the wanted state into fPause, then tests it.
		if ( fPause = fWantPause ) {
			// go to pause state
			offset = System.currentTimeMillis() - timeBase;
			scene.cleanup(2);
		} else {
			// Come out of pause.
			fForceRepaint = true;	// No other actor has taken care of this
			fForceUpdate  = true;	// Need to tell forwards time may have changed
		}
	}
	
   /**
    *	Toggle pause state.
    *
    *	@return	"Was the Player paused?"
    */
	public boolean togglePause() {
		// Returns the previously requested state, which run() may not have applied yet.
		boolean r = fWantPause;
		setPaused(!fWantPause);
		return r;
	}

   /**
    *	Query whether the Scene is currently paused.
    *
    *	@return	true, if Scene is paused.
    */
	public synchronized boolean paused() {
		return fPause;
	}

	///
	////
	////  TIMING OPS AND RUN CAPABILITY
	////
	///
   /**
    *	Turn the animation on.
    *
    *	@return	void
    */
	public synchronized void startAnim() {
		if ( animThread == null ) {
			animThread = new Thread(this);
		}
		if ( !animThread.isAlive() ) {
			animThread.start();
		}
		// Every start plays from time zero.
		resetRunTimer();	// To know actual starting point
		fPause = false;
		fWantPause = false;
		fPlaying = true;
		repaint();
	}
	
   /**
    *	Reset the running of the Timeline prior to exiting.
    *
    *	@return	void
    */
	public synchronized void stopAnim() {
		setPaused(true);
		scene.cleanup( 1 );
		fPlaying = false;
	}

	/*
	 *	Get rid of the animation alltogether, killing off the
	 *	animation thread.
	 */
	public synchronized void destroyAnim() {	// Destroy assoc Animation
		stopAnim();
		if ( this.animThread != null ) {
			animThread.stop();
			try {
				// Waits at most 5 seconds for the thread to end.
				animThread.join(5000);     // Wait at most 5 seconds for the thread to die
				System.out.println("Killing animation thread");
			} catch (Exception e) {}
			animThread = null;
		}
	}
	
	/**
     *  Advance the animation to 'timeNow', in ms since play began, and
     *       repaint when needed.
     */
	protected void advanceTimeline(int timeNow, float rate, boolean fNewRate) {
		// Read before taking the lock, so a repaint forced after this point waits for the next
		// tick.
		boolean fRequestRepaint = fForceRepaint;
		synchronized ( this ) {		// B because Animate indirectly does a paint
			if ( osGraphics == null ) {
				// This may be caused by the very first INIT
				// This may be caused because we are offscreen
				if ( isDisplayable() ) {
					try {
						createOffscreenBuffer();
					} catch (JackException e) {}
				}
			}
			if ( null != osGraphics ) {
				if (fNewRate) {
				    renderContext.rate = rate;
				}
				try {
					// Check for end of the timeline
					if ( fForceUpdate == false &&
					        timeNow != 0 && timeNow >= tlDuration && tlDuration != 0 &&
							( !scene.loops() || scene.getUserDur() > 0 ) ) {
						if ( scene.isUpdating() ) { 
						    	// must get last frame!
							fRequestRepaint = true;
							if (myAnim != null) {
								myAnim.processTimelineDone();
							}
						}
						scene.cleanup(4);
					} else {
						fForceUpdate = false;
						if (!scene.isEnabled()) {
							scene.enable();
						}
						if (!scene.isUpdating()) {
							scene.setUpdating( true ); /// May be signaled to stop itself in scene.update()
							fRequestRepaint = true;
						}
						if (scene.update(timeNow, renderContext.rate, null)) {
							fRequestRepaint = true;
						}
						renderContext.time = scene.time;
						renderContext.rate = scene.rate;
					}
				} catch (Exception e) {
				    System.out.println("advanceTimeline() caught: " + e.toString());
				}
			}
		}
		if ( fRequestRepaint ) {
			synchronized(this) {
				repaint();
				fInnerCallPaint = true;
				try {
					// Waiting releases the monitor so the synchronized paint() can run, and its
					// notifyAll() ends this wait. fInnerCallPaint is set while the lock is still
					// held, so paint() always sees it and keeps the clip areas gathered by
					// scene.update() instead of resetting them.
					wait(); 	// For the paint() to be called and performed
				} catch (InterruptedException e) {}
			}
		}
	}

	/**
	 *	Reset the period of the Timeline run, i.e. the 'timeBase'.
	 *	
	 *	@return void
	 */
	void resetRunTimer() {
		timeBase = System.currentTimeMillis();
		nextTime = timeBase;
		offset = 0;
	}

	public void setFileStatus(String plname, Object file, int size, int total) {
		int filenum;
		if (aplt == null) return;
		synchronized(statusVector) {
			filenum = statusVector.indexOf(file);
			// we didn't see this file already
			if (filenum < 0 && filenum < numfiles) {
				// set the position associated with this file
				filenum = statusVector.size();
				if (filenum >= statusInts.length) {
					int newints[] = new int[filenum+10];
					System.arraycopy(statusInts, 0, newints, 0, statusInts.length);
					statusInts = newints;
					numfiles++;
				}
				statusVector.insertElementAt(file, filenum);
				statusInts[filenum] = 0;
			}
			if (total > 0 && filenum < numfiles) {
				// Percent of this file loaded, for example 512 of 2048 bytes gives 25.
				statusInts[filenum] = (int)((float)size*100/total);
				if (numfiles < 0 || showFileStatus) {
					aplt.showStatus(plname+": "+statusInts[filenum]+"%");
				}
			} else if (showFileStatus) {
				aplt.showStatus(plname+": "+size+" bytes");
			}
			if (numfiles > 0) {
				int progress = 0;
				for (int i = 0; i < statusVector.size(); i++) {
					progress += statusInts[i];
				}
				// Overall progress is the mean percent over the announced file count. Files not
				// yet seen count as 0.
				progress /= numfiles;
				// Progress only moves forward; a lower value changes nothing.
				if (animpercent < progress) {
					// Later tests overwrite earlier ones, so the highest threshold newly crossed
					// picks the splash string. Entry 0 is never chosen here.
					int numstat = -1;
					if (progress >= 20 && animpercent < 20)
						numstat = 1; // show 2nd string
					if (progress >= 40 && animpercent < 40)
						numstat = 2; // show 3rd string
					if (progress >= 60 && animpercent < 60)
						numstat = 3; // show 4th string
					if (progress >= 80 && animpercent < 80)
						numstat = 4; // show 5th string
					if (progress >= 95 && animpercent < 95)
						numstat = 5; // show 6th string
					if (numstat > 0 && numstat < splashVector.size()) {
						String s = (String)splashVector.elementAt(numstat);
						if (s != null)
							splashString = s;
					}
					animpercent = progress;
					repaint();
				}
			}
		}
	}

	public void setNumFiles (int nf) {
		synchronized(statusVector) {
			animpercent = 0;
			numfiles = nf;
			// One spare slot over the announced count.
			statusInts = new int[numfiles+1];
			statusVector.removeAllElements();
		}
	}

	public void setSplashStrings(Vector strings) {
		if (strings == null) return;
		splashVector = strings;
	}

	public void enableStatus (boolean ss, boolean sb, boolean sf) {
		showSplashStr = ss;
		showStatusBar = sb;
		showFileStatus = sf;
		repaint();
	}
	
  /**
   *
   *       This is the actual thread that cycles the animation.
   **/
  public void run() {
	long currentTime, fpsTime;
	boolean fWasPaused = false;
	resetRunTimer();
	fpsTime = System.currentTimeMillis();

	while ( true ) {
		if (fMustResize) {
			resetSceneDims_int();
		}
		doPaused();
		if ( paused() ) {
			if (!fWasPaused) {
				fWasPaused = true;
			}
			try {
				Thread.sleep(100);
			} catch ( InterruptedException e ) {
				break;
			}
			continue;
		}
		if ( fWasPaused ) {
			// Coming out of pause
			fWasPaused = false;
			// Shifts timeBase so the paused time is not counted. For example, with offset 3000 and
			// now 50000, timeBase becomes 47000.
			timeBase = System.currentTimeMillis() - offset;	// Re-calculate offset off of 'offset' in pause!
		}
		currentTime = System.currentTimeMillis();
		advanceTimeline((int)(currentTime - timeBase), 0.0f, false);

		// Now check on whether to note 'frame-rate'
		if (currentTime - fpsTime >= 1000) {
			// For example, 45 frames painted in 1500 ms gives 30 frames per second. frameCount is
			// advanced in update().
			double actualFrameRate =
				frameCount / ((currentTime - fpsTime) / 1000.0);
			updateFrameRate (actualFrameRate);
			// Now reset everything...
			fpsTime = currentTime;
			frameCount = 0;
		}
		// Compute current average time between animation ticks...
		// and adjust sleeptime accordingly
		accumulateTime++;
		if (accumulateTime % 10 == 0) {		// Do this on every 10th frame
			// The sleep is the mean tick interval scaled by CPUsleep percent, with a floor of 4
			// ms. For example, 10 ticks over 500 ms with CPUsleep 40 gives 50*40/100 = 20 ms.
			sleepCount = Math.max(4, (((currentTime - nextTime)/10) * CPUsleep) / 100);
			nextTime = currentTime;
		} else if (accumulateTime < 10) {
			if (accumulateTime <= 0)
				accumulateTime = 1;
			sleepCount = Math.max(4, (((currentTime - nextTime)/accumulateTime) * CPUsleep) / 100);
		}
		try {
			Thread.sleep(sleepCount);
		} catch ( InterruptedException e ) {
			break;  // Abandon ship -- messed up sleep
		}
	}
  }
  
  private boolean fMustResize = false;

	private void updateFrameRate( double fr ) {
		/*
		*	Set the frame-rate value on 'FrameRateActor',
		*	if present in the current system.
		*/
		if ( null != currentFrameRateProp ) {
			currentFrameRateProp.setValue(fr);
		}
	}

	private static Property lookforFrameRateProp() {
		// Go see if the FrameRateActor class exists!
		try {
			// Looked up by name so that the player still runs, without frame-rate reporting, when
			// FrameRateActor is absent.
			Class.forName("dnx.jack.actors.FrameRateActor");
		} catch (ClassNotFoundException e) {
			return null;
		}
		return getFrameRateProp();
	}
	/**
	 * Kept in its own method so FrameRateActor is touched only after the check succeeds.
	 */
	private static Property getFrameRateProp() {
		return FrameRateActor.currentFrameRateProp;
	}
// 
// Methods to support version management of saved files in JACK format....
//
	
	// Return completely current version string "n.nn"
	public static String currentVersionString() {
		return new String("1.50");
	}
	
	// Match the header string as if it is current
	// Return the version number represented by 'header'
	// Return -1, if this is not a valid "current" header string...
	public static double matchHeaderString( String header ) {
		// Matches "//JACK V", skips the four version characters at 8-11, then matches the rest
		// except the final character. "//JACK V2.00 scene description" gives 2.0. Non-numeric
		// version characters make Float.valueOf throw.
		boolean fMatch = header.regionMatches(0, headerString, 0, 8);
	
		if ( fMatch ) {
								// Skip to whitespace following version
			fMatch = header.regionMatches(12, headerString, 12, headerString.length() - 1 - 12);
		}
		if ( fMatch ) {
								// Get minor/major version string as a decimal number
			Float F = Float.valueOf( header.substring( 8, 12 ) );
			return F.floatValue();
		}
		return -1.0;
	}
	
	public static void printHeaderString(PrintStream out) {
		out.print(headerString);
	}

	public AWTPlayer(Scene scene, float updateRate) {
		this(scene.getName() + "-Player", scene, updateRate);
	}

	public AWTPlayer(String name, Scene scene, float updateRate) {
		this.name = name;
		this.scene = scene;
		this.updateRate = updateRate;
		// CPUsleep is the percent of the tick interval spent sleeping. An update rate of 60 gives
		// 40.
		CPUsleep = 100 - (int) updateRate;
		// The size is usually 0 by 0 before layout; reshape() sets the real pane size.
		java.awt.Dimension d = size();
		paneWidth = d.width;
		paneHeight = d.height;
		statusX = 10;
		statusY = d.height - 15;
		statusWidth = d.width - 20;
		animThread = new Thread(this);
		setBackground(defaultBGColor);
		splashImage = null;
		splashString = null;
		splashFont = new Font("TimesRoman", Font.BOLD, 12);
	}
}
