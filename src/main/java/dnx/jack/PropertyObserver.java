package dnx.jack;

// Its only method gets called whenever one of its
// observed Properties changes.

public interface
PropertyObserver
    {


    static final String _mscr = "Copyright 1996-97 Example Vendor Ltd.";


/**
 * Called synchronously from Property.notify with the change code and the changed property.
 */
public void
notifyChange(int changeType, Property pro);


    }
