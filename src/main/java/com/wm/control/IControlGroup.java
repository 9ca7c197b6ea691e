package com.wm.control;

import java.util.Enumeration;

/**
 * APPLICATION CONTROL - a group of controls that is controlled as one.
 */
public interface IControlGroup extends IControl
{
    /**
     * A group is itself an IControl, so one group can be registered inside another.
     */
    public void register(IControl control) throws ControlException;

    public void unregister(IControl control) throws ControlException;

    public IControl find(String id) throws ControlException;

    public Enumeration list() throws ControlException;
}
