package com.wm.driver.comm.b2b.http;

import com.wm.io.comm.CommException;
import com.wm.io.comm.ILink;
import com.wm.io.comm.ILinkFactory;
import com.wm.io.comm.ILinkParameters;
import com.wm.io.comm.ILinkServer;
import com.wm.io.comm.IMessageHandler;
import com.wm.util.comm.LinkParameters;

import java.util.Hashtable;

/**
* HTTPLink factory implementation
*/
public class HTTPLinkFactory implements ILinkFactory
{
    /** list of registered command handlers */
    protected Hashtable handlers = new Hashtable(20);

    /** singleton instance */
    private static HTTPLinkFactory instance = new HTTPLinkFactory();


    /** Forbidden constructor - use {@link #create} */
    private HTTPLinkFactory() {}

    /**
    * Get the singleton instance.
    * @return an instance of this class
    */
    public static HTTPLinkFactory create()
    {
        // There is one shared factory, so every caller shares the handler table below.
        return instance;
    }

    /**
	* Open link.
    * @param url link info containing host, port, userId, password, locale
    * @return The link implementation
	* @throws CommException unable to open link
    * @see ILinkFactory#openLink(com.wm.io.comm.ILinkParameters)
	*/
    public ILink openLink(ILinkParameters url) throws CommException
    {
        // Each call opens a new plain HTTPLink. The parameters must be a LinkParameters, or the
        // cast throws ClassCastException.
        return new HTTPLink((LinkParameters)url);
    }

    /**
	* Link servers are not supported.
	* @param url link info
    * @return always null
	* @throws CommException unable to open link
    * @see ILinkFactory#startLinkServer(com.wm.io.comm.ILinkParameters)
	*/
    public ILinkServer startLinkServer(ILinkParameters url) throws CommException
    {
        // stub
        return null;
    }

    /**
    * Get description of this link factory.
    * @return always null
    * @see ILinkFactory#getDescription()
    */
    public String getDescription()
    {
        // stub
        return null;
    }


    /**
	* Get information about supported link parameters.
    * @return always null
    * @see ILinkFactory#getSupportedParameters()
    */
    public String[][] getSupportedParameters()
    {
        // stub
        return null;
    }


    /**
     * Register a command handler, or remove it when the handler is null.
	 * @param cmd The command
     * @param handler the handler, or null to remove
     * @see ILinkFactory#registerCommand(String, com.wm.io.comm.IMessageHandler)
     */
    public void registerCommand(String cmd, IMessageHandler handler)
    {
        // Hashtable accepts no null keys, so a null cmd throws NullPointerException in either
        // branch.
        if (handler != null)
            handlers.put(cmd, handler);
        else
            handlers.remove(cmd);
    }


    /** get list of handlers */
    public Hashtable getRegisteredHandlers()
    {
        // Returns the live table, so changes made by the caller affect the factory.
        return handlers;
    }

}
