/*
 * Checks the geometry helpers one at a time: a transform matrix combined with its own inverse, the
 * bounding box of a rotated cube, a flattened Bezier, a compound path read from a scene-format
 * file and painted, and a clamped-knot cubic spline. Each test builds its input inline, runs one
 * operation and compares coordinates or pixel colours with values worked out by hand. The tests
 * share nothing but the temporary directory.
 */
package dnx.jack;

import static org.junit.jupiter.api.Assertions.*;

import dnx.jack.behaviors.C2CubicSpline;
import dnx.jack.property.Cube;
import dnx.jack.property.Position;
import dnx.jack.property.TransformMatrix;
import dnx.jack.vector.BezierCurve;
import dnx.jack.vector.CompoundPath;
import dnx.jack.vector.PolygonPlus;
import dnx.jack.vector.Transform;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GeometryTest {
	@TempDir
	Path dir;

	@Test
	void matrixThenItsInverseGivesThePointBack() {
		TransformMatrix m = new TransformMatrix();
		m.scale(2, 3, 1);
		m.zrotate(0.7);
		m.translate(5, -4, 2);
		// The copy is inverted and concatenated onto the original, so m becomes the identity up to
		// rounding and the point must come back within 1e-9.
		TransformMatrix inv = new TransformMatrix(m);
		inv.invert();
		m.concat(inv);
		Position p = new Position(7, -3, 1);
		m.transform(p);
		assertEquals(7, p.getX(), 1e-9);
		assertEquals(-3, p.getY(), 1e-9);
		assertEquals(1, p.getZ(), 1e-9);
	}

	@Test
	void rotatedBoxIsBoundedByItsCorners() {
		TransformMatrix m = new TransformMatrix();
		m.zrotate(Math.PI / 4);
		Cube c = new Cube(0, 0, 0, 10, 20, 0);
		m.transform(c);
		// With h = sqrt(0.5), the asserted box fits corners (10,0) going to (10h,-10h), (0,20) to
		// (20h,20h) and (10,20) to (30h,10h): minimum x 0, minimum y -10h, and 30h for both width
		// and height.
		double h = Math.sqrt(0.5);
		assertEquals(0, c.getX(), 1e-9);
		assertEquals(-10 * h, c.getY(), 1e-9);
		assertEquals(30 * h, c.getWidth(), 1e-9);
		assertEquals(30 * h, c.getHeight(), 1e-9);
	}

	@Test
	void flattenedBezierEndsAtItsAnchors() {
		BezierCurve bc = new BezierCurve();
		bc.anchor1X = 0; bc.anchor1Y = 0;
		bc.outgoingBCP1X = 30; bc.outgoingBCP1Y = 80;
		bc.incomingBCP2X = 70; bc.incomingBCP2Y = -40;
		bc.anchor2X = 100; bc.anchor2Y = 50;
		PolygonPlus p = new PolygonPlus();
		p.interpCubicBezier(bc);
		// More than two points shows that the curve was subdivided, and the first and last points
		// must be the anchors exactly.
		assertTrue(p.npoints > 2);
		assertEquals(new Point(0, 0), new Point(p.xpoints[0], p.ypoints[0]));
		assertEquals(new Point(100, 50), new Point(p.xpoints[p.npoints - 1], p.ypoints[p.npoints - 1]));
	}

	@Test
	void compoundPathIsFilledAndOutlinedAtItsPlace() throws Exception {
		File f = dir.resolve("cp.txt").toFile();
		Files.writeString(f.toPath(), "//JACK V1.00 scene description\n{ count 2\n"
			+ square(0, 20) + square(30, 40) + "}\n");
		CompoundPath cp = CompoundPath.scan(new ScanFile(f.toURI().toURL(), null, null));
		BufferedImage img = new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		// Drawn at offset 10,5, the squares cover 10..30 by 5..25 and 40..50 by 35..45. The
		// interiors show the red fill, the gap between the squares stays black, and (10,15) and
		// (40,35) lie on the blue outlines.
		cp.render(g, 10, 5, new Transform(), Color.red, Color.blue, 1.0);
		assertEquals(Color.red.getRGB(), img.getRGB(20, 15));
		assertEquals(Color.red.getRGB(), img.getRGB(45, 40));
		assertEquals(Color.black.getRGB(), img.getRGB(35, 30));
		assertEquals(Color.blue.getRGB(), img.getRGB(10, 15));
		assertEquals(Color.blue.getRGB(), img.getRGB(40, 35));
	}

	private static String square(int a, int b) {
		// The corners of the square from a to b, in order round its edge, as x,y pairs.
		int[] xy = {a, a, b, a, b, b, a, b};
		StringBuilder s = new StringBuilder("{ isPathClosed true pathNodes 4\n");
		// Each node line holds its corner three times and then 0.
		for (int i = 0; i < 8; i += 2)
			s.append("{ ").append((xy[i] + " " + xy[i + 1] + " ").repeat(3)).append("0 }\n");
		return s.append("}\n").toString();
	}

	@Test
	void splineWithTripleEndKnotsRunsFromFirstToLastVertex() {
		C2CubicSpline s = new C2CubicSpline();
		s.n = 2;
		// Knots repeated three times at each end clamp the curve, so sample 0 must equal the first
		// control vertex (10,20), and sample 4 of curveSize 5 must equal the last (100,60).
		s.k = new double[] {0, 0, 0, 1, 1, 1};
		s.cv = new double[][] {{10, 40, 70, 100}, {20, 80, -30, 60}, {0, 0, 0, 0}};
		s.curveSize = 5;
		s.curve = new double[3][5];
		s.EvaluateSpline(0, 1);
		assertArrayEquals(new double[] {10, 20, 100, 60},
			new double[] {s.curve[0][0], s.curve[1][0], s.curve[0][4], s.curve[1][4]}, 1e-9);
		Point p = new Point();
		// EvaluateAt fills the Point it is given, and the same Point is reused for parameter 0 and
		// then 1.
		s.EvaluateAt(0, p);
		assertEquals(new Point(10, 20), p);
		s.EvaluateAt(1, p);
		assertEquals(new Point(100, 60), p);
	}
}
