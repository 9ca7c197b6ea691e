/*
 * Checks an IData document against an NSRecord definition by walking the record's fields in
 * definition order and recursing into nested records and record arrays. For each defined field it
 * finds the matching key (the nth occurrence when a name repeats) and unwraps list, codable and
 * portable values to IData. It then checks nullability, dimension, type and Java wrapper class,
 * and hands string leaves to the field's own content check. Closed records also flag keys that no
 * field defines. All errors go into the shared ValuesWorkspace under slash-separated paths, and
 * every step checks the workspace's completed flag so the walk stops once it is set.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataPortable;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.resources.ValidationMessageBundle;
import com.wm.lang.schema.util.HashSet;
import com.wm.util.JavaWrapperType;
import com.wm.util.LocalizedMessage;
import com.wm.util.coder.IDataCodable;
import com.wm.util.pluggable.WmIDataList;

/**
 * ValuesValidator class, a sub class of Validator is the implementation of the
 * validator for the IData document against the NSRecord model node.
 *
 */
public class ValuesValidator extends Validator
{
    /**
     * Root record definition; the top-level IData held by the workspace is checked against it.
     */
    NSRecord _nsr;

    /* object type constants; they match the field type numbers */
    static final int TYPE_UNKNOWN = 3;
    /**
     * Returned by findType for a null value; such values are settled by the nillable check alone
     * and never reach the dimension or type comparison.
     */
    static final int TYPE_NULL = -1;
    static final int TYPE_STRING = 1;
    static final int TYPE_VALUES = 2;

    /* dimension numeric constants */
    static final int DIM_SCALAR = 0;
    /**
     * Compared directly with NSField.getDimensions(), so a String[] is DIM_ARRAY and a String[][]
     * is DIM_TABLE.
     */
    static final int DIM_ARRAY = 1;
    static final int DIM_TABLE = 2;
    
    /*
     * error codes passed with each error.
     */
    private static final String CODE_MISSING_OBJECT     = "VV-001";
    /**
     * Each error is recorded with a path, one of these codes and a localized message: orphan for
     * keys outside a closed record, dimension and type mismatch from the per-field check,
     * tag-absent for missing required fields, and value-null for nulls in non-nillable fields.
     */
    private static final String CODE_ORPHAN_OBJECT      = "VV-002";
    private static final String CODE_DIMENSION_MISMATCH = "VV-003";
    private static final String CODE_TYPE_MISMATCH      = "VV-004";
    private static final String CODE_TAG_IS_ABSENT      = "VV-005";
    private static final String CODE_VALUE_IS_NULL      = "VV-006";


    /* default messages */
    private static final String MESSAGE_MISSING_OBJECT =
            "Missing Object";
    private static final String MESSAGE_ORPHAN_OBJECT =
            "Undefined Object found";
    private static final String MESSAGE_DIMENSION_MISMATCH =
            "Dimension mismatch";
    private static final String MESSAGE_TYPE_MISMATCH =
            "Type mismatch";
    private static final String MESSAGE_TAG_IS_ABSENT =
            "Field is absent, field must exist";
    private static final String MESSAGE_VALUE_IS_NULL =
            "Value cannot be null, allow null value=false";
    
    // message extensions for the expected dimension or type.
    private static final String MESSAGE_ARRAY_EXPECTED = ", List expected";
    private static final String MESSAGE_SCALAR_EXPECTED = ", Single item expected";
    private static final String MESSAGE_TABLE_EXPECTED = ", Table expected";
    private static final String MESSAGE_STRING_EXPECTED = ", String expected";
    private static final String MESSAGE_VALUES_EXPECTED = ", Record expected";
    private static final String MESSAGE_OBJECT_EXPECTED = ", Object expected";

    /**
     * ValuesValidator Constructor expects the values node to validate against
     * the schema node.
     *
     * @param values the IData to be validated.
     * @param schema the NSRecord as the data model for document.
     */
    public ValuesValidator(IData values, NSRecord schema)
    {
        // The workspace must exist before setOptions runs, because createValidator calls
        // setOptions right after this constructor and the option setters write straight into
        // _workspace.
        this._workspace = new ValuesWorkspace(values);
        this._nsr = schema;
    }

    /**
     * The validate method kick starts the validation.
     *
     * @return IData containing the result under IS_VALID and the errors
     *         found under ERRORS.
     */
    public IData validate()
    {
        // Root fields are reported with an empty base path; nested records extend it as "/name",
        // with an optional "(n)" suffix and "[i]" for array elements.
        String baseLocationPath = "";
        validate(((ValuesWorkspace) _workspace).top, _nsr,
                    baseLocationPath);
        // The valid flag and errors are read from the workspace after the walk; the null message
        // means the result holds no MESSAGE key.
        return Validator.createResult(_workspace.valid,
                                    _workspace.getErrors(),
                                    null);
    }

    /*
     * Recursively validate values/record.
     */
    private void validate(IData values, NSRecord record, String baseLocationPath)
    {
        // Every recursive entry checks this flag, so once the workspace marks itself completed the
        // rest of the walk unwinds without more work.
        if (_workspace.completed)
        {
           return; //no errors allowed.
        }
        String nodeName = null;
        String occurance = null;
        int count = 0;

        // Fields are visited in definition order, and each field's name is looked up as a key in
        // the IData.
        NSField children[] = record.getFieldNodes();
        int childrenLimit = children.length;
        
        // Holds the name of every defined field, present or not, so validateOpenness can flag any
        // other key; an empty record still gets a set of capacity one.
        HashSet closedFields = null;
        boolean isClosed = record.isClosed();
        boolean fieldExist = false;
        if (isClosed)
        {
            if (childrenLimit > 0)
                closedFields = new HashSet(childrenLimit);
            else
                closedFields = new HashSet(1);
        }

        NSField nsItem;
        // One cursor serves every field lookup here and is destroyed after the loop.
        IDataCursor idc = values.getCursor();
        for (int index = 0; index < childrenLimit && !_workspace.completed;
                index++)
        {
            boolean missDupField = false;
            nsItem = children[index];
            nodeName = nsItem.getName();
            // first() only tests whether the key exists; the cursor is then reset with home() and
            // stepped with next() to the occurrence that matches this definition.
            fieldExist = idc.first(nodeName);
            if (fieldExist)
            {
                idc.home();
                // for duplicate field names, position the cursor on the
                // occurrence matching this definition's position among the
                // fields with the same name.
                count = 0;
                // count is the number of definitions with this name up to and including this one.
                // For fields a, b, a, the third definition gives count 2, so the cursor stops on
                // the second "a" key and the path suffix is "(2)".
                for (int idx = 0; idx <= index; idx++)
                {
                    if (children[idx].getName().equals(nodeName))
                    {
                        count++;
                    }
                }

                if (count > 1)
                {
                    occurance = "(" + Integer.toString(count) + ")";
                }
                else {occurance = "";}

                // If the IData holds fewer keys of this name than definitions, a required field
                // gets a tag-absent error and is skipped.
                while (count > 0)
                {
                    if (idc.next(nodeName))
                    {
                        count--;
                    }
                    else
                    {
                        // this means we found less than expected
                        if (!nsItem.isOptional())
                        {
                           // record the error and continue with the next field.
                           _workspace.addError(baseLocationPath, nsItem.getName(), CODE_TAG_IS_ABSENT,
                           new LocalizedMessage(ValidationMessageBundle.class,ValidationMessageBundle.MESSAGE_TAG_IS_ABSENT,null));                           
                           missDupField = true;
                        }
                        // if optional then bail, this is not an issue.
                        break;
                    }
                }

                // Only reached with count above one, so an earlier definition of this name has
                // already put it in closedFields even though this continue skips that step.
                if(missDupField)
                    continue; //skip this field


                // Wrapped values are unwrapped so that findType sees IData or IData[]; the
                // WmIDataList check comes first.
                Object object = idc.getValue();
                if(object instanceof WmIDataList)
                    object = ((WmIDataList)object).getItems();
                else if (object instanceof IDataCodable)
                    object = ((IDataCodable)object).getIData();
                else if (object instanceof IDataPortable)
                    object = ((IDataPortable)object).getAsData();

                
                // Both are taken from the runtime class; for example, an IData[] gives TYPE_VALUES
                // with DIM_ARRAY, and a String gives TYPE_STRING with DIM_SCALAR.
                int objectType = findType(object);
                int objectDim = findDim(object);

                // The walk descends only into record fields that hold IData or IData[]; any other
                // value still goes to the per-field check below, which reports the mismatch.
                if ((objectType != TYPE_NULL)
                    && ((nsItem.getType() == NSField.FIELD_RECORD)
                       || (nsItem.getType() == NSField.FIELD_RECORD_REF)))
                {
                    if ((objectType == TYPE_VALUES) && (objectDim == DIM_SCALAR))
                    {
                        validate((IData) object, (NSRecord) nsItem, 
                                baseLocationPath + "/" + nodeName + occurance);
                    }
                    else if ((objectType == TYPE_VALUES) && (objectDim == DIM_ARRAY))
                    {
                        validate((IData[]) object, (NSRecord) nsItem, 
                                baseLocationPath + "/" + nodeName + occurance);
                    }
                }

                // check null, dimension, type and content of the value.
                validate(object, objectType, objectDim, nsItem,
                        baseLocationPath, occurance);
            }
            else
            {
                // A missing optional field is not an error, but the name is still added to
                // closedFields below.
                if (!nsItem.isOptional())
                {
                   // record the error and continue validation.
                   _workspace.addError(baseLocationPath, nsItem.getName(), CODE_TAG_IS_ABSENT,
                   new LocalizedMessage(ValidationMessageBundle.class,ValidationMessageBundle.MESSAGE_TAG_IS_ABSENT,null));                
                }
            }
            if(isClosed)
              closedFields.add(nodeName);
        }
        idc.destroy();

        // Extra keys are looked for only after all defined fields are checked and only while
        // errors are still allowed.
        if (isClosed && !_workspace.completed)
        {
            validateOpenness(values, closedFields, baseLocationPath);
        }
    }

    /*
     * Recursively validate values array.
     */
    private void validate(IData[] values, NSRecord record, String baseLocationPath)
    {
        if (_workspace.completed)
        {
           return; //no errors allowed.
        }
        for (int index = 0;
                index < values.length && !_workspace.completed; index++)
        {
            // Null elements of a record list are skipped without an error.
            if (values[index] != null)
            {
                // Each element gets an index in its path, for example "/items[0]", "/items[1]".
                validate(values[index], record,
                        baseLocationPath + "[" + index + "]");
            }
        }
    }

    /*
     * Validate the object for the fields and type and dimensions.
     */
    private void validate(Object object, int objectType,
                          int objectDim, NSField nsItem,
                          String baseLocationPath,
                          String occurance)
    {
        if (_workspace.completed)
        {
           return; //no errors allowed.
        }
        nsItem.isNillable();
        // A null value is checked only against nillable; its dimension and type are not checked.
        if (objectType == TYPE_NULL)
        {
            if(!nsItem.isNillable()) //if no null values are allowed.
            {
                _workspace.addError(baseLocationPath, nsItem.getName() + occurance,
                CODE_VALUE_IS_NULL,
                new LocalizedMessage(ValidationMessageBundle.class,ValidationMessageBundle.MESSAGE_VALUE_IS_NULL,null));
                
            }
            return;
        }
        int type, dimension;
        type = nsItem.getType();
        dimension = nsItem.getDimensions();

        // an object field (type 3) without a wrapper type accepts any scalar,
        // and any array or table where a list is declared.
        int jwt = nsItem.getJavaWrapperType();
        
        // An object field with no wrapper type accepts any scalar value unchecked.
        if (type == NSField.FIELD_OBJECT && dimension == DIM_SCALAR && jwt == JavaWrapperType.JAVA_TYPE_UNKNOWN)
        {
            return; //any is any.
        }
        else if ((type == NSField.FIELD_OBJECT) && (dimension == DIM_ARRAY)
                && (jwt == JavaWrapperType.JAVA_TYPE_UNKNOWN) && (objectDim >= DIM_ARRAY)
        )
        {
            // A list of unknown-wrapper objects accepts any array or table, so an Object[][]
            // passes a one-dimensional declaration.
            return;
        }

        // For example, a String given where a String[] is declared has dimension 1 against 0,
        // which records "list expected"; the type check still runs unless the error completed the
        // workspace.
        if (dimension != objectDim)
        {
            if (dimension == DIM_SCALAR)
            {
                _workspace.addError(baseLocationPath,
                        nsItem.getName() + occurance, CODE_DIMENSION_MISMATCH,
                        new LocalizedMessage(ValidationMessageBundle.class,ValidationMessageBundle.MESSAGE_SCALAR_EXPECTED,null));               
            }
            else if (dimension == DIM_ARRAY)
            {
                _workspace.addError(
                        baseLocationPath,
                        nsItem.getName() + occurance,
                        CODE_DIMENSION_MISMATCH,
                        new LocalizedMessage(ValidationMessageBundle.class,ValidationMessageBundle.MESSAGE_ARRAY_EXPECTED,null));                
            }
            else if (dimension == DIM_TABLE)
            {
                _workspace.addError(baseLocationPath,
                        nsItem.getName() + occurance, CODE_DIMENSION_MISMATCH,
                        new LocalizedMessage(ValidationMessageBundle.class,ValidationMessageBundle.MESSAGE_TABLE_EXPECTED,null));                               
            }
        }
        // Adding the dimension error may have set completed, so the check is repeated before any
        // type error is added.
        if (_workspace.completed)
        {
           return; //no errors allowed.
        }
        // a record reference is checked as a record
        if (type == NSField.FIELD_RECORD_REF)
        {
            // A record reference is compared as FIELD_RECORD, since findType reports every IData
            // value as TYPE_VALUES.
            type = NSField.FIELD_RECORD;
        }
        // Works because the TYPE_* numbers match the field type numbers; an Integer in a string
        // field yields TYPE_UNKNOWN against FIELD_STRING and gives "string expected".
        if (objectType != type)
        {
            if ((type == NSField.FIELD_RECORD) || (type == NSField.FIELD_RECORD_REF))
            {
                _workspace.addError(
                        baseLocationPath,
                        nsItem.getName() + occurance,
                        CODE_TYPE_MISMATCH,
                        new LocalizedMessage(ValidationMessageBundle.class,ValidationMessageBundle.MESSAGE_VALUES_EXPECTED,null));               
            }
            else if (type == NSField.FIELD_STRING)
            {
                _workspace.addError(
                        baseLocationPath,
                        nsItem.getName() + occurance,
                        CODE_TYPE_MISMATCH,
                        new LocalizedMessage(ValidationMessageBundle.class,ValidationMessageBundle.MESSAGE_STRING_EXPECTED,null));               
            }
            else if (type == NSField.FIELD_OBJECT)
            {
                // getObjectClass looks through arrays to the first non-null element, and its class
                // must be exactly the class listed at index jwt; the message gets the expected
                // wrapper name and the actual class name.
                Class wrapClasses[] = JavaWrapperType.getClasses();
                Class objClass = getObjectClass(object);
                if (jwt != JavaWrapperType.JAVA_TYPE_UNKNOWN &&
                   (objClass != wrapClasses[jwt]))
                {
                    _workspace.addError(
                            baseLocationPath,
                            nsItem.getName() + occurance,
                            CODE_TYPE_MISMATCH,
                            new LocalizedMessage(ValidationMessageBundle.class,ValidationMessageBundle.MESSAGE_WRAPPER_TYPE_EXPECTED,"",new Object[]{nsItem.getJavaWrapperTypeString(),objClass.getName()}));               
                }
            }
        }
        else
        {
            //same type, just need to check if it is an object field
            //wrapping the same class as required.
            if (type == NSField.FIELD_OBJECT)
            {
                // Covers values already typed as objects, which still must carry the declared
                // wrapper class.
                Class wrapClasses[] = JavaWrapperType.getClasses();
                Class objClass = getObjectClass(object);
                if (jwt != JavaWrapperType.JAVA_TYPE_UNKNOWN &&
                   (objClass != wrapClasses[jwt]))
                {
                    _workspace.addError(
                            baseLocationPath,
                            nsItem.getName() + occurance,
                            CODE_TYPE_MISMATCH,
                            new LocalizedMessage(ValidationMessageBundle.class,ValidationMessageBundle.MESSAGE_WRAPPER_TYPE_EXPECTED,"",new Object[]{nsItem.getJavaWrapperTypeString(),objClass.getName()}));               
                }
            }
        }
        
        if (_workspace.completed)
        {
           return; //no errors allowed.
        }
        
        // Only string values, of any dimension, go on to content validation, and only when
        // ignoreContent is off.
        if (objectType == TYPE_STRING)
        {
            if(!_workspace.ignoreContent) //only if content validation is required
            {
              //do content validation.
              requestContentValidation(object, objectDim, nsItem,
                      baseLocationPath);              
            }        
        }
    }

    /*
     * Validate the content of each string in a scalar, list or table.
     */
    private void requestContentValidation(Object object, int objectDim,
                                          NSField nsItem,
                                          String baseLocationPath)
    {
        if (objectDim == DIM_SCALAR)
        {
            String strObject = (String) object;
            // The relative path starts from the field name, and array or table indexes are added
            // below.
            String relativeLocationPath = nsItem.getName();
            validateContent(strObject, nsItem, baseLocationPath,
                    relativeLocationPath);
        }
        else if (objectDim == DIM_ARRAY) //Dim array
        {

            String[] strObjectArr = (String[]) object;
            String relativeLocationPath = nsItem.getName();

            // List elements are checked in order until the workspace is completed.
            for (int index = 0; index < strObjectArr.length &&
                                !_workspace.completed; index++)
            {
                validateContent(strObjectArr[index], nsItem,
                        baseLocationPath,
                        relativeLocationPath + "[" + index + "]");
            }
        }
        else if (objectDim == DIM_TABLE) //Dim as Array_2D
        {
            // Each cell is checked with a path such as "name[1][0]".
            String[][] strObjectArr2D = (String[][]) object;
            String relativeLocationPath = nsItem.getName();
            for (int index = 0; index < strObjectArr2D.length; index++)
            {
                for (int jindex = 0; jindex < strObjectArr2D[index].length;
                        jindex++)
                {
                    validateContent(strObjectArr2D[index][jindex], nsItem,
                            baseLocationPath,
                            relativeLocationPath + "[" + index + "][" +
                            jindex + "]");
                }
            }
        }
    }

    /*
     * Validate a single leaf value against the field definition.
     */
    private void validateContent(String thevalue, NSField nsItem,
                              String basePath,
                              String relativePath)
    {
        // validateContent receives only the value and the workspace, so the location of the value
        // is set on the workspace just before each call.
        _workspace.baseLocationPath = basePath;
        _workspace.relativeLocationPath = relativePath;
        nsItem.validateContent(thevalue, _workspace);

    }

    /*
     * Validate for the closed datamodel.
     */
    private void validateOpenness(IData values, HashSet closedFields,
                                  String baseLocationPath)
    {
        // Every key of the IData is visited in turn; for a closed record defining a and b, an
        // IData holding a, b and c reports c. Repeated keys with a defined name are not flagged
        // here.
        IDataCursor vidc = values.getCursor();
        while (vidc.next() && !_workspace.completed)
        {
            String vfieldName = vidc.getKey();
            if (!closedFields.contains(vfieldName))
            {
                _workspace.addError(
                        baseLocationPath, vfieldName, CODE_ORPHAN_OBJECT,
                        new LocalizedMessage(ValidationMessageBundle.class,ValidationMessageBundle.MESSAGE_ORPHAN_OBJECT,null));               
            }
        }
        vidc.destroy();
    }

    /*
     * Look for the type of the object and return the int const
     */
    private static int findType(Object object)
    {
        if(object == null)
        {
            return TYPE_NULL;
        }
         
        // Strings of any dimension count as string type; dimension is settled separately by
        // findDim.
        if ((object instanceof String) || (object instanceof String[]) ||
            (object instanceof String[][]))
        {
            return TYPE_STRING;
        }
        else if ((object instanceof IData) || (object instanceof IData[]))
        {
            return TYPE_VALUES;
        }
        else {
            // Any other class, such as Integer, falls here and so only matches object fields.
            return TYPE_UNKNOWN;
        }
    }

    /*
     * check for dimension of the object.
     */
    private static int findDim(Object object)
    {
        // Tables are tested first because a String[][] is also an Object[] and would otherwise be
        // taken as a list; primitive arrays such as byte[] are not Object[] and count as scalar.
        if (object instanceof Object[][])
        {
            return DIM_TABLE;
        }
        else if (object instanceof Object[])
        {
            return DIM_ARRAY;
        }
        else
        {
            return DIM_SCALAR;
        }
    }
    /*
     * Get the appropriate class type for the object, this method is called only for an object instance.
     * 
     */
    private static Class getObjectClass(Object object)
    {
         // A byte[] is returned as is, because casting a primitive array to Object[] below would
         // throw.
         Class clazz = object.getClass();
         // We need to check the special case for byte arrays
         if (clazz == byte[].class)
         {
             return clazz;
         }
         
         if (clazz.isArray())
         {
             // The first non-null element decides, recursively, so Integer[]{null, 5} gives
             // Integer and nested arrays give their innermost element class.
             Object[] oa = (Object[]) object;
             for (int i = 0; i<oa.length; i++)
             {
                 if (oa[i] != null)
                 {
                     return getObjectClass(oa[i]);
                 }                    
             }
             /* If all array elements are null, the component type is
              * returned.
              */
             return clazz.getComponentType();
         }
         else
         {
             return clazz;
         }            
    }
}// End of ValuesValidator class
