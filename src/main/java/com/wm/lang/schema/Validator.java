package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.NSType;
import com.wm.lang.ns.Namespace;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Values;

import java.util.Locale;

/**
 * The Validator is the underlying validation engine to validate XML and IDATA
 * documents against a Namespace node (NSRecord or NSSchema).
 * <p>
 * Validator behaves as a factory class. The {@link #create create} methods
 * return the instance of Validator based on the parameters. Either
 * <code>NSSchema</code> or <code>NSRecord</code> instances are used as NS
 * nodes and the document is an instance of ElementNode or IData.
 * <dl>
 * <dt> The following combinations are supported:
 * <dt> Document: IData Reference Node: NSRecord
 * <dd>The document will be validated against the reference node.
 * <dt> Document: IData Reference Node: null
 * <dd>No validator is created.
 * <dt> Document: ElementNode Reference Node: null
 * <dd>A validator for the ElementNode without a schema is created.
 * <dt> Document: ElementNode Reference Node: NSSchema
 * <dd>The document will be validated against the given schema.
 * <dt> Document: ElementNode Reference Node: NSRecord
 * <dd>Invalid combination.
 * </dl>
 *
 * @see ValidationWorkspace
 */
public abstract class Validator
{
    /**
     * Validation stops after this many errors by default; one error is enough to decide the
     * result.
     */
    public static final int DEFAULT_MAXIMUM_ERRORS = 1;
    /**
     * Sentinel meaning no limit: every error is collected and the whole document is walked.
     */
    public static final int ALL_ERRORS = -1;
    ValidationWorkspace _workspace;
    Namespace _ns;
    
    /**
     * The output document node defining the result of the validation. The
     * value for this key is the String "true" if the document is valid,
     * otherwise "false".
     */
    public static final String IS_VALID = "isValid";
    /**
     * The output node holding the errors found during validation.
     */
    public static final String ERRORS = "errors";
    
    /**
     * The output document node holding an optional message. It is only
     * present when a message was supplied.
     */
    public static final String MESSAGE = "message";

    /* default ValidatorOptions */
    static final ValidatorOptions _defaultVOptions = new ValidatorOptions(2);

    /*
     * DOCUMENT OBJECT TYPE ON WHICH VALIDATION HAS TO BE DONE. TYPE_IDATA: IData
     * TYPE_NODE: ElementNode.
     */
    static final int TYPE_IDATA = 1;
    /**
     * These codes are local to create and say nothing about the field type numbers used in
     * ValuesValidator.
     */
    static final int TYPE_NODE = 2;

    /*
     * Not a constructor: a void method named after the class.
     */
    protected void Validator()
    {
    }

    /**
     * Creates a suitable instance of Validator for the given
     * <code>value</code> and <code>schema</code>. A validator created for
     * IData and NSRecord uses the default options.
     * <dl>
     * <dt>Document: Value: Schema:</dt>
     * <dd>IData: NSRecord:</dd>
     * <dd>ElementNode: NSSchema:</dd>
     * <dd>ElementNode: null:</dd>
     * </dl>
     *
     * @param value    an IData or ElementNode instance reference.
     * @param schema   an NSRecord or NSSchema reference, if the document is
     *                 ElementNode instance the <code>Node</code> can be replaced
     *                 with null value.
     * @returns a Validator instance, or null if the pair cannot construct
     *          a Validator instance.
     */
    public static final Validator create(Object value, Object schema)
    {
        // A null document never gets a validator, whatever the schema is.
        if (value == null) return null;

        Validator validator;
        // Anything that is neither a Node nor an IData stays 0, and every branch below then
        // returns null.
        int valueoftype = 0; // 0=other, 1=IData, 2=Node

        // Node is tested first, so an object that is both a Node and an IData is treated as a
        // Node.
        if (value instanceof Node)
        {
            valueoftype = TYPE_NODE;
        }
        else if (value instanceof IData)
        {
            valueoftype = TYPE_IDATA;
        }

        if (schema == null)
        {
            // Only an XML node can be validated without a schema; IData with no record yields
            // null.
            if (valueoftype == TYPE_NODE)
            {
                validator = createValidator((Node) value);
                return validator;
            }
            else
            {
                return null;
            }
        }
        else
        {
            // A schema that is not an NSNode, such as a plain String, cannot be matched to a type
            // and yields null.
            if (schema instanceof NSNode)
            {
                NSType nt = ((NSNode) schema).getNodeTypeObj();
                // The pairing is strict: IData needs an NSRecord and a Node needs an NSSchema; any
                // crossed pair returns null.
                if ((valueoftype == TYPE_IDATA) && nt.equals(NSRecord.TYPE))
                {
                    validator = createValidator((IData) value,
                            (NSRecord) schema);
                    return validator;
                }
                else if ((valueoftype == TYPE_NODE)
                        && nt.equals(NSSchema.TYPE))
                {
                    validator = createValidator((Node) value,
                            (NSSchema) schema);
                    return validator;
                }
                else
                {
                    return null;
                }
            }
            else
            {
                return null;
            }
        }
    }

    /**
     * Creates a suitable instance of Validator for the given
     * <code>value</code> and <code>schema</code>.
     * The <code>ValidatorOptions</code> will override the default options.
     *
     * @see Validator#create(Object, Object)
     */
    public static final Validator create(Object value, Object schema, ValidatorOptions vopts)
    {
        // Options are applied only when a validator exists, so a null vopts or unsupported pair is
        // harmless here.
        Validator validator = create(value, schema);        
        if(validator != null)
          validator.setOptions(vopts);
        return validator;
    }

    /*
     * create method to return single instance of a Validator class. This
     * method will be invoked when IData and NSRecord are involved.
     */
    static final Validator createValidator(IData value, NSRecord schema)
    {
        Validator validator = new ValuesValidator(value, schema);
        // The IData path starts from the shared defaults so that its maximum-errors and
        // ignore-content settings are always initialised; the node path does not set them here.
        validator.setOptions(getDefaultOptions());
        return validator;
    }

    /*
     * create method to return single instance of a Validator class. This
     * method will be invoked when ElementNode is involved.
     */
    static final Validator createValidator(Node value, NSSchema schema)
    {        
        // NodeValidator takes an array of schemas, so the single schema is wrapped in a
        // one-element array.
        NSSchema schemaList[] = new NSSchema[1];
        schemaList[0] = schema;
        return new NodeValidator((ElementNode) value, schemaList);
    }

    /*
     * For ElementNode with no NSSchema
     */ 
    static final Validator createValidator(Node value)
    {
       // The cast assumes the Node is an ElementNode; any other Node kind throws
       // ClassCastException.
       return new NodeValidator((ElementNode) value);         
    }
    
    /**
     * Run the validator as per the options set.
     *
     * @returns IData object containing the result of the validation under
     *          IS_VALID and the errors found under ERRORS.
     */
    public abstract IData validate() throws WMDocumentException;

    /**
     * Returns the current number of errors allowed
     *
     * @return int - number of errors allowed
     */
    public int getMaximumErrors()
    {
        // Reads through the workspace, so this throws if the subclass has not created one.
        return _workspace.maximumErrors;
    }

    /**
     * Returns the setting for ignore content value
     *
     * @return boolean - ignore content
     */
    public boolean getIgnoreContent()
    {
        return _workspace.ignoreContent;
    }

    
    /**
     * Returns the default ValidatorOptions
     * 
     * @return ValidatorOptions - default ValidatorOptions
     */
    public static final ValidatorOptions getDefaultOptions()
    {
        return _defaultVOptions;
    }
    /**
     * Sets the maximum number of errors allowed before terminating the
     * validation activity. Setting the value to ALL_ERRORS will validate
     * the object completely. Other values below one are ignored.
     *
     * @param errors the number of errors after which validation will be
     *               terminated.
     */
    public void setMaximumErrors(int errors)
    {
        // Zero and negative values other than ALL_ERRORS are dropped silently and the previous
        // limit is kept; for example -5 or 0 change nothing.
        if(errors > 0 || errors == ALL_ERRORS)
          _workspace.maximumErrors = errors;
    }

    /**
     * Set the processing of content validation option that validates the
     * content of leaf nodes
     *
     * @param ignore the validation of leaf node's value.
     */
    public void setIgnoreContent(boolean ignore)
    {
        // Takes effect on the next validate call, because content checks read this flag as they
        // run.
        _workspace.ignoreContent = ignore;
    }

    /**
     * Set the namespace instance using which a validator should validate
     * XML document that had a labeled node 
     *
     * @param ns   the namespace instance 
     */
    public void setNamespace(Namespace ns)
    {
         // This is stored only; the validator itself does not read it.
         _ns = ns;       
    }

    

    /**
     * Sets if the errors created by this validator should be verbose or short.
     */    
    public void setVerbose(boolean isVerbose)
    {
        _workspace.verbose = isVerbose;
    }
    
    /**
     * Sets the locale the error messages should be formatted in. Does
     * nothing if there is no workspace.
     * 
     * @param locale instance of Locale class.
     */
    public void setLocale(Locale locale)
    {
        // Unlike the other setters, this one tolerates a missing workspace instead of throwing.
        if(_workspace == null)
            return;
        
        _workspace.setLocale(locale);
    }
    
    /**
     * Returns the locale of the workspace, or an empty instance if there is
     * no workspace.
     * 
     * @return instance of Locale class.
     */
    public Locale getLocale()
    {
        if(_workspace == null)
            return new Locale("", "");
        
        return _workspace.getLocale();
    }
    
    /**
     * Set new options using ValidatorOptions instance
     *
     * @param vopts ValidatorOptions containing the configuration option
     */
    public void setOptions(ValidatorOptions vopts)
    {
        // A null options object leaves the current settings unchanged.
        if (vopts != null)
        {
            setMaximumErrors(vopts.getMaximumErrors());
            setIgnoreContent(vopts.getIgnoreContent());
        }
    }

    /*
     * Utility method
     */
    static final Values createResult(boolean isValid, Object errors, String theMessage)
    {
        Values result = new Values(3);
        // The validity flag is stored as the String "true" or "false", not as a Boolean.
        result.put(IS_VALID, new Boolean(isValid).toString());
        result.put(ERRORS, errors);
        // MESSAGE is present only when a message is given, so readers must allow for the key being
        // absent.
        if (theMessage != null)
        {
            result.put(MESSAGE, theMessage);
        }
        return result;
    }
}
