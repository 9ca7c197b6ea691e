package com.wm.io.comm;

import com.wm.data.IData;

/** A message received on a link. */
public interface IMessage {

    /**
     * The id that the message was sent with.
     */
    String getUUID();

    String getCommand();

    IData getData();

    /** The error the peer sent in place of data, or null. */
    CommException getError();
}
