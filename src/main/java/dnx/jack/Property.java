/*
 * Holds one named, typed value as two copies: an original baseline and a current value. Long,
 * double and boolean values live in separate primitive fields, while colour, string, position,
 * dimension and other objects share one Object pair. Each setter snapshots the previous value into
 * the public old fields, may change the type, and clamps the value when VERIFY_VALUE is set. It
 * then tells registered PropertyObservers through notify with CURR_CHANGE or ORIG_CHANGE. The scan
 * methods read a property from a ScanFile and fill both copies directly, without verifying or
 * notifying.
 */
package dnx.jack;

import dnx.jack.property.Dimension;
import dnx.jack.property.Position;

import java.applet.Applet;
import java.awt.Color;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Vector;

// 
// The base class of all the properties.
// 

public class
Property implements Cloneable
{


static final String _mscr = "Copyright 1996-97 Example Vendor Ltd.";


/**
 * One-shot switch: when true, the next notify call sends nothing and clears it, so exactly one
 * change goes unannounced.
 */
public boolean	 noPropagateNextChange = false;


/**
 * Type codes stored in type; setType turns any code above MAX_PROP_TYPE into OBJ_PROP, so
 * MAX_PROP_TYPE must stay equal to the highest code.
 */
public static final int
OBJ_PROP = 0,
COLOR_PROP = 1,
STRING_PROP = 2,	
DBL_PROP = 3,
LONG_PROP = 4,
BOOL_PROP = 6,
POSITION_PROP = 7,
DIMENSION_PROP = 8,
MAX_PROP_TYPE = DIMENSION_PROP;

	/**
	 * Change kinds handed to PropertyObserver.notifyChange; the setters here send CURR_CHANGE when
	 * only the current value moved and ORIG_CHANGE when the baseline was set.
	 */
	public static final int
CURR_CHANGE = 1,
ORIG_CHANGE = 2,
REMOVE_CHANGE = 3,
ADD_CHANGE = 4;

	// flags stuff
	public static final int
BOUND = 				0x0001,
AUTHOR_ADDED =		0x0002,
RUNTIME_ADDED =	0x0004,
FORCE_SAVE =		0x0008,
DO_NOT_SAVE =	  0x4000,
NULL_ALLOWED =		0x1000,
NO_RESET =			0x2000,
VERIFY_VALUE =		0x0100,
VERIFY_TYPE =		0x0200,
VERIFY_CHANGE =		0x0400,
VERIFY_NONEMPTY =	0x0800;

	/**
	 * The bit flags above combine with OR, and this mask spans exactly the four VERIFY_ bits,
	 * 0x0100 through 0x0800.
	 */
	private static final int
VERIFY_MASK =		0x0f00;

	/**
	 * Plain codes 0 to 5, not bit flags, so they are compared as whole values and must not be ORed
	 * into flags.
	 */
	public static final int
VERIFY_NONE =						0,
VERIFY_EMAIL =				   	1,
VERIFY_NUMBER =					2,
VERIFY_STATE =					3,
VERIFY_COUNTRY =					4,
VERIFY_ZIP_CODE =				5;



/**
 * Leaves name null, type OBJ_PROP and flags RUNTIME_ADDED; PROPERTY_CLASS is built from this form.
 */
public Property() {}

	public
Property(String name)
{
	// A name-only property starts as a false boolean.
	this(name, BOOL_PROP, RUNTIME_ADDED);
}	// ctor(String name)


	public
Property(String name, int type)
{
	this (name, type, RUNTIME_ADDED);
}	// ctor (String name, int type)


	public
Property (String name, int type, int flags)
{
	this.name = name;
	this.flags = flags;
	// Goes through setType so an out-of-range code becomes OBJ_PROP.
	setType (type);
}


	public Object
getObjValue()
{
	// Primitive types are boxed into a new wrapper on each call; object types return the stored
	// reference itself; a type code not listed, such as a negative one, gives null.
	Object result = null;

	switch(type)
	{
		case DBL_PROP:
			result = new Double(dblValue);
			break;
		case LONG_PROP:
			result = new Long(longValue);
			break;
		case BOOL_PROP:
			result = new Boolean(boolValue);
			break;
		case OBJ_PROP:
		case COLOR_PROP:
		case STRING_PROP:
		case POSITION_PROP:
		case DIMENSION_PROP:
			result = objValue;
			break;
	}

	return result;
}	// getObjValue()


	public Object
getOrigObjValue()
{
	// Same rules as getObjValue, applied to the original copy.
	Object value = null;
	
	switch (type)
	{
		case LONG_PROP:
			value = new Long(this.longOrigValue);
			break;
		
		case DBL_PROP:
			value = new Double(this.dblOrigValue);
			break;
		
		case BOOL_PROP:
			value = new Boolean(this.boolOrigValue);
			break;

		case OBJ_PROP:
		case COLOR_PROP:
		case STRING_PROP:
		case POSITION_PROP:
		case DIMENSION_PROP:
			value = this.objOrigValue;
			break;
	}

	return value;	
}	// getOrigObjValue()


	private boolean
isSame (Object value1, Object value2)
{
	// The same reference counts as equal; for colour, string, position and dimension, equals
	// decides. Any other type needs the identical reference, so two distinct OBJ_PROP values are
	// always treated as different.
	if (value1 == value2)
		return true;
	else
		if (value1 == null || value2 == null)
			return false;
		else
			switch (type)
			{
				case COLOR_PROP:
					if (   ((Color) value1).equals ((Color) value2)   )
						return true;
				else
					return false;
				case STRING_PROP:
					if ((   (String) value1).equals ((String) value2))
						return true;
					else
						return false;
				case POSITION_PROP:
					if ((   (Position) value1).equals ((Position) value2))
						return true;
					else
						return false;
				case DIMENSION_PROP:
					if ((   (Dimension) value1).equals ((Dimension) value2))
						return true;
					else
						return false;
				default:
					return false;
			}
}


	public void
resetToOrigValue()
{
	// Snapshots before comparing, so the old fields are overwritten even when the value turns out
	// unchanged and nothing is sent.
	updateOld();

	switch(type)
	{
		case DBL_PROP:
			if (dblValue == dblOrigValue)
				return;

			dblValue = dblOrigValue;
			break;

		case BOOL_PROP:
			if (boolValue == boolOrigValue)
				return;

			boolValue = boolOrigValue;
			break;

		case LONG_PROP:
			if (longValue == longOrigValue)
				return;

			longValue = longOrigValue;
			break;

		case POSITION_PROP:
			// Position and dimension are copied into the existing current object instead of
			// aliasing the original, so later in-place edits of the current value leave the
			// baseline intact.
			if (isSame (objValue, objOrigValue))
				return;
			((Position) objValue).move ((Position) objOrigValue);
			break;

		case DIMENSION_PROP:
			if (isSame (objValue, objOrigValue))
				return;
			((Dimension) objValue).set ((Dimension) objOrigValue);
			break;

		case OBJ_PROP:
		case COLOR_PROP:
		case STRING_PROP:
		default:
			if (isSame (objValue, objOrigValue))
				return;
			objValue = objOrigValue;

	}
	// Reached only when a value actually changed, since each equal case returned early.
	notify(Property.CURR_CHANGE);
}	// resetToOrigValue()


	/**
	 * Splits a string at its newline characters and adds each line
	 * to the given vector.
	 */
protected void
splitStrings(String string, Vector vec)
{
	// A null string adds nothing; the vector is appended to, never cleared.
	if (string == null) return;
	
	// One trailing newline is dropped, so "a\nb\n" yields "a" and "b", while "a\n\nb" yields "a",
	// "" and "b"; an empty string still adds one empty element.
	if (string.endsWith("\n"))
	{	// strip off that last newline char
		string = string.substring(0, string.length() - 1);
	}

	// Now split this string as necessary and add each line
	while (string != null)
	{
		// Each pass takes the text up to the next newline and keeps the rest for the following
		// pass.
		int pos = string.indexOf("\n");
		if (pos >= 0)
		{
			vec.addElement(string.substring(0, pos));
			string = string.substring(pos + 1);
		}
		else
		{	// last line
			vec.addElement(string);
			string = null;
		}
	}
}	// splitStrings()


	public String
getStringValue(Vector vec)
{
	// For any other type, null is returned and the vector is left untouched.
	if (type == STRING_PROP)
	{
		String value = (String) objValue;
		if (vec != null)
		{
			splitStrings(value, vec);
		}
		return value;
	}
	else
	{
		return null;
	}
}	// getStringValue


	public String
getOrigStringValue(Vector vec)
{
	if (type == STRING_PROP)
	{
		String value = (String) objOrigValue;
		if (vec != null)
		{
			splitStrings(value, vec);
		}
		return value;
	}
	else
	{
		return null;
	}
}	// getOrigStringValue


	public double
getDouble()
{
	if (type == DBL_PROP)
	{
		return dblValue;
	}
	else 
	{
		// Non-double types read as negative zero; getOrigDouble does the same.
		return -0.0;
	}
}	// getDouble()


	public double
getOrigDouble()
{
	if (type == DBL_PROP)
	{
		return dblOrigValue;
	}

	else 
	{
		return -0.0;
	}
}	// getOrigDouble()


	public boolean
getBoolean()
{
	if (type == BOOL_PROP)
	{
		return this.boolValue;
	}
	else
		return false;
}	// getBoolean()


	public boolean
getOrigBoolean()
{
	if (type == BOOL_PROP)
	{
		return this.boolOrigValue;	
	}
	else
		return false;
}	// getOrigBoolean()


	public long
getLong()
{
	if (type == LONG_PROP)
		return longValue;
	else
		return 0;
}	// getLong()


	public long
getOrigLong()
{
	if (type == LONG_PROP)
		return longOrigValue;
	else
		return 0;
}	// getOrigLong()


	/**
	 * Remembers the current type and value before a change.
	 */
	private void
updateOld()
{
	// Records the type too, so observers can see what the property was before a setter changed its
	// type.
	oldType = type;

	switch (oldType)
	{
		case DBL_PROP:
			dblOld = dblValue;
			break;

		case LONG_PROP:
			longOld = longValue;
			break;

		case BOOL_PROP:
			boolOld = boolValue;
			break;

		default:
			objOld = objValue;
	}
}	// updateOld()


	public boolean
setValue(long value)
{
	// Returns early only when both the value and the type already match; setting 0 on a double
	// property whose long field is 0 still switches the type to long and notifies.
	if (this.longValue == value && type == LONG_PROP)
		return true;
	
	updateOld();

	longValue = value;
	setType(LONG_PROP);
	verifyValue();

	notify(CURR_CHANGE);

	return true;
}	// setValue (long)


	public boolean
setOrigValue(long value)
{
	// When the baseline already holds this value, only the current value is set, so observers get
	// CURR_CHANGE or nothing, not ORIG_CHANGE.
	if (this.longOrigValue == value)
	{
		setValue(value);
		return true;
	}

	updateOld();

	longOrigValue = value;
	// Setting the baseline also sets the current value to it.
	longValue = value;
	setType(LONG_PROP);
	verifyOrigValue();

	// Only ORIG_CHANGE is sent, even though the current value changed as well.
	notify(ORIG_CHANGE);	
	
	return true;
}	// setOrigValue(long)


	public boolean
setValue(double value)
{
	if (this.dblValue == value && type == DBL_PROP)
		return true;
	
	updateOld();

	dblValue = value;
	setType(DBL_PROP);
	verifyValue();

	notify(CURR_CHANGE);

	return true;
}	// setValue (double)


	public boolean
setOrigValue(double value)
{
	if (this.dblOrigValue == value)
	{
		setValue(value);
		return true;
	}

	updateOld();

	dblOrigValue = value;
	dblValue = value;
	setType(DBL_PROP);
	verifyOrigValue();

	notify(ORIG_CHANGE);	
	
	return true;
}	// setOrigValue(double)


	public boolean
setValue(boolean value)
{
	if (this.boolValue == value && type == BOOL_PROP)
		return true;
	
	updateOld();

	boolValue = value;
	setType(BOOL_PROP);
	verifyValue();

	notify(CURR_CHANGE);

	return true;	
}	// setValue(boolean)


	public boolean
setOrigValue(boolean value)
{
	if (boolOrigValue == value)
	{
		setValue(value);
		return true;
	}

	updateOld();

	boolOrigValue = value;
	boolValue = value;
	setType(BOOL_PROP);
	verifyOrigValue();

	notify(ORIG_CHANGE);	
	
	return true;
}	// setOrigValue(boolean)


	public boolean
setValue(Color value)
{
	return setObjValue (value, COLOR_PROP);
}	// setValue(Color)


	public boolean
setOrigValue(Color value)
{
	return setOrigObjValue (value, COLOR_PROP);
}  // setOrigValue (Color)


	public boolean
setValue(Position value)
{
	return setObjValue (value, POSITION_PROP);
}	// setValue(Position)


	public boolean
setOrigValue(Position value)
{
	return setOrigObjValue (value, POSITION_PROP);
}	// setOrigValue(Position)


	public boolean
setValue(String value)
{
	return setObjValue (value, STRING_PROP);
}	// setValue(String)


	public boolean
setOrigValue(String value)
{
	return setOrigObjValue (value, STRING_PROP);
}


	public boolean
setObjValue(Object value, int type)
{
	// The comparison runs under the type held before this call, since setType comes after.
	if (isSame (value, objValue))
		return true;

	updateOld();
	
	objValue = value;
	// The type is set before verifyValue, so clamping follows the new type's rules.
	setType(type);
	verifyValue();

	notify(CURR_CHANGE);
	
	return true;
}	// setValue(Object, int)


	public boolean
setOrigObjValue(Object value, int newType)
{
	// When the baseline already equals the value, only the current copy is updated, through
	// setObjValue.
	if (isSame (value, objOrigValue))
	{
		setObjValue(value, newType);
		return true;
	}

	updateOld();

	// When the caller passes the very object held as current, positions and dimensions get a
	// separate baseline copy so the two copies never share one mutable object; other types share
	// the reference.
	if (value == objValue && value != null)
		if (type == POSITION_PROP)
		{	// keep a separate copy
			if (objOrigValue == null || !(objOrigValue instanceof Position))
				objOrigValue = new Position(0.0, 0.0, 0.0);
			((Position) objOrigValue).move((Position) value);		
		}
		else if (type == DIMENSION_PROP)
		{	// keep a separate copy
			objOrigValue = new Dimension((Dimension) value);
		}
		else
		{
			objOrigValue = value;
		}
	else
	{
		objOrigValue = value;
	}

	
	verifyOrigValue();

	// On a type change or an empty current value, a fresh current copy is made from value for
	// positions and dimensions, while other types share the baseline reference.
	if ((newType != type) || objValue == null)
	{ 
		setType(newType);
		if (type == POSITION_PROP)
		{	// keep a separate copy
			objValue = new Position((Position) value);
		}
		else if (type == DIMENSION_PROP)
		{	// keep a separate copy
			objValue = new Dimension((Dimension) value);
		}
		else
		{
			objValue = objOrigValue;
		}
	}
	else
	{
		// With the type unchanged, positions and dimensions are updated in place, so anyone
		// holding the current object sees the new value.
		if (type == POSITION_PROP)
		{	// update the existing copy
			((Position) objValue).move((Position) value);
		}
		else if (type == DIMENSION_PROP)
		{	// update the existing copy
			((Dimension) objValue).set((Dimension) value);
		}
		else
		{
			objValue = objOrigValue;
		}
	}

	notify(ORIG_CHANGE);
	
	return true;
}	// setOrigObjValue(Object, int)


	public String
getName()
{
	return name;
}

	public void
setName(String x)
{
	this.name = x;
}


	public Traversable
getOwner()
{
	return owner;
}

	public void
setOwner(Traversable x)
{
	this.owner = x;
}


	public boolean
setMinMaxValues(long min, long max)
{
	// Bounds are stored only when the property already has the matching type, so call setValue
	// first; min is not checked against max.
	if (type == LONG_PROP)
	{
		this.longMin = min;
		this.longMax = max;
		return true;
	} 
	return false;
}	// setMinMaxValues(long min, long max)


	public boolean
setMinMaxValues(double min, double max)
{
	if (type == DBL_PROP)
	{
		this.dblMin = min;
		this.dblMax = max;
		return true;
	}
	return false;
}	// setMinMaxValues(double min, double max)


	public boolean
setMaxStringLength(long len)
{
	if (type == STRING_PROP)
	{
		// String length bounds share longMin and longMax with the long bounds, starting from a
		// minimum of 0.
		this.longMin = 0;
		this.longMax = len;
		return true;
	}
	return false;
}


	public int
getType()
{
	return type;
}


	public void
setType(int type)
{
	// Only codes above the maximum are remapped; negative codes are stored unchanged.
	if (type > Property.MAX_PROP_TYPE)
	{
		type = OBJ_PROP;
	}
	
	this.type = type;
}	// setType()


	public String
toString()
{
	String str = this.getName()+": val: ";
	Object o = this.getObjValue();
	if (o != null )
	{
		str += o.toString();
	}
	// Flags print in base 2; RUNTIME_ADDED with VERIFY_VALUE, 0x0104, prints as "100000100".
	str += " flags: " + Integer.toString(flags,2);
	return str;

}	// toString()


	public int
getFlags()
{
	return this.flags;

}	// getFlags()


	public boolean
checkFlags(int newflags)
{
	// True when any one of the given bits is set, not all of them; checkFlags(BOUND | FORCE_SAVE)
	// is true with only BOUND set.
	if ((this.flags & newflags) == 0)
		return false;
	else
		return true;

}	// checkFlags()


	public void
setFlags(int newflags)
{
	// Adds bits without clearing any that are already set.
	flags = flags | newflags;

}	// setFlags()


	public void
clearFlags(int newflags)
{
	// Clears exactly the given bits and leaves the others.
	flags = flags & ~newflags;

}	// clearFlags()


	/**
	 * PropertyObserver pattern implementation.
	 */
	public void
addObserver(PropertyObserver pro)
{
	// An observer already registered is not added again, so each one is told once per change; the
	// vector is created on first use.
	if (!isObserver(pro))
	{
		if (observers == null)
		{
			observers = new Vector();
		}
		observers.addElement(pro);
	}

}	// addObserver(PropertyObserver)


	public void
removeObserver(PropertyObserver pro)
{
	if (observers == null)
	{
		return;
	}

	observers.removeElement(pro);

}	// removeObserver(PropertyObserver)


	public boolean
isObserver(PropertyObserver pro)
{
	if (observers == null) {
		return false;
	}
	return (observers.contains(pro));

}	// isObserver(PropertyObserver)


	/**
	 * General notifier.
	 */
	public void
notify(int change)
{
	int			max; 
	int   	id;

	// The skipped change is consumed here, before the observer check, even when no observers
	// exist.
	if (noPropagateNextChange)
	{
		noPropagateNextChange = false;
		return;
	}

	if (observers == null)	return;

	// The count is taken once before the loop.
	if ((max = observers.size()) == 0)	return;

	for (id = 0; id < max; id++)
	{
		PropertyObserver 	pro;
		
		// If observers are removed during a callback, the vector shrinks below max; elementAt then
		// throws, and the loop ends there instead of failing.
		try
		{
			pro = (PropertyObserver)observers.elementAt(id);
		}
		catch (ArrayIndexOutOfBoundsException oob)
		{
			return;
		}

		// Observers are called in the order they were added, each with this property as the
		// source.
		pro.notifyChange (change, this);
	}
}	// notify(int)


	/**
	 * Runs only with VERIFY_VALUE set. A value out of range is clamped to the nearer bound and
	 * false returned; true means in range or a type not checked. Colours compare the signed getRGB
	 * value, e.g. opaque white is -1. Strings longer than longMax are cut, e.g. max 5 turns
	 * "abcdefg" into "abcde"; one shorter than longMin is kept and false returned.
	 */
	public boolean
verifyValue()
{
	// Check the verification flag.
	if ((flags & Property.VERIFY_VALUE) == 0) {
	    return true;
	}

	boolean ret = false;
	
	switch (type) {
	    case Property.LONG_PROP:
		if (longValue < longMin) {
		    longValue = longMin;
		} else if (longValue > longMax) {
		    longValue = longMax;
		} else {
		    ret = true;
		}

		break;
		
	    case Property.DBL_PROP:
		if (dblValue < dblMin) {
		    dblValue = dblMin;
		} else if (dblValue > dblMax) {
		    dblValue = dblMax;
		} else {
		    ret = true;
		}

		break;
		
	    case Property.COLOR_PROP:
		long longColor = ((Color)objValue).getRGB();
		if (longColor < longMin) {
		    objValue = new Color((int)longMin);
		} else if (longColor > longMax) {
		    objValue = new Color((int)longMax);
		} else {
		    ret = true;
		}

		break;
		
	    case Property.STRING_PROP:
		long length = ((String)objValue).length();
		if ((length < longMin) || (length > longMax)) {
		    objValue = ((String)objValue).substring(0, (int)Math.min(length, longMax));
		} else {
		    ret = true;
		}

		break;
		
	    default:	    
		ret = true;
		break;
	}

	return ret;

} // verifyValue ()


	/**
	 * Same checks as verifyValue, applied to the original copy; the setters that change the
	 * baseline call this one.
	 */
	protected boolean
verifyOrigValue() {
	// Check the verification flag.
	if ((flags & Property.VERIFY_VALUE) == 0) {
	    return true;
	}

	boolean ret = false;
	
	switch (type) {
	    case Property.LONG_PROP:
		if (longOrigValue < longMin) {
		    longOrigValue = longMin;
		} else if (longOrigValue > longMax) {
		    longOrigValue = longMax;
		} else {
		    ret = true;
		}

		break;
		
	    case Property.DBL_PROP:
		if (dblOrigValue < dblMin) {
		    dblOrigValue = dblMin;
		} else if (dblOrigValue > dblMax) {
		    dblOrigValue = dblMax;
		} else {
		    ret = true;
		}

		break;
		
	    case Property.COLOR_PROP:
		long longColor = ((Color)objOrigValue).getRGB();
		if (longColor < longMin) {
		    objOrigValue = new Color((int)longMin);
		} else if (longColor > longMax) {
		    objOrigValue = new Color((int)longMax);
		} else {
		    ret = true;
		}

		break;
		
	    case Property.STRING_PROP:
		long length = ((String)objOrigValue).length();
		if ((length < longMin) || (length > longMax)) {
		    objOrigValue = ((String)objOrigValue).substring(0, (int)Math.min(length, longMax));
		} else {
		    ret = true;
		}

		break;
		
	    default:	    
		ret = true;
		break;
	}

	return ret;

} // verifyOrigValue ()


	public void
scan(ScanFile sf, Applet app, boolean isRequired, boolean isHeader)
	throws MalformedURLException, FileNotFoundException, JackException
{
	try
	{
	    // Reads only when a header is present, in this order: type, flags, an optional "ver" code,
	    // min and max when VERIFY_VALUE is set, then "val" and the value.
	    if (isHeader == true)
	    {   
		    // Type and flags are read straight into the fields, replacing the constructor's flags
		    // rather than ORing into them.
		    type = sf.matchInt("type");
		    flags = sf.matchInt("flags");

		    if (sf.tryString("ver")) {
			verifyType = sf.scanInt();
		    }

		    // Long and string bounds must be present; colour, position and dimension bounds are
		    // optional and go to objMin and objMax.
		    if ((flags & Property.VERIFY_VALUE) != 0) {
			switch (type) {
			    case Property.LONG_PROP:
				longMin = sf.matchLong("min");
				longMax = sf.matchLong("max");
				break;
			    case Property.DBL_PROP:
				dblMin = sf.matchDbl("min");
				dblMax = sf.matchDbl("max");
				break;
			    case Property.COLOR_PROP:
				if (sf.tryString("min")) {
				    objMin = sf.scanColor();
				}

				if (sf.tryString("max")) {
				    objMax = sf.scanColor();
				}

				break;
			    case Property.STRING_PROP:
				longMin = sf.matchLong("min");
				longMax = sf.matchLong("max");
				break;
			    case Property.POSITION_PROP:
				if (sf.tryString("min")) {
				    objMin = Position.scan(sf);
				}

				if (sf.tryString("max")) {
				    objMax = Position.scan(sf);
				}

				break;
			    case Property.DIMENSION_PROP:
				if (sf.tryString("min")) {
				    objMin = Dimension.scan(sf);
				}

				if (sf.tryString("max")) {
				    objMax = Dimension.scan(sf);
				}
				
				break;
			}
		    } // end of verify

		// OBJ_PROP reads nothing after the "val" keyword.
		sf.passString("val");
		switch(type)
		{
			case OBJ_PROP:
				break;

			case COLOR_PROP:
				if (sf.tryString("null"))
					{
					// A "null" keyword empties both copies.
					objOrigValue = objValue = null;
					
					break;
					}
				// The current copy is a new Color with the same RGB, so the two copies are
				// distinct objects.
				objOrigValue = sf.scanColor();

				/*
				 * Keep a separate copy of the color, assigned directly
				 * so that no observers are notified.
				*/

				objValue = new Color( ((Color)objOrigValue).getRGB() );
			

				break;

			case STRING_PROP:
				{
				String strValue = null;
				if  (  (sf.tryString("null"))   )
				{
					objOrigValue = objValue = null;
					break;
				}

				/* If we are reading in a property that represents multiple
				 * lines, then we will have written out the number of lines
				 * prior to the actual string that was written out.  This
				 * will require reading the number of lines, and then 
				 * reading in that many lines, appending them together 
				 * with the newline character ('\n').
				 */
				int nLines = sf.matchInt("nLines");
				// The line count is also left in the long fields of this string property.
				longOrigValue = longValue = nLines;
				String multi = "";
				// A count of 0 leaves the string null; a count of 3 reads three strings joined as
				// "x\ny\nz".
				if (nLines > 0)
				{	// for if we have a 0 value (means a null line);
					strValue = sf.scanString();
					// Then read the rest;
					for (int i = 1; i < nLines; i++)
					{
						strValue += '\n' + sf.scanString();
					}
				}

				objOrigValue = objValue = strValue;
				}
				break;

			case POSITION_PROP:
				objOrigValue = Position.scan(sf);
				objValue = new Position( (Position)objOrigValue );
				
				break;

			case DIMENSION_PROP:
				objOrigValue = Dimension.scan(sf);
				objValue = new Dimension((Dimension)objOrigValue);
				break;

			case DBL_PROP:
				dblOrigValue = sf.scanDbl();
				dblValue = dblOrigValue;
				
				break;

			case BOOL_PROP:
				boolOrigValue = sf.scanBoolean();
				boolValue = boolOrigValue;
				
				break;

			case LONG_PROP:
				longOrigValue = sf.scanLong();
				longValue = longOrigValue;
				
				break;

		}
	    } // end of read header
		
		else if (isRequired == true)
		{
			// Without a header, failing is reserved for required properties; an optional one reads
			// nothing.
			throw (new JackException("Unexpected fClose in Property.scan()"));
		}
	}

	catch(IOException ioe)
	{
		// Read errors are printed and rethrown as JackException, losing the original exception
		// type.
		System.out.println("Bad scan for Property: " + ioe.getMessage());
		throw (new JackException("Bad scan for Property: " + ioe.getMessage()));
	}
}	// scan()



/**
 * Reads the same optional "ver" code, bounds and value as scan, but without the "val" keyword,
 * using the type and flags already set on this object.
 */
private void
scanPropValue(ScanFile sf)
		throws IOException
{
	if (sf.tryString("ver")) {
	    verifyType = sf.scanInt();
	}

	if ((flags & Property.VERIFY_VALUE) != 0) {
	    switch (type) {
		case Property.LONG_PROP:
		    longMin = sf.matchLong("min");
		    longMax = sf.matchLong("max");
		    break;
		case Property.DBL_PROP:
		    dblMin = sf.matchDbl("min");
		    dblMax = sf.matchDbl("max");
		    break;
		case Property.COLOR_PROP:
		    if (sf.tryString("min")) {
			objMin = sf.scanColor();
		    }

		    if (sf.tryString("max")) {
			objMax = sf.scanColor();
		    }

		    break;
		case Property.STRING_PROP:
		    longMin = sf.matchLong("min");
		    longMax = sf.matchLong("max");
		    break;
		case Property.POSITION_PROP:
		    if (sf.tryString("min")) {
			objMin = Position.scan(sf);
		    }

		    if (sf.tryString("max")) {
			objMax = Position.scan(sf);
		    }

		    break;
		case Property.DIMENSION_PROP:
		    if (sf.tryString("min")) {
			objMin = Dimension.scan(sf);
		    }

		    if (sf.tryString("max")) {
			objMax = Dimension.scan(sf);
		    }
		    
		    break;
		} // end of switch
	}  // end of verify
	
	
	switch(type)
	{
	    case OBJ_PROP:
		break;

	    case COLOR_PROP:
		if (sf.tryString("null"))
		{
		    objOrigValue = objValue = null;
		    break;
		}
		
		objOrigValue = sf.scanColor();
		objValue = new Color(((Color)objOrigValue).getRGB());
		break;

	    case STRING_PROP:
	    {
		String strValue = null;

		// Accepts three string forms: "null"; a brace group holding a line count and that many
		// lines; or a single string.
		if  (sf.tryString("null"))
		    strValue = null;		    
		else if (sf.tryChar('{'))
		{
		    int nLines = sf.matchInt("nLines");
		    longOrigValue = longValue = nLines;
		    // Unlike scan, a count of 0 gives an empty string, not null.
		    strValue = "";
		    for (int i = 0; i < nLines; i++)
		    {
		    	if (i > 0)
		    	{
		    	    strValue += "\n";
		    	}
		    	strValue += sf.scanString();
		    }

		    sf.passChar('}');
		}
		else
		    strValue = sf.scanString();	    

		objOrigValue = objValue = strValue;
	    }

		break;

	    case POSITION_PROP:
		objOrigValue = Position.scan(sf);
		objValue = new Position( (Position)objOrigValue );
		break;

	    case DIMENSION_PROP:
		objOrigValue = Dimension.scan(sf);
		objValue = new Dimension((Dimension)objOrigValue);
		break;

	    case DBL_PROP:
		dblOrigValue = sf.scanDbl();
		dblValue = dblOrigValue;				
		break;

	    case BOOL_PROP:
		boolOrigValue = sf.scanBoolean();
		boolValue = boolOrigValue;				
		break;

	    case LONG_PROP:
		longOrigValue = sf.scanLong();
		longValue = longOrigValue;				
		break;
	}
}


	/**
	 * Reads the name, then "<", the flags and the type code, and returns a new property whose
	 * value follows the closing ">".
	 */
	public static final Property
scanLongFormProp(ScanFile sf)
	throws IOException
{
       String propName = sf.scanString();
       sf.passChar('<');
       int flags = sf.scanInt();
       int propType = sf.scanInt();
       Property prop;
       // A type code of -1 marks an object written by sf itself, which reads its own data through
       // scanMe.
       if (propType != -1)
       {
       	   prop = new Property(propName, propType, flags);
	   sf.passChar('>');
	   prop.scanPropValue(sf);
       }
       else
       {
	   prop = (Property)sf.scanObject();
	   prop.setName(propName);

	   // setFlags ORs the read flags into whatever the scanned object already had; the type is
	   // then forced to OBJ_PROP.
	   prop.setFlags(flags);
	   prop.setType(OBJ_PROP);
	   sf.passChar('>');
	   prop.scanMe(sf);
       }
       
       return prop;
}		

/**
 * Exact class of a plain Property, used to tell it apart from subclasses.
 */
private static final Class PROPERTY_CLASS = (new Property()).getClass();


	/**
	 * Reads a value into an existing property, whose type and flags must already be set.
	 */
	public final void
scanShortFormProp(ScanFile sf)
	throws IOException
{
	// the stored name is read past; the comparison result is not used
	sf.scanString().equals(name);

	// Only an exact Property reads the standard value layout; a subclass reads its own layout
	// through scanMe.
	if (getClass() == PROPERTY_CLASS)
	{
	    scanPropValue(sf);
	}
	else
	{
	    scanMe(sf);
	}
}

/**
 * Hook for subclasses to read their own data; it reads nothing here.
 */
protected void
scanMe(ScanFile sf)
	throws IOException
{
}

// *********************************************************************

// Attributes of this Property

	// local variables reflecting min, max, and current/old.
private long	longValue,
			longOrigValue;
/**
 * longMin and longMax also bound string length and colour RGB; the defaults span the whole long
 * (and double) range, so nothing is clamped until they are set.
 */
public long	longMin = Long.MIN_VALUE,
			longMax = Long.MAX_VALUE,
			longOld;
/**
 * Current and original double values, paired like the long ones.
 */
private double 	dblValue,
			dblOrigValue;
/**
 * The lower default is the most negative finite double, so no double is clamped until bounds are
 * set.
 */
public double	dblMin = -Double.MAX_VALUE,
			dblMax = Double.MAX_VALUE,
			dblOld;
/**
 * Current and original boolean values.
 */
private boolean	boolValue = false,
			boolOrigValue = false;
/**
 * Boolean snapshot taken by updateOld before each change.
 */
public boolean	boolOld = false;
			
/**
 * Current and original values of every non-primitive type; the getters return these references as
 * they are.
 */
private Object	objValue,
			objOrigValue;
/**
 * objMin and objMax are filled only by the scan methods; objOld is the object snapshot taken by
 * updateOld.
 */
public Object	objMin,
			objMax,
			objOld;

/**
 * Starts at 0, which is OBJ_PROP.
 */
private int	type = 0;
/**
 * Type recorded by updateOld just before the last change.
 */
public int	oldType = 0;

/**
 * Every property starts marked RUNTIME_ADDED; verifyType holds the optional "ver" code read by the
 * scan methods.
 */
private int	flags = Property.RUNTIME_ADDED,
		verifyType = 0;

private String	name;
/**
 * Only stored and returned here.
 */
private Traversable	owner;

/**
 * Stays null until the first addObserver call, which is why each observer method checks for null.
 */
protected Vector	observers;


}
