package dnx.jack.vector;

import dnx.jack.JackException;
import dnx.jack.Property;
import dnx.jack.PropertyObserver;
import dnx.jack.ScanFile;
import dnx.jack.property.Cube;
import dnx.jack.property.TransformMatrix;

import java.awt.Rectangle;
import java.io.IOException;
import java.util.Vector;

/**
 * A Bezier curve path. The path is constructed entirely of the nodes added to
 * it with insertPathNode(), and the PathNode class is a fairly transparent
 * public interface to the Path class. All it really does is define the format
 * in which the path's nodes are stored.
 */
public class Path implements Cloneable {
	static final String _mscr =
		"Copyright 1996-97 Example Vendor Ltd.";
	public final static double TOLERANCE = 0.005;

	public static final Property PATH_CHANGED = new Property("Path Changed");

	private Vector myPathNodes;
	private PropertyObserver myOwner;

	// Time-parameterization-related members.
	public final static int NO_TIMING = 0;
	public final static int KEYFRAME_TIMING = 1;
	public final static int CONST_VELOCITY_TIMING = 2;
	public final static int DISCRETE_POINT_TIMING = 3;

	private int myTimeType;

	public final static int LINEAR_KEYFRAMING = 0;
	public final static int SMOOTH_KEYFRAMING = 1;

	private int myKeyframeMode;

	// OBSERVE THAT THIS MEMBER IS DEFAULTED TO FALSE!
	private boolean closed;

	// evaluateAt() returns its x,y pair in this reused array.
	private float[] returnArray = new float[2];

	// Members that keep track of a polygon version of myself for internal
	// processing, for use by clients that call regenPolygon().
	private PolygonPlus myPolygon;
	private Transform lastRegenTfm;
	private boolean lastRegenTfmNull;
	private TransformMatrix lastRegenMatrix;
	private boolean fForceRegen;
	private boolean myPathIsReadyForEval; // true if myPathNodes' format is
	// suitable for run-time evaluation.
	private static final int UNDO_ID_SHALLOW_SELF = -2;
	private static final int UNDO_ID_SHALLOW_VECTOR = -3;

	/**
	 * Throws an Error whenever the condition is false, regardless of the JVM's -ea switch.
	 */
	static public final void assert_(boolean fAssertion) {
		if (!fAssertion) {
			System.out.println("Assertion failure -- terminating program\n");
			throw new Error("assertion failure!");
		}
	}

	/**
	 * Construct an empty path (no nodes in it).
	 */
	public Path() {
		myPathNodes = new Vector();
		myOwner = null;
		closed = false;
		myTimeType = NO_TIMING;
		myKeyframeMode = LINEAR_KEYFRAMING;
		myPolygon = null;
		lastRegenTfm = null;
		lastRegenMatrix = null;
		fForceRegen = true;
		myPathIsReadyForEval = false;
	}

	private void undoableChangeSoon(int undoActionId) {
		return;
	}

	/**
	 * Call it when you find you've changed the path.
	 */
	public void notifyPathChanged() {

		// Invalidates both the cached polygon and the evaluation prep.
		this.fForceRegen = true;
		myPathIsReadyForEval = false;
		if (myOwner != null)
			myOwner.notifyChange(Property.ORIG_CHANGE, PATH_CHANGED);
		return;
	}

	public void setOwner(PropertyObserver myPropertyOwner) {
		myOwner = myPropertyOwner;
		return;
	}

	public PropertyObserver getOwner() {
		return myOwner;
	}

	public final boolean isPathClosed() {
		return closed;
	}

	public final int getNumPathNodes() {
		return myPathNodes.size();
	}

	/**
	 * An open path of n nodes has n - 1 curves and a closed one n, so a closed single node yields
	 * one curve back to itself.
	 */
	public final int getNumCurves() {
		int n = getNumPathNodes();
		if (this.closed)
			return n;
		else
			return n - 1;
	}

	public final void getCurve(int whichCurve, BezierCurve bc) {

		int numPathNodes = getNumPathNodes();

		PathNode pn1 = (PathNode) myPathNodes.elementAt(whichCurve);

		// The last curve of a closed path runs back to node 0; on an open path whichCurve stays
		// below the last index, so idx is always whichCurve + 1.
		int idx = ((whichCurve < (numPathNodes - 1)) ? (whichCurve + 1) : 0);
		PathNode pn2 = (PathNode) myPathNodes.elementAt(idx);

		bc.anchor1X = pn1.anchorX;
		bc.anchor1Y = pn1.anchorY;
		bc.outgoingBCP1X = pn1.outgoingBCPX;
		bc.outgoingBCP1Y = pn1.outgoingBCPY;
		bc.incomingBCP2X = pn2.incomingBCPX;
		bc.incomingBCP2Y = pn2.incomingBCPY;
		bc.anchor2X = pn2.anchorX;
		bc.anchor2Y = pn2.anchorY;

		return;
	}

	/**
	 * Assigns pathNode with the data from the indicated node.
	 */
	public final void getPathNode(int whichNode, PathNode pathNode) {
		pathNode.set((PathNode) myPathNodes.elementAt(whichNode));
		return;
	}

	/**
	 * Overwrites the indicated node with the data from source and reports the
	 * path as changed.
	 */
	public final void setPathNode(int whichNode, PathNode source) {
		((PathNode) myPathNodes.elementAt(whichNode)).set(source);
		notifyPathChanged();
		return;
	}

	/**
	 * Inserts a copy of pathNode at the indicated index.
	 */
	public final void insertPathNode(int whichNode, PathNode pathNode) {
		// A copy is stored, so the caller may keep reusing pathNode.
		PathNode newPathNode = new PathNode();
		newPathNode.set(pathNode);
		myPathNodes.insertElementAt(newPathNode, whichNode);
		notifyPathChanged();
		return;
	}

	public final void appendPathNode(PathNode pathNode) {
		insertPathNode(myPathNodes.size(), pathNode);
		return;
	}

	/**
	 * Compute the bounding box of path after converting it by the indicated
	 * transformation. If you want the path bounds in its own local coordinate
	 * system, convT should of course be null.
	 */
	public final Rectangle computeBBox(Transform convT) {
		assert_(myPathNodes.size() > 0);

		float minX = 0.0f;
		float minY = 0.0f;
		float maxX = 0.0f;
		float maxY = 0.0f;

		PathNode pn = new PathNode();
		int numPathNodes = myPathNodes.size();
		for (int i = 0; i < numPathNodes; ++i) {
			pn.set((PathNode) myPathNodes.elementAt(i));
			if (convT != null) {
				convT.transformPathNode(pn);
			}

			// The control points are included as well as the anchors.
			if (i == 0) {
				minX = pn.incomingBCPX;
				minY = pn.incomingBCPY;
				maxX = pn.incomingBCPX;
				maxY = pn.incomingBCPY;
			}
			if (pn.incomingBCPX < minX) {
				minX = pn.incomingBCPX;
			} else if (pn.incomingBCPX > maxX) {
				maxX = pn.incomingBCPX;
			}
			if (pn.incomingBCPY < minY) {
				minY = pn.incomingBCPY;
			} else if (pn.incomingBCPY > maxY) {
				maxY = pn.incomingBCPY;
			}
			if (pn.anchorX < minX) {
				minX = pn.anchorX;
			} else if (pn.anchorX > maxX) {
				maxX = pn.anchorX;
			}
			if (pn.anchorY < minY) {
				minY = pn.anchorY;
			} else if (pn.anchorY > maxY) {
				maxY = pn.anchorY;
			}
			if (pn.outgoingBCPX < minX) {
				minX = pn.outgoingBCPX;
			} else if (pn.outgoingBCPX > maxX) {
				maxX = pn.outgoingBCPX;
			}
			if (pn.outgoingBCPY < minY) {
				minY = pn.outgoingBCPY;
			} else if (pn.outgoingBCPY > maxY) {
				maxY = pn.outgoingBCPY;
			}
		}

		// Floor and ceiling widen fractional extents to whole units: minX 1.2 and maxX 3.1 give x
		// 1 and width 3.
		int x = (int) Math.floor(minX);
		int y = (int) Math.floor(minY);
		int width = (int) Math.ceil(maxX) - x;
		int height = (int) Math.ceil(maxY) - y;

		return new Rectangle(x, y, width, height);

	}

	/**
	 * Do unions of the cube with the extent of the locus created by each PathNode
	 * in the path's local coordinate system. Specifically: all the unions are
	 * at z=0.0; the anchor points, the incoming BCPs and the outgoing BCPs are
	 * considered, but not the curves between those points.
	 */
	public final void unionLocalExtent(Cube bbox) {
		int n = myPathNodes.size();

		for (int i = 0; i < n; ++i) {
			PathNode pn = (PathNode) myPathNodes.elementAt(i);
			bbox.union(pn.incomingBCPX, pn.incomingBCPY, 0.0);
			bbox.union(pn.anchorX, pn.anchorY, 0.0);
			bbox.union(pn.outgoingBCPX, pn.outgoingBCPY, 0.0);
		}

		return;
	}

	// Reuses the cached polygon unless the path or the transform changed since
	// the last regeneration.
	public final PolygonPlus regenPolygon(Transform tfm) {

		BezierCurve trimmedCurve = new BezierCurve();

		// The polygon is rebuilt only when the path changed, the transform switched between null
		// and non-null, or it differs from the last one; otherwise the cached instance is returned
		// as is. Callers share that instance, which later calls reset and refill. A polygon last
		// built by the TransformMatrix overload (lastRegenTfm null) is built anew.
		if (myPolygon == null || lastRegenTfm == null) {
			lastRegenMatrix = null;
			lastRegenTfm = new Transform(tfm);
			lastRegenTfmNull = (tfm == null);

			myPolygon = new PolygonPlus();
		} else if (fForceRegen
			|| (tfm == null) != lastRegenTfmNull
			|| (tfm != null && !lastRegenTfm.equals(tfm))) {
			lastRegenTfmNull = (tfm == null);
			if (tfm != null)
				lastRegenTfm.set(tfm);
			myPolygon.reset();
		} else
			return myPolygon;
		// Cleared only on the rebuild paths, so a repeat call with the same transform hits the
		// cache.
		fForceRegen = false;

		int numCurves = getNumCurves();
		for (int whichCurve = 0; whichCurve < numCurves; ++whichCurve) {
			getCurve(whichCurve, trimmedCurve);
			if (tfm != null)
				tfm.transformBezierCurve(trimmedCurve);

			myPolygon.interpCubicBezier(trimmedCurve);
		}

		return myPolygon;
	}

	/**
	 * Same caching as the Transform overload, keyed on lastRegenMatrix.
	 */
	public final PolygonPlus regenPolygon(TransformMatrix tfm) {

		BezierCurve trimmedCurve = new BezierCurve();

		if (myPolygon == null || lastRegenMatrix == null) {
			lastRegenTfm = null;
			lastRegenMatrix = new TransformMatrix(tfm);
			lastRegenTfmNull = (tfm == null);

			myPolygon = new PolygonPlus();
		} else if (fForceRegen
			|| (tfm == null) != lastRegenTfmNull
			|| (tfm != null && !lastRegenMatrix.equals(tfm))) {
			lastRegenTfmNull = (tfm == null);
			if (tfm != null)
				lastRegenMatrix.set(tfm);
			myPolygon.reset();
		} else
			return myPolygon;
		fForceRegen = false;

		int numCurves = getNumCurves();
		for (int whichCurve = 0; whichCurve < numCurves; ++whichCurve) {
			getCurve(whichCurve, trimmedCurve);
			if (tfm != null)
				trimmedCurve.transform(tfm);

			myPolygon.interpCubicBezier(trimmedCurve);
		}

		return myPolygon;
	}

	/**
	 * keyframeMode must be LINEAR_KEYFRAMING unless timeType is KEYFRAME_TIMING.
	 */
	public void setTimeType(int timeType, int keyframeMode) {
		// DISCRETE_POINT_TIMING is not accepted here; it can only come from scan().
		assert_(
			timeType == NO_TIMING
				|| timeType == CONST_VELOCITY_TIMING
				|| timeType == KEYFRAME_TIMING);
		if (timeType == KEYFRAME_TIMING) {
			// Keyframe timing cannot be switched on or off once nodes exist, because it changes
			// what each node's beginTime means. It also requires an open path.
			assert_(
				getNumPathNodes() == 0 || myTimeType == KEYFRAME_TIMING);
			assert_(isPathClosed() == false);
			assert_(
				keyframeMode == LINEAR_KEYFRAMING || keyframeMode == SMOOTH_KEYFRAMING);
		} else {
			assert_(
				getNumPathNodes() == 0 || myTimeType != KEYFRAME_TIMING);
			assert_(keyframeMode == LINEAR_KEYFRAMING);
		}

		myTimeType = timeType;
		myKeyframeMode = keyframeMode;
		notifyPathChanged();
	}

	public static Path scan(ScanFile f) throws JackException {
		Path p = new Path();
		PathNode pn = new PathNode();

		try {
			f.passChar('{');

			p.closed = f.matchBoolean("isPathClosed");

			int numPathNodes = f.matchInt("pathNodes");
			// timeType is optional and stays NO_TIMING when absent. Keyframe data also carries
			// keyframeMode and must describe an open path with at least one node.
			if (f.tryString("timeType")) {
				p.myTimeType = f.scanInt();
				if (p.myTimeType == KEYFRAME_TIMING) {
					p.myKeyframeMode = f.matchInt("keyframeMode");
					assert_(p.isPathClosed() == false);
					assert_(numPathNodes >= 1);
				}
			}

			for (int i = 0; i < numPathNodes; ++i) {
				f.passChar('{');

				// Discrete point nodes are read as beginTime, x, y, with both handles collapsed
				// onto the anchor.
				if (p.myTimeType == DISCRETE_POINT_TIMING) {
					pn.beginTime = f.scanFloat();
					pn.anchorX = f.scanFloat();
					pn.anchorY = f.scanFloat();
					pn.incomingBCPX = pn.anchorX;
					pn.incomingBCPY = pn.anchorY;
					pn.outgoingBCPX = pn.anchorX;
					pn.outgoingBCPY = pn.anchorY;
					pn.anchorType = 0;
				} else {
					if (p.myTimeType == KEYFRAME_TIMING) {
						pn.beginTime = f.scanFloat();
					}

					// Field labels are optional; only the values are required, in this order.
					f.tryString("incomingBCPX");
					pn.incomingBCPX = f.scanFloat();
					f.tryString("incomingBCPY");
					pn.incomingBCPY = f.scanFloat();
					f.tryString("anchorX");
					pn.anchorX = f.scanFloat();
					f.tryString("anchorY");
					pn.anchorY = f.scanFloat();
					f.tryString("outgoingBCPX");
					pn.outgoingBCPX = f.scanFloat();
					f.tryString("outgoingBCPY");
					pn.outgoingBCPY = f.scanFloat();
					f.tryString("anchorType");
					pn.anchorType = f.scanInt();
				}

				f.passChar('}');
				// pn is reused for every node; insertPathNode() stores a copy.
				p.insertPathNode(p.myPathNodes.size(), pn);
			}

			f.passChar('}');

		} catch (IOException e) {
			// I/O failures are rethrown as JackException.
			System.out.println("Bad scan for Path object: " + e);
			throw new JackException("Bad scan for Path object: " + e.getMessage());
		}

		return p;
	}

	/**
	 * A control point that sits on its anchor is moved one third of the way
	 * toward the curve's other control point, so the curve keeps its cubic
	 * shape.
	 */
	public static void adjustToughCurve(BezierCurve bc) {

		float x, y;

		x = bc.outgoingBCP1X - bc.anchor1X;
		y = bc.outgoingBCP1Y - bc.anchor1Y;
		double p1cp1Length = Math.sqrt(x * x + y * y);
		float savecp1x = bc.outgoingBCP1X;
		float savecp1y = bc.outgoingBCP1Y;

		// A zero-length handle gives the curve zero speed at that end. Example: anchor1 (0,0),
		// handle (0,0) and other control point (6,3) put the handle at (2,1).
		if (p1cp1Length < 0.0001f) {
			float x2 = bc.incomingBCP2X - bc.anchor1X;
			float y2 = bc.incomingBCP2Y - bc.anchor1Y;
			bc.outgoingBCP1X = bc.anchor1X + (x2 / 3F);
			bc.outgoingBCP1Y = bc.anchor1Y + (y2 / 3F);
		}

		x = bc.anchor2X - bc.incomingBCP2X;
		y = bc.anchor2Y - bc.incomingBCP2Y;
		double p2cp2Length = Math.sqrt(x * x + y * y);

		if (p2cp2Length < 0.0001f) {
			// Uses the saved original handle so the first adjustment does not feed into the
			// second.
			float x2 = bc.anchor2X - savecp1x;
			float y2 = bc.anchor2Y - savecp1y;
			bc.incomingBCP2X = bc.anchor2X - (x2 / 3F);
			bc.incomingBCP2Y = bc.anchor2Y - (y2 / 3F);
		}
	}

	/**
	 * de Casteljau split at atParameter: part1 covers [0, t] and part2 [t, 1]. Either output may
	 * be null to skip it, but not both, since they must differ.
	 */
	public static void splitCurve(
		final BezierCurve source,
		final float atParameter,
		final BezierCurve part1,
		final BezierCurve part2) {

		assert_(source != null);
		assert_(atParameter >= 0 && atParameter <= 1);
		assert_(part1 != part2);

		final float p1x = source.anchor1X;
		final float p1y = source.anchor1Y;
		final float cp1x = source.outgoingBCP1X;
		final float cp1y = source.outgoingBCP1Y;
		final float cp2x = source.incomingBCP2X;
		final float cp2y = source.incomingBCP2Y;
		final float p2x = source.anchor2X;
		final float p2y = source.anchor2Y;
		final float t = atParameter;
		final float t2 = t * t;
		final float t3 = t * t2;

		float splitx, splity;

		// Compute x- and y-coordinates of the resulting split point.
		{
			// Cubic Bernstein weights (1-t)^3, 3t(1-t)^2, 3t^2(1-t) and t^3; at t = 0.5 they are
			// 1/8, 3/8, 3/8 and 1/8.
			float c1 = -t3 + (3 * t2) - (3 * t) + 1;
			float c2 = (3 * t3) - (6 * t2) + (3 * t);
			float c3 = (-3 * t3) + (3 * t2);
			float c4 = t3;

			splitx = c1 * p1x + c2 * cp1x + c3 * cp2x + c4 * p2x;
			splity = c1 * p1y + c2 * cp1y + c3 * cp2y + c4 * p2y;
		}

		// Compute coordinates of control points and anchors of part1.
		if (part1 != null) {
			part1.anchor1X = p1x;
			part1.anchor1Y = p1y;

			part1.outgoingBCP1X = p1x * (1 - t) + cp1x * t;
			part1.outgoingBCP1Y = p1y * (1 - t) + cp1y * t;

			part1.incomingBCP2X =
				p1x * (t2 - 2 * t + 1) + cp1x * (-2 * t2 + 2 * t) + cp2x * t2;
			part1.incomingBCP2Y =
				p1y * (t2 - 2 * t + 1) + cp1y * (-2 * t2 + 2 * t) + cp2y * t2;

			part1.anchor2X = splitx;
			part1.anchor2Y = splity;
		}

		// Compute coordinates of control points and anchors of part2.
		if (part2 != null) {
			part2.anchor1X = splitx;
			part2.anchor1Y = splity;

			part2.outgoingBCP1X = cp1x * (t2 - 2 * t + 1) + cp2x * (-2 * t2 + 2 * t) + p2x * t2;
			part2.outgoingBCP1Y = cp1y * (t2 - 2 * t + 1) + cp2y * (-2 * t2 + 2 * t) + p2y * t2;

			part2.incomingBCP2X = cp2x * (1 - t) + p2x * t;
			part2.incomingBCP2Y = cp2y * (1 - t) + p2y * t;

			part2.anchor2X = p2x;
			part2.anchor2Y = p2y;
		}
	}

	private static double arcLen(final BezierCurve source) {
		return arcLen(source, 0.01, 64);
	}

	/**
	 * The true length lies between the chord c and the control polygon c1; their mean is returned
	 * once they differ by less than accuracy relative to c, otherwise the curve is halved and each
	 * half measured. depth caps the recursion.
	 */
	private static double arcLen(
		final BezierCurve source,
		final double accuracy, // tolerated relative difference between chord and control polygon
		final int depth) {

		assert_(source != null);
		assert_(accuracy > 0.0);
		assert_(depth >= 1);

		double c, c1, a, b, t0, t1, t2;

		t0 = source.anchor2X - source.anchor1X;
		t1 = source.anchor2Y - source.anchor1Y;
		c = Math.sqrt(t0 * t0 + t1 * t1);

		t0 = source.outgoingBCP1X - source.anchor1X;
		t1 = source.outgoingBCP1Y - source.anchor1Y;
		a = Math.sqrt(t0 * t0 + t1 * t1);

		t0 = source.incomingBCP2X - source.outgoingBCP1X;
		t1 = source.incomingBCP2Y - source.outgoingBCP1Y;
		t0 = a + Math.sqrt(t0 * t0 + t1 * t1);

		t1 = source.anchor2X - source.incomingBCP2X;
		t2 = source.anchor2Y - source.incomingBCP2Y;
		c1 = t0 + Math.sqrt(t1 * t1 + t2 * t2);

		t0 = (c1 - c) / c;
		// A zero chord makes the ratio infinite or NaN; the control polygon length is returned
		// instead, which is 0 for a curve collapsed to a point.
		if (Double.isInfinite(t0) || Double.isNaN(t0)) // degenerate chord
			return c1;
		else if ((t0 < accuracy) || depth < 2)
			return (c + c1) / 2;

		BezierCurve partA = new BezierCurve();
		BezierCurve partB = new BezierCurve();
		splitCurve(source, .5f, partA, partB);

		a = arcLen(partA, accuracy, depth - 1);
		b = arcLen(partB, accuracy, depth - 1);
		return a + b;
	}

	/**
	 * Sets each node's begin time to the arc length travelled so far and fits a
	 * cubic time map per curve, so the path is traversed at roughly constant
	 * velocity.
	 */
	private void prepForConstVelocityEval() {
		assert_(myTimeType == CONST_VELOCITY_TIMING);

		int numCurves = getNumCurves();
		BezierCurve curve = new BezierCurve();
		PathNode pn = new PathNode();

		double beginTime = 0.0f;
		for (int i = 0; i < numCurves; i++) {
			getCurve(i, curve);
			// Applied here and again in evaluateAt() so the lengths measured match the curve
			// actually evaluated.
			adjustToughCurve(curve);

			double arcLen = arcLen(curve, .01, 64);

			BezierCurve subCurve = new BezierCurve();

			splitCurve(curve, .333333333f, subCurve, null);
			double arcLen1 = arcLen(subCurve, .01, 64);

			splitCurve(curve, .666666667f, subCurve, null);
			double arcLen2 = arcLen(subCurve, .01, 64);

			// Fit time = a*s^3 + b*s^2 + c*s so that the arc lengths at 1/3,
			// 2/3 and the whole curve map to times 1/3, 2/3 and 1.
			{
				double det1 = (arcLen * arcLen1 - arcLen * arcLen2 - arcLen1 * arcLen1 + arcLen2 * arcLen1) * arcLen1;
				double det2 = (arcLen * arcLen1 - arcLen * arcLen2 - arcLen2 * arcLen1 + arcLen2 * arcLen2) * arcLen2;
				double det3 = (arcLen2 * arcLen1 - arcLen * arcLen1 + arcLen * arcLen - arcLen * arcLen2) * arcLen;

				double timeMapA = (-1.0 / 3.0) / det1 + (2.0 / 3.0) / det2 + 1.0 / det3;
				double timeMapB = (1.0 / 3.0) * (arcLen + arcLen2) / det1
					+ (-2.0 / 3.0) * (arcLen + arcLen1) / det2
					+ (-(arcLen1 + arcLen2)) / det3;
				double timeMapC = (-1.0 / 3.0) * arcLen2 * arcLen / det1
					+ (2.0 / 3.0) * arcLen1 * arcLen / det2
					+ arcLen1 * arcLen2 / det3;

				// A non-finite coefficient, as when a zero-length curve makes the determinants zero,
				// zeroes the whole map, so evaluation stays at that curve's start.
				if (Double.isInfinite(timeMapA)
					|| Double.isNaN(timeMapA)
					|| Double.isInfinite(timeMapB)
					|| Double.isNaN(timeMapB)
					|| Double.isInfinite(timeMapC)
					|| Double.isNaN(timeMapC)) {
					timeMapA = 0.0;
					timeMapB = 0.0;
					timeMapC = 0.0;
				}
				pn.set((PathNode) myPathNodes.elementAt(i));
				pn.beginTime = (float) beginTime;
				pn.timeMapA = (float) timeMapA;
				pn.timeMapB = (float) timeMapB;
				pn.timeMapC = (float) timeMapC;
				setPathNode(i, pn);

				// beginTime is measured in arc-length units; the sum after the loop is the total
				// path length.
				beginTime += arcLen;
			}

		}

		// For an open path numCurves equals the last node's index; for a closed path it wraps to
		// node 0, so the total length overwrites the 0 just stored there. With 4 nodes that is
		// node 3 when open and node 0 when closed.
		int lastNode = numCurves % getNumPathNodes();
		pn.set((PathNode) myPathNodes.elementAt(lastNode));
		pn.beginTime = (float) beginTime;
		setPathNode(lastNode, pn);

		return;
	}

	private void prepForDiscretePointEval() {
		assert_(myTimeType == DISCRETE_POINT_TIMING);

		int numPathNodes = getNumPathNodes();
		PathNode pn = new PathNode();

		for (int i = 0; i < numPathNodes; i++) {
			pn.set((PathNode) myPathNodes.elementAt(i));
			pn.incomingBCPX = pn.anchorX;
			pn.incomingBCPY = pn.anchorY;
			pn.outgoingBCPX = pn.anchorX;
			pn.outgoingBCPY = pn.anchorY;
			pn.timeMapA = 0.0f;
			pn.timeMapB = 0.0f;
			pn.timeMapC = 0.0f;
			pn.anchorType = 0;
			setPathNode(i, pn);
		}

		return;
	}

	private void prepForLinearKeyframeEval() {
		assert_(myTimeType == KEYFRAME_TIMING);
		// Smooth mode is allowed here only with two nodes or fewer, the case
		// prepForSmoothKeyframeEval() hands over.
		assert_(myKeyframeMode == LINEAR_KEYFRAMING || getNumPathNodes() <= 2);
		assert_(isPathClosed() == false);

		int numNodes = getNumPathNodes();
		assert_(numNodes > 0);

		// Edits the stored nodes directly rather than through setPathNode().
		PathNode pn1 = (PathNode) myPathNodes.elementAt(0);
		PathNode pn2;

		// Special-case: if there's only one node, there's only one point to draw.
		if (numNodes == 1) {
			pn1.incomingBCPX = pn1.anchorX;
			pn1.incomingBCPY = pn1.anchorY;
			pn1.outgoingBCPX = pn1.anchorX;
			pn1.outgoingBCPY = pn1.anchorY;
			pn1.timeMapA = 0.0f;
			pn1.timeMapB = 0.0f;
			pn1.timeMapC = 0.0f;
			pn1.anchorType = 0;

			return;
		}

		// If there are more than one node, we will be interpolating keyframes.
		pn1.incomingBCPX = pn1.anchorX;
		pn1.incomingBCPY = pn1.anchorY;

		for (int i = 1; i < numNodes; ++i) {
			pn2 = (PathNode) myPathNodes.elementAt(i);

			// Handles at one and two thirds of the chord make each curve a straight segment
			// traversed at even speed, so a linear time map suffices. Example: anchors (0,0) at
			// time 0 and (9,0) at time 3 give handles (3,0) and (6,0) and timeMapC 1/3.
			float x = pn2.anchorX - pn1.anchorX;
			float y = pn2.anchorY - pn1.anchorY;
			pn1.outgoingBCPX = pn1.anchorX + (x / 3f);
			pn1.outgoingBCPY = pn1.anchorY + (y / 3f);
			pn2.incomingBCPX = pn2.anchorX - (x / 3f);
			pn2.incomingBCPY = pn2.anchorY - (y / 3f);

			// beginTimes must strictly increase; equal times make timeMapC infinite.
			float dur = pn2.beginTime - pn1.beginTime;

			pn1.timeMapA = 0f;
			pn1.timeMapB = 0f;
			pn1.timeMapC = 1f / dur;

			pn1 = pn2;
		}

		pn1.outgoingBCPX = pn1.anchorX;
		pn1.outgoingBCPY = pn1.anchorY;

		return;
	}

	private void makeSmoothCurve(
		PathNode start,
		PathNode end,
		float startTangentX,
		float startTangentY,
		float endTangentX,
		float endTangentY) {

		// Turns end tangents, given per time unit, into Bezier handles at one third of the
		// tangent over the curve's duration, the Hermite-to-Bezier rule.
		float dur = end.beginTime - start.beginTime;
		start.outgoingBCPX = start.anchorX + (startTangentX * dur / 3F);
		start.outgoingBCPY = start.anchorY + (startTangentY * dur / 3F);
		end.incomingBCPX = end.anchorX - (endTangentX * dur / 3F);
		end.incomingBCPY = end.anchorY - (endTangentY * dur / 3F);

		start.timeMapA = 0F;
		start.timeMapB = 0F;
		start.timeMapC = 1 / dur;
	}

	private void prepForSmoothKeyframeEval() {
		assert_(myTimeType == KEYFRAME_TIMING);
		assert_(myKeyframeMode == SMOOTH_KEYFRAMING);
		assert_(isPathClosed() == false);

		int numNodes = getNumPathNodes();
		assert_(numNodes > 0);

		// Fewer than three nodes leave no interior node to take a tangent from.
		if (numNodes < 3) {
			prepForLinearKeyframeEval();
			return;
		}

		PathNode pn1 = (PathNode) myPathNodes.elementAt(0);
		PathNode pn2 = (PathNode) myPathNodes.elementAt(1);
		PathNode pn3 = (PathNode) myPathNodes.elementAt(2);

		PathNode pna;

		float dt;

		float dx1;
		float dy1;
		float dx2;
		float dy2;
		float dt1;
		float dt2;

		// Each interior node's tangent is the slope between its two neighbours over their time
		// gap; the first and last nodes use the slope to their single neighbour.
		dt = pn2.beginTime - pn1.beginTime;
		dx1 = (pn2.anchorX - pn1.anchorX) / dt;
		dy1 = (pn2.anchorY - pn1.anchorY) / dt;

		dt = pn3.beginTime - pn1.beginTime;
		dx2 = (pn3.anchorX - pn1.anchorX) / dt;
		dy2 = (pn3.anchorY - pn1.anchorY) / dt;

		makeSmoothCurve(pn1, pn2, dx1, dy1, dx2, dy2);

		for (int i = 3; i < numNodes; ++i) {
			pna = (PathNode) myPathNodes.elementAt(i);

			dt = pn3.beginTime - pn1.beginTime;
			dx1 = (pn3.anchorX - pn1.anchorX) / dt;
			dy1 = (pn3.anchorY - pn1.anchorY) / dt;

			dt = pna.beginTime - pn2.beginTime;
			dx2 = (pna.anchorX - pn2.anchorX) / dt;
			dy2 = (pna.anchorY - pn2.anchorY) / dt;

			makeSmoothCurve(pn2, pn3, dx1, dy1, dx2, dy2);

			pn1 = pn2;
			pn2 = pn3;
			pn3 = pna;
		}

		dt1 = pn3.beginTime - pn1.beginTime;
		dx1 = (pn3.anchorX - pn1.anchorX) / dt1;
		dy1 = (pn3.anchorY - pn1.anchorY) / dt1;

		dt2 = pn3.beginTime - pn2.beginTime;
		dx2 = (pn3.anchorX - pn2.anchorX) / dt2;
		dy2 = (pn3.anchorY - pn2.anchorY) / dt2;

		makeSmoothCurve(pn2, pn3, dx1, dy1, dx2, dy2);

	}

	/**
	 * Brings the nodes into the form the current time type needs for
	 * evaluation; a path without timing is switched to constant-velocity timing.
	 */
	private void prepPathForEvaluation() {

		if (myPathIsReadyForEval == false) {
			if (myTimeType == CONST_VELOCITY_TIMING) {
				prepForConstVelocityEval();
			} else if (myTimeType == DISCRETE_POINT_TIMING) {
				prepForDiscretePointEval();
			} else if (myTimeType == KEYFRAME_TIMING) {
				if (myKeyframeMode == LINEAR_KEYFRAMING) {
					prepForLinearKeyframeEval();
				} else if (myKeyframeMode == SMOOTH_KEYFRAMING) {
					prepForSmoothKeyframeEval();
				}
			} else {
				// A path with no timing is switched permanently to constant-velocity timing.
				myTimeType = CONST_VELOCITY_TIMING;
				prepForConstVelocityEval();
			}
			// The prep moved the handles, so the polygon is rebuilt and the owner told. The flag is
			// set only after that, because notifyPathChanged() clears it, as does every
			// setPathNode() inside the prep step.
			notifyPathChanged();
			myPathIsReadyForEval = true;
		}

		return;
	}

	/**
	 * Given a time expressed in the path's time units, binary-searches for the
	 * curve whose nodes' begin times bracket that time, copying its start node
	 * into lo and its end node into hi.
	 *
	 * @return index of the curve where lo.beginTime <= reqTime < hi.beginTime,
	 *         or -1 when reqTime lies at or beyond the end of the last curve.
	 */
	private int findCurveByTime(float reqTime, PathNode lo, PathNode hi) {

		assert_(getNumPathNodes() >= 2);
		assert_(reqTime >= 0);
		assert_(lo != null);
		assert_(hi != null && hi != lo);

		int curveIndex = -1;

		int numCurves = getNumCurves();

		int beginIndex = 0;
		int endIndex = numCurves;

		// Node beginTimes must be nondecreasing for this search to find the bracketing curve.
		while (endIndex > beginIndex + 1) {
			curveIndex = (beginIndex + endIndex) / 2;
			// Midpoints always fall in 1..numCurves-1, so node 0, whose beginTime may hold the
			// total, is never probed here.
			assert_(curveIndex > 0);
			assert_(curveIndex < getNumPathNodes());

			lo.set((PathNode) myPathNodes.elementAt(curveIndex));

			if (reqTime < lo.beginTime) {
				endIndex = curveIndex;
			} else {
				beginIndex = curveIndex;
			}
		}

		lo.set((PathNode) myPathNodes.elementAt(beginIndex));
		// On a closed path node 0 holds the total duration rather than its start time, so the
		// first curve is forced to begin at 0. On an open path a time before node 0 stays on it.
		if (beginIndex == 0)
			lo.beginTime = isPathClosed() ? 0f : Math.min(lo.beginTime, reqTime);
		// Wraps to node 0 for the closing curve of a closed path, whose beginTime then carries the
		// total duration.
		int hiIndex = (beginIndex + 1) % getNumPathNodes();
		hi.set((PathNode) myPathNodes.elementAt(hiIndex));

		// Times at or past the end of the last curve give -1; lo and hi still hold the last
		// curve's nodes, which evaluateAt() uses to extrapolate.
		if (beginIndex + 1 >= numCurves && !(reqTime < hi.beginTime))
			curveIndex = -1;
		else {
			assert_(lo.beginTime <= reqTime);
			assert_(reqTime < hi.beginTime);

			curveIndex = beginIndex;
		}

		return curveIndex;
	}

	/**
	 * Returns the shared returnArray, so the next call overwrites the values; copy them to keep
	 * them.
	 */
	public float[] evaluateAt(int keyTime, int tickDuration) {

		assert_(getNumPathNodes() > 0);

		if (keyTime < 0)
			keyTime = 0;
		else if (keyTime > tickDuration)
			keyTime = tickDuration;

		prepPathForEvaluation();

		int numCurves = getNumCurves();
		// A one-node path has no curve: it stays on its anchor.
		if (numCurves == 0) {
			PathNode pn = (PathNode) myPathNodes.elementAt(0);
			returnArray[0] = pn.anchorX;
			returnArray[1] = pn.anchorY;
			return returnArray;
		}
		PathNode lastNode = new PathNode();
		lastNode.set((PathNode) myPathNodes.elementAt(numCurves % getNumPathNodes()));
		double pathDuration = lastNode.beginTime;

		double mappedTime;

		// Scales the clamped tick into the path's own time units, e.g. keyTime 50 of tickDuration
		// 200 on a path lasting 120 gives 30. A tickDuration of 0 or less always evaluates the
		// start.
		if (tickDuration > 0)
			mappedTime = ((double) keyTime / (double) tickDuration) * pathDuration;
		else
			mappedTime = 0.0;

		PathNode begPN, endPN;
		begPN = new PathNode();
		endPN = new PathNode();
		int currentCurve = findCurveByTime((float) mappedTime, begPN, endPN);

		double time;
		time = mappedTime - begPN.beginTime;
		// The per-curve time map turns elapsed time into the Bezier parameter. With
		// DISCRETE_POINT_TIMING all three coefficients are 0, so t is 0 and the result jumps from
		// anchor to anchor at each node's beginTime.
		time = begPN.timeMapA * time * time * time + begPN.timeMapB * time * time + begPN.timeMapC * time;

		double p1x, p1y, cp1x, cp1y, cp2x, cp2y, p2x, p2y;

		BezierCurve seg = new BezierCurve();
		if (currentCurve != -1) {
			getCurve(currentCurve, seg);
			if (myTimeType == CONST_VELOCITY_TIMING) {
				adjustToughCurve(seg);
			}

			p1x = seg.anchor1X;
			p1y = seg.anchor1Y;
			cp1x = seg.outgoingBCP1X;
			cp1y = seg.outgoingBCP1Y;
			cp2x = seg.incomingBCP2X;
			cp2y = seg.incomingBCP2Y;
			p2x = seg.anchor2X;
			p2y = seg.anchor2Y;
		} else {
			// We have run off the end of the path and extrapolate it using
			// the last segment's control points.
			p1x = begPN.anchorX;
			p1y = begPN.anchorY;
			cp1x = begPN.outgoingBCPX;
			cp1y = begPN.outgoingBCPY;
			cp2x = endPN.incomingBCPX;
			cp2y = endPN.incomingBCPY;
			p2x = endPN.anchorX;
			p2y = endPN.anchorY;
		}
		final double t = time;
		final double t2 = t * t;
		final double t3 = t2 * t;
		double c1 = -t3 + 3.0 * t2 - 3.0 * t + 1.0;
		double c2 = 3.0 * t3 - 6.0 * t2 + 3.0 * t;
		double c3 = -3.0 * t3 + 3.0 * t2;
		double c4 = t3;

		double x = (c1 * p1x + c2 * cp1x + c3 * cp2x + c4 * p2x);
		double y = (c1 * p1y + c2 * cp1y + c3 * cp2y + c4 * p2y);

		returnArray[0] = (float) x;
		returnArray[1] = (float) y;

		return returnArray;

	}

}
