package com.wm.control;

/**
 * A failure to control an object.
 */
public class ControlException extends Exception
{
    /**
     * Built with no message, so getMessage returns null.
     */
    public ControlException()
    {
        super();
    }

    public ControlException(String msg)
    {
        super(msg);
    }
}
