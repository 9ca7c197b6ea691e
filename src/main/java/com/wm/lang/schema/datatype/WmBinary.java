/*
 * Describes a binary schema datatype whose facets are a fixed length, a minLength/maxLength range,
 * an encoding of Hex or Base64 and an enumeration of allowed strings. setFacets parses and
 * cross-checks the facet strings, collects every problem, and only then either stores them in the
 * fields or throws. validate later reads those fields to check a value and records failures in a
 * ValidationWorkspace. The Values, IData and view conversions all use the same key names, with
 * unset numbers and encodings written as null.
 */
package com.wm.lang.schema.datatype;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.ValidationWorkspace;
import com.wm.lang.schema.datatype.resources.DatatypeMessageBundle;
import com.wm.util.LocalizedMessage;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.util.Locale;
import java.util.Vector;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;

public class WmBinary extends Datatype implements Errors, ValuesCodable {

	/**
	 * Integer codes kept in _encoding; -1 stands for no encoding facet.
	 */
	public static final int HEX_ENCODING = 0;
	public static final int BASE64_ENCODING = 1;
	
	public static final String HEX		= "Hex";
	public static final String BASE64	= "Base64";
	
	/**
	 * Holds HEX_ENCODING, BASE64_ENCODING or -1; the constructor starts it at -1.
	 */
	int _encoding;
	int _length;
	/**
	 * In each of the three length fields, -1 means the facet is unset.
	 */
	int _minLength = -1;
	int _maxLength = -1;
	String[]	_enum;
	
	// cached facet metadata
	private static NSRecord _nsRecord = null;
		
	public WmBinary() {
		_length     = -1;
		_encoding      = -1;
	}
	/**
	 * Maps the encoding code to its facet name, returning null for -1 or any other code.
	 */
	public String getEncodingString() {
        if (_encoding == HEX_ENCODING) {
            return HEX;
        } else if (_encoding == BASE64_ENCODING) {
            return BASE64;
        } else {
            return null;
        }
    }

	public int getEncoding(){
		return _encoding;
	}
	public int getLength(){
		return _length;
	}
	public int getMinLength(){
		return _minLength;
	}
	public int getMaxLength(){
		return _maxLength;
	}
	public String[] getEnumeration(){
		return _enum;
	}
    
	public void setEncoding(int encoding){
		_encoding = encoding;
	}
	public void setLength(int length){
		_length = length;
	}
	public void setMinLength(int minLength){
		_minLength = minLength;
	}
	public void setMaxLength(int maxLength){
		_maxLength = maxLength;
	}
	public void setEnumeration(String[] enumeration){
		_enum = enumeration;
	}
	
    /**
     * Builds the facet descriptor on the first call and keeps it in the static field, so every
     * WmBinary instance returns the same NSRecord; enumeration is added with a last constructor
     * argument of 1, and the other fields with 0.
     */
    public NSRecord getFacetsMetadata() {
        if (_nsRecord == null) {
            String[] tf = new String[] { "true", "false" };
            _nsRecord = new NSRecord(null);
            NSField nsf = new NSField(null, "enumeration", 1, 1);
            _nsRecord.addField(nsf);
            nsf = new NSField(null, "encoding", 1, 0);
            _nsRecord.addField(nsf);
			nsf = new NSField(null, "length", 1, 0);
			_nsRecord.addField(nsf);
            nsf = new NSField(null, "minLength", 1, 0);
            _nsRecord.addField(nsf);
            nsf = new NSField(null, "maxLength", 1, 0);
            _nsRecord.addField(nsf);
        }
        return _nsRecord;
    }

    /**
     * Builds this type's facets as name/value pairs and merges them into the parent's facets;
     * numbers become decimal strings and unset values become null.
     */
    public IData getFacets() {
        Object[][] pairs = {
                                {"enumeration", _enum },
                                {"encoding", _encoding == HEX_ENCODING ? "Hex" : (_encoding == BASE64_ENCODING ? "Base64" : null)},
                                {"length", _length > -1 ? Integer.toString(_length) : null},
                                {"minLength", _minLength > -1 ? Integer.toString(_minLength) : null},
                                {"maxLength", _maxLength > -1 ? Integer.toString(_maxLength) : null},
                            };
        IData val = super.getFacets();
        IDataUtil.merge(IDataFactory.create(pairs), val);
        return val;
    }

	/**
	 * Parses each facet into locals and appends a localized message to errors for every problem,
	 * so one call reports all of them together; the fields are written only when errors stays
	 * empty, otherwise throwNSException gets the whole list.
	 */
	public void setFacets(IData facets, Locale locale) throws NSException {
		// Set parent facets
		super.setFacets(facets, locale);
		
		int length = -1;
		int maxLength = -1;
		int minLength = -1;
		int encoding = -1;
		Pattern[] patterns = null;

		// flag tracking whether fix length is set
		boolean foundLength = false;
		boolean foundMaxLength = false;
		boolean foundMinLength = false;

		Vector errors = new Vector();
                
                IDataCursor ic = facets.getCursor();
		String data = IDataUtil.getString(ic, "length");

		try {
			if (data != null) {
				// A length of -1 means unset, 0 or more sets a fixed length, and -2 or lower or a
				// non-integer adds INVALID_LENGTH.
				length = Integer.parseInt(data);
				if (length > -1) {
					foundLength = true;
				} else if (length < -1) {
					errors.addElement(new LocalizedMessage(
						DatatypeMessageBundle.class,
						DatatypeMessageBundle.INVALID_LENGTH,""
					));
				}
			}
		} catch (NumberFormatException e) {
			errors.addElement(new LocalizedMessage(
				DatatypeMessageBundle.class,
				DatatypeMessageBundle.INVALID_LENGTH,""
			));
		}

		// Get and validate the 'minLength' facet
		data = IDataUtil.getString(ic, "minLength");
		try {
			if (data != null) {
				minLength = Integer.parseInt(data);
				// Unlike length and maxLength, an explicit minLength of -1 is reported as
				// INVALID_MIN_LENGTH because the check here is below 0.
				if (minLength > -1) {
					foundMinLength = true;
				} else if (minLength < 0) {
					errors.addElement(new LocalizedMessage(
						DatatypeMessageBundle.class,
						DatatypeMessageBundle.INVALID_MIN_LENGTH,""
					));
				}
			}
		} catch (NumberFormatException e) {
			errors.addElement(new LocalizedMessage(
				DatatypeMessageBundle.class,
				DatatypeMessageBundle.INVALID_MIN_LENGTH,""
			));
		}
			
		// Get and validate the 'maxLength' facet
		data = IDataUtil.getString(ic, "maxLength");
		try {
			if (data != null) {
				maxLength = Integer.parseInt(data);
				if (maxLength > -1) {
					foundMaxLength = true;
				} else if (maxLength < -1) {
					errors.addElement(new LocalizedMessage(
						DatatypeMessageBundle.class,
						DatatypeMessageBundle.INVALID_MAX_LENGTH,""
					));
				}
			}
		} catch (NumberFormatException e) {
			errors.addElement(new LocalizedMessage(
				DatatypeMessageBundle.class,
				DatatypeMessageBundle.INVALID_MAX_LENGTH,""
			));
		}
	
		// Make sure that the user has not specified both a fixed length and a variable length for this value 
		if (foundLength && (foundMinLength || foundMaxLength)) {
			errors.addElement(new LocalizedMessage(
				DatatypeMessageBundle.class,
				DatatypeMessageBundle.NOT_BOTH_FIX_AND_VAR,""
			));
		}

		// Validate the 'maxLength' facet against the 'minLength' facet
		if (foundMaxLength) {
			// minLength stays -1 when it is not given, so maxLength alone never adds this error;
			// minLength 10 with maxLength 4 does.
			if (maxLength < minLength) {
				errors.addElement(new LocalizedMessage(
					DatatypeMessageBundle.class,
					DatatypeMessageBundle.MAXLENGTH_LESS_THAN_MIN,""
				));
			}
        }
		
		// Validate the 'encoding' facet
		data = IDataUtil.getString(ic, "encoding");
		if (data != null) {
			// Case is ignored here, so "hex" or "BASE64" are accepted, while setValues and
			// setFromData match the names exactly.
			if (data.equalsIgnoreCase(HEX)) {
				encoding = HEX_ENCODING;
			} else if (data.equalsIgnoreCase(BASE64)) {
				encoding = BASE64_ENCODING;
            } else {
				errors.addElement(new LocalizedMessage(
					DatatypeMessageBundle.class,
					DatatypeMessageBundle.HEX_OR_BASE,""
				));
			}
		}

		// The enumeration is read here but checked only after the patterns compile, because each
		// value is tested against the compiled patterns.
		String[] enumeration = (String[]) IDataUtil.get(ic, "enumeration");

		String[] strPatterns = (String[]) IDataUtil.get(ic, "pattern");
		if (strPatterns != null) {
			patterns = new Pattern[strPatterns.length];
			for (int i = 0; i < strPatterns.length; i++) {
				try {
					// Empty pattern strings are skipped and leave a null slot in patterns;
					// compilation is synchronized because every datatype shares
					// Datatype._compiler.
					if (strPatterns[i].length() > 0)
						synchronized (Datatype._compiler) {
							patterns[i] = Datatype._compiler.compile(strPatterns[i]);
						}
				} catch (MalformedPatternException mpe) {
					errors.addElement(new LocalizedMessage(
					DatatypeMessageBundle.class,
					DatatypeMessageBundle.INVALID_REGEX,"", strPatterns[i]));
				}
			}
		}

		// Validate the 'enumeration' facet
		if (enumeration != null) {
			int len = enumeration.length;
			for (int i = 0; i < len; i++) {
                                String s = enumeration[i];
                                // An enumeration value is measured as twice its character count,
                                // the same rule validate uses; "abc" gives 6, so it passes a
                                // length of 6 and fails a maxLength of 5.
                                int enumlength = s.length() * 2;
                                // These checks use the locals parsed in this call, not the stored
                                // fields, so they match the facets being set.
                                if (length > -1) {
                                    if (enumlength != length) {
                                        errors.addElement(new LocalizedMessage(
					DatatypeMessageBundle.class,
					DatatypeMessageBundle.ENUM_NOT_EQUAL_LENGTH,"", s
                                            ));
                                    }
                                } else {
                                    // An unset minLength of -1 never fails here, since enumlength
                                    // is at least 0.
                                    if (enumlength < minLength) {
                                        errors.addElement(new LocalizedMessage(
					DatatypeMessageBundle.class,
					DatatypeMessageBundle.ENUM_SHORTER_THAN_LENGTH,"", s
                                            ));                                        
                                    }
                                    if (maxLength > -1 && enumlength > maxLength) {
                                        errors.addElement(new LocalizedMessage(
					DatatypeMessageBundle.class,
					DatatypeMessageBundle.ENUM_LONGER_THAN_LENGTH,"", s
                                            ));                                        
                                    }                                        
                                }
                                // Each value is passed with the compiled patterns to
                                // Datatype.checkEnumPattern, and a false result adds
                                // ENUM_NOT_MATCH_PATTERN.
                                if (!Datatype.checkEnumPattern(s, patterns)) {
                                    errors.addElement(new LocalizedMessage(
					DatatypeMessageBundle.class,
					DatatypeMessageBundle.ENUM_NOT_MATCH_PATTERN,"", s
                                            ));                                        
                                }
                        }
		}

        // The cursor is released after the last facet is read.
        ic.destroy();
        
		// Strings and compiled patterns are stored together, so _strPatterns and _patterns stay
		// index-aligned.
		if (errors.size() == 0) {
			this._length	= length;
			this._minLength	= minLength;
			this._maxLength	= maxLength;
			this._encoding	= encoding;
			this._enum		= enumeration;
			this._strPatterns = strPatterns;
			this._patterns = patterns;
		} else {
			throwNSException(errors, locale);
		}
	}
    
    /**
     * Collapses white space, runs the parent's checks, then applies either the enumeration or the
     * length facets, adding each failure to the workspace under a DT-Binary code.
     */
    public boolean validate (String s, Object context) {
		s = handleWhiteSpace(s, WHITE_SPACE_COLLAPSE_INT);
		boolean valid = true;

		valid = super.validate(s, context);

		if (!valid) {
                    return false;
                }

		ValidationWorkspace workspace = (ValidationWorkspace) context;
                
        // A null context returns false without recording any error.
        if (workspace == null) {
            return false;
        }

		// A set enumeration replaces the length checks entirely: a value that exactly matches any
		// entry is valid, and anything else, null included, yields DT-Binary001.
		if (_enum != null) {
			//loop through enumeration values
			for (int i = 0; i < _enum.length; i++) {
				if (equals(s, _enum[i])) {
                    return valid;
                }
            }
			valid = false;
			workspace.addError("DT-Binary001", new LocalizedMessage(
				DatatypeMessageBundle.class,
				DatatypeMessageBundle.NO_MATCH_CHOICE,""
			));
                        return valid;
		} else {
			int length = -1;
			//If the incoming value is not null then compute its length
			if (s != null) {
				// A null value keeps length -1, so it fails any fixed length or any minLength of 0
				// or more.
				length = s.length() * 2;
			}
			
			//Take care of length first

			if (_length > -1) {
				// With _length 6, "abc" (6) passes and "abcd" (8) yields DT-Binary004.
				if (_length != length) {
					valid = false;
					workspace.addError("DT-Binary004", new LocalizedMessage(
						DatatypeMessageBundle.class,
						DatatypeMessageBundle.NOT_EQUAL_LENGTH,""
					));
				}
			} else {
				//check minLength
				if (_minLength > -1 && length < _minLength) {
					//The value must be at least minLength long.
					valid = false;
					workspace.addError("DT-Binary002", new LocalizedMessage(
						DatatypeMessageBundle.class,
						DatatypeMessageBundle.SHORTER_THAN_LENGTH,""
					));
				}
                                // When the workspace reports completion after the minLength check,
                                // the maxLength check is skipped.
                                if (workspace.isCompleted()) {
                                    return valid;
                                }
				//check maxLength
				if (_maxLength > -1 && length > _maxLength) {
					valid = false;
					workspace.addError("DT-Binary003", new LocalizedMessage(
						DatatypeMessageBundle.class,
						DatatypeMessageBundle.LONGER_THAN_LENGTH,""
					));
				}
                        }

                if (workspace.isCompleted()) 
		return valid;
	}

        return valid;
 }

 /**
  * Restores the facets from a Values map without the checks setFacets makes; an encoding name must
  * match exactly or _encoding becomes -1, and missing length keys default to -1.
  */
 public void setValues(Values val) {
	super.setValues(val);

	_enum			= (String[]) val.get("enumeration");

    String encodingString = val.getString("encoding");
    if (encodingString != null) {
        if (encodingString.equals(HEX)) {
            _encoding = HEX_ENCODING;
        } else if (encodingString.equals(BASE64)) {
            _encoding = BASE64_ENCODING;
        } else {
            _encoding = -1;
        }
    } else {
        _encoding = -1;
    }
	
	_length = val.getInt("length", -1);
	_minLength = val.getInt("minLength", -1);
	_maxLength = val.getInt("maxLength", -1);

 }

 /**
  * Layers this type's facets over the parent's Values, using the same keys and null-for-unset rule
  * as getFacets.
  */
 public Values getValues (){
    Object[][] pairs = {
                            {"enumeration", _enum},
                            {"encoding", _encoding == HEX_ENCODING ? "Hex" : (_encoding == BASE64_ENCODING ? "Base64" : null)},
		                    {"length", _length > -1 ? Integer.toString(_length) : null},
		                    {"minLength", _minLength > -1 ? Integer.toString(_minLength) : null},
		                    {"maxLength", _maxLength > -1 ? Integer.toString(_maxLength) : null}
                       };

	return super.getValues().copyFrom(new Values(pairs));
 }

 /**
  * The IData counterpart of setValues, with the same exact-match encoding rule and -1 defaults.
  */
 public void setFromData(IData val)
 {
 	super.setFromData(val);
        IDataCursor ic = val.getCursor();
	_enum = (String[])IDataUtil.get(ic, "enumeration");

    String encodingString = IDataUtil.getString(ic, "encoding");
    if (encodingString != null) {
        if (encodingString.equals(HEX)) {
            _encoding = HEX_ENCODING;
        } else if (encodingString.equals(BASE64)) {
            _encoding = BASE64_ENCODING;
        } else {
            _encoding = -1;
        }
    } else {
        _encoding = -1;
    }
	
	_length = IDataUtil.getInt(ic, "length", -1);
	_minLength = IDataUtil.getInt(ic, "minLength", -1);
	_maxLength = IDataUtil.getInt(ic, "maxLength", -1);
        ic.destroy();
 }

 /**
  * Same layout as getFacets, merged into the parent's getAsData result; 0 and 1 here are the
  * HEX_ENCODING and BASE64_ENCODING codes.
  */
 public IData getAsData() {

    Object[][] pairs = {
                            {"enumeration", _enum},
                            {"encoding", _encoding == 0 ? "Hex" : (_encoding == 1 ? "Base64" : null)},
		                    {"length", _length > -1 ? Integer.toString(_length) : null},
		                    {"minLength", _minLength > -1 ? Integer.toString(_minLength) : null},
		                    {"maxLength", _maxLength > -1 ? Integer.toString(_maxLength) : null}
                        };

	IData val = super.getAsData();
	IDataUtil.merge(IDataFactory.create(pairs), val);
        return val;
 }

 /**
  * Adds the same facet pairs on top of the parent's view.
  */
 public Values getView () {
    
	Object[][] pairs = {
						 {"enumeration", _enum},
						 {"encoding", _encoding == 0 ? "Hex" : (_encoding == 1 ? "Base64" : null)},
						 {"length", _length > -1 ? Integer.toString(_length) : null},
						 {"minLength", _minLength > -1 ? Integer.toString(_minLength) : null},
						 {"maxLength", _maxLength > -1 ? Integer.toString(_maxLength) : null}
					   };

	return super.getView().copyFrom(new Values(pairs));
 }

 /**
  * Exact, case-sensitive comparison used by validate against enumeration entries; null on either
  * side gives false, so null never matches an entry.
  */
 public boolean equals(String s1, String s2) { 
    if (s1 == null || s2 == null) {
        return false;
    }
 	return s1.equals(s2);
 }

 /**
  * Calls setFacets with a fixed length of 6 and no encoding or range, and prints the stack trace
  * if it throws.
  */
 public static void main(String[] args) {
 	WmBinary wr = new WmBinary();

	Object[][] pairs = {
							{"encoding", null},
							{"length", "6"},
							{"minLength", null},
							{"maxLength", null}
					   };
	Values val = new Values(pairs);

	try {
		wr.setFacets(val);
    } catch(NSException e) {
    	e.printStackTrace();
    }
 }

}
