package dnx.jack;

import static org.junit.jupiter.api.Assertions.*;

import dnx.jack.actors.FrameRateActor;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The behaviors and the self-drawing actors, each read from a scene file and drawn.
 */
class BehaviorJobsTest {
	@TempDir
	File dir;

	private final Canvas canvas = new Canvas();

	private static final String V1 = "//JACK V1.00 scene description\n";
	private static final String SCENE = "dnx.jack.Scene { { name \"s\" tyTiming 0 properties 1"
		+ " name \"LocalExtent\" type 0 flags 9 val { x 0 y 0 z 0 w 200 h 100 d 0 } } actors { count 1 ";
	private static final String AT = "name \"Translation\" type 0 flags 9 val { 1 0 0 100 0 1 0 50 0 0 1 0 }";

	/** a 200 x 100 scene holding a 20 x 10 red image centred on (100, 50), with one behavior */
	private Scene imageScene(String props, String behavior) throws Exception {
		return scan(V1 + SCENE + "dnx.jack.ImageSequence { { name \"img\" tyTiming 0 properties " + props
			+ " } nFrames 1 useURLBase false seqType 0 fps 5 base \"\" source \"red\" extension \"png\""
			+ " behaviors { count 1 " + behavior + " } } } }");
	}

	private Scene scan(String text) throws Exception {
		BufferedImage red = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);
		Graphics g = red.getGraphics();
		g.setColor(Color.red);
		g.fillRect(0, 0, 20, 10);
		ImageIO.write(red, "png", new File(dir, "red.png"));
		File f = new File(dir, "s.jack");
		Files.writeString(f.toPath(), text);
		return (Scene)new ScanFile(f.toURI().toURL(), null, canvas).scanNode();
	}

	private Scene ready(Scene s) throws Exception {
		s.postScan(null, canvas);
		s.resetTimes();
		s.init();
		s.setUpdating(true);
		return s;
	}

	private static BufferedImage render(Scene s) {
		BufferedImage img = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(Color.white);
		s.render(new RenderContext(g, 0, 1f, 200, 100), s.clipArea);
		return img;
	}

	/** the box of the red pixels, or null */
	private static Rectangle red(BufferedImage img) {
		Rectangle r = null;
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				if ((img.getRGB(x, y) & 0xffffff) == 0xff0000)
					r = (r == null) ? new Rectangle(x, y, 1, 1) : r.union(new Rectangle(x, y, 1, 1));
		return r;
	}

	private static Rectangle redAt(Scene s, int t) {
		s.update(t, 1f, null);
		return red(render(s));
	}

	private static void assertCorner(int x, int y, Rectangle r, int tolerance) {
		assertNotNull(r);
		assertTrue(Math.abs(r.x - x) <= tolerance && Math.abs(r.y - y) <= tolerance,
			"expected corner near " + x + "," + y + " but image at " + r);
	}

	@Test
	void motionPathMovesAtConstantVelocity() throws Exception {
		// one curve from (0,0) to (100,0) whose handles crowd its end: halfway by time is x 50,
		// where halfway by curve parameter would be x 67
		Scene s = ready(imageScene("1 " + AT, "dnx.jack.behaviors.MotionPath { { name \"mp\" tyTiming 0"
			+ " properties 1 name \"Duration\" type 4 flags 9 val 1000 } path { isPathClosed false"
			+ " pathNodes 2 timeType 2 { 0 0 0 0 60 0 0 } { 100 0 100 0 100 0 0 } } }"));
		assertEquals(new Rectangle(90, 45, 20, 10), redAt(s, 0));
		assertCorner(140, 45, redAt(s, 500), 1);
	}

	/**
	 * the image moved through the nodes over 1000 ms; property form, as MotionPath's keyword scan
	 * sets every path to constant velocity
	 */
	private Scene keyframes(int count, int mode, String nodes) throws Exception {
		return ready(scan("//JACK V2.00 scene description\ndnx.jack.Scene { minCapacity 1"
			+ " actors { count 1 dnx.jack.ImageSequence { minCapacity 1"
			+ " behaviors { count 1 dnx.jack.behaviors.MotionPath { minCapacity 1 path { isPathClosed false"
			+ " pathNodes " + count + " timeType 1 keyframeMode " + mode + " " + nodes + " } Duration 1000 } }"
			+ " ImageFile { source \"red\" extension \"png\" } Translation { 1 0 0 100 0 1 0 50 0 0 1 0 } } }"
			+ " LocalExtent { 0 0 0 200 100 0 } }"));
	}

	@Test
	void motionPathKeyframesInPropertyForm() throws Exception {
		// (0,0) at 0, (80,0) at 200, (80,40) at 1000, evenly in between, the last curve too
		Scene s = keyframes(3, 0, "{ 0 0 0 0 0 0 0 0 } { 200 0 0 80 0 0 0 0 } { 1000 0 0 80 40 0 0 0 }");
		assertCorner(130, 45, redAt(s, 100), 0);
		assertCorner(170, 65, redAt(s, 600), 0);
		// smooth through evenly spaced nodes 500 apart: even pace, no easing at the nodes
		s = keyframes(3, 1, "{ 0 0 0 0 0 0 0 0 } { 500 0 0 40 0 0 0 0 } { 1000 0 0 80 0 0 0 0 }");
		assertCorner(100, 45, redAt(s, 125), 0);
		// one node: the image stays on it
		s = keyframes(1, 0, "{ 0 0 0 30 20 0 0 0 }");
		assertCorner(120, 65, redAt(s, 500), 0);
	}

	@Test
	void spinTurnsClockwise() throws Exception {
		// the scale-shear shifts the image 30 right of the actor's origin before the turn
		Scene s = ready(imageScene("2 " + AT + " name \"ScaleShear\" type 0 flags 9 val { 1 0 0 30 0 1 0 0 0 0 1 0 }",
			"dnx.jack.behaviors.Spin { { name \"sp\" tyTiming 0 } period 1000 }"));
		assertCorner(120, 45, redAt(s, 0), 0);
		// a quarter turn clockwise on screen takes the box, now 10 x 20, below the origin
		assertCorner(95, 70, redAt(s, 250), 0);
	}

	@Test
	void pulsateScalesFromInitialToFinal() throws Exception {
		Scene s = ready(imageScene("1 " + AT, "dnx.jack.behaviors.Pulsate { { name \"pu\" tyTiming 0"
			+ " properties 3 name \"Duration\" type 4 flags 9 val 1000 name \"Initial Scale\" type 3 flags 9"
			+ " val 1.0 name \"Final Scale\" type 3 flags 9 val 2.0 } }"));
		assertCorner(90, 45, redAt(s, 0), 0);
		// scale 1.5: the 30 x 15 box starts at (85, 42.5)
		assertEquals(new Rectangle(85, 42, 30, 15), redAt(s, 500));
	}

	private Scene magicScene(String cause) throws Exception {
		return ready(scan(V1 + SCENE + "dnx.jack.actors.MagicActor { { name \"m\" tyTiming 0 properties 3 " + AT
			+ " name \"GlowColor\" type 1 flags 9 val { 255 0 0 } name \"Cause\" type 2 flags 9 val nLines 1 \""
			+ cause + "\" } } } }"));
	}

	@Test
	void magicActorSparklesOverTime() throws Exception {
		Scene s = magicScene("Over Time");
		assertNull(redAt(s, 0));
		// Birthrate 10: a spark each 270 ms, somewhere in the actor's 50 x 50 extent
		Rectangle r = redAt(s, 1000);
		assertNotNull(r);
		assertTrue(new Rectangle(75, 25, 50, 50).contains(r), "sparks at " + r);
	}

	@Test
	void magicActorSparksAtTheClick() throws Exception {
		Scene s = magicScene("MouseDown");
		redAt(s, 0);
		assertNull(redAt(s, 1000));
		assertTrue(AWTPlayer.sendEvent(s, new Event(s, 0L, Event.MOUSE_DOWN, 110, 60, 0, 0)));
		// the spark, sprayed up to 10 off the click, is drawn once the player updates
		Rectangle r = redAt(s, 1050);
		assertNotNull(r);
		assertTrue(new Rectangle(100, 50, 21, 21).contains(r), "spark at " + r);
	}

	@Test
	void frameRateActorShowsTheMeasuredRate() throws Exception {
		Scene s = scan(V1 + SCENE + "dnx.jack.actors.FrameRateActor { { name \"f\" tyTiming 0 properties 2 " + AT
			+ " name \"FontColor\" type 1 flags 9 val { 255 0 0 } } } } }");
		AWTPlayer player = new AWTPlayer(s, 60f);
		s.setPlayer(player);
		s.postScan(null, player);
		s.resetTimes();
		s.init();
		player.completeInit();
		Frame frame = new Frame();
		try {
			frame.add(player);
			frame.setSize(300, 200);
			frame.setVisible(true);
			player.startAnim();
			Thread.sleep(1600);
		} finally {
			// paused, the thread sleeps outside the player's lock, which destroyAnim holds
			player.stopAnim();
			Thread.sleep(300);
			player.destroyAnim();
			frame.dispose();
		}
		double rate = FrameRateActor.currentFrameRateProp.getDouble();
		assertTrue(rate > 0, "rate " + rate);
		BufferedImage shown = render(s);
		assertNotNull(red(shown));
		FrameRateActor.currentFrameRateProp.setValue(0.0);
		assertFalse(Arrays.equals(pixels(shown), pixels(render(s))), "the text does not show the rate");
	}

	private static int[] pixels(BufferedImage img) {
		return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
	}
}
