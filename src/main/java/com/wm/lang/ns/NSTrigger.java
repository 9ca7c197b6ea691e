package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.msg.ConditionFactory;
import com.wm.msg.ICondition;
import com.wm.msg.IMessage;
import com.wm.security.Util;
import com.wm.util.Base64;
import com.wm.util.Debug2;
import com.wm.util.EncUtil;
import com.wm.util.JournalLogger;
import com.wm.util.Values;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The abstract class representing a trigger in Namespace. A trigger can be seen
 * in a broad sense as a listener of data, the receipt of which causes a service
 * to be executed.
 *
 * There are many specific types of trigger which represent different sources of
 * the data, or different types of trigger behaviour.
 *
 * A trigger node is also a unique type of service node, in that the service can
 * be based on the receipt of multiple documents. For this reason, a trigger uses
 * conditions to determine which service to execute.
 *
 * @see NSNode
 * @see Namespace
 */
public abstract class NSTrigger extends NSNode implements AuditableNSNode
{
    public final static String TYPE_KEY = "webMethods/trigger";

    /**
     * The type of this install node
     */
    public static NSType TYPE =  new NSType( TYPE_KEY );

    public static final long DEFAULT_DELAY_INTERVAL=10000; // millisecods
    /**
     * 24 hours in milliseconds: 24*60*60*1000 = 86,400,000, which fits in int arithmetic before
     * widening to long.
     */
    public static final long DEFAULT_JOIN_TIMEOUT = 24*60*60*1000;
    public static final int DEFAULT_DELIVERY_MAX=5;
    public static final int DEFAULT_DOC_PREFETCH_MAX = 10;
    public static final int DEFAULT_DOC_PREFETCH_MIN = 4;
    public static final int DEFAULT_MAX_CONCURRENT_THREADS = 10;
    public static final int JOIN_TIMEOUT_NEVER = -1;
    /**
     * Two hours in milliseconds: 2*60*60*1000 = 7,200,000. The L suffixes make the product long
     * from the start.
     */
    public static final long DEFAULT_RESOLUTION_HISTORY_TTL=2L*60L*60L*1000L; //milliseconds
    /**
     * A value of 1 sends each transport acknowledgement on its own.
     */
    public static final int DEFAULT_TRANSPORT_ACK_SIZE=1;
    
    public final static long NEVER_TIMEOUT = -1;

    /**
     * Document delivery ordering modes
     *
     * @see #setOrderingMode
     * @see #getOrderingMode
     */
    static public interface OrderingMode
    {

        /**
         * No document ordering
         */
        public static final int NONE = 0;

        /**
         * Deliver documents based on publisher order
         */
        public static final int BY_PUBLISHER = 1;

        /**
         * Deliver documents based on document order
         */
        public static final int BY_DOC_TYPE = 2;
    }

    protected boolean isConcurrent;

    protected int ordering;

    protected int auditOption;

    protected AuditSettings auditSettings;

    protected int deliveryMax;

    protected long redeliveryDelay;

    protected boolean canDeliver;

    protected boolean canExecute;

    protected boolean initialized;

    protected ICondition[] conditions;

    protected long joinTimeout;

    protected int docsPrefetchMax;

    protected int docsPrefetchMin;

    protected int maxConcurrentThreads;

    protected boolean inDoubtDetection;

    protected boolean resolveWithHistory;

    protected long resolutionHistoryTTL;

    protected NSName resolverSvcName;

    protected String uniqueId;
    
    protected int transportAckSize;

    static final String KEY_CONDITION_TYPE = "type";

    static final String KEY_CONDITION_DATA = "data";

    public static final String KEY_TRIGGER = "trigger";

    static final String KEY_CONCURRENCY = "concurrent";

    static final String KEY_ORDERING = "ordering";

    static final String KEY_AUDIT_OPTION = "auditOption";

    static final String KEY_AUDIT_SETTINGS = "auditSettings";

    static final String KEY_CONDITIONS = "conditions";

    static final String KEY_REDELIVERY = "redeliveryOptions";

    static final String KEY_REDELIVERY_MAX = "max";

    static final String KEY_REDELIVERY_INTERVAL = "delayInterval";

	static final String KEY_TRANSPORT_ACK_SIZE = "transportAckSize";

    public static final String KEY_DELIVERY_FLAG = "deliverEnabled";

    public static final String KEY_EXECUTE_FLAG = "executeEnabled";

    public static final String KEY_JOIN_TIMEOUT = "joinTimeout";

    public static final String KEY_DOC_PREFETCH_MAX = "docsPrefetchMax";

    public static final String KEY_DOC_PREFETCH_MIN = "docsPrefetchMin";

    public static final String KEY_MAX_CONCURRENT_THREADS = "maxConcurrentThreads";

    public static final String KEY_IN_DOUBT_DETECTION = "inDoubtDetection";

    public static final String KEY_RESOLVE_WITH_HISTORY = "resolveWithHistory";

    public static final String KEY_RESOLUTION_HISTORY_TTL = "resolutionHistoryTTL";

    public static final String KEY_RESOLVER_SVCNAME = "resolverSvcName";

    public static final String KEY_UNIQUE_ID = "uniqueId";

    protected NSTrigger()
    {
        this ( null, null );
    }

    protected NSTrigger(Namespace ns, IData ndata)
    {
        super(ns, ndata);
    }


    /*
     * Common initialization of base class members
     */
    protected void init()
    {
        // Defaults are applied only on the first call for this instance; later calls leave current
        // values untouched.
        if ( initialized )
           return;
        isConcurrent = false;
        ordering = OrderingMode.NONE;
        auditOption = 0;
        auditSettings = new AuditSettings();
        deliveryMax = DEFAULT_DELIVERY_MAX;
		transportAckSize = DEFAULT_TRANSPORT_ACK_SIZE;
        redeliveryDelay = DEFAULT_DELAY_INTERVAL;
        canDeliver  = true;
        canExecute  = true;
        joinTimeout = DEFAULT_JOIN_TIMEOUT;
        docsPrefetchMax = DEFAULT_DOC_PREFETCH_MAX;
        docsPrefetchMin = DEFAULT_DOC_PREFETCH_MIN;
        maxConcurrentThreads = DEFAULT_MAX_CONCURRENT_THREADS;

        inDoubtDetection = false;
        resolveWithHistory = false;
        resolutionHistoryTTL = DEFAULT_RESOLUTION_HISTORY_TTL;
        resolverSvcName = null;
        // Derived from the node name at this moment, so it is null if no name is set yet.
        // setFromData replaces it afterwards.
        uniqueId = generateUniqueId();

        initialized = true;

    }


    /**
     * Retrieve trigger conditions.
     */
    public ICondition[] getConditions()
    {
        return conditions;
    }


	/**
	 * Retrieves the ICondition whose name matches <code>name</code>.
	 *
	 * @param name The name of th ICondition
	 * @return The ICondition by the name of <code>name</code>, <code>null</code> if
	 *		   not found
	 */
    public ICondition getCondition(String name)
    {
        // Expects conditions to be non-null; buildConditions leaves it null for null or empty
        // input. If several conditions share a name, the first one is returned.
        for (int i = 0; i < conditions.length; i++)
        {
            if (conditions[i].getName().equals(name))
            {
                return conditions[i];
            }
        }
        return null;
    }


    /**
     * Set trigger conditions
     *
     * @param conds The conditions
     */
    public void setConditions(ICondition[] conds)
    {
        conditions = conds;
    }


    /**
     * Gets trigger join timeout (in milliseconds).
     */
    public long getJoinTimeout()
    {
        return joinTimeout;
    }


    /**
     * Set join timeout (in milliseconds).
     */
    public void setJoinTimeout(long timeout)
    {
        joinTimeout = timeout;
    }


    /**
     * Get trigger maximum prefetch window size
     */
    public int getMaxDocsPrefetch()
    {
        return docsPrefetchMax;
    }


    /**
     * Set trigger maximum prefetch window size.
     */
    public void setMaxDocsPrefetch(int maxDocs)
    {
        docsPrefetchMax = maxDocs;
    }


    /**
     * Get trigger minimium prefetch window size
     */
    public int getMinDocsPrefetch()
    {
        return docsPrefetchMin;
    }


    /**
     * Set trigger minimum prefetch window size.
     */
    public void setMinDocsPrefetch(int minDocs)
    {
        docsPrefetchMin = minDocs;
    }


    /**
     * Retrieve the maximum number of concurrent threads allowed for trigger
     * (applicable only for concurrent triggers).
     */
    public int getMaxConcurrentThreads()
    {
        return maxConcurrentThreads;
    }


    /**
     * Set the maximum number of concurrent threads to be allowed for trigger
     * (applicable only for concurrent triggers).
     */
    public void setMaxConcurrentThreads(int maxConcurrent)
    {
        maxConcurrentThreads = maxConcurrent;
    }


    /**
     * Resolve the service name that is associated with document, by
     * determining which of the trigger's trigger conditions is satisfied
     * by the document.
     *
     * @param data The document of interest.
     * @return The service name, of <code>null</code> if none of the
     *         conditions is satisfied.
     */
    public NSName resolveServiceName(IMessage data)
    {

        NSName result = null;

        // Conditions are tried in array order and the first satisfied one wins, so the order kept
        // by buildConditions is the priority order. Expects conditions to be non-null.
        for (int i = 0; i < conditions.length; i++)
        {
            if (conditions[i].isSatisfied(data))
            {

                // this is the first satisfied condition
                result = conditions[i].getServiceName();
                break;
            }
        }

        return result;

    }


    /**
     * Determines if the trigger allows concurrent service execution.
     *
     * @return <code>true</code> if concurrency is allowed, <code>false</code> if
     *         not.
     */
    public boolean allowsConcurrent()
    {
        return isConcurrent;
    }


    /**
     * Gets the audit mode of this trigger
     */
    public int getAuditOption()
    {
        return auditOption;
    }


    /**
     * Sets the audit mode of this trigger
     */
    public void setAuditOption(int option)
    {
        // Only 0 and 1 are kept; any other value, including a negative one, becomes 0.
        if (option >= 0 && option <= 1 )
        {
            auditOption = option;
        }
        else
        {
            auditOption = 0; // default
        }
    }


    /**
     * Gets the audit settings for this trigger.
     */
    public AuditSettings getAuditSettings()
    {
        return auditSettings;
    }


    /**
     * Sets the audit settings for this trigger
     *
     * @param as The audit setting object to be set.
     * @see AuditSettings
     */
    public boolean setAuditSettings(AuditSettings as)
    {
        // Hands the values to the current auditSettings object instead of replacing the field. The
        // returned flag is that object's result.
        return auditSettings.setFromAuditSettings(as);
    }


	/**
	 * Determines if transport-level acknowledgements should be sent in
	 * batches rather than individually.
	 */
	public boolean isBatchTransportAck()
	{
		// A size of 1 (the default), 0 or a negative value means acknowledgements are not batched.
		return transportAckSize > 1;
	}
		

	/**
	 * Gets the transport acknowledgement size, which is the number of
	 * transport-level acknowledgements that should be batched up before they are
	 * sent.
	 */
	public int getTransportAckSize()
	{
		return transportAckSize;
	}


	/**
	 * Sets the transport acknowledgement size, which is the number of 
	 * transport-level acknowledgements that should be batched up before they are
	 * sent.
	 */
	public void setTransportAckSize(int size)
	{
		transportAckSize = size;
	}


    /**
     * Retrieve the maximum number of delivery attempts.
     */
    public int getMaxDeliveryAttempts()
    {
        return deliveryMax;
    }


    /**
     * Set the maximum number of delivery attempts.
     */
    public void setMaxDeliveryAttempts(int maxRedeliveryAttempts)
    {
        deliveryMax = maxRedeliveryAttempts;
    }


    /**
     * Get the redelivery delay interval in milliseconds.
     */
    public long getRedeliveryDelay()
    {
        return redeliveryDelay;
    }


    /**
     * Set the redelivery delay interval in milliseconds.
     */
    public void setRedeliveryDelay(long redeliveryDelay)
    {
        this.redeliveryDelay = redeliveryDelay;
    }


    /**
     * Retrieve the delivery ordering mode
     */
    public int getOrderingMode()
    {
        return ordering;
    }


    /**
     * Set the document delivery ordering mode
     */
    public void setOrderingMode(int mode)
    {
        // Accepts NONE (0) through BY_DOC_TYPE (2); any other value falls back to NONE.
        if (mode >= OrderingMode.NONE && mode <= OrderingMode.BY_DOC_TYPE)
        {
            ordering = mode;
        }
        else
        {
            ordering = OrderingMode.NONE; // default
        }
    }


    /**
     * Determines if trigger is deliver-enabled
     */
    public boolean getDeliveryEnabled()
    {
        return canDeliver;
    }


    /**
     * Set trigger delivery enabled flag
     */
    public void setDeliveryEnabled(boolean flag)
    {
        canDeliver = flag;
    }


    /**
     * Determines if trigger is execution-enabled
     */
    public boolean getExecuteEnabled()
    {
        return canExecute;
    }


    /**
     * Set trigger execution-enabled flag
     */
    public void setExecuteEnabled(boolean flag)
    {
        canExecute = flag;
    }


    /**
     * Sets trigger concurrency
     */
    public void setConcurrent(boolean flag)
    {
    	// maxConcurrentThreads is not changed here; setFromData forces it to 1 when the loaded
    	// trigger is not concurrent.
    	isConcurrent = flag;
    }

    /**
     * Sets trigger in doubt detection mode.
     *
     * @param flag Whether to set detection mode on or off.
     */
    public void setInDoubtDetection(boolean flag)
    {
        inDoubtDetection = flag;
    }

    /**
     * Determines if in doubt detection is on.
     *
     * @return in doubt detection flag.
     */
    public boolean getInDoubtDetection()
    {
        return inDoubtDetection;
    }

    /**
     * Sets trigger in doubt resolution with delivery history.
     *
     * @param flag Whether to set at history on or off.
     * @param ttl the time-to-live for history events, in milliseconds.
     */
    public void setResolveWithHistory(boolean flag, long ttl)
    {
        // Sets both the flag and the TTL, whereas the one-argument overload leaves the TTL
        // unchanged.
        resolveWithHistory = flag;
        resolutionHistoryTTL = ttl;
    }

    /**
     * Determines if in doubt resolution with history is on.
     * 
     * @return in doubt resolution with history flag.
     */
    public boolean getResolveWithHistory()
    {
        return resolveWithHistory;
    }

    /**
     * Gets the length of time the trigger's delivery history events should be kept
     * before deleting them from the persistent store.
     *
     * @return the time-to-live for events, in milliseconds.
     */
    public long getResolutionHistoryTTL()
    {
        return resolutionHistoryTTL;
    }

    /**
     * Sets trigger in doubt resolution with delivery history.
     *
     * @param flag Whether to set at history on or off.
     */
    public void setResolveWithHistory(boolean flag)
    {
        resolveWithHistory = flag;
    }

    /**
     * Sets the length of time the trigger's delivery history events should be kept
     * before deleting them from the persistent store.
     *
     * @param  ttl the time-to-live for events, in milliseconds.
     */
    public void setResolutionHistoryTTL(long ttl)
    {
        resolutionHistoryTTL = ttl;
    }

    /**
     * Sets Resolve service name for in doubt event.
     *
     * @param svcName Resolve Service Name
     */
    public void setResolverServiceName(NSName svcName)
    {
        resolverSvcName = svcName;
    }

    /**
     * Gets Resolve service name associated with in doubt events.
     *
     * @return resolverSvcName resolve service name.
     */
    public NSName getResolverServiceName()
    {
        return resolverSvcName;
    }

    /**
     * Gets trigger unique id.
     */
    public String getUniqueId()
    {
        return uniqueId;
    }


    /**
     * @see NSNode#getValues
     */
    public Values getValues()
    {

        // Rebuilt from the current fields on every call.
        IData localInfo = getAsData();

        return Values.use(localInfo);

    }

    /**
     * @see NSNode#setValues
     */
    public void setValues(Values vals)
    {
        // Base fields are applied here, and again inside setFromData, which also calls
        // super.setFromData.
        super.setValues(vals);
        setFromData(vals.getIData());

    }

    /**
     * Get an array of trigger dependencies.
     *
     * @return An array containing trigger dependencies.
     * @see NSNode#getDependencies
     */
    public NSReference[] getDependencies()
    {

        if (conditions == null && resolverSvcName == null)
        {
            return NSReference.REFERENCE_NONE;
        }

        // Sets drop duplicates. For example, two conditions that share service S, with document
        // types {A,B} and {B,C}, yield documents {A,B,C} and services {S}: four references in all.
        Set documents = new HashSet();
        Set services = new HashSet();

        for (int i = 0; conditions != null && i < conditions.length; i++)
        {
            List l = conditions[i].getMessageTypes();

            if (!l.isEmpty())
            {
                Iterator iterator = l.iterator();
                while(iterator.hasNext())
                {
                    String msgType = (String) iterator.next();
                    documents.add(NSName.create(msgType));
                    // The condition's service is added once per message type, and the set keeps a
                    // single copy.
                    NSName serviceName = conditions[i].getServiceName();
                    services.add(serviceName);
                  }
             }
            else
            {
                // A condition with no message types contributes only its service, and only when
                // one is named.
                NSName serviceName = conditions[i].getServiceName();
                if (serviceName != null)
                    services.add(serviceName);
            }
        }

        if (getResolverServiceName() != null)
        {
        	services.add(getResolverServiceName());
        }

        // The array is sized from both sets. Documents fill it first, then services, each in
        // HashSet iteration order, which is unspecified.
        NSReference[] dependencies =
           new NSReference[documents.size() + services.size()];

        int count=0;
        Iterator iterator = documents.iterator();
        while(iterator.hasNext())
        {
            dependencies[count++] = new NSReference((NSName) iterator.next(), null);
        }

        iterator = services.iterator();
        while(iterator.hasNext())
        {
            dependencies[count++] = new NSReference((NSName) iterator.next(), null);
        }
        return (dependencies);

    }


    /**
     * Called when a dependant node has changed.
     *
     * @param oldName The previous name of the node
     * @param newName The new name of the node
     * @return <code>true</code> if the node has successfully processed
     *         the change, <code>false</code> if the request fails.
     * @see NSNode#nodeChanged
     */
    public boolean nodeChanged(NSName oldName, NSName newName)
    {
        // Returns false only when nothing could refer to the changed node; otherwise it returns
        // true whether or not anything matched.
        if (conditions == null && resolverSvcName == null)
        {
            return false;
        }

        for (int i = 0; conditions != null && i < conditions.length; i++)
        {
            conditions[i].updateReferences(oldName, newName);
        }

        if (oldName == resolverSvcName)
        {
            resolverSvcName = newName;
        }

        return true;
    }


    /**
     * Returns trigger conditions as an iData array.
     */
    protected IData[] persistConditions()
    {
        // Null conditions persist as null, and buildConditions turns that back into null
        // conditions.
        if (conditions == null)
        {
            return (IData[])null;
        }

        // populate idata.
        IData[] data = new IData[conditions.length];

        for (int i = 0; i < conditions.length; i++)
        {
            data[i] = IDataFactory.create();
            IDataCursor dc = data[i].getCursor();
            // The literals "type" and "data" equal KEY_CONDITION_TYPE and KEY_CONDITION_DATA. They
            // must match what buildConditions reads back.
            dc.insertAfter("type", conditions[i].getType());
            dc.insertAfter("data", conditions[i].getAsData());
            dc.destroy();
        }

        return data;
    }


    /**
     * Build trigger conditions from idata.
     */
    public void buildConditions(IData[] data)
    {
        // Null input and empty input both leave conditions null rather than an empty array.
        if (data == null || data.length == 0)
        {
            conditions = null;
            return;
        }

        List list = new ArrayList();
        for (int i = 0; i < data.length; i++)
        {
            IDataCursor dc = data[i].getCursor();
            String type = (String) IDataUtil.get(dc, "type");
            ConditionFactory fac = ConditionFactory.getInstance(type);
            // Entries whose type has no factory are skipped without error, so the rebuilt array
            // can be shorter than the input, or even empty.
            if (fac == null)
            {
                dc.destroy();
                continue;
            }
            // An entry whose data value is missing or null is dropped in the same way.
            if (dc.first("data") != false && dc.getValue() != null)
            {
                IData condData = (IData) dc.getValue();
                list.add(fac.create(condData));
            }
            else
            {
                dc.destroy();
                continue;
            }
        }

        // Input order is kept, which preserves the match priority used by resolveServiceName.
        setConditions((ICondition[]) list.toArray(new ICondition[0]));
    }


    /**
     * Get trigger as idata.
     */
    public IData getAsData()
    {
        // Trigger settings are nested as one IData under KEY_TRIGGER inside the base node data,
        // which is where setFromData reads them.
        IData data = super.getAsData();
        IData localInfo = IDataFactory.create();
        IDataCursor dc = localInfo.getCursor();

        // set in idata.

        dc.insertAfter(KEY_CONCURRENCY, (new Boolean(isConcurrent)).toString());
        // Scalars are stored as strings and parsed back by setFromData with parseInt, parseLong
        // and Boolean.valueOf.
        dc.insertAfter(KEY_ORDERING, (new Integer(ordering)).toString());
        dc.insertAfter(KEY_AUDIT_OPTION, (new Integer(auditOption)).toString());
        dc.insertAfter(KEY_AUDIT_SETTINGS, auditSettings.getAsData());
        dc.insertAfter(KEY_CONDITIONS, persistConditions());

        // Redelivery max and delay are grouped in their own nested IData under KEY_REDELIVERY.
        IData redelivery = IDataFactory.create();
        IDataCursor dc1 = redelivery.getCursor();

        dc1.insertAfter(KEY_REDELIVERY_MAX,
            (new Integer(deliveryMax)).toString());
        dc1.insertAfter(KEY_REDELIVERY_INTERVAL,
            (new Long(redeliveryDelay)).toString());
        dc1.destroy();
        dc.insertAfter(KEY_REDELIVERY, redelivery);
		dc.insertAfter(KEY_TRANSPORT_ACK_SIZE, (new Integer(transportAckSize)).toString());
        dc.insertAfter(KEY_DELIVERY_FLAG, (new Boolean(canDeliver)).toString());
        dc.insertAfter(KEY_EXECUTE_FLAG, (new Boolean(canExecute)).toString());
        dc.insertAfter(KEY_JOIN_TIMEOUT, (new Long(joinTimeout)).toString());
        dc.insertAfter(KEY_DOC_PREFETCH_MAX, String.valueOf(docsPrefetchMax));
        dc.insertAfter(KEY_DOC_PREFETCH_MIN, String.valueOf(docsPrefetchMin));
        // Stored as held, even for a trigger that is not concurrent. On load it becomes 1 unless
        // the trigger is concurrent.
        dc.insertAfter(KEY_MAX_CONCURRENT_THREADS, String.valueOf(maxConcurrentThreads));
        dc.insertAfter(KEY_IN_DOUBT_DETECTION, String.valueOf(inDoubtDetection));
        dc.insertAfter(KEY_RESOLVE_WITH_HISTORY, String.valueOf(resolveWithHistory));
        dc.insertAfter(KEY_RESOLUTION_HISTORY_TTL, String.valueOf(resolutionHistoryTTL));

        // Omitted when unset; on load, a missing key yields a null resolver name.
        if (resolverSvcName != null)
        {
            dc.insertAfter(KEY_RESOLVER_SVCNAME, resolverSvcName.getFullName());
        }

        // Persisted so that the id survives reload and renaming. Without it, setFromData derives a
        // new id from the current name.
        dc.insertAfter(KEY_UNIQUE_ID, uniqueId);
        dc.destroy();
        dc = data.getCursor();

        // insert local data in data
        dc.insertAfter(KEY_TRIGGER, localInfo);

        return data;
    }


    /**
     * Set trigger from idata.
     */
    public void setFromData(IData data)
    {
        // Runs first so that defaults exist even when data is null.
        init();

        if (data == null)
            return;

        // Runs before uniqueId may be regenerated below, so a generated id uses whatever name this
        // call leaves.
        super.setFromData(data);

        // Audit settings are reset on every load, even when KEY_TRIGGER is missing.
        auditSettings = new AuditSettings();   // Set default audit options
        IData localInfo;
        IDataCursor dc = data.getCursor();
        // If KEY_TRIGGER is absent, every trigger field except auditSettings keeps its current
        // value, because init() only applies defaults on its first call.
        if (dc.first(KEY_TRIGGER) != false)
        {

            // get local idata info
            localInfo = (IData) dc.getValue();
            dc.destroy();
            dc = localInfo.getCursor();

            // set instance fields

            if (dc.first(KEY_CONCURRENCY) != false && dc.getValue() != null)
                isConcurrent = (Boolean.valueOf((String) dc.getValue())).booleanValue();
            else
                isConcurrent = false;

            // Parsed without the range check that setOrderingMode applies. A non-numeric string
            // throws NumberFormatException.
            if (dc.first(KEY_ORDERING) != false && dc.getValue() != null)
                ordering = Integer.parseInt((String) dc.getValue());
            else
                ordering = OrderingMode.NONE;

            // Assigned directly, bypassing the 0..1 check in setAuditOption.
            if (dc.first(KEY_AUDIT_OPTION) != false && dc.getValue() != null)
                auditOption = Integer.parseInt((String) dc.getValue());
            else
                auditOption = 0;

            if (dc.first(KEY_AUDIT_SETTINGS) != false && dc.getValue() != null)
                auditSettings.setFromData((IData) dc.getValue());

            // A key that is present with a null value reaches buildConditions as null and leaves
            // conditions null.
            if (dc.first(KEY_CONDITIONS) != false)
                buildConditions((IData[]) dc.getValue());
            else
                setConditions(null);

            // When the redelivery group is missing, deliveryMax and redeliveryDelay keep their
            // current values instead of being reset to their defaults.
            if (dc.first(KEY_REDELIVERY) != false)
            {
                IDataCursor dc1 = ((IData) dc.getValue()).getCursor();
                if (dc1.first(KEY_REDELIVERY_MAX) != false && dc1.getValue() != null)
                    deliveryMax = Integer.parseInt((String) dc1.getValue());
                else
                    deliveryMax = DEFAULT_DELIVERY_MAX;

                if (dc1.first(KEY_REDELIVERY_INTERVAL) != false &&
                    dc1.getValue() != null)
                {
                    redeliveryDelay = Long.parseLong((String) dc1.getValue());
                }
                else
                    redeliveryDelay = DEFAULT_DELAY_INTERVAL;
                dc1.destroy();
            }

			if (dc.first(KEY_TRANSPORT_ACK_SIZE) != false && dc.getValue() != null)
				transportAckSize = Integer.parseInt((String)dc.getValue());
			else
				transportAckSize = DEFAULT_TRANSPORT_ACK_SIZE;

            if (dc.first(KEY_DELIVERY_FLAG) != false && dc.getValue() != null)
                canDeliver = Boolean.valueOf((String) dc.getValue());
            else
                canDeliver = true;

            if (dc.first(KEY_EXECUTE_FLAG) != false && dc.getValue() != null)
                canExecute = Boolean.valueOf((String) dc.getValue());
            else
                canExecute = true;

            if (dc.first(KEY_JOIN_TIMEOUT) != false && dc.getValue() != null)
                joinTimeout = Long.parseLong((String) dc.getValue());
            else
                joinTimeout = DEFAULT_JOIN_TIMEOUT;

            if (dc.first(KEY_DOC_PREFETCH_MAX) != false && dc.getValue() != null)
                docsPrefetchMax= Integer.parseInt((String) dc.getValue());
            else
                docsPrefetchMax = DEFAULT_DOC_PREFETCH_MAX;

            if (dc.first(KEY_DOC_PREFETCH_MIN) != false && dc.getValue() != null)
                docsPrefetchMin= Integer.parseInt((String) dc.getValue());
            else
                docsPrefetchMin = DEFAULT_DOC_PREFETCH_MIN;

            // This depends on isConcurrent having been read above. A trigger that is not
            // concurrent always gets exactly one thread, whatever value is stored.
            if (isConcurrent)
            {
                if (dc.first(KEY_MAX_CONCURRENT_THREADS) != false && dc.getValue() != null)
                    maxConcurrentThreads = Integer.parseInt((String) dc.getValue());
                else
                    maxConcurrentThreads = DEFAULT_MAX_CONCURRENT_THREADS;
            }
            else
                maxConcurrentThreads = 1;
           
            if (dc.first(KEY_IN_DOUBT_DETECTION) != false && dc.getValue() != null)
                inDoubtDetection = Boolean.valueOf( (String)dc.getValue());
            else
                inDoubtDetection = false;

            if (dc.first(KEY_RESOLVE_WITH_HISTORY) != false && dc.getValue() != null)
                resolveWithHistory= (Boolean.valueOf((String) dc.getValue())).booleanValue();
            else
                resolveWithHistory = false;

            if (dc.first(KEY_RESOLUTION_HISTORY_TTL) != false && dc.getValue() != null)
                this.resolutionHistoryTTL= Long.valueOf((String) dc.getValue());
            else
                resolutionHistoryTTL = DEFAULT_RESOLUTION_HISTORY_TTL;

            if (dc.first(KEY_RESOLVER_SVCNAME) != false && dc.getValue() != null)
                resolverSvcName = NSName.create((String) dc.getValue());
            else
                resolverSvcName = null;
            
            // A stored id takes precedence over one derived from the name, so a renamed trigger
            // keeps its id until regenerateUniqueId is called.
            if (dc.first(KEY_UNIQUE_ID) != false && dc.getValue() != null)
                uniqueId = (String)dc.getValue();
            else
                uniqueId = generateUniqueId();

            dc.destroy();
        }
    }


    /**
      * Generate new uniqueId value.
      */
    public void regenerateUniqueId()
    {
        // Replaces the stored id with one derived from the current name, for example after a
        // rename.
        uniqueId = generateUniqueId();
    }

    /**
     * Generate a uniqueId value by taking digest of
     * triggerName.
     */
    protected String generateUniqueId()
    {
		try
        {
            // The id is Base64 of a digest of the full name's network bytes, so two triggers with
            // the same full name get the same id.
            NSName triggerName = getNSName();

            if (triggerName != null)
            {
                return new String(Base64.encode(Util.getDigest(EncUtil.getNetBytes(triggerName.getFullName()))));
            }
            else
            {
                // Null when the node has no name yet.
                return null;
            }
        }
        catch (NullPointerException npe)
        {
            // A NullPointerException anywhere in the derivation yields null without logging. Other
            // exceptions are logged as critical and also yield null.
            return null;
        }
        catch (Exception e)
        {
            JournalLogger.logCritical(5, Debug2.FAC_NS, e.getMessage());
            return null;
        }
    }
}
