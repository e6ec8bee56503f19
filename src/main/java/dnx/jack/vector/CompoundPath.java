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
 * A shape made of several Paths, drawn one after the other.
 */
public class CompoundPath {
	static final String _mscr = "Copyright 1996-97 Example Vendor Ltd.";

	private Vector myPaths = new Vector();

	/**
	 * Reads { count N <Path> ... }.
	 */
	public static CompoundPath scan(ScanFile f) throws JackException {
		CompoundPath cp = new CompoundPath();
		try {
			f.passChar('{');
			int numPaths = f.matchInt("count");
			for (int i = 0; i < numPaths; ++i)
				cp.myPaths.addElement(Path.scan(f));
			f.passChar('}');
		} catch (IOException e) {
			System.out.println("Bad scan for CompoundPath object: " + e);
			throw new JackException("Bad scan for CompoundPath object: " + e.getMessage());
		}
		return cp;
	}

	public void setOwner(PropertyObserver owner) {
		for (int i = 0; i < myPaths.size(); ++i)
			((Path) myPaths.elementAt(i)).setOwner(owner);
	}

	/**
	 * Unions the cube with the local extent of every path.
	 */
	public void unionLocalExtent(Cube bbox) {
		for (int i = 0; i < myPaths.size(); ++i)
			((Path) myPaths.elementAt(i)).unionLocalExtent(bbox);
	}

	/**
	 * Draws each path through tfm with its origin at x, y: filled with fill, then outlined with
	 * line; a null colour leaves that part out.
	 */
	public void render(Graphics g, int x, int y, Transform tfm, Color fill, Color line, double scale) {
		// The polygon is the path's cached one, so the graphics moves instead of the points.
		g.translate(x, y);
		for (int i = 0; i < myPaths.size(); ++i) {
			Path p = (Path) myPaths.elementAt(i);
			PolygonPlus poly = p.regenPolygon(tfm);
			if (fill != null) {
				g.setColor(fill);
				g.fillPolygon(poly);
			}
			if (line != null) {
				g.setColor(line);
				if (p.isPathClosed())
					g.drawPolygon(poly);
				else
					g.drawPolyline(poly.xpoints, poly.ypoints, poly.npoints);
			}
		}
		g.translate(-x, -y);
	}
}
