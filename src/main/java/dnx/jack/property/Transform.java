package dnx.jack.property;

import dnx.jack.JackException;
import dnx.jack.Property;
import dnx.jack.ScanFile;

import java.applet.Applet;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * This Transform class is the class used for the transform
 * property. A transform property can be thought of as the
 * basic orientation of something in the universe. The Transform
 * properties implementation is based off the use of the
 * TransformMatrix class.
 * @see TransformMatrix
 */
public class Transform extends Property implements Cloneable
{
    static final String _mscr = "Copyright 1996-97 Microsoft Corp.";

    /**
     * orig holds the scanned value and curr the working value rebuilt from it. lastCurr is the
     * value last announced, which endUpdate uses to skip unchanged notifications.
     */
    private TransformMatrix         orig;
    private TransformMatrix         curr;
    private TransformMatrix         lastCurr;
    private boolean                 updating;
    private boolean			undoChangeEnabled = true;
    
    
    /**
     * Specifies the runtime class of this class, allows access to
     * Class data like the fields and methods of the class.
     * @see Class
     * <p>
     */
    public static final Class PROP_TYPE = getClassObj();
    
    
    private TransformMatrix notifyTemp;


    /**
     * Returns the runtime class of this class, allows access to
     * Class data like the fields and methods of the class.
     * @see Class
     * <p>
     */
    public static Class getClassObj ()
    {
        Class cl;
        try { cl = Class.forName("dnx.jack.property.Transform"); }
        catch (ClassNotFoundException e) { cl = null; }
        return (cl);
    }

    
    /**
     * Construct an affine transform property. Sets the current and 
     * original transform values to default identity matrix 
     * transforms. Give a user int value, this
     * can be used for any user defined number, specific to this user.
     * <p>
     * @param val is a client set number.
     * <p>
     */
    public Transform (int val) 
    {
        super("Transform", OBJ_PROP, val);
        orig = new TransformMatrix(this, ORIG_CHANGE);
        curr = new TransformMatrix(this, CURR_CHANGE);
        // Unlike orig and curr, lastCurr is created without an owner.
        lastCurr = new TransformMatrix();
    }

    
    /**
     * Construct an affine transform property. Sets the current and
     * original transform values to default identity matrix transforms.
     * Set the transform user int value to 9.
     * <p>
     */
    public Transform () 
    {
        this(9); 
    }


    /**
     * Return string representation of the affine transform property.
     * <p>
     */
    public String toString()
    {
        return (curr.toString());
    }

   
    /**
     * return the original transform matrix
     * <p>
     */
    final public TransformMatrix getOrig ()
    {
        return (orig);
    }
   

    /**
     * return the current transform matrix
     * <p>
     */
    final public TransformMatrix getCurr ()
    {
        return (curr);
    }
    
    
    /** 
     * reset current value to given orig value
     * <p>
     */

    public void resetToOrigValue ()
    {
        // for static properties, not allowed to muck with current value
    	if ((getFlags() & NO_RESET) == 0)
        {
            // When that flag bit is set, nothing changes. Setting lastCurr as well means the next
            // endUpdate notifies only if curr moves away from orig. This method itself notifies no
            // one.
            curr.set(orig);
            lastCurr.set(orig);
        }
    }
    
 
    /**
     * Notify listeners of a change, unless an update is in progress.
     * @param change the change id passed on to the listeners.
     * <p>
     */
    public void notify (int change)
    {
        // While updating, every notification through this override is dropped.
        if (!updating) super.notify(change);
    }

    
    /**
     * begin updating the property. This stops the notification of
     * listeners as well.
     * <p>
     */
    public void beginUpdate ()
    {
        // Each update starts from the original matrix, so edits made to curr outside an update are
        // discarded. Without a matching endUpdate, notifications stay suppressed.
        updating = true;
        curr.set(orig);
    }

    
    /**
     * end updating the property and notify listeners
     * <p>
     */
    public void endUpdate ()
    {
    	// Only a real change is announced, and only once per update however many edits were made.
    	if ( ! curr.equals(lastCurr))
    	{
            lastCurr.set(curr);
            // super.notify is needed because updating is still true here, and this class's notify
            // would drop the call.
            super.notify(CURR_CHANGE);
    	}
        updating = false;
    }

    
    // INTERNAL ...................................................................

    protected void scanMe(ScanFile scanFile) throws IOException
    {
        super.scanMe(scanFile);
        // orig is created here if missing. Only orig is read; curr and lastCurr keep their values
        // until the next reset or update.
        if (orig == null)
        {
            orig = new TransformMatrix(this, ORIG_CHANGE);
        }
        orig.scan(scanFile);
    }

	 // OVERRIDE METHODS FROM CLASS Property ............................
	 
	 /**
	  * Run time property loading of transform from jackfile passed as 
	  * dnxscan
	  * @param dnxscan jackfile
	  * @param app current application called from
	  * @param classLoad true if called from application via class loader
	  * @param exists true if allocation of property already exists
	  */
	 public void scan (ScanFile dnxscan, Applet app, boolean classLoad, boolean exists)
         throws MalformedURLException, FileNotFoundException, JackException 
    {
        // orig is allocated before the exists check, so it is non-null even when nothing is
        // scanned.
        if (orig == null)
        {
            orig = new TransformMatrix(this, ORIG_CHANGE);
        }
        if (!exists) return;
        super.scan(dnxscan, app, false, exists);
        try
        {
            orig.scan(dnxscan);
        }
        catch (IOException e)
        {
            // Read errors become JackException. classLoad true is rejected only after orig has
            // already been overwritten.
            throw new JackException("Bad scan for Transform");
        }
        if (classLoad)
        {
            throw new JackException("Unexpected fClose in Property.scan()");
        }
    }

}
