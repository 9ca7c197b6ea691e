package com.wm.app.b2b.client;

import com.wm.util.Values;

/**
 *  <b>InvokeThread</b> invokes a service in a separate thread.
 *  You specify the service and parameters in the constructor.
 *  The <b>getData</b> method waits for the thread and returns the results.
 *  <P>
 */

public class InvokeThread extends Thread {
	Context nc;
	String ifc;
	String svc;
	Values data;
	/**
	 * Only one of output and se is set by run; both stay null if the thread never ran.
	 */
	Values output;
	ServiceException se;

	/**
	* Creates an InvokeThread with no service to invoke.
	*/
	public InvokeThread() {
	}

	/**
	* @param context	The Context on which to run the invoke.
	* @param ifc	The name of the interface.
	* @param svc	The name of the service.
	* @param data	A Values object that holds the values of the parameters to be passed to the service.
	*/
	public InvokeThread(Context context, String ifc, String svc, Values data) {
		this.nc = context;
		this.ifc = ifc;
		this.svc = svc;
		this.data = data;
	}

	/** Invokes the service set in the constructor and keeps
	* its output or exception for getData().
	*/
	public void run() {
		try {
			output = nc.invoke(ifc, svc, data);
		} catch (ServiceException e) {
			se = e;
		}
	}

	/**
	 * Returns the results of a call to the invoked service.
	 *
	 * @return		null, correctly formated Values
	 * @exception ServiceException An object containing exception information.
	 * @exception InterruptedException Can be interrupted.
	 */
	public Values getData() throws ServiceException, InterruptedException {
		// Waits for the invoke to finish; if the thread was never started it returns at once with
		// null.
		join();
		if (se != null)
			throw se;
		return output;
	}
}
