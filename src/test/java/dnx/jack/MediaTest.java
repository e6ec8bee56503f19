/*
 * Tests event-name conversion and image sequences. Each sequence test writes PNG frames into a
 * temporary directory and builds scene text from actor snippets that load them as single files, a
 * vertical strip or a horizontal strip. The scene is read through ScanFile, followed by postScan
 * and resetTimes, and the test then calls init and setUpdating before rendering chosen times into
 * an 80 x 20 image. Pixel colours at each actor's position show which frame was drawn, or that
 * nothing was drawn because loading failed or clipping left it out.
 */
package dnx.jack;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Vector;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MediaTest {
	/**
	 * The frame colours in order: red, green and blue, compared without alpha.
	 */
	static final int[] RGB = { 0xff0000, 0x00ff00, 0x0000ff };

	@TempDir
	Path dir;

	@Test
	void eventNamesRoundTrip() throws Exception {
		// Every public field whose name starts with idStr_ is taken as an event name; it is read
		// with a null target, so these fields must be static strings.
		for (Field f : Player.class.getFields()) {
			if (!f.getName().startsWith("idStr_"))
				continue;
			String name = (String)f.get(null);
			Event e = AWTPlayer.eventFromString(name, "x");
			// Enable and Disable come back under the names TurnOn and TurnOff, and Key and Custom
			// carry their argument, here "x", quoted after the name.
			String back = name.equals("Enable") ? "TurnOn" : name.equals("Disable") ? "TurnOff"
				: name.equals("Key") || name.equals("Custom") ? name + " \"x\"" : name;
			assertEquals(back, AWTPlayer.eventToString(e), name);
		}
		assertNull(AWTPlayer.eventFromString("NoSuchEvent", null));
	}

	/** a 10 x 10 frame for each colour, stacked down (vertical) or across */
	private void writeImage(String file, int[] colours, boolean vertical) throws Exception {
		int n = colours.length;
		BufferedImage im = new BufferedImage(vertical ? 10 : 10 * n, vertical ? 10 * n : 10,
			BufferedImage.TYPE_INT_RGB);
		// p runs over the 100 pixels of one frame, at column p % 10 and row p / 10, offset by the
		// frame's place in the strip.
		for (int i = 0; i < n; i++)
			for (int p = 0; p < 100; p++)
				im.setRGB((vertical ? 0 : 10 * i) + p % 10, (vertical ? 10 * i : 0) + p / 10, colours[i]);
		ImageIO.write(im, "png", dir.resolve(file).toFile());
	}

	/**
	 * An image sequence translated to x, 10. As the tests use them, seqType 0 reads numbered files
	 * such as f0.png, 1 reads a vertical strip and 2 a horizontal one; a negative fps plays the
	 * frames backwards.
	 */
	private static String actor(int x, int nFrames, int seqType, int fps, String source) {
		return "dnx.jack.ImageSequence { { name \"a" + x + "\" tyTiming 0 properties 1 name "
			+ "\"Translation\" type 0 flags 9 val { 1 0 0 " + x + " 0 1 0 10 0 0 1 0 } } nFrames "
			+ nFrames + " useURLBase false seqType " + seqType + " fps " + fps + " base \"\" source \""
			+ source + "\" extension \"png\" }\n";
	}

	private Scene readScene(String... actors) throws Exception {
		StringBuilder text = new StringBuilder("//JACK V1.00 scene description\n"
			+ "dnx.jack.Scene { { name \"s\" tyTiming 0 properties 1 name \"LocalExtent\" type 0 "
			+ "flags 9 val { x 0 y 0 z 0 w 80 h 20 d 0 } } actors { count " + actors.length + "\n");
		for (String a : actors)
			text.append(a);
		File file = dir.resolve("scene.jck").toFile();
		Files.writeString(file.toPath(), text + "} }\n");
		Canvas canvas = new Canvas();
		// The steps run in the same order as PlayerTest.play: scan, postScan, then resetTimes.
		// init is left to the caller because one test expects it to throw.
		Scene s = (Scene)new ScanFile(file.toURI().toURL(), null, canvas).scanNode();
		s.postScan(null, canvas);
		s.resetTimes();
		return s;
	}

	/** the scene at time t, drawn on grey */
	private static BufferedImage render(Scene s, int t) {
		BufferedImage im = new BufferedImage(80, 20, BufferedImage.TYPE_INT_RGB);
		Graphics g = im.getGraphics();
		g.setColor(Color.gray);
		// update moves the scene to time t, and render then draws it within the scene's own clip
		// area.
		s.update(t, 1f, null);
		s.render(new RenderContext(g, t, 1f, 80, 20), s.clipArea);
		g.dispose();
		return im;
	}

	@Test
	void imageSequenceShowsFrameForTime() throws Exception {
		for (int i = 0; i < 3; i++)
			writeImage("f" + i + ".png", new int[] { RGB[i] }, true);
		writeImage("v.png", RGB, true);
		writeImage("h.png", RGB, false);
		Scene s = readScene(actor(10, 3, 0, 10, "f"), actor(30, 3, 1, 10, "v"),
			actor(50, 3, 2, 10, "h"), actor(70, 3, 0, -10, "f"));
		s.init();
		s.setUpdating(true);
		for (int i = 0; i < 3; i++) {
			// At 10 fps a frame lasts 100 ms, so t = 50, 150 and 250 fall in the middle of frames
			// 0, 1 and 2. The actor at x 70 runs at -10 fps and shows them as 2, 1 and 0.
			BufferedImage im = render(s, 100 * i + 50);
			for (int x = 10; x < 80; x += 20)
				assertEquals(RGB[x == 70 ? 2 - i : i], im.getRGB(x, 10) & 0xffffff, "t " + i + " x " + x);
		}
		// clip areas left and right of the frame at x 25..35 leave it undrawn
		Vector clip = new Vector(Arrays.asList(new Rectangle(0, 0, 22, 20), new Rectangle(38, 0, 42, 20)));
		BufferedImage im = new BufferedImage(80, 20, BufferedImage.TYPE_INT_RGB);
		s.render(new RenderContext(im.getGraphics(), 250, 1f, 80, 20), clip);
		// A fresh image starts black, so black at x 30 means that actor was not drawn. The actor
		// at 50 lies in the second rectangle and shows frame 2 at t 250.
		assertEquals(0, im.getRGB(30, 10) & 0xffffff);
		assertEquals(RGB[2], im.getRGB(50, 10) & 0xffffff);
	}

	@Test
	void missingImageFailsInitAndIsNotDrawn() throws Exception {
		writeImage("v.png", RGB, true);
		// files g0.png (g1.png and g2.png missing), then a missing strip w.png
		writeImage("g0.png", new int[] { RGB[1] }, true);
		for (String src : new String[] { "g", "w" }) {
			// The actor at 10 plays the full strip backwards. The one at 30 reads either numbered
			// files, of which only g0.png exists, or a strip file that does not exist.
			Scene s = readScene(actor(10, 3, 1, -10, "v"), actor(30, 3, src.equals("g") ? 0 : 1, 10, src));
			JackException ex = assertThrows(JackException.class, s::init);
			assertTrue(ex.getMessage().contains("/" + src + ".png"), ex.getMessage());
			// let frame 0 (g0.png) load, so that only the error keeps it off the screen
			MediaTracker mt = new MediaTracker(new Canvas());
			mt.addImage((Image)((ImageSequence)s.findActor("a30")).images.elementAt(0), 0);
			mt.waitForAll();
			s.setUpdating(true);
			BufferedImage im = render(s, 50);
			// At t 50 the backwards strip shows its last frame, blue, so the valid actor still
			// draws beside the failed one.
			assertEquals(RGB[2], im.getRGB(10, 10) & 0xffffff);
			for (int p = 0; p < 80 * 20; p++) // g0.png is nowhere
				assertNotEquals(RGB[1], im.getRGB(p % 80, p / 80) & 0xffffff);
		}
	}
}
