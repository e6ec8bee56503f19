package dnx.jack.property;

import dnx.jack.ScanFile;

import java.io.IOException;

/** 
 * Dimension is the dimension class, which simply records a size of
 * the dimension.  This is unlike a cube, which records the size and
 * offset from zero in each axis.
 * <p>
 */
public class Dimension implements Cloneable
{
    static final String _mscr = "Copyright 1996-97 Microsoft Corp.";

	
    /**
     * This is Double.MAX_VALUE, not Cube.INFINITE's 1.0e308, so the two sentinels do not compare
     * equal.
     */
    public static final double INFINITE 	= Double.MAX_VALUE;
	
	
    double                  width, height, depth;
	
	
    /** 
     * Inits a dimension to have an infinite size.
     * <p>
     */
    public Dimension () 
	{
		width = height = depth = INFINITE;
	}
	

    /** 
     * Inits an Dimension to have a size of width x height x depth.
     * @param newwidth the width of the new dimension
     * @param newheight the height of the new dimension
     * @param newdepth the depth of the new dimension
     * <p>
     */
    public Dimension (double newwidth, double newheight, double newdepth) 
	{
		width = newwidth;
		height = newheight;
		depth = newdepth;
	}
	
    
    /** 
     * A copy constructor.
     * @param other the dimension to be copied.
     * <p>
     */
    public Dimension(Dimension other) 
	{
		width = other.width;
		height = other.height;
		depth = other.depth;
	}
	

	// ACCESSORS

    /** 
     * Return width of the dimension.
     * <p>
     */	 
    public double getWidth () {return (width);}
	
    /** 
     * Return height of the dimension.
     * <p>
     */	 
    public double getHeight () {return (height);}
	
    /** 
     * Return depth of the dimension.
     * <p>
     */	 
    public double getDepth () {return (depth);}
	
    
    /** 
     * Add another dimension to this dimension.
     * @param dim the dimension to be added.
     * <p>
     */	 
	public void add (Dimension dim) 
	{
		
		// A null dimension is ignored. INFINITE absorbs: 3 + 4 gives 7 and 3 + INFINITE gives
		// INFINITE. Two large finite values can still overflow to positive infinity, which is not
		// INFINITE.
		if (dim == null) return;
		if (width != INFINITE && dim.width != INFINITE)
			width += dim.width;
		else
			width = INFINITE;
			
		if (height != INFINITE && dim.height != INFINITE)
			height += dim.height;
		else
			height = INFINITE;
			
		if (depth != INFINITE && dim.depth != INFINITE)
			depth += dim.depth;
		else
			depth = INFINITE;
	}
	
    
    /** 
     * Subtract another dimension from this dimension.
     * @param dim the dimension
     * <p>
     */	 
	public void subtract (Dimension dim) 
	{
		if (dim == null) return;
		// An INFINITE axis stays INFINITE, and a finite axis minus INFINITE becomes 0.0. Finite
		// results may go negative: 4 - 10 gives -6.
		if (width != INFINITE)
		{
			if (dim.width == INFINITE)
				width = 0.0;
			else
				width -= dim.width;
		}
		if (height != INFINITE)
		{
			if (dim.height == INFINITE) height = 0.0;
			else
				height -= dim.height;
		}
		if (depth != INFINITE)
		{
			if (dim.depth == INFINITE) depth = 0.0;
			else
				depth -= dim.depth;
		}
			
	}
	
    
    /** 
     * Set dimension to the new values
     * @param nwidth the new width value
     * @param nheight the new height value
     * @param ndepth the new depth value
     * <p>
     */	 
	final public void set (double nwidth, double nheight, double ndepth) 
	{
		width = nwidth;
		height = nheight;
		depth = ndepth;
	}
 	

    /** 
     * Set dimension to the newdim values
     * @param newdim the new dimension to copy
     * <p>
     */	 
	final public void set (Dimension newdim) 
	{
		// A null argument leaves this dimension unchanged.
		if (newdim == null) return;
		width = newdim.width;
		height = newdim.height;
		depth = newdim.depth;
	}
	
    /** 
     * Return true if this dimension equals another dimension's size
     * @param dim The other dimension 
     * <p>
     */	 
	public boolean equals (Dimension dim) 
	{
		// This overloads rather than overrides Object.equals, so equals(Object) and collections
		// still compare by identity. Sizes are compared exactly.
		if (dim == null) return (false);
		if (width != dim.width || height != dim.height ||
			depth != dim.depth) return (false);
	
		return (true);
	}


    // INTERNAL ..................................................................

    /**
     * Run time property loading of dimension from jackfile passed as
     * dnxscan
     * <p>
     * @param dnxscan dnxscan jackfile
     * <p>
     */
    static public Dimension scan (ScanFile dnxscan)
    {
        try
        {
            dnxscan.passChar('{');
            // The x, y and z keys are read as width, height and depth. A read failure prints to
            // standard output and returns null.
            double x = dnxscan.matchDbl("x");
            double y = dnxscan.matchDbl("y");
            double z = dnxscan.matchDbl("z");
            dnxscan.passChar('}');

            return (new Dimension(x,y,z));

        }
        catch (IOException e)
        {
            System.out.println("Bad scan for dimension: " + e.getMessage());
            return(null);
        }
    }

}
