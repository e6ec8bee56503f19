package dnx.jack;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VectorActorTest {
	@TempDir
	Path dir;

	static final int RED = 0xffff0000, WHITE = 0xffffffff;

	/** a red w x h box centred at (50,50) in a 100 x 100 scene, carrying the behavior */
	Scene scene(int w, int h, String behavior) throws Exception {
		return read(box(50, 50, w, h, behavior));
	}

	/** a red w x h box centred at (x, y) of its parent, carrying the behaviors */
	static String box(int x, int y, int w, int h, String behavior) {
		String n = "";
		int[][] c = { { -1, -1 }, { 1, -1 }, { 1, 1 }, { -1, 1 } };
		for (int[] p : c) {
			String xy = p[0] * w / 2 + " " + p[1] * h / 2 + " ";
			n += "{ " + xy + xy + xy + "0 } ";
		}
		return "dnx.jack.actors.VectorActor { { name \"v\" tyTiming 0 properties 2"
			+ " name \"Translation\" type 0 flags 9 val { 1 0 0 " + x + " 0 1 0 " + y + " 0 0 1 0 }"
			+ " name \"FillColor\" type 1 flags 9 val { 255 0 0 } }\n"
			+ "path { count 1 { isPathClosed true pathNodes 4 " + n + "} }\n"
			+ "behaviors { count 1 " + behavior + " } }\n";
	}

	/** a 100 x 100 scene of the actors, read and made ready */
	Scene read(String actors) throws Exception {
		Path f = dir.resolve("s.txt");
		Files.writeString(f, "//JACK V1.00 scene description\n"
			+ "dnx.jack.Scene { { name \"s\" tyTiming 0 properties 1 name \"LocalExtent\" type 0 flags 9"
			+ " val { x 0 y 0 z 0 w 100 h 100 d 0 } }\n"
			+ "actors { count 1 " + actors + "} }\n");
		return SceneTest.start(f);
	}

	static BufferedImage render(Scene s, int time) {
		BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(Color.white);
		s.update(time, 1f, null);
		s.render(new RenderContext(g, 0, 1f, 100, 100), s.clipArea);
		g.dispose();
		return img;
	}

	@Test
	void tlRotateTurnsAVectorActor() throws Exception {
		// discrete points over 1000 path units: angle 0, then a quarter turn from 500 on
		Scene s = scene(60, 10, "dnx.jack.behaviors.TLRotate { { name \"r\" tyTiming 0 }"
			+ " path { isPathClosed false pathNodes 3 timeType 3 { 0 0 0 } { 500 1.5708 0 }"
			+ " { 1000 1.5708 0 } } }");
		BufferedImage before = render(s, 0);
		assertEquals(RED, before.getRGB(75, 50));
		assertEquals(WHITE, before.getRGB(50, 75));
		BufferedImage after = render(s, 3000); // Duration 5000: path time 600
		assertEquals(WHITE, after.getRGB(75, 50));
		assertEquals(RED, after.getRGB(50, 75));
		assertEquals(RED, after.getRGB(50, 25));
	}

	@Test
	void spinAndPulsateTurnAndGrowAVectorActor() throws Exception {
		// at 250 a quarter turn, at scale 1.25: the 40 x 10 box stands 12.5 x 50
		Scene s = scene(40, 10, "dnx.jack.behaviors.Spin { { name \"s\" tyTiming 0 } period 1000 }"
			+ " dnx.jack.behaviors.Pulsate { { name \"p\" tyTiming 0 properties 3 name \"Duration\" type 4 flags 9"
			+ " val 1000 name \"Initial Scale\" type 3 flags 9 val 1.0 name \"Final Scale\" type 3 flags 9 val 2.0 } }");
		BufferedImage img = render(s, 250);
		assertEquals(RED, img.getRGB(50, 73));
		assertEquals(WHITE, img.getRGB(65, 50));
	}

	/** the box drawn mid-wipe: moved by half its start offset, clipped to where it stands */
	BufferedImage wipe(int direction) throws Exception {
		Scene s = scene(40, 10, "dnx.jack.behaviors.PushOnWipe { { name \"w\" tyTiming 0"
			+ " properties 1 name \"Direction\" type 4 flags 9 val " + direction + " } }");
		return render(s, 500); // Duration 1000
	}

	@Test
	void pushOnWipeSlidesTheActorInFromAWidthAway() throws Exception {
		// box x 30..70 starts 40 to the right: at half time at 50..90, seen up to 70
		BufferedImage img = wipe(2);
		assertEquals(WHITE, img.getRGB(40, 50));
		assertEquals(RED, img.getRGB(60, 50));
		assertEquals(WHITE, img.getRGB(75, 50));
	}

	@Test
	void pushOnWipeFromAboveStartsAHeightAway() throws Exception {
		// box y 45..55 starts 10 higher: at half time at 40..50, seen from 45
		BufferedImage img = wipe(0x10);
		assertEquals(RED, img.getRGB(50, 47));
		assertEquals(WHITE, img.getRGB(50, 52));
	}

	@Test
	void pushOnWipeSlidesASubSceneInAtItsPlace() throws Exception {
		// a 50 x 40 sub-scene at (40, 30) holding a 20 x 10 box at x 50..70: half-way it is 25 left
		Scene s = read("dnx.jack.Scene { { name \"sub\" tyTiming 0 properties 2 name \"LocalExtent\" type 0"
			+ " flags 9 val { x 0 y 0 z 0 w 50 h 40 d 0 } name \"Translation\" type 0 flags 9"
			+ " val { 1 0 0 40 0 1 0 30 0 0 1 0 } } behaviors { count 1 dnx.jack.behaviors.PushOnWipe { { name \"w\""
			+ " tyTiming 0 properties 1 name \"Direction\" type 4 flags 9 val 1 } } }"
			+ " actors { count 1 " + box(20, 15, 20, 10, "") + "} }");
		BufferedImage img = render(s, 500);
		assertEquals(RED, img.getRGB(30, 45));
		assertEquals(WHITE, img.getRGB(55, 45));
		img = render(s, 1000);
		assertEquals(WHITE, img.getRGB(45, 45));
		assertEquals(RED, img.getRGB(60, 45));
	}
}
