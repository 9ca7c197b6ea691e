package com.wm.msg;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.lang.flow.MalformedExpressionException;
import com.wm.util.coder.IDataBinCoder;

import java.io.ByteArrayInputStream;
import java.util.Locale;

/**
 * Wraps a filter expression that, when evaluated, decides whether or not a given
 * message is selected.
 */
public class Filter 
{
    // ----------------------------------------------------------------------
    // Instance data
    // ----------------------------------------------------------------------

    /**
     * Filter expression
     */
    protected String filterSource;

    // ----------------------------------------------------------------------
    // Construction
    // ----------------------------------------------------------------------

    /**
     * Constructs a new Filter with the specified expression.
     *
     * @param       source  the filter expression.
     */
    public Filter(String source)
    {
        filterSource = source;
    }



    // ----------------------------------------------------------------------
    // Public Methods
    // ----------------------------------------------------------------------

    /**
     * Evaluate this filter against an <code>IMessage</code> and return whether
     * or not it is selected.
     *
     * @param       msg     the message to test.
     * @return      true if this message is selected by this filter, false otherwise.
     */
    public boolean selects(IMessage msg)
    {
        return selects(msg, null);
    }

    /**
     * Evaluate this filter against an <code>IMessage</code> and return whether
     * or not it is selected. An empty or missing filter selects every message.
     *
     * @param       msg     the message to test.
     * @param       locale  a <code>Locale</code> is a handle for a specific locale. The handle will 
     * 							be used by the expression evaluator to interpret any data structures
     * 							(such as dates) that are dependent on locale.
     * @return      true if this message is selected by this filter, false otherwise.
     */
    public boolean selects(IMessage msg, Locale locale)
    {
		boolean selected = false;
		
		// A null or zero-length expression short-circuits before the message is touched, so msg
		// may even be null here and every message is selected.
		if ((this.filterSource == null) || (this.filterSource.length() == 0)) 
	 	{
		    return true;
		}
		
		try 
		{
		    // Get the document in the message and create the IData object.
		    Object storedData = msg.getData();
		    IData documentData = null;
		    
		    // A message with no data is evaluated against an empty IData rather than rejected, so
		    // the expression still decides.
		    if (storedData == null) 
		    {
		    	documentData = IDataFactory.create();
		    }
		    else if (storedData instanceof byte[]) 
		    {
		    	// Data stored as bytes is decoded back to an IData.
				try 
				{
				    byte[] b = (byte[]) storedData;
				    IDataBinCoder coder = new IDataBinCoder();
				    ByteArrayInputStream bis = new ByteArrayInputStream(b);
				    // If decoding throws, documentData stays null and the evaluator is skipped,
				    // leaving the result false.
				    documentData = coder.decode(bis);
				    // release the references to the byte array
				    b = null;
				    // Closing the stream on a byte array releases no outside resource; it only
				    // drops the reference along with b.
				    bis.close();
				    bis = null;
				}
				catch (Exception e) 
				{
				    // undecodable data leaves the message unselected
				}
		    }
		    else if (storedData instanceof IData) 
		    {
				// Data already stored as an IData.
				documentData = (IData) storedData;
		    }
		    
	    	// Data of any type other than byte[] or IData also leaves documentData null, so such
	    	// messages are never selected.
	    	if (documentData != null) 
	    	{
		   		// A null locale is passed straight through from the one-argument overload.
		   		selected = com.wm.lang.flow.ExpressionEvaluator.evalToBoolean(filterSource, documentData, locale);
		    }
		}
		catch (MalformedExpressionException meep) 
		{
		    // a malformed expression selects nothing
		}
		
		return selected;
    }

    /**
     * <code>getSource()</code> returns the filter pattern that this filter is using as
     * its source for making its decisions as to selecteions or not.
     *
     * @return String the filter pattern
     */
    public String getSource()
    {
        return filterSource;
    }

    /**
     * <code>setSource()</code> sets the filter pattern that this filter is using as
     * its source for making its decisions as to selecteions or not.
     *
     * @param filter a <code>String</code> representing the new filter pattern to use.
     */
    public void setSource(String filter)
    {
        this.filterSource = filter;
    }

    /**
     * <code>equals()</code> tests this filter against the specified filter to see if 
     * they have the same filter expression.
     *
     * @param other a <code>Filter</code> to compare with the current Filter
     * @return a <code>boolean</code> indicating whether or not the Filter passed in is the same or not.
     */
    public boolean equals(Filter other)
    {
        // Throws NullPointerException when this filter's source is null; this overloads equals
        // rather than overriding equals(Object), so collections and hashing do not use it.
        return filterSource.equals(other.filterSource);
    }
}
