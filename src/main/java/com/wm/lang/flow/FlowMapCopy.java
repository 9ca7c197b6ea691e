/*
 * Copies one pipeline value from a source path to a target path, optionally guarded by a condition
 * expression, as one step of a map. Its from, to, condition, className and condition-disabled
 * properties round-trip through both Values and IData. init must run before copy: it parses both
 * paths, pins index 0 on extra source dimensions, compiles each path against its schema and builds
 * the MapCopyIf worker that copy delegates to. Static validation checks whether the two paths
 * parse and have compatible types. needLooping reports, and caches, whether the source has more
 * dimensions than the target.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.resources.FlowExceptionBundle;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordWmPathProcessor;
import com.wm.lang.ns.WmPathInfo;
import com.wm.lang.ns.WmPathItem;
import com.wm.util.Debug;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.LocalizedException;
import com.wm.util.LocalizedIllegalArgumentException;
import com.wm.util.Values;

import java.util.Locale;

public class FlowMapCopy extends FlowElement implements com.wm.lang.flow.MapIf {
		private static final boolean debug = false; 

		/*
			DEFINES external property keys.  External properties are ivars which
			are reflected in the getValues() method and are thus visible programatically
			like all other properties.
		*/
    private boolean looping = false;
    /**
     * Marks that looping has been computed; needLooping computes it lazily while this is false,
     * and init always recomputes it.
     */
    private boolean loopingSet = false;
		public static final String KEY_RULE_FROM = "from";
		public static final String KEY_RULE_TO = "to";
		private String from;
		private String to;
		String condition;
		String className;
		boolean conditionDisabled;
		public static final String KEY_RULE_CONDITION = "condition";
		public static final String KEY_RULE_CLASSNAME = "className";
		public static final String KEY_RULE_CONDITION_DISABLED = "condition-disabled";
		/**
		 * Built by init; stays null when either path fails to parse, and copy then does nothing.
		 */
		MapCopyIf mapCopy;
		/**
		 * Parsed forms of from and to, filled by the setters, by init, or lazily by getParsedFrom
		 * and getParsedTo.
		 */
		private MapWmPathInfo fromPath, toPath;
		/**
		 * Set by init when the compiled source and target path IDs are equal.
		 */
		boolean isSameField;

    public static final String FROM_FIELD = "from_field";
    public static final String TO_FIELD = "to_field";

    public FlowMapCopy (Values val) {
			super(val);
			type = "MAPCOPY";
    }

		public void invoke(FlowState state) {
			throw new RuntimeException("Cannot invoke " + getFlowType() + " elements");
		}
		public boolean hasNodes() { return false; }
		public String getMapFrom() { return from; }
		public String getMapTo() { return to; }
    public String getClassName() { return className; }
    public void setClassName(String s) { className = s; }
		/**
		 * The raw string is stored before parsing, so it is kept even when the parse fails and the
		 * exception is thrown.
		 */
		public void setMapFrom(String from) { 
			this.from = from; 
			fromPath = MapWmPathInfo.create(from); 
			
			if ( fromPath == null ) {
				throw new LocalizedIllegalArgumentException(FlowExceptionBundle.class,
					FlowExceptionBundle.ILLEGAL_PATH, "", from);
			}
		}
		public void setMapTo(String to) { 
			this.to = to;
			toPath = MapWmPathInfo.create(to); 
			
			if ( toPath == null ) {
				throw new LocalizedIllegalArgumentException(FlowExceptionBundle.class,
					FlowExceptionBundle.ILLEGAL_PATH, "", to);
			}
		}
		/**
		 * Each overload builds the path string with WmPathInfo.getPath and then goes through the
		 * string setter, so the same parse check applies.
		 */
		public void setMapFrom(String name, int type, int dim) {
			setMapFrom(WmPathInfo.getPath(name, type, dim));
		}
		public void setMapTo(String name, int type, int dim) {
			setMapTo(WmPathInfo.getPath(name, type, dim));
		}
		public void setMapFrom(String[] names, int[] types, int[] dims) {
			setMapFrom(WmPathInfo.getPath(names, types, dims));
		}
		public void setMapTo(String[] names, int[] types, int[] dims) {
			setMapTo(WmPathInfo.getPath(names, types, dims));
		}
		/**
		 * Blank or whitespace-only conditions skip the syntax check but are still stored; a
		 * malformed one throws before the field changes.
		 */
		public void setCondition(String cond) throws MalformedExpressionException {
			if ( cond != null && cond.trim().length() > 0 ) {
				ExpressionEvaluator.syntaxCheck(cond);
			}
			condition = cond;
		}
		public String getCondition() { return condition; }
	
		public boolean isConditionDisabled() { return conditionDisabled; }
		public void setConditionDisabled(boolean flag) { conditionDisabled = flag; }
	
		/**
		 * className is added only when present, and condition-disabled is put as "true" only when
		 * set, otherwise as null.
		 */
		public Values getValues() {
			Values parData = super.getValues();
			parData.put(KEY_RULE_FROM, from);
			parData.put(KEY_RULE_TO, to);
			parData.put(KEY_RULE_CONDITION, condition);
	
			if (className != null)
				parData.put(KEY_RULE_CLASSNAME, className); 
	
			parData.put(KEY_RULE_CONDITION_DISABLED, (conditionDisabled ? "true" : null));
	
			return parData;
		}
	
		/**
		 * Only the string properties are replaced; cached parsed paths, mapCopy and the looping
		 * cache stay as they were until init parses the new strings.
		 */
		public void setValues(Values val) {
			if ( val == null )
				return;
			super.setValues(val);
			from = val.getString(KEY_RULE_FROM);
			to = val.getString(KEY_RULE_TO);
			condition = val.getString(KEY_RULE_CONDITION);
			className = val.getString(KEY_RULE_CLASSNAME);
			conditionDisabled = val.getBoolean(KEY_RULE_CONDITION_DISABLED); 
		}

    /**
     * Only non-null properties are written, and condition-disabled only when true; the cursor is
     * destroyed before returning.
     */
    public IData getAsData() {
			IData parData = super.getAsData();
			IDataCursor ic = parData.getCursor();
			if ( from != null )
				IDataUtil.put(ic, KEY_RULE_FROM, from);
			if ( to != null )
				IDataUtil.put(ic, KEY_RULE_TO, to);
			if ( condition != null ) 
				IDataUtil.put(ic, KEY_RULE_CONDITION, condition);
	
			if ( className != null ) 
				IDataUtil.put(ic, KEY_RULE_CLASSNAME, className);
			if ( conditionDisabled )
				IDataUtil.put(ic, KEY_RULE_CONDITION_DISABLED, "true");

			ic.destroy();
	
			return parData;
    }
	
		/**
		 * A missing condition-disabled key resets the flag to false instead of keeping the earlier
		 * value.
		 */
		public void setFromData(IData val) {
			if ( val == null )
				return;
			super.setFromData(val);
			IDataCursor ic = val.getCursor();
			from = IDataUtil.getString(ic, KEY_RULE_FROM);
			to = IDataUtil.getString(ic, KEY_RULE_TO);
			condition = IDataUtil.getString(ic, KEY_RULE_CONDITION);
			className = IDataUtil.getString(ic, KEY_RULE_CLASSNAME);
			if ( ic.first(KEY_RULE_CONDITION_DISABLED) ) {
				conditionDisabled = IDataUtil.getBoolean(ic);
			} else {
				conditionDisabled = false;
			}
	
			ic.destroy();
		}
	
		public boolean isValid() {
			return isValid(from, to);
		}
	
		public static boolean isValid(String pathFrom, String pathTo) {
			return (getValidation(pathFrom, pathTo) == null);
		}
		/**
		 * Returns null when the pair is valid, otherwise a localized message in the default
		 * locale.
		 */
		public static String getValidation(String pathFrom, String pathTo) {
			MapWmPathInfo mapPathFrom, mapPathTo;
			mapPathFrom = MapWmPathInfo.create(pathFrom);
			mapPathTo = MapWmPathInfo.create(pathTo);
	
			return getValidation(mapPathFrom, mapPathTo);
		}
		/**
		 * Checks run in order: an unparsable source is reported before an unparsable target, and
		 * only then are the types compared.
		 */
		public static String getValidation(MapWmPathInfo mapPathFrom, MapWmPathInfo mapPathTo) {
			if ( mapPathFrom == null ) {
				LocalizedException error = new FlowException(FlowExceptionBundle.class,
					FlowExceptionBundle.INVALID_SOURCE_PATH, "");				
				return error.getLocalizedMessage(Locale.getDefault());
			}
			if ( mapPathTo == null ) {
				LocalizedException error = new FlowException(FlowExceptionBundle.class,
					FlowExceptionBundle.INVALID_TARGET_PATH, "");				
				return error.getLocalizedMessage(Locale.getDefault());
			}
			int fromType = mapPathFrom.getPathType();
			int toType = mapPathTo.getPathType();
			
			// Allowed when both types match, when either side is FIELD_OBJECT, or when both are record
			// types; every other pair is reported as not copyable.
			if( fromType == toType )
				return null;
			if ( toType == NSField.FIELD_OBJECT )
				return null;
			if ( fromType == NSField.FIELD_OBJECT )
				return null;
			if (NSField.isRecordType(fromType) && NSField.isRecordType(toType))
				return null;
			// The error message names both paths by their display strings.
			String[] args = new String[] {mapPathFrom.getPathDisplayString(), mapPathTo.getPathDisplayString()};
			LocalizedException error = new FlowException(FlowExceptionBundle.class,
				FlowExceptionBundle.CANNOT_COPY, "", args);				
			return error.getLocalizedMessage(Locale.getDefault());
		}

		public boolean isSameFieldCopy() {
			return isSameField;
		}

    public boolean isValidImplicit() {
			return isValidImplicit(from, to);
		}

		/**
		 * True only when both paths parse and have the same path ID, that is, a field copied onto
		 * itself.
		 */
		public static boolean isValidImplicit(String pathFrom, String pathTo) {
			MapWmPathInfo mapFromPath = MapWmPathInfo.create(pathFrom);
			MapWmPathInfo mapToPath = MapWmPathInfo.create(pathTo);
			if ( mapFromPath == null || mapToPath == null )
				return false;

			return mapFromPath.getPathID().equals(mapToPath.getPathID());
		}


    /**
     * Evaluates the condition against the same pipeline it copies from.
     */
    public void copy(IData pipeline, IData cloned) {
       copy(pipeline, cloned, pipeline);
    }

    public void copy(IData pipeline, IData cloned, IData condVars) {
      if (mapCopy == null) {
				return;
      }
	
			MapError errLogs = null;
			String condition = getCondition();
			// With a condition and a debug level below 9, existing map error logs are taken out of
			// the pipeline here and added back at the end, whether the copy ran, was skipped or
			// failed.
			if ((condition != null) && (Debug.getLevel() < 9)) {
					errLogs = MapError.create(pipeline);
					if (errLogs != null) {
							errLogs.removeLogs(pipeline);
					}
			}
  
			try {
                boolean excuted = false;
                // With no condition, or with the condition disabled, the copy always runs;
                // otherwise it runs only when the expression evaluates to true against condVars.
                if (condition != null & !isConditionDisabled()) {	
                    if (ExpressionEvaluator.evalToBoolean(condition, condVars)) {
                        mapCopy.copy(pipeline, cloned);			
                        excuted = true;
                    }
                } else {
                    mapCopy.copy(pipeline, cloned);			
                    excuted = true;
                }
				// After a copy, the target path ID is recorded as the last field in the pipeline's
				// map error log, if one exists.
				if (excuted) {
					MapError mapError = MapError.create(pipeline);
					if (mapError != null) {
						mapError.logLastField(getParsedTo().getPathID());
					}
				}
			} catch (Exception e) {
	 			if ( JournalLogger.isLogEnabled(4, Debug2.FAC_FLOWMAP, 6) ) {
					Object[] o = new Object[] {e.getMessage(), to, from};
					JournalLogger.log(4, Debug2.FAC_FLOWMAP, 6, o);
					MapError mapError = MapError.create(pipeline);
					if (mapError != null) {
						mapError.logError("Copy", e.getMessage() + "  to=" + to + "  from=" + from);
					}
				}
			}
			if (errLogs != null) {
				errLogs.addLogs(pipeline);
			}
    }	

		public void init(NSRecord sourceSchema, NSRecord targetSchema) {
			fromPath = MapWmPathInfo.create(from);
			toPath = MapWmPathInfo.create(to);
			
			// Unparsable paths leave mapCopy null so copy becomes a no-op.
			if ( fromPath == null || toPath == null ) {
				mapCopy = null;
				return;
			}

			// Looping is decided from the original strings, before the source path is altered
			// below.
			setNeedsLooping();

			// Example: a two-level source array copied to a scalar target gives diff 2, so the
			// loop walks items from the root and pins index 0 on the first two array-bearing
			// items, one per item, and the copy then reads only that element.
			int diff = fromPath.getPathDimension() - toPath.getPathDimension();

			if ( diff > 0 ) {
				WmPathItem[] pathInfo = fromPath.getPathItems();
				for(int i = 0; i < pathInfo.length && diff != 0; i++) {
					if ( pathInfo[i].getDimension() == 1 ) {
						// When the node's own dimension matches the item's, the item is a plain
						// array and gets an array index; otherwise it gets a table index.
						if ( pathInfo[i].getNodeDimension() == pathInfo[i].getDimension() ) {
							pathInfo[i].setArrayIndex(0);							
							
						} else {
							pathInfo[i].setTableIndex(0);							
						}
						diff--;																	
					} else if ( pathInfo[i].getDimension() == 2 ) {
						pathInfo[i].setArrayIndex(0);
						diff--;						
					}
				}
				// The altered path is rebuilt from its string form; the stored from string itself
				// is left unchanged.
				String newFrom = fromPath.getPathString();
				fromPath = MapWmPathInfo.create(newFrom);
			}

			// Each path is compiled against its own schema, and the class name is attached to the
			// target before the worker is built.
			fromPath.compile(sourceSchema);
			toPath.compile(targetSchema);
			toPath.setClassName(className);
		
			mapCopy = MapCopyFactory.create(fromPath, toPath);	

			isSameField = fromPath.getPathID().equals(toPath.getPathID());
		}

		/**
		 * Parses lazily from the string and caches the result; returns null when from is null or
		 * does not parse.
		 */
		public MapWmPathInfo getParsedFrom() {
			if ( fromPath != null ) {
				return fromPath;
			}
			if ( from != null ) {
				fromPath = MapWmPathInfo.create(from);
				return fromPath;
			}
			return null;
		}
		public MapWmPathInfo getParsedTo() {
			if( toPath != null ) {
				return toPath;
			}
			if( to != null ) {
				toPath = MapWmPathInfo.create(to);
				return toPath;
			}
			return null;
		}

		/**
		 * Each path string is turned into a throwaway record whose first field node is reported;
		 * record references also get field_type "recref" and the node name of the first path
		 * item's namespace name.
		 */
		public Values getReportable() {
			Values reportableData = super.getReportable();

			NSRecord fromRoot = new NSRecord(null);
			NSRecordWmPathProcessor.create(fromRoot, from);

            if (fromRoot.getFieldNodes() != null && fromRoot.getFieldNodes().length > 0) {
                Values fromField = fromRoot.getFieldNodes()[0].getReportable();
                int fieldType = getParsedFrom().getTypeInfo()[0];
                // type 4 is a record reference
                if (fieldType == NSField.FIELD_RECORD_REF) {
                    fromField.put("field_type", "recref");
                    String fromRefNSName = getParsedFrom().getPathItems()[0].getNSName();
                    NSName fromRefName = NSName.create(fromRefNSName);
                    fromField.put("ref_name", (fromRefName != null? fromRefName.getNodeName():null));
                }
                reportableData.put(FROM_FIELD, fromField);
            }

            NSRecord toRoot = new NSRecord(null);
            NSRecordWmPathProcessor.create(toRoot, to);

            if (toRoot.getFieldNodes() != null && toRoot.getFieldNodes().length > 0) {
                Values toField = toRoot.getFieldNodes()[0].getReportable();
                int fieldType = getParsedTo().getTypeInfo()[0];
                if (fieldType == NSField.FIELD_RECORD_REF) {
                    toField.put("field_type", "recref");
                    String toRefNSName = getParsedTo().getPathItems()[0].getNSName();
                    NSName toRefName = NSName.create(toRefNSName);
                    toField.put("ref_name", (toRefName != null? toRefName.getNodeName():null));
                }                
                reportableData.put(TO_FIELD, toField);
            }
			return reportableData;		 
		}

        /**
         * Parses fresh copies of the strings rather than the cached paths, so index pinning in
         * init does not affect the result; loopingSet is set first, so a missing or unparsable
         * path caches false.
         */
        private void setNeedsLooping() {
            loopingSet = true;
            looping = false;

            if( from == null ||	to == null ) {
                return;
            }
            
            MapWmPathInfo fromP = MapWmPathInfo.create(from);
            MapWmPathInfo toP = MapWmPathInfo.create(to);
            
            if ( fromP == null || toP == null ) {
                return;
            }
            
            if ( fromP.getPathDimension() > toP.getPathDimension() ) {
                looping = true;
            } 			
        }
	
        /**
         * Computes once on first call if init has not already done so.
         */
        public boolean needLooping() {
            if ( !loopingSet ) {
                setNeedsLooping();								
            }

            return looping;
        }

}
