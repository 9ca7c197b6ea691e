/*
 * Runs a tree of flow elements by keeping a stack of element clones, where the top element is the
 * one running, together with a pipeline of data that the steps read and write. invoke calls step
 * or stepIncremental on the top of the stack until the stack is empty or, in incremental mode,
 * until a pause point. Each step either initializes a newly pushed node or runs one pass of it
 * through invokeNode, which applies the scope, input map, node, child-flow results and output map
 * in that order. Exits and errors are stored in exit and error, together with the path of the
 * element current at that moment, and willExit turns an exit that is still unfinished at the root
 * into an error. A child FlowState passes its pipeline, error and error info to its parent through
 * the child fields, and the parent's next invokeNode merges and clears them.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.g11n.util.iContext;
import com.wm.lang.flow.resources.FlowExceptionBundle;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;
import com.wm.util.pluggable.WmIDataList;

import java.util.Locale;
import java.util.Stack;
import java.util.Vector;

public class FlowState
{
    private static final boolean debug = false;

    /**
     * Execution stack of cloned elements. The top is the element being run, and an empty stack
     * means the flow has finished.
     */
    Stack			state;
    Namespace		query;
    boolean			incremental;
	boolean			ignoreTimeouts;
    IData			pipeline;
    /**
     * Element most recently popped off the stack; it is kept after it leaves the stack.
     */
    FlowElement		last;
    /**
     * Static counter shared by every FlowState; push draws from it only for elements whose ID is
     * still 0.
     */
    static int		flowElementID;
	/**
	 * Path of the element that was current when an error or exit was last set, or an empty string
	 * if the stack was empty then.
	 */
	String			exceptionPath;
    /**
     * Pending exit signal. shouldExit tests elements against it, and willExit resolves and clears
     * it.
     */
    FlowExit		exit;
	boolean			stepMap;
	boolean			mapInvokeInput;
	boolean			mapInvokeOutput;
	int				nextMap;
	boolean			lastMapStep;
	String			supermapPath[];
	Exception		error;
	boolean			mapInvokeError;

    /**
     * The child fields below are filled by a child flow's invoke and consumed, then cleared, by
     * this flow's next invokeNode.
     */
    FlowState		parentFlow;
    IData			childPipeline;
	Exception		childException;
	/**
	 * Pipeline copy taken after the input map of an input-map-only invoke of a flow service; it is
	 * restored on the matching output-map-only pass.
	 */
	IData			savedPipelineClone;

    IData			pipelet;
	FlowMapInvoke	tformFlowMapInvoke;
	IData			lastErrorInfo;
	IData			childLastErrorInfo;
	/**
	 * Pipeline as it was before scoping, and the scoped document used while a node runs. These are
	 * fields, so a later output-map-only pass still sees the values from the input-map pass.
	 */
	IData			preScopePipe;
	IData			scopedPipe;
	WmIDataList[]	findTable;
    MapError		mapError;
	iContext		ic;
	FlowExceptionHandler flowExHandler;

    public String toString()
    {
        // Shows the node index 1-based and the depth with the root counted as 0, so a stack of
        // three elements prints depth=2.
        return "index=" + (current().getNodeIndex() + 1) + " depth=" + (state.size() - 1);
    }

    public FlowState(FlowRoot root, Namespace query, Values pipeline)
    {
		this(root, query, (IData)pipeline);
    }
    public FlowState(FlowRoot root, Namespace query, IData pipeline)
    {
		super();
		mapError = null;
		ic = new iContext();
		state = new Stack();
		incremental = false;
		ignoreTimeouts = false;
		exceptionPath = null;
		stepMap = false;
		mapInvokeInput = false;
		mapInvokeOutput = false;
		nextMap = 0;
		lastMapStep = false;
		supermapPath = null;
		error = null;
		mapInvokeError = false;
		last = null;
        this.pipeline = pipeline;
        this.query = query;
        // The root is initialized against the namespace before being cloned, and it becomes the
        // bottom of the stack.
        root.init(query);
		push((FlowRoot)root.clone());
    }

    /**
     * Rebuilds a state from values made by getStateValues. Unlike the other constructor, it pushes
     * no root; the stack comes only from the saved vector.
     */
    public FlowState(Values val, Namespace query)
    {
		super();
		mapError = null;
		ic = new iContext();
		state = new Stack();
		incremental = false;
		ignoreTimeouts = false;
		exceptionPath = null;
		stepMap = false;
		mapInvokeInput = false;
		mapInvokeOutput = false;
		nextMap = 0;
		lastMapStep = false;
		supermapPath = null;
		error = null;
		mapInvokeError = false;
		last = null;
        setStateValues(val);
        this.query = query;
    }

    public void setIncremental(boolean incr)
    {
        incremental = incr;
    }

    public boolean isIncremental()
    {
        return incremental;
    }

    public Namespace getNamespace()
    {
        return query;
    }

    public IData getPipeline()
    {
        return pipeline;
    }

    public void setPipeline(IData pipe)
    {
        pipeline = pipe;
    }

    public void mergePipeline(IData pipe)
    {
        // Copies the fields of pipe into the current pipeline. When pipe is a Values, the pipeline
        // is then viewed as Values so that pipe's private data can be carried over as well.
        IDataUtil.merge(pipe, pipeline);
		if (pipe != null && pipe instanceof Values)
		{
			pipeline = Values.use(pipeline);
			((Values)pipeline).copyPrivateDataFrom((Values)pipe);
		}
    }

    public void clearError()
    {
        error = null;
    }

    public Exception getError()
    {
        return error;
    }

    /**
     * Stores the exception as given, null included, and records the current element's path as
     * where it happened.
     */
    public void setError(Exception error)
    {
        this.error = error;
        setExceptionPath();
    }

    /**
     * An Exception is kept as it is; any other Throwable is wrapped, with its message (or its class
     * name when the message is null) and itself as the cause. A null argument changes nothing.
     */
    public void setError(Throwable error)
    {
        // Unlike setError(Exception), a null Throwable leaves both the error and the exception
        // path untouched.
        if(error == null)
        {
            return;
        }
        String msg = error.getMessage();
        if(error instanceof Exception)
        {
            this.error = (Exception)error;
        } else if(msg == null)
        {
            this.error = new Exception(error.getClass().getName(), error);
        } else
        {
            this.error = new Exception(msg, error);
        }
        setExceptionPath();
    }

    public String getExceptionPath()
    {
        return exceptionPath;
    }

    public void setExceptionPath()
    {
        // Becomes an empty string when the stack is empty.
        exceptionPath = currentPath();
    }

    public boolean isDone()
    {
        // A flow is done only once every element, the root included, has been popped.
        return state.empty();
    }

    public void setDone(boolean done)
    {
        current().setDone(done);
    }

    public FlowElement last()
    {
        return last;
    }

    public void setIgnoreTimeouts(boolean value)
    {
        ignoreTimeouts = value;
    }

    public boolean getIgnoreTimeouts()
    {
        return ignoreTimeouts;
    }

    public FlowExit getExit()
    {
        return exit;
    }

    public void setExit(FlowExit exit)
    {
        this.exit = exit;
        setExceptionPath();
    }

    /**
     * Resolves a pending exit. A finished exit leaves its failure as the error. An unfinished exit
     * reaching an element with no parent becomes an error: BAD_LABEL for a label exit, NO_ANCESTOR
     * for a loop exit, or otherwise its own failure. In each of these cases exit is cleared. An
     * unfinished exit below the root stays pending.
     */
    public void willExit()
    {
		if (exit != null)
		{
			if(exit.isExitDone())
			{
				error = exit.getFailure();
				exit = null;
			}
			else if (!exit.isExitDone() && current().parent == null)
			{
				if(exit.isExitLabel())
				{
					error = new FlowException(FlowExceptionBundle.class, FlowExceptionBundle.BAD_LABEL, "", new Object[] {exit.getName(), exit.from});
					exit = null;
				}
				else if(exit.isExitLoop())
				{
					String exitName = exit.getName();
					// A loop exit with no name is reported with an empty name instead of null.
					if (exitName == null)
						exitName = "";
					error = new FlowException(FlowExceptionBundle.class, FlowExceptionBundle.NO_ANCESTOR, "", exitName);
					exit = null;
				}
				else
				{
					error = exit.getFailure();
					exit = null;
				}
			}
		}
    }

    public boolean shouldExit(FlowElement current)
    {
        if(exit != null)
        {
            return exit.shouldExit(current);
        } else
        {
            return false;
        }
    }

    /**
     * Pushes the child at the top element's current index and then advances that index, so
     * repeated calls walk the children in order. Once the children run out, null is returned and
     * the index still advances.
     */
    public FlowElement pushNextNode()
    {
        FlowElement parent = current();
        FlowElement child = pushNode(parent.getNodeIndex());
        parent.nextNodeIndex();
        return child;
    }

    public void setNextNode(int next)
    {
        current().setNodeIndex(next);
    }

    public FlowElement push(FlowElement node)
    {
        // The ID is set on the passed element before it is cloned, so a definition pushed a second
        // time keeps the ID it got the first time.
        if(node.getID() == 0)
        {
            node.setID(newFlowElementID());
        }
        // The stack holds the clone, not the passed node, and the clone is what gets returned. Its
        // timer starts unless timeouts are ignored.
        FlowElement next = (FlowElement)node.clone();
	    if(!ignoreTimeouts)
	    {
			next.startTimer(this);
	    }
        state.push(next);
        return next;
    }

    private FlowElement pushNode(int index)
    {
        if(hasMoreNodes())
        {
            return push(current().getNodeAt(index));
        } else
        {
            return null;
        }
    }

    public FlowElement current()
    {
        if(state.empty())
        {
            return null;
        } else
        {
            return (FlowElement)state.peek();
        }
    }

    public String currentPath()
    {
		FlowElement fe = current();
		return fe == null ? "" : fe.getPath();
    }

    public void pop() {
        // Popping an empty stack does nothing. Otherwise the popped element becomes last, and its
        // timer is cancelled unless timeouts are ignored.
        if(!state.empty())
        {
            last = (FlowElement)state.pop();
	    	if(!ignoreTimeouts)
	    	{
				last.cancelTimer();
	    	}
    	}
    }

    public boolean hasMoreNodes()
    {
        if(state.empty())
        {
            return false;
        } else
        {
            // True while the top element's child index is below its child count; for example,
            // index 2 with 3 children leaves one child still to run.
            return current().getNodeIndex() < current().getNodeCount();
        }
    }

    /**
     * In incremental mode, runs until stepIncremental asks to pause and returns the element then
     * on top, or null if finished. Otherwise it runs to the end and returns null. In both modes, a
     * parent flow receives this flow's pipeline, error and last error info.
     */
    public FlowElement invoke()
    {
        if(incremental)
        {
            while(!isDone() && stepIncremental(current()));
            if(parentFlow != null) {
                parentFlow.setChildResults(pipeline);
                Exception e = getError();
                parentFlow.setChildException(e);
                // Only in incremental mode is an error without error info passed through the
                // exception handler first, so that the parent gets the handler's error info.
                if (e != null && getLastErrorInfo() == null) {
                    FlowExceptionHandler fex = getFlowExceptionHandler();
                    if (fex != null) {
                        fex.handleError(e, Values.use(getPipeline()));
                        setLastErrorInfo(fex.getException());
                    }
                }
                parentFlow.setChildLastErrorInfo(getLastErrorInfo());
            }
            return current();
        } else
        {
            while(!isDone())
            {
                step(current());
            }
            if(parentFlow != null)
            {
                parentFlow.setChildResults(pipeline);
                parentFlow.setChildException(getError());
				parentFlow.setChildLastErrorInfo(getLastErrorInfo());
            }
            return null;
        }
    }

    /**
     * A disabled node is popped without running. A newly pushed node (pipeStart set) is only
     * initialized on this pass and runs on later passes. After a run, a node reporting done is
     * popped and its done flag is reset.
     */
    void step(FlowElement node)
    {
        if(!node.isEnabled())
        {
            pop();
            return;
        }
        if(node.pipeStart)
        {
            node.pipeStart = false;
            node.init(this);
        } else
        {
	        checkExpiration(node);
	        invokeNode(node);
            if(node.isDone())
            {
                pop();
                node.setDone(false);
            }
        }
    }

	public void checkExpiration(FlowElement node)
	{
        // An expired node raises an exit from $parent with signalOptions[1], carrying a TIMEOUT
        // message that names the node in the context locale.
        if(node.isExpired())
        {
            FlowExit exit = new FlowExit(new Values(new Object[][] {
                {"from", "$parent"},
                {"signal", FlowExit.signalOptions[1]}
            }));
			exit.setLocalizedExceptionInfo(FlowExceptionBundle.TIMEOUT, "", node.getVerboseName(ic.getJavaLocale(true)));
			setExceptionPath();
            setExit(exit);
        }	
	}

    /**
     * Returns true to keep stepping and false to pause. It pauses after initializing a non-root
     * node, after an input-map-only pass, in step-map mode, and after a run once the top is the
     * outermost root or the stack is empty. Unlike step, a done node is popped at the start of a
     * later call.
     */
    boolean stepIncremental(FlowElement node)
    {
        if(!node.isEnabled())
        {
            pop();
            return true;
        }
        if(node.pipeStart)
        {
            node.pipeStart = false;
            node.init(this);
            return isRoot(node);
        }
        if(node.isDone())
        {
            pop();
            node.setDone(false);
            return true;
        }
        
		checkExpiration(node);
		invokeNode(node);
        if(node.inputMapOnly())
        {
            node.setInputMapOnly(false);
            return false;
        }
		if (isStepMap())
		{
			return false;
		}
        return !isLast(current());
    }

    /**
     * Runs one pass of a node in this order: pending transformer results, scope, input map, the
     * node itself, merge of child pipeline, error and error info, output map if no error, then
     * table recovery and the unscoped pipeline. An output-map-only pass starts at the merge, and
     * an input-map-only pass stops after the input map.
     */
    public void invokeNode(FlowElement node)
    {
		FlowMap fm_in = node.getInputMap();
		FlowMap fm_out = node.getOutputMap();
		if (tformFlowMapInvoke != null)
		{
		  // Child results waiting for a transformer map go into its pipelet instead of the
		  // pipeline. The transformer reference is dropped in either case.
		  if (getChildResults() != null)
		  {
			tformFlowMapInvoke.setPipelet(getChildResults());
			setChildResults(null);
		  }
		  tformFlowMapInvoke = null;
		}
		WmIDataList [] findTable = null;
		String scope = node.getFullScope();
        if (!node.outputMapOnly)
        {
			// Handle a pipeline scope
			preScopePipe = getPipeline();
			// The TableUtil result is kept so that recoverTable can be given it after the node
			// runs.
			findTable = com.wm.lang.flow.TableUtil.findTable(preScopePipe, scope);
			try
			{
				// A null result means the node has no scope, and the whole pipeline is used.
				scopedPipe = getScope(node, preScopePipe);
				if (scopedPipe != null)
					setPipeline(scopedPipe);
			}
			catch (FlowException fe)
			{
				 // An invalid scope path ends the node with an exit from $flow carrying BAD_SCOPE.
				 // The pipeline has not been swapped yet, so nothing needs restoring.
				 FlowExit exit = new FlowExit(new Values(new Object[][] {
					{"from", "$flow"},
					{"signal", FlowExit.signalOptions[1]}
				}));
				exit.setLocalizedExceptionInfo(FlowExceptionBundle.BAD_SCOPE, "", new Object[] { node.getScope(), node.getVerboseName(ic.getJavaLocale(true)) });
				setExit(exit);
				setDone(true);
				return;
			}
			// Invoke the input map if there is one.
			if (fm_in != null)
				fm_in.invoke(this);
			// An input-map-only pass returns here, before the pipeline is restored. The
			// output-map-only pass that follows restores it using the preScopePipe and scopedPipe
			// fields left by this pass.
			if(node.inputMapOnly())
			{
				if (node instanceof FlowInvoke)
				{
					savePipelineClone((FlowInvoke)node);
				}
				return;
			}
            node.invoke(this);
        }
		// If there are any results from a subflow, merge them now.
		if(childPipeline != null)
		{
			// Clearing the field after the merge makes each child result merge only once.
			mergePipeline(childPipeline);
			childPipeline = null;
		}
		// If there any exceptions from a subflow, setError.
		if(getChildException() != null)
		{
			// The child's error becomes this flow's error, recorded at the current path, which
			// also stops the output map from running.
			setError(getChildException());
			setChildException(null);
		}
		if(getChildLastErrorInfo() != null)
		{
			setLastErrorInfo(getChildLastErrorInfo());
			setChildLastErrorInfo(null);
		}
		// Invoke the output map if there is one and we have no previous
		// error from a subflow. (Errors must short-circuit the output map.)
        if(getError() == null)
        {
			// Restore the pipeline saved before the input-map-only step
			if (node.outputMapOnly())
			{
				// Fields saved after the input map are put back only on an output-map-only pass
				// with no error.
				if (savedPipelineClone != null)
					restorePipelineClone();
			}
			// Now invoke the map if there is one.
			if (fm_out != null)
				fm_out.invoke(this);
        }
		// Restore any tables that we saved before.
		if (findTable != null && findTable.length > 0)
		{
			// Only tables found at the start of this same pass are recovered, so an
			// output-map-only pass recovers none.
			com.wm.lang.flow.TableUtil.recoverTable(preScopePipe, scope, findTable);
		}
		// restore pipeline to pre-scope state.
		if (scopedPipe != null)
		{
			setPipeline(preScopePipe);
		}
        // Finishing an output-map-only pass marks the node done and drops any saved pipeline copy.
        if(node.outputMapOnly())
        {
            node.setOutputMapOnly(false);
            node.setDone(true);
			savedPipelineClone = null;
        }
    }

	/**
	 * Returns null for a null or empty scope. It returns the document at the scope path if one
	 * exists; if the path holds nothing, it creates a new document there, puts it into pipe and
	 * returns it. It throws FlowException for a path that cannot be parsed or one that holds a
	 * non-document value.
	 */
	public IData getScope (FlowElement node, IData pipe) throws FlowException
	{
		String scope = node.getFullScope();
		IData rc = null;
		if (scope != null && !scope.equals(""))
		{
			MapWmPathInfo scopePath = MapWmPathInfo.create(scope);
			if (scopePath == null)
			{
				throw new FlowException(FlowExceptionBundle.class, FlowExceptionBundle.BAD_SCOPE_PATH, "");
			}

			Object o = IDataWmPathProcessor.getNode(pipe, scopePath.getPathItems());
			if (o instanceof IData)
			{
				rc = (IData) o;
				return rc;
			}
			else if (o == null)
			{
				IData v = IDataFactory.create(1);
				IDataWmPathProcessor.putNode(pipe, v, scopePath.getPathItems());
				rc = v;
				return rc;
			}
			else
			{
				throw new FlowException(FlowExceptionBundle.class, FlowExceptionBundle.BAD_SCOPE_PATH, "");
			}
		}
		return rc;
	}

    static boolean isRoot(FlowElement node)
    {
        return node.type.equals("ROOT");
    }

    /**
     * True for null or for a root with no parent, which is the outermost root.
     */
    public static boolean isLast(FlowElement node)
    {
        if(node == null)
        {
            return true;
        }
        return node.parent == null && node.type.equals("ROOT");
    }

    /**
     * True when node is null, has no parent, or is the very object in its parent's final child
     * slot.
     */
    public static boolean isLastChild(FlowElement node)
    {
        if(node == null || node.parent == null)
        {
            return true;
        } else
        {
            FlowElement parent = node.parent;
            return parent.getNodeAt(parent.getNodeCount() - 1) == node;
        }
    }

    static int newFlowElementID()
    {
        // Returns the counter's current value and then advances it by one.
        return flowElementID++;
    }

    /**
     * Copies the stack from bottom to top into a new Vector; the elements themselves are shared.
     */
    Vector getStackValues()
    {
        Vector v = new Vector();
        for(int i = 0; i < state.size(); i++)
        {
            v.addElement(state.elementAt(i));
        }

        return v;
    }

    /**
     * Appends in vector order, so entry 0 ends up deepest; elements already on the stack stay
     * beneath the appended ones.
     */
    void setStackValues(Vector val)
    {
        for(int i = 0; i < val.size(); i++)
        {
            state.addElement(val.elementAt(i));
        }

    }

    static final String KEY_STATE_STACK = "stack";
    static final String KEY_STATE_PIPELINE = "pipeline";
    static final String KEY_STATE_LAST = "last";
    static final String KEY_STATE_EXIT = "exit";

    public void setStateValues(Values val)
    {
        setStackValues((Vector)val.get("stack"));
        // exit is always replaced by a new FlowExit built from the saved "exit" entry.
        exit = new FlowExit(val.getValues("exit"));
        pipeline = val.getValues("pipeline");
        last = FlowElement.create(val.getValues("last"));
    }

    /**
     * Stores the live exit, pipeline and last objects, plus a Vector copy of the stack.
     */
    public Values getStateValues()
    {
        Object o[][] = {
            {
                "stack", getStackValues()
            }, {
                "exit", exit
            }, {
                "pipeline", pipeline
            }, {
                "last", last
            }
        };

        return new Values(o);
    }

    public void invokeInputMap()
    {
    }

    public FlowElement invokeOutputMap()
    {
        return null;
    }

    public void setParent(FlowState fs)
    {
        parentFlow = fs;
    }

    public FlowState getParent()
    {
        return parentFlow;
    }

    public void setChildResults(IData pipeline)
    {
        childPipeline = pipeline;
    }

    public IData getChildResults()
    {
        return childPipeline;
    }

	public void setChildException(Exception e)
	{
		childException = e;
	}

	public Exception getChildException()
	{
		return childException;
	}

    public void setServerPipeline(IData pipeline)
    {
    }

    public boolean isConnected()
    {
        return false;
    }
	
	public boolean isStepMap()
	{
		return stepMap;
	}

	public void setStepMap(boolean flag)
	{
		stepMap = flag;
	}

	public boolean isMapInvokeError()
	{
		return mapInvokeError;
	}

	public void setMapInvokeError(boolean flag)
	{
		mapInvokeError = flag;
	}

	public FlowElement invokeNextMap()
	{
		System.out.println("Invalid call to FlowState.invokeNextMap");
		return null;
	}

	public IData invokeCurrentInputMap()
	{
		System.out.println("Invalid call to FlowState.invokeCurrentInputMap");
		return null; // error
	}

	public com.wm.lang.flow.FlowElement invokeCurrentOutputMap()
	{
		System.out.println("Invalid call to FlowState.invokeCurrentOutputMap");
		return null; // error
	}

	public IData getPipelet()
	{
		return pipelet;
	}
	public void setPipelet(IData pipelet)
	{
		this.pipelet = pipelet;
	}

	public String[] getFlowMapErrors()
	{
		if (mapError == null)
			return null;
		return mapError.getLogs();
	}

	MapError getMapLog()
	{
		return mapError;
	}

	public void setNextMap(int nextMap)
	{
		this.nextMap = nextMap;
	}

	public int getNextMap()
	{
		return nextMap;
	}

	public boolean mapInvokeInput()
	{
		return mapInvokeInput;
	}
	public void setMapInvokeInput(boolean flag)
	{
		mapInvokeInput = flag;
	}
	public boolean mapInvokeOutput()
	{
		return mapInvokeOutput;
	}
	public void setMapInvokeOutput(boolean flag)
	{
		mapInvokeOutput = flag;
	}

	public String[] getSupermapPath()
	{
		return supermapPath;
	}

	public boolean isLastMapStep()
	{
		return lastMapStep;
	}
	public void setLastMapStep(boolean flag)
	{
		lastMapStep = flag;
	}

	public void setTformFlowMapInvoke(FlowMapInvoke fmi)
	{
		tformFlowMapInvoke = fmi;
	}

    public IData getLastErrorInfo()
    {
        return lastErrorInfo;
    }

    public void setLastErrorInfo(IData v)
    {
        lastErrorInfo = v;
    }

	public Locale getLocale()
	{
	  return ic.getJavaLocale(true);
	}

	public void setLocale(Locale l)
	{
	  ic = new iContext(l);
	}

	public iContext getIContext()
	{
		return ic;
	}

	public void setIContext(iContext context)
	{
		// Keeps a new iContext built from the given one, not the caller's object.
		ic = new iContext(context);
	}

	public void setIContext(String rfc3066)
	{
		ic = new iContext(rfc3066);
	}

    public IData getChildLastErrorInfo()
    {
        return childLastErrorInfo;
    }

    public void setChildLastErrorInfo(IData v)
    {
        childLastErrorInfo = v;
    }

	/**
	 * Only a flow service gets a saved copy; for any other service savedPipelineClone keeps its
	 * previous value.
	 */
	private void savePipelineClone(FlowInvoke node)
	{
		NSService svc = node.getService(getNamespace(), node.service);
		svc.getNSName().getFullName();
		if (svc.getServiceType().isFlowService())
		{
			savedPipelineClone = IDataUtil.clone(getPipeline());
		}
	}

	/**
	 * Current fields win over saved ones. For example, current {a:1} and saved {a:0, b:2} give
	 * {a:1, b:2}. The saved copy is emptied of shared keys while this runs.
	 */
	private void restorePipelineClone()
	{
		IDataCursor c = getPipeline().getCursor();
		IDataCursor s = savedPipelineClone.getCursor();
		// drop from the saved copy every key the current pipeline already has
		while (c.next())
		{
			if (s.first(c.getKey()))
			{
				s.delete();
			}
		}
		c.destroy();
		// then append the remaining saved fields to the current pipeline
		IDataUtil.append(savedPipelineClone, getPipeline());
		s.destroy();
	}

	
	public void clearLastErrorInfo()
	{
		lastErrorInfo = null;
	}
	
	public void setFlowExceptionHandler(FlowExceptionHandler feh)
	{
		flowExHandler = feh;
	}
	
	public FlowExceptionHandler getFlowExceptionHandler()
	{
		return flowExHandler;
	}

    public void updateServerPipeline(String operation, String path, Object updateObj)
    {
    }
}
