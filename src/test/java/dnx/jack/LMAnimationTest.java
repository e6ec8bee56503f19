/*
 * Drives the applet end to end. A scene file is written to a temporary directory, and a dynamic
 * proxy stands in for both the applet stub and its context: it serves parameters, gives the
 * directory as document and code base, and records status messages. Tests then follow the applet's
 * own life cycle of init, start, stop and destroy inside a real frame. They check the result by
 * painting the player into an image and scanning for a colour, by polling the status log, or by
 * the state of the animation thread. One test serves an image over local HTTP and holds it back so
 * the loading splash can be observed.
 */
package dnx.jack;

import static org.junit.jupiter.api.Assertions.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LMAnimationTest {
	static final String HEAD = "//JACK V1.00 scene description\n";

	@TempDir
	Path dir;
	/**
	 * Every message passed to showStatus, in order; tests search its string form.
	 */
	Vector status = new Vector();
	/**
	 * Parameters for getParameter, where "scene" names the file that applet writes. Tests may add
	 * more before creating the applet.
	 */
	Hashtable params = new Hashtable(Map.of("scene", "t.jck"));

	// The applet on a scene file holding 'text', with a host whose status line is 'status'
	private LMAnimation applet(String text) throws Exception {
		Files.writeString(dir.resolve("t.jck"), text);
		// One handler answers for both interfaces. getAppletContext returns the proxy itself, so
		// context calls such as showStatus land here too, and any other method yields null.
		InvocationHandler h = (proxy, m, args) -> switch (m.getName()) {
			case "getParameter" -> params.get(args[0]);
			case "getDocumentBase", "getCodeBase" -> dir.toUri().toURL();
			case "getAppletContext" -> proxy;
			// add always returns true, so this records the message and returns null either way, as
			// a void method needs.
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
		// Polls every 50 ms for up to 5 seconds and returns false rather than failing, so the
		// caller's assertion carries the message.
		for (long end = System.currentTimeMillis() + 5000; !c.getAsBoolean(); Thread.sleep(50))
			if (System.currentTimeMillis() > end)
				return false;
		return true;
	}

	// What the player shows in its pane: some pixel of the colour 'rgb'
	private static boolean shows(AWTPlayer p, int rgb) {
		// Before layout the player may have no size, and an image cannot be made with a zero
		// dimension.
		if (p.getWidth() <= 0 || p.getHeight() <= 0)
			return false;
		BufferedImage img = new BufferedImage(p.getWidth(), p.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setClip(0, 0, img.getWidth(), img.getHeight());
		p.paint(g);
		g.dispose();
		// The alpha byte is masked off, so rgb is compared as a plain 24-bit colour.
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				if ((img.getRGB(x, y) & 0xffffff) == rgb)
					return true;
		return false;
	}

	@Test
	void playsTheSceneItReadsToItsEnd() throws Exception {
		// A 200 x 100 scene with one frame-rate actor, placed at 100,50, that draws red text of
		// size 20.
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
			// Painted after init but before start, the pane must not yet hold any red.
			assertFalse(shows(a.player, 0xff0000), "nothing before start");
			a.start();
			assertTrue(within(() -> shows(a.player, 0xff0000)), "the actor's red text");
			assertTrue(within(() -> status.toString().contains("finished")), "status: " + status);
		} finally {
			// Teardown runs even when an assertion fails, so no animation thread or window
			// outlives the test.
			a.stop();
			a.destroy();
			f.dispose();
		}
		assertNull(a.player.animThread, "destroy ends the player's thread");
	}

	@Test
	void showsTheSplashAndProgressWhileFramesLoad() throws Exception {
		// a red frame that the server holds back until the splash has been seen
		BufferedImage red = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
		Graphics g = red.getGraphics();
		g.setColor(Color.red);
		g.fillRect(0, 0, 20, 20);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(red, "png", png);
		CountDownLatch release = new CountDownLatch(1);
		// Port 0 lets the system pick a free port, which is read back through getAddress when the
		// source URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", x -> {
			try {
				release.await();
			} catch (InterruptedException e) {
			}
			x.sendResponseHeaders(200, png.size());
			x.getResponseBody().write(png.toByteArray());
			x.close();
		});
		server.start();
		// A yellow splash with six strings and one file to load.
		params.putAll(Map.of("splash", "Loading", "splashColor", "#ffff00", "splashStrings", "a|b|c|d|e|f",
			"numFiles", "1"));
		LMAnimation a = applet(HEAD + "dnx.jack.Scene { { name \"s\" tyTiming 0 properties 1"
			+ " name \"LocalExtent\" type 0 flags 9 val { x 0 y 0 z 0 w 200 h 100 d 0 } }"
			+ " actors { count 1 dnx.jack.ImageSequence { { name \"img\" tyTiming 0 } nFrames 1 useURLBase false"
			+ " seqType 0 fps 5 base \"\" source \"http://localhost:" + server.getAddress().getPort() + "/f\""
			+ " extension \"png\" } } }\n");
		// as a page: the applet's area is shown, then it is inited
		Frame f = new Frame();
		f.add("Center", a);
		f.setSize(300, 200);
		f.setVisible(true);
		// init runs on its own thread because it does not return until the frame has loaded, and
		// the latch holds that load back.
		Thread init = new Thread(a::init);
		try {
			init.start();
			assertTrue(within(() -> a.player != null && shows(a.player, 0xffff00)), "the splash while loading");
			// Because init is still running, it must be waiting on the held-back frame while the
			// splash shows.
			assertTrue(init.isAlive());
			release.countDown();
			init.join(5000);
			// With one file and six strings, the finished load moves the splash on to the last
			// string.
			assertEquals("f", a.player.splashString, "the last splash string once the frame is in");
			a.start();
			assertTrue(within(() -> shows(a.player, 0xff0000)), "the frame, once it plays");
		} finally {
			// The latch is counted down again here, so a failing assertion never leaves the
			// handler, and with it server.stop, blocked.
			release.countDown();
			a.stop();
			a.destroy();
			f.dispose();
			server.stop(0);
		}
	}

	@Test
	void aFileWithABadHeaderIsReportedAndNothingPlays() throws Exception {
		// The file lacks the header line, so init reports it instead of reading a scene.
		LMAnimation a = applet("not a scene\n");
		a.init();
		a.start();
		assertTrue(status.toString().contains("t.jck is not a scene file"), "status: " + status);
		assertTrue(a.player.splashString.contains("is not a scene file"));
		// Even after start, no animation thread is left running when the scene failed to load.
		assertFalse(a.player.animThread.isAlive());
		a.destroy();
	}

	@Test
	void aFileWhoseFirstNodeIsNoSceneIsReported() throws Exception {
		// The header is right, but the top node is an actor rather than a Scene.
		LMAnimation a = applet(HEAD + "dnx.jack.actors.FrameRateActor { { name \"fps\" tyTiming 0 } }\n");
		a.init();
		a.start();
		assertTrue(status.toString().contains("not a Scene"), "status: " + status);
		assertFalse(a.player.animThread.isAlive());
		a.destroy();
	}
}
