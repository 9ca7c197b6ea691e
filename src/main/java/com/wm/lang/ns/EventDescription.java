/*
 * Holds the settings that describe how an event is published: a broker event type name, a time to
 * live, a storage type code and an optional IData of properties. Instances come from the static
 * create factories, either directly from values or by reading an IData or a Values through
 * setFromData and setValues. getAsData and getValues write the same four keys those readers
 * expect. They turn the time to live into a decimal string and the storage code into a word
 * through storageEnum, so a written description can be read back.
 */
package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.util.IntEnum;
import com.wm.util.Name;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

//--------------------------------------------------------------------------
// A description of an event
//--------------------------------------------------------------------------

public class EventDescription implements ValuesCodable,IDataPortable,Cloneable 
{
  private static final boolean  debug     = false;

  /**
   * Time to live of zero, used when no time to live is given or the stored text is not a number.
   */
  public static final int FOREVER = 0;
  
  /**
   * Storage codes; VOLATILE has the same value 0 as FOREVER, so the two are told apart only by the
   * field they sit in.
   */
  public static final int VOLATILE = 0;
  public static final int GUARANTEED = 1;

  /**
   * Maps the storage codes to the words written under the storageType key and back. Every read and
   * write of that key goes through it, with volatile passed as the default.
   */
  private static final IntEnum storageEnum = new IntEnum(VOLATILE);
  static 
  {
    storageEnum.addInt("volatile",VOLATILE);
    storageEnum.addInt("guaranteed",GUARANTEED);
  }

  private Name	_brokerEventTypeName;
  private int		_timeToLive;
  private int		_storageType;
  private IData _properties;

  //-------------------------------------
  //	Private constructors (access with factory methods)
  //-------------------------------------
  private EventDescription()
  {
    // Only the reading factories use this constructor, and setFromData or setValues then overwrite
    // every field, so FOREVER stands only until then.
    _timeToLive = FOREVER;
  }

  private EventDescription(Name brokerEventTypeName,int timeToLive,int storageType)
  {
    _brokerEventTypeName = brokerEventTypeName;
    _timeToLive = timeToLive;
    _storageType = storageType;
  }

  //-------------------------------------
  //	Factory methods
  //-------------------------------------
  public static final EventDescription create(Name brokerEventTypeName,int timeToLive,int storageType)
  {
    // A null name yields null instead of an object, and the four-argument factory passes that null
    // on, so callers must check the result.
    if ( brokerEventTypeName == null )
      return null;
    return new EventDescription(brokerEventTypeName,timeToLive,storageType);

  }

  public static final EventDescription create(Name brokerEventTypeName,int timeToLive,int storageType,
                                                IData properties)
  {
    EventDescription ed = EventDescription.create(brokerEventTypeName,timeToLive,storageType);
    if ( ed == null )
      return null;
    ed.setProperties(properties);
    return ed;
  }

  public static final EventDescription create(IData data)
  {
    // No check is made that data holds the keys; setFromData decides what each missing value
    // becomes.
    EventDescription ed = new EventDescription();
    ed.setFromData(data);
    return ed;
  }
  
  public static final EventDescription create(Values val)
  {
    EventDescription ed = new EventDescription();
    ed.setValues(val);
    return ed;
  }
  
  
  //-------------------------------------
  //	Accessor methods for attributes of a event 
  //-------------------------------------
  public Name getBrokerEventTypeName() { return _brokerEventTypeName; }
  public int getTimeToLive() { return _timeToLive; }
  public int getStorageType() { return _storageType; }
  public IData getProperties() { return _properties; }

  public void setTimeToLive(int timeToLive) { _timeToLive = timeToLive; }
  public void setStorageType(int storageType) { _storageType = storageType; }
  public void setProperties(IData properties) { _properties = properties; }
  public void setBrokerEventTypeName(Name typeName) { _brokerEventTypeName = typeName; }
  
  //-------------------------------------
  // get IData representation of Event Description
  //-------------------------------------
  public IData getAsData()
  {
    // Writes the same keys that setFromData reads. The name is turned into text with toString, so
    // it must not be null here, and a time to live of 300 becomes the string "300".
    Object[][] o = {{"brokerEventTypeName",_brokerEventTypeName.toString()},
                    {"timeToLive",Integer.toString(_timeToLive)},
                    {"storageType",storageEnum.getString(_storageType,"volatile")},
                    {"properties",_properties}};

    return IDataFactory.create(o);
  }
  
  //-------------------------------------
  // Set up EventDescription from an IData
  //-------------------------------------
  public void setFromData(IData data)
  {
    IDataCursor cursor = data.getCursor();

    _brokerEventTypeName = Name.create(IDataUtil.getString(cursor,"brokerEventTypeName"));
    try
    {
      // parseInt throws NumberFormatException for null as well as for text such as "abc", so both
      // a missing key and a bad value land in the catch below.
      _timeToLive = Integer.parseInt(IDataUtil.getString(cursor,"timeToLive"));
    }
    catch (NumberFormatException nx) 
    {
      _timeToLive = FOREVER;
    }
    // Maps the word back to its code, for example guaranteed gives 1; VOLATILE is passed as the
    // default for any other word.
    _storageType = storageEnum.getInt(IDataUtil.getString(cursor,"storageType"),VOLATILE);
    _properties = IDataUtil.getIData(cursor,"properties");
    // Releases the cursor once all four keys have been read.
    cursor.destroy();
  }
    
  //-------------------------------------
  // Set up EventDescription from a Values
  //-------------------------------------
  public void setValues(Values values)
  {
    _brokerEventTypeName = Name.create(values.getString("brokerEventTypeName"));
    try
    {
      _timeToLive = Integer.parseInt(values.getString("timeToLive"));
    }
    catch (NumberFormatException nx) 
    {
      _timeToLive = EventDescription.FOREVER;
    }
    _storageType = storageEnum.getInt(values.getString("storageType"),EventDescription.VOLATILE);
    // The cast requires the properties entry to be an IData or null; any other type throws
    // ClassCastException.
    _properties = (IData)values.get("properties");
  }
    
  //-------------------------------------
  // get values of EventDescription for ValuesCodable interface
  //-------------------------------------
  public Values getValues()
  {
    // Uses the same four keys and encoding as getAsData, packed into a Values for the
    // ValuesCodable interface.
    Object[][] o = {{"brokerEventTypeName",_brokerEventTypeName.toString()},
                    {"timeToLive",Integer.toString(_timeToLive)},
                    {"storageType",storageEnum.getString(_storageType,"volatile")},
                    {"properties",_properties}};

    return new Values(o);
  }
    
  //-------------------------------------
  // clone yourself
  //-------------------------------------
  public Object clone()
  {
    try
    {
      // Object.clone copies every field, so at first the clone shares the name and the properties
      // with this object.
      EventDescription ed = (EventDescription)super.clone();
      if ( _properties != null )
      {
        try
        {
          // Replaces the shared properties with a deep copy, so changes to the clone's nested data
          // do not reach this object. If deepClone throws, the exception is dropped and the clone
          // keeps the shared reference.
          ed.setProperties(IDataUtil.deepClone(_properties));
        }
        catch (Exception ex)
        {
        }
      }
      return ed;
    }
    catch (CloneNotSupportedException ce)
    {
      // The class implements Cloneable, so super.clone does not throw here and this null is not
      // reached in practice.
      return null;
    }
  }
    

  //-------------------------------------
  // get a string representation of EventDescription 
  //-------------------------------------
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("eventTypeName=");
    // The properties are left out of this text; only the name, the storage word and the time to
    // live appear.
    sb.append(getBrokerEventTypeName().toString());
    sb.append(", storageType=");
    sb.append(storageEnum.getString(_storageType,"volatile"));
    sb.append(", timeToLive=");
    sb.append(Integer.toString(_timeToLive));
    return sb.toString();
  }

  //======================= SERIALIZATION API =======================
  public static final String KEY_ED_BROKER_EVENT_TYPE_NAME = "brokerEventTypeName";
  public static final String KEY_ED_TIME_TO_LIVE = "timeToLive";
  public static final String KEY_ED_STORAGE_TYPE = "storageType";
  public static final String KEY_ED_PROPERTIES = "properties";
    
}
