/*
 * Loads small scenes through the SceneTest helpers, updates them at set times and checks several
 * actor behaviours: where a spinning actor's local point lands in pixels and back again, how
 * numeric events turn actors and behaviors on, off or restart them, how an event-started actor
 * times the sibling after it, and that a behavior meant for another kind of actor is dropped.
 */
package dnx.jack;

import static dnx.jack.SceneTest.actor;
import static dnx.jack.SceneTest.load;
import static dnx.jack.SceneTest.send;
import static org.junit.jupiter.api.Assertions.*;

import dnx.jack.property.Position;
import dnx.jack.property.TransformMatrix;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ActorTest {
	@TempDir
	Path dir;

	/**
	 * A Spin timed 0 with a 1000 ms period, so an update at 250 is a quarter turn.
	 */
	static final String SPIN = "dnx.jack.behaviors.Spin { { name \"spin\" tyTiming 0 } period 1000 clockwise true }";

	/** where the actor's local point (10, 0) is in pixels */
	static String pixelOf10(Actor a) {
		Position p = new Position(10, 0, 0);
		a.localToPixelPos(p);
		return Math.round(p.getX()) + "," + Math.round(p.getY());
	}

	@Test
	void spinReachesThePixelMaps() throws Exception {
		Scene s = load(dir, actor("a", "tyTiming 0", "red", 30, 20, SPIN));
		Actor a = s.findActor("a");
		s.update(250, 1f, null); // a quarter turn clockwise
		// Local (10, 0) from the origin (30, 20), turned a quarter clockwise, lands 10 below the
		// origin at (30, 30).
		assertEquals("30,30", pixelOf10(a));
		TransformMatrix m = new TransformMatrix();
		a.pixelToLocalMap(m);
		Position p = new Position(30, 30, 0);
		m.transform(p);
		assertEquals(10, p.getX(), 1e-9);
		assertEquals(0, p.getY(), 1e-9);
		assertEquals(30, a.getMotionPtX(), 1e-9);
		assertEquals(20, a.getMotionPtY(), 1e-9);
	}

	@Test
	void turnOnTurnOffRestartOnActorsAndBehaviors() throws Exception {
		Scene s = load(dir, actor("a", "tyTiming 0", "red", 30, 20, SPIN)
			+ actor("b", "tyTiming 3", "blue", 10, 10, ""));
		Actor a = s.findActor("a"), b = s.findActor("b");
		Node spin = Node.findNodeByName(s, "a.spin");
		assertTrue(send(a, 65792, 0, 0, null)); // TurnOff
		assertFalse(a.isEnabled());
		assertTrue(send(a, 66048, 0, 0, null)); // TurnOn
		assertTrue(a.isEnabled());
		send(spin, 65792, 0, 0, null);
		s.update(250, 1f, null);
		// With the spin turned off there is no turn, so (10, 0) is only offset by the origin,
		// giving (40, 20).
		assertEquals("40,20", pixelOf10(a));
		send(spin, 67584, 0, 0, null); // Restart: a node timed 0 runs again
		s.update(250, 1f, null);
		assertEquals("30,30", pixelOf10(a));
		send(b, 66048, 0, 0, null);
		assertTrue(b.isEnabled());
		assertTrue(send(b, 67584, 0, 0, null)); // Restart: an event node waits again
		assertFalse(b.isEnabled());
	}

	@Test
	void eventStartedActorMovesTheSiblingAfterIt() throws Exception {
		Scene s = load(dir, actor("a", "tyTiming 3 runlineD 1000", "red", 20, 20, "")
			+ actor("b", "tyTiming 2", "blue", 40, 20, ""));
		Actor b = s.findActor("b");
		assertEquals(Node.INFINITE, b.start);
		s.update(500, 1f, null);
		send(s.findActor("a"), 66048, 0, 0, null);
		// a is started at 500 with a 1000 run line, so it ends at 1500, which is where b, timed
		// after it, starts.
		assertEquals(1500, b.start);
		s.update(1700, 1f, null);
		// At 1700, b's own time is 1700 minus its start of 1500.
		assertEquals(200, b.time);
	}

	@Test
	void behaviorForAnotherKindOfActorIsLeftOut() throws Exception {
		Scene s = load(dir, actor("a", "tyTiming 0", "red", 20, 20,
			"dnx.jack.behaviors.TLRotate { { name \"r\" tyTiming 0 } } " + SPIN));
		Actor a = s.findActor("a");
		assertNull(a.findBehavior("r"));
		assertNotNull(a.findBehavior("spin"));
	}
}
