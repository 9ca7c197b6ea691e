package com.wm.msg;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.g11n.util.iContext;
import com.wm.lang.ns.NSName;
import com.wm.util.Values;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
  * A class representing a condition that is basically a MessageType and a Filter,
  * defined in a MessageTypeFilterPair object referred to as &quot;one&quot; mftPair.
  * Processing of this condition is basically as follows:
  *
  * <ul>
  * <li> Make sure that the message type of the incoming message is the same as the
  *      message type of the mftPair for this condition.</li>
  * <li> Test the incoming message using the filter expression (if any) of the
  *      mftPair for this condition.</li>
  * </ul>
  *
  * Because of the nature of this condition, it is possible to associate the condition
  * with only ONE message type.
 */
public class SimpleCondition implements ICondition
{
    // ----------------------------------------------------------------------
    // Instance data
    // ----------------------------------------------------------------------

    /**
     * This is the user-defined name of the condition.
     */
    protected String conditionName;

    /**
     * The single MessageTypeFilterPair of this condition.
     */
    protected MessageTypeFilterPair mesgTypeFilterPair;

    /**
     * nsName of the service invoked when the condition is satisfied.
     */
    protected NSName serviceName;


    // ----------------------------------------------------------------------
    // Fields used in ICondition.getAsData() and ICondition.setFromData()
    // ----------------------------------------------------------------------

    public static final String KEY_MSG_TYPE_FILTER_PAIR = "messageTypeFilterPair";
    public static final String KEY_SERVICE_NAME         = "serviceName";
	public static final String KEY_CONDITION_NAME       = "conditionName";


    // ----------------------------------------------------------------------
    // Construction
    // ----------------------------------------------------------------------

    /**
     * Constructs a new SimpleCondition.  The factory will call this no-arg constructor
     * when creating conditions from persistent storage, so this class does not do
     * anything default.
     *
     */
    public SimpleCondition()
    {
    }


    // ----------------------------------------------------------------------
    // Condition implementation
    // ----------------------------------------------------------------------

    /**
      * Returns whether or not the given message satisfies this SimpleCondition.
      *
      * The message type is tested against the message type of this SimpleCondition,
      * and if it matches, the message is tested against the filter expression of
      * this SimpleCondition, and if it is still selected, the event is considered
      * to be &quot;satisfied&quot;.
      *
      * @param       mesg    the message to test.
      * @return if the message satisfies this SimpleCondition
       */
     public boolean isSatisfied(IMessage mesg) {
         return this.isSatisfied(mesg, null);
     }


     /**
      * Returns whether or not the given message satisfies this SimpleCondition.
      *
      * The message type is tested against the message type of this SimpleCondition,
      * and if it matches, the message is tested against the filter expression of
      * this SimpleCondition, and if it is still selected, the event is considered
      * to be &quot;satisfied&quot;.
      *
      * @param       mesg 		the message to test.
      * @param       locale 	a <code>Locale</code> with settings to aid 
      *                            		     expression evaluators with data structures 
      *                            		     dependent upon a locale (such as dates).
      * @return if the message satisfies this SimpleCondition
      */
    public boolean isSatisfied(IMessage mesg, Locale locale) 
    {
    	if (mesgTypeFilterPair != null) 
    	{
    		if (mesgTypeFilterPair.getFilter() != null) 
    		{
    			// The type check runs first, so the filter is only evaluated for messages of this
    			// condition's type.
    			return mesgTypeFilterPair.getMessageType().equals(mesg.getType())
    					&& mesgTypeFilterPair.getFilter().selects(mesg, locale);
    		} 
    		else 
    		{
    			return mesgTypeFilterPair.getMessageType().equals(mesg.getType());
    		}
    	}
   		
    	// A condition with no pair never matches any message.
    	return false;
    }

    /**
     * Gets the user-defined name of this condition.
     *
     * @return the name of this condition
     */
     public String getName()
     {
         return conditionName;
     }


     /**
      * Sets the user-defined name of this condition.
      *
      * @param str User-defined name of this condition.
      */
	public void setName(String str)
	{
	    conditionName = str;
	}


    /**
     * Returns the type of this condition, SimpleCondition.
     */
    public String getType()
    {
        return "simple";
    }


    /**
     * Returns the nsName of the service represented by this condition.  The
     * passed IMessage object is not used in a SimpleCondition.
     *
     * @param mesg this is ignored for a simple condition.
     *
     * @return nsName of the service represented by this condition.
     */
     public NSName resolveServiceName(IMessage mesg)
     {
         return serviceName;
     }


     /**
      * Gets a <code>List</code> of the message types for this SimpleCondition.
      * The list will be an ollection containing one String object representing the
      * message type associated with the MessageTypeFilterPair for this condition,
      * or empty if there is no pair.
      *
      * @return      a <code>List</code> of the message types for this
      *              <code>SimpleCondition</code>
      */
      public List getMessageTypes()
      {
          // A fresh list is returned each call, so edits to it do not change this condition.
          List l = new ArrayList(1);
          if (mesgTypeFilterPair != null)
          {
              l.add(mesgTypeFilterPair.getMessageType());
          }
          return l;
      }


      /**
       * Gets a <code>List</code> of the MessageTypeFilterPair objects for this
       * condition. This List will contain at most one MessageTypeFilterPair.
       */
       public List getMessageTypeFilterPairs()
       {
           List l = new ArrayList(1);
           if (mesgTypeFilterPair != null)
           {
               l.add(mesgTypeFilterPair);
           }
           return l;
       }


      /**
       * Returns the nsName of the condition's target service.
       *
       * @return nsName of this Condition's target service
       */
      public NSName getServiceName()
      {
          return serviceName;
      }


     /**
      * Sets the nsName of the condition's target service.
      *
      * @param str nsName of this condition's target service
      */
     public void setServiceName(String str)
     {
         serviceName = NSName.create(str);
     }


     /**
      * Sets the <code>List</code> of MessageTypeFilterPair objects. This is
      * equivalent to a single MessageTypeFilterPair, NOT an array of them.  If the
      * set list contains more than one pair, we will explictly only take the first
      * one and all successive pairs are rejected.
      *
      * @param newMessageTypeFilterPair - The list of pairs to set.
      */
      public void setMessageTypeFilterPairs(List newMessageTypeFilterPair)
      {
          Iterator iter = newMessageTypeFilterPair.iterator();
          // Throws NoSuchElementException on an empty list; no copy of the list is kept, only its
          // first element.
          mesgTypeFilterPair = (MessageTypeFilterPair)iter.next();  // ignore all other pairs in the list
      }



    /**
     * Updates the condition's service and doc type references as a result of a rename
     * being applied to that type.
     *
     * @param oldName  The previous name of the target
     * @param newName  The new name of the target
     */
    public void updateReferences(NSName oldName, NSName newName)
    {
        String messageType;

        if (mesgTypeFilterPair != null)
        {
            // The service name is checked only when the message type does not match, so one rename
            // never updates both.
            if (oldName.equals(NSName.create(mesgTypeFilterPair.getMessageType())))
            {
                messageType = newName.toString();
                Filter filter = mesgTypeFilterPair.getFilter();
                // A new pair replaces the old one with the renamed type and the same Filter
                // object.
                mesgTypeFilterPair = new MessageTypeFilterPair(messageType, filter);
            }
            else if (oldName.equals(serviceName))
            {
                serviceName = newName;
            }
        }
        else if (oldName.equals(serviceName))
        {
           serviceName = newName;
        }
    }


    /**
     * Returns contents as an IData for serialization.
     *
     * @return IData representation of this condition
     */
    public IData getAsData() {
        IData data = IDataFactory.create();
        IDataCursor dc = data.getCursor();

        if (mesgTypeFilterPair != null)
        {
            dc.insertAfter(KEY_MSG_TYPE_FILTER_PAIR, mesgTypeFilterPair.getValues());
        }
        else
        {
            // The key is always written, with null for no pair, so setFromData clears the pair on
            // reload.
            dc.insertAfter(KEY_MSG_TYPE_FILTER_PAIR, null);
        }

	dc.insertAfter(KEY_SERVICE_NAME, this.serviceName == null ? null : serviceName.getFullName());
	dc.insertAfter(KEY_CONDITION_NAME, this.conditionName);

        dc.destroy();

        return data;
    }


    /**
     * Instantiates this condition's values from an IData object.
     * @param deserializedObject IData object with this ICondition's values
     */
     public void setFromData(IData deserializedObject)
     {
       IDataCursor dc = deserializedObject.getCursor();
       if (dc.first(KEY_MSG_TYPE_FILTER_PAIR))
       {
           // A present key with null value clears the pair; a missing key leaves it as it was.
           if (dc.getValue() != null)
           {
               mesgTypeFilterPair = new MessageTypeFilterPair();
               mesgTypeFilterPair.setFromData((IData)dc.getValue());
           }
           else
           {
               mesgTypeFilterPair = null;
           }
       }

       // A null stored value reaches NSName.create as null.
       if (dc.first(KEY_SERVICE_NAME))
           serviceName = NSName.create((String)dc.getValue());

       if (dc.first(KEY_CONDITION_NAME))
       	conditionName = (String)dc.getValue();

       dc.destroy();
   }


    /**
     * Returns this SimpleCondition as an Values, backed by the IData returned from
     * getAsData.
     *
     * @return      this SimpleCondition as an Values
     */
    public Values getValues()
    {
        return Values.use(getAsData());
    }



   /**
    * Sets up this SimpleCondition from an Values, using the IData backing it.
    *
    * @param       vals    an Values to use as the content of this SimpleCondition
    */
   public void setValues(Values vals)
   {
       setFromData(vals.getIData());
   }


	public iContext getIContextPolicy()
	{
		return new iContext();
	}
}
