/*
 * Renames or copies a variable in the reporter's current record. Arguments are an optional -copy
 * flag, then the source name, then the target name. The source $key takes the current loop key as
 * the value.
 */
package com.wm.util.template;

import com.wm.data.IDataCursor;

public class RenameToken extends EmptyToken
{
	// rename existing pipeline variable

		// instance variables

			String name;				// old name
			String newname;			// new name
			boolean copy;				// copy (rather than rename if set)

		// constructors

			public RenameToken(String args) {
				super(args);
			}

			public RenameToken(String name, String newname, boolean copy) {
				this.name = name;
				this.newname = newname;
				this.copy = copy;
			}

			public void init() {
				copy = false;
			}

			// processArg
			public boolean processArg(String arg, int position) {
				if (super.processArg(arg, position))
					return true;
				if (arg.equals("-copy")) {
					copy = true;
				} else if (name == null) {
					name = arg;
				} else {
					newname = arg;
				}
				return true;
			}

		// public

			// eval
			public void eval(Reporter r) {
				eval(r, null);
			}

			/**
			 * With no source, or with the same source and target, the record is left unchanged.
			 */
			public void eval(Reporter r, String encoding) {
				if(name == null)
				  return;
				  
				if(name.equals(newname))
				  return;

				// fetch	value
				String key;
				Object value;
				IDataCursor idhc;
				// $key forces copy mode, so the key cursor is never blanked when the target
				// already exists.
				if (name.equals("$key")) {
					key = newname;
					value = r.key;
					idhc = r.keyCursor;
					copy=true;
				} else {
					key = name;
					idhc = r.getCursor(name,r.current);
					if( idhc == null ) return;
					value = idhc.getValue();
				}

				// swap name
				IDataCursor id = r.current.getCursor();
				// If the target exists, its value is overwritten, and unless copying the source is
				// set to an empty string. If it is missing, a copy is appended at the end, while a
				// rename changes the key in place and keeps its position.
				if (id.first(newname)) {
					// overwrite value
					id.setValue(value);
					if (!copy) {	// blank unless copy
						idhc.setValue("");
					}
				} else if (copy || key.equals("$key")) {
					// insert after
					id.last();
					id.insertAfter(newname,value);
				} else {
					// in place
					idhc.setKey(newname);
				}
			}
			
		// subclass access
			
			public String getSourceVar() {
				return name;
			}
			
			public String getTargetVar() {
				return newname;
			}
			
			public boolean isCopy() {
				return copy;
			}
}
