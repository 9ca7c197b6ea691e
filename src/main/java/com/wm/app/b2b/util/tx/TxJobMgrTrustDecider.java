package com.wm.app.b2b.util.tx;

import com.wm.security.wmTrustDecider;

import iaik.security.ssl.KeyAndCert;

/**
 * Trust decider that takes client credentials from the current JobMgrThread and falls back to the
 * default otherwise.
 */
public class TxJobMgrTrustDecider extends wmTrustDecider {

	/**
	 * if this is a JobMgrThread, let it determine the credentials to use for
	 * this connection
	 */
	protected void getKeyAndChain() {
		Thread t = Thread.currentThread();
		if (t != null && t instanceof JobMgrThread)
			_credentials = (KeyAndCert) ((JobMgrThread) t).getKeyAndChain();

		// Also used when the thread is not a JobMgrThread, or when that thread returned no
		// credentials.
		if (_credentials == null) {
			// use default behavior
            super.getKeyAndChain();
		}
	}
}
