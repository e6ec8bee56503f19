package dnx.jack;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;

/**
 * LMAnimation - the applet that starts the player. It reads the scene file named by the
 * parameter "scene" (relative to the page), makes an AWTPlayer for it and runs it while the
 * page is shown. Optional parameters: updateRate (default 60), bgColor, splash, splashColor,
 * splashImage, splashStrings (separated by '|') and numFiles.
 */
public class LMAnimation extends Applet {

	protected AWTPlayer player;
	protected Scene scene;

	public void init() {
		String rate = getParameter("updateRate");
		// The player is laid out first, so that it shows the splash and the progress while the
		// scene is read and its media load; without a scene it only shows the error
		player = new AWTPlayer(new Scene(), (rate != null) ? Float.valueOf(rate).floatValue() : 60.0f);
		player.aplt = this;
		player.setAnimationOwner(this);
		setLayout(new BorderLayout());
		add("Center", player);
		validate();

		player.setBackgroundColor(color("bgColor", null));
		String splash = getParameter("splashImage");
		if (splash != null) {
			player.setSplashImage(getImage(getDocumentBase(), splash), AWTPlayer.SPLASH_CENTER, 0, 0);
		}
		String strings = getParameter("splashStrings");
		if (strings != null) {
			Vector v = new Vector();
			String[] parts = strings.split("\\|", -1);
			for (int i = 0; i < parts.length; i++) {
				v.addElement(parts[i]);
			}
			player.setSplashStrings(v);
		}
		String numFiles = getParameter("numFiles");
		if (numFiles != null) {
			player.setNumFiles(Integer.parseInt(numFiles));
		}
		Color text = color("splashColor", Color.white);
		player.showSplashString(getParameter("splash"), text);

		Scene s = null;
		String error = null;
		try {
			ScanFile sf = new ScanFile(new URL(getDocumentBase(), getParameter("scene")), this, this);
			s = (Scene)sf.scanNode();
		} catch (IOException | JackException e) {
			error = e.getMessage();
		} catch (ClassCastException e) {
			error = getParameter("scene") + ": the first node is not a Scene";
		}
		if (error == null) {
			ImageSequence.player = player;
			player.setScene(s);
			s.setPlayer(player);
			s.postScan(this, player);
			s.resetTimes();
			try {
				s.init();
			} catch (JackException e) {
				// an actor whose media failed is not drawn; the rest of the scene plays
				showStatus(e.getMessage());
			}
			player.completeInit();
			scene = s;
		}
		if (error != null) {
			player.showSplashString(error, text);
			showStatus(error);
		}
	}

	// A colour parameter, as "#rrggbb"
	private Color color(String name, Color dflt) {
		String value = getParameter(name);
		return (value != null) ? Color.decode(value) : dflt;
	}

	// Nothing plays when the scene could not be read
	public void start() {
		if (scene != null) {
			player.startAnim();
		}
	}

	public void stop() {
		if (scene != null) {
			player.stopAnim();
		}
	}

	public void destroy() {
		if (scene != null) {
			player.destroyAnim();
		}
	}

	public void processTimelineDone() {
		showStatus(scene.getName() + ": the animation has finished");
	}
}
