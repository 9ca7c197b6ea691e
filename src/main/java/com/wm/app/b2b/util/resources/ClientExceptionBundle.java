/*
 * Holds a table of client error messages. Each public constant is a numeric code turned into its
 * decimal string, so 9101 becomes the key "9101", and the contents array pairs each code with
 * English text. The table reaches lookups through the getContents override, and getFacility adds a
 * facility number for the bundle as a whole. The codes run without gaps from 9101 to 9136, in
 * groups for region binding, field binding, query-string generation, query documents, key info and
 * node parameters.
 */
package com.wm.app.b2b.util.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Keys are strings, not ints, so a lookup must use the same decimal form that String.valueOf
 * produces; a key with leading zeros or spaces would not match any row.
 */
public class ClientExceptionBundle extends B2BListResourceBundle {

	// 9101 - 9109
	public static final String CREATE_REGION_BIND_REGION_1 = String.valueOf(9101);
	public static final String CREATE_REGION_BIND_REGION_2 = String.valueOf(9102);
	public static final String CREATE_REGION_BIND_REGION_3 = String.valueOf(9103);
	public static final String CREATE_REGION_BIND_REGION_4 = String.valueOf(9104);
	public static final String CREATE_REGION_BIND_REGION_5 = String.valueOf(9105);
	public static final String CREATE_REGION_BIND_REGION_6 = String.valueOf(9106);
	public static final String CREATE_REGION_BIND_REGION_7 = String.valueOf(9107);
	public static final String CREATE_REGION_BIND_REGION_8 = String.valueOf(9108);
	public static final String CREATE_REGION_BIND_REGION_9 = String.valueOf(9109);

	// 9110 - 9114
	public static final String CREATE_REGIONS_BIND_FROM_PIPE_1 = String.valueOf(9110);
	/**
	 * The region-set codes follow the region-field codes. Text 9111 takes two arguments, {0} then
	 * {1}, while 9113 takes only {0}.
	 */
	public static final String CREATE_REGIONS_BIND_FROM_PIPE_2 = String.valueOf(9111);
	public static final String CREATE_REGIONS_BIND_FROM_PIPE_3 = String.valueOf(9112);
	public static final String CREATE_REGIONS_BIND_FROM_PIPE_4 = String.valueOf(9113);
	public static final String CREATE_REGIONS_BIND_FROM_PIPE_5 = String.valueOf(9114);

	// 9115 - 9117
	public static final String NODE_PARAM_NULL = String.valueOf(9115);
	/**
	 * Text 9116 has no placeholder, so unlike 9115 it cannot name the field being processed.
	 */
	public static final String NODE_PARAM_WRONG_TYPE = String.valueOf(9116);
	/**
	 * Text 9117 is worded the same as 9128, but the two keys are separate, so editing one text
	 * leaves the other unchanged.
	 */
	public static final String BIND_PIPE_ERROR = String.valueOf(9117);

	// 9118 - 9119
	public static final String RESULT_FIELD_NULL = String.valueOf(9118);
	/**
	 * Texts 9118 and 9119 each take the field name as their only argument.
	 */
	public static final String QUERY_FIELD_NULL = String.valueOf(9119);
	
	// 9120 - 9126
	public static final String GEN_QUERY_TYPE_PARAM_NULL = String.valueOf(9120);
	/**
	 * The 9120 to 9126 texts name GenerateQueryStrings and its parameters inside the message
	 * itself; nothing links them to that code, so a rename there means editing these texts by
	 * hand.
	 */
	public static final String GEN_QUERY_NODE_NULL = String.valueOf(9121);
	public static final String GEN_QUERY_IDENTITY_PARAM_NULL = String.valueOf(9122);
	public static final String GEN_QUERY_BIND_FAILED = String.valueOf(9123);
	public static final String GEN_QUERY_IDATA_NOT_SUP = String.valueOf(9124);
	public static final String GEN_QUERY_IDENTITY_UNK_TYPE = String.valueOf(9125);
	public static final String GEN_QUERY_UNK_NODE_ID = String.valueOf(9126);

	// 9127 - 9133
	public static final String QUERYDOC_PIPE_NULL = String.valueOf(9127);
	/**
	 * Three QUERYDOC texts repeat the wording of 9117, 9119 and 9116 under new numbers, so
	 * searching for a message by its text can find more than one code.
	 */
	public static final String QUERYDOC_FIELD_NULL = String.valueOf(9128);
	public static final String QUERYDOC_FIELD_NAME_NULL = String.valueOf(9129);
	public static final String QUERYDOC_REF_NODE_NULL = String.valueOf(9130);
	public static final String QUERYDOC_NODE_PARAM_BAD = String.valueOf(9131);
	public static final String QUERYDOC_TYPE_NULL  = String.valueOf(9132);
	public static final String QUERYDOC_IDENT_UNK_TYPE = String.valueOf(9133);

	// 9134 
	public static final String KEYINFO_INVALID_KEY = String.valueOf(9134);

	// 9135 - 9136
	public static final String NODE_PARAM_BAD_TYPE = String.valueOf(9135);
	/**
	 * Texts 9135 and 9136 take the parameter name as {0}; the next free code after this group is
	 * 9137.
	 */
	public static final String NODE_MISSING_PARAM = String.valueOf(9136);
	
	/**
	 * Returns one fixed facility number for every message in this bundle; it is not derived from
	 * the message codes.
	 */
	public int getFacility() {
		return 62;
	}
	
	/**
	 * Hands the shared static table to the parent's lookup. The array is returned directly, so
	 * each call gets the same object.
	 */
	@Override
	protected Object[][] getContents() {
		return contents;
	}

	/**
	 * Each row is a two-element {code key, message text} pair. A new code needs both a constant
	 * above and a row here, or the code has no text in this table. The 9136 row is listed before
	 * the 9135 row.
	 */
	static final Object[][] contents = {

		/**
		 * CreateRegionField 9101 - 9109
		 */
		{ CREATE_REGION_BIND_REGION_1, "start query type of field {0} is null" },
		{ CREATE_REGION_BIND_REGION_2, "start query string of field {0} is null" },
		{ CREATE_REGION_BIND_REGION_3, "end query type of field {0} is null" },
		{ CREATE_REGION_BIND_REGION_4, "end query string of field {0} is null" },
		{ CREATE_REGION_BIND_REGION_5, "node parameter is null" },
		{ CREATE_REGION_BIND_REGION_6,	"illegal null result of start query for region {0}" },
		{ CREATE_REGION_BIND_REGION_7,	"illegal null result of end query for region {0}" },
		{ CREATE_REGION_BIND_REGION_8,	"illegal null result for field {0}" },
		{ CREATE_REGION_BIND_REGION_9,	"illegal non-null result for field {0}" },

		/**
		 * CreateRegion 9110 - 9114
		 */
		{ CREATE_REGIONS_BIND_FROM_PIPE_1,	"bindRegionsFromPipe pipe is null" },
		{ CREATE_REGIONS_BIND_FROM_PIPE_2,	"bindRegionsFromPipe {0} of {1} is null" },
		{ CREATE_REGIONS_BIND_FROM_PIPE_3,	"name of region {0} is null" },
		{ CREATE_REGIONS_BIND_FROM_PIPE_4,	"CreateRegions node parameter of {0} is null" },
		{ CREATE_REGIONS_BIND_FROM_PIPE_5,	"CreateRegions node parameter of incorrect type" },

		/**
		 * 9115 - 9117
		 */
		{ NODE_PARAM_NULL,	"node parameter null when processing field {0}" },
		{ NODE_PARAM_WRONG_TYPE, "node parameter of incorrect type" },
		{ BIND_PIPE_ERROR,	"bindFieldsFromPipe {0} of {1} is null" },
		/**
		 * 9118 - 9119
		 */
		{ RESULT_FIELD_NULL, "result type of field {0} is null" },
		{ QUERY_FIELD_NULL,	"query type of field {0} is null" },

		/**
		 * 9120 - 9126
		 */
		{ GEN_QUERY_TYPE_PARAM_NULL,	"GenerateQueryStrings String queryType parameter must not be null" },
		{ GEN_QUERY_NODE_NULL, "GenerateQueryStrings Node node parameter must not be null" },
		{ GEN_QUERY_IDENTITY_PARAM_NULL, "GenerateQueryStrings String[] identities parameter must not be null" },
		{ GEN_QUERY_BIND_FAILED, "GenerateQueryStrings bind failed" },
		{ GEN_QUERY_IDATA_NOT_SUP,	"GenerateQueryStrings IData node type not supported." },
		{ GEN_QUERY_IDENTITY_UNK_TYPE,	"identities unknown type: {0}" },
		{ GEN_QUERY_UNK_NODE_ID, "GenerateQueryStrings nodeID: {0} is not in the document subtree defined by the result set of the parent field's query" },

		/**
		 * 9127 - 9133
		 */
		{ QUERYDOC_PIPE_NULL,	"bindFieldsFromPipe pipe is null" },
		{ QUERYDOC_FIELD_NULL,	"bindFieldsFromPipe {0} of {1} is null" },
		{ QUERYDOC_FIELD_NAME_NULL,	"field name of field {0} is null" },
		{ QUERYDOC_REF_NODE_NULL, "reference node of {0} is null" },
		{ QUERYDOC_NODE_PARAM_BAD, "node parameter of incorrect type" },
		{ QUERYDOC_TYPE_NULL, "query type of field {0} is null" },
		{ QUERYDOC_IDENT_UNK_TYPE, "identities unknown type for field" },

		/**
		 * 9134
		 */
		{ KEYINFO_INVALID_KEY,	"Invalid key" },
			
		/**
		 * 9135 - 9136
		 */
		{ NODE_MISSING_PARAM,	"Parameter {0} is missing" },
		{ NODE_PARAM_BAD_TYPE, "Parameter {0} is of incorrect type" }
	};
}
