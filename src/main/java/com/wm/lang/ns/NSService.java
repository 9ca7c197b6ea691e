package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.g11n.util.iContext;
import com.wm.util.IntEnum;
import com.wm.util.QName;
import com.wm.util.Values;

/**
 *  The NSService class is the abstract base class for namespace services.
 *  Concrete subclasses provide the actual invocation of the service.
 */

public abstract class NSService extends NSNode implements AuditableNSNode {

    public static final String	TYPE_KEY  = "service";
    /**
     * Single type constant shared by every service; all constructors that build from parts pass it
     * to NSNode.
     */
    public static final NSType	TYPE	  = NSType.create(TYPE_KEY);

    /**
     * variables from package file
     */
    NSServiceType    svcType;
    NSName	    spec;
    QName           universalName;
    public iContext         giContext;
    NSSignature	    sig;
    int		    svcSigtype;
    int		    inValidatorOptions;
    int		    outValidatorOptions;

    /* validator options */
    public static final int NO_VALIDATION	    = 1;
	public static final int DEFAULT_VALIDATION      = 2;
    /*
     * The following static is for use by storage formatters
     * who need to map value ints to/from strings...
     */
    static final IntEnum	vOptionEnum	= new IntEnum(0);
    static {
		// Storage strings for validator options. Loading maps a missing or unrecognised string to
		// NO_VALIDATION.
		vOptionEnum.addInt("none"	, NO_VALIDATION);
		vOptionEnum.addInt("default"	, DEFAULT_VALIDATION);
    }

    /* Service Sigtype - identifier for the service implementation language */
    public static final int SIG_JAVA_UNKNOWN =  -1;
    public static final int SIG_JAVA_ANCIENT =   1;
    public static final int SIG_JAVA_2_x     =   2;
    public static final int SIG_JAVA_3_0     =   3;
    public static final int SIG_JAVA_3_5     =   4;

    /**
     * audit information
     */

    protected int           auditOption;
    protected AuditSettings auditSettings;

    /* Service Sigtype */
    static final IntEnum sigtypeEnum  = new IntEnum(0);
    static {
	   // Storage strings for sigtypes. An unrecognised string loads as SIG_JAVA_UNKNOWN (-1),
	   // which is written back as "unknown".
	   sigtypeEnum.addInt("java ancient",  SIG_JAVA_ANCIENT);
	   sigtypeEnum.addInt("java 2.x",      SIG_JAVA_2_x);
	   sigtypeEnum.addInt("java 3.0",      SIG_JAVA_3_0);
	   sigtypeEnum.addInt("java 3.5",      SIG_JAVA_3_5);
    }


    /**
     * KEY STRINGS - these appear in our components definitions
     * for a type key.
     */
    public static final String KEY_NSS_TYPE		= "svc_type";
    public static final String KEY_NSS_SUBTYPE		= "svc_subtype";
    public static final String KEY_NSS_SIGTYPE		= "svc_sigtype";
    public static final String KEY_NSS_SPEC		= "svc_spec";
    public static final String KEY_NSS_SIG		= "svc_sig";
    public static final String KEY_NSS_IN_VALIDATOR_OPTIONS = "svc_in_validator_options";
    public static final String KEY_NSS_OUT_VALIDATOR_OPTIONS= "svc_out_validator_options";
    public static final String KEY_NSS_UNIVERSAL_NAME   = "svc_universal_name";
    public static final String KEY_NSS_AUDIT_OPTION	= "auditoption";
    public static final String KEY_NSS_AUDIT_SETTINGS	= "auditsettings";
    public static final String KEY_NSS_ICONTEXT_POLICY   = "icontext_policy";

    /**
     * Constructor methods
     */
    protected NSService (Namespace ns, NSPackage pkg, NSName nsName, NSServiceType svcType) {
		super(ns, pkg, nsName, TYPE);
		this.svcType = svcType;
		// Runs after super() so the audit and iContext defaults apply to a freshly built service.
		init();
    }

    protected NSService (Namespace ns, IData values) {
		super(ns, values);
    }

    protected NSService(Namespace ns, Values values) {
        super(ns, values);
    }

    /**
	 * Internal initialization... common to reload and set
	 */
    protected void init() {
        // Called at the start of setValues and setFromData, so a reload resets audit state and
        // iContext instead of carrying the old values over.
        auditOption = 0;
        auditSettings = new AuditSettings();
		/*
         * default to use which would allow the server to force
         * default iContext as defined by server.
         */
        giContext = new iContext("$null");
    }

    /**
     * Prints the service by its namespace name.
     */
    public String toString() {
      return this.getNSName().toString();
    }

    public NSServiceType getServiceType() {
        return svcType;
    }

    public NSName getSpecification() {
        return spec;
    }

    public QName getUniversalName() {
        return universalName;
    }

    /**
     * Get iContext policy. This call will return the
     * exact settings read from our storage. Thus, any override
     * or default settings have not been applied.
     */
    public iContext getIContextPolicy() {
        // Never returns null. A missing policy is reported as the "$null" default rather than as
        // null.
        if (giContext == null)
            return new iContext("$null");
        else
            return giContext;
    }

    /**
     * What gets invoked is determined by 'effective' iContext policy.
     */
    public iContext getIContext() {
        // A user default is returned unchanged. A server default resolves to iContext.getDefault()
        // at call time, so it follows later changes to the server default.
        if (giContext.isUserDefault()) {
            return giContext;
        } else if (giContext.isServerDefault()) {
            return iContext.getDefault();
        } else {
            return giContext;
        }
    }

    /**
     * If a spec is referenced and it resolves to another spec service,
     * that service's signature is returned; otherwise the local
     * signature is returned.
     */
    public NSSignature getSignature() {
      // Follows the spec only when it names a different node that is a spec service, and recurses
      // into that service. In every other case the local sig is returned, which setSpecification
      // cleared, so the result may be null.
      if (spec != null) {
	NSNode snode = getNamespace().getNode(spec);
	if (snode != null && snode != this && snode instanceof NSService) {
	  NSService svc = (NSService)snode;
	  if (svc.getServiceType().isSpecService()) {
	    return svc.getSignature();
	  }
	}
      }
      return sig;
    }

    /**
     * This 'accessor' will return the 'locally'
     * defined signature - which may be null if the service
     * refers to a spec.
     */
    public NSSignature getSig() {
        return sig;
    }

    public int getInputValidatorOptions() {
        return inValidatorOptions;
    }

    public int getOutputValidatorOptions() {
        return outValidatorOptions;
    }

    public void setServiceType(NSServiceType svcType){
        this.svcType = svcType;
    }

    /**
     * Implementation can set either spec name or
     * signature.
     */
    public void setSpecification(NSName spec) {
		// Spec and sig are mutually exclusive. A null argument is ignored and leaves both
		// unchanged.
		if (spec != null) {
			sig = null;
			this.spec = spec;
		}
    }

    public void setUniversalName(QName qname) {
		universalName = qname;
    }

    /**
     * A null policy resets to the default policy.
     */
    public void setIContextPolicy(iContext ic) {
		if (ic == null) {
			ic = new iContext("$null");
		}
		giContext = ic;
    }

    /**
     * Setting a signature drops any spec. A null argument is ignored.
     */
    public void setSignature(NSSignature sig) {
		if (sig != null) {
			spec = null;
			this.sig = sig;
		}
    }

    public void setInputValidatorOptions(int validatorOptions) {
		inValidatorOptions = validatorOptions;
    }

    public void setOutputValidatorOptions(int validatorOptions) {
        outValidatorOptions = validatorOptions;
    }

    public void setServiceSigtype(int svcSigtype) {
        this.svcSigtype = svcSigtype;
    }

    public void setServiceSigtype(String sSigtype) {
        // An unrecognised string becomes SIG_JAVA_UNKNOWN.
        svcSigtype = sigtypeEnum.getInt(sSigtype, SIG_JAVA_UNKNOWN);
    }

    public String getServiceSigtypeString() {
        return sigtypeEnum.getString(svcSigtype, "unknown");
    }

    public int getServiceSigtype() {
	return svcSigtype;
    }

    /**
     * Invoke the service.
     */
    public abstract Values invoke(Values input) 
        throws Exception;
    public abstract IData invoke(IData input) 
        throws Exception;

    /**
     * Pickle yourself as a values instance.
     * Our assumption is that our base class has done the right thing
     * and populated the values instance with those thing of interest to it.
     */
    public Values getValues() {
        Values values = super.getValues();
	// svcType must be non-null here.
	svcType.setValues(values);
        // Only one of spec or sig is written. If neither is set, KEY_NSS_SIG is stored as null.
        if (spec != null)
       		values.put(KEY_NSS_SPEC, spec);
        else
	        values.put(KEY_NSS_SIG, sig);
	values.put(KEY_NSS_SIGTYPE, sigtypeEnum.getString(this.getServiceSigtype(), "unknown"));
	// NO_VALIDATION is left out because the loader defaults a missing key to it. An unset option
	// (0) has no name, so it is written as "none" and reloads as NO_VALIDATION (1).
	if (inValidatorOptions != NO_VALIDATION)
	    values.put(KEY_NSS_IN_VALIDATOR_OPTIONS, vOptionEnum.getString(this.getInputValidatorOptions(), "none"));
	if (outValidatorOptions != NO_VALIDATION)
	    values.put(KEY_NSS_OUT_VALIDATOR_OPTIONS, vOptionEnum.getString(this.getOutputValidatorOptions(), "none"));
        values.put(KEY_NSS_ICONTEXT_POLICY, giContext.toString());
        if (universalName != null)
            values.put(KEY_NSS_UNIVERSAL_NAME, universalName.getValues());
        // Stored as a decimal string, for example 2 becomes "2". The loader reads it back with
        // Integer.parseInt.
        values.put(KEY_NSS_AUDIT_OPTION, new Integer(auditOption).toString());
        if (auditSettings != null) {
            values.put(KEY_NSS_AUDIT_SETTINGS, auditSettings.getAsData());
        }
	return values;
    }

    /**
     * load service attributes from a Values instance.
     */
    public void setValues(Values values) {
	Values	temp;
    // init runs before the null check, so even a null argument resets audit state and iContext.
    init();

	if (values == null) {
	    return;
	}
	super.setValues(values);

	// A missing type or subtype becomes "unknown".
	this.setServiceType (NSServiceType.create(values));
	/*
	 * If spec string has length, then that is what we use...
	 * object is suppose to be a string.
	 */
	String spec = values.getString(KEY_NSS_SPEC);
	// An empty spec string counts as absent. If neither a spec nor a sig is found, both setters
	// are no-ops and the previous spec and sig stay.
	if (spec != null && spec.length() > 0)
	    this.setSpecification(NSName.create(spec));
	else {
            // in the event the object is a signature as opposed to a Values, handle that
            Object sig_obj = values.get(KEY_NSS_SIG);
            // The entry may hold a live NSSignature object or its nested Values form.
            if (sig_obj instanceof NSSignature)
                this.setSignature((NSSignature)sig_obj);
            else
                this.setSignature(NSSignature.create(getNamespace(),values.getValues(KEY_NSS_SIG)));
        }
	this.setServiceSigtype(sigtypeEnum.getInt(values.getString(KEY_NSS_SIGTYPE), SIG_JAVA_UNKNOWN));
	this.setInputValidatorOptions(vOptionEnum.getInt(values.getString(KEY_NSS_IN_VALIDATOR_OPTIONS),NO_VALIDATION));
	this.setOutputValidatorOptions(vOptionEnum.getInt(values.getString(KEY_NSS_OUT_VALIDATOR_OPTIONS),NO_VALIDATION));
    String icpol = values.getString(KEY_NSS_ICONTEXT_POLICY);
    giContext = new iContext(icpol);
    // universalName is replaced only when the key is present. init does not clear it.
    if ((temp = values.getValues(KEY_NSS_UNIVERSAL_NAME)) != null) {
        universalName = QName.create(temp);
    }
    String aOption = values.getString(KEY_NSS_AUDIT_OPTION);
    // A non-numeric value throws NumberFormatException. The value is not clamped to 0..2 the way
    // setAuditOption clamps it.
    if (aOption != null && aOption.length() > 0)
        auditOption = Integer.parseInt(aOption);
    else
        auditOption = 0;

    IData as;
    // The entry must be an IData. auditSettings is non-null after init, and it is updated in
    // place.
    if ( (as = (IData)values.get(KEY_NSS_AUDIT_SETTINGS)) != null
	  && auditSettings != null) {
      auditSettings.setFromData(as);
   }
    }

    public IData getAsData() {
        IData values = super.getAsData();
        IDataCursor ic = values.getCursor();
        // Entries are added through one cursor, in this order, after what the superclass put in.
        svcType.setData(ic);
	if (spec != null)
            ic.insertAfter(KEY_NSS_SPEC, spec);
	else
	    ic.insertAfter(KEY_NSS_SIG, sig);
	// IDataUtil.put replaces an existing key rather than adding a second one.
	IDataUtil.put(ic, KEY_NSS_SIGTYPE, sigtypeEnum.getString(this.getServiceSigtype(), "unknown"));
	if (inValidatorOptions != NO_VALIDATION)
	    ic.insertAfter(KEY_NSS_IN_VALIDATOR_OPTIONS, vOptionEnum.getString(this.getInputValidatorOptions(), "none"));
	if (outValidatorOptions != NO_VALIDATION)
	    ic.insertAfter(KEY_NSS_OUT_VALIDATOR_OPTIONS, vOptionEnum.getString(this.getOutputValidatorOptions(), "none"));
        ic.insertAfter(KEY_NSS_ICONTEXT_POLICY, giContext.toString());
        if (universalName != null)
            ic.insertAfter(KEY_NSS_UNIVERSAL_NAME, universalName.getAsData());
        ic.insertAfter(KEY_NSS_AUDIT_OPTION, new Integer(auditOption).toString());
        if (auditSettings != null) {
	   ic.insertAfter(KEY_NSS_AUDIT_SETTINGS, auditSettings.getAsData());
        }
	// The cursor is released before the data is returned.
	ic.destroy();
	return values;
    }

    public void setFromData(IData values) {
	IData	temp;
	IDataCursor ic;
    init();

	if (values == null) {
	    return;
	}
	super.setFromData(values);
        ic = values.getCursor();

	this.setServiceType (NSServiceType.create(ic));
	/*
	 * If spec string has length, then that is what we use...
	 * object is suppose to be a string.
	 */
	String spec = IDataUtil.getString(ic, KEY_NSS_SPEC);
	// An empty spec counts as absent, as in setValues.
	if (spec != null && spec.length() > 0)
	    this.setSpecification(NSName.create(spec));
	else {
        // in the event the object is a signature as opposed to a Values, handle that
        Object sig_obj = IDataUtil.get(ic,KEY_NSS_SIG);
        if (sig_obj instanceof NSSignature)
            this.setSignature((NSSignature)sig_obj);
        else
            this.setSignature(NSSignature.create(getNamespace(), IDataUtil.getIData(ic, KEY_NSS_SIG)));
    }
	this.setServiceSigtype(sigtypeEnum.getInt(IDataUtil.getString(ic,KEY_NSS_SIGTYPE), SIG_JAVA_UNKNOWN));
	this.setInputValidatorOptions(vOptionEnum.getInt(IDataUtil.getString(ic, KEY_NSS_IN_VALIDATOR_OPTIONS),NO_VALIDATION));
	this.setOutputValidatorOptions(vOptionEnum.getInt(IDataUtil.getString(ic, KEY_NSS_OUT_VALIDATOR_OPTIONS),NO_VALIDATION));
    String icpol = IDataUtil.getString(ic, KEY_NSS_ICONTEXT_POLICY);
    giContext = new iContext(icpol);
    if ((temp= (IData)IDataUtil.get(ic, KEY_NSS_UNIVERSAL_NAME)) != null) {
        universalName = QName.create(temp);
    }
    // The value must be a String. Unlike setValues, an empty string here still reaches parseInt
    // and throws.
    if (ic.first(KEY_NSS_AUDIT_OPTION) && ic.getValue() != null)
        auditOption = Integer.parseInt((String)ic.getValue());
    else
        auditOption = 0;

    // An entry that is present but null leaves the defaults from init in place.
    if (ic.first(KEY_NSS_AUDIT_SETTINGS) && ic.getValue() != null
	  && auditSettings != null) {
      auditSettings.setFromData((IData)ic.getValue());
  }
    ic.destroy();
    }

    /**
     * Registration hooks; by default nothing needs to be done.
     */
    public boolean register() {
        return true;
    }

    public boolean unregister() {
        return true;
    }

    /**
     * Use Class-specific knowledge to validate universal name
     */
    public boolean validateUniversalName() {
      boolean valid = true;
      QName universalName = this.getUniversalName();
      if (universalName != null) {
	// The name is invalid if the UID registry already holds it, or if namespace:ncName already
	// names a node. A name without a namespace is checked only against the registry.
	if (UIDRegistry.find(universalName) != null)
	  valid = false;
	else {
	  if ((universalName.getNamespace()) != null) {
	    NSName name = NSName.create(universalName.getNamespace(),
					universalName.getNCName());
	    if (this.getNamespace().nodeExists(name))
	      valid = false;
	  }
	}
      }
      return valid;
    }

    /**
     * Auditing methods follow...
     */
    public int getAuditOption(){
        return auditOption;
    }

    public void setAuditOption(int option){
        // Values outside 0..2 fall back to 0, so 5 becomes 0.
        if (option >= 0 && option <= 2){
            auditOption = option;
        } else {
            auditOption = 0;
        }
    }

    public AuditSettings getAuditSettings(){
        return auditSettings;
    }

    public boolean setAuditSettings(AuditSettings as){
        // Copies into the existing instance instead of replacing the reference, and returns that
        // copy's result.
        return auditSettings.setFromAuditSettings(as);
    }



}
