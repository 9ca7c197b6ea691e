package com.wm.util.data;

import com.wm.data.DataException;
import com.wm.data.DataSharedCursorEmulator;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataHashCursor;
import com.wm.data.IDataIndexCursor;
import com.wm.data.IDataSharedCursor;
import com.wm.data.IDataTreeCursor;
import com.wm.util.BasisRuntimeException;

import java.io.Serializable;

/**
*******************************************************************************
*
* This class is a base class representing a static view of
* a hard coded key/value hierarchy. The primary advantage of this class
* is that the implementation is all driven off the static data.
* - The implementation of this class does not use an HashIData Class.
* - All hash, vector and misc functions are driven off the static data supplied.
*   Thus this class exists as a minimal intrinsic java class.
* - Not all IData interfaces are implemented!
*
*******************************************************************************
*/
public abstract class MemSchemaData implements IData, Serializable
{
/**
 * nextID() hands out this value and then increments it: 0, 1, 2, ...
 */
private int nextID ;		/* Next index in curren list. */
private Object[][] data ;	/* Key@[0] to Value@[1] mappings. */

  // Structure ////////////////////////////////////////////////////////////////
  // /////////////////////////////////////////////////////////////////////////

  /**
  * Constructor
  * (must be called from the implementation - Hard coded local data)...
  * @param data  Key/value rows, each of length 2 with a non-null key.
  */
  protected MemSchemaData(Object[][] data)
  { if((data == null))
    {
    throw new BasisRuntimeException("BAC.0009.0031", new String[]{"data:null"});
    }
  this.nextID = 0;
  // The array is kept, not copied, so set() and cursor writes change the caller's rows. The row
  // count is fixed for the object's life.
  this.data = data;
  // Validate...
  for(int i=0;i<data.length;i++)
    {
    // Every row must have exactly two slots, key then value. A null row fails here with
    // NullPointerException.
    if(data[i].length != 2)
      {
      throw new BasisRuntimeException("BAC.0009.0031", new String[]{"rows<2"});
      }
    if ((data[i][0] == null))
      {
      throw new BasisRuntimeException("BAC.0009.0031", new String[]{"keys:null"});
      }
    }
  }

// Structure Related Stuff ///////////////////////////////////////////////////
// //////////////////////////////////////////////////////////////////////////

  /**
  * Return the Current Next Available Array Index.
  * This function exists as it is the next available location in the
  * assigned array.
  * @return        Integer Index.
  */
  public final int nextID() { return(this.nextID++); }

  /**
  * Get the Object at the selected Index.
  * @param i        Array Index Location.
  * @return        Requested Object.
  */
  public final Object get(int i) { return(this.data[i][1]); }

  /**
  * Set the Object at the selected Index.
  * @param i        Array Index Location.
  * @param val    Object to be persisted.
  */
  public final void set(int i,Object val) { this.data[i][1] = val; }

  /**
   * Get the Object at the selected Key.
   * @param key        Mapping Key.
   * @return        Requested Object.
   */
  protected final Object get(String key)
  { int i = indexOf(this.data,key);
  // A missing key and a stored null value both give null.
  if(i > -1) return(this.data[i][1]);
    else return(null);
  }

  /**
  * Set the Object at the selected Key.
  * @param key        Mapping Key.
  * @param val   Object to be persisted.
  */
  protected final void set(String key,Object val)
  { int i = indexOf(this.data,key);
  // An unknown key is ignored; no row is added.
  if(i > -1) this.data[i][1] = val;
    else return;
  }

// Standard Systems Requirements /////////////////////////////////////////////
// //////////////////////////////////////////////////////////////////////////

/**
* Create and Return String Representation...
*/
public String toString()
{ StringBuffer sb = new StringBuffer(">>>MemSchemaData:");
for (int i=0;i<this.data.length;i++)
    {
    // Output looks like ">>>MemSchemaData:a=1,b=2<<<".
    if(i>0) sb.append(",");
    sb.append(this.data[i][0]).append("=").append(this.data[i][1]);
    }
  sb.append("<<<");
return sb.toString();
}

 ///////////////////////////////////////////////////////////////////////////
 // Standard IDataCursor Stuff...
 ///////////////////////////////////////////////////////////////////////////

/**
* Find the location of the key.
* @param data        Data to use...
* @param key        Matching Key we are looking for...
* @return        Found Index Value, Else: -1
*/
private static final int indexOf(final Object[][] data,final String key)
{
for (int i = 0; i < data.length; i++)
  {
// Keys must be Strings or the cast throws ClassCastException. Interning both sides makes == match
// exactly when equals would, and a null key throws NullPointerException. The first matching row
// wins.
if (((String)data[i][0]).intern() == key.intern()) return(i);
  }
return(-1);
}

  /**
   * Retrieve a <code>IDataCursor</code> for this IData.
   * @return IDataCursor
   */
  public final IDataCursor getCursor() { return(new DCursor()); }

  /**
   * Retrieve a <code>IDataSharedCursor</code> for this IData.
   * @return IDataSharedCursor
   */
  public final IDataSharedCursor getSharedCursor() { return(DataSharedCursorEmulator.create(getCursor())); }

  /**
  * Retrieves this <code>IDataIndexCursor</code>.
  * @return IDataIndexCursor
  */
  public IDataIndexCursor getIndexCursor(){throw new BasisRuntimeException("BAC.0001.0033", new String[]{"IDataIndexCursor"});}

  /**
   * Only the plain and shared cursors are supported; the index, tree and hash cursors always
   * throw.
   */
  public IDataTreeCursor getTreeCursor(){throw new BasisRuntimeException("BAC.0001.0033", new String[]{"IDataTreeCursor"});}

  public IDataHashCursor getHashCursor(){throw new BasisRuntimeException("BAC.0001.0033", new String[]{"IDataHashCursor"});}

////////////////////////////////////////////////////////////////////////////

/**
* Mergar...
* @param d1 First...
* @param d2 Second...
* @return Merged Results
*/
public static Object[][] merge(Object[][] d1, Object[][] d2)
{ int d1l = d1.length, d2l = d2.length, tl = d1l+d2l;
// Rows are new arrays, but keys and values are shared. Example: 2 rows and 3 rows give 5, with
// d2's rows at indices 2 to 4. Duplicate keys are kept, and key lookups find the copy from d1.
Object[][] d3 = new Object[tl][2];
// Merge 1st into DataSet...
for(int i=0;i<d1l;i++)
  {
  d3[i][0] = d1[i][0];
  d3[i][1] = d1[i][1];
  }
// Merge 2nd into DataSet...
for(int i=0;i<d2l;i++)
  {
  d3[i+d1l][0] = d2[i][0];
  d3[i+d1l][1] = d2[i][1];
  }
return(d3);
}

/**
* Base last index.
* @return Always -1.
*/
protected static int getLastIndex() { return(-1); }

/**
 * Each row starts as two null slots and must get a key before reaching the constructor, which
 * rejects null keys.
 */
protected static Object[][] createData(int dataSize) { return(new Object[dataSize][2]); }

////////////////////////////////////////////////////////////////////////////
// Shared Cursor Stuff...                                                 //
////////////////////////////////////////////////////////////////////////////

/**
* Standard Item Data Cursor...
* This implementation is called minimal because it only extends functions
* related to the IDataCursor specifications and only exists in terms of
* data contained in exhited data definition. No other data trasformations are handled!!!
*/
final class DCursor implements IDataCursor
{
/**
 * -1 means before the first row; valid rows run from 0 to length-1.
 */
int index = -1; // Local Index {Start and terminate on -1}

/**
* Is the key at the current index, else scan from the start for it.
* @param key    Matching Index Key.
* @return        Key Status{T|F}
*/
private boolean keyMatch(String key) { return(keyScan(key,0,1)); }

/**
* Scan for Next Match at Location...
* @param key        Search New Key
* @return        Did we find a match {T|F}
*/
private boolean keyScan(String key,int incr)
{ return(keyScan(key,this.index,incr)); }

/**
 * A match on the current row returns true without scanning or moving, so first(key) can stop on a
 * later row that repeats an earlier key.
 */
private boolean keyScan(String key,int start,int incr) {
if(key == null) throw new BasisRuntimeException("BAC.0009.0031", new String[]{"key:null"}); else
  {
  // First Check Current Index...
  if(key.equals(getKey())) return(true);
  // Remove Negative Indexes...
  if(start < 0) start = Math.max(start,0);
  // With incr of -1 the loop ends once i drops below 0. A start of -1 is clamped to 0 above, so a
  // backward scan from before the first row checks only row 0.
  for(int i = start; (i < MemSchemaData.this.data.length && i >= 0) ; i+=incr)
    {
    if(MemSchemaData.this.data[i][0].equals(key))
      {
      this.index = i;
      return(true);
      }
    }
  return(false);
  }
}

/**
* Some Functions Require Current Safe Indexes...
* @return        Is it current pointing to data
*/
private boolean positioned()
{ if((this.index >=0) && (this.index < MemSchemaData.this.data.length)) return(true); else return(false); }

public void setErrorMode(int m) {}

public DataException getLastError() { return(null); }

public boolean hasMoreErrors() { return(false); }

public void home() { this.index = -1; }

public String getKey() { return(positioned()?MemSchemaData.this.data[index][0].toString():null); }

public Object getValue() { return(positioned()?MemSchemaData.this.data[index][1]:null); }

public void setKey(String key)
{ if(key == null) throw new BasisRuntimeException("BAC.0009.0031", new String[]{"nullKey"});
// The cursor must be positioned; at index -1 this throws ArrayIndexOutOfBoundsException.
MemSchemaData.this.data[index][0] = key;
}

public void setValue(Object value) { MemSchemaData.this.data[index][1] = value; }

public boolean delete()
{ throw new BasisRuntimeException("BAC.0009.0031", new String[]{"delete"});
}

////////////////////////////////////////////////////////////////////////////
// Key Recognition...
////////////////////////////////////////////////////////////////////////////

public void insertBefore(String key,Object value)
{ previous();
  // Scan for Key Utilizing Scan...
  if(keyMatch(key))
    {
    // Only an existing key is written. An absent key drops the value, since the row count cannot
    // grow.
    setValue(value); // By default we (over)write!
    }
}

public void insertAfter(String key,Object value)
{ next();
  if(keyMatch(key)) {
    setValue(value); // By default we (over)write!
    }
}

public IData insertDataBefore(String key)
{ previous();
  // Scan for Key Utilizing Scan...
  if(keyMatch(key))
    {
    // Returns the stored value rather than a new child; it must be an IData or the cast throws.
    return ( (IData) getValue());
    }
return(null);
}

public IData insertDataAfter(String key) {
  next();
  if (keyMatch(key)) {
    return ( (IData) getValue());
  }
  return(null);
}

////////////////////////////////////////////////////////////////////////////
// Directional Movement...
////////////////////////////////////////////////////////////////////////////

public boolean next()
{ if(hasMoreData()) { this.index++; return(true); }
  else return(false);
}

public boolean next(String key)
{ int saved = this.index;
  // Step past the current row so a match there is not found again.
  if(key != null) this.index++;
  if(keyScan(key,this.index,1)) return(true);
  this.index = saved;
  return(false);
}

/**
 * Never moves back to -1: at row 0 this returns false and stays put.
 */
public boolean previous()
{ if(this.index > 0) { this.index--; return(true); }
  else return(false);
}

/////////////
// Reverse //
/////////////

public boolean previous(String key)
{ int saved = this.index;
  // Step before the current row so a match there is not found again; row 0 has none before it.
  if(key != null && this.index == 0) return(false);
  if(key != null) this.index--;
  if(keyScan(key,this.index,-1)) return(true);
  this.index = saved;
  return(false);
}

public boolean first()
{
// With no rows the index stays -1 and false is returned.
if(MemSchemaData.this.data.length > 0) this.index = 0;
  // Dont worry neg {-1} indexes are also invalids!!!
return(this.index >= 0);
}

public boolean first(String key)
{ // Scan Forward Find Maybe...!!!
return(keyScan(key,0,1));
}

public boolean last()
{ this.index = MemSchemaData.this.data.length - 1;
// Dont worry neg {-1} indexes are also invalids!!!
return(this.index >= 0);
}

public boolean last(String key)
{ // Scan Backward Find Maybe...!!!
return(keyScan(key,MemSchemaData.this.data.length - 1,-1));
}

/**
 * True before the first row whenever rows exist, so next() from -1 lands on row 0.
 */
public boolean hasMoreData() { return(this.index < MemSchemaData.this.data.length - 1); }

public void destroy() {}

/**
* Cursor View Replicator...
* @return        New cursor at the same position.
*/
public IDataCursor getCursorClone()
{ DCursor c = new DCursor();
  // The clone shares this object's data array, so writes through either cursor are visible to
  // both.
  c.index = this.index;
return(c);
}
}
}
