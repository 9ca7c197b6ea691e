package com.wm.app.b2b.util;

import com.wm.app.b2b.util.resources.ClientExceptionBundle;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.Node;
import com.wm.lang.xql.TreeExpression;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.LocalizedException;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.util.Vector;

/**
 * Creates a group of regions from full documents in the pipeline,
 * using namespace declarations and region queries.
 */
public class CreateRegions implements ValuesCodable {
	
	/**
	 * Log message codes.
	 */
	public static final int CORSVC0001 = 1;

	public static final int CORSVC0002 = 2;

	Vector regions;
	Values nsDecls;
	
	private CreateRegions(IData val) {
		setIData(val);
	}

	public static CreateRegions create(IData val) {
		if (val == null)
			return null;
		return new CreateRegions(val);
	}

	/* (non-Javadoc)
	 * @see com.wm.util.coder.ValuesCodable#getValues()
	 */
	public Values getValues() {
		Object o[][] = { { "nsDecls", nsDecls },
						 { "regions", regions } };
		return new Values(o);
	}

	/* (non-Javadoc)
	 * @see com.wm.util.coder.ValuesCodable#setValues(com.wm.util.Values)
	 */
	public void setValues(Values val) {
		if (val == null)
			return;
		// The "createRegions" label is passed to createNsDecls along with the raw value.
		nsDecls = QueryDocument.createNsDecls(val.get("nsDecls"), "createRegions");
		createRegions(val.get("regions"));
	}

	public void setIData(IData val) {
		if (val == null)
			return;
		IDataCursor id = val.getCursor();

		Object o = null;
		if (id.first("nsDecls"))
			o = id.getValue();
		nsDecls = QueryDocument.createNsDecls(o, "createRegions");
		
		o = null;
		if (id.first("regions"))
			o = id.getValue();
		createRegions(o);
	}

	/**
	 * Vector entries are replaced in place, so the caller's Vector now holds QueryBindRegion
	 * objects; an IData[] gets a new Vector. A non-null value of any other type is only logged,
	 * and the previous regions stay.
	 */
	void createRegions(Object o) {
		if (o instanceof Vector) {
			regions = (Vector)o;
			int rSize = regions.size();
			for (int i = 0; i < rSize; i++)
				regions.setElementAt(QueryBindRegion.create((Values)regions.elementAt(i)), i);
		} else if (o instanceof IData[]) {
            // Any IData[] is accepted here, whether or not it is actually a
            // Values[].
            IData [] v = (IData[])o;
            regions = new Vector();
            for (int i = 0; i < v.length; i++)
                regions.addElement(QueryBindRegion.create(v[i]));
        } else if (o != null) {
				JournalLogger.logDebug(CORSVC0002, Debug2.FAC_CORSVC); // unrecognized regions
			}
	}

	/**
	 * Binds each region to the document found at the key named ''node''
	 * in the pipe and puts the result into the pipe under the region's name.
	 * @param pipe the pipeline holding the document; must not be null.
	 */
	public void bindRegionsFromPipe(IData pipe) throws Exception {
		if (pipe == null) 
			throw new LocalizedException(
					ClientExceptionBundle.class,
							ClientExceptionBundle.CREATE_REGIONS_BIND_FROM_PIPE_1,
							"",
							"");
		
		if (regions != null) {
			int rSize = regions.size();
			
			IDataCursor id = pipe.getCursor();
			
			for (int i = 0; i < rSize; i++) {
				QueryBindRegion f;
				f = (QueryBindRegion)regions.elementAt(i);
 
				// A null entry comes from an element that QueryBindRegion.create mapped to null;
				// the error reports the index and the list size.
				if (f == null) {
					Object args[] = { "" + i, "" + regions.size() };
					throw new LocalizedException(
							ClientExceptionBundle.class,
									ClientExceptionBundle.CREATE_REGIONS_BIND_FROM_PIPE_2,
									"",
									args);
				}
				if (f.name == null) {
					Object args[] = { "" + i };
					throw new LocalizedException(
							ClientExceptionBundle.class,
									ClientExceptionBundle.CREATE_REGIONS_BIND_FROM_PIPE_3,
									"",
									args);
				}
				IDataUtil.put(
						id,
						f.name,
						bindRegionFromPipe(pipe, f, nsDecls));
				
			}
			// This is skipped when an exception is thrown in the loop, so the cursor is not
			// destroyed on that path.
			id.destroy();
		}
	}

	static Object bindRegionFromPipe(IData pipe,
			QueryBindRegion field,
			Values nsDecls
	) throws Exception {
		// Every region reads the same "node" key from the pipe, so all regions are cut from one
		// document.
		Object pipeVal = ValuesEmulator.get(pipe,"node");
		if (pipeVal == null) {
			Object args[] = { field.name };
			throw new LocalizedException(
					ClientExceptionBundle.class,
							ClientExceptionBundle.CREATE_REGIONS_BIND_FROM_PIPE_4,
							"",
							args);
		}
		else if (pipeVal instanceof Node)
			; // okay
		else
			throw new LocalizedException(
					ClientExceptionBundle.class,
							ClientExceptionBundle.CREATE_REGIONS_BIND_FROM_PIPE_5,
							"",
							"");
		
		Node node = (Node)pipeVal;
		return bindRegion(node, field,	nsDecls);
	}

	
	/**
	 * onnull controls the outcomes: -1 throws when the start, end or region is missing; 1 throws
	 * when a region is found; any other value returns null for a missing start, end or region.
	 */
	static Object bindRegion(Node nde,
			QueryBindRegion field,
			Values nsDecls
	             ) throws Exception
	{
		Object args[] = { field.name };
		
		if (nde == null)
		{
			throw new LocalizedException(ClientExceptionBundle.class,
									     ClientExceptionBundle.CREATE_REGION_BIND_REGION_5,
									     "",
									     args);
		}

		if (field.startQueryType == null) 
			throw new LocalizedException(ClientExceptionBundle.class,
									     ClientExceptionBundle.CREATE_REGION_BIND_REGION_1,
									     "",
									     args);

		if (field.startQuery == null) 
			throw new LocalizedException(ClientExceptionBundle.class,
									     ClientExceptionBundle.CREATE_REGION_BIND_REGION_2,
									     "",
									     args);

		if (field.endQueryType == null) 
			throw new LocalizedException(ClientExceptionBundle.class,
									     ClientExceptionBundle.CREATE_REGION_BIND_REGION_3,
									     "",
									     args);

		if (field.endQuery == null) 
			throw new LocalizedException(ClientExceptionBundle.class,
									     ClientExceptionBundle.CREATE_REGION_BIND_REGION_4,
									     "",
									     args);
		
		// find the start node
		TreeExpression query = TreeExpression.create(field.startQueryType, field.startQuery, nsDecls);
		Node startResult = query.getNode(nde);
		
		// if start is required but start null OR start is null return null without processing end query
		if (((field.onnull == -1) && (startResult == null)))
		{
			throw new LocalizedException(ClientExceptionBundle.class,
									     ClientExceptionBundle.CREATE_REGION_BIND_REGION_6,
									     "",
									     args);
		}
		
		// The end query is never evaluated when the start node is missing.
		if (startResult == null) 
		{
			return null;
		}	
		
		// find the end node
		query = TreeExpression.create(field.endQueryType, field.endQuery, nsDecls);
		Node endResult = query.getNode(nde);

		// if end is required but end null OR end is null return null
		if (((field.onnull == -1) && (endResult == null)))
		{
			throw new LocalizedException(ClientExceptionBundle.class,
									     ClientExceptionBundle.CREATE_REGION_BIND_REGION_7,
									     "",
									     args);
		}

		if (endResult == null)
			return null;

		// get the Document associated with the Node
		Document doc = nde.getDocument();
		// create a region of the Document and any children
		Node region = doc.getRegionNode(startResult, field.startInclude, endResult, field.endInclude);

		// onnull -1 requires a region, onnull 1 requires none
		if ((region == null) && (field.onnull == -1))
		{
			throw new LocalizedException(ClientExceptionBundle.class,
									     ClientExceptionBundle.CREATE_REGION_BIND_REGION_8,
									     "",
									     args);
		}
		else
		{
			// With onnull 1 a found region is an error, and the same message key as the
			// missing-region case is used.
			if ((region != null) && (field.onnull == 1))
			{
				throw new LocalizedException(ClientExceptionBundle.class,
									     ClientExceptionBundle.CREATE_REGION_BIND_REGION_8,
									     "",
									     args);
			}			
		}

		return region;
	}

	
}
