/*
 * Runs a MAP step: it holds transformer nodes (copies, sets, deletes, service invokes, and
 * supermap copies tied to an invoke) together with source and target schemas, and applies them to
 * a pipeline. init must run before any invoke. It validates the nodes, builds the MapCompiler that
 * supplies the execution order, rebuilds schema records from the stored Values, initializes the
 * nested input and output maps of each invoke, and precomputes whether disabled invokes must be
 * filtered out. Execution either runs every node in one call or, in step mode driven by a
 * FlowState, one node per call, and marked deletes are applied only after the last node. Schemas
 * are persisted as XML strings or as Values, and they can be pruned to the fields the nodes
 * actually use.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.ns.NSRecordWmPathProcessor;
import com.wm.lang.ns.Namespace;
import com.wm.lang.ns.WmPathItem;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.Values;
import com.wm.util.coder.XMLCoder;

import java.util.ArrayList;
import java.util.Vector;

/**
 * The FlowMap element represents a MAP step and is the container for one
 * or more transformer children: Copy, Set, Delete, or Invoke.  Within a
 * MAP step, all transformers are evaluated in order and executed
 * accordingly.
 */
 public class FlowMap extends FlowElement {
    
    private static final boolean debug = false;
    /**
     * Used when no mode is stored: getValues, getAsData and getReportable write it for a null
     * mode, and a standalone map run outside step mode marks the FlowState done after executing.
     */
    public static final String MODE_STANDALONE      = "STANDALONE"; // default
    public static final String MODE_INPUT           = "INPUT";
    public static final String MODE_OUTPUT          = "OUTPUT";
    public static final String MODE_INVOKEINPUT     = "INVOKEINPUT";
    public static final String MODE_INVOKEOUTPUT    = "INVOKEOUTPUT";

    /**
     * Keys for the mode and the two schemas; getValues and setValues store the schemas as XML
     * strings, while getAsData and setFromData store them as Values objects.
     */
    public static final String KEY_MODE = "mode";
    public static final String KEY_TARGET = "target";
    public static final String KEY_SOURCE      = "source";
    /**
     * Reportable key whose value is the string true when the map has at least one copy, set or
     * delete node.
     */
    public static final String HAS_EXPLICIT_MAPPING="hasexplicitmapping";

    /**
     * Prepended by addXMLHeader to stored XML that lacks a declaration, because the shared coder
     * encodes without one.
     */
    static final String XMLHEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\n";

    /**
     * Null until set; every reader treats null as MODE_STANDALONE.
     */
    String mode;
    /**
     * Created in init; it supplies the ordered exec nodes, the delete nodes and the clone
     * decision, so every invoke path requires init to have run first.
     */
    MapCompiler compiler;
    MapValidator validator;

    /**
     * Persisted schema forms; the NSRecord fields below are rebuilt from them by initSchema and
     * are reset to null whenever these are replaced.
     */
    Values target;
    Values source;
    private NSRecord targetRec;
    private NSRecord sourceRec;
    private boolean isSchemaInit = false;

    /**
     * Written only through setCopyMode.
     */
    boolean invokeSameCopy;
    /**
     * Computed in init: true when some exec node is a disabled invoke, or a supermap copy whose
     * invoke is missing or disabled. It tells invoke that it must build a filtered node array.
     */
    private boolean disabledNodes = false;

    /**
     * Created lazily by getXMLCoder and reused for every encode and decode on this instance.
     */
    XMLCoder xmlCoder;

    public FlowMap(Values val) {
        super(val);
        type = "MAP"; 
        // The validator is bound to this instance; deepClone gives a clone its own validator.
        validator = new MapValidator(this);
    }
    /**
     * DO NOT CALL this method.  For internal use only.
     * 
     * Prepares the FlowMap for execution: validates and compiles the
     * nodes and initializes the maps of the invoked services.
     */
    public void init(Namespace ns) {
        // Order matters here: compiler.init receives sourceRec and targetRec, so it runs only
        // after initSchema has built them and after the nested maps are initialized.
        validator.validate();

        // compile maps
        compiler = new MapCompiler(this);

        initSchema(ns);

        // initialize maps in invocations
        FlowMapInvoke[] nodes = validator.getInvokeMaps();
        // Each invoke's input and output maps are FlowMaps themselves, and they are initialized
        // recursively with the same namespace.
        if(nodes != null) {
            for(int i = 0; i < nodes.length; i++) {
                FlowMap fm = nodes[i].input_map;
                if(fm != null) {
                    fm.init(ns);
                }
                fm = nodes[i].output_map;
                if(fm != null) {
                    fm.init(ns);
                }
            }
        }

        compiler.init(sourceRec, targetRec);
        //have a flag for quick look-through instead of looking for this 
        //invokenode every single run and finding it null every time
        Object[] tempNodes = compiler.getExecNodes();
        // Example: exec nodes [copy, disabled invoke, copy] set the flag to true. With only
        // enabled invokes, and supermap copies whose invoke is enabled, the flag stays false and
        // invoke skips the filtering pass. This loop only ever sets it to true.
        if(tempNodes!=null){
            for(int i=0; i<tempNodes.length; i++) {
                if(tempNodes[i] instanceof FlowMapInvoke) {
                    if(!((FlowElement)tempNodes[i]).isEnabled()) {
                        disabledNodes = true;
                    }
                } else if(tempNodes[i] instanceof SuperMapCopy) {
                    if (((SuperMapCopy)
                        (tempNodes[i])).getMapInvoke() == null) {
                        disabledNodes = true;
                    } else if (!((SuperMapCopy)
                          (tempNodes[i])).getMapInvoke().isEnabled()) {
                        disabledNodes = true;
                    }
                } 
            }
       } 
    }

    /**
     * Executes the FlowMap against the pipeline of the given state.
     */
    public void invoke(FlowState state) {
        // When a map log is present, it is seeded with the current pipeline before execution, and
        // those entries are removed in the finally block even if a node throws.
        if(state.getMapLog() != null) {
             MapError mapLog = state.getMapLog();
             mapLog.logLastField(null);
             mapLog.addLogs(state.getPipeline());
        }
        try {
            invoke(state.getPipeline(), state);
            // In step mode the done flag is left to the private invoke, which sets it only after
            // the last node has been stepped through.
            if(MODE_STANDALONE.equals(mode) && !state.isStepMap()) {
                state.setDone(true);
            }
        } finally {
            if(state.getMapLog() != null) {
                 MapError mapLog = state.getMapLog();
                 mapLog.removeLogs(state.getPipeline());
            }
        }
    }

    /**
     * Executes the FlowMap with the given pipeline.
     */
    public void invoke(IData pipeline) {
        // Without a FlowState there is no step mode, no map-log handling and no error-info
        // clearing, so all nodes run in one pass.
        invoke(pipeline, null);
    }

    private void invoke(IData pipeline, FlowState fs) {
        // When compiler.clonePipeline() is true, a clone is taken before any node runs. Copy nodes
        // then receive both the live pipeline and the clone, invokes receive the clone, and sets
        // and deletes act on the live pipeline. Otherwise both references are the same object.
        IData cloned =!compiler.clonePipeline() ? pipeline : MapUtil.cloneIDataObject(pipeline);
        Object[] nodes = compiler.getExecNodes();
        // skip disabled invokes and the copies that belong to them
        if(disabledNodes && nodes != null) {
            ArrayList enabledNodes = 
                new ArrayList(nodes.length);
            for(int i=0; i<nodes.length; i++) {
                if(nodes[i] instanceof FlowMapInvoke) {
                    if(((FlowElement)nodes[i]).isEnabled()) {
                        enabledNodes.add(nodes[i]);
                    }
                } else if(nodes[i] instanceof SuperMapCopy) {
                    if( (((SuperMapCopy)
                          (nodes[i])).getMapInvoke() != null) && 
                    (((SuperMapCopy)
                       (nodes[i])).getMapInvoke().isEnabled()) 
                     ) {
                        enabledNodes.add(nodes[i]);
                    } 
                } else {
                    enabledNodes.add(nodes[i]);
                }
             }
            nodes = enabledNodes.toArray();
        }

        // With nothing to run, a step-mode run ends at once: done is set and step mode is switched
        // off.
        if(nodes==null || nodes.length==0) {
            if(fs != null && fs.isStepMap()) {
              fs.setDone(true);
              fs.setStepMap(false);
            }
            return;
        }
  
        int start = 0;
        int end = nodes.length;
        // In step mode getNextMap is one past the node to run. Trace with three nodes: index 0
        // runs nothing and records node 0 as next; index 1 runs node 0; index 3 runs node 2, sets
        // next to -1 and clears the path; the following call sees -1 and finishes.
        if(fs != null && fs.isStepMap()) {
            // in step mode only a single node is executed per call
            int index = fs.getNextMap();
            if(index < 0) { //map must have been completed for the previous step
                fs.setDone(true);
                fs.setNextMap(0);
                fs.setStepMap(false);
                fs.setChildResults(null);
                return;
            } else {
            // end is still nodes.length at this point, so the index that runs the last node is the
            // one that sets the -1 marker.
            if(index+1>end) {
                fs.setNextMap(-1);
            } else {
            fs.setNextMap(index+1); 
            }
            start = -1+index;
            end = start+1;
          }
       }


       // start is -1 only on the first step call, which executes nothing and merely reports the
       // upcoming node.
       if(start>=0) {
       boolean isMapInvoke = false;
       // The invoke-error flag is reset only when execution starts at the first node, so an error
       // from an earlier step of the same run persists until the final check.
       if(start == 0 && fs != null) {
          fs.setMapInvokeError(false);
       }
       for (int i=start; i<end; i++) {
            if( nodes[i] instanceof FlowMapCopy ) {
                FlowMapCopy copy = (FlowMapCopy) nodes[i];
                // Copies flagged as same-field copies are skipped.
                if(!copy.isSameFieldCopy()){
               copy.copy(pipeline, cloned);
              }
          } else if ( nodes[i] instanceof FlowMapSet ) {
               ((FlowMapSet) nodes[i]).set(pipeline);
          } else if ( nodes[i] instanceof FlowMapDelete ) {
              ((FlowMapDelete) nodes[i]).markDelete(pipeline);
          } else if ( nodes[i] instanceof FlowMapInvoke ) {
              // Enablement is checked again here at run time, not only in init; disabled invokes
              // are skipped and do not set isMapInvoke.
              if(((FlowElement)nodes[i]).isEnabled()) {
             ((FlowMapInvoke) nodes[i]).invokeService(cloned, fs);
                isMapInvoke = true;
              } 
          } else if ( nodes[i] instanceof SuperMapCopy ) {
              if(((SuperMapCopy)nodes[i]).getMapInvoke().isEnabled()) {
                ((SuperMapCopy) nodes[i]).copy(pipeline);
              }
           }
           // Completion work happens only when the last node of the array runs; in step mode that
           // is the step running the final node. All marked deletes are removed first, then the
           // last error info is cleared if an invoke ran and no invoke error was recorded.
           // isMapInvoke is local, so in step mode only the final step's own node counts.
           if(i==nodes.length-1){
              deleteMarkedNodes(pipeline);
              if( isMapInvoke && fs != null && !fs.isMapInvokeError()){
                fs.clearLastErrorInfo(); //only clear if there wasn't an error
              }
            }
          }
        }
        // in step mode, record the path of the node to be executed next
        if(fs != null && fs.isStepMap()) {
            if(fs.getNextMap()<0) { //if the nextMap was set to -1 because it was the last step
              fs.supermapPath = null;
            } else {
             Object nextItem = nodes[start+1];
             if(nextItem instanceof FlowMapInvoke) {
              FlowMapInvoke nextNode = (nextItem instanceof FlowMapInvoke) ?
                (FlowMapInvoke) nextItem : null;
              // A service invoke is identified by its donor's path.
              fs.supermapPath = new String[]{nextNode.donor.getPathByRef()};
             } else if(nextItem instanceof SuperMapCopy) {
              //first add the assignedField and then the child
              SuperMapCopy nextNode = (nextItem instanceof SuperMapCopy) ?
                (SuperMapCopy) nextItem : null;
              FlowMapInvoke fmi =  nextNode.getMapInvoke();
              nextNode.getMapCopy();
              fmi.getOutputMap();
              // A supermap copy is located by two path segments: its invoke's donor path, then the
              // copy's path resolved against that donor's output map.
              fs.supermapPath = new String[]{fmi.donor.getPathByRef(),
                nextNode.getMapCopy().getPathByRef(fmi.donor.getOutputMap())}; 
             } else {
               FlowElement nextNode = (nextItem instanceof FlowElement) ?
                (FlowElement) nextItem : null;
              // Any other node is identified by its own path.
              fs.supermapPath = new String[]{nextNode.getPathByRef()};
             }
            }
           }
           // Child results are cleared after every call that has a FlowState and reaches this
           // point, whether stepped or not.
           if(fs!=null){
             fs.setChildResults(null);
           }
        }

    /**
     * Removes the fields marked by FlowMapDelete nodes. It is called only after the last exec
     * node, so deletes take effect at the end of the map wherever they sit in the order.
     */
    void deleteMarkedNodes(IData pipeline) {
        FlowMapDelete[] deletes = compiler.getDeleteMaps();
        
            if(deletes == null) {
            return;
        }

        for (int i=0; i<deletes.length; i++) {
            deletes[i].deleteMarker(pipeline);
        }
    }

    /**
     * Applies only copy nodes (pipelet, then pipeline twice) and set nodes (pipelet, pipeline).
     * Deletes, invokes and supermap copies are ignored, nothing is cloned or removed, and init
     * must already have created the compiler.
     */
    public void invokeInputPipelet(IData pipeline, IData pipelet) {
        // prepare to exec
        Object[] nodes = compiler.getExecNodes();
        if(nodes == null) {
            return;
        }

        for (int i=0; i<nodes.length; i++) {
            if( nodes[i] instanceof FlowMapCopy ) {
                ((FlowMapCopy) nodes[i]).copy(pipelet, pipeline, pipeline);
            } else if ( nodes[i] instanceof  FlowMapSet) {
                ((FlowMapSet) nodes[i]).set(pipelet, pipeline);
            }
        }
    }

    /**
     * The output counterpart runs only copy nodes between the pipeline and the pipelet; sets,
     * deletes and invokes have no effect here.
     */
    public void invokeOutputPipelet(IData pipeline, IData pipelet) {
        // prepare to exec
        Object[] nodes = compiler.getExecNodes();
        if(nodes == null) {
            return;
        }

        for (int i=0; i<nodes.length; i++) {
            if( nodes[i] instanceof FlowMapCopy ) {
                ((FlowMapCopy) nodes[i]).copy(pipeline, pipelet);
            }
        }
    }

    /**
     * Invalid nodes are dropped silently; accepted ones are also registered with the validator so
     * its assigned-field bookkeeping matches the node list.
     */
    public void addNode(FlowElement node) {
        if(isValid(node)) {
            super.addNode(node);
            if(validator != null) {
                validator.addAssignedField(node);
            }
        }
    }

    public void insertNodeAt(FlowElement node, int index) {
        if(isValid(node)) {
            super.insertNodeAt(node, index);
            if(validator != null) {
                validator.addAssignedField(node);
            }
        } else {
                // Unlike addNode, a rejected insert is reported on standard error.
                System.err.println("Rejecting: "+node);
        }
    }

    public void deleteNode(FlowElement node) {
        super.deleteNode(node);
        if(validator != null) {
            validator.deleteAssignedField(node);
        }
    }

    public void deleteNodeAt(int index) {
        // The node is fetched before removal, because afterwards the index refers to a different
        // node or to none.
        FlowElement node = getNodeAt(index);
        super.deleteNodeAt(index);
        if(validator != null) {
            validator.deleteAssignedField(node);
        }
    }

    
    /**
     * Null when no validator exists.
     */
    public FlowMapInvoke[] getInvalidTransformers() {
         if(validator != null) {
            return validator.getInvalidTransformers();
        }
        return null;
    }


   /* ----- Values/IData methods ------*/

    public Values getValues() {
        // Schemas are serialized to XML strings. A null schema or a failed encode leaves the key
        // out, and setValues then restores null for it.
        Values parData = super.getValues();
        parData.put(KEY_MODE, mode == null ?
                MODE_STANDALONE : mode);
        String s;
        if( (s = encodeValues(source)) != null) {
            parData.put(KEY_SOURCE, s);
        }
        if( (s = encodeValues(target)) != null) {
            parData.put(KEY_TARGET, s);
        }
        return parData;
    }

    public void setValues(Values val) {
        if(val == null) {
            return;
         }
        super.setValues(val);
        mode = val.getString(KEY_MODE);
        mode = (mode == null) ? 
                MODE_STANDALONE : mode;
        // Decoding replaces the persisted schemas, and the cached records are cleared so the next
        // init rebuilds them from the new values.
        target = decodeValues(val.getString(KEY_TARGET));
        source = decodeValues(val.getString(KEY_SOURCE));
        targetRec = null;
        sourceRec = null;
        isSchemaInit = false;
    }

    /**
     * Stores the schema Values objects directly instead of XML strings, which is the form
     * setFromData reads back.
     */
    public IData getAsData() {
        IData parData = super.getAsData(); 
        IDataCursor ic = parData.getCursor();
        IDataUtil.put(ic, KEY_MODE, mode == null ?
                MODE_STANDALONE : mode);
        if(source != null) {
            IDataUtil.put(ic, KEY_SOURCE, source);
        }
        if(target != null) {
            IDataUtil.put(ic, KEY_TARGET, target);
        }
        ic.destroy();
        return parData;
    }

    public void setFromData(IData val) {

        if(val == null) {
            return;
        }
        super.setFromData(val);
        IDataCursor ic = val.getCursor();
        mode = IDataUtil.getString(ic, KEY_MODE);
        mode = (mode == null) ? 
                MODE_STANDALONE : mode;
        // Schemas are read here as IData rather than XML, matching what getAsData writes.
        target = Values.use(IDataUtil.getIData(ic, KEY_TARGET)); 
        source = Values.use(IDataUtil.getIData(ic, KEY_SOURCE)); 
        ic.destroy();
        targetRec = null;
        sourceRec = null;
        isSchemaInit = false;
    }

    XMLCoder getXMLCoder() {
        if(xmlCoder == null) {
            // The coder omits the XML declaration; decodeValues adds one back through addXMLHeader
            // before decoding.
            xmlCoder = new XMLCoder(true);
            xmlCoder.setUseXMLHeader(false);
        }
        return xmlCoder;
    }

    String encodeValues(Values val) {
        if(val == null) {
            return null;
        }

        // The schema is wrapped under the key xml, which decodeValues extracts after decoding.
        Object in[][] = { {"xml", val} }; 
        XMLCoder coder = getXMLCoder(); 
        try {
            byte[] encData = coder.encodeToBytes(new Values(in));
            return new String(encData, "UTF8");
        }
        catch(Exception e) {
            if(JournalLogger.isLogEnabled(17, Debug2.FAC_FLOWMAP, 1)) 
                JournalLogger.log(17, Debug2.FAC_FLOWMAP, 1, e.toString());                
            return null;
        }
    }

    Values decodeValues(String str) {
        // Null and empty strings both mean no schema.
        if(str == null || str.length()==0) {
            return null;
        }

        XMLCoder coder = getXMLCoder();
         

        try {
            str = addXMLHeader(str);
            Values decData = coder.decodeFromBytes(str.getBytes("UTF8"));
            return decData.getValues("xml");
        }
        catch(Exception e) {
            if(JournalLogger.isLogEnabled(18, Debug2.FAC_FLOWMAP, 1)) 
                JournalLogger.log(18, Debug2.FAC_FLOWMAP, 1, e.toString());                
        }
        return null;

    }

    protected String addXMLHeader(String data) {
        if(data != null) {
            // Example: a string beginning with <values is returned as XMLHEADER plus the string,
            // while one already starting with <?xml is returned unchanged.
            if(!data.startsWith("<?xml")) {
                return (XMLHEADER + data);
            }                
        }
        return data;
    }

    /* ------ map utility methods ------ */

    /**
     * Set the mode of the FlowMap
     * @param mode
     */
    public void setMode(String mode) {
        this.mode = mode;
    }

    /**
     * Returns the mode of the FlowMap.
     */
    public String getMode() {
        return mode;
    }

    /**
     * Sets the schema info from heirarchical source/target schemas.  By setting
     * this, the schema info will be "compressed" to the fields necessary for 
     * the FlowMap.  This will result in less space consumption.
     * @param sourceSchema Heirarchical source schema.
     * @param targetSchema Heirarchical target schema.
     */
    public void setSchemaInfo(NSRecord sourceSchema, NSRecord targetSchema)  {
        // Both schemas are deep-cloned so pruning does not alter the caller's records.
        // compressSchema returns null when this map has no nodes, and the stored schema then
        // becomes null.
        sourceRec = compressSchema((NSRecord) sourceSchema.deepClone(), "source");
        targetRec = compressSchema((NSRecord) targetSchema.deepClone(), "target");
        source = getRecordValues(sourceRec);
        target = getRecordValues(targetRec);
        // The records are dropped after conversion; init rebuilds them from the new Values through
        // initSchema.
        sourceRec = null;
        targetRec = null;
        isSchemaInit = false;
    }

    /**
     * Returns the Target, or output, schema.
     */
    public NSRecord getTarget(Namespace ns) {
         // A new record is built from the stored Values on each call; the result is null when no
         // target schema is stored.
         return target != null ?
                 NSRecord.createRecord(ns, target)
                 : null;
     }

     /**
      * Returns the Source, or input, schema.
      */
     public NSRecord getSource(Namespace ns) {
         return source != null ?    
                 NSRecord.createRecord(ns, source)
                 : null;
    }
    
     /**
      * Called from init; the records built here are the ones compiler.init receives.
      */
     void initSchema(Namespace ns) {
        targetRec = target != null ?    
            NSRecord.createRecord(ns, target)
            : null;
        sourceRec = source != null ?    
            NSRecord.createRecord(ns, source)
            : null;
        isSchemaInit = true;
    }

    public MapValidator getValidator() {
        return validator;
    }
    /**
     * Returns all of the FlowMapCopy nodes in this FlowMap.
     */
    public FlowMapCopy[] getCopyMaps() {
        // These accessors delegate to the validator, so they reflect the nodes added and removed
        // through this class.
        return validator.getCopyMaps();
    }

    /**
     * Returns all of the FlowMapSet nodes in this FlowMap.
     */
    public FlowMapSet[] getSetMaps() {
        return validator.getSetMaps();
    }


    /**
     * Returns all of the FlowMapDelete nodes in this FlowMap.
     */
    public FlowMapDelete[] getDeleteMaps() {
        return validator.getDeleteMaps();
    }


    /**
     * Returns all of the FlowMapInvoke nodes in this FlowMap.
     */
    public FlowMapInvoke[] getInvokeMaps() {
        return validator.getInvokeMaps();
    }

    /**
     * DO NOT CALL this method.  For internal use only.  Sets the invoke
     * copy mode.
     * @param invokeSameCopy
     */
    public void setCopyMode(boolean invokeSameCopy) {
        this.invokeSameCopy = invokeSameCopy;
    }

    /**
     * Check if the given FlowElement is valid for this FlowMap.
     * @param map
     */
    public boolean isValid(FlowElement map) {
        return validator.isValid(map);
    }

    /**
     * Validate the given FlowElement and returns a String for any errors.
     */
    public String getValidation(FlowElement map) {
        return validator.getValidation(map);
    }

    public boolean isValidAssignedField(String to) {
        return validator.isValidAssignedField(to);
    }

    /**
     * Check if the given from -> to mappings represent a valid copy.
     * @param from
     * @param to
     */
    public boolean isValidCopy(String from, String to) {
        return validator.isValidCopy(from, to, false);
    }

    /**
     * Returns whether the given from -> to mappings can be implicitly mapped
     * with this FlowMap's schema info.
     */
    public boolean isValidImplicit(String from, String to) {
        // The static FlowMapCopy check runs first, and only a pair that passes it is checked
        // against this map's validator.
        if(!FlowMapCopy.isValidImplicit(from, to)) {
            return false;
        }
        return isValidCopy(from, to);
    }

    public Values getReportable() {
        Values reportableData = super.getReportable();
        reportableData.put(KEY_MODE, mode == null ?
                MODE_STANDALONE : mode);
        // Invokes do not count as explicit mapping; only copy, set or delete nodes do.
        boolean explicitmapping = 
            getCopyMaps() != null && getCopyMaps().length > 0
            || getSetMaps() != null && getSetMaps().length > 0
            || getDeleteMaps() != null && getDeleteMaps().length > 0;
        reportableData.put(HAS_EXPLICIT_MAPPING, explicitmapping ? "true" : "false");

        // Each invoke contributes its own reportable under mapinvokenodes; the key is absent when
        // the validator returns no invokes.
        FlowMapInvoke[] invokes = getInvokeMaps();
        
        if(invokes != null) {
            Vector mapinvokes = new Vector(invokes.length);
            for(int i = 0; i < invokes.length; i++) {
                mapinvokes.addElement(invokes[i].getReportable());
                }
               reportableData.put("mapinvokenodes", mapinvokes);
               return reportableData;
            }        
       return reportableData;
   }
     

    public Object deepClone() {
        FlowMap clone = (FlowMap) super.deepClone();
        // The copy receives a fresh validator bound to itself.
        clone.validator = new MapValidator(clone);
        return clone;
    }

    public Object clone() {
        FlowMap fm =(FlowMap)super.clone();
        if(compiler != null) {
          // The clone gets its own copy of the compiler when one exists.
          fm.compiler = (MapCompiler) compiler.clone();
        }
        return fm;
    }

    /**
     * Compresses the Source/Target FlowMap fields to those that are in use 
     * in this FlowMap.  This can reduce the size of the map by removing
     * unused fields.  This method will simply update the NSRecord field 
     * attributes and remove unused fields, but not modify the Namespace
     * containing these nodes.
     * @param ns Namespace containing Source/Target schemas.
     */
    public void compressSchema(Namespace ns) {
        // Each stored schema is rebuilt as a record, pruned and converted back to Values. Because
        // pruning returns null for a map with no nodes, the stored schema becomes null in that
        // case.
        if(target != null) {
            NSRecord record = NSRecord.createRecord(ns, target);
            record = compressSchema(record, "target");
            target = getRecordValues(record);
        }
        if(source != null) {
            NSRecord record = NSRecord.createRecord(ns, source);
            record = compressSchema(record, "source");
            source = getRecordValues(record);
        }
    }

    private Values getRecordValues(NSRecord record) {
        if(record == null) {
            return null;
        }
        // The record's own values gain a rec_fields array of its children's values in field order,
        // recursing into record-typed children; a null child leaves a null slot.
        Values v = record.getValues();
        NSField[] children = record.getFieldNodes();
        if(children != null && children.length != 0) {
            Values[] vals = new Values[children.length];
            for(int i = 0; i < children.length; i ++) {
                if(children[i] != null) {
                    if(children[i].getType() == NSField.FIELD_RECORD) {
                        vals[i] = getRecordValues((NSRecord) children[i]);
                    }
                    else {
                        vals[i] = children[i].getValues();
                    }
                }
            }
            v.put("rec_fields", vals);
            return v;
        }
        return v;
    }

    private NSRecord compressSchema(NSRecord record, String type) {

        FlowElement[] nodes = getNodes();
        // With no nodes nothing uses the schema, so null is returned. Record references are kept
        // as they are, and a record without fields is returned unpruned.
        if(nodes == null || nodes.length == 0 || record == null) {
            return null;
        }
        if(record instanceof NSRecordRef) {
            return record;
        }
        NSField[] fields = record.getFieldNodes();
        if(fields == null || fields.length == 0) {
            return record;
        }
        boolean isTarget = type.equals("target");
        // uiEditable serves as an unused mark. Everything starts marked, each path used by a node
        // clears the mark along its length, and deleteRecord then empties the records whose mark
        // survived.
        record.setUIEditable(true);
        markRecord(record); // marks all as uieditable
        for(int i = 0; i < nodes.length; i++) {
             if(nodes[i] instanceof FlowMapCopy) {
                 // Copies prune the target schema by their to path and the source schema by their
                 // from path; sets touch only the target, and deletes touch either schema.
                 MapWmPathInfo pathInfo = isTarget ? ((FlowMapCopy)nodes[i]).getParsedTo() : ((FlowMapCopy)nodes[i]).getParsedFrom();
                 filterRecord(record, pathInfo);
             }
             else if(nodes[i] instanceof FlowMapSet) {
                 if(isTarget) {
                     filterRecord(record, ((FlowMapSet)nodes[i]).getParsedPath());
                 }
             }
             else if(nodes[i] instanceof FlowMapDelete) {
                 filterRecord(record, ((FlowMapDelete)nodes[i]).getParsedPath());
             }
             else if(nodes[i] instanceof FlowMapInvoke) {
                 // For an invoke, the copies of its output map feed the target schema and the
                 // copies of its input map feed the source schema.
                 FlowMap map = isTarget ? nodes[i].getOutputMap() : nodes[i].getInputMap();
                 FlowMapCopy[] copys = null;
                 if(map != null) {
                    copys = map.getCopyMaps();
                 }
                 if(copys != null) {
                     for(int j = 0 ; j < copys.length; j++) {
                         MapWmPathInfo pathInfo = isTarget ? copys[j].getParsedTo() : copys[j].getParsedFrom();
                         filterRecord(record, pathInfo);
                     }
                 }
             }
        }
        // Example: a root holds record a (with b and c) and record d (with e). A copy to a/b
        // clears the marks on the root, a and b. deleteRecord then keeps a with b and c, and
        // empties d, which itself stays as a field.
        deleteRecord(record);
        return record;
    }

    private void filterRecord(NSRecord record, MapWmPathInfo path) {
        if(record == null || path == null) {
            return;
        }

        // Walks the path one item at a time, stopping at the first missing field or at a
        // non-record field, since nothing below that point can be resolved.
        WmPathItem[] items = path.getPathItems(); 
        NSRecord parent = record;
        for(int i = 0; i < items.length; i++) {                        
            NSField field = NSRecordWmPathProcessor.get(parent, items[i]);
            if(field == null) {
               return;
            }
            field.setUIEditable(false);
            // The root's mark is cleared only when the first item resolves, so a path that misses
            // at the top leaves the whole root eligible for emptying.
            if(i == 0) {
                record.setUIEditable(false);
            }
            if(field.getType() != NSField.FIELD_RECORD) {
                return;
            }
            parent = (NSRecord) field;

        }
    }

    /**
     * Marks every field at every depth as unused before any path is applied.
     */
    private void markRecord(NSRecord record) {
        NSField[] fields = record.getFieldNodes();
        if(fields == null) {
            return;
        }
        for(int i = 0; i < fields.length; i++) {
            fields[i].setUIEditable(true);
            if(fields[i].getType() == NSField.FIELD_RECORD) {
                markRecord((NSRecord)fields[i]);
            }
        }
    }

    private void deleteRecord(NSRecord record) {
        // A record touched by some path keeps all its direct fields, including unused scalar ones,
        // and is searched for untouched nested records. An untouched record loses all of its
        // fields.
        if(record.isUIEditable() == false) {
            NSField[] fields = record.getFieldNodes();
            if(fields == null) {
                return;
            }
            for(int i = 0; i < fields.length; i++) {
                if(fields[i].getType() == NSField.FIELD_RECORD) {
                    deleteRecord((NSRecord)fields[i]);
                } 
            }
        }
        else {
            record.removeAllFields();
        }
    }


}
