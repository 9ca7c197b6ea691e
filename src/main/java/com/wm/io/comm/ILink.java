package com.wm.io.comm;

import com.wm.data.IData;

import java.util.Properties;

/** A link to a peer, over which messages are sent and received. */
public interface ILink {

    void send(String uuid, String cmd, Properties props, IData data) throws CommException;

    /** The next message; with poll true, null when none is waiting. */
    IMessage receive(boolean poll) throws CommException;

    void disconnect();

    /**
     * This listener is told when this link goes down, reconnects or fails.
     */
    void setLinkListener(ILinkListener listener);

    ILinkParameters getLinkInfo();
}
