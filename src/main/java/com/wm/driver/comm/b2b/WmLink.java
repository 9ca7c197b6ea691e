package com.wm.driver.comm.b2b;

import com.wm.io.comm.CommException;
import com.wm.io.comm.ILink;

/** A link that also sends whole driver messages. */
public interface WmLink extends ILink {

    /**
     * Sends the whole message. A failure throws CommException.
     */
    void send(WmMessage msg) throws CommException;
}
