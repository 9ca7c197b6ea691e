/*
 * Supplies the message table of the datatype library: each key is an int code turned into a string
 * with String.valueOf, and getContents pairs every key with its English text. The 101 codes run
 * without a gap from 9601 to 9701, handed out in the alphabetical order of the constant names.
 * getFacility reports one fixed facility number for all of them. Table rows refer to keys through
 * the constants, so a code and its text stay paired even if a number is changed.
 */
package com.wm.lang.schema.datatype.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Message bundle of the draft datatype library: keys are numeric codes as strings, and a {0}
 * takes the value that the caller passes.
 */
public class DatatypeMessageBundle extends B2BListResourceBundle {

   /**
    * The key is the string form of the int, here "9601", so a lookup must use that string and not
    * the int; this text puts the bad duration in {0}.
    */
   public static final String DURATION_INVALID_ENUM           = String.valueOf(9601);
   /**
    * Duration and encoding facets that the base type does not permit; neither message takes a
    * value.
    */
   public static final String DURATION_OUT_OF_BOUNDARY        = String.valueOf(9602);
   public static final String ENCODING_OUT_OF_BOUNDARY        = String.valueOf(9603);
   /**
    * Of the five ENUM_ keys, all but ENUM_OUT_OF_BOUNDARY put the offending enumeration value in
    * {0}, e.g. "Enumeration value abc is longer than maxLength".
    */
   public static final String ENUM_LONGER_THAN_LENGTH         = String.valueOf(9604);
   public static final String ENUM_NOT_EQUAL_LENGTH           = String.valueOf(9605);
   public static final String ENUM_NOT_MATCH_PATTERN          = String.valueOf(9606);
   /**
    * Its text speaks of the whole enumeration against the base type's enumeration, so no single
    * value is substituted.
    */
   public static final String ENUM_OUT_OF_BOUNDARY            = String.valueOf(9607);
   public static final String ENUM_SHORTER_THAN_LENGTH        = String.valueOf(9608);
   /**
    * Eight keys, one per bound facet for precision and for scale: precision texts speak of digits,
    * scale texts of fraction digits, and none takes a value.
    */
   public static final String EXCEEDS_PRECISION_MAX_E         = String.valueOf(9609);
   public static final String EXCEEDS_PRECISION_MAX_I         = String.valueOf(9610);
   public static final String EXCEEDS_PRECISION_MIN_E         = String.valueOf(9611);
   public static final String EXCEEDS_PRECISION_MIN_I         = String.valueOf(9612);
   public static final String EXCEEDS_SCALE_MAX_E             = String.valueOf(9613);
   public static final String EXCEEDS_SCALE_MAX_I             = String.valueOf(9614);
   public static final String EXCEEDS_SCALE_MIN_E             = String.valueOf(9615);
   public static final String EXCEEDS_SCALE_MIN_I             = String.valueOf(9616);
   /**
    * Checks a value against a bound, paired with LESS_THAN_MIN further down; neither text carries
    * a value.
    */
   public static final String GREATER_THAN_MAX                = String.valueOf(9617);
   /**
    * The only encodings this text names are hex and base64.
    */
   public static final String HEX_OR_BASE                     = String.valueOf(9618);
   /**
    * Like INVALID_FORMAT and INVALID_VALUE, this key carries no value in its text.
    */
   public static final String INVALID_CHAR                    = String.valueOf(9619);
   /**
    * A general duration error with no detail; the TIMEDURATION keys further down name the exact
    * syntax fault.
    */
   public static final String INVALID_DURATION                = String.valueOf(9620);
   /**
    * The four INVALID_ENUM keys each substitute the enumeration value into {0}.
    */
   public static final String INVALID_ENUM                    = String.valueOf(9621);
   public static final String INVALID_ENUM_NOT_CONFORM_TYPE   = String.valueOf(9622);
   public static final String INVALID_ENUM_NOT_MATCH_PATTERN  = String.valueOf(9623);
   public static final String INVALID_ENUM_OUT_OF_RANGE       = String.valueOf(9624);
   public static final String INVALID_FORMAT                  = String.valueOf(9625);
   /**
    * The three length-facet keys, at 9626, 9631 and 9636, sit apart in the list because codes
    * follow the alphabetical names.
    */
   public static final String INVALID_LENGTH                  = String.valueOf(9626);
   /**
    * Each bound facet has a plain key and a _WITH_SUB key; the second's text is the first's
    * followed by ": {0}", e.g. "Invalid maxExclusive value: 10.5" for the value 10.5.
    */
   public static final String INVALID_MAX_E                   = String.valueOf(9627);
   public static final String INVALID_MAX_E_WITH_SUB          = String.valueOf(9628);
   public static final String INVALID_MAX_I                   = String.valueOf(9629);
   public static final String INVALID_MAX_I_WITH_SUB          = String.valueOf(9630);
   public static final String INVALID_MAX_LENGTH              = String.valueOf(9631);
   public static final String INVALID_MIN_E                   = String.valueOf(9632);
   public static final String INVALID_MIN_E_WITH_SUB          = String.valueOf(9633);
   public static final String INVALID_MIN_I                   = String.valueOf(9634);
   public static final String INVALID_MIN_I_WITH_SUB          = String.valueOf(9635);
   public static final String INVALID_MIN_LENGTH              = String.valueOf(9636);
   /**
    * Invalid period, precision, pattern and scale; only INVALID_REGEX takes a value, the pattern
    * text in {0}.
    */
   public static final String INVALID_PERIOD                  = String.valueOf(9637);
   public static final String INVALID_PRECISION               = String.valueOf(9638);
   public static final String INVALID_REGEX                   = String.valueOf(9639);
   public static final String INVALID_SCALE                   = String.valueOf(9640);
   public static final String INVALID_VALUE                   = String.valueOf(9641);
   /**
    * The OUT_OF_BOUNDARY keys report a facet outside the range of the base type, and none of them
    * takes a value.
    */
   public static final String LENGTH_OUT_OF_BOUNDARY          = String.valueOf(9642);
   public static final String LESS_THAN_MIN                   = String.valueOf(9643);
   /**
    * List enumeration keys count items rather than characters, and none takes a value.
    */
   public static final String LIST_ENUM_LONGER_THAN_LENGTH    = String.valueOf(9644);
   public static final String LIST_ENUM_NOT_EQUAL_LENGTH      = String.valueOf(9645);
   public static final String LIST_ENUM_SHORTER_THAN_LENGTH   = String.valueOf(9646);
   /**
    * The item-type key for lists; its text takes no value.
    */
   public static final String LIST_NO_DATATYPE_DEFINATION_MSG = String.valueOf(9647);
   /**
    * Plain value-length checks with no placeholder; LONGER_THAN_LENGTH pairs with
    * SHORTER_THAN_LENGTH and NOT_EQUAL_LENGTH.
    */
   public static final String LONGER_THAN_LENGTH              = String.valueOf(9648);
   /**
    * The four bound-ordering keys differ in strictness: this one and MAXI_LESS_THAN_MINI read "is
    * less than", while MAXE_LESS_THAN_MINI and MAXI_LESS_THAN_MINE read "is less than or equal
    * to".
    */
   public static final String MAXE_LESS_THAN_MINE             = String.valueOf(9649);
   public static final String MAXE_LESS_THAN_MINI             = String.valueOf(9650);
   public static final String MAXE_OUT_OF_BOUNDARY            = String.valueOf(9651);
   public static final String MAXI_LESS_THAN_MINE             = String.valueOf(9652);
   public static final String MAXI_LESS_THAN_MINI             = String.valueOf(9653);
   public static final String MAXI_OUT_OF_BOUNDARY            = String.valueOf(9654);
   /**
    * Used when maxLength is below minLength; no value is substituted.
    */
   public static final String MAXLENGTH_LESS_THAN_MIN         = String.valueOf(9655);
   public static final String MAX_LENGTH_OUT_OF_BOUNDARY      = String.valueOf(9656);
   public static final String MINE_OUT_OF_BOUNDARY            = String.valueOf(9657);
   public static final String MINI_OUT_OF_BOUNDARY            = String.valueOf(9658);
   public static final String MIN_LENGTH_OUT_OF_BOUNDARY      = String.valueOf(9659);
   /**
    * Three keys for facets that exclude each other: fixed with variable length, maxInclusive with
    * maxExclusive, and minInclusive with minExclusive.
    */
   public static final String NOT_BOTH_FIX_AND_VAR            = String.valueOf(9660);
   public static final String NOT_BOTH_MAXI_AND_MAXE          = String.valueOf(9661);
   public static final String NOT_BOTH_MINI_AND_MINE          = String.valueOf(9662);
   /**
    * Checks the value's own length, where ENUM_NOT_EQUAL_LENGTH and LIST_ENUM_NOT_EQUAL_LENGTH
    * check enumeration values and list items.
    */
   public static final String NOT_EQUAL_LENGTH                = String.valueOf(9663);
   /**
    * The two pattern keys differ: this text starts with the value in {0}, e.g. "x1 does not match
    * the pattern", while NOT_MATCH_PATTERN_MSG names no value and speaks of patterns in the
    * plural.
    */
   public static final String NOT_MATCH_PATTERN               = String.valueOf(9664);
   public static final String NOT_MATCH_PATTERN_MSG           = String.valueOf(9665);
   /**
    * Used when a value fits none of the member types; no placeholder.
    */
   public static final String NO_MATCH_CHOICE                 = String.valueOf(9666);
   public static final String PERIOD_OUT_OF_BOUNDARY          = String.valueOf(9667);
   public static final String PRECISION_OUT_OF_BOUNDARY       = String.valueOf(9668);
   /**
    * The REAL keys cover minimum and maximum: the two invalid keys and REAL_MAX_LESS_THAN_MIN take
    * nothing, while the two out-of-range keys put the caller's value after "out of range" in {0}.
    */
   public static final String REAL_INVALID_MAX                = String.valueOf(9669);
   public static final String REAL_INVALID_MIN                = String.valueOf(9670);
   public static final String REAL_MAX_LESS_THAN_MIN          = String.valueOf(9671);
   public static final String REAL_MAX_OUT_OF_RANGE           = String.valueOf(9672);
   public static final String REAL_MIN_OUT_OF_RANGE           = String.valueOf(9673);
   public static final String SCALE_OUT_OF_BOUNDARY           = String.valueOf(9674);
   public static final String SHORTER_THAN_LENGTH             = String.valueOf(9675);
   /**
    * The suffix in a TIMEDURATION name is not its code: MSG005 is 9676, MSG006 is 9677 and MSG012
    * is 9678, since the codes run on without gaps while the suffixes jump.
    */
   public static final String TIMEDURATION_MSG005             = String.valueOf(9676);
   public static final String TIMEDURATION_MSG006             = String.valueOf(9677);
   /**
    * From here the texts cover the T designator and the order of hours, minutes and seconds, and
    * none of them takes a value.
    */
   public static final String TIMEDURATION_MSG012             = String.valueOf(9678);
   public static final String TIMEDURATION_MSG013             = String.valueOf(9679);
   public static final String TIMEDURATION_MSG014             = String.valueOf(9680);
   public static final String TIMEDURATION_MSG015             = String.valueOf(9681);
   public static final String TIMEDURATION_MSG016             = String.valueOf(9682);
   public static final String TIMEDURATION_MSG017             = String.valueOf(9683);
   public static final String TIMEDURATION_MSG018             = String.valueOf(9684);
   public static final String TIMEDURATION_MSG019             = String.valueOf(9685);
   /**
    * From MSG020 on, a part gets a "has no value" key followed by an "Invalid number of" key:
    * years 020 and 021, months 022 and 023, days 024 and 025, seconds 031 and 032.
    */
   public static final String TIMEDURATION_MSG020             = String.valueOf(9686);
   public static final String TIMEDURATION_MSG021             = String.valueOf(9687);
   public static final String TIMEDURATION_MSG022             = String.valueOf(9688);
   public static final String TIMEDURATION_MSG023             = String.valueOf(9689);
   public static final String TIMEDURATION_MSG024             = String.valueOf(9690);
   public static final String TIMEDURATION_MSG025             = String.valueOf(9691);
   public static final String TIMEDURATION_MSG026             = String.valueOf(9692);
   public static final String TIMEDURATION_MSG027             = String.valueOf(9693);
   public static final String TIMEDURATION_MSG028             = String.valueOf(9694);
   public static final String TIMEDURATION_MSG029             = String.valueOf(9695);
   public static final String TIMEDURATION_MSG030             = String.valueOf(9696);
   public static final String TIMEDURATION_MSG031             = String.valueOf(9697);
   public static final String TIMEDURATION_MSG032             = String.valueOf(9698);
   /**
    * MSG033, the last duration key at code 9699, is for a T with no time after it.
    */
   public static final String TIMEDURATION_MSG033             = String.valueOf(9699);
   /**
    * These two check a value rather than a facet, unlike the EXCEEDS_ keys above, which check
    * bound facets; VALUE_EXCEED_SCALE, at code 9701, is the highest key.
    */
   public static final String VALUE_EXCEED_PRECISION          = String.valueOf(9700);
   public static final String VALUE_EXCEED_SCALE              = String.valueOf(9701);

   /**
    * The same number for every message of the bundle, whatever the key.
    */
   public int getFacility() {
      return 82;
   }

   /**
    * Returns the shared static array itself on each call, not a copy.
    */
   public Object[][] getContents() { return contents; }

   /**
    * One row per message: the key constant first, then English text in which {0}, where present,
    * is replaced by the caller's value; rows follow the same alphabetical order as the constants.
    */
   static final Object[][] contents = {
      {DURATION_INVALID_ENUM          , "Invalid duration in enumeration: {0}"},
      {DURATION_OUT_OF_BOUNDARY       , "Duration is out of the range of the base type"},
      {ENCODING_OUT_OF_BOUNDARY       , "Encoding is not allowed by the base type"},
      {ENUM_LONGER_THAN_LENGTH        , "Enumeration value {0} is longer than maxLength"},
      {ENUM_NOT_EQUAL_LENGTH          , "Enumeration value {0} does not have the required length"},
      {ENUM_NOT_MATCH_PATTERN         , "Enumeration value {0} does not match the pattern"},
      {ENUM_OUT_OF_BOUNDARY           , "Enumeration is not a subset of the base type enumeration"},
      {ENUM_SHORTER_THAN_LENGTH       , "Enumeration value {0} is shorter than minLength"},
      {EXCEEDS_PRECISION_MAX_E        , "maxExclusive has more digits than the precision allows"},
      {EXCEEDS_PRECISION_MAX_I        , "maxInclusive has more digits than the precision allows"},
      {EXCEEDS_PRECISION_MIN_E        , "minExclusive has more digits than the precision allows"},
      {EXCEEDS_PRECISION_MIN_I        , "minInclusive has more digits than the precision allows"},
      {EXCEEDS_SCALE_MAX_E            , "maxExclusive has more fraction digits than the scale allows"},
      {EXCEEDS_SCALE_MAX_I            , "maxInclusive has more fraction digits than the scale allows"},
      {EXCEEDS_SCALE_MIN_E            , "minExclusive has more fraction digits than the scale allows"},
      {EXCEEDS_SCALE_MIN_I            , "minInclusive has more fraction digits than the scale allows"},
      {GREATER_THAN_MAX               , "Value is greater than the maximum"},
      {HEX_OR_BASE                    , "Encoding must be hex or base64"},
      {INVALID_CHAR                   , "Value contains an invalid character"},
      {INVALID_DURATION               , "Invalid duration"},
      {INVALID_ENUM                   , "Invalid enumeration value {0}"},
      {INVALID_ENUM_NOT_CONFORM_TYPE  , "Enumeration value {0} does not conform to the type"},
      {INVALID_ENUM_NOT_MATCH_PATTERN , "Enumeration value {0} does not match the pattern"},
      {INVALID_ENUM_OUT_OF_RANGE      , "Enumeration value {0} is out of range"},
      {INVALID_FORMAT                 , "Invalid format"},
      {INVALID_LENGTH                 , "Invalid length value"},
      {INVALID_MAX_E                  , "Invalid maxExclusive value"},
      {INVALID_MAX_E_WITH_SUB         , "Invalid maxExclusive value: {0}"},
      {INVALID_MAX_I                  , "Invalid maxInclusive value"},
      {INVALID_MAX_I_WITH_SUB         , "Invalid maxInclusive value: {0}"},
      {INVALID_MAX_LENGTH             , "Invalid maxLength value"},
      {INVALID_MIN_E                  , "Invalid minExclusive value"},
      {INVALID_MIN_E_WITH_SUB         , "Invalid minExclusive value: {0}"},
      {INVALID_MIN_I                  , "Invalid minInclusive value"},
      {INVALID_MIN_I_WITH_SUB         , "Invalid minInclusive value: {0}"},
      {INVALID_MIN_LENGTH             , "Invalid minLength value"},
      {INVALID_PERIOD                 , "Invalid period"},
      {INVALID_PRECISION              , "Invalid precision value"},
      {INVALID_REGEX                  , "Invalid pattern {0}"},
      {INVALID_SCALE                  , "Invalid scale value"},
      {INVALID_VALUE                  , "Invalid value"},
      {LENGTH_OUT_OF_BOUNDARY         , "length is out of the range of the base type"},
      {LESS_THAN_MIN                  , "Value is less than the minimum"},
      {LIST_ENUM_LONGER_THAN_LENGTH   , "List enumeration has more items than maxLength"},
      {LIST_ENUM_NOT_EQUAL_LENGTH     , "List enumeration does not have the required number of items"},
      {LIST_ENUM_SHORTER_THAN_LENGTH  , "List enumeration has fewer items than minLength"},
      {LIST_NO_DATATYPE_DEFINATION_MSG, "List has no item type"},
      {LONGER_THAN_LENGTH             , "Value is longer than maxLength"},
      {MAXE_LESS_THAN_MINE            , "maxExclusive is less than minExclusive"},
      {MAXE_LESS_THAN_MINI            , "maxExclusive is less than or equal to minInclusive"},
      {MAXE_OUT_OF_BOUNDARY           , "maxExclusive is out of the range of the base type"},
      {MAXI_LESS_THAN_MINE            , "maxInclusive is less than or equal to minExclusive"},
      {MAXI_LESS_THAN_MINI            , "maxInclusive is less than minInclusive"},
      {MAXI_OUT_OF_BOUNDARY           , "maxInclusive is out of the range of the base type"},
      {MAXLENGTH_LESS_THAN_MIN        , "maxLength is less than minLength"},
      {MAX_LENGTH_OUT_OF_BOUNDARY     , "maxLength is out of the range of the base type"},
      {MINE_OUT_OF_BOUNDARY           , "minExclusive is out of the range of the base type"},
      {MINI_OUT_OF_BOUNDARY           , "minInclusive is out of the range of the base type"},
      {MIN_LENGTH_OUT_OF_BOUNDARY     , "minLength is out of the range of the base type"},
      {NOT_BOTH_FIX_AND_VAR           , "Fixed and variable length cannot both be specified"},
      {NOT_BOTH_MAXI_AND_MAXE         , "maxInclusive and maxExclusive cannot both be specified"},
      {NOT_BOTH_MINI_AND_MINE         , "minInclusive and minExclusive cannot both be specified"},
      {NOT_EQUAL_LENGTH               , "Value does not have the required length"},
      {NOT_MATCH_PATTERN              , "{0} does not match the pattern"},
      {NOT_MATCH_PATTERN_MSG          , "Value does not match pattern(s)"},
      {NO_MATCH_CHOICE                , "Value does not match any member type"},
      {PERIOD_OUT_OF_BOUNDARY         , "Period is out of the range of the base type"},
      {PRECISION_OUT_OF_BOUNDARY      , "Precision is out of the range of the base type"},
      {REAL_INVALID_MAX               , "Invalid maximum value"},
      {REAL_INVALID_MIN               , "Invalid minimum value"},
      {REAL_MAX_LESS_THAN_MIN         , "Maximum is less than minimum"},
      {REAL_MAX_OUT_OF_RANGE          , "Maximum is out of range {0}"},
      {REAL_MIN_OUT_OF_RANGE          , "Minimum is out of range {0}"},
      {SCALE_OUT_OF_BOUNDARY          , "Scale is out of the range of the base type"},
      {SHORTER_THAN_LENGTH            , "Value is shorter than minLength"},
      {TIMEDURATION_MSG005            , "Duration must start with P"},
      {TIMEDURATION_MSG006            , "Years must come before months"},
      {TIMEDURATION_MSG012            , "Hours must come after T"},
      {TIMEDURATION_MSG013            , "Hours must come before minutes"},
      {TIMEDURATION_MSG014            , "Seconds must come after T"},
      {TIMEDURATION_MSG015            , "Hours must come before seconds"},
      {TIMEDURATION_MSG016            , "Minutes must come before seconds"},
      {TIMEDURATION_MSG017            , "Hours require the T designator"},
      {TIMEDURATION_MSG018            , "Seconds require the T designator"},
      {TIMEDURATION_MSG019            , "Minutes require the T designator"},
      {TIMEDURATION_MSG020            , "Years has no value"},
      {TIMEDURATION_MSG021            , "Invalid number of years"},
      {TIMEDURATION_MSG022            , "Months has no value"},
      {TIMEDURATION_MSG023            , "Invalid number of months"},
      {TIMEDURATION_MSG024            , "Days has no value"},
      {TIMEDURATION_MSG025            , "Invalid number of days"},
      {TIMEDURATION_MSG026            , "Days has no value"},
      {TIMEDURATION_MSG027            , "Hours has no value"},
      {TIMEDURATION_MSG028            , "Invalid number of hours"},
      {TIMEDURATION_MSG029            , "Minutes has no value"},
      {TIMEDURATION_MSG030            , "Invalid number of minutes"},
      {TIMEDURATION_MSG031            , "Seconds has no value"},
      {TIMEDURATION_MSG032            , "Invalid number of seconds"},
      {TIMEDURATION_MSG033            , "T must be followed by a time"},
      {VALUE_EXCEED_PRECISION         , "Value has more digits than the precision allows"},
      {VALUE_EXCEED_SCALE             , "Value has more fraction digits than the scale allows"},
   };
}

