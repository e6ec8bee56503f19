package dnx.jack;

import static org.junit.jupiter.api.Assertions.*;

import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The player wired by hand as LMAnimation does it: loading feedback, playback control, events.
 */
@Timeout(30)
class PlayerTest {
	@TempDir
	Path dir;
	AWTPlayer player;
	Frame frame;
	/**
	 * Incremented on the animation thread and read by the test thread, hence volatile.
	 */
	volatile int done;

	// a scene 200 x 100 whose pixels start at x 100
	Scene load(String actors) throws Exception {
		// a.png is a plain black 20 x 20 image that every actor loads.
		ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", dir.resolve("a.png").toFile());
		Path f = dir.resolve("s.jck");
		Files.writeString(f, "//JACK V1.50 scene description\ndnx.jack.Scene { { name \"scene\" tyTiming 0"
			+ " properties 1 name \"LocalExtent\" type 0 flags 9 val { x 100 y 0 z 0 w 200 h 100 d 0 } }"
			+ " actors { count 2 " + actors + " } }");
		return (Scene)new ScanFile(f.toUri().toURL(), null, new Canvas()).scanNode();
	}

	// a 20 x 20 image centred on pixel x, y
	static String actor(String name, int tyTiming, int x, int y, String behavior) {
		// centerPos with bbox -10,-10,20,20 centres the image on the translation. tyTiming is
		// passed through, and one test uses 3 to make an actor wait for an event.
		return "dnx.jack.ImageSequence { { name \"" + name + "\" tyTiming " + tyTiming
			+ " centerPos true bbox { -10 -10 20 20 } properties 1 name \"Translation\" type 0 flags 9"
			+ " val { 1 0 0 " + x + " 0 1 0 " + y + " 0 0 1 0 } } nFrames 1 useURLBase false seqType 0"
			+ " fps 5 base \"x\" source \"a\" extension \"png\" behaviors { count 1 " + behavior + " } }";
	}

	void play(Scene s, Applet aplt) throws Exception {
		player = new AWTPlayer(s, 60f);
		s.setPlayer(player);
		player.aplt = aplt;
		// The owner is an anonymous LMAnimation whose processTimelineDone only counts calls, so a
		// test can see how often the end is reported.
		player.setAnimationOwner(new LMAnimation() {
			public void processTimelineDone() {
				done++;
			}
		});
		// postScan and resetTimes prepare the scene before init, and completeInit on the player
		// comes last.
		s.postScan(null, player);
		s.resetTimes();
		s.init();
		player.completeInit();
	}

	// the pane leaves 20 px round the scene
	void show() {
		frame = new Frame();
		frame.setLayout(null);
		frame.add(player);
		frame.setSize(400, 300);
		player.setBounds(0, 0, 240, 140);
		frame.setVisible(true);
		player.startAnim();
	}

	@AfterEach
	void end() {
		if (player != null)
			player.destroyAnim();
		if (frame != null)
			frame.dispose();
	}

	static void await(BooleanSupplier c) throws InterruptedException {
		// There is no limit here; the class-wide 30 second timeout stops a wait that never ends.
		while (!c.getAsBoolean())
			Thread.sleep(10);
	}

	static boolean yellow(BufferedImage im, int x, int y) {
		return (im.getRGB(x, y) & 0xffffff) == 0xffff00;
	}

	// yellow pixels of the text band, and of the bar's inside on its middle row
	int[] paint() {
		// Rows 95 to 119 are taken as the text band, and row 130 between x 11 and 228 as the bar's
		// inside. Pixels (10,125) and (229,135) must lie on the bar's yellow outline.
		BufferedImage im = new BufferedImage(240, 140, BufferedImage.TYPE_INT_RGB);
		Graphics g = im.getGraphics();
		g.setClip(0, 0, 240, 140);
		player.paint(g);
		g.dispose();
		int text = 0, bar = 0;
		for (int x = 0; x < 240; x++) {
			for (int y = 95; y < 120; y++)
				text += yellow(im, x, y) ? 1 : 0;
			bar += (x > 10 && x < 229 && yellow(im, x, 130)) ? 1 : 0;
		}
		assertTrue(yellow(im, 10, 125) && yellow(im, 229, 135), "bar outline");
		return new int[] {text, bar};
	}

	@Test
	void loadingShowsSplashTextAndBar() throws Exception {
		Vector<String> status = new Vector<>();
		play(load(""), new Applet() {
			public void showStatus(String msg) {
				status.addElement(msg);
			}
		});
		player.setSize(240, 140);
		Vector<String> strings = new Vector<>();
		for (int i = 0; i < 6; i++)
			strings.addElement("s" + i);
		player.setSplashStrings(strings);
		// There are two files, so each file's percentage counts for half of the overall progress.
		player.setNumFiles(2);
		player.enableStatus(true, true, true);
		player.showSplashString("Loading", Color.yellow);
		int[] p = paint();
		assertTrue(p[0] > 20, "splash text");
		assertEquals(0, p[1]);
		// the bar is 220 px; its inside is the fill less the outline's column
		player.setFileStatus("a.png", "A", 50, 100);
		assertEquals("s1", player.splashString);
		assertEquals("a.png: 50%", status.lastElement());
		assertEquals(54, paint()[1]);
		player.setFileStatus("b.png", "B", 100, 100);
		assertEquals("s3", player.splashString);
		// Both files now total 150 out of 200, which is 75%: 165 px less one gives 164.
		assertEquals(164, paint()[1]);
		player.setFileStatus("a.png", "A", 100, 100);
		assertEquals("s5", player.splashString);
		// At 100% the fill spans the whole bar, and 218 is every inside column from 11 to 228.
		assertEquals(218, paint()[1]);
	}

	@Test
	void pauseHoldsTimeAndTheEndIsToldOnce() throws Exception {
		// One actor spinning with a period of 1000 ms.
		Scene s = load(actor("a", 0, 150, 50, "dnx.jack.behaviors.Spin { { name \"s\" tyTiming 0 } period 1000 }"));
		play(s, null);
		show();
		await(() -> s.time >= 200);
		player.setPaused(true);
		// setPaused takes effect on the animation thread, so the test waits until paused reports
		// it before reading the time.
		await(player::paused);
		int held = s.time;
		Thread.sleep(400);
		assertEquals(held, s.time);
		assertTrue(player.togglePause());
		await(() -> s.time != held);
		int t = s.time;
		// After resuming, time must continue near the held value rather than jump ahead by the 400
		// ms spent paused.
		assertTrue(t > held && t < held + 300, "goes on from " + held + ", not " + t);
		assertEquals(0, done);
		await(() -> done > 0);
		// The extra wait checks that the end is not reported a second time.
		Thread.sleep(300);
		assertEquals(1, done);
	}

	void click(int x, int y) throws Exception {
		// invokeAndWait dispatches on the AWT event thread and returns only after the event is
		// handled, so the assertions that follow see its effect.
		EventQueue.invokeAndWait(() -> player.dispatchEvent(new MouseEvent(player, MouseEvent.MOUSE_PRESSED,
			0L, 0, x, y, 1, false, MouseEvent.BUTTON1)));
	}

	@Test
	void eventsReachListenersThenTheActorUnderThem() throws Exception {
		Scene s = load(actor("a", 0, 150, 50, "dnx.jack.behaviors.Trigger { { name \"t\" tyTiming 0 }"
			+ " controlTarget \"b\" trigger \"MouseDown\" eventToSend \"TurnOn\" }") + actor("b", 3, 250, 50, ""));
		play(s, null);
		show();
		await(s::isUpdating); // its Starting event comes before the listener
		Actor b = s.findActor("b");
		// b was read with tyTiming 3 and stays disabled until an event turns it on.
		assertFalse(b.isEnabled());
		int[] seen = new int[5];
		boolean[] take = {false};
		// The listener records the count, id, x, y and key of each event, and its return value
		// decides whether it takes the event.
		player.addListener(evt -> {
			seen[0]++;
			seen[1] = evt.id;
			seen[2] = evt.x;
			seen[3] = evt.y;
			seen[4] = evt.key;
			return take[0];
		});
		// pane 70, 70 is image 50, 50, pixel 150, 50: on "a"
		click(70, 70);
		// Id 501 and the scene-pixel point reached the listener. The listener did not take the
		// event, so actor a's trigger sent TurnOn to b.
		assertArrayEquals(new int[] {1, 501, 150, 50, 0}, seen);
		assertTrue(b.isEnabled());
		// sendEvent finds b by its dotted path from the scene and delivers the event, which
		// disables b again.
		assertTrue(AWTPlayer.sendEvent(s, "scene.b", new Event(null, 65792, null)));
		assertFalse(b.isEnabled());
		take[0] = true;
		// The listener now takes the click, so it never reaches a and b stays off.
		click(70, 70);
		assertEquals(2, seen[0]);
		assertFalse(b.isEnabled());
		// keys in the scene's ids; the event is given back as AWT made it
		EventQueue.invokeAndWait(() -> player.dispatchEvent(new KeyEvent(player, KeyEvent.KEY_PRESSED, 0L, 0,
			KeyEvent.VK_HOME, KeyEvent.CHAR_UNDEFINED)));
		assertEquals(1000, seen[1]);
		Event key = new Event(player, 0L, Event.KEY_PRESS, 3, 4, 'x', 0);
		// The call returns true because the listener took the event. The listener saw a different
		// id, yet the caller's Event keeps its own id and coordinates.
		assertTrue(player.handleEvent(key));
		assertEquals(403, seen[1]);
		assertEquals('x', seen[4]);
		assertEquals(Event.KEY_PRESS, key.id);
		assertEquals(3, key.x);
		// Gaining focus is not taken but is still shown to the listener, as the fourth event it
		// counts.
		assertFalse(player.handleEvent(new Event(player, Event.GOT_FOCUS, null)));
		assertEquals(4, seen[0]);
	}
}
