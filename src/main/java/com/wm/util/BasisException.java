package com.wm.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataPortable;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * <code>BasisException</code> is an exception whose message is looked up
 * by id in a resource bundle and formatted with error code, reason code
 * and parameters. It can wrap another exception.
 */
public class BasisException extends java.lang.Exception
    implements IDataPortable
{

    /**
     * These keys name the fields in the IData form built by getAsData and read by setFromData;
     * changing one breaks data created under the old key.
     */
    public static final String ID           = "exId";
    public static final String BUNDLENAME   = "exBundle";
    /**
     * PARM is written once per parameter, in order, so several entries share one key.
     */
    public static final String PARMCOUNT    ="exParmcnt";
    public static final String PARM          = "exParm";
    public static final String  ERRORCODE   = "exError";
    public static final String  REASONCODE  = "exReason";
    public static final String DFLTMSG      = "exDfltMsg";
    public static final String WRAPPED      = "exWrapped";


    protected String            _id; // well-known id
    protected String            _bundleName; // fully qualified name of bundle
    protected Integer           _errorCode;
    protected Integer           _reasonCode;
    protected String            _dfltMsg;
    protected String[]          _parms;

    /**
     * Stored in a field of its own, not the Throwable cause; only this class's printStackTrace and
     * format use it.
     */
    protected Throwable         _wrappedExcpt=null;


    /** Empty constructor: default
     */
    public BasisException(){
        this(null, null, 0, 0, (String[]) null, (String) null);
    }

    /** id, bundle only
     */
    public BasisException(String id, String bundle)
    {
        this(id, bundle, 0, 0, (String[]) null, (String) null);
    }


    /** id, bundle, error code, reason code only
     */
    public BasisException(String id, String bundle, int errorCode,
        int reasonCode)
    {
        this(id, bundle, errorCode, reasonCode, (String[]) null, (String) null);
    }


    /** id, bundle, parms only
     */
    public BasisException(String id, String bundle, String[] parms)
    {
        this(id, bundle, 0, 0, parms, (String) null);
    }

    /** id, bundle, error code, reason code, parms only
     */
    public BasisException(String id, String bundle, int errorCode,
        int reasonCode, String[] parms)
    {
        this(id, bundle, errorCode, reasonCode, parms, (String) null);
    }


    /** id, bundle, default msg only
     */
    public BasisException(String id, String bundle, String dfltMsg)
    {
        this(id, bundle, 0, 0, (String[]) null, dfltMsg);
    }

    /** id, bundle, parms, default msg only
     */
    public BasisException(String id, String bundle, String[] parms,
        String dfltMsg)
    {
        this(id, bundle, 0, 0, parms, dfltMsg);
    }


    /** id, bundle, ec, rc, parms, dflt msg all
     */
    public BasisException(String id, String bundle, int errorCode,
        int reasonCode, String[] parms, String dfltMsg)
    {
        _id             = id;
        _bundleName     = bundle;
        _parms          = parms;
        // Codes are always boxed, so the accessors and format never see a null here, unless
        // setFromData installs one.
        _errorCode      = new Integer(errorCode);
        _reasonCode     = new Integer(reasonCode);
        _dfltMsg        = dfltMsg;
    }

    /** Exception wrapper: default
     */
    public BasisException(Throwable excpt)
    {
        this(null, null, 0, 0, (String[]) null, (String) null);
        _wrappedExcpt = excpt;
    }


    /** Exception, default msg only
     */
    public BasisException(String dfltMsg, Throwable excpt)
    {
        this(null, null, 0, 0, (String[]) null, dfltMsg);
        _wrappedExcpt = excpt;
    }


    /** id, bundle, excpt only
     */
    public BasisException(String id, String bundle, Throwable excpt)
    {
        this(id, bundle, 0, 0, (String[]) null, (String) null);
        _wrappedExcpt = excpt;
    }


    /** id, bundle, parms, exception only
     */
    public BasisException(String id, String bundle, String[] parms,
        Throwable excpt)
    {
        this(id, bundle, 0, 0, parms, (String) null);
        _wrappedExcpt = excpt;
    }


    /** id, bundle, default msg, exception only
     */
    public BasisException(String id, String bundle, String dfltMsg,
        Throwable excpt)
    {
        this(id, bundle, 0, 0, (String[]) null, dfltMsg);
        _wrappedExcpt = excpt;
    }


    /** id, bundle, parms, default msg, exception
     */
    public BasisException(String id, String bundle, String[] parms,
        String dfltMsg, Throwable excpt)
    {
        this(id, bundle, 0, 0, parms, dfltMsg);
        _wrappedExcpt = excpt;
    }


     /** id, bundle, error code, reason code, parms, default msg, exception
      * (everything)
     */
    public BasisException(String id,
        String bundle,
        int errorCode,
        int reasonCode,
        String[] parms,
        String dfltMsg,
        Throwable excpt)
    {
        this(id, bundle, errorCode, reasonCode, parms, dfltMsg);
        _wrappedExcpt = excpt;
    }


    /**
     * Return the id
     */
    public String getId() { return _id; }

    /**
     * Return the parameters
     */
    public String[] getParms() { return _parms; }


    /**
     * Return the error code
     */
    public int getErrorCode() { return _errorCode.intValue(); }


    /**
     * Return the rsn code
     */
    public int getReasonCode() { return _reasonCode.intValue(); }



    /**
     * Return the wrapped exception
     */
    public Throwable getWrappedException()
    {
        return (_wrappedExcpt);
    }

    /**
     * Set a wrapped exception
     */
    public void setWrappedException(Throwable excpt)
    {
        _wrappedExcpt = excpt;
    }


    /**
     * Return the formatted message
     */
    public String getMessage()
    {
        // Every overload ends in getMessage(Locale, ClassLoader).
        return (getMessage(Locale.getDefault()));
    }


    /**
     * Return the formatted message
     */
    public String getMessage(Locale loc)
    {
        return (getMessage(loc, null));
    }


    /**
     * Return the formatted message using the delegate <code>loader</code>.
     * This is useful if a different class loader is needed to load
     * a resource.
     */
    public String getMessage(ClassLoader loader)
    {
        return(getMessage(Locale.getDefault(), loader));
    }


    /**
     * Return the formatted message using the delegate
     * <code>loader</code>.  This is useful if a different
     * class loader is needed to load a resource.
     */
    public String getMessage(Locale loc, ClassLoader loader)
    {
        ResourceBundle b= null;
        String m        = null;
        try
        {
            // Without a bundle name, no lookup is made and the default message is used.
            if (_bundleName != null)
            {
                if (loader == null)
                    b = ResourceBundle.getBundle(_bundleName, loc);
                else
                    b = ResourceBundle.getBundle(_bundleName, loc, loader);
                // A missing bundle or a missing key both raise MissingResourceException, caught
                // below, and fall back to _dfltMsg, which may itself be null.
                m = b.getString(_id);
            }
        }
        catch (MissingResourceException sse){  }
        if (m == null)
            m = _dfltMsg;
        // m may be null here; format then builds a generic message.
        return (format(m));
    }


    /**
     * Print out a stack trace including the wrapped exception (if any)
     */
    public void printStackTrace()
    {
        // The wrapped trace is printed first, then this exception's own trace.
        if (_wrappedExcpt != null)
            _wrappedExcpt.printStackTrace();
        super.printStackTrace();
    }


    /**
     * Print out a stack trace including the wrapped exception
     * (if any) to the given {PrintStream}
     */
    public void printStackTrace(java.io.PrintStream str)
    {
        if (_wrappedExcpt != null)
            _wrappedExcpt.printStackTrace(str);
        super.printStackTrace(str);
    }


    /**
     * Print out a stack trace including the wrapped exception
     * (if any) to the given {PrintWriter}
     */
    public void printStackTrace(java.io.PrintWriter str)
    {
        if (_wrappedExcpt != null)
            _wrappedExcpt.printStackTrace(str);
        super.printStackTrace(str);
    }


    /**
     * Return an {@link com.wm.data.IData} representation of the class.
     * Note that a wrapped exception is stored under the
     * <code>WRAPPED</code> key but this data is not
     * internally expanded.
     */
    public IData getAsData()
    {
        // Order of insertion fixes the order PARM entries are read back, which becomes the
        // parameter order.
        IData data  = BasisExceptionData.create();
        IDataCursor cursor  = data.getCursor();
        int iParms  = 0;

        if (_parms != null)
            iParms = _parms.length;

        cursor.insertAfter(ID, _id);
        cursor.insertAfter(BUNDLENAME, _bundleName);
        cursor.insertAfter(ERRORCODE, _errorCode);
        cursor.insertAfter(REASONCODE, _reasonCode);
        cursor.insertAfter(DFLTMSG, _dfltMsg);
        cursor.insertAfter(WRAPPED, _wrappedExcpt);
        // The count is written even when zero, and always before the PARM entries.
        cursor.insertAfter(PARMCOUNT, new Integer(iParms));
        for (int i = 0; i < iParms; i++)
            cursor.insertAfter(PARM, _parms[i]);
        cursor.destroy();

        return (data);
    }


    /**
     * Set all the fields from the given {@link com.wm.data.IData}
     */
    public void setFromData(IData data)
    {
        IDataCursor cursor  = data.getCursor();
        int cnt = 0;

        // ! Must do this first since it determines whether or not we need
        //  to allocate a parms array  (!)
        if (cursor.first(PARMCOUNT))
        {
            // The count must be known before the scan so the array can be sized; PARM entries
            // found when the count is missing or zero are skipped.
            cnt = ((Integer) cursor.getValue()).intValue();
        }

        // i advances per PARM entry in cursor order. More PARM entries than the count would
        // overrun the array.
        int i = 0;
        if (cnt > 0) // if we have parms, allocate an array for 'em
            _parms = new String[cnt];

        for (boolean rc = cursor.first(); rc; rc = cursor.next())
        {
            String key = cursor.getKey();

            if (key.equals(BUNDLENAME))
            {
                _bundleName = (String) cursor.getValue();
            }
            else if (key.equals(ID))
            {
                _id = (String) cursor.getValue();
            }
            else if (key.equals(ERRORCODE))
            {
                _errorCode = (Integer) cursor.getValue();
            }
            else if (key.equals(REASONCODE))
            {
                _reasonCode = (Integer) cursor.getValue();
            }
            else if (key.equals(DFLTMSG))
            {
                _dfltMsg = (String) cursor.getValue();
            }
            else if (key.equals(WRAPPED))
            {
                // The stored object is put back as-is, not rebuilt.
                _wrappedExcpt = (Throwable) cursor.getValue();
            }
            else if (key.equals(PARM) && _parms != null)
            {
                // Keys not listed above are ignored.
                _parms[i++] = (String) cursor.getValue();
            }
        }
        cursor.destroy();
    }


    /**
     * Private method for formatting messages using things like
     * {@link java.text.MessageFormat}.
     *
     */
    private String format(String msgformat)
    {
        // Argument layout: error code at index 0, reason code at 1, parameter k at k + 2. Example:
        // codes 12 and 0 with parms {"p1","p2"} give {"12","0","p1","p2"}.
        String s        = null;
        int iParms      = 0;

        if (_parms != null)
            iParms = _parms.length;


        // Map the positional args to our arg array
        //   ec     --> 0
        //   rc     --> 1
        //   parm=0 --> 2
        //   parm=1 --> 3
        //   parm=N --> N + 2

        String[] oa = new String[iParms + 2]; // space for 2 + N
        oa[0]       = _errorCode.toString();
        oa[1]       = _reasonCode.toString();
        if (iParms > 0)
            System.arraycopy((Object) _parms, 0, (Object) oa, 2, iParms);

        MessageFormat mf    = null;

        if (msgformat != null)
        {
            // catch any exceptions incase the format is bad
            try
            {
                mf  = new MessageFormat(msgformat);
                // A non-null id is always shown as a "[id] " prefix.
                if (_id == null)
                    s = mf.format((Object) oa);
                else
                    s = "[" + _id +"] "+ mf.format((Object) oa);
            }
            catch (Exception e)
            {
                // If MessageFormat rejects the pattern, the raw text is used unformatted, still
                // prefixed with the id.
                if (msgformat != null)
                {
                    if (_id == null)
                        s = msgformat;
                    else
                        s = "[" + _id + "] " + msgformat;
                }
            }
        }

        // Reached only when there is no message text. Example: id X, bundle B, error code 12,
        // reason 0, parms {"p1"} give the pattern "[X] not found in "B". EC={0} 0={2}", formatted
        // as "[X] not found in "B". EC=12 0=p1".
        if (s == null)
        {
            StringBuffer    sb  = new StringBuffer();

            if (_id != null)
            {
                sb.append("[");
                sb.append(_id + "]");
            }

            if (_bundleName != null)
            {
                sb.append(" not found in \"");
                sb.append(_bundleName);
                sb.append("\".");
            }


            // Zero codes are left out of the generated pattern; they are still at indexes 0 and 1.
            if  (_errorCode.intValue() != 0)    // don't bother printing ec/rc's if they're 0
                sb.append(" EC={0}");

            if (_reasonCode.intValue() != 0)
                sb.append(" RC={1}");

            // print out any additional arguments
            for (int i = 0; i < iParms;)
            {
                sb.append(" ");
                // The label is the parameter's own index, while the placeholder is shifted by two
                // past the codes.
                sb.append(i);
                sb.append("={");
                sb.append(i + 2);       // NOTE **  Need to map across ec & rc.
                sb.append("}");
                i++;
            }
            mf  = new MessageFormat(sb.toString());
            s   = mf.format((Object) oa); // final message
        }

        // add the toString() of any wrapped exception
        if (_wrappedExcpt != null)
            s = s + " " + _wrappedExcpt.toString() + " ";

        return (s);
    }

    /**
     * Prints sample messages for manual checking, covering lookup, fallback, codes, wrapping and
     * the IData round trip.
     */
    public static void main(String[] argv)
    {
        // Test
        String id       = "ATGCORE-000001";
        String bun      = "TestBundle";
        String[] parms  = { "p1", "p2", "p3" };
        String dflt     = "Default message: ec={0} rc={1} parm1={2}, parm2={3}, parm3={4}";
        BasisException be   = new BasisException(null, null, "Dumb message...");
        System.out.println("1. dumb message\n " + be.getMessage());

        be  = new BasisException("DumbMsg001", null, "Dumb message w/ dumb ID...");
        System.out.println("2. dumb message w/ dumb ID\n " + be.getMessage());

        be  = new BasisException(id, bun, parms);
        System.out.println("3. no default msg\n " + be.getMessage());

        be  = new BasisException(id, bun, parms, dflt);
        System.out.println("4. with default msg\n " + be.getMessage());

        be  = new BasisException(id, null, parms, dflt);
        System.out.println("5. with null bundle\n " + be.getMessage());

        be  = new BasisException(id, bun, 12, 345678, parms);
        System.out.println("6. with EC/RC\n " + be.getMessage());

        be  = new BasisException(id, bun, 12, 345678, parms);
        System.out.println("7. use a German locale\n " + be.getMessage(Locale.GERMAN));

        be  = new BasisException(id, bun, 12, 345678, parms, dflt);
        System.out.println("8. with EC/RC & default\n " + be.getMessage());

        // Test marshalling
        IData d = be.getAsData();
        // A new instance filled from the data should print the same message as the one it came
        // from.
        be      = new BasisException();
        be.setFromData(d);
        System.out.println("9. exercise IDataPortable\n " + be.getMessage());


        // Test wrapped exception
        be  = new BasisException(new Exception("inner exception"));
        System.out.println("10. Wrapped exception\n " + be.getMessage());
        be.printStackTrace();

        be  = new BasisException("A wrapped exception", new Exception("inner exception"));
        System.out.println("11. Wrapped exception w/ message\n " + be.getMessage());
        be.printStackTrace();

        be  = new BasisException(new Exception("inner..."));
        System.out.println("12. Wrapped exception w/ message\n " + be.getMessage());
        be.printStackTrace();

        // Test marshalling
        d    = be.getAsData();
        be   = new BasisException();
        be.setFromData(d);
        System.out.println("13. exercise IDataPortable on 12.\n " + be.getMessage());
    }
}
