package com.wm.util.queue;

import com.wm.util.LocalizedException;

/**
 * Exception object that represents an error in ValuesHash
 */
public class ValuesHashException extends LocalizedException
{
    Exception ex;
    /**
     * gStale is false after the message and chained-exception constructors. The bundle
     * constructors leave it at the field default, which is also false.
     */
    boolean gStale;

    /**
     * Constructor for ValuesHashException
     * @param msg Error message
     */
    public ValuesHashException( String msg )
    {
        super(msg);
        gStale = false;
    }

    /**
     * Constructor for ValuesHashException
     * @param ex Chained exception
     */
    public ValuesHashException( Exception ex )
    {
        // The chained exception's toString becomes the message, and the exception itself is kept
        // for getTrappedException.
        super(ex.toString());
        this.ex = ex;
        gStale = false;
    }

    public ValuesHashException( Class bundleClass, String bundleKey,
                                String sourceId, String parameter )
    {
        // These constructors do not set ex, so getTrappedException returns null for bundle-based
        // exceptions.
        super(bundleClass, bundleKey, sourceId, parameter);
    }

    public ValuesHashException( Class bundleClass, String bundleKey,
                                String sourceId )
    {
        super(bundleClass, bundleKey, sourceId);
    }

    public ValuesHashException( Class bundleClass, String bundleKey,
                                String sourceId, Object[] subs )
    {
        super(bundleClass, bundleKey, sourceId, subs);
    }

    
    /**
     * Sets staleness of this ValuesHashException
     */
    public void setStaleData()
    {
        // There is no way to clear the flag once it is set.
        gStale = true;
    }
    
    /**
     * Gets the RootCause of this ValuesHashException
     * @return Exception A chained Exception
     */
    public Exception getTrappedException()
    {
        // This is null unless the Exception constructor was used.
        return ex;
    }
    
    /**
     * Returns true if ValuesHash instance that received
     * this exception is no longer trustworthy
     */
    public boolean isStaleData()
    {
        return gStale;
    }

}
