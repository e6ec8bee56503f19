package dnx.jack;

import static org.junit.jupiter.api.Assertions.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LMAnimationTest {
	static final String HEAD = "//JACK V1.00 scene description\n";

	@TempDir
	Path dir;
	Vector status = new Vector();

	// The applet on a scene file holding 'text', with a host whose status line is 'status'
	private LMAnimation applet(String text) throws Exception {
		Files.writeString(dir.resolve("t.jck"), text);
		InvocationHandler h = (proxy, m, args) -> switch (m.getName()) {
			case "getParameter" -> "scene".equals(args[0]) ? "t.jck" : null;
			case "getDocumentBase", "getCodeBase" -> dir.toUri().toURL();
			case "getAppletContext" -> proxy;
			case "showStatus" -> status.add(args[0]) ? null : null;
			case "isActive" -> true;
			default -> null;
		};
		LMAnimation a = new LMAnimation();
		a.setStub((AppletStub)Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class[] {AppletStub.class, AppletContext.class}, h));
		return a;
	}

	private static boolean within(BooleanSupplier c) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 5000; !c.getAsBoolean(); Thread.sleep(50))
			if (System.currentTimeMillis() > end)
				return false;
		return true;
	}

	// What the player shows in its pane: some pixel of the colour 'rgb'
	private static boolean shows(AWTPlayer p, int rgb) {
		if (p.getWidth() <= 0 || p.getHeight() <= 0)
			return false;
		BufferedImage img = new BufferedImage(p.getWidth(), p.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setClip(0, 0, img.getWidth(), img.getHeight());
		p.paint(g);
		g.dispose();
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				if ((img.getRGB(x, y) & 0xffffff) == rgb)
					return true;
		return false;
	}

	@Test
	void playsTheSceneItReadsToItsEnd() throws Exception {
		LMAnimation a = applet(HEAD + "dnx.jack.Scene { { name \"s\" tyTiming 0 runlineD 800 properties 1"
			+ " name \"LocalExtent\" type 0 flags 9 val { x 0 y 0 z 0 w 200 h 100 d 0 } }"
			+ " actors { count 1 dnx.jack.actors.FrameRateActor { { name \"fps\" tyTiming 0 properties 3"
			+ " name \"Translation\" type 0 flags 9 val { 1 0 0 100 0 1 0 50 0 0 1 0 }"
			+ " name \"FontSize\" type 4 flags 0 val 20"
			+ " name \"FontColor\" type 1 flags 0 val { 255 0 0 } } } } }\n");
		Frame f = new Frame();
		try {
			f.add("Center", a);
			a.init();
			f.setSize(300, 200);
			f.setVisible(true);
			assertFalse(shows(a.player, 0xff0000), "nothing before start");
			a.start();
			assertTrue(within(() -> shows(a.player, 0xff0000)), "the actor's red text");
			assertTrue(within(() -> status.toString().contains("finished")), "status: " + status);
		} finally {
			a.stop();
			a.destroy();
			f.dispose();
		}
		assertNull(a.player.animThread, "destroy ends the player's thread");
	}

	@Test
	void aFileWithABadHeaderIsReportedAndNothingPlays() throws Exception {
		LMAnimation a = applet("not a scene\n");
		a.init();
		a.start();
		assertTrue(status.toString().contains("t.jck is not a scene file"), "status: " + status);
		assertTrue(a.player.splashString.contains("is not a scene file"));
		assertFalse(a.player.animThread.isAlive());
		a.destroy();
	}

	@Test
	void aFileWhoseFirstNodeIsNoSceneIsReported() throws Exception {
		LMAnimation a = applet(HEAD + "dnx.jack.actors.FrameRateActor { { name \"fps\" tyTiming 0 } }\n");
		a.init();
		a.start();
		assertTrue(status.toString().contains("not a Scene"), "status: " + status);
		assertFalse(a.player.animThread.isAlive());
		a.destroy();
	}
}
