package dnx.jack;

import java.awt.Component;
import java.awt.Image;
import java.net.URL;
import java.util.Vector;

// STUB
public class MediaManager {
	public MediaManager(Component target) {}
	public Image getImage(URL url, int priority) { return null; }
	public Vector getImageSequence(URL strip, int nFrames, boolean vertical, int frameWidth, int frameHeight, int priority) { return new Vector(); }
}
