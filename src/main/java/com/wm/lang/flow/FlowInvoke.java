/*
 * Implements the INVOKE step of a flow, which calls a service found by name in the namespace and
 * folds its result back into the pipeline. Its settings, the service name and the validate-in and
 * validate-out choices, are stored and restored through the Values and IData accessors. At run
 * time invoke looks the service up, optionally validates the input against its signature, calls
 * it, and reconciles the output with the original pipeline. It then optionally validates the
 * output and records success, failure or an exception carried in the result on the FlowState. A
 * missing service is reported by installing a failing FlowExit on the state instead of throwing.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.lang.flow.resources.FlowExceptionBundle;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.Validator;
import com.wm.lang.schema.ValidatorOptions;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.Values;

public class FlowInvoke extends FlowElement {

    private static final boolean debug = false;

    public static final String KEY_INVOKE_SERVICE = "service";
    public static final String KEY_INVOKE_USER = "as-user";
    public static final String KEY_INVOKE_VALIDATE_IN = "validate-in";
    public static final String KEY_INVOKE_VALIDATE_OUT = "validate-out";
    static final String VAL_ADMINISTRATOR = "Administrator";
    /**
     * $default requests validation against the service signature; $none, like a missing value,
     * skips it.
     */
    public static final String VAL_NONE = "$none";
    public static final String VAL_DEFAULT = "$default";
    public static final String KEY_ELEMENT_INTERFACE = "interface";
    public static final String KEY_SERVICE_FULL_NAME = "fullservicename";

    NSName service;
    String validateIn;
    String validateOut;

    public FlowInvoke(Values val) {
        super(val);
        type = "INVOKE";
    }

    public NSRecord getProperties() {
        NSRecord prop = super.getProperties();
        prop.addField(new NSField(null, KEY_INVOKE_SERVICE, 1, 0));

        NSField validate = new NSField(null, KEY_INVOKE_VALIDATE_IN, 1, 0);
        validate.setStringOptions(new String[] {VAL_NONE, VAL_DEFAULT});
        prop.addField(validate);

        validate = new NSField(null, KEY_INVOKE_VALIDATE_OUT, 1, 0);
        validate.setStringOptions(new String[] {VAL_NONE, VAL_DEFAULT});
        prop.addField(validate);
        return prop;
    }

    public NSName getService() {
        return service;
    }

    /**
     * Returns the node only if it is a service; any other node type, or a missing name, gives
     * null, which invoke reports as a bad service property.
     */
    public NSService getService(Namespace ns, NSName name) {
        NSNode svc = ns.getNode(name);
        if (svc != null && svc.getNodeTypeObj().equals(NSService.TYPE)) {
            return (NSService)svc;
        }
        return null;
    }

    public boolean hasNodes() {
        return false;
    }

    public void setService(NSName service) {
        this.service = service;    
    }

    public void setValidateIn(String parm) {
        validateIn = parm;
    }

    public void setValiateOut(String parm) {
        validateOut = parm;
    }

    public Values getValues() {
        Object[][] o = {{KEY_INVOKE_SERVICE, service != null? service.toString() : null},
                        {KEY_INVOKE_VALIDATE_IN, validateIn},
                        {KEY_INVOKE_VALIDATE_OUT, validateOut}};
        return super.getValues().copyFrom(new Values(o));
    }

    /**
     * A null val returns after the superclass call and keeps the current settings. If
     * NSName.create throws, the exception is printed and both validate fields are left as they
     * were.
     */
    public void setValues(Values val) {
        super.setValues(val);
        if (val == null) {
            return;
        }
        try {
            service = NSName.create(val.getString(KEY_INVOKE_SERVICE));
            validateIn  = val.getString(KEY_INVOKE_VALIDATE_IN);
            validateOut = val.getString(KEY_INVOKE_VALIDATE_OUT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public IData getAsData() { 
        IData result = super.getAsData();
        IDataCursor ic = result.getCursor();
        if (service != null) {
            IDataUtil.put(ic, KEY_INVOKE_SERVICE, service.toString());
        }
        IDataUtil.put(ic, KEY_INVOKE_VALIDATE_IN, validateIn);
        IDataUtil.put(ic, KEY_INVOKE_VALIDATE_OUT, validateOut);
        ic.destroy();
        return result;
    }

    public void setFromData(IData val) { 
        super.setFromData(val);
        if (val == null) {
            return;
        }
        IDataCursor ic = val.getCursor();
        try {
            // The cursor is destroyed even when parsing the service name fails.
            service = NSName.create(IDataUtil.getString(ic, KEY_INVOKE_SERVICE));
            validateIn  = IDataUtil.getString(ic, KEY_INVOKE_VALIDATE_IN);
            validateOut = IDataUtil.getString(ic, KEY_INVOKE_VALIDATE_OUT);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ic.destroy();
        }
    }

    public Values getStateValues() {
        return super.getStateValues().copyFrom(getValues());
    }

    public void setStateValues(Values val) {
        super.setStateValues(val);
        setValues(val);
    }

    public void invoke(FlowState state) {
        if (JournalLogger.isLogEnabled(5, Debug2.FAC_FLOWOP, 7)) {
            JournalLogger.log(5, Debug2.FAC_FLOWOP, 7,
                              getDebugLabel(), state.toString());
        }
        // A missing service becomes a FAILURE exit from the whole flow through setError rather
        // than a thrown exception.
        NSService svc = getService(state.getNamespace(), service); 
        if (svc == null) {
	    Object[] o = {
		getVerboseName(state.getLocale()),
		service == null? "null" : service.toString(),
		getNSName()
	    };
	    setError(state, FlowExceptionBundle.BAD_PROP_SERVICE, "", o);
	    return;
	}

        String svcName = svc.getNSName().getFullName();

        IData in = null;
        IData in_clone = null;
        // MAPINVOKE elements work on the pipelet and leave the pipeline alone.
        if (type == "MAPINVOKE") {
            in = state.getPipelet();
        } else {
            in = state.getPipeline();
            // Flow services get a snapshot of the pipeline so that keys they drop can be put back
            // after the call.
            if (svc.getServiceType().isFlowService()) {
		in_clone = IDataUtil.clone(in); 
            }
        }

        IData out = null;
        Exception failure = null;
        NSSignature signature = svc.getSignature();

	ValidatorOptions defOpts = Validator.getDefaultOptions();
	// Validation below also requires the global default options to have it enabled; a $default
	// setting alone is not enough.
	boolean defEnabled = defOpts.isValidationEnabled();

	IData results = null;
	boolean isValid;

        try {
	    // Validate input if required.
            if ((validateIn != null) &&
                validateIn.equals(VAL_DEFAULT) && defEnabled) {

		NSRecord inNSRecord = signature.getInput();

		Validator v = Validator.create(in, inNSRecord);
		// Having no validator for the input and signature is itself a failure, reported with the
		// full service name.
		if (v == null) {
		    throw new FlowException(FlowExceptionBundle.class,
					    FlowExceptionBundle.NO_INPUT_VALIDATOR,
					    "",
					    svcName);
		}

		results = v.validate();

		isValid = ValuesEmulator.getBoolean( results, "isValid" );

		if (!isValid) {
		    Object[] subs = {svcName, getValidationMsgs(results)};
		    throw new FlowException(FlowExceptionBundle.class,
					    FlowExceptionBundle.FAILED_INPUT_VALIDATION,
					    "",
					    subs);
		}
	    }

            // Path information is attached to the input only around the service call.
            CopyPathInfo copyPathInfo = CopyPathInfo.create(this, state.getNamespace(), in, state.getPipeline());
            if ((copyPathInfo != null)) {
                copyPathInfo.addPathInfo(in);
            }

	    out = in;
	    out = svc.invoke(in);

            if (copyPathInfo != null) {
                copyPathInfo.removePathInfo(in);
            }

	    // When isExpired reports true, the step fails with TIMEOUT even though the service
	    // returned.
	    if (isExpired()) {
		throw new FlowException(FlowExceptionBundle.class,
					FlowExceptionBundle.TIMEOUT,
					"",
					getVerboseName(state.getLocale()));
	    } else if ((out != in) && (in_clone == null) && 
		       (svc.getServiceSigtype() < 4)) {
		// A non-flow service with a signature type below 4 that returns a new object has that
		// object's entries merged into the input, because the input object is what becomes the
		// output below.
		IDataUtil.merge(out, in);
	    }

	    // Private data from a Values result, such as a $exception entry, is copied onto the input,
	    // which then becomes out.
	    if ((out != null) && (out instanceof Values)) {
                in = Values.use( in );
		((Values)in).copyPrivateDataFrom((Values)out);
	    }

	    out = in;

	    // Restores keys that the flow service removed: keys still in the output are deleted from
	    // the snapshot, and the remaining ones are appended. For example, a pipeline of {a, b}
	    // before and {a, c} after leaves {b} in the snapshot, so out ends with a, c and b.
	    if (in_clone != null) {
		IDataCursor c = out.getCursor();
		IDataCursor s = in_clone.getCursor();
		while (c.next()) {
		    if (s.first(c.getKey())) {
			s.delete();
		    }
		}
		c.destroy();
		IDataUtil.append(in_clone, out);
		s.destroy();
	    }

	    // Validate output if required.
            if ((validateOut != null) &&
                validateOut.equals(VAL_DEFAULT) && defEnabled) {

		// Output validation checks the reconciled pipeline, not just the service's own result.
		NSRecord outNSRecord= signature.getOutput();

		Validator v = Validator.create(out, outNSRecord);
		if (v == null) {
		    throw new FlowException(FlowExceptionBundle.class,
					    FlowExceptionBundle.NO_OUTPUT_VALIDATOR,
					    "",
					    svcName);
		}

		results = v.validate();

		isValid = ValuesEmulator.getBoolean( results, "isValid" );

		if (!isValid) {
		    Object[] subs = {svcName, getValidationMsgs(results)};
		    throw new FlowException(FlowExceptionBundle.class,
					    FlowExceptionBundle.FAILED_OUTPUT_VALIDATION,
					    "",
					    subs);
		}
	    }
        } catch (Exception _ex) {
            // Any failure from validation, the call or the timeout check is collected here and
            // recorded on the state below rather than propagated.
            failure = _ex;
        }

        if (failure == null) {
            if (type == "MAPINVOKE") {
                state.setPipelet(out);
            } else {
                state.setPipeline(out);
                // A successful call clears error info left over from earlier failures.
                state.clearLastErrorInfo();
            }
        } else {
            state.setError(failure);
            if (type == "MAPINVOKE") {
		state.setMapInvokeError(true);
	    }
            // Last error info is taken from the state's exception handler when one is present.
            FlowExceptionHandler fex = state.getFlowExceptionHandler();
            if (fex != null) {
                state.setLastErrorInfo(fex.getException());
            }
        }

        if ((out != null) && (out instanceof Values)) {
	    // An exception stored as private $exception in the result is recorded on the state and
	    // then removed, so it is not reported again.
	    Object err = ((Values)out).getPrivate( "$exception" );
            if (err != null) {
		if (err instanceof java.lang.Exception) {
		    state.setError( (Exception)err );
		} else {
		    state.setError( (Throwable)err );
		}
		((Values)out).removePrivate( "$exception" );
            }
        }

        // Only non-MAPINVOKE elements mark the state done here.
        if (type != "MAPINVOKE") {
	    state.setDone(true);
        }
    }

    private void setError(FlowState state, String key, String sourceID, String sub) {
	Object[] subs = {sub};
	setError(state, key, sourceID, subs);
    }

    /**
     * Builds a failing exit from $flow. Because FlowExit.shouldExit never marks a $flow exit done,
     * the whole flow unwinds, and getFailure raises the localized message.
     */
    private void setError(FlowState state, String key, String sourceID, Object[] subs) {
	FlowExit exit = new FlowExit(new Values(new Object[][] {
	    {FlowExit.KEY_EXIT_FROM, "$flow"},
	    {FlowExit.KEY_EXIT_SIGNAL, FlowExit.signalOptions[FlowExit.FAILURE]}
	    }));
	exit.setLocalizedExceptionInfo(key, sourceID, subs);
	state.setExit(exit);
	state.setDone(true);
    }

    /**
     * Joins every value of every record under errors in the validation results with single spaces;
     * for example, records holding p, q and r give "p q r".
     */
    public static String getValidationMsgs(IData results) {
	IData[] vals = null;
       	IDataCursor idhc;
	idhc = results.getCursor();

	if (idhc.first("errors")) {
	    vals = (IData[])idhc.getValue();
	}
	idhc.destroy();

	String msg = "";

	for (int i = 0; i < vals.length; i++) {
	    IDataCursor idc = vals[i].getCursor();
	    while (idc.next()) {
		if (msg != "") {
		    msg += " ";
		}
		msg += idc.getValue();
	    }
	}
	return msg;
    }
  
    public Values getReportable() {
        // Reports the short node name and the full service name separately, plus the interface
        // name taken from getService().
        Object[][] o = {{KEY_INVOKE_SERVICE, service != null ? service.getNodeName().toString() : null},
			{KEY_SERVICE_FULL_NAME,service != null ? service.toString() : null},
			{KEY_ELEMENT_INTERFACE, service != null ? 
			       getService().getInterfaceName().toString() : null},
			{KEY_INVOKE_VALIDATE_IN, validateIn},
			{KEY_INVOKE_VALIDATE_OUT, validateOut}};
        return super.getReportable().copyFrom(new Values(o));
    }
}
