package dnx.jack.property;

import dnx.jack.JackException;
import dnx.jack.Property;
import dnx.jack.ScanFile;

import java.applet.Applet;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/** 
 * A cube is defined by a corner position $(x, y, z)$, and a point
 * $(x + width, y + height, z + depth)$ which forms the diagnoal
 * across the opposing corner.
 * <p>
 * This is the Cube class, which is a property used to represent an
 * axis aligned rectangular cube in 3D space.
 * <p>
 */
public class Cube extends Property implements Cloneable
{
    static final String _mscr = "Copyright 1996-97 Microsoft Corp.";

    /**
     * Sentinel for an unbounded size; intersection() compares the other cube's sizes against it.
     */
    public static final double INFINITE = 1.0e308;
    /**
     * Size value meaning empty. The scanners mark a cube empty only when width, height and depth
     * all equal it.
     */
    public static final double EMPTY = -1.0;

    /**
     * Change ids for notify(). Every mutator here posts POS_CHANGE, even when only the size
     * changes.
     */
    public static final int NO_CHANGE = 0;      // ChangeID, used by notify()
    public static final int POS_CHANGE = 1;
    public static final int DIM_CHANGE = 2;
    public static final int ALL_CHANGE = 3;

    double x, y, z;           // corner position (most -x, -y)
    double width, height, depth;
    /**
     * Emptiness is this flag, not the sizes. contains, intersects, intersection and union test
     * only isEmpty. The sized constructors, resize and reshape clear it whatever values they get.
     */
    boolean isEmpty;

    
    /**
     * Specifies the runtime class of this class, allows access to
     * Class data like the fields and methods of the class.
     * @see Class
     * <p>
     */
    public static final Class PROP_TYPE = getClassObj();


    
    /**
     * Returns the runtime class of this class, allows access to
     * Class data like the fields and methods of the class.
     * @see Class
     * <p>
     */
    public static Class getClassObj ()
    {
        // Yields null instead of throwing if the lookup fails, so PROP_TYPE may be null.
        Class cl;
        try { cl = Class.forName("dnx.jack.property.Cube"); }
        catch (ClassNotFoundException e) { cl = null; }
        return (cl);
    }


    
    /** 
     * Constructs an empty cube.  An empty cube has a corner position
     * of $(0, 0, 0)$ and a size of $-1$.
     * <p>
     */
    public Cube ()
    {
        super();
        x = y = z = 0.0;
        width = height = depth = EMPTY;
        isEmpty = true;
    }

    

    /** 
     * Constructs a non empty cube.  It has a corner position (most
     * -x, -y) of $(0, 0, 0)$ and a size composed of $width \times
     * height \times depth$.  
     * <p>
     * @param w the cube width
     * @param h the cube height
     * @param d the cube depth
     * <p>
     */
    public Cube (double w, double h, double d)
    {
        super();
        x = 0.0;
        y = 0.0;
        z = 0.0;
        // Sizes are stored unchecked. Negative or EMPTY values still make a non-empty cube.
        width  = w;
        height = h;
        depth  = d;
        isEmpty = false;
    }

    
    /** 
     * Constructs a non empty cube.  It has a corner position (most
     * -x, -y) of $(x, y, z)$ and a size composed of $width \times
     * height \times depth$.  
     * <p>
     * @param x the cube x position
     * @param y the cube y position
     * @param z the cube z position
     * @param w the cube width
     * @param h the cube height
     * @param d the cube depth
     * <p>
     */
    public Cube (double x, double y, double z, double w, double h, double d)
    {
        super();
        this.x = x;
        this.y = y;
        this.z = z;
        width  = w;
        height = h;
        depth  = d;
        isEmpty = false;
    }


    /** 
     * A Copy constructor.
     * @param c the cube to be copied.
     * <p>
     */
    public Cube (Cube c)
    {
        super();
        x = c.x;
        y = c.y;
        z = c.z;
        width  = c.width;
        height = c.height;
        depth  = c.depth;
        isEmpty = c.isEmpty;
    }


    /**
     * Set the box to be the empty box. This allows several other methods
     * to treat no box as a special case.
     * <p>
     */
    public void empty ()
    {
        // Unlike the other mutators, this posts no change notification.
        x = y = z = 0.0;
        width = height = depth = EMPTY;
        isEmpty = true;
    }

    
    /**
     * Return x position of corner
     * <p>
     * @return x position of corner
     * <p>
     */
    final public double getX ()
    {
        return (x);
    }
    
    /**
     * Return y position of corner
     * <p>
     * @return y position of corner
     * <p>
     */
    final public double getY ()
    {
        return (y);
    }
    
    /**
     * Return z position of corner
     * <p>
     * @return z position of corner
     * <p>
     */
    final public double getZ ()
    {
        return (z);
    }
    
    /**
     * Return width 
     * <p>
     * @return width
     * <p>
     */
    final public double getWidth ()
    {
        return (width);
    }
    
    /**
     * Return height 
     * <p>
     * @return height
     * <p>
     */
    final public double getHeight ()
    {
        return (height);
    }
    
    /**
     * Return depth 
     * <p>
     * @return depth
     * <p>
     */
    final public double getDepth ()
    {
        return (depth);
    }
    
    /**
     * Return isEmpty boolean value 
     * <p>
     * @return isEmpty
     * <p>
     */
    final public boolean isEmpty ()
    {
        return (isEmpty);
    }

    

    /** 
     * Resize cube to the new width, height, and depth.
     * Posts a Cube.POS_CHANGE.
     * <p>
     */
    public void resize (double w, double h, double d)
    {
        width  = w;
        height = h;
        depth  = d;
        // Resizing an empty cube makes it non-empty and keeps its current corner.
        isEmpty = false;

        notify(POS_CHANGE);
    }

    
    /** 
     * Reshape cube to the new position, width, height, and depth.
     * Posts a Cube.POS_CHANGE.
     * <p>
     */
    public void reshape (double x, double y, double z, 
                         double w, double h, double d)
    {
        this.x = x;
        this.y = y;
        this.z = z;
        width  = w;
        height = h;
        depth  = d;
        isEmpty = false;
        notify(POS_CHANGE);
    }


    /** 
     * Reshape cube to the new specified position, height and width.
     * Posts a Cube.POS_CHANGE.
     * <p>
     */
    public void reshape (Cube newCube)
    {
        x = newCube.x;
        y = newCube.y;
        z = newCube.z;
        width  = newCube.width;
        height = newCube.height;
        depth  = newCube.depth;
        // isEmpty is copied too, so reshaping to an empty cube makes this one empty.
        isEmpty = newCube.isEmpty;
        notify(POS_CHANGE);
    }

   
    /** 
     * Translate (i.e. move by a relative amount) the cube.
     * Posts a Cube.POS_CHANGE.
     * <p>
     * @param dx amount to translate in x
     * @param dy amount to translate in y
     * @param dz amount to translate in z
     * <p>
     */
    public void translate (double dx, double dy, double dz)
    {
        // Moving an empty cube changes its corner but leaves it empty.
        x += dx;
        y += dy;
        z += dz;
        notify(POS_CHANGE);
    }

    
    /** 
     * Move (i.e. translate) the position to a new absolute
     * amount.  Posts a Cube.POS_CHANGE.
     * <p>
     * @param dx absolute location of new x position
     * @param dy absolute location of new y position
     * @param dz absolute location of new z position
     * <p>
     */
    public void move (double dx, double dy, double dz)
    {
        x = dx;
        y = dy;
        z = dz;
        notify(POS_CHANGE);
    }


    /** 
     * Return true if the position $(X, Y, Z)$ lies inside this box
     * <p>
     * @param X absolute x position to be tested
     * @param Y absolute y position to be tested
     * @param Z absolute Z position to be tested
     * <p>
     */
    public boolean contains (double X, double Y, double Z)
    {
        // Both faces are inclusive. For x=0, width=10, X=0 and X=10 are inside and X=10.5 is not.
        // An empty cube contains nothing.
        if (!isEmpty && x <= X && X - x <= width &&
                        y <= Y && Y - y <= height && 
                        z <= Z && Z - z <= depth)
        {
            return (true);
        }
        else
        {
            return (false);
        }
    }


    /** 
     * Return true if the given position lies inside this box
     * <p>
     * @param position the position that we are checking.
     * <p>
     */
    public boolean contains (Position position)
    {
        // A null position throws NullPointerException unless this cube is empty, since the empty
        // test short-circuits first.
        if (!isEmpty &&
                x <= position.x && position.x - x <= width &&
                y <= position.y && position.y - y <= height && 
                z <= position.z && position.z - z <= depth)
        {
            return (true);
        }
        else
        {
            return (false);
        }
    }


    /** 
     * Returns true if the two cubes have any overlap.
     * <p>
     * @param rect the cube with which the instance cube is tested for
     * overlap.
     * <p>
     */
    public boolean intersects (Cube rect)
    {
        // The tests are strict, so cubes that only share a face, such as x 0..10 and 10..20, do
        // not intersect. Either cube being empty gives false.
        if (!isEmpty &&
                !rect.isEmpty &&
                !(rect.x + rect.width  <= x) &&
                !(x + width  <= rect.x) &&
                !(rect.y + rect.height <= y) &&
                !(y + height <= rect.y) &&
                !(rect.z + rect.depth <= z) &&
                !(z + depth <= rect.z))
        {
            return (true);
        }
        else
        {
            return (false);
        }
    }


    /** 
     * Returns a new cube that contains the intersection of the two.
     * Returns a null cube if the intersection is empty.
     * <p>
     * @param rect the cube with which the instance cube will be
     * intersected
     * <p>
     */
    public Cube intersection (Cube rect)
    {
        // Per axis, the overlap starts at the larger corner and runs to the other cube's far face,
        // capped by the size of the cube that starts later. Example: x=0, width=10 and rect.x=4,
        // width=10 give x1=4, w=0+10-4=6. The result is null, not an empty Cube, when there is no
        // overlap.
        double x1, y1, z1, w, h, d;

        if (!isEmpty && !rect.isEmpty)
        {
            // compute x's
            if (x > rect.x)
            {
                x1 = x;
                // An INFINITE-sized rect imposes no limit on this axis, so this cube's width is
                // kept.
                if (rect.width == INFINITE)     
                {
                    w = width;
                } 
                else
                {
                    w = rect.x + rect.width - x1;
                    // Zero or negative overlap, which includes faces that only touch, ends with
                    // null.
                    if (w <= 0.0) return (null);
                    // The overlap cannot run past this cube's own far face.
                    if (w > width) w = width;       
                }
            }
            else
            {
                x1 = rect.x;
                if (width == Double.MAX_VALUE)          // 'this' cube supports up to infinite
                {
                    w = rect.width;
                } 
                else
                {
                    w = x + width - x1;
                    if (w <= 0) return (null);
                    if (w > rect.width) w = rect.width;
                }
            }
        
            // compute y's
            if (y > rect.y)
            {
                y1 = y;
                if (rect.height == INFINITE)     // rect cube supports up to infinite
                {
                    h = height;
                } 
                else
                {
                    h = rect.y + rect.height - y1;
                    if (h <= 0.0) return (null);    // no Y intersection
                    if (h > height) h = height;     // limit by 'this' cube
                }
            }
            else
            {
                y1 = rect.y;
                if (height == Double.MAX_VALUE)         // 'this' cube supports up to infinite
                {
                    h = rect.height;
                } 
                else
                {
                    h = y + height - y1;
                    if (h <= 0) return (null);      // no Y intersection
                    if (h > rect.height) h = rect.height;
                }
            } 
        
            // compute z's
            if (z > rect.z)
            {
                z1 = z;
                if (rect.depth == INFINITE)     // rect cube supports up to infinite
                {
                    d = depth;
                } 
                else
                {
                    d = rect.z + rect.depth - z1;
                    if (d <= 0.0) return (null);    // no Z intersection
                    if (d > depth) d = depth;       // limit by 'this' cube
                }
            }
            else
            {
                z1 = rect.z;
                if (depth == Double.MAX_VALUE)         // 'this' cube supports up to infinite
                {
                    d = rect.depth;
                } 
                else
                {
                    d = z + depth - z1;
                    if (d <= 0) return (null);      // no Z intersection
                    if (d > rect.depth) d = rect.depth;
                }
            } 
            
            // The result is a new non-empty cube. Neither input is modified and no one is
            // notified.
            return (new Cube(x1, y1, z1, w, h, d));
        }
        else
        {
            return (null);
        }
    }


    /** 
     * Add the point at $(X, Y, Z)$ to this cube.  The resulting cube
     * will be the smallest cube that contains both the original cube
     * and the specified point $(X, Y, Z)$.  If the original cube is
     * empty, then the resulting cube will be simply that point.
     * That is, a degenerate cube.
     * Posts a Cube.POS_CHANGE.
     * <p>
     * @param X absolute value of the X position
     * @param Y absolute value of the Y position
     * @param Z absolute value of the Z position
     * <p>
     */
    public void union (double X, double Y, double Z)
    {
        // An empty cube becomes a zero-size cube at the point, and contains() reports that point
        // as inside.
        if (isEmpty)
        {
            x = X;
            y = Y;
            z = Z;
            width = height = depth = 0.0;
            isEmpty = false;
            notify(POS_CHANGE);
            return;
        }

        // else-if is enough because a point cannot lie on both sides. Growing left keeps the far
        // face fixed: x=2, width=3, X=0 gives x=0, width=5.
        if (X < x)      // down left boundary
        {
            width += (x - X);
            x = X;
        }
        else if (X > x + width)
        {
            width = X - x;
        }

        if (Y < y)  
        {
            height += (y - Y);
            y = Y;
        }
        else if (Y > y + height)
        {
            height = Y - y;
        }

        if (Z < z)  
        {
            depth += (z - Z);
            z = Z;
        }
        else if (Z > z + depth)
        {
            depth = Z - z;
        }
        
        notify(POS_CHANGE);
    }

    
    /** 
     * Adds the point specified by position to this cube.  The
     * resulting cube will be the smallest cube that contains both the
     * original cube and the positional point $(position.x, position.y,
     * position.z)$.  If the original cube is empty, then the
     * resulting cube will be simply that point.  That is, a
     * degenerate cube.
     * Posts a Cube.POS_CHANGE.
     * <p>
     * @param position the position property whose value is added to
     * the cube
     * <p>
     */
    public void union (Position position)
    {
        union(position.getX(), position.getY(), position.getZ());
    }

 
    /** 
     * Adds the cube specified by box to this cube.  
     * The resulting cube will be the smallest cube that contains the
     * the two specified cubes.  If the original cube is empty, then
     * the resulting cube will be simply the new cube.
     * Posts a Cube.POS_CHANGE.
     * <p>
     * @param box the cube to be added.
     * <p>
     */
    public void union (Cube box)
    {
        // reshape copies box.isEmpty and posts the notification, so the union of two empty cubes
        // stays empty.
        if (isEmpty)                                // Empty: don't include
        {
            reshape(box);                           // just set to box value
            return;
        }

        // Adding an empty cube changes nothing and posts no notification.
        if (box.isEmpty) return;

        // The left side is extended first without moving the right face, so the right-face test
        // below still sees the original far edge. Example: x=2, width=3 and box x=0, width=10 give
        // width 5 at x=0, then width 10.
        if (box.x < x)                              // extend left
        {
            width += (x - box.x);
            x = box.x;
        }

        if (box.x + box.width > x + width)          // extend right
        {
            width = (box.x + box.width) - x ;
        }

        if (box.y < y)                              // extend upwards
        {
            height += (y - box.y);
            y = box.y;
        }
        
        if (box.y + box.height > y + height)        // extend downward
        {
            height = (box.y + box.height) - y;
        }

        if (box.z < z)                              // extend toward -z
        {
            depth += (z - box.z);
            z = box.z;
        }
        
        if (box.z + box.depth > z + depth)          // extend toward +z
        {
            depth = (box.z + box.depth) - z;
        }
        
        notify(POS_CHANGE);
    }
   
  
    /** 
     * Return a String describing this cube's position and size.
     * <p>
     */
    public String toString()
    {
        return("[ x= " + x + " y= " + y + " z= " + z + 
                " width= " + width + " height= " + height +
                " depth= " + depth + " ]");
    }


    // INTERNAL ...........................................................

    protected void scanMe(ScanFile scanFile) throws IOException
    {
        // These locals shadow the fields, so reshape receives the scanned values.
        double x,y,z,width,height,depth;

        super.scanMe(scanFile);
        
        scanFile.passChar('{');
        x      = scanFile.scanDbl();
        y      = scanFile.scanDbl();
        z      = scanFile.scanDbl();
        width  = scanFile.scanDbl();
        height = scanFile.scanDbl();
        depth  = scanFile.scanDbl();
        // reshape always clears isEmpty and notifies, so emptiness must be recomputed afterwards.
        // Only all three sizes at EMPTY restore it, and listeners notified inside reshape see
        // isEmpty false.
        reshape(x,y,z,width,height,depth);
        this.isEmpty = ((width == Cube.EMPTY) && 
                        (height == Cube.EMPTY) &&    // these 3 values are "-1" for empty cube
                        (depth == Cube.EMPTY));
        scanFile.passChar('}');
    }


    // OVERRIDE METHODS FROM CLASS Property ....................................

    /**
     * Run time property loading of cube from jackfile passed as dnxscan
     * <p>
     * @param dnxscan dnxscan jackfile
     * @param app 3d applet (usually java applet 'this')
     * @param classLoad true if we were previously loaded by class loader
     * @param exists true if the property already exists
     * <p>
     */
    public void scan (ScanFile dnxscan, Applet app, boolean classLoad, boolean exists)
        throws MalformedURLException, FileNotFoundException, JackException 
    {
        double x, y, z, width, height, depth;

        // When the property does not already exist, nothing is read from the stream.
        if (!exists) return;
        
        // The base part is always scanned with classLoad false. The flag is checked only after the
        // values have been read and applied.
        super.scan(dnxscan, app, false, exists);
        try
        {
            dnxscan.passChar('{');
            x = dnxscan.matchDbl("x");
            y = dnxscan.matchDbl("y");
            z = dnxscan.matchDbl("z");
            width  = dnxscan.matchDbl("w");
            height = dnxscan.matchDbl("h");
            depth  = dnxscan.matchDbl("d");
            dnxscan.passChar('}');

            reshape(x,y,z,width,height,depth);
            this.isEmpty = ((width == Cube.EMPTY) && 
                            (height == Cube.EMPTY) &&    // these 3 values are "-1" for empty cube
                            (depth == Cube.EMPTY));
        }
        catch (IOException e)
        {
            // Any read error becomes a JackException, and values read before it are dropped
            // because reshape is not reached.
            throw new JackException("Bad scan for Cube Property");
        }
        if (classLoad)
        {
            throw new JackException("Unexpected fClose in Property.scan()");
        }
    }

        
    /**
     * Run time property loading of cube from jackfile passed as
     * dnxscan
     * <p>
     * @param dnxscan dnxscan jackfile
     * <p>
     */
    static public Cube scan (ScanFile dnxscan)
    {
        try
        {
            dnxscan.passChar('{');
            double x      = dnxscan.matchDbl("x");
            double y      = dnxscan.matchDbl("y");
            double z      = dnxscan.matchDbl("z");
            double width  = dnxscan.matchDbl("w");
            double height = dnxscan.matchDbl("h");
            double depth  = dnxscan.matchDbl("d");
            dnxscan.passChar('}');

            // Built by the constructor, so no listener is notified. Emptiness uses the same
            // all-three-EMPTY rule.
            Cube cube = new Cube(x,y,z,width,height,depth);
            cube.isEmpty = ((width == Cube.EMPTY) && 
                            (height == Cube.EMPTY) &&    // these 3 values are "-1" for empty cube
                            (depth == Cube.EMPTY));
            return(cube);
        }
        catch (IOException e)
        {
            // Read failures are printed to standard output and yield null rather than an
            // exception, so callers must check for null.
            System.out.println("Bad scan for cube: " + e.getMessage());
            return(null);
        }
    }

    
  
}
