/*
 * Maps twelve service-invocation and transaction error keys, "9101" through "9112", to texts under
 * facility 26. It uses product component "S", the same component as ServerExceptionBundle. Key
 * numbers restart at 9101 in each bundle, so a key identifies a message only together with its
 * bundle class, and the exception constructors take both.
 */
package com.wm.app.b2b.server.resources;

import com.wm.util.B2BListResourceBundle;

/**
 *  This class provides the string / numeric mapping for the exception numbers.
 */

public class ServiceExceptionBundle extends B2BListResourceBundle
{
	public static final String MISSING_INVOKE_ATTRS                   = String.valueOf(9101);
	public static final String SVC_NOT_OPERATIONAL                    = String.valueOf(9102);
	public static final String NO_PARAMETER                           = String.valueOf(9103);
	public static final String PARAMETER_NO_NAME                      = String.valueOf(9104);
	public static final String JDBCHELPER_UNKNOWN_RETURN_TYPE         = String.valueOf(9105);
	public static final String SVC_ENTRY_NULL                         = String.valueOf(9106);
	public static final String SPEC_CANNOT_BE_INVOKED                 = String.valueOf(9107);
	public static final String TX_NONEXIST_TID                        = String.valueOf(9108);
	public static final String TX_EXPIRED_TRANS                       = String.valueOf(9109);
	public static final String TX_EXPIRED_ON_EXEC                     = String.valueOf(9110);
	public static final String TX_EXPIRED_AFTER_EXEC                  = String.valueOf(9111);
        public static final String SVC_EXCEEDED_REDELIVERY                = String.valueOf(9112);


    public String getProdComponent()
    {
        return "S";
    }

    public int getFacility()
    {
        return 26;
    }

	public Object [][] getContents()
	{
	  return contents;
	}

	/**
	 * Under java.text.MessageFormat rules, the doubled quotes in SVC_NOT_OPERATIONAL print the
	 * value between single quotes, while a lone quote would make {0} literal text.
	 * JDBCHELPER_UNKNOWN_RETURN_TYPE needs two values, the argument first and the procedure
	 * second.
	 */
	static final Object[][] contents =
	{
		{MISSING_INVOKE_ATTRS, "Missing invoke attributes: {0}"},
		{SVC_NOT_OPERATIONAL, "Service ''{0}'' is not operational. To run this service, first recompile the Java source."},
		{NO_PARAMETER, "No parameter named {0}"},
		{PARAMETER_NO_NAME, "Parameter {0} has no name"},
		{JDBCHELPER_UNKNOWN_RETURN_TYPE, "Return type for arg {0} of procedure {1} has unknown return type.  Cannot continue with procedure invocation."},
		{SVC_ENTRY_NULL, "Service Entry is NULL"},
		{SPEC_CANNOT_BE_INVOKED, "Service Specifications cannot be invoked"},
		{TX_NONEXIST_TID, "Nonexistent transaction id"},
		{TX_EXPIRED_TRANS, "Expired transaction"},
		{TX_EXPIRED_ON_EXEC, "Expired during execution"},
		{TX_EXPIRED_AFTER_EXEC, "Expired after execution"},
		{SVC_EXCEEDED_REDELIVERY, "Service exceeded redelivery count"},
	};
}
