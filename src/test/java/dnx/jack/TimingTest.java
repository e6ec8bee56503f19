/*
 * Checks how the scene turns keyword headers into each node's start, end and length: tyTiming
 * start kinds, offset, holdStart and holdEnd, looping, autoReverse, playBackward and a TimeFilter.
 * The scene helper writes a Scene holding only behaviors, scans it with no canvas, runs postScan
 * and resetTimes and returns it with updating still off. Tests read the timeline right after that,
 * switch updating on, then step the scene with at and check each behavior's local time and rate.
 */
package dnx.jack;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TimingTest {
	@TempDir
	Path dir;

	/** a keyword-form scene "s" holding the given behaviors, read, scanned and timed */
	private Scene scene(String... behaviors) throws Exception {
		String text = "//JACK V1.00 scene description\ndnx.jack.Scene { { name \"s\" tyTiming 0 }\n"
			+ " behaviors { count " + behaviors.length + "\n";
		for (String b : behaviors)
			text += "  " + b + "\n";
		File f = Files.writeString(dir.resolve("t.jack"), text + " } }\n").toFile();
		Scene s = (Scene)new ScanFile(f.toURI().toURL(), null, null).scanNode();
		s.postScan(null, null);
		s.resetTimes();
		return s;
	}

	/** a behavior of class c lasting 1000 ms, with the given Node header keywords */
	private static String b(String c, String name, String keywords) {
		// Every behavior gets a Duration of 1000 ms, so each timeline below is built from that
		// length.
		return "dnx.jack.behaviors." + c + " { { name \"" + name + "\" " + keywords
			+ " properties 1 name \"Duration\" type 4 flags 9 val 1000 } }";
	}

	private static Node at(Scene s, int time, String name) {
		s.update(time, 1f, null);
		return s.findBehavior(name);
	}

	@Test
	void startKindsOffsetsAndHoldsMakeTheTimeline() throws Exception {
		Scene s = scene(b("Pulsate", "imm", "tyTiming 0 offset 100 holdStart 50 holdEnd 200"),
			b("Pulsate", "with", "tyTiming 1 offset 300"), b("Pulsate", "after", "tyTiming 2 offset 100"),
			b("Pulsate", "event", "tyTiming 3"), b("MotionPath", "path", "tyTiming 0 offset 2000"));
		String got = "";
		Vector nodes = s.getTraversableChildren(Traversal.ALL_CHILDREN);
		for (int i = 0; i < nodes.size(); ++i) {
			Node n = (Node)nodes.elementAt(i);
			got += n.getName() + " " + n.start + "-" + n.end + " ";
		}
		// imm starts at its offset 100 and ends at 100 + 50 + 1000 + 200 = 1350; with starts 300
		// after imm's start, at 400; after starts 100 past with's end 1400, at 1500; path starts
		// at 2000 and never ends.
		assertEquals("imm 100-1350 with 400-1400 after 1500-2500 event inf-inf path 2000-inf ",
			got.replace("" + Node.INFINITE, "inf"));
		assertFalse(s.findBehavior("event").isEnabled());
		// the path's endless end hold keeps its last frame but stretches the scene only to its end
		assertEquals(3000, s.getSimpleDur());

		Vector starts = new Vector();
		nodes.addElement(s);
		for (int i = 0; i < nodes.size(); ++i) {
			Node n = (Node)nodes.elementAt(i);
			n.addListener(evt -> {
				if (evt.id == 67840)
					starts.addElement(((Node)evt.target).getName());
				return false;
			});
		}
		// setUpdating is called twice, yet each name is recorded once, so a second call on an
		// updating scene fires no start events again; the scene itself is recorded before its
		// children.
		s.setUpdating(true);
		s.setUpdating(true);
		assertEquals("[s, imm, with, after, event, path]", starts.toString());

		// At 120 imm is inside its 50 ms start hold (100..150), so its time stays 0 with rate 0;
		// at 650 it is 650 - 150 = 500, and with is 650 - 400 = 250.
		assertEquals(0, at(s, 120, "imm").time);
		assertEquals(0f, s.findBehavior("imm").rate);
		assertEquals(500, at(s, 650, "imm").time);
		assertEquals(250, s.findBehavior("with").time);
		// At 1600 imm is in its end hold and keeps its last time 999, while after has run 1600 -
		// 1500 = 100.
		assertEquals(999, at(s, 1600, "imm").time);
		assertEquals(100, s.findBehavior("after").time);
		assertEquals(999, at(s, 3500, "path").time);
	}

	@Test
	void loopReverseBackwardAndFilterTimes() throws Exception {
		Scene s = scene(b("Pulsate", "loop", "tyTiming 0 looping"), b("Pulsate", "rev", "tyTiming 0 autoReverse"),
			b("Pulsate", "back", "tyTiming 0 playBackward"),
			b("Pulsate", "filt", "tyTiming 0 timeFilter dnx.jack.TimeFilter { speed 0.5 }"));
		// a looping child never ends, and neither does its scene
		assertEquals(Node.INFINITE, s.getSimpleDur());
		// autoReverse plays forward then back, and speed 0.5 halves the pace, so each turns 1000
		// ms into 2000.
		assertEquals(2000, s.findBehavior("rev").getSimpleDur());
		assertEquals(2000, s.findBehavior("filt").getSimpleDur());
		s.setUpdating(true);
		// Each row is a scene time followed by the expected times of loop, rev, back and filt: at
		// 1300 loop has wrapped to 300, rev is on its way back at 1999 - 1300 = 699, back has run
		// out to 0, and filt is at 1300 / 2 = 650.
		int[][] expected = {{300, 300, 300, 699, 150}, {1300, 300, 699, 0, 650}};
		for (int[] e : expected) {
			String[] names = {"loop", "rev", "back", "filt"};
			for (int i = 0; i < names.length; ++i)
				assertEquals(e[i + 1], at(s, e[0], names[i]).time, names[i] + " at " + e[0]);
		}
		assertEquals(0.5f, s.findBehavior("filt").rate);

		// endless media make the scene endless too
		File f = Files.writeString(dir.resolve("f.jack"), "//JACK V1.00 scene description\n"
			+ "dnx.jack.Scene { { name \"f\" tyTiming 0 }\n"
			+ " actors { count 1 dnx.jack.actors.FrameRateActor { { name \"fr\" tyTiming 0 } } } }\n").toFile();
		// This scene holds only a FrameRateActor, with no behaviors, so its endless length comes
		// from that actor alone.
		Scene fs = (Scene)new ScanFile(f.toURI().toURL(), null, null).scanNode();
		fs.postScan(null, null);
		fs.resetTimes();
		assertEquals(Node.INFINITE, fs.getSimpleDur());
	}
}
