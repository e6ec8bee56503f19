/*
 * Tests scene loading, drawing and event dispatch by writing small scene-description files and
 * PNGs into a JUnit temp directory, reading them with ScanFile and driving the resulting Scene
 * directly. load writes two solid images and a scene built from the scene and actor text helpers,
 * then start prepares it in a fixed order. Tests then call render, which updates the scene to a
 * time and paints it onto a 60 x 40 green background, or send, which wraps an AWT Event and passes
 * it to AWTPlayer.sendEvent. Pixel colours at chosen points show which actor was drawn, and
 * listener records show which actor an event reached.
 */
package dnx.jack;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SceneTest {
	@TempDir
	Path dir;

	/** a scene of the given actors, 60 x 40 pixels, read and made ready as LMAnimation does */
	static Scene load(Path dir, String actors) throws Exception {
		// Both images are written beside s.jack on every call, whatever actors are named, so an
		// actor with source "red" or "blue" always has its file.
		for (String c : new String[] {"red", "blue"}) {
			BufferedImage img = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);
			Graphics g = img.getGraphics();
			g.setColor(c.equals("red") ? Color.red : Color.blue);
			g.fillRect(0, 0, 20, 10);
			ImageIO.write(img, "png", dir.resolve(c + ".png").toFile());
		}
		Path f = dir.resolve("s.jack");
		Files.writeString(f, "//JACK V1.00 scene description\n" + scene("s", 0, actors));
		return start(f);
	}

	/** a scene file read and made ready as LMAnimation does */
	static Scene start(Path f) throws Exception {
		Canvas canvas = new Canvas();
		// scanNode returns the file's top node and it is cast to Scene, so every file passed here
		// must begin with a dnx.jack.Scene.
		Scene s = (Scene)new ScanFile(f.toUri().toURL(), null, canvas).scanNode();
		s.postScan(null, canvas);
		// resetTimes runs after postScan and before init; TimingTest reads start and end times
		// right after this same step.
		s.resetTimes();
		s.init();
		s.setUpdating(true);
		return s;
	}

	/**
	 * A Scene string can itself be passed as actor text, which is how the tests nest sub-scenes
	 * inside the top scene.
	 */
	static String scene(String name, int timing, String actors) {
		return "dnx.jack.Scene { { name \"" + name + "\" tyTiming " + timing
			+ " properties 1 name \"LocalExtent\" type 0 flags 9 val { x 0 y 0 z 0 w 60 h 40 d 0 } }"
			+ " actors { count 0 " + actors + " } }\n";
	}

	/** an actor drawing a 20 x 10 image of colour c centred on (x, y) */
	static String actor(String name, String header, String c, int x, int y, String behaviors) {
		// centerPos with bbox -10 -5 20 10 centres the 20 x 10 image on the translation, so x 20 y
		// 20 covers columns 10..29 and rows 15..24; x and y are the fourth and eighth matrix
		// values.
		return "dnx.jack.ImageSequence { { name \"" + name + "\" " + header
			+ " centerPos true bbox { -10 -5 20 10 } properties 1 name \"Translation\" type 0 flags 9"
			+ " val { 1 0 0 " + x + " 0 1 0 " + y + " 0 0 1 0 } }"
			+ " nFrames 1 useURLBase false seqType 0 fps 5 base \"\" source \"" + c + "\" extension \"png\""
			+ " behaviors { count 0 " + behaviors + " } }\n";
	}

	static BufferedImage render(Scene s, int time) {
		s.update(time, 1f, null);
		// as the player's own paint: the whole scene
		s.clipArea.removeAllElements();
		s.clipArea.addElement(new Rectangle(0, 0, 10000, 10000));
		BufferedImage img = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		// The colour set here is what uncovered pixels end up as, so green in the asserts means no
		// actor was drawn there.
		g.setColor(Color.green);
		s.render(new RenderContext(g, time, 1f, 60, 40), s.clipArea);
		return img;
	}

	static Color at(BufferedImage img, int x, int y) {
		return new Color(img.getRGB(x, y));
	}

	/**
	 * The event has no target of its own; the boolean from sendEvent is what the tests treat as
	 * whether any node took it.
	 */
	static boolean send(Node n, int id, int x, int y, Object arg) {
		return AWTPlayer.sendEvent(n, new Event(null, 0L, id, x, y, 0, 0, arg));
	}

	@Test
	void rendersActorsInFileOrderOnBackground() throws Exception {
		// a covers columns 10..29 and b covers 25..44; column 27 lies in both and reads blue, so
		// the later actor in the file paints over the earlier one.
		Scene s = load(dir, actor("a", "tyTiming 0", "red", 20, 20, "")
			+ actor("b", "tyTiming 0", "blue", 35, 20, ""));
		BufferedImage img = render(s, 100);
		assertEquals(Color.red, at(img, 15, 20));
		assertEquals(Color.blue, at(img, 27, 20));
		assertEquals(Color.blue, at(img, 42, 20));
		assertEquals(Color.green, at(img, 5, 5));
	}

	@Test
	void pauseEventsReachThePlayerAndCleanupStopsUpdating() throws Exception {
		Scene s = load(dir, actor("a", "tyTiming 0", "red", 20, 20, ""));
		// setPlayer links the scene back to this player so the pause events sent to the scene have
		// a player to act on.
		AWTPlayer p = new AWTPlayer(s, 10f);
		s.setPlayer(p);
		assertTrue(send(s, 65536, 0, 0, null)); // PausePlayer
		assertTrue(p.togglePause()); // it was paused: now not
		send(s, 65568, 0, 0, null); // TogglePausePlayer
		assertTrue(p.togglePause());
		send(s, 65536, 0, 0, null);
		// After a pause then an unpause the player is running, so the next toggle reports false.
		send(s, 65552, 0, 0, null); // UnpausePlayer
		assertFalse(p.togglePause());
		s.cleanup(4);
		assertFalse(s.isUpdating());
		assertFalse(s.findActor("a").isUpdating());
	}

	@Test
	void switchToShowsOneSubSceneAndHidesTheOther() throws Exception {
		// Both sub-scenes use timing 3, which TimingTest shows leaves a node disabled with no
		// start, so neither is drawn at 100 until an event names one of them by its arg.
		Scene s = load(dir, scene("x", 3, actor("p", "tyTiming 0", "red", 20, 20, ""))
			+ scene("y", 3, actor("q", "tyTiming 0", "blue", 40, 20, "")));
		BufferedImage img = render(s, 100);
		assertEquals(Color.green, at(img, 20, 20));
		assertEquals(Color.green, at(img, 40, 20));
		assertTrue(send(s, 66304, 0, 0, "x"));
		img = render(s, 200);
		assertEquals(Color.red, at(img, 20, 20));
		assertEquals(Color.green, at(img, 40, 20));
		assertTrue(send(s, 66304, 0, 0, "y"));
		img = render(s, 300);
		assertEquals(Color.green, at(img, 20, 20));
		assertEquals(Color.blue, at(img, 40, 20));
	}

	@Test
	void mouseGoesToTheTopmostActorUnderIt() throws Exception {
		Scene s = load(dir, actor("a", "tyTiming 0", "red", 20, 20, "")
			+ actor("b", "tyTiming 0", "blue", 35, 20, ""));
		// The scene is updated once before the clicks and is never rendered, so hit testing here
		// does not depend on painting.
		s.update(100, 1f, null);
		Vector got = new Vector();
		for (String n : new String[] {"a", "b"})
			s.findActor(n).addListener(e -> got.add(n + e.id));
		// 501 is AWT's MOUSE_DOWN; column 27 is inside both a and b but only b records it, column
		// 12 is only in a, and (50, 35) is outside both, so nothing is recorded for it.
		send(s, 501, 27, 20, null);
		send(s, 501, 12, 20, null);
		send(s, 501, 50, 35, null);
		assertEquals("[b501, a501]", got.toString());
	}

	static String trigger(String props, String event) {
		return "dnx.jack.behaviors.Trigger { { name \"t\" tyTiming 0 " + props
			+ "} controlTarget \"b\" trigger \"MouseDown\" eventToSend \"" + event + "\" }";
	}

	@Test
	void mouseDownTriggerTurnsOnAnEventActor() throws Exception {
		// b uses timing 3, so it starts off and is not drawn; clicking b's spot is taken by
		// nobody, while clicking a fires the trigger that turns b on, and the next render shows
		// blue there.
		Scene s = load(dir, actor("a", "tyTiming 0", "red", 20, 20, trigger("", "TurnOn"))
			+ actor("b", "tyTiming 3", "blue", 45, 20, ""));
		assertEquals(Color.green, at(render(s, 100), 45, 20));
		send(s, 501, 45, 20, null); // b is off: nothing there
		assertFalse(s.findActor("b").isEnabled());
		assertTrue(send(s, 501, 20, 20, null));
		assertEquals(Color.blue, at(render(s, 200), 45, 20));
	}

	@Test
	void aKeyReachesTheActorWhoseTriggerTakesIt() throws Exception {
		Scene s = load(dir, actor("a", "tyTiming 0", "red", 20, 20, "dnx.jack.behaviors.Trigger { { name \"t\""
			+ " tyTiming 0 } controlTarget \"b\" trigger \"Home\" eventToSend \"TurnOn\" }")
			+ actor("b", "tyTiming 3", "blue", 45, 20, ""));
		assertFalse(send(s, 1001, 0, 0, null)); // End: nobody takes it
		assertFalse(s.findActor("b").isEnabled());
		assertTrue(send(s, 1000, 0, 0, null)); // Home
		assertTrue(s.findActor("b").isEnabled());
	}

	@Test
	void aTriggerSendsSwitchToWithItsArgument() throws Exception {
		// The trigger's target is the top scene s and its event carries "y", so clicking a at (10,
		// 35) shows y's blue box while x stays hidden.
		Scene s = load(dir, actor("a", "tyTiming 0", "red", 10, 35, "dnx.jack.behaviors.Trigger { { name \"t\""
			+ " tyTiming 0 } controlTarget \"s\" trigger \"MouseDown\" eventToSend \"SwitchTo\" \"y\" }")
			+ scene("x", 3, actor("p", "tyTiming 0", "red", 20, 20, ""))
			+ scene("y", 3, actor("q", "tyTiming 0", "blue", 40, 20, "")));
		s.update(100, 1f, null);
		assertTrue(send(s, 501, 10, 35, null));
		BufferedImage img = render(s, 200);
		assertEquals(Color.green, at(img, 20, 20));
		assertEquals(Color.blue, at(img, 40, 20));
	}

	@Test
	void fireOnceTriggerFiresOnce() throws Exception {
		// With FireOnce true the first click turns b off; b is then switched back on by an event
		// sent straight to it, so the second click returning false and b staying enabled show the
		// trigger did not fire again.
		Scene s = load(dir, actor("a", "tyTiming 0", "red", 20, 20,
			trigger("properties 1 name \"FireOnce\" type 6 flags 9 val true ", "TurnOff"))
			+ actor("b", "tyTiming 0", "blue", 45, 20, ""));
		Actor b = s.findActor("b");
		s.update(100, 1f, null);
		assertTrue(send(s, 501, 20, 20, null));
		assertFalse(b.isEnabled());
		send(b, 66048, 0, 0, null);
		assertFalse(send(s, 501, 20, 20, null));
		assertTrue(b.isEnabled());
	}
}
