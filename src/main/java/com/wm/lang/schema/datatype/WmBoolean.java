/*
 * Describes the boolean schema datatype, whose only own facet is pattern. setFacets compiles the
 * pattern strings and stores them only if every one compiles. validate accepts true, false, 1 or 0
 * in any case and then applies those patterns through checkPattern. equals treats true/1 and
 * false/0 as the same value, and the Values and IData conversions pass straight to the parent.
 */
package com.wm.lang.schema.datatype;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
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

public class WmBoolean extends Datatype implements Errors, ValuesCodable {

    // cached facet metadata
    private static NSRecord _nsRecord = null;
        
    /**
     * Builds the one-field facet descriptor on the first call and shares it with every instance
     * through the static field.
     */
    public NSRecord getFacetsMetadata() {
        if (_nsRecord == null) {
            _nsRecord = new NSRecord(null);
            NSField nsf = new NSField(null, "pattern", 1, 1);
            _nsRecord.addField(nsf);
        }
        return _nsRecord;
    }

    public IData getFacets() {
        return super.getFacets();
    }

    /**
     * Adds an INVALID_REGEX message for each pattern that fails to compile, so all bad patterns
     * are reported at once; the fields change only when all of them compile.
     */
    public void setFacets(IData facets, Locale locale) throws NSException {
        // Set parent facets
        super.setFacets(facets, locale);

        Pattern[] patterns = null;
        Vector errors = new Vector();
        
        IDataCursor ic = facets.getCursor();
        String[] strPatterns = (String[]) IDataUtil.get(ic, "pattern");
        // The cursor can be released at once, since pattern is the only key read.
        ic.destroy();
        
        if (strPatterns != null) {
            patterns = new Pattern[strPatterns.length];
            for (int i = 0; i < strPatterns.length; i++) {
                // Empty strings are skipped and leave null in their slot.
                if (strPatterns[i].length() > 0) {
                    try {
                        // Every datatype shares Datatype._compiler, so compilation is synchronized
                        // on it.
                        synchronized(Datatype._compiler) {
                            patterns[i] = Datatype._compiler.compile(strPatterns[i]);
                        }
                    } catch (MalformedPatternException mpe) {
                        errors.addElement(new LocalizedMessage(
                            DatatypeMessageBundle.class, 
                            DatatypeMessageBundle.INVALID_REGEX,"", 
                            strPatterns[i]
                        ));
                    }
                }
            }
        } 
        
        if (errors.size() == 0) {
            _strPatterns = strPatterns;
            _patterns = patterns;
        } else {
            Datatype.throwNSException(errors, locale);
        }
    }
    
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

        //#Case 1: validate against builtin boolean
        if (!(s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false")
            || s.equalsIgnoreCase("0") || s.equalsIgnoreCase("1")))
        {
            valid = false;
            // Values such as "TRUE" or "0" pass, while "yes" or "2" record DT-Boolean001.
            workspace.addError("DT-Boolean001", new LocalizedMessage(
                DatatypeMessageBundle.class, 
                DatatypeMessageBundle.INVALID_VALUE,""
            ));
        }

        // When the workspace reports completion, the pattern check is skipped.
        if (workspace.isCompleted()) {
            return valid;
        }

        //#Case 2: validate against patterns
        if (!checkPattern(s, workspace)) {
            // checkPattern receives the workspace, and only its boolean result is used here.
            valid = false;
        }
        
        return valid;
    }

    /**
     * All facet state lives in the parent, so these conversions only delegate.
     */
    public void setValues(Values val) {
        super.setValues(val);
    }

    public Values getValues (){
        return super.getValues();
    }

    public void setFromData(IData val)
    {
        super.setFromData(val);
    }

    public IData getAsData() {
        return super.getAsData();
    }

    public Values getView () {
        return super.getView();
    }
	
    /**
     * ("TRUE","1") gives true and ("true","false") gives false; a string outside the four
     * literals, or null, on either side yields false, so even ("yes","yes") is false.
     */
    public boolean equals(String s1, String s2) { 
        if (s1 == null || s2 == null) {
            return false;
        }
        
        if (s1.equalsIgnoreCase("true") || s1.equalsIgnoreCase("1")) {
            if (s2.equalsIgnoreCase("true") || s2.equalsIgnoreCase("1")) {
                return true;
            } else {
                return false;
            }
        } else if (s1.equalsIgnoreCase("false") || s1.equalsIgnoreCase("0")) {
            if (s2.equalsIgnoreCase("false") || s2.equalsIgnoreCase("0")) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

}
