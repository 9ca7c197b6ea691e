/*
 * Builds one journal entry, turns it into a timestamped text message, and converts it to and from
 * an IData document. Parameters are copied when the entry is built: strings, numbers and dates are
 * kept, and other values become strings. getMessage looks up the text in a resource bundle under a
 * key made from major and minor, falls back to the default text, then formats it with the
 * parameters. The product id, major, minor and level are added as a bracketed message id.
 * getAsData and setFromData share the key constants below, with PARMCOUNT sizing the parameter
 * array.
 */
package com.wm.app.log.impl.basic;

import com.wm.app.log.JournalLogData;
import com.wm.app.log.JournalLogEntry;
import com.wm.data.IData;
import com.wm.data.IDataCursor;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** 
 * Declares the Basic Log Entry
 */ 

public class BasicLogEntry
	extends JournalLogEntry
{
	
	
	public static final String TIME = "logTime";
	public static final String BUNDLENAME = "logBundle";
	public static final String PRODID = "logProdId";
	public static final String MAJOR = "logMajor";
	public static final String MINOR = "logMinor";
	public static final String LEVEL = "logLevel";
	public static final String DFLTMSG = "logDfltMsg";
	public static final String PARMCOUNT = "logParmcnt";
	public static final String PARM = "logParm";

	public static final String DFLTDATEFORMAT = "yyyy-MM-dd HH:mm:ss z";
	/**
	 * SimpleDateFormat is not thread-safe, so this single instance shared by every entry is used
	 * only while holding its own lock.
	 */
	private static SimpleDateFormat _defaultDf = new SimpleDateFormat(DFLTDATEFORMAT);
	
	private static final String[] LEVELSUFFIX = { "C", "E", "W", "I", "D", "V" };
	
	/**
	 * Creation time in milliseconds; getTimestamp formats it, and setFromData may overwrite it.
	 */
	private Long _time = new Long(System.currentTimeMillis());
	private String _bundle;
	private String _productId;
	private Integer _major;
	private Integer _minor;
	private Integer _level;
	private String _dfltTxt;
	private Object[] _parms;

	private String _systemId;

	private boolean _lookupByMajor;
	
	public BasicLogEntry( )
	{
		this(null,null,0,0,0,null,null);
	}
	
	public BasicLogEntry(String bundle, String productId, int majorCode,
		int minorCode, int level, String dfltTxt, Object[] parms)
	{
		this(bundle,productId,majorCode,minorCode,level,dfltTxt,parms,true);
	}

	public BasicLogEntry(String bundle, String productId, int majorCode,
		int minorCode, int level, String dfltTxt, Object[] parms,
		boolean lookupByMajor)
	{
		_bundle = bundle;
		_productId = productId;
		_major = new Integer(majorCode);
		_minor = new Integer(minorCode);
		// _level must be set before cloneArray runs, because cloneArray reads it to decide whether
		// a Throwable becomes a stack trace.
		_level = new Integer(level);
		_dfltTxt = dfltTxt;
		_parms = cloneArray(parms);
		_lookupByMajor = lookupByMajor;
	}

	public String getSystemId(){
		return _systemId;
	}

	public String getBundleBase()
	{
		return _bundle;
	}

	public String getProductId()
	{
		return _productId;
	}

	public int getMajor()
	{
		return _major.intValue();
	}
	
	public int getMinor()
	{
		return _minor.intValue();
	}
	
	public int getLevel()
	{
		return _level.intValue();
	}
	
	public String getDefaultText()
	{
		return _dfltTxt;
	}
	
	public Object[] getParms()
	{
		return _parms;
	}
	
	public String getMessage(Locale loc, ClassLoader ldr, DateFormat df) 
	{
		ResourceBundle bundle = null;
		String msg = null;

		if (loc == null)
			loc = Locale.getDefault();

		try
		{
			if (_bundle != null)
			{
				if (ldr == null)
					bundle = ResourceBundle.getBundle(_bundle,loc);
				else
					bundle = ResourceBundle.getBundle(_bundle,loc,ldr);

				// For a missing bundle or key, getBundle and getString throw
				// MissingResourceException; it is swallowed, so msg stays null and the default
				// text is used.
				msg = bundle.getString(getBundleKey());
			}
		}
		catch (MissingResourceException e)
		{
		}
		if (msg == null)
		{		
			// If the default text is also null, msg stays null and format builds a text that lists
			// the parameters.
			if (_dfltTxt != null)
			{
				msg = new StringBuffer().append("Message not found in \"").
					append(_bundle).append("\". ").append(_dfltTxt).toString();
			}
		}

		return new String(new StringBuffer().append(getTimestamp(df)).
			append(" ").append(format(msg)).toString());
	}

	public IData getAsData()
	{
		IData data = JournalLogData.create();
		IDataCursor cursor = data.getCursor();
		int iParms;
		if (_parms != null)
			iParms = _parms.length;
		else
			iParms = 0;
		// PARM is inserted once per parameter, in order; setFromData relies on PARMCOUNT to size
		// the array and on that order to fill it.
		cursor.insertAfter(TIME,_time);
		cursor.insertAfter(BUNDLENAME,_bundle);
		cursor.insertAfter(PRODID,_productId);
		cursor.insertAfter(MAJOR,_major);
		cursor.insertAfter(MINOR,_minor);
		cursor.insertAfter(LEVEL,_level);
		cursor.insertAfter(DFLTMSG,_dfltTxt);
		cursor.insertAfter(PARMCOUNT,new Integer(iParms));
		for (int i=0; i<iParms; i++)
			cursor.insertAfter(PARM,_parms[i]);
		
		cursor.destroy();
		return data;
	}

	public void setFromData(IData data)
	{
		IDataCursor cursor = data.getCursor();
		int cnt=0;
		int i=0;

		// The count is read before the walk so the array exists before the first PARM is met; with
		// a count of 0, PARM values are skipped.
		if (cursor.first(PARMCOUNT) == true)
			cnt = ((Integer)cursor.getValue()).intValue();
		if (cnt>0)
			_parms = new Object[cnt];
		else
			_parms = null;

		// Keys absent from data leave the current field values unchanged; _lookupByMajor and
		// _systemId are not part of the document.
		for (boolean rc = cursor.first(); rc; rc = cursor.next())
		{
			String key = cursor.getKey();
			if (key.equals(TIME))
				_time = (Long)cursor.getValue();
			else if (key.equals(BUNDLENAME))
				_bundle = (String)cursor.getValue();
			else if (key.equals(PRODID))
				_productId = (String)cursor.getValue();
			else if (key.equals(MAJOR))
				_major = (Integer)cursor.getValue();
			else if (key.equals(MINOR))
				_minor = (Integer)cursor.getValue();
			else if (key.equals(LEVEL))
				_level = (Integer)cursor.getValue();
			else if (key.equals(DFLTMSG))
				_dfltTxt = (String)cursor.getValue();
			else if ((key.equals(PARM))
				&& (_parms != null))
				_parms[i++] = cursor.getValue();
		}
		cursor.destroy();
		return;
	}

	private Object[] cloneArray(Object[] src)
	{
		if (src == null)
			return null;
		int len = src.length;
		Object[] copy = new Object[len];
		Object o;
		for (int i = 0; i < len; i++)
		{
			/* Keep immutable values, convert everything else to strings */
			o = src[i];
			if ((o instanceof String)
				|| (o instanceof Number)
				|| (o instanceof Date))
			{
				copy[i] = o;
			}
			else if ((o instanceof Throwable)
				&& (_level.intValue() >= LEVEL_DEBUG))
			{
				/* Add stack trace */
				copy[i] = getStackTrace((Throwable)o);
			}
			else if (o == null)
				copy[i] = "";
			else
				copy[i] = o.toString();
		}
		return copy;
	}
	
	private String getStackTrace(Throwable t)
	{
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	private String format(String msgformat)
	{
		String s = null;
		MessageFormat mf;
		StringBuffer sb;
		int iParms;

		if (_parms == null)
			iParms = 0;
		else
			iParms = _parms.length;
		try
		{
			if (msgformat != null)
			{
				mf = new MessageFormat(msgformat);
				// With a product id, the message id is prefixed; for product BAL, major 1, minor
				// 1, level 1 this gives "[BAL.0001.0001E] text".
				if (_productId == null)
					s = mf.format(_parms);
				else
				{
					sb = new StringBuffer();
					sb.append(getMessageId());
					sb.append(" ");
					sb.append(mf.format(_parms));
					s = sb.toString();
				}
			}
		}
		catch (Exception e)
		{
			// If the pattern cannot be parsed or formatted, the raw text is used without parameter
			// substitution.
			if (msgformat != null)
			{
				if (_productId == null)
					s = msgformat;
				else
					s = new StringBuffer().append(getMessageId()).append(" ").
						append(msgformat).toString();
			}
		}

		if (s == null)
		{
			// didn't find message or it couldn't be formatted correctly
			sb = new StringBuffer();
			sb.append(getMessageId());
			sb.append("  Message not found in \"");
			sb.append(_bundle);
			sb.append("\".");
			// Builds a pattern such as " 0={0} 1={1}" for two parameters, so every parameter value
			// still appears in the message.
			for (int i=0; i<iParms; ++i)
			{
				sb.append(" ");
				sb.append(i);
				sb.append("={");
				sb.append(i);
				sb.append("}");
			}
			mf = new MessageFormat(sb.toString());
			s = mf.format(_parms);
		}

		return s; 
	}
	
	private String getBundleKey()
	{
		// Major 0, minor 1 gives key "0.1"; without lookup by major the key is just "1".
		if (_lookupByMajor)
			return new String(
				new StringBuffer().append(_major).append(".").append(_minor).toString());
		else
			return new String(
				new StringBuffer().append("").append(_minor).toString());
	}
	
	private String getMessageId()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		sb.append(_productId);
		sb.append(".");
		appendIntPadded(sb,_major,4);
		sb.append(".");
		appendIntPadded(sb,_minor,4);

		int lev;
		if ((lev = _level.intValue()) <= LEVEL_DEBUG)
			sb.append(LEVELSUFFIX[lev]);
		else
		{
			sb.append(LEVELSUFFIX[LEVEL_VERBOSE1]);
			sb.append(lev-LEVEL_VERBOSE1+1);
		}

		sb.append("]");

		return new String(sb);
	}
	
	private void appendIntPadded(StringBuffer sb, Integer in, int width)
	{
		String s = in.toString();
		int i;
		
		// Pads with zeros on the left to the width; 7 at width 4 becomes "0007", and values
		// already that long are appended as they are.
		i = width-s.length();
		if (i > 0)
		{
			while (i-- > 0)
				sb.append('0');
		}
		sb.append(s);
	}

	private String getTimestamp(DateFormat df)
	{
		String ret = null;

		if (df != null)
		{
			try
			{
				ret = df.format(new Date(_time.longValue()));
			}
			catch (Exception e)
			{
			}
		}
		
		// A null or failing caller format falls back to the shared default pattern.
		if (ret==null)
		{
			synchronized (_defaultDf)
			{
				ret = _defaultDf.format(new Date(_time.longValue()));
			}
		}
		
		return ret;
	}
}
