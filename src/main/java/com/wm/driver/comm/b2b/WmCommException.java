package com.wm.driver.comm.b2b;

import com.wm.data.IData;
import com.wm.io.comm.CommException;

/** An error reply from the server, with the error document the server sent. */
public class WmCommException extends CommException {

    private IData encodedError;

    /**
     * msg is the exception text. The error document is kept as given for getEncodedError.
     */
    public WmCommException(String msg, IData encodedError) {
        super(msg);
        this.encodedError = encodedError;
    }

    /** The error document of the reply ($errorInfo and its kin). */
    public IData getEncodedError() {
        return encodedError;
    }
}
