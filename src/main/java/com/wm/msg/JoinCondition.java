package com.wm.msg;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.g11n.util.iContext;
import com.wm.lang.ns.NSName;
import com.wm.util.LocalizedException;
import com.wm.util.Values;
import com.wm.util.resources.UtilExceptionBundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * A condition over several message types, each with an optional filter, and a
 * join type telling how the message types are combined.
 *
 */
public class JoinCondition implements ICondition
{

    // ----------------------------------------------------------------------
    // Constants
    // ----------------------------------------------------------------------

    /**
     * All messages in the list must be received before the join condition is
     * satisfied.
     */
    public static final int AND = 1;

    /**
     * Any single message in the list must be received before the join condition
     * is satisfied.
     */
    public static final int XOR = 2;

    /**
     * Any single message in the list must be received before the join condition
     * is satisfied.
     */
    public static final int OR = 3;


   // ----------------------------------------------------------------------
   // Instance data
   // ----------------------------------------------------------------------

   /**
    * How many messages in the message type/filter list must be seen before the
    * join can be satisfied.
    */
    protected int joinType;

    /**
     * Name of the condition.
     */
    protected String name;

    /**
     * nsName of the service invoked when the join conditoin is satisfied.
     */
    protected NSName serviceName;

    /**
     * A List of MesgTypeFilterPairs
     */
     protected List mesgTypeFilterPairs;


    // ----------------------------------------------------------------------
    // Fields used in ICondition.getAsData() and ICondition.setFromData()
    // ----------------------------------------------------------------------

    public static final String KEY_MSG_TYPE_FILTER_PAIRS = "messageTypeFilterPairs";
    public static final String KEY_SERVICE_NAME = "serviceName";
	public static final String KEY_CONDITION_NAME = "conditionName";
	public static final String KEY_JOIN_TYPE = "joinType";
	public static final String KEY_JOIN_TIMEOUT = "joinTimeout";

    // ----------------------------------------------------------------------
    // Construction
    // ----------------------------------------------------------------------

    /**
     * Constructs a new, empty JoinCondition.
     */
    public JoinCondition()
    {

    }

	private JoinCondition(int joinType, NSName service, String name, String[] mesgTypes)
    {
    }


    // ----------------------------------------------------------------------
    // ICondition Implementation
    // ----------------------------------------------------------------------

    public String getType()
    {
       return "join";
    }


    /**
     * Returns the join type of this JoinCondition. This will be one of {@link
     * #AND}, {@link #XOR} or {@link #OR} depending on the conditions defined by this
     * join condition.
     */
    public int getJoinType()
    {
        return joinType;
    }


    /**
     * Sets the join type of this JoinCondtion. This should be one of {@link #AND},
     * {@link #XOR} or {@link #OR} depending on the logic of the join condition.
     *
     * @param       newJoinType     the join type of this join condition
     */
    public void setJoinType(int newJoinType) throws Exception
    {
        // Only the three declared constants are accepted; joinType itself starts at zero until set
        // or loaded.
        if (newJoinType == AND || newJoinType == OR || newJoinType == XOR)
        {
            joinType = newJoinType;
        }
        else
        {
            // throw an exception we have a bad type
            throw new LocalizedException(UtilExceptionBundle.class, UtilExceptionBundle.INVALID_JOIN_TYPE,"");
        }
    }



     /**
      * Gets the user-defined name of this condition.
      *
      * @return the name of this condition
      */
     public String getName()
     {
        return name;
     }

     public void setName(String str)
     {
        name = str;
     }



     // ----------------------------------------------------------------------
     // Public Methods
     // ----------------------------------------------------------------------

     /**
      * Gets the message types of this JoinCondition as an array.
      *
      * @return      the message types, in list order
      */
     public String[] getDocumentArray()
     {
         // Throws NullPointerException until the pair list has been set or loaded from data.
         String[] result = new String[mesgTypeFilterPairs.size()];
         for (int i = 0; i < mesgTypeFilterPairs.size(); i++)
         {
             MessageTypeFilterPair pair = (MessageTypeFilterPair)mesgTypeFilterPairs.get(i);
             result[i] = pair.getMessageType();
         }
         return result;
     }


     /**
      * Gets a list of the message types for this JoinCondition. The list will be an
      * ordered list of String objects corresponding to message types.
      *
      * @return      a list of the message types for this JoinCondition
      */
     public List getMessageTypes() {
         List l = new ArrayList();

         Iterator iter = mesgTypeFilterPairs.iterator();
         while (iter.hasNext())
         {
             MessageTypeFilterPair pair = (MessageTypeFilterPair)iter.next();
             l.add(pair.getMessageType());
         }

         return l;
     }

     /**
      * Returns whether or not the given message satisfies this JoinCondition.
      *
      * After determining that a message type matches, the message is tested against
      * the filter expression for the message type, and if the filter expression is not
      * satisfied by the message, it is ignored.
      *
      * @param       mesg    the message to test.
      *
      * @return if the message satisfies this JoinCondition
       */
      public boolean isSatisfied(IMessage mesg)
      {
          return this.isSatisfied(mesg, null);
      }

      /**
       * Returns whether or not the given message satisfies this JoinCondition.
       *
       * After determining that a message type matches, the message is tested against
       * the filter expression for the message type, and if the filter expression is not
       * satisfied by the message, it is ignored.
       *
       * @param       mesg 	the message to test.
       * @param       locale 	a <code>Locale</code> with settings to aid 
       *                            		     expression evaluators with data structures 
       *                            		     dependent upon a locale (such as dates).
       *
       * @return if the message satisfies this JoinCondition
       */
       public boolean isSatisfied(IMessage mesg, Locale locale)
       {	
    	   boolean result = false;
   		
    	   Iterator iter = mesgTypeFilterPairs.iterator();
    	   while (iter.hasNext()) 
    	   {
    		   MessageTypeFilterPair pair = (MessageTypeFilterPair)iter.next();
    		   // Only the first pair whose type equals the message type is consulted; later pairs
    		   // of the same type are never tried, even if its filter rejects the message.
    		   if (pair.getMessageType().equals(mesg.getType())) 
    		   {
    			   Filter filter = pair.getFilter();

    			   // A pair without a filter accepts every message of its type.
    			   if (filter == null) 
    			   {
    				   result = true;
    			   } 
    			   else 
    			   {
    				   result = filter.selects(mesg, locale);
    			   }
    			   break;
    		   }
    	   }
   		
    	   // False when no pair matches the message type.
    	   return result;
       }

       /**
        * Gets the nsName of the condition's target service.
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
        * Gets the List of MessageTypeFilterPair objects
        *
        */
        public List getMessageTypeFilterPairs()
        {
           return mesgTypeFilterPairs;
        }


   /**
    * Sets the List of MessageTypeFilterPair objects
    *
    */
   public void setMessageTypeFilterPairs(List newMessageTypeFilterPairs)
   {
        mesgTypeFilterPairs = newMessageTypeFilterPairs;
   }



  /**
   * Updates the condition's service and doc type references as a result of a rename
   * being applied to that type.
   *
   */
  public void updateReferences(NSName oldName, NSName newName)
  {
      String messageType;
      MessageTypeFilterPair mesgTypeFilterPair = null;

      // The list is edited by index while iterating, so it must be mutable; replacing at the same
      // index keeps size and order unchanged.
      for(int i = 0; i < mesgTypeFilterPairs.size(); i++)
      {
          mesgTypeFilterPair = (MessageTypeFilterPair)mesgTypeFilterPairs.get(i);
          if (mesgTypeFilterPair != null)
          {
              // The service name is only compared on entries whose type did not match, so a rename
              // that matches a message type and the service at once updates the service only if
              // another entry fails to match.
              if (oldName.equals(NSName.create(mesgTypeFilterPair.getMessageType())))
              {
                  messageType = newName.toString();
                  Filter filter = mesgTypeFilterPair.getFilter();
                  // A new pair carries the renamed type and the same Filter object.
                  mesgTypeFilterPair = new MessageTypeFilterPair(messageType, filter);
                  mesgTypeFilterPairs.remove(i);
                  mesgTypeFilterPairs.add(i, mesgTypeFilterPair);
              }
              else if (oldName.equals(serviceName))
                 serviceName = newName;
          }
          else if (oldName.equals(serviceName))
             serviceName = newName;
      }
  }


  /**
   * Returns this JoinCondition as an Values, backed by the IData returned from
   * getAsData.
   *
   * @return      this JoinCondition as an Values
   */
  public Values getValues() {
    return Values.use(getAsData());
  }



  /**
   * Sets up this JoinCondition from an Values, using the IData backing it.
   *
   * @param       vals    an Values to use as the content of this JoinCondition
   */
  public void setValues(Values vals) {
    setFromData(vals.getIData());
  }


  /**
   * Instantiates this condition's values from an IData object.
   * @param deserializedObject IData object with this ICondition's values
   */
   public void setFromData(IData deserializedObject)
   {
      IDataCursor dc = deserializedObject.getCursor();
      // Pairs are replaced only when the key is present; a present key with a null value leaves an
      // empty list.
      if (dc.first(KEY_MSG_TYPE_FILTER_PAIRS)) {
        mesgTypeFilterPairs = new ArrayList();
        // okay we down cast to the specific return type for this cursor field
        IData[] pairData = (IData[]) dc.getValue();
        if (pairData != null) {
            for (int i = 0; i < pairData.length; i++) {
                MessageTypeFilterPair pair = new MessageTypeFilterPair();
                pair.setFromData(pairData[i]);
                mesgTypeFilterPairs.add(pair);
            }
        }
      }

      if (dc.first(KEY_SERVICE_NAME))
        serviceName = NSName.create((String) dc.getValue());

	  if (dc.first(KEY_CONDITION_NAME))
	  	name = (String) dc.getValue();

	  if (dc.first(KEY_JOIN_TYPE))
	  {
			// the join type is stored as an Integer; unwrap it to the primitive int
			// Throws NullPointerException if the key is present with a null value.
			joinType = ((Integer)dc.getValue()).intValue();
	  }

      // Keys missing from the data leave the current field values untouched.
      dc.destroy();
   }


    /**
     * Returns contents as an IData for serialization.
     *
     * @return IData representation of this condition
     */
    public IData getAsData() {
        IData data = IDataFactory.create();
        IDataCursor dc = data.getCursor();

        // Pairs are written in list order, which setFromData restores by reading the array in
        // sequence.
        IData[] pairData = new IData[mesgTypeFilterPairs.size()];
        for (int i = 0; i < mesgTypeFilterPairs.size(); i++) {
            MessageTypeFilterPair pair = (MessageTypeFilterPair)mesgTypeFilterPairs.get(i);
            pairData[i] = pair.getAsData();
        }
        dc.insertAfter(KEY_MSG_TYPE_FILTER_PAIRS, pairData);
        dc.insertAfter(KEY_SERVICE_NAME, serviceName != null ? serviceName.getFullName() : null);
        dc.insertAfter(KEY_CONDITION_NAME, name);

		// the primitive join type is stored as its Integer wrapper
		dc.insertAfter(KEY_JOIN_TYPE, new Integer(joinType));

        dc.destroy();

        return data;
    }

    public iContext getIContextPolicy()
    {
	    return new iContext();
	}
}
