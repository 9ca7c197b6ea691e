/*
 * Supplies the English texts of the datatype library's messages as a list resource bundle. Each
 * key constant is the decimal string of a code, and the codes run from 9801 to 9868 in the
 * alphabetical order of the constant names. getContents hands back the two-column table that pairs
 * each key with its text. The texts name facets as XML Schema spells them. A {0} in a text is
 * filled with the argument the caller supplies, and most texts take no argument.
 */
package com.wm.lang.schema.datatypev2.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Message bundle of the 2001 datatype library: keys are numeric codes as strings, and a {0}
 * takes the value that the caller passes.
 */
public class DatatypeMessageBundle extends B2BListResourceBundle {

   /**
    * The {0} here is the list of clashing facet names, which the caller fills in as one argument.
    */
   public static final String CANNOT_CO_EXIST                 = String.valueOf(9801);
   /**
    * The ENUM_ keys up to 9806 check a single enumeration value against the type's own facets, and
    * each text puts that value in {0}.
    */
   public static final String ENUM_INVALID_FRACTION_DIGIT     = String.valueOf(9802);
   public static final String ENUM_INVALID_TOTAL_DIGIT        = String.valueOf(9803);
   /**
    * Longer-than and shorter-than compare against maxLength and minLength, while NOT_EQUAL, just
    * below, compares against the exact length.
    */
   public static final String ENUM_LONGER_THAN_LENGTH         = String.valueOf(9804);
   public static final String ENUM_NOT_EQUAL_LENGTH           = String.valueOf(9805);
   public static final String ENUM_SHORTER_THAN_LENGTH        = String.valueOf(9806);
   /**
    * These two keys judge a data value itself rather than an enumeration, so their texts take no
    * argument.
    */
   public static final String EXCEEDS_FRACTION_DIGIT          = String.valueOf(9807);
   public static final String EXCEEDS_TOTAL_DIGIT             = String.valueOf(9808);
   /**
    * Each *_BASE_IS_FIXED key reports a restriction that changes a facet the base type marks as
    * fixed. Its *_OUT_OF_BOUNDARY partner reports a facet value outside the range the base allows.
    */
   public static final String FRACTION_DIGIT_BASE_IS_FIXED    = String.valueOf(9809);
   public static final String FRACTION_DIGIT_OUT_OF_BOUNDARY  = String.valueOf(9810);
   /**
    * GREATER_THAN_MAX_E also covers equality, because maxExclusive excludes its bound, while
    * GREATER_THAN_MAX_I applies only past the bound. With a bound of 10, the value 10 fails
    * maxExclusive but passes maxInclusive.
    */
   public static final String GREATER_THAN_MAX_E              = String.valueOf(9811);
   public static final String GREATER_THAN_MAX_I              = String.valueOf(9812);
   /**
    * The three INVALID_ENUM keys put the offending enumeration value in {0}. They cover a plain
    * invalid value, a value that fails the pattern, and a value outside the range facets.
    */
   public static final String INVALID_ENUM                    = String.valueOf(9813);
   public static final String INVALID_ENUM_NOT_MATCH_PATTERN  = String.valueOf(9814);
   public static final String INVALID_ENUM_OUT_OF_RANGE       = String.valueOf(9815);
   /**
    * INVALID_FACET_TYPE and the INVALID_<facet> keys after it report a facet whose own value is
    * malformed, not a data value that breaks the facet.
    */
   public static final String INVALID_FACET_TYPE              = String.valueOf(9816);
   public static final String INVALID_FRACTION_DIGIT          = String.valueOf(9817);
   public static final String INVALID_LENGTH                  = String.valueOf(9818);
   public static final String INVALID_MAX_E                   = String.valueOf(9819);
   public static final String INVALID_MAX_I                   = String.valueOf(9820);
   public static final String INVALID_MAX_LENGTH              = String.valueOf(9821);
   public static final String INVALID_MIN_E                   = String.valueOf(9822);
   public static final String INVALID_MIN_I                   = String.valueOf(9823);
   public static final String INVALID_MIN_LENGTH              = String.valueOf(9824);
   public static final String INVALID_TOTAL_DIGIT             = String.valueOf(9825);
   /**
    * INVALID_VALUE is the general text, with no detail and no argument.
    */
   public static final String INVALID_VALUE                   = String.valueOf(9826);
   /**
    * whiteSpace accepts only the three words this key's text lists.
    */
   public static final String INVALID_WHITE_SPACE_VALUE       = String.valueOf(9827);
   /**
    * The length keys from 9828 to 9833 keep length apart from minLength and maxLength, both within
    * one type and between a type and its base.
    */
   public static final String LENGTH_BASE_EXISTS              = String.valueOf(9828);
   public static final String LENGTH_BASE_IS_FIXED            = String.valueOf(9829);
   public static final String LENGTH_OUT_OF_BOUNDARY          = String.valueOf(9830);
   public static final String LEN_BASE_MAX_CANNOT_CO_EXIST    = String.valueOf(9831);
   public static final String LEN_BASE_MIN_CANNOT_CO_EXIST    = String.valueOf(9832);
   public static final String LEN_CANNOT_CO_EXIST             = String.valueOf(9833);
   /**
    * LESS_THAN_MIN_E includes equality, like its maximum counterpart. minExclusive 0 rejects the
    * value 0, while minInclusive 0 accepts it.
    */
   public static final String LESS_THAN_MIN_E                 = String.valueOf(9834);
   public static final String LESS_THAN_MIN_I                 = String.valueOf(9835);
   /**
    * The LIST_ keys count the items of a list enumeration against the length facets. Unlike the
    * single-value ENUM_ keys, they take no argument.
    */
   public static final String LIST_ENUM_LONGER_THAN_LENGTH    = String.valueOf(9836);
   public static final String LIST_ENUM_NOT_EQUAL_LENGTH      = String.valueOf(9837);
   public static final String LIST_ENUM_SHORTER_THAN_LENGTH   = String.valueOf(9838);
   /**
    * This key's text reports a list type that names no item type.
    */
   public static final String LIST_NO_DATATYPE_DEFINATION_MSG = String.valueOf(9839);
   /**
    * LONGER_THAN_LENGTH, NOT_EQUAL_LENGTH and SHORTER_THAN_LENGTH are the value-level forms of the
    * ENUM_ length keys.
    */
   public static final String LONGER_THAN_LENGTH              = String.valueOf(9840);
   public static final String MAXE_BASE_IS_FIXED              = String.valueOf(9841);
   /**
    * The MAXE_ and MAXI_ LESS_THAN keys check that the upper bound stays above the lower one, and
    * each text says whether equality also counts as an error. With minInclusive 5, maxExclusive 5
    * is refused under MAXE_LESS_THAN_MINI, but maxInclusive 5 passes MAXI_LESS_THAN_MINI.
    */
   public static final String MAXE_LESS_THAN_MINE             = String.valueOf(9842);
   public static final String MAXE_LESS_THAN_MINI             = String.valueOf(9843);
   public static final String MAXE_OUT_OF_BOUNDARY            = String.valueOf(9844);
   public static final String MAXI_BASE_IS_FIXED              = String.valueOf(9845);
   public static final String MAXI_LESS_THAN_MINE             = String.valueOf(9846);
   public static final String MAXI_LESS_THAN_MINI             = String.valueOf(9847);
   public static final String MAXI_OUT_OF_BOUNDARY            = String.valueOf(9848);
   /**
    * MAXLENGTH_LESS_THAN_MIN is the length counterpart: maxLength 3 with minLength 4 is refused,
    * and the text does not name equal values as an error.
    */
   public static final String MAXLENGTH_LESS_THAN_MIN         = String.valueOf(9849);
   public static final String MAX_LENGTH_BASE_IS_FIXED        = String.valueOf(9850);
   public static final String MAX_LENGTH_OUT_OF_BOUNDARY      = String.valueOf(9851);
   public static final String MINE_BASE_IS_FIXED              = String.valueOf(9852);
   public static final String MINE_OUT_OF_BOUNDARY            = String.valueOf(9853);
   public static final String MINI_BASE_IS_FIXED              = String.valueOf(9854);
   public static final String MINI_OUT_OF_BOUNDARY            = String.valueOf(9855);
   public static final String MIN_LENGTH_BASE_IS_FIXED        = String.valueOf(9856);
   public static final String MIN_LENGTH_OUT_OF_BOUNDARY      = String.valueOf(9857);
   public static final String NOT_EQUAL_LENGTH                = String.valueOf(9858);
   /**
    * The text allows for several patterns, as a PlugableRegex holds a set of them.
    */
   public static final String NOT_MATCH_PATTERN_MSG           = String.valueOf(9859);
   /**
    * NO_MATCH_CHOICE is the text for a value that fits none of the member types.
    */
   public static final String NO_MATCH_CHOICE                 = String.valueOf(9860);
   public static final String SHORTER_THAN_LENGTH             = String.valueOf(9861);
   /**
    * SHOULD_NOT_HAVE_THIS_FACET names no facet, so the caller's context has to identify which one
    * it was.
    */
   public static final String SHOULD_NOT_HAVE_THIS_FACET      = String.valueOf(9862);
   public static final String TOTAL_DIGIT_BASE_IS_FIXED       = String.valueOf(9863);
   public static final String TOTAL_DIGIT_OUT_OF_BOUNDARY     = String.valueOf(9864);
   /**
    * TOTAL_D_LESS_THAN_FRACTION_D refuses, for example, totalDigits 2 with fractionDigits 3.
    */
   public static final String TOTAL_D_LESS_THAN_FRACTION_D    = String.valueOf(9865);
   public static final String WHITE_SPACE_BASE_IS_FIXED       = String.valueOf(9866);
   /**
    * WHITE_SPACE_OUT_OF_BOUNDARY applies when a type's whiteSpace is less strict than its base's,
    * for example preserve under a base that uses collapse.
    */
   public static final String WHITE_SPACE_OUT_OF_BOUNDARY     = String.valueOf(9867);
   /**
    * YEAR_ZERO_NOT_ALLOWED is the last key, 9868. A new message needs both a constant here and a
    * row in contents.
    */
   public static final String YEAR_ZERO_NOT_ALLOWED           = String.valueOf(9868);

   /**
    * Returns the same constant for every instance and every locale.
    */
   public int getFacility() {
      return 82;
   }

   /**
    * Returns the shared static table itself, not a copy, on every call.
    */
   public Object[][] getContents() { return contents; }

   /**
    * Rows pair each key constant with its text, in the same order as the constants. Only
    * CANNOT_CO_EXIST and the single-value enumeration rows contain {0}.
    */
   static final Object[][] contents = {
      {CANNOT_CO_EXIST                , "Facets {0} cannot be specified together"},
      {ENUM_INVALID_FRACTION_DIGIT    , "Enumeration value {0} has more fraction digits than allowed"},
      {ENUM_INVALID_TOTAL_DIGIT       , "Enumeration value {0} has more total digits than allowed"},
      {ENUM_LONGER_THAN_LENGTH        , "Enumeration value {0} is longer than maxLength"},
      {ENUM_NOT_EQUAL_LENGTH          , "Enumeration value {0} does not have the required length"},
      {ENUM_SHORTER_THAN_LENGTH       , "Enumeration value {0} is shorter than minLength"},
      {EXCEEDS_FRACTION_DIGIT         , "Value has more fraction digits than fractionDigits allows"},
      {EXCEEDS_TOTAL_DIGIT            , "Value has more digits than totalDigits allows"},
      {FRACTION_DIGIT_BASE_IS_FIXED   , "fractionDigits is fixed in the base type and cannot be changed"},
      {FRACTION_DIGIT_OUT_OF_BOUNDARY , "fractionDigits is out of the range of the base type"},
      {GREATER_THAN_MAX_E             , "Value is greater than or equal to maxExclusive"},
      {GREATER_THAN_MAX_I             , "Value is greater than maxInclusive"},
      {INVALID_ENUM                   , "Invalid enumeration value {0}"},
      {INVALID_ENUM_NOT_MATCH_PATTERN , "Enumeration value {0} does not match the pattern"},
      {INVALID_ENUM_OUT_OF_RANGE      , "Enumeration value {0} is out of range"},
      {INVALID_FACET_TYPE             , "Invalid facet type"},
      {INVALID_FRACTION_DIGIT         , "Invalid fractionDigits value"},
      {INVALID_LENGTH                 , "Invalid length value"},
      {INVALID_MAX_E                  , "Invalid maxExclusive value"},
      {INVALID_MAX_I                  , "Invalid maxInclusive value"},
      {INVALID_MAX_LENGTH             , "Invalid maxLength value"},
      {INVALID_MIN_E                  , "Invalid minExclusive value"},
      {INVALID_MIN_I                  , "Invalid minInclusive value"},
      {INVALID_MIN_LENGTH             , "Invalid minLength value"},
      {INVALID_TOTAL_DIGIT            , "Invalid totalDigits value"},
      {INVALID_VALUE                  , "Invalid value"},
      {INVALID_WHITE_SPACE_VALUE      , "whiteSpace must be preserve, replace or collapse"},
      {LENGTH_BASE_EXISTS             , "length cannot be set when the base type has minLength or maxLength"},
      {LENGTH_BASE_IS_FIXED           , "length is fixed in the base type and cannot be changed"},
      {LENGTH_OUT_OF_BOUNDARY         , "length is out of the range of the base type"},
      {LEN_BASE_MAX_CANNOT_CO_EXIST   , "maxLength cannot be set when the base type has length"},
      {LEN_BASE_MIN_CANNOT_CO_EXIST   , "minLength cannot be set when the base type has length"},
      {LEN_CANNOT_CO_EXIST            , "length cannot be specified with minLength or maxLength"},
      {LESS_THAN_MIN_E                , "Value is less than or equal to minExclusive"},
      {LESS_THAN_MIN_I                , "Value is less than minInclusive"},
      {LIST_ENUM_LONGER_THAN_LENGTH   , "List enumeration has more items than maxLength"},
      {LIST_ENUM_NOT_EQUAL_LENGTH     , "List enumeration does not have the required number of items"},
      {LIST_ENUM_SHORTER_THAN_LENGTH  , "List enumeration has fewer items than minLength"},
      {LIST_NO_DATATYPE_DEFINATION_MSG, "List has no item type"},
      {LONGER_THAN_LENGTH             , "Value is longer than maxLength"},
      {MAXE_BASE_IS_FIXED             , "maxExclusive is fixed in the base type and cannot be changed"},
      {MAXE_LESS_THAN_MINE            , "maxExclusive is less than minExclusive"},
      {MAXE_LESS_THAN_MINI            , "maxExclusive is less than or equal to minInclusive"},
      {MAXE_OUT_OF_BOUNDARY           , "maxExclusive is out of the range of the base type"},
      {MAXI_BASE_IS_FIXED             , "maxInclusive is fixed in the base type and cannot be changed"},
      {MAXI_LESS_THAN_MINE            , "maxInclusive is less than or equal to minExclusive"},
      {MAXI_LESS_THAN_MINI            , "maxInclusive is less than minInclusive"},
      {MAXI_OUT_OF_BOUNDARY           , "maxInclusive is out of the range of the base type"},
      {MAXLENGTH_LESS_THAN_MIN        , "maxLength is less than minLength"},
      {MAX_LENGTH_BASE_IS_FIXED       , "maxLength is fixed in the base type and cannot be changed"},
      {MAX_LENGTH_OUT_OF_BOUNDARY     , "maxLength is out of the range of the base type"},
      {MINE_BASE_IS_FIXED             , "minExclusive is fixed in the base type and cannot be changed"},
      {MINE_OUT_OF_BOUNDARY           , "minExclusive is out of the range of the base type"},
      {MINI_BASE_IS_FIXED             , "minInclusive is fixed in the base type and cannot be changed"},
      {MINI_OUT_OF_BOUNDARY           , "minInclusive is out of the range of the base type"},
      {MIN_LENGTH_BASE_IS_FIXED       , "minLength is fixed in the base type and cannot be changed"},
      {MIN_LENGTH_OUT_OF_BOUNDARY     , "minLength is out of the range of the base type"},
      {NOT_EQUAL_LENGTH               , "Value does not have the required length"},
      {NOT_MATCH_PATTERN_MSG          , "Value does not match pattern(s)"},
      {NO_MATCH_CHOICE                , "Value does not match any member type"},
      {SHORTER_THAN_LENGTH            , "Value is shorter than minLength"},
      {SHOULD_NOT_HAVE_THIS_FACET     , "This facet is not allowed for the type"},
      {TOTAL_DIGIT_BASE_IS_FIXED      , "totalDigits is fixed in the base type and cannot be changed"},
      {TOTAL_DIGIT_OUT_OF_BOUNDARY    , "totalDigits is out of the range of the base type"},
      {TOTAL_D_LESS_THAN_FRACTION_D   , "totalDigits is less than fractionDigits"},
      {WHITE_SPACE_BASE_IS_FIXED      , "whiteSpace is fixed in the base type and cannot be changed"},
      {WHITE_SPACE_OUT_OF_BOUNDARY    , "whiteSpace is less strict than in the base type"},
      {YEAR_ZERO_NOT_ALLOWED          , "Year 0000 is not allowed"},
   };
}

