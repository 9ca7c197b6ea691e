package com.wm.control;

/**
 * APPLICATION CONTROL - this interface defines a controllable object.
 */
public interface IControlObject extends IControl {

    /**
     * getMax - get the current maximum value possibly attainable by this object.
     *
     * @returns int the new maxim value.
     */
    public int getMax() throws ControlException;

    /**
     * getMin - get the current minimum value possibly attainable by this object.
     *
     * @returns int the new minimum value.
     */
    public int getMin() throws ControlException;

    /**
     * getActive - get the active value of this object.  Represents the actual value
     * that the controller currently presumes it has set this object to possess.
     *
     * @returns int the active setting for this object.
     */
    public int getActive() throws ControlException;

    /**
     * getStepSize - get the step-size of this object.
     *
     * @returns int the step size currently used for loops.
     */
    public int getStepSize() throws ControlException;

    /**
     * isSuspended - is this object suspended from service. A suspended object will 
     * respond to all control messages from a controlling agent, but will not actually
     * do anything with the received messages.
     *
     * @returns boolean true if the object is suspended.
     */
    public boolean isSuspended() throws ControlException;

    /**
     * isActive - an active object has been commanded to run.  Presumably, it is 
     * running.
     *
     * @returns boolean true if the object active.
     */
    public boolean isActive() throws ControlException;

    /**
     * setMax - set the maximum value attainable by this object.
     *
     * @param int max the new maxim value.
     */
    public void setMax(int max) throws ControlException;

    /**
     * setMin - set the minimum value attainable by this object.
     *
     * @param int min the new minimum value.
     */
    public void setMin(int min) throws ControlException;

    /**
     * setStepSize - set the step-size of this object.
     *
     * @param int step the new step size.
     */
    public void setStepSize(int step) throws ControlException;

    /**
     * setPriority - set the priority of this instance of this object.
     *
     * @param int priority the new priority.
     */
    public void setPriority(int priority) throws ControlException;
}
