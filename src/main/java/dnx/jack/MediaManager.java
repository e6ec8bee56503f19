package dnx.jack;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.net.URL;
import java.util.Vector;

/**
 * Loads the images of an actor through the Toolkit. The images load on in the background; the
 * actor observes them.
 */
public class MediaManager {

	protected Component target;

	public MediaManager(Component target) {
		this.target = target;
	}

	public Image getImage(URL url, int priority) {
		return Toolkit.getDefaultToolkit().createImage(url);
	}

	/**
	 * Cuts nFrames images from one strip, top to bottom or left to right. A frame size of 0 or
	 * less is the strip's length divided by nFrames (or its whole breadth).
	 */
	public Vector getImageSequence(URL strip, int nFrames, boolean vertical,
		int frameWidth, int frameHeight, int priority) {
		Image image = getImage(strip, priority);
		// the strip's size is needed before it can be cut
		MediaTracker tracker = new MediaTracker((target != null) ? target : new Canvas());
		tracker.addImage(image, 0);
		try {
			tracker.waitForID(0);
		} catch (InterruptedException exInt) {
		}
		int width = image.getWidth(null), height = image.getHeight(null);
		if (frameWidth <= 0)
			frameWidth = vertical ? width : width / nFrames;
		if (frameHeight <= 0)
			frameHeight = vertical ? height / nFrames : height;
		Vector frames = new Vector(nFrames);
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		for (int i = 0; i < nFrames; i++) {
			CropImageFilter crop = vertical
				? new CropImageFilter(0, i * frameHeight, frameWidth, frameHeight)
				: new CropImageFilter(i * frameWidth, 0, frameWidth, frameHeight);
			frames.addElement(toolkit.createImage(new FilteredImageSource(image.getSource(), crop)));
		}
		return frames;
	}
}
