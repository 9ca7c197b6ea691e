package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.Values;

/**
 * Wrapper for a sequence of nodes that is executed repeatedly until
 * a condition is met.  The condition is expressed in terms
 * of a numerical count (How many times to execute?) and
 * the sub-flow SUCCESS or FAILURE.
 *
 * The retry node encloses one or more subordinate nodes into a block.
 * Before the subordinate nodes are run the retry node saves the
 * pipeline and counts the times the block has been repeated.
 * The saved pipeline is restored if the block failed and is to be executed another time.
 *
 * Note, you specify whether you want the block to run again if it ended
 * with SUCCESS or FAILURE.
 */

public class FlowRetry extends FlowElement
{
  /*
   * Supported "repeat-on" values.
   */
  static final boolean SUCCESS = true;
  /**
   * loopon holds one of these: true repeats after success, false repeats after failure.
   */
  static final boolean FAILURE = false;

  /*
   * Generic grouping of retry node
   * properties.
   */

  /**
   * Key used in 'getValues', 'setValues', 'getAsData', 'setFromData'
   * pertaining to the maximum number of times to retry the control block.
   */
  public static final String KEY_RETRY_MAXCOUNT = "count";

  /**
   * Key used in 'getValues', 'setValues', 'getAsData', 'setFromData'
   * pertaining to the amount of time to wait after each sub flow execution before retrying.
   */
  public static final String KEY_RETRY_BACKOFF = "backoff";

  /**
   * Key used in 'getValues', 'setValues', 'getAsData', 'setFromData'
   * pertaining to the retries of the block are to be attempted based on
   * whether the last step in the block was consider SUCCESS or FAILED.
   */
  public static final String KEY_RETRY_LOOPON = "repeat-on";
  /**
   * Option order must match the strings written by getValues and getAsData, which only ever emit
   * "SUCCESS" or "FAILURE".
   */
  static final String[] looponOptions = { "FAILURE", "SUCCESS" };

  /**
   * Internal variable $retries will be used by the Flow to hold the current retry count.
   */
  public static final String KEY_RETRY_COUNT = "$retries";


  /*
   * The actual numeric value of the specified backoff time in milliseconds.
   */
  long backoff_ms;

  /*
   * The actual string value of the specified backoff time.
   */
  String backoffString;

  /*
   * If backoff was specified with substitution, then substitution reference to be performed
   * for every execution.
   */
  Object[] backoffSubList;

  /*
   * Evaluate the last executed step's outcome.  One of 'SUCCESS' or 'FAILURE'
   */
  boolean loopon;

  /*
   * The actual numeric value of the specified maximum retry count.
   */
  int count;

  /*
   * The actual string value of the specified maximum retry count.
   */
  String countString;

  /*
   * If maxCount was specified with substitution, then substitution reference to be performed
   * for every execution.
   */
  Object[] countSubList;

  /*
   * Transient state values for the node.
   */
  IData save_pipeline; // Copy of the pipeline taken when the retry node was started.
  /**
   * Repeats made so far in the current run; reset by init and mirrored into the pipeline as
   * $retries.
   */
  int retries;

  /*
   * Transient state fields used to hold context for the instance.
   */

  /** Key used in 'getStateValues', 'setStateValues'
     pertaining to saving the current instance of the pipeline
	 to execute repeatedly. */
  static final String KEY_RETRY_STATE_SAVEPIPELINE = "savePipeline";

  /** Key used in 'getStateValues', 'setStateValues'
     pertaining to the current number of retry'd sub-flow executions. */
  static final String KEY_RETRY_STATE_RETRIES = "retries";

  /**
   * Constructs a FlowRetry from the given values.
   */
  public FlowRetry(Values val)
  {
    super(val);
    this.type = "RETRY";
  }

  public NSRecord getProperties()
  {
    NSRecord params = super.getProperties();

    params.addField(new NSField(null, KEY_RETRY_MAXCOUNT, 1, 0));
    params.addField(new NSField(null, KEY_RETRY_BACKOFF, 1, 0));

    NSField loopon = new NSField(null, KEY_RETRY_LOOPON, 1, 0);
    loopon.setStringOptions(looponOptions);
    params.addField(loopon);
    return params;
  }

  /**
   * For display, we will call a retry node 'repeat'.
   * @return Display type for node.
   */
  public String getDisplayType()
  {
	  return "REPEAT";
  }

  public Values getValues()
  {
    Object[][] entries = { { KEY_RETRY_MAXCOUNT, countString },
						   { KEY_RETRY_BACKOFF, backoffString },
                           { KEY_RETRY_LOOPON, loopon ? "SUCCESS" : "FAILURE" }
						 };
    return super.getValues().copyFrom(new Values(entries));
  }

  public void setValues(Values val)
  {
    if (val == null) return;
    super.setValues(val);

    try
    {
      countString = val.getString(KEY_RETRY_MAXCOUNT);
      // A count containing %var% references keeps a substitution list and is resolved per run in
      // init; only a literal count is parsed here.
      countSubList = MapSet.processPath(MapSet.parseVars(countString));
      if (countSubList == null)
      {
          count = val.getInt(KEY_RETRY_MAXCOUNT);
      }

      // Establish "loopon" (repeat-on) says repeat on "success" or "failure".
      String LO = val.getString(KEY_RETRY_LOOPON);
      // Anything but a case-insensitive "success", including a missing value, means repeat on
      // failure.
      loopon = (LO != null) ? ( LO.equalsIgnoreCase("success") ) : false;

      backoffString = val.getString(KEY_RETRY_BACKOFF);
      backoffSubList = MapSet.processPath(MapSet.parseVars(backoffString));
      if (backoffSubList == null)
      {
          backoff_ms = convertTime(backoffString);
      }

    }
    catch(Exception e){e.printStackTrace();}
  }

  /**
   * Retrieves stored values for a node and sets them
   * in the IData.
   * @return IData that contains the values of the object.
   */
  public IData getAsData()
  {
    IData val = super.getAsData();

    IDataCursor ic = val.getCursor();
    if (countString != null)
    {
        IDataUtil.put(ic, KEY_RETRY_MAXCOUNT, countString);
    }
    if (backoffString != null)
    {
        IDataUtil.put(ic, KEY_RETRY_BACKOFF, backoffString);
    }
    IDataUtil.put(ic, KEY_RETRY_LOOPON, loopon ? "SUCCESS" : "FAILURE");

    ic.destroy();
    return val;
  }

  /**
   * Retrieves stored values from the IData and sets them
   * in the node.
   * @param val values to set in the node.
   */
  public void setFromData(IData val)
  {
    if (val == null) return;
    super.setFromData(val);

    IDataCursor ic = val.getCursor();
    try
    {
      countString = IDataUtil.getString(ic, KEY_RETRY_MAXCOUNT);
      countSubList = MapSet.processPath(MapSet.parseVars(countString));
      if (countSubList == null)
      {
        // A missing literal count becomes 0, which allows one run and no repeats.
        if (ic.first(KEY_RETRY_MAXCOUNT))
        {
            count = IDataUtil.getInt(ic);
        }
        else count = 0;
      }

      // Establish "loopon" (repeat-on) says repeat on "success" or "failure".
      String LO = IDataUtil.getString(ic, KEY_RETRY_LOOPON);
      loopon = (LO != null) ? ( LO.equalsIgnoreCase("success") ) : false;

      backoffString = IDataUtil.getString(ic, KEY_RETRY_BACKOFF);
      backoffSubList = MapSet.processPath(MapSet.parseVars(backoffString));
      if (backoffSubList == null)
      {
          backoff_ms = convertTime(backoffString);
      }
    }
    catch (Exception e)
    {
        e.printStackTrace();
    }
    ic.destroy();
  }

  /**
   * Return a structure of state information for this
   * currently running node.
   */
  public Values getStateValues()
  {
	  Object[][] entries = { { KEY_RETRY_STATE_SAVEPIPELINE, save_pipeline },
							 { KEY_RETRY_STATE_RETRIES, String.valueOf(retries) }
						 };
	  // Later copies overwrite earlier keys, so the runtime entries win over configuration values
	  // of the same name.
	  return super.getStateValues().copyFrom(getValues()).copyFrom(new Values(entries));
  }

  /**
   * Set a structure of state information for this
   * currently running node.
   */
  public void setStateValues(Values val)
  {
	  super.setStateValues(val);
	  // Configuration is reapplied before the runtime fields so restored state reflects both.
	  setValues(val);
	  save_pipeline = val.getValues(KEY_RETRY_STATE_SAVEPIPELINE);
	  retries = val.getInt(KEY_RETRY_STATE_RETRIES);
  }

  /**
   * Method called once when this FlowRetry is pushed
   * on the stack.  The retry count is reset to 0.
   * @param state The FlowState that this node will run in.
   */
  public void init(FlowState state)
  {
    // We need to save the pipeline for subsequent executes of the retry.
    save_pipeline = IDataUtil.clone(state.getPipeline());
    // The clone lets a failed attempt be rolled back to the pipeline as it stood before the first
    // run.
    retries = 0;

	if (countSubList != null)
	{
        // Set the count for the values in effect - including '%runnningVar%' references in "count".
        String s = MapSet.substituteVars(countSubList, state.getPipeline());
        try
        {
          // An unparsable substituted count becomes -1, which invoke treats as unlimited repeats.
          count = Integer.valueOf(s).intValue();
        }
        catch (Exception e) {count = -1;}
    }
	if (backoffSubList != null)
	{
        // Set the backoff for the values in effect - including '%runnningVar%' references in "backoff".
        String s = MapSet.substituteVars(backoffSubList, state.getPipeline());
        backoff_ms = convertTime(s);
	}

  }

  /**
   * Runs the subordinate nodes again, at most <code>count</code>
   * times, while their outcome matches the repeat-on condition.
   * On a repeat after an error the error is cleared and the saved
   * pipeline is restored.
   * @param state The FlowState that this node will run in.
   */
  public void invoke(FlowState state)
  {
    if (JournalLogger.isLogEnabled(7, Debug2.FAC_FLOWOP, 7))
      JournalLogger.log(7, Debug2.FAC_FLOWOP, 7, 
        getDebugLabel(), state.toString());

    if (state.shouldExit(this))
    {
      state.willExit();
      state.setDone(true);
    }
    else
    {
      // If we finished a sequence (no next node and no error) or are on the FAILURE path while having an error or
      // on the SUCCESS path while not having an error:
      if (!state.hasMoreNodes() || state.getError() != null)
      {
        // Repeats only when the outcome matches repeat-on: an error with loopon false, or a clean
        // finish with loopon true.
        if ( (state.getError() != null && !loopon) || (state.getError() == null && loopon))
        {
          retries++;
          // With count 2 the block runs once, then repeats twice; the third repeat request makes
          // retries 3 > 2 and ends the node. A negative count never ends it here.
          if (count >= 0 && retries > count)
          {
            // If we've retried too many times (and count is limited), we exit.
            state.setDone(true);
          }
          else
          {
            if (JournalLogger.isLogEnabled(17, Debug2.FAC_FLOWOP, 7))
              JournalLogger.log(17, Debug2.FAC_FLOWOP, 7, 
                String.valueOf(retries),  String.valueOf(count) );

            if (state.getError() != null)
            {
              // If we have an error:
              // Clear the error then copy saved_pipeline back into state.
              state.clearError();

              IData pipe = state.getPipeline();
              IDataCursor cursor = pipe.getCursor();
              // All pipeline entries are deleted before the saved copy is appended, so values
              // created by the failed attempt do not survive.
              if (cursor.first())
              {
                while (cursor.delete());
              }
              cursor.destroy();

              IDataUtil.append(save_pipeline,pipe);
            }
            IData pipeline = state.getPipeline();
            IDataCursor cursor = pipeline.getCursor();

            // Variable '$retries' is maintained in the pipeline for the FlowRetry.
            if (cursor.first(KEY_RETRY_COUNT))
            {
               cursor.setValue(String.valueOf(retries));
            }
            else
            {
               cursor.insertAfter(KEY_RETRY_COUNT, String.valueOf(retries));
            }
            state.setNextNode(0);
            // The backoff sleep blocks the calling thread; it is skipped when timeouts are ignored
            // and any interruption is swallowed.
            if( !state.ignoreTimeouts && backoff_ms > 0 )
            {
              try
              {
                  Thread.currentThread().sleep(backoff_ms);
              }catch(Exception e)
              {
              }
            }
          }
        }
        else
        {
          state.setDone(true);
        }
      }
      // Push the next node to run in this retry step.
      if( state.pushNextNode() == null )
        state.setDone(true);
    }

    // If the retry is done, then remove the "$retries" variable from state.
    if (state.current().isDone())
    {
      IData pipeline = state.getPipeline();
      IDataCursor cursor = pipeline.getCursor();
      if (cursor.first(KEY_RETRY_COUNT))
      {
         cursor.delete();
      }
    }

  }
}
