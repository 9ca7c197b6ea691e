package com.wm.util.queue;

import com.wm.util.LocalizedException;

public class QueueException extends LocalizedException
{

    /**
     * Holds the wrapped exception only when built from an Exception; otherwise null.
     */
    Exception ex;
    
    /**
     * constructor
     *
     * @param localizedErrorMessage a localized error message
     */
    public QueueException(String localizedErrorMessage)
    {
        super(localizedErrorMessage);
    }

    /**
     * constructor
     *
     * @param ex the exception to wrap
     */
    public QueueException(Exception ex)
    {
        // The message is the wrapped exception's toString, which includes its class name.
        super(ex.toString());
        this.ex = ex;
    }
    
    /**
     * constructor
     *
     * @param bundle the resource bundle for the exception
     * @param key the resource bundle key
     * @param sourceId the source identifier
     * @param parameter a argument for the resource bundle key
     */
    public QueueException(Class bundle, String key, String sourceId, String parameter)
    {
        super(bundle, key, sourceId, parameter);
    }

    /**
     * constructor
     *
     * @param bundle the resource bundle for the exception
     * @param key the resource bundle key
     * @param sourceId the source identifier
     */
    public QueueException(Class bundle, String key, String sourceId)
    {
        super(bundle, key, sourceId);
    }

    /**
     * constructor
     *
     * @param bundle the resource bundle for the exception
     * @param key the resource bundle key
     * @param sourceId the source identifier
     * @param parameters an array with the arguments for the bundle key
     */
    public QueueException(Class bundle, String key, String sourceId, Object[] parameters)
    {
        super(bundle, key, sourceId, parameters);
    }

    /**
     * Returns the exception passed to the wrapping constructor, or null for the other
     * constructors.
     */
    public Exception getTrappedException()
    {
        return ex;         
    }//end getTrappedException
       
}//end QueueException
