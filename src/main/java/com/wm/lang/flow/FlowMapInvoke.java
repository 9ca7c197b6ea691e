/*
 * Runs a service as part of a map, passing it a separate pipelet filled by its input map instead
 * of the whole pipeline. Besides the inherited properties it persists an integer invoke order
 * through Values and IData. Setting the input or output map tags it with an invoke mode. init must
 * be called first: it decides validInputMap, and until then invokeService refuses to run.
 * invokeService then branches on the FlowState input and output flags to build the pipelet, run
 * the service, hand itself to the state, or take the child results.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.resources.FlowExceptionBundle;
import com.wm.lang.ns.NSRecord;
import com.wm.util.LocalizedException;
import com.wm.util.Values;

import java.util.StringTokenizer;

/** FlowMapInvoke is a FlowInvoke that runs as part of a map.
 */
public class FlowMapInvoke extends FlowInvoke implements com.wm.lang.flow.MapIf {
	/**
	 * False until init sets it, which makes invokeService throw.
	 */
	private boolean validInputMap = false;
    /** Key for ordering invokes that occur in a sequence. */
    public static final String KEY_MAPINVOKE_INVOKEORDER = "invoke-order";
    
    /** Set relative to other invokes. */
    int invokeOrder;
    
	/**
	 * Holds the pipelet left after invokeService runs the service directly.
	 */
	IData pipelet;
    
    boolean found;
    
    FlowMapInvoke donor;
    
    public FlowMapInvoke (Values val) {
        super(val);
        type = "MAPINVOKE";
    }
	public Values getValues() {
            Values parData = super.getValues();
            parData.put(KEY_MAPINVOKE_INVOKEORDER, String.valueOf(invokeOrder));
            return parData;
    }
    
	/**
	 * A missing or non-numeric invoke-order falls back to 0, since parseInt throws on null and on
	 * bad text and the exception is caught.
	 */
	public void setValues(Values val) {
            if ( val == null )
                return;
            super.setValues(val);
            try {
                invokeOrder = Integer.parseInt(val.getString(KEY_MAPINVOKE_INVOKEORDER)); 
            }
            catch (Exception e) {
                invokeOrder = 0;
            }
    }

    public IData getAsData() {
        IData parData = super.getAsData();
        IDataCursor ic = parData.getCursor();
        IDataUtil.put(ic, KEY_MAPINVOKE_INVOKEORDER, String.valueOf(invokeOrder));
        ic.destroy();
        return parData;
    }
    
    public void setFromData(IData val) {
        if (val == null)
            return;
        super.setFromData(val);
        IDataCursor ic = val.getCursor();
        try {
            invokeOrder = Integer.parseInt(IDataUtil.getString(ic, KEY_MAPINVOKE_INVOKEORDER));        
        } catch (Exception e) {
            invokeOrder = 0;
        }
        ic.destroy();
    }
    
    /**
     * Fetch the invoke relative order.
     * @return the invoke relative order.
     */
    public int getInvokeOrder() {
        return invokeOrder;
    }
    
    /**
     * Set the invoke relative order.
     * @param invokeOrder the invoke relative order
     */
    public void setInvokeOrder(int invokeOrder) {
        this.invokeOrder = invokeOrder;
    }
    
    /**
     * The map is tagged with the input mode; a null map is stored without tagging.
     */
    public void setInputMap(FlowMap input_map) { 
		this.input_map = input_map; 
		if ( input_map != null ) {
			input_map.setMode("INVOKEINPUT");
		}
	}

    public void setOutputMap(FlowMap output_map) {
		this.output_map = output_map; 
		if ( output_map != null ) {
			output_map.setMode("INVOKEOUTPUT");
		}
	}
    
    public IData getPipelet() { return pipelet; }
    public void setPipelet(IData pipelet) { this.pipelet = pipelet; }
    
    public boolean isFound() { return found; }
    public void setFound( boolean b ) { found = b; }
    public void init(NSRecord source, NSRecord target) {
		validInputMap = hasValidInputMap();
	}
	public boolean isValid() {
		return true;
	}

	/**
	 * The path is a slash-separated list of child indexes starting at the output map, so "2/0"
	 * yields child 0 of the output map's child 2; a non-numeric token throws
	 * NumberFormatException.
	 */
	public FlowElement getOutputNode(String path) {
		if ( path == null ) {
			return null;
		}
		FlowElement next = getOutputMap();
		StringTokenizer st = new StringTokenizer(path, "/");
		while ( st.hasMoreElements() ) {
			int node = Integer.parseInt(st.nextToken());
			next = next.getNodeAt(node);
		}

		return next;
	}
    /**
     * When the output flag is off, a fresh pipelet is filled from the pipeline by the input map;
     * the service then runs if the input flag is also off, otherwise this invoke is registered on
     * the state instead. When the input flag is off and mapInvokeOutput() holds, the child results
     * become the pipelet.
     */
    public void invokeService(IData pipeline, FlowState fs) {
		if ( ! validInputMap ) {
			LocalizedException le = new FlowException(FlowExceptionBundle.class,
				FlowExceptionBundle.TRANSFORMER_LOOP_ERR, "", service.toString());
			throw new RuntimeException(le.getLocalizedMessage(fs.getLocale()));
		}
	    FlowMap fm_in = getInputMap();
        getOutputMap();
        if (!fs.mapInvokeOutput) {
	        fs.setPipelet(IDataFactory.create());
	        if (fm_in != null) {
	       		fm_in.invokeInputPipelet(pipeline,fs.getPipelet());
	        }
			if (!fs.mapInvokeInput) {
				invoke(fs);
				pipelet = fs.getPipelet();
			} else {
                fs.setTformFlowMapInvoke(this);
            }
        }
	    if (!fs.mapInvokeInput && fs.mapInvokeOutput()) {
	    	fs.setPipelet(fs.getChildResults());
	    }
    }
    
	/**
	 * Invalid only when some copy in the input map needs looping, meaning its source has more
	 * dimensions than its target; no input map or no copies counts as valid.
	 */
	boolean hasValidInputMap() {
		FlowMap in = getInputMap();
		if ( in == null ) {
			return true;
		}

		FlowMapCopy[] copys = in.getCopyMaps();

		if ( copys == null ) {
			return true;
		}

		for(int i = 0; i < copys.length; i++) {
			if ( copys[i].needLooping() ) {
				return false;
			}			
		}

		return true;
	}
}
