/*
 * Repeats its children over a collection found in the reporter, or over the keys of a record. eval
 * resolves the scope and unwraps codable wrappers to IData. It then dispatches by type to routines
 * that set r.INDEX, track the last flag for separators and render the children per element. The
 * three-argument constructor enables step mode: each eval or step call advances one element,
 * keeping its position in target and index. Otherwise one eval runs the whole loop.
 */
package com.wm.util.template;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataPortable;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.Table;
import com.wm.util.Values;
import com.wm.util.coder.IDataCodable;
import com.wm.util.coder.ValuesCodable;

import java.util.Vector;

public class LoopToken extends TemplateToken
{
	// loop token

		// instance variables

			String name;				// scope variable name
			boolean eol;				// ends with newline
			String eolTok;			// token with newline
			String eolRem;			// remainder of token after newline
			boolean struct;			// struct loop (rather than iterate), no name arg
			boolean xpriv;			// exclude private keys from loop
			boolean step;

			/**
			 * Position being rendered; in step mode it starts at -1, so the first advance gives 0.
			 */
			int index;
			boolean last;
			int len;

			/**
			 * Collection being stepped; null means the next call starts a new pass, and it is
			 * cleared once the end is reached.
			 */
			Object target;
			IDataCursor cursor;

		// constructors

			public LoopToken(String args) {
				super(args);
			}

			public LoopToken(String name, boolean struct, boolean xpriv) {
				this.name = name;
				this.struct = struct;
				this.xpriv = xpriv;
				this.step = true;
			}

			// processArg
			public boolean processArg(String arg, int position) {
				if (super.processArg(arg, position))
					return true;
				// Arguments starting with '-' are flags, and an unknown flag has no effect. Any
				// other argument names the variable to loop over.
				if (arg.charAt(0) == '-') {
					if (arg.equals("-eol")) {
						eol = true;
						return true;
					}
					if (arg.equals("-struct")) {
						struct = true;
						return true;
					}
					if (arg.equals("-excludeprivate")) {
						xpriv = true;
						return true;
					}
				} else {
					name = arg;
				}
				// Any argument processed while name is still null turns struct on, so a nameless
				// loop walks the keys of the current record.
				if (name == null) {
					struct = true;
				}
				return true;
			}

			// isEndToken
			public boolean isEndToken(Object child) {
				if (child instanceof EndToken) {
					return true;
				}
				// With -eol, the first text child containing a newline ends the loop body.
				// Example: "x\ny" gives eolTok "x\n", appended after each element, and eolRem "y",
				// emitted once after the loop.
				if ((child instanceof String) && eol) {
					int idx = ((String) child).indexOf('\n');
					if (idx >= 0) {
						eolTok = ((String) child).substring(0, idx + 1);
						eolRem = ((String) child).substring(idx + 1);
						return true;
					}
				}
				return false;
			}

			// evaluate

				public void eval(Reporter r) {
					eval(r, null);
				}

				public void eval(Reporter r, String encoding) {
					Object scope = (struct && (name == null)) ? r.current : r.get(name);
					
					// Tables keep their own handling. A struct loop whose scope is still not IData
					// after unwrapping renders nothing.
					if(!(scope instanceof Table))
					{
					if( scope instanceof IDataCodable )
					  scope = ((IDataCodable)scope).getIData();
					else if( (!(scope instanceof IData)) && (scope instanceof ValuesCodable) )
					  scope = ((ValuesCodable)scope).getValues();
          else if( scope instanceof IDataPortable )
            scope = ((IDataPortable)scope).getAsData();
          else if(struct && !(scope instanceof IData))
  					return;  					
  				}

					last = false;
					
					// A single string renders the children once, with no iteration.
					if (scope instanceof String) {
						super.eval(r, encoding);
						return;
					}
					
					if (scope instanceof Object[]) {
						Object[] ary = (Object[]) scope;
						evalArray(r, ary, encoding);

					} else if (scope instanceof Vector) {
						Vector v = (Vector) scope;
						evalVector(r, v, encoding);
					} else if( scope instanceof Table ) {
						Table t = (Table) scope;
						evalTable(r, t, encoding);

					} else if (scope instanceof IData) {
						IData c = (IData) scope;
						evalCodable(r, c, encoding);

					} else {
		      // An unsupported or missing scope renders nothing and is only logged at debug level.
		      if (JournalLogger.isLogEnabledDebugPlus(6, 13, Debug2.FAC_REPORTER)) 
			    { 
		        JournalLogger.logDebugPlus(6, 13, Debug2.FAC_REPORTER, (scope != null ? scope.toString() : "null"));
		      }
					}
					if (eolRem != null) {
						r.append(eolRem);
					}
					
					// Outside step mode the index is reset afterwards, so r.INDEX does not leak a
					// position to later tokens.
					if (!step) {
						r.INDEX = -1;
					}
				}

			// array

				private void evalArray(Reporter r, Object[] ary, String encoding) {
					// Sets len here, so hasMoreElements, isEmpty and isLast reflect this array.
					len = ary.length;
					if (!step) {
						index = 0;
						while (index < len) {
							stepArray(r, ary, encoding);
							index++;
						}
					} else {
						// With two elements, successive calls render index 0, then 1; the third
						// call renders nothing and clears target, so the next call restarts.
						if (target == null) {
							target = ary;
							index = -1;
						}
						if (++index < len) {
							stepArray(r, ary, encoding);
						} else {
							target = null;
						}
					}
				}

			// stepping

				// hasMoreElements
				public boolean hasMoreElements() {
					// With len 3, index 1 gives true and index 2 gives false.
					return  index < ( len - 1 );
				}

				// isLast
				public boolean isLast() {
					return last;
				}

				// isEmpty
				public boolean isEmpty() {
					return len == 0;
				}

				// step
				public void step(Reporter r) {
					step(r, null);
				}

				// step with encoding
				public void step(Reporter r, String encoding) {
					// Uses the target stored by the last step-mode call; a null target does
					// nothing, and vectors are never stored, so they cannot be stepped.
					if (target instanceof Object[]) {
	                    evalArray(r, (Object[]) target, encoding);
	                } else if (target instanceof IData) {
	                    evalCodable(r, (IData) target, encoding);
	                } else if (target instanceof Table) {
	                    evalTable(r, (Table) target, encoding);
	    			}
				}
				
			private void stepArray(Reporter r, Object[] ary, String encoding) {
					if (index == (len - 1)) {
						last = true;
					}
					r.INDEX = index;
					// String arrays and unrecognized element types render the children with the
					// scope unchanged and only r.INDEX set. Record-like elements become the
					// children's scope.
					if (ary instanceof String[][]) {
						super.eval(r, encoding);
					} else if (ary instanceof String[]) {
						super.eval(r, encoding);
					} else if (ary instanceof IData[]) {
						IData c = ((IData[]) ary)[index];
						evalChildrenInScope(r, c, encoding);
					} else if (ary instanceof ValuesCodable[]) {
						IData c = ((ValuesCodable[]) ary)[index].getValues();
						evalChildrenInScope(r, c, encoding);
					} else if (ary instanceof IDataCodable[]) {
						IData c = ((IDataCodable[]) ary)[index].getIData();
						evalChildrenInScope(r, Values.use(c), encoding);
					} else if (ary instanceof IDataPortable[]) {
						IData c = ((IDataPortable[]) ary)[index].getAsData();
						evalChildrenInScope(r, Values.use(c), encoding);
					} else {
						super.eval(r, encoding);
					}
					if (eolTok != null) {
						r.append(eolTok);
					}
				}

			// vector

			private void evalVector(Reporter r, Vector v, String encoding) {

		      // Always runs fully, even in step mode, using a local length, so len and index are
		      // not updated. Elements that do not convert to IData produce no output and no
		      // eolTok.
		      int len = v.size();
		      for (int i = 0; i < len; i++) {
					if (i == (len - 1)) {
						last = true;
					}
					r.INDEX = i;
					Object o = v.elementAt(i);

					IData c = null;
					if( o instanceof Table)
					{
					  c = ((ValuesCodable)o).getValues();
					} else
					if (o instanceof IData) {
						c = (IData) o;
					} else if (o instanceof IDataCodable) {
						c = ((IDataCodable) o).getIData();
					} else if (o instanceof ValuesCodable) {
						c = ((ValuesCodable) o).getValues();
					} else if (o instanceof IDataPortable) {
						c = ((IDataPortable) o).getAsData();
					}

					if (c != null) {
						evalChildrenInScope(r, c, encoding);
						if (eolTok != null) {
							r.append(eolTok);
						}
					}
				}
			}

			// table

				// evalTable
				private void evalTable( Reporter r, Table t, String encoding ) {
					len = t.getRowCount();
					if( !step )
					{
						index = 0;
						while( index < len ) {
							stepTable(r, t, encoding );
							index++;
						}
					} else {
						if( target == null )
						{
							target = t;
							index = -1;
						}
						if( ++index < len )
							stepTable(r, t, encoding );
						else
							target = null;
					}
				}

				// stepTable
				private void stepTable( Reporter r, Table t, String encoding ) {
					if( index == (len - 1) ) last = true;
					r.INDEX = index;

					evalChildrenInScope(r, t.getRow(index), encoding);
					if( eolTok != null )
					{
						r.append(eolTok);
					}
				}

			// codable

				private void evalCodable(Reporter r, IData c, String encoding) {
					if (struct) {
						// The record is pushed as scope and its keys are counted on every non-step
						// call, but in step mode only when a new pass starts. cursor walks the
						// keys alongside index.
						if (!step || (step && target == null)) {
							r.pushVal(c);
							len = 0;
							IDataCursor id = c.getCursor();
							while (id.next()) {
								len++;
							}
							cursor = c.getCursor();
							if (step) {
								target = c;
								index = -1;
							}
						}
						if (!step) {
							index = 0;
							// The post-increment test means stepCodable sees index 1 to len. With
							// 3 keys it sees 1, 2, 3, and index == len marks the last.
							while (index++ < len) {
								stepCodable(r, c, encoding);
							}
							r.popVal();
						} else {
							// advance until a key is evaluated or the end is reached
							do {
								// Step mode: a key skipped as private does not count as a step, so
								// each call renders at most one key. Once index reaches len, the
								// scope is popped and target cleared.
								if (++index >= len)
								{
									r.popVal();
									target = null;
									break;
								}
							} while (!stepCodable(r, c, encoding));
						}
					} else {
						len = 1;
						evalChildrenInScope(r, c, encoding);
					}
				}

				private boolean stepCodable(Reporter r, IData c, String encoding) {
					// The cursor advances even for skipped keys, keeping it aligned with index.
					// Children read the key through r.key and r.keyCursor, and with
					// -excludeprivate keys starting with $ are reported as not evaluated.
					cursor.next();
					if( !cursor.hasMoreData() || (index == len) )
					  last = true; // we are at the end
					r.key = cursor.getKey();
					r.keyCursor = cursor;
					if (xpriv && r.key.startsWith("$"))
						return false;
					Object o = cursor.getValue();
					// A record-valued entry becomes r.currentCodable while the children run, and
					// the previous value is restored afterwards.
					IData save = r.currentCodable;

		      if(o instanceof IData)
		      {
					  r.currentCodable = (IData)o;
					}

					super.eval(r, encoding);
					r.currentCodable = save;
					return true;
				}

			// evalChild
				public void evalChild(Reporter r, Object c, String encoding) {
					// Separators render on every pass except the last. ValueTokens are resolved
					// against the loop's name and struct mode instead of the usual evaluation.
					if (c instanceof LoopSepToken) {
						if (!last) {
							((LoopSepToken) c).eval(r, encoding);
						}
					} else if( c instanceof ValueToken )
					{
					  ValueToken vt = (ValueToken)c;
					  vt.evalLoopValue(r,encoding,name,struct);
					}
					else {
						super.evalChild(r, c, encoding);
					}
				}

		// subclass access

			// getName

			public String getName() {
				return name;
			}

			// getStruct

			public boolean getStruct() {
				return struct;
			}

			// getExcludePrivate

			public boolean getExcludePrivate() {
				return xpriv;
			}
}
