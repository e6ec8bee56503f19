package dnx.jack.property;

import dnx.jack.ScanFile;

import java.io.IOException;

/** 
 * Position is the position class.
 * <p>
 * A position simply records the position of something $(x, y, z)$.
 * <p>
 */
public class Position implements Cloneable
{
    static final String _mscr = "Copyright 1996-97 Microsoft Corp.";
    double         x, y, z; 

    
    /** 
     * Inits an Position at $(0, 0, 0)$;
     * <p>
     */
    public Position () 
    {
        x = 0.0;
        y = 0.0;
        z = 0.0;
    }

    
    /** 
     * Inits an Position at $(p_x, p_y, p_z)$;
     * @param p_x the new value for x
     * @param p_y the new value for y
     * @param p_z the new value for z
     * <p>
     */
    public Position (double p_x, double p_y, double p_z) 
    {
        x = p_x;
        y = p_y;
        z = p_z;
    }

    
    /** 
     * Construct a position from an existing position.
     * @param p_pos the position to copy
     * <p>
     */
    public Position (Position p_pos)
    {
        x = p_pos.x;
        y = p_pos.y;
        z = p_pos.z;
    }
        

    // ACCESSORS .............................................................

    /** 
     * Returns the $x$ coordinate of the position.
     * <p>
     */	 
    final public double getX ()
    {
        return (x);
    }

    /** 
     * Returns the $y$ coordinate of the position.
     * <p>
     */	 
    final public double getY ()
    {
        return (y);
    }

    /** 
     * Returns the $z$ coordinate of the position.
     * <p>
     */	 
    final public double getZ ()
    {
        return (z);
    }

    /** 
     * Translates (relative move) the position by $delta = (d_x, d_y,
     * d_z)$
     * @param p_x the value to translate in x
     * @param p_y the value to translate in y
     * @param p_z the value to translate in z
     * <p>
     */	 
    public void translate (double p_x, double p_y, double p_z)
    {
        x += p_x;
        y += p_y;
        z += p_z;
    }

    /** 
     * Translates (relative move) the position by the position value
     * (which is usually computed as a delta)
     * @param p_pos the position to translate by
     * <p>
     */	 
    public void translate (Position p_pos)
    {
        // Adds the components of p_pos as an offset; p_pos itself is not modified.
        x += p_pos.x;
        y += p_pos.y;
        z += p_pos.z;
    }

    
    /** 
     * Moves (absolute move) the position to $(p_x, p_y, p_z)$
     * @param p_x the value to move to in x
     * @param p_y the value to move to in y
     * @param p_z the value to move to in z
     * <p>
     */	 
    public void move (double p_x, double p_y, double p_z)
    {
        x = p_x;
        y = p_y;
        z = p_z;
    }

    /** 
     * Moves (absolute move) the position to $(p_pos.x, p_pos.y,
     * p_pos.z)$
     * @param p_pos the value to move to
     * <p>
     */	 
    public void move (Position p_pos)
    {
        x = p_pos.x;
        y = p_pos.y;
        z = p_pos.z;
    }

 
    /** 
     * Returns true if two positions have the same x, y, and z values.
     * @param p_position the position that this position is tested against.
     * <p>
     */	 
    public boolean equals (Position p_position)
    {
        // This overloads Object.equals, so collections still compare by identity. The comparison
        // is exact, and a null argument throws NullPointerException.
        if (x == p_position.x && y == p_position.y && z == p_position.z)
        {
            return(true);
        }
        else
        {
            return(false);
        }
    }


    /** 
     * Returns the separation between this position and the
     * position $(p_x, p_y, p_z)$.  The separation is defined as the
     * largest of the absolute value differences for the x, y, and z
     * values.
     * <p>
     */
    public double separation (double p_x, double p_y, double p_z)
    {
        // This is the largest per-axis gap (Chebyshev distance). From (0, 0, 0) to (3, -5, 1) it
        // is 5.
        double largest = Math.abs(x-p_x);
        double dy = Math.abs(y-p_y);
        double dz = Math.abs(z-p_z);
        if (dy > largest) largest = dy;
        if (dz > largest) largest = dz;
        return (largest);
    }


    /** 
     * Return a string representation of the position.
     * <p>
     */
    public String toString()
    {
        return("[" + x + ", " + y + ", " + z + "]");
    }

    
    // INTERNAL .................................................................

    /**
     * Run time property loading of position from jackfile passed as
     * dnxscan
     * <p>
     * @param dnxscan dnxscan jackfile
     * <p>
     */
    static public Position scan (ScanFile dnxscan)
    {
        try
        {
            // A read failure prints to standard output and returns null, so callers must check for
            // null.
            dnxscan.passChar('{');
            double x = dnxscan.matchDbl("x");
            double y = dnxscan.matchDbl("y");
            double z = dnxscan.matchDbl("z");
            dnxscan.passChar('}');

            return (new Position(x,y,z));

        }
        catch (IOException e)
        {
            System.out.println("Bad scan for position: " + e.getMessage());
            return(null);
        }
    }

}
