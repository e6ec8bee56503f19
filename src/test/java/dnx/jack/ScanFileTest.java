/*
 * Tests the scene-file reader. read writes text to a temporary file and scans one node from it.
 * dump prints a node's class, name, parent and every property's original value, then recurses into
 * all children. The tests compare the V1 and V2 file forms through their dumps and check how
 * event-started nodes are enabled after postScan. They also check the error messages for bad
 * headers, tokens and classes, and that verified properties clamp their values and notify
 * observers.
 */
package dnx.jack;

import static org.junit.jupiter.api.Assertions.*;

import dnx.jack.property.Transform;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScanFileTest {
	@TempDir
	Path dir;

	private Node read(String text) throws Exception {
		File f = Files.writeString(dir.resolve("s.jack"), text).toFile();
		return new ScanFile(f.toURI().toURL(), null, null).scanNode();
	}

	/** class, name, parent and every property's original value, depth first */
	private static String dump(Node n) {
		Node p = (Node)n.getParent();
		StringBuilder b = new StringBuilder(n.getClass().getName() + " " + n.getName() + " in "
			+ (p == null ? null : p.getName()) + "\n");
		for (Object o : n.properties) {
			Property prop = (Property)o;
			// Transforms print their original matrix and object-typed properties print themselves;
			// the rest print their original value.
			Object v = prop instanceof Transform ? ((Transform)prop).getOrig()
				: prop.getType() == Property.OBJ_PROP ? prop : prop.getOrigObjValue();
			b.append(" " + prop.getName() + "=" + v + "\n");
		}
		Vector c = n.getTraversableChildren(Traversal.ALL_CHILDREN);
		for (int i = 0; c != null && i < c.size(); ++i)
			b.append(dump((Node)c.elementAt(i)));
		return b.toString();
	}

	@Test
	void bothFileFormsReadIntoTheSameTree() throws Exception {
		// V1 form: each node opens with a block holding its name and timing, then a counted list
		// of properties, each with a name, type, flags and value.
		Node v1 = read("//JACK V1.00 scene description\n"
			+ "dnx.jack.Scene { { name \"s\" tyTiming 0\n"
			+ " properties 1 name \"LocalExtent\" type 0 flags 9 val { x 0 y 0 z 0 w 200 h 100 d 0 } }\n"
			+ " actors { count 1 dnx.jack.actors.FrameRateActor { { name \"fr\" tyTiming 0\n"
			+ "  properties 4 name \"FontSize\" type 4 flags 9 val 12\n"
			+ "   name \"Font\" type 2 flags 9 val nLines 1 \"Courier\"\n"
			+ "   name \"FontColor\" type 1 flags 9 val { 255 0 0 }\n"
			+ "   name \"Translation\" type 0 flags 9 val { 1 0 0 100 0 1 0 50 0 0 1 0 } }\n"
			+ "  behaviors { count 1 dnx.jack.behaviors.Spin { { name \"spin\" tyTiming 0 }\n"
			+ "   period 2000 clockwise false xCenter 5.5 } } } } }\n");
		// V2 form: the same tree with children first and properties as name-value pairs after
		// them, names in quotes where they hold spaces, and one extra Box property.
		Node v2 = read("//JACK V2.00 scene description\n"
			+ "dnx.jack.Scene { minCapacity 20\n"
			+ " actors { count 1 dnx.jack.actors.FrameRateActor { minCapacity 20\n"
			+ "  behaviors { count 1 dnx.jack.behaviors.Spin { minCapacity 20\n"
			+ "   Name spin Period 2000 \"Spin Clockwise\" false \"X Center\" 5.5 } }\n"
			+ "  Name \"fr\" FontSize 12 Font \"Courier\" FontColor { 255 0 0 }\n"
			+ "  Translation { 1 0 0 100 0 1 0 50 0 0 1 0 }\n"
			+ "  Box < 9 -1 dnx.jack.property.Cube > { 1 2 0 3 4 0 } } }\n"
			+ " Name \"s\" LocalExtent { 0 0 0 200 100 0 } }\n");
		String tree = dump(v1);
		assertTrue(tree.contains(" LocalExtent=[ x= 0.0 y= 0.0 z= 0.0 width= 200.0 height= 100.0"), tree);
		assertTrue(tree.contains("FrameRateActor fr in s\n"), tree);
		assertTrue(tree.contains("Spin spin in fr\n"), tree);
		// The V1 file lists FontSize before Font, yet the dump gives them in name order, so both
		// forms print in the same order.
		assertTrue(tree.contains(" Font=Courier\n FontColor=java.awt.Color[r=255,g=0,b=0]\n FontSize=12\n"), tree);
		assertTrue(tree.contains(" Spin Clockwise=false\n X Center=5.5\n"), tree);
		assertTrue(tree.contains(" Translation={ 1.0 0.0 0.0 100.0 0.0 1.0 0.0 50.0"), tree);
		// the long form with type -1: an object of the named class reads its own value
		Node fr = ((Scene)v2).findActor("fr");
		Property box = fr.findProperty("Box");
		assertEquals("[ x= 1.0 y= 2.0 z= 0.0 width= 3.0 height= 4.0 depth= 0.0 ]", box.toString());
		// With Box removed, the V2 tree must dump exactly as the V1 tree does.
		fr.properties.removeElement(box);
		assertEquals(tree, dump(v2));
	}

	@Test
	void anEventStartedNodeInPropertyFormWaitsForItsEvent() throws Exception {
		Scene s = (Scene)read("//JACK V2.00 scene description\n"
			+ "dnx.jack.Scene { minCapacity 1 actors { count 2\n"
			+ " dnx.jack.Scene { minCapacity 1 Name \"now\" StartBase 0 }\n"
			+ " dnx.jack.Scene { minCapacity 1 Name \"later\" StartBase 3 } } Name \"s\" }\n");
		// postScan enables the node with StartBase 0 and leaves the one with StartBase 3 waiting.
		s.postScan(null, null);
		assertTrue(s.findActor("now").isEnabled());
		assertFalse(s.findActor("later").isEnabled());
	}

	@Test
	void badHeaderAndBadTokensAreReported() throws Exception {
		// A space after the slashes is enough for the header to be rejected.
		JackException notScene = assertThrows(JackException.class,
			() -> read("// JACK V2.00 scene description\ndnx.jack.Scene { minCapacity 1 }\n"));
		assertTrue(notScene.getMessage().endsWith("s.jack is not a scene file"), notScene.getMessage());
		IOException v2 = assertThrows(IOException.class, () -> read("//JACK V2.00 scene description\n"
			+ "dnx.jack.Scene { minCapacity 20\n actors { count 1 dnx.jack.Scene { minCapacity 20\n"
			+ "  StartBase x } } }\n"));
		// Lines are counted with the header as the first. The V2 reader puts the bad token in
		// double quotes, while the V1 reader below puts the character in single quotes.
		assertTrue(v2.getMessage().endsWith("expected a number but found \"x\" at line 4"), v2.getMessage());
		IOException v1 = assertThrows(IOException.class, () -> read("//JACK V1.00 scene description\n"
			+ "dnx.jack.Scene { { name \"s\" tyTiming 0 }\n actors { count 1\n"
			+ "  dnx.jack.Scene { { name \"a\" tyTiming } } } }\n"));
		assertTrue(v1.getMessage().endsWith("expected a number but found '}' at line 4"), v1.getMessage());
		IOException cls = assertThrows(IOException.class,
			() -> read("//JACK V2.00 scene description\n\ndnx.jack.NoSuchNode { }\n"));
		// The blank line counts toward the reported position.
		assertEquals("unknown class dnx.jack.NoSuchNode at line 3", cls.getMessage());
	}

	@Test
	void propertiesClampVerifiedValuesAndTellObservers() throws Exception {
		// Limit holds 5 within 0..10, and Title's min and max bound the string's length to 2 to 3
		// characters.
		Node s = read("//JACK V2.00 scene description\n"
			+ "dnx.jack.Scene { minCapacity 20 Limit < 264 4 > min 0 max 10 5\n"
			+ " Title < 264 2 > min 2 max 3 \"ab\" }\n");
		Property limit = s.findProperty("Limit"), title = s.findProperty("Title");
		assertEquals(5, limit.getLong());
		assertEquals("ab", title.getStringValue(null));
		Vector seen = new Vector();
		limit.addObserver((change, p) -> seen.addElement(change + ":" + p.getLong()));
		limit.setValue(50L);
		// 50 is clamped to 10, and the observer is told once, with change 1 and the clamped value.
		assertEquals("[1:10]", seen.toString());
		limit.setOrigValue(-3L);
		// Setting the original value clamps too, from -3 to 0, and sends a second notification.
		assertEquals(0, limit.getOrigLong());
		assertEquals(2, seen.size());
		title.setValue("abcdef");
		// A string longer than the maximum is cut to three characters.
		assertEquals("abc", title.getStringValue(null));
		title.setValue("a"); // below the minimum length: kept
		assertEquals("a", title.getStringValue(null));
		// a node observes its bound properties and keeps its timing fields in step
		s.findProperty("TimeOffset").setOrigValue(300L);
		// TimeOffset is not in the file, yet the node has it and copies its original value into
		// offset.
		assertEquals(300, s.offset);
	}
}
