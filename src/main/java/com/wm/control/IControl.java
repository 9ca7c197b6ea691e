package com.wm.control;

/**
 * APPLICATION CONTROL - an object whose setting a controller steps up and down.
 */
public interface IControl
{
    /**
     * Every call may throw ControlException, including the getters getIdentity and getPriority.
     */
    public void stepUp() throws ControlException;

    public void stepUp(int step) throws ControlException;

    public void stepDown() throws ControlException;

    public void stepDown(int step) throws ControlException;

    public void suspend() throws ControlException;

    public void resume() throws ControlException;

    public void reset() throws ControlException;

    public String getIdentity() throws ControlException;

    public int getPriority() throws ControlException;
}
