package dnx.jack;

import dnx.jack.property.Cube;
import dnx.jack.property.Position;

import java.awt.Graphics;

// A "rendering context" object passed to rendering methods.
// It holds the graphics context, the rendering boundary,
// the current time and the time scale rate.

public class
RenderContext 
{


	static final String _mscr = "Copyright 1996-97 Example Vendor Ltd.";

public static final int
TIME_START = 0,
TIME_END = Integer.MAX_VALUE;


public static final float
RATE_FULL = 1.0f;


/*** Member Variables.	***/

public Graphics		gc;					// Graphics context to use.

public Cube			bounds;				// Rendering boundary.

public int			time;				// Current rendering time.

public float		rate;				// Time scale rate.


/***	Member Methods.	***/

	/**
	 * Simple constructor.
	 */
	public
RenderContext(Graphics gcIn, int timeIn, float rateIn,
		int widthIn, int heightIn)
{
	gc = gcIn;
	// The third extent is Double.MAX_VALUE, leaving that axis effectively unbounded.
	bounds = new Cube(widthIn, heightIn, Double.MAX_VALUE);
	time = timeIn;
	rate = rateIn;
}


	/**
	 * Constructor with an explicit rendering boundary.
	 */
	public
RenderContext(Graphics gcIn, Cube boundsIn,
				int timeIn, float rateIn)
{
	gc = gcIn;
	// The cube is kept by reference, so later changes to it also change this context's boundary.
	bounds = boundsIn;
	time = timeIn;
	rate = rateIn;
}


	/**	
	 * Easy rendering boundary check.
	 */	
	public boolean
contains(Position pos)
{
	// pos must not be null; the boundary test is delegated to the cube.
	return this.bounds.contains(pos.getX(), pos.getY(), pos.getZ());
}


	/**
	 * Easy rendering boundary intersect check.
	 */
	public boolean
intersects(Cube cube)
{
	return this.bounds.intersects(cube);
}


} // RenderContext
