package com.wm.soap.coder;

import com.wm.lang.schema.datatypev2.PerlRegex;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.soap.coder.resources.SoapCoderRuntimeExceptionBundle;
import com.wm.util.Debug2;
import com.wm.util.IntegerList;
import com.wm.util.JournalLogger;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.XMLUtils;

import java.util.StringTokenizer;

/**
 * The ArrayTypeParser class performs the parsing of arrayType attributes used
 * in SOAP messages.
 * 
 */
public class ArrayTypeParser {

    // Debugging flag
    ///////////////////

    private static final boolean _debug = false;

    // Prototype regular expressions for parser
    /////////////////////////////////////////////

    private static final String TYPE_DELIMITERS = "[";

    // The prefixed patterns recognize one of the following:
    //
    //    "[n,n,n,...,n]"
    //    "[]"
    //
    // where n is a number, optionally preceded by rank groups such as "[,]".

    // Prefixed patterns for recognizing arrayType qualifiers.
    private static String[] patterns = { "(\\[,*\\])*\\[((\\d+,)*\\d+)?\\]" };

    // Prefixed patterns for recognizing arrayType declaration qualifiers.
    // These slightly more general than the "usage" form.
    private static String[] declPatterns = { "(\\[,*\\])*\\[((\\d+,)*\\d+)?\\]", // ranks followed by an optional size
            "(\\[,*\\])*", // ranks only
            "(\\[((\\d+,)*\\d+)?\\])*" }; // sizes only

    // Compile the regular expression parser.
    private static final PerlRegex regexParser = PerlRegex.create(patterns);

    /**
     * The declaration form also accepts ranks alone or sizes alone, for example "[,][]" or
     * "[2][3]".
     */
    private static final PerlRegex declRegexParser = PerlRegex.create(declPatterns);

    // Additional constants.
    ////////////////////////

    private static final String POINT_DELIMITERS = "[,]";

    ///////////////////////////////////////////////////////////////////////////
    // Public methods
    ///////////////////////////////////////////////////////////////////////////
    /**
     * Parses (i.e., processes) an arrayType as specified in the SOAP
     * specification into its component parts (element/item type and rank/size).
     * 
     * <br>
     * Once parsed, the following two methods can be used to extract the
     * information from the ArrayType structure. <br>
     * <br>
     * <i>QName getItemType() </i>: Retrieves the item type.<br>
     * <i>int[] getDimensions() </i>: Retrieves the dimensions of the array. The
     * number of items in the arry corresponds to the length of the array.
     * 
     * @param encodingStyle
     *            the encoding style
     * @param arrayType
     *            the arrayType to parse
     * @param contextNode
     *            the context for the arrayType (used to set namespaces, etc.)
     * @return the array type object
     * @throws SoapCoderRuntimeException
     *             if an invalid arrayType is encountered
     */
    public static final ArrayType parse(Name encodingStyle, String arrayType,
            ElementNode contextNode) throws SoapCoderRuntimeException {

        // This method parses the arrayType encoding according to the pattern
        // described earlier. The steps of this process are:
        //
        // 01. Find the position of the rank/size brackets
        // 02. Validate everything up to rank/size
        // 03. Validate rank/size
        //
        // 04. Parse array item type
        // 05. Parse array dimensions
        //
        // 06. Return array type object

        int bracket;
        String qname;
        String ranksize;

        // ---- 01.

        bracket = arrayType.indexOf("[");
        // Input with no '[' is rejected before any substring, so the substring steps below always
        // have a valid index.
        if (bracket < 0) {
            JournalLogger.log(21, Debug2.FAC_CODER, 2, arrayType);


            throw new SoapCoderRuntimeException(
                    SoapCoderRuntimeExceptionBundle.class,
                    SoapCoderRuntimeExceptionBundle.INVALID_ARRAY_TYPE, "",
                    arrayType);
        }

        // ---- 02.

        qname = arrayType.substring(0, bracket);
        if (!XMLUtils.validateQName(qname)) {
            JournalLogger.log(21, Debug2.FAC_CODER, 2, arrayType);
            throw new SoapCoderRuntimeException(
                    SoapCoderRuntimeExceptionBundle.class,
                    SoapCoderRuntimeExceptionBundle.INVALID_ARRAY_TYPE, "",
                    arrayType);
        }

        // ---- 03.

        ranksize = arrayType.substring(bracket);
        if (!regexParser.match(ranksize)) {
            JournalLogger.log(21, Debug2.FAC_CODER, 2, arrayType);
            throw new SoapCoderRuntimeException(
                    SoapCoderRuntimeExceptionBundle.class,
                    SoapCoderRuntimeExceptionBundle.INVALID_ARRAY_TYPE, "",
                    arrayType);
        }

        // ---- 04.

        QName schemaType = null;
        StringTokenizer tokenizer = new StringTokenizer(arrayType,
                TYPE_DELIMITERS);
        // Splitting on '[' gives the type name plus one token per bracket group; more than two
        // tokens means an outer rank group, e.g. "t[][2]" gives 3.
        int count = tokenizer.countTokens();

        if (count > 2) {

            // Nested array types are mapped to anyType.

            schemaType = SoapConstants.ANY_TYPE;
        } else {

            try {
                // The first token is the text before the first '[', the same as qname, resolved
                // against the prefixes in scope at contextNode.
                schemaType = QName.computeQName(tokenizer.nextToken(),
                        contextNode);
            } catch (WMDocumentException wmd) {
                throw new SoapCoderRuntimeException(wmd);
            } catch (RuntimeException re) {
                throw new SoapCoderRuntimeException(
                        SoapCoderRuntimeExceptionBundle.class,
                        SoapCoderRuntimeExceptionBundle.RUNTIME_EXCEPTION, "",
                        qname);
            }
        }

        // ---- 05.

        String lastToken = null;
        // Only the last bracket group sets the dimensions; earlier rank groups are dropped.
        while (tokenizer.hasMoreTokens()) {
            lastToken = tokenizer.nextToken();
        }
        // The closing ']' is a delimiter too, so "2,3]" yields tokens "2" and "3"; "]" alone
        // yields none.
        tokenizer = new StringTokenizer(lastToken, POINT_DELIMITERS);

        count = tokenizer.countTokens();

        int[] dimensions = null;

        if (count != 0) {
            dimensions = new int[count];
            int i = 0;
            while (tokenizer.hasMoreTokens()) {
                String next = tokenizer.nextToken();
                try {
                    dimensions[i++] = Integer.parseInt(next);
                } catch (NumberFormatException ex) {
                    throw new SoapCoderRuntimeException(
                            SoapCoderRuntimeExceptionBundle.class,
                            SoapCoderRuntimeExceptionBundle.NUMBER_FORMAT_EXCEPTION,
                            "", next);
                }
            }
        } else {

            // Special case for "[]"
            dimensions = new int[1];
            // -1 marks an array whose size was not given.
            dimensions[0] = -1;
        }

        // ---- 06.

        return new ArrayType(schemaType, dimensions);
    }

    /**
     * Parses (i.e., processes) the arrayType declaration portion of a schema
     * attribute (from a WSDL type definition) into its component parts (element
     * type and rank/size).
     * 
     * <br>
     * Once parsed, the following two methods can be used to extract the
     * information from the ArrayType structure. <br>
     * <br>
     * <i>QName getItemType() </i>: Retrieves the item type.<br>
     * <i>int[] getDimensions() </i>: Retrieves the dimensions of the array.
     * One entry is created for each '[' or ',' in the rank/size part, and
     * every entry is set to -1.
     * 
     * @param encodingStyle
     *            the encoding style
     * @param arrayType
     *            the arrayType to parse
     * @param contextNode
     *            the context for the arrayType (used to set namespaces, etc.)
     * @return the array type object
     * @throws SoapCoderRuntimeException
     *             if an invalid arrayType is encountered
     */
    public static final ArrayType parseDeclaration(Name encodingStyle,
            String arrayType, ElementNode contextNode)
            throws SoapCoderRuntimeException {

        // This method parses the arrayType encoding according to the prototype
        // pattern described earlier.

        int bracket;
        String qname;
        String ranksize;

        // ---- 01.
        bracket = arrayType.indexOf("[");
        if (bracket < 0) {
            JournalLogger.log(21, Debug2.FAC_CODER, 2, arrayType);
            throw new SoapCoderRuntimeException(
                    SoapCoderRuntimeExceptionBundle.class,
                    SoapCoderRuntimeExceptionBundle.INVALID_ARRAY_TYPE, "",
                    arrayType);
        }

        // ---- 02.

        qname = arrayType.substring(0, bracket);
        if (!XMLUtils.validateQName(qname)) {
            JournalLogger.log(21, Debug2.FAC_CODER, 2, arrayType);
            throw new SoapCoderRuntimeException(
                    SoapCoderRuntimeExceptionBundle.class,
                    SoapCoderRuntimeExceptionBundle.INVALID_ARRAY_TYPE, "",
                    arrayType);
        }

        // ---- 03.

        ranksize = arrayType.substring(bracket);
        if (!declRegexParser.match(ranksize)) {
            JournalLogger.log(21, Debug2.FAC_CODER, 2, arrayType);
            throw new SoapCoderRuntimeException(
                    SoapCoderRuntimeExceptionBundle.class,
                    SoapCoderRuntimeExceptionBundle.INVALID_ARRAY_TYPE, "",
                    arrayType);
        }

        // ---- 04.

        QName schemaType = null;
        int count = 0;
        int len = ranksize.length();
        // Counts one slot per '[' and ',' over all groups, e.g. "[,][]" gives 3, so a nested
        // declaration counts more than two.
        for (int i = 0; i < len; i++) {
            char ch = ranksize.charAt(i);
            if ((ch == '[') || (ch == ','))
                count++;
        }

        if (count > 2) {

            // Nested array types are mapped to anyType.

            schemaType = SoapConstants.ANY_TYPE;
        } else {

            try {
                schemaType = QName.computeQName(qname, contextNode);
            } catch (WMDocumentException wmd) {
                throw new SoapCoderRuntimeException(wmd);
            } catch (RuntimeException re) {
                throw new SoapCoderRuntimeException(
                        SoapCoderRuntimeExceptionBundle.class,
                        SoapCoderRuntimeExceptionBundle.RUNTIME_EXCEPTION, "",
                        qname);
            }
        }

        // ---- 05.
        int[] dimensions;
        if (count != 0) {
            dimensions = new int[count];
            for (int i = 0; i < count; i++) {
                // Declarations carry no sizes, so every dimension is unknown (-1) whatever numbers
                // the text holds.
                dimensions[i] = -1;
            }
        } else {
            // Special case for "[]"
            dimensions = new int[1];
            dimensions[0] = -1;
        }

        // ---- 06.

        return new ArrayType(schemaType, dimensions);
    }

    /**
     * Parses an arrayType based on the physical structure and type of an
     * object.
     * 
     * @param array
     *            the object array to parse
     * @param encodingRegistry
     *            the type registry
     * @return the array type object
     */
    public static final ArrayType parse(Object[] array,
            EncodingRegistry encodingRegistry) {

        IntegerList li = new IntegerList();
        Class clazz = array.getClass();
        Object anArray = array;
        // The length at each level is read from element 0 only, so the array is treated as
        // rectangular; an empty or null first element gives 0 for the levels below it.
        while (true) {
            li.addInteger(anArray == null ? 0 : java.lang.reflect.Array.getLength(anArray));
            clazz = clazz.getComponentType();
            if (!clazz.isArray()) {
                break;
            }
            anArray = (anArray == null || java.lang.reflect.Array.getLength(anArray) == 0) ? null : java.lang.reflect.Array.get(anArray, 0);
        }
        int[] dimensions = new int[li.size()];
        li.copyInto(dimensions);

        QName schemaType = encodingRegistry.getSchemaType(clazz);
        // When the registry has no type for the leaf class, the String schema type is used
        // instead.
        if (schemaType == null) {
            JournalLogger.log(22, Debug2.FAC_CODER, 2, new Object[] { clazz });

            schemaType = encodingRegistry
                    .getSchemaType(String.class);
        }

        return new ArrayType(schemaType, dimensions);
    }

    /**
     * Parses an arrayType based on the physical structure of an object and
     * schema type information. The schema type from the type information is
     * used in preference to looking up the schema type in the encoding
     * registry; the registry is only used when no schema type is given.
     * 
     * @param array
     *            the object array to parse
     * @param typeInfo
     *            the type information
     * @param encodingRegistry
     *            the type registry
     * @return the array type object
     */
    public static final ArrayType parse(Object[] array,
            TypeInformation typeInfo, EncodingRegistry encodingRegistry) {

        IntegerList li = new IntegerList();
        Class clazz = array.getClass();
        Object anArray = array;
        while (true) {
            li.addInteger(anArray == null ? 0 : java.lang.reflect.Array.getLength(anArray));
            clazz = clazz.getComponentType();
            if (!clazz.isArray()) {
                break;
            }
            anArray = (anArray == null || java.lang.reflect.Array.getLength(anArray) == 0) ? null : java.lang.reflect.Array.get(anArray, 0);
        }
        int[] dimensions = new int[li.size()];
        li.copyInto(dimensions);

        // A type given in typeInfo takes precedence; unlike the other overload, there is no String
        // fallback, so the result may hold a null type.
        QName schemaType = typeInfo.getSchemaType();
        if (schemaType == null) {
            schemaType = encodingRegistry.getSchemaType(clazz);
        }

        return new ArrayType(schemaType, dimensions);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Package methods
    ///////////////////////////////////////////////////////////////////////////

    static final int[] parseArrayPoint(String arrayPoint)
            throws SoapCoderRuntimeException {

        // Splits "[1,2]"-style points on brackets and commas, e.g. "[1,2]" gives {1,2}; a point
        // with no numbers gives a zero-length array.
        StringTokenizer tokenizer = new StringTokenizer(arrayPoint,
                POINT_DELIMITERS);
        int count = tokenizer.countTokens();
        int[] point = new int[count];
        int i = 0;
        while (tokenizer.hasMoreTokens()) {
            String next = tokenizer.nextToken();
            try {
                point[i++] = Integer.parseInt(next);
            } catch (NumberFormatException ex) {
                throw new SoapCoderRuntimeException(
                        SoapCoderRuntimeExceptionBundle.class,
                        SoapCoderRuntimeExceptionBundle.NUMBER_FORMAT_EXCEPTION,
                        "", next);
            }
        }

        return point;
    }

}
