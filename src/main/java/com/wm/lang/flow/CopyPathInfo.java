package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.Namespace;

/*****************************************************************************
 *	This class provides information storage for persistent path information
 *	in the output pipeline.  This is exploited by PDM and other mechanisms
 *	for retrieving data from the pipeline.
 ****************************************************************************/

public class CopyPathInfo
{
	/**
	 * Pipeline key under which the copy path IData is stored; the two keys below live inside that
	 * IData or the pipeline.
	 */
	public static final String	MAPPATH="$mapPath";
	public static final String	PIPELINE="$oldPipeline";
	public static final String	PATHCOPY="$doPathCopy";

	IData	pathInfo;

	CopyPathInfo(IData pathInfo)
	{
		this.pathInfo = pathInfo;
	}

	/*************************************************************************
	 *	This method returns the String path information in an output
	 *	pipeline for a given data name.
	 *
	 *	@param	pipeline	The entire output pipeline of a service
	 *	@param	dataName	The name of the data element that you want to
	 *						find the path info for.
	 *	@return				The String representation of the path info
	 *						to get the data.  If the path info or the data
	 *						cannot be obtained through look-up, then null
	 *						is returned (if the path was hardcoded, the
	 *						value should be compared later).
	 ************************************************************************/
	public static String getPathInfo(IData pipeline, String dataName)
	{
		// Builds a path such as $mapPath/foo and resolves it against the pipeline, so only a
		// String value at that spot is returned.
		String	path=MAPPATH + "/" + dataName;

		MapWmPathInfo pathInfo = MapWmPathInfo.create(path);
		Object o = IDataWmPathProcessor.getNode(pipeline, pathInfo.getPathItems());
		if (o instanceof String)
			return (String)o;

		return null;
	}

	/*************************************************************************
	 *	This method returns an IData that holds all of the copy path info
	 *	from an output pipeline.
	 *
	 *	@param	pipeline	The entire output pipeline of a service
	 *	@return				An IData that maps the data name to the path
	 *						info (a String).  Note that this IData is
	 *						returned as a reference to the pipeline.
	 ************************************************************************/
	public static IData getPathInfo(IData pipeline)
	{
		IDataCursor	pipeCur = pipeline.getCursor();
		Object	o=null;

		// Returns the stored IData itself, not a copy, so callers that change it change the
		// pipeline.
		if (pipeCur.first(MAPPATH))
		{
			o = pipeCur.getValue();
		}
		pipeCur.destroy();

		if (o instanceof IData)
		{
			return (IData)o;
		}

		return null;
	}

	/*************************************************************************
	 *	This method returns the data object from an output pipeline given
	 *	the path info name of the data element you want.
	 *
	 *	@param	pipeline	The entire output pipeline of a service
	 *	@param	pathName	The name of the path in the path info that you
	 *						want to get the data for.
	 *	@return				An Object[] that holds the data object at the
	 *						specified pathName.
	 ************************************************************************/
	public static Object[] getData(IData pipeline, String pathName)
	{
		IData	mapPath = getPathInfo(pipeline);

		if (mapPath == null)
		{
			return null;
		}

		IDataCursor	pathCur = mapPath.getCursor();
		IData	oldPipe=null;

		// Only String entries are paths; a missing name or any other value type gives null.
		if (pathCur.first(pathName) && (pathCur.getValue() instanceof String))
		{
			String path = (String)pathCur.getValue();
			if (path == null)
			{
				pathCur.destroy();
				return null;
			}

			// When an earlier pipeline was saved under $oldPipeline, the data is read from it
			// rather than from the current pipeline.
			if (pathCur.first(PIPELINE) && (pathCur.getValue() instanceof IData))
			{
				oldPipe = (IData)pathCur.getValue();
			}

			// The cursor is released before parsing the path, so the early returns below need no
			// cleanup.
			pathCur.destroy();

			MapWmPathInfo pathInfo = MapWmPathInfo.create(path);
			if (pathInfo == null)
			{
				return null;
			}

			MapPathProcessorIf proc = MapPathProcessorFactory.create(pathInfo);
			if (proc == null)
			{
				return null;
			}

			try
			{
				MapFlatData	data=null;
				if (oldPipe == null)
					data = proc.getDataObject(pipeline);
				else
					data = proc.getDataObject(oldPipe);
				if (data == null)
					return null;

				return data.getData();
			} catch (Exception e)
			{
				return null;
			}
		}
		else
		{
			pathCur.destroy();
		}

		return null;
	}


	/*************************************************************************
	 *	This factory method is used to get a PathInfo object from the
	 *	result of the previous flow node *AND* from the information in the
	 *	output pipeline
	 *
	 *	@param	invoke		The node that was called in the flow that
	 *						created the result pipeline.
	 *	@param	ns			An instance of a ns object.  This implies the
	 *						ns and *service* do not have to be in sync.
	 *	@param	pipeline	The output pipeline.
	 *	@param	oldPipe		If the pipelines are different, get the previous
	 *						pipeline in order to properly create a FlowMap
	 *						object (the only one that really needs to
	 *						create a CopyPathInfo object)
	 *	@return				A new CopyPathInfo instance, or null if one
	 *						wasn't necessary or if it was not possible to
	 *						create one.
	 ************************************************************************/
	static CopyPathInfo create(
			FlowInvoke invoke,
			Namespace ns,
			IData pipeline,
			IData oldPipe)
	{
		// Null is returned in every case where path info is not needed or cannot be built; callers
		// treat null as nothing to do.
		if ((invoke == null) || (ns == null) || (pipeline == null))
		{
			return null;
		}

		if (invoke.getInputMap() == null)
		{
			return null;
		}

		NSService svc = invoke.getService(ns, invoke.service);
		// Java services get no path info, only flow-style services with an input map.
		if ((svc == null) || svc.getServiceType().isJavaService())
		{
			return null;
		}

		IDataCursor	pipeCur = pipeline.getCursor();
		Object	doCopy=null;

		if (pipeCur.first(PATHCOPY))
		{
			doCopy = pipeCur.getValue();
		}
		pipeCur.destroy();

		// Copying happens only when the pipeline has $doPathCopy set to the String "true"; Boolean
		// true or "TRUE" do not enable it.
		if ((doCopy == null) || !("true".equals(doCopy)))
		{
			return null;
		}

		// get a map of the copy names
		FlowMap	input_map = invoke.getInputMap();
		IData	copyPathInfo = getCopyPathInfo(input_map);

		if (copyPathInfo == null)
		{
			return null;
		}

		// Only a map invoke that replaced its pipeline needs the old one kept, so paths can still
		// be resolved against the earlier data.
		if ((invoke instanceof FlowMapInvoke) &&
				(pipeline != oldPipe) &&
				(oldPipe != null))
		{
			IDataCursor translate_c = copyPathInfo.getCursor();
			translate_c.last();
			translate_c.insertAfter(PIPELINE, oldPipe);
			translate_c.destroy();
		}

		return new CopyPathInfo(copyPathInfo);
	}


	/*************************************************************************
	 *	Put the persistent path info back into an output pipeline.
	 *
	 *	@param	pipeline	The output pipeline to add the path into.
	 ************************************************************************/
	void addPathInfo(IData pipeline)
	{
		if (pathInfo == null)
		{
			return;
		}

		IDataCursor	pipCur = pipeline.getCursor();
		// The info is appended as the last entry of the pipeline.
		pipCur.last();

		pipCur.insertAfter(MAPPATH, pathInfo);
		pipCur.destroy();
	}

	/*************************************************************************
	 *	Remove the persistent path info from the output pipeline.
	 *
	 *	@param	pipeline	The output pipeline containing the path info.
	 ************************************************************************/
	void removePathInfo(IData pipeline)
	{
		if (pathInfo == null)
		{
			return;
		}

		IDataCursor	pipCur = pipeline.getCursor();

		// Only the first $mapPath entry is deleted.
		if (pipCur.first(MAPPATH))
		{
			pipCur.delete();
		}
		pipCur.destroy();
	}

	/*************************************************************************
	 *	A helper method to create the IData used in in the pathInfo, when
	 *	creating the object.
	 ************************************************************************/
	static IData getCopyPathInfo(FlowMap flowMap)
	{
		FlowMapCopy	copys[] = flowMap.getCopyMaps();
		if (copys == null)
		{
			return null;
		}
		// Each copy maps its target data name to its source path; a duplicate target name adds a
		// second entry rather than replacing the first.
		IData		copyPathInfo = IDataFactory.create(copys.length);

		IDataCursor copy_c = copyPathInfo.getCursor();

		// Each insertAfter is followed by next so the entries stay in copy-map order.
		copy_c.first();
		for (int i=0; i<copys.length; i++)
		{
			MapWmPathInfo	to = copys[i].getParsedTo();
			copy_c.insertAfter(to.getDataName(), copys[i].getMapFrom());
			copy_c.next();
		}

		return copyPathInfo;
	}
}
