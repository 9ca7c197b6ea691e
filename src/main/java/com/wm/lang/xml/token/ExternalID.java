package com.wm.lang.xml.token;

import com.wm.util.URIParser;

/**
 * Defines an external ID as per the XML Recommendation.
 */
public class ExternalID {
	/**
	 * Public ID.
	 */
	public String publicID;
	
	/**
	 * System ID.
	 */
	public String systemID;

	/**
	 * Constructor.
	 */
	public ExternalID() {
	}

	/**
	 * Constructor.
	 * 
	 * @param pubID Public ID.
	 * @param sysID System ID.
	 */
	public ExternalID(String pubID, String sysID) {
		publicID = pubID;
		systemID = sysID;
	}

	/**
	 * Appends the ID to the given string buffer using the XML syntax.
	 * 
	 * @param sb String buffer.
	 */
	public void append(StringBuffer sb) {
		char delimiter;

		// Yields PUBLIC "pub" "sys" or, without a public ID, SYSTEM "sys". systemID must not be
		// null, because getDelimiter calls indexOf on it.
		if (publicID != null) {
			sb.append("PUBLIC ");
			
			delimiter = getDelimiter(publicID);
			sb.append(delimiter);
			sb.append(publicID);
			sb.append(delimiter);

			sb.append(' ');

		} else {
			sb.append("SYSTEM ");
		}

		delimiter = getDelimiter(systemID);
		sb.append(delimiter);
		sb.append(systemID);
		sb.append(delimiter);
	}

	/*
	 * Determine which delimiter to use for this ID.
	 */
	char getDelimiter(String id) {
		// First try double quote.
		if (id.indexOf('"') >= 0) {
			// Otherwise use single quote..
			return '\'';
		}

		return '"';
	}
	
	/**
	 * Qualifies the system ID to be an absolute URL.
	 * 
	 * @param baseURL The base URL. A null or zero-length value means that
	 * the system ID will not be qualified.		
	 */
	void qualifyPath(String baseURL) {		
		// Replaces systemID in place, so getSystemID and append see the resolved form afterwards.
		if (baseURL != null && baseURL.length() > 0) {
			systemID = URIParser.abs2(baseURL,	systemID);
		}
	}	
}
