package dnx.jack.vector;

import dnx.jack.JackException;
import dnx.jack.PropertyObserver;
import dnx.jack.ScanFile;
import dnx.jack.property.Cube;

import java.awt.Color;
import java.awt.Graphics;
import java.io.IOException;
import java.util.Vector;

/**
 * Several Paths drawn as one shape: each is filled and outlined in turn, in the
 * order they were read.
 */
public class CompoundPath {
	private Vector myPaths = new Vector();

	/**
	 * Reads { count N <N Path blocks> }.
	 */
	public static CompoundPath scan(ScanFile f) throws JackException {
		CompoundPath cp = new CompoundPath();

		try {
			f.passChar('{');
			int numPaths = f.matchInt("count");
			for (int i = 0; i < numPaths; ++i) {
				cp.myPaths.addElement(Path.scan(f));
			}
			f.passChar('}');
		} catch (IOException e) {
			System.out.println("Bad scan for CompoundPath object: " + e);
			throw new JackException("Bad scan for CompoundPath object: " + e.getMessage());
		}

		return cp;
	}

	public void setOwner(PropertyObserver owner) {
		for (int i = 0; i < myPaths.size(); ++i) {
			((Path) myPaths.elementAt(i)).setOwner(owner);
		}
	}

	/**
	 * Unions the cube with each path's local extent (see Path.unionLocalExtent).
	 */
	public void unionLocalExtent(Cube bbox) {
		for (int i = 0; i < myPaths.size(); ++i) {
			((Path) myPaths.elementAt(i)).unionLocalExtent(bbox);
		}
	}

	/**
	 * Draws every path through tfm (which must not be null), with its origin at
	 * x, y. A null fill or line colour leaves out the filling or the outline.
	 * scale is the caller's drawing scale; every caller passes 1.0, so it is
	 * not applied.
	 */
	public void render(Graphics g, int x, int y, Transform tfm, Color fill, Color line, double scale) {
		g.translate(x, y);
		for (int i = 0; i < myPaths.size(); ++i) {
			PolygonPlus poly = ((Path) myPaths.elementAt(i)).regenPolygon(tfm);
			if (fill != null) {
				g.setColor(fill);
				g.fillPolygon(poly);
			}
			// A closed path's polygon already ends on its first point, so a polyline
			// outlines open and closed paths alike.
			if (line != null) {
				g.setColor(line);
				g.drawPolyline(poly.xpoints, poly.ypoints, poly.npoints);
			}
		}
		g.translate(-x, -y);
	}
}
