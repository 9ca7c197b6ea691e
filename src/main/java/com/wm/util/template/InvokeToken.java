/*
 * Calls a named service with the reporter's current record and renders the children against the
 * result. A result without an $error key counts as success. An $error key or a thrown exception is
 * replaced by a record of error fields: class, message, localized message, inputs, outputs and
 * service name. evalChildrenInScope passes each child to evalChild, which uses the two flags to
 * pick the success section or the section after an OnErrorToken.
 */
package com.wm.util.template;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSName;
import com.wm.util.LocalizedException;

public class InvokeToken extends TemplateToken
{
	// instance variables
		
		NSName service;			// fully qualified name of service
		boolean gotError;		// set true if child error handler has run
		boolean succeed;		// success
		
	// constructors
		
		public InvokeToken(String args) {
			super(args);
		}
		/**
		 * Sets only the service; no template arguments are parsed.
		 */
		public InvokeToken(NSName service) {
			this.service = service;
		}
		
		// processArg
		public boolean processArg(String arg, int position) {
			if (super.processArg(arg, position))
				return true;
			service = NSName.create(arg);
			return true;
		}
	
	// publics
		
		// eval
		public void eval(Reporter r) {
			eval(r, null);
		}
		
		public void eval(Reporter r, String encoding) {
		  // Without a service nothing is invoked and no children render.
		  if(service == null)
		   return;
		  
			gotError = false;
			succeed = false;
			IData ret = null;
			IData input = getValuesForInput(r);
			try {
				ret = r.invoke(service, input);
				IDataCursor idret = ret.getCursor();
				// Only the presence of the $error key decides failure, whatever its value.
				if (!idret.first("$error")) {
					succeed = true;
				} else {
					String type = ValuesEmulator.getString(ret, "$errorType");
					String msg = ValuesEmulator.getString(ret, "$error");
					String localizedMsg = ValuesEmulator.getString(ret, "$localizedError");
					ret = getErrorValues(type, msg, localizedMsg, input, ret);
					succeed = false;
				}
				idret.destroy();
			} catch (LocalizedException le) {
				// A LocalizedException is localized for the reporter's locale; other exceptions
				// use getLocalizedMessage. Error outputs are null in both exception paths.
				ret = getErrorValues(le.getClass().toString(), 
								     le.getMessage(),
									 le.getLocalizedMessage(r.getLocale()),
									 input,
									 (IData) null);
				succeed = false;
			} catch (Exception e) {
				ret = getErrorValues(e.getClass().toString(),
								     e.getMessage(),
									 e.getLocalizedMessage(),
									 input,
									 (IData) null);
				succeed = false;
			}
			evalChildrenInScope(r, ret, encoding);
		}
		
		// evalChild 
		public void evalChild(Reporter r, Object c, String encoding) {
			// Children before an OnErrorToken form the success section and those after it the
			// error section. On success they render until the OnErrorToken sets gotError; on
			// failure nothing renders until it does.
			if (c instanceof OnErrorToken) {
				gotError = true;
			} else if ((succeed && !gotError)  // success
			 		|| (!succeed && gotError))  // fail
			{
				super.evalChild(r, c, encoding);
			} else {
				// OnSuccess|OnError wrong section
			}
		}
	
	// privates
		
		// get IData values for input
 		private IData getValuesForInput(Reporter r) {
 		  return r.current;
 		}
	
		// getErrorValues
		private IData getErrorValues(String errorClass, String errorMessage, String localMessage, IData inputs, IData outputs) {
			Object[][] o = { {"error", errorClass},
							 {"errorMessage", errorMessage},
							 {"localizedMessage", localMessage},
							 {"errorInputs", inputs},
							 {"errorOutputs", outputs},
							 {"errorService", service.toString()}};
			return IDataFactory.create(o);
		}
	
	// subclass access
		
		public NSName getService() {
			return service;
		}
		
		/**
		 * Also true before any eval, since succeed starts false.
		 */
		public boolean hasError() {
			return !succeed;
		}
}
