/*
 * Renders another template inline, sharing the current reporter's loop state and output. The
 * constructor reads space-separated arguments: an optional -var flag, a template location
 * (literal, or with -var a variable resolved at eval time), and an optional variable holding the
 * record to use as scope. eval builds a second Reporter on that scope, copies loop and output
 * state across, and runs it without a reset.
 */
package com.wm.util.template;

import com.wm.data.IData;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;

import java.util.StringTokenizer;

public class IncludeToken extends TemplateToken
{
	// include html template in current template
		
		// instance variables
			
			String url;		// url of template to be imported
			String vals;  // Values ptr
			boolean isVarName;
			
		// constructors
			
			public IncludeToken(String args) {
				super(args);

				// Example: "-var tmplName rec" sets isVarName, url "tmplName" and vals "rec";
				// "page.html" leaves vals null, so the current scope is sent.
				StringTokenizer st = new StringTokenizer(args," ");				
				if( st.hasMoreTokens() )
				  url = st.nextToken();
				
				// check for varname
				if( url != null && url.equals("-var") )
				{
				  isVarName = true;
				  if( st.hasMoreTokens() )
				    url = st.nextToken();
				}     				
				if( st.hasMoreTokens() )
				  vals = st.nextToken();
     		
			}
			
		// public
			
			// parse
			public void parse(TemplateTokenizer tt) { }		// ignore children
		
			// eval
			public void eval(Reporter r) {
				eval(r, null);
			}
			
			public void eval(Reporter r, String encoding) {
				if (url == null) return;
				IData send = r.current;
				// A named scope that is not IData is logged at debug level and the include is
				// skipped.
				if( vals != null )
				{
				  Object o = r.get(vals);
				  if( o instanceof IData )
				    send = (IData) o;
				  else
				  {
				    if (JournalLogger.isLogEnabledDebugPlus(6, 15, Debug2.FAC_REPORTER)) 
					{ 
				      JournalLogger.logDebugPlus(6, 15, Debug2.FAC_REPORTER, (o != null ? o.toString() : ""));
					}
				    return;
				  }
				}
  								
				// Failures are printed and logged rather than rethrown, so the rest of the page
				// still renders.
				try {
					Object loc = isVarName ? r.get(url) : url;
					Reporter r2 = new Reporter(loc != null ? loc.toString() : null, r.templateDir, encoding, send, r.locale);	
														
					// copy loop vars			
					r2.stack		= r.stack;
					r2.current	= send;
					r2.keys			= r.keys;
					r2.key			= r.key;
					r2.os				= r.os;
					r2.ns				= r.ns;
					r2.locale   = r.locale;		
												
					r2.reportNoReset();
					
				} catch (Exception e) {
					e.printStackTrace();
					if (JournalLogger.isLogEnabledDebugPlus(6, 16, Debug2.FAC_REPORTER)) 
					{ 
				      JournalLogger.logDebugPlus(6, 16, Debug2.FAC_REPORTER, e);
					}
				}
			}
			
		// subclass access
			
			public String getUrl() {
				return url;
			}
}
