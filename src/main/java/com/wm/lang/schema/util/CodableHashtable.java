/*
 * Keeps a Hashtable whose values can be written to and read from Values or IData, stored under the
 * key "table" as a list with each element tagged by its Java class name. getValues and getAsData
 * write only the elements, not their keys. setValues and setFromData clear the table and rebuild
 * each element by reflection through its no-argument constructor. Before filling it they call the
 * customize hook, and a rebuilt element is put back only if it is an Entry, which places itself
 * with addTo.
 */
package com.wm.lang.schema.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.util.Showable;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class CodableHashtable extends Hashtable implements ValuesCodable, Showable, IDataPortable{
    
    /**
     * By default, the keys containing the table and the 
     * java class name are "table" and "classname"
     */
    
    public static final String KEY_TABLE = "table";
    public static final String KEY_JAVA_CLASS = "classname";
    
    /**
     * default constructor
     */
    
    public CodableHashtable(){
	super();
    }
    
    /**
     * constructor taking an inital capacity
     */
    
    public CodableHashtable(int cap){
	super(cap);
    }
    
    /**
     * constructor taking size and load factor
     */
    
    public CodableHashtable(int cap, float load){
	super(cap,load);
    }
    
    /**
     * construct from a IData object
     */
    
    public CodableHashtable(IData o){
	this();
	if(o != null){
	    setFromData(o);
	}
    }
    
    /**
     * Only ValuesCodable values are written; the class name is added to the Values each element
     * returns, and other values are left out.
     */
    public Values getValues(){
	
	Vector v = new Vector();
	Enumeration e = elements();
	
	while(e.hasMoreElements()){
	    Object o = e.nextElement();
	    if(o instanceof ValuesCodable){
		Values val = ((ValuesCodable)o).getValues();
		val.put(KEY_JAVA_CLASS,o.getClass().getName());
		v.addElement(val);
	    }
	}
	
	return new Values(new Object[][] {{KEY_TABLE,v}});
    }
    
    public void setValues(Values v){
	
	// Clearing first means a missing or malformed "table" leaves the table empty rather than
	// stale.
	clear();
	Object o = v.get(KEY_TABLE);
	
	if(o == null || (o instanceof Vector) == false){
	    return;
	}
	
	Vector vec = (Vector)o;
	
	int size = vec.size();
	
	for(int i = 0; i < size; i++){
	    
	    Object vc = vec.elementAt(i);
	    if(vc == null || (vc instanceof Values) == false){
		continue;
	    }
	    
	    Values val = (Values)vc;
	    String name = val.getString(KEY_JAVA_CLASS);
	    
	    if(name == null){
		continue;
	    }
	    
	    try{
		// Any failure, such as an unknown class, no accessible no-argument constructor or an
		// exception from setValues, skips just that element.
		Class cls = Class.forName(name);
		Object myObj = cls.newInstance();
	
		// customize runs on the bare instance before its values are set, so a subclass can prepare
		// it first.
		customize(myObj);
	
		if(myObj instanceof ValuesCodable){
		    ((ValuesCodable)myObj).setValues(val);		
		}
		
		// fully qualified: the inherited Map.Entry would shadow it
		if(myObj instanceof com.wm.lang.schema.util.Entry){
		    ((com.wm.lang.schema.util.Entry)myObj).addTo(this);
		}
	    }
	    catch(Exception e){
		continue;
	    }
	}
    }
    
    public IData getAsData(){
	
	Vector v = new Vector();
	Enumeration e = elements();
	
	while(e.hasMoreElements()){
	    Object o = e.nextElement();
	
	    if(o instanceof IDataPortable){
		IData data = ((IDataPortable)o).getAsData();
		IDataCursor dc = data.getCursor();
		IDataUtil.put(dc,KEY_JAVA_CLASS,o.getClass().getName());
		dc.destroy();
		v.addElement(data);
	    }
	}
	
	Object[][] vals = {{KEY_TABLE,v}};	
	return IDataFactory.create(vals);
    }
    
    public void setFromData(IData o){
	
	clear();
	
	IDataCursor dc = o.getCursor();
	Object obj = IDataUtil.get(dc,KEY_TABLE);
	dc.destroy();
	
	if(obj == null || (obj instanceof Vector) == false){
	    return;
	}
	
	Vector vec = (Vector)obj;
	
	int size = vec.size();
	
	for(int i = 0; i < size; i++){
	    
	    Object vc = vec.elementAt(i);
	    if(vc == null || (vc instanceof IData) == false){
		continue;
	    }
	    
	    IData data = (IData)vc;
	    
	    IDataCursor dt = data.getCursor();
	    String name = (String)IDataUtil.get(dt,KEY_JAVA_CLASS);
	    dt.destroy();
	    
	    if(name == null){
		continue;
	    }
	    
	    try{
		Class cls = Class.forName(name);
		Object myObj = cls.newInstance();
	
		customize(myObj);
	
		// An element that is both IDataPortable and ValuesCodable is filled through setFromData
		// only.
		if(myObj instanceof IDataPortable){
		    ((IDataPortable)myObj).setFromData(data);
		}
		else if(myObj instanceof ValuesCodable){
		    ((ValuesCodable)myObj).setValues(Values.use(data));
		}
	    
		// Elements that are not Entry objects are built and then discarded, since only Entry knows
		// its own key.
		if(myObj instanceof com.wm.lang.schema.util.Entry){
		    ((com.wm.lang.schema.util.Entry)myObj).addTo(this);
		}
	    }
	    catch(Exception e){
		continue;
	    }
	}
    }
    
    /**
     * get the View of this object
     */
    
    public synchronized Values getView(){
	
	// An empty table yields null rather than an empty view.
	int size = size();
	
	if(size < 1){
	    return null;
	}
	
	Values[] vals = new Values[size];
	
	Enumeration e = elements();
	int i=0;
	
	while(e.hasMoreElements()){
	    // Each value is cast to Showable, so a value of any other type throws ClassCastException
	    // here.
	    Showable s = (Showable)e.nextElement();
	    vals[i++] = s.getView();
	}
	return new Values(new Object[][] {{KEY_TABLE, vals}});
    }
    
    public static Values[] retrieveValuesArray(Values vals){
	
	if(vals == null){
	    return null;
	}
	
	return vals.getValuesArray(KEY_TABLE);
    }
    
    public static IData[] retrieveIDataArray(IData data){
	
	if(data == null){
	    return null;
	}
	
	IDataCursor dc = data.getCursor();
	Object table = IDataUtil.get(dc,KEY_TABLE);
	dc.destroy();
	// getAsData stores the list as a Vector, which is copied into an IData array here. Any other
	// stored value is cast directly, and a missing one gives null.
	if(table instanceof Vector){
	    Vector vec = (Vector)table;
	    IData[] arr = new IData[vec.size()];
	    vec.copyInto(arr);
	    return arr;
	}
	return (IData[])table;
    }    
    
    /**
     * Customize this object,
     * before setting values in the instance of this object
     * <b>No implementation</b>
     */
    
    public void customize(Object o){
    }
}
