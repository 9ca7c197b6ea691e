/*
 * Shared constants: integer codes for facets, primitive types, the list type, whitespace modes and
 * regex flavours, plus string data keys and date/time part keys. Classes that implement the
 * interface, such as Constraint, use these names unqualified.
 */
package com.wm.lang.schema.datatypev2;

/**
 * Constants used by the datatype classes.
 */

public
interface Datatype2Keys {

    // facets
    public final static int FACET_LENGTH = 0;
    /**
     * Facet codes run from 0 to 11 in the same order as Constraint._facetNames, so each code
     * equals its index in that table.
     */
    public final static int FACET_MIN_LENGTH = 1;
    public final static int FACET_MAX_LENGTH = 2;
    public final static int FACET_PATTERN = 3;
    public final static int FACET_ENUMERATION = 4;
    public final static int FACET_MIN_INCLUSIVE = 5;
    public final static int FACET_MIN_EXCLUSIVE = 6;
    public final static int FACET_MAX_INCLUSIVE = 7;
    public final static int FACET_MAX_EXCLUSIVE = 8;
    public final static int FACET_TOTAL_DIGITS = 9;
    public final static int FACET_FRACTION_DIGITS = 10;
    public final static int FACET_WHITE_SPACE = 11;

    // primitive types
    public final static int TYPE_STRING = 0;
    /**
     * Primitive codes run from 0 to 18 and reuse the numbers of the facet codes, so a value only
     * means something together with the group it came from.
     */
    public final static int TYPE_BOOLEAN = 1;
    public final static int TYPE_FLOAT = 2;
    public final static int TYPE_DOUBLE = 3;
    public final static int TYPE_DECIMAL = 4;
    public final static int TYPE_DURATION = 5;
    public final static int TYPE_DATETIME = 6;
    public final static int TYPE_TIME = 7;
    public final static int TYPE_DATE = 8;
    public final static int TYPE_GYEARMONTH = 9;
    public final static int TYPE_GYEAR = 10;
    public final static int TYPE_GMONTHDAY = 11;
    public final static int TYPE_GDAY = 12;
    public final static int TYPE_GMONTH = 13;
    public final static int TYPE_HEXBINARY = 14;
    public final static int TYPE_BASE64BINARY = 15;
    public final static int TYPE_ANYURI = 16;
    public final static int TYPE_QNAME = 17;
    public final static int TYPE_NOTATION = 18;
    // list type
    public final static int TYPE_LIST = 19;

    // white space types
    public final static int WS_PRESERVE = 3;
    /**
     * Same numbers as the WHITE_SPACE_* values in DTUtil; handleWhiteSpace treats 2 as replace, 1
     * as collapse and anything else as preserve.
     */
    public final static int WS_REPLACE = 2;
    public final static int WS_COLLAPSE = 1;

    //
    // data keys ------------------------------
    public final static String FACET_FIXED = "facetFixed";
    public final static String PRIMITIVE_TYPE = "primitiveType";
    public final static String LEXICAL_REP = "lexRep";
    public final static String ENUM_QNAME = "enumQName";
    public final static String LIST_ITEM_TYPE = "lItemType";
    public final static String KEY_DT_BASE = "baseType";
    // date/time keys -----
    public final static String DATE_YEAR = "dateyear";
    public final static String DATE_MONTH = "dateMonth";
    public final static String DATE_DAY = "dateDay";
    public final static String DATE_HOUR = "dateHour";
    public final static String DATE_MINUTE = "dateMinute";
    public final static String DATE_SECOND = "dateSecond";
    public final static String DATE_TIME_ZONE = "dateTimeZone";
    public final static String DATE_IS_UTC = "dateIsUTC";

    /**
     * Two regex flavour codes, 0 and 1, which also overlap the numbers used by the other int
     * groups.
     */
    public final static int PERL_REGEX = 0;
    public final static int XML_REGEX = 1;

}
