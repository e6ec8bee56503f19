/*
 * Declares how a scene and LMAnimation talk to their player: event-name constants, colour and
 * splash settings, listeners and event passing, update and repaint requests, pausing, the run
 * cycle and loading feedback. LMAnimation sets the splash and loading feedback before it reads the
 * scene, then hands the scene over with setScene and runs it with startAnim, stopAnim and
 * destroyAnim. A node reaches the player through Scene.getPlayerFor, which reads the player field
 * of the node's root scene.
 */
package dnx.jack;

import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.Image;
import java.util.Vector;

/**
 * What a scene and its actors know of the player that shows them (AWTPlayer is the one). The
 * idStr_ names are the event names a scene file writes, as AWTPlayer.eventFromString reads them.
 */
public interface Player {
	public static final String idStr_PAUSE_PLAYER = "PausePlayer";
	public static final String idStr_UNPAUSE_PLAYER = "UnpausePlayer";
	public static final String idStr_TOGGLE_PAUSE_PLAYER = "TogglePausePlayer";
	public static final String idStr_PASS_EVENT = "PassEvent";
	public static final String idStr_TURNOFF = "TurnOff";
	public static final String idStr_TURNON = "TurnOn";
	public static final String idStr_ENABLE = "Enable";
	public static final String idStr_DISABLE = "Disable";
	public static final String idStr_SWITCH_TO = "SwitchTo";
	public static final String idStr_RESTART = "Restart";
	public static final String idStr_STARTING = "Starting";
	public static final String idStr_STOPPING = "Stopping";
	public static final String idStr_EXTERNAL = "External";
	public static final String idStr_CUSTOM = "Custom";
	public static final String idStr_KEY = "Key";
	public static final String idStr_ESC = "Esc";
	public static final String idStr_BS = "BS";
	public static final String idStr_MOUSE_DOWN = "MouseDown";
	public static final String idStr_MOUSE_UP = "MouseUp";
	public static final String idStr_MOUSE_MOVE = "MouseMove";
	public static final String idStr_MOUSE_ENTER = "MouseEnter";
	public static final String idStr_MOUSE_EXIT = "MouseExit";
	public static final String idStr_MOUSE_DRAG = "MouseDrag";
	public static final String idStr_HOME = "Home";
	public static final String idStr_END = "End";
	public static final String idStr_UP = "Up";
	public static final String idStr_DOWN = "Down";
	public static final String idStr_LEFT = "Left";
	public static final String idStr_RIGHT = "Right";

	// SUN event wrappers
	public void setBackgroundColor(Color c);
	public Color getBackgroundColor();
	public void setSplashImage(Image splashImage, int align, int x, int y);
	/**
	 * LMAnimation calls this first with the "splash" parameter, which may be null, and again with
	 * the error message when the scene cannot be read.
	 */
	public void showSplashString(String str, Color c);

	// the general event interface
	public void addListener(LMEventListener thingy);
	public boolean removeListener(LMEventListener thingy);
	public boolean isListener(LMEventListener thingy);
	public boolean processEvent(Event event);

	public Component getPlayerComponent();
	/**
	 * LMAnimation calls this before s.setPlayer, so the player already holds the scene when
	 * postScan and init run.
	 */
	public void setScene(Scene scene);
	public void setUpdateRate(float rate);
	public float getUpdateRate();
	/**
	 * Scene.setConstraintsFor calls forceUpdate and then forceRepaint, so a changed extent redraws
	 * the whole scene.
	 */
	public void forceUpdate();
	public void forceRepaint();

	// pausing and running
	public void setPaused(boolean b);
	/**
	 * Scene.handleEvent ignores the returned value and reports the event as handled.
	 */
	public boolean togglePause();
	public boolean paused();
	/**
	 * LMAnimation calls these three only when the scene was read without error.
	 */
	public void startAnim();
	public void stopAnim();
	public void destroyAnim();

	// loading feedback
	public void setFileStatus(String plname, Object file, int size, int total);
	public void setNumFiles(int nf);
	/**
	 * Each entry is one '|'-separated part of splashStrings; empty parts are kept.
	 */
	public void setSplashStrings(Vector strings);
}
