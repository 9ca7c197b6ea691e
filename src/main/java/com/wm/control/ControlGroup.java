package com.wm.control;

import java.util.Enumeration;
import java.util.Vector;

/**
 * APPLICATION CONTROL - this class defines a group of controls.
 */
public class ControlGroup implements IControlGroup {

    /** 
     * _id - the identifier for this group
     */
    private String _id = null;

    /** 
     * _priority - the priority of this group
     */
    private int _priority = 5;

    /** 
     * _defaultPriority - the priority this group was constructed with
     */
    private int _defaultPriority = 5;

    /** 
     * _group - the group of controllers
     */
    private Vector _group = new Vector();

    /**
     * ControlGroup - the constructor for controlling objects.
     *
     * @param   id the name of the group being controlled.
     * @param   priority a default priority to apply to this instance of the group.
     */
    public ControlGroup(String id, int priority) {
	// The identity is what getIdentity() returns; controls inside the group are found by their own
	// identity.
	this._id = id;
	// reset() later sets the priority back to this constructor value.
	this._priority = priority;
	this._defaultPriority = priority;
    }

    /**
     * register - register a control to this control group.
     *
     * @param   control the control being registered.
     */
    public void register(IControl control) throws ControlException {

	// All changes and walks over the list lock the list itself, so registering cannot happen
	// during a group-wide step.
	synchronized (this._group) {

	    /**
	     * If there is no such controller register it.
	     */
	    if (!this._group.contains(control)) {
		// Duplicates are detected with equals(), so an equal control is stored only once.
		this._group.addElement(control);
	    }
	}
    }

    /**
     * unregister - unregister a control from this control group.
     *
     * @param   control the control being unregistered.
     */
    public void unregister(IControl control) throws ControlException {
	synchronized (this._group) {
	    // Removes only the first equal element; since register never adds duplicates, that is the
	    // only one.
	    this._group.removeElement(control);
	}
    }

    /**
     * find - find a controller in this group
     *
     * @param   id the identifier used to find the controller.
     */
    public IControl find(String id) throws ControlException {
	// Returns the first control whose identity equals id, or null if none does.
	IControl control = null;
	synchronized (this._group) {
	    for (int i = 0; i < this._group.size(); i++) {
		control = (IControl) this._group.elementAt(i);
		// Calls equals on the control's identity, so a control with a null identity throws here.
		if (control.getIdentity().equals(id)){
		    break;
		}
		// Cleared on each mismatch, so finishing the loop without a match returns null.
		control = null;
	    }
	}
	return(control);
    }

    /** 
     * list - list the contents of the group of controls.
     */
    public Enumeration list() throws ControlException{
	// The enumeration is not taken under the lock, so a concurrent register or unregister can
	// change it during iteration.
	return(this._group.elements());	
    }

    /**
     * stepUp - step a controller to a new setting.
     *
     * @param   int step - the step value
     */
    public void stepUp(int step) throws ControlException {
	IControl control = null;
	synchronized (this._group) {
	    for (int i = 0; i < this._group.size(); i++) {
		control = (IControl) this._group.elementAt(i);
		// An exception from one control stops the loop, and later controls are not stepped.
		control.stepUp(step);
	    }
	}
    }

    /**
     * stepDown - step a controller to a new setting.
     *
     * @param   int step - the step value
     */
    public void stepDown(int step) throws ControlException {
	IControl control = null;
	synchronized (this._group) {
	    for (int i = 0; i < this._group.size(); i++) {
		control = (IControl) this._group.elementAt(i);
		control.stepDown(step);
	    }
	}
    }

    /**
     * stepUp() - step a controller to a new setting.
     */
    public void stepUp() throws ControlException {
	IControl control = null;
	synchronized (this._group) {
	    for (int i = 0; i < this._group.size(); i++) {
		control = (IControl) this._group.elementAt(i);
		control.stepUp();
	    }
	}
    }

    /**
     * stepDown() - step a controller to a new setting.
     */
    public void stepDown() throws ControlException {
	IControl control = null;
	synchronized (this._group) {
	    for (int i = 0; i < this._group.size(); i++) {
		control = (IControl) this._group.elementAt(i);
		control.stepDown();
	    }
	}
    }

    /**
     * suspend the operation of a control.
     */
    public void suspend() throws ControlException {
	IControl control = null;
	synchronized (this._group) {
	    for (int i = 0; i < this._group.size(); i++) {
		control = (IControl) this._group.elementAt(i);
		control.suspend();
	    }
	}
    }


    /**
     * resume the operation of a suspended controller.  
     */
    public void resume() throws ControlException {
	IControl control = null;
	synchronized (this._group) {
	    for (int i = 0; i < this._group.size(); i++) {
		control = (IControl) this._group.elementAt(i);
		control.resume();
	    }
	}
    }

    /**
     * getPriority - get the priority of a control.  The priority value signifies the
     * rate at which the controller attempts to reposition itself on it's
     * represented control.
     * 
     * @returns int - the current priority.
     */
    public int getPriority() throws ControlException {
	return(this._priority);
    }

    /**
     * getIdentity - get the identity of the controller.
     */
    public String getIdentity() throws ControlException{
	return(this._id);
    }

    /**
     * reset - reset the group to its default state.
     */
    public void reset() throws ControlException {
	IControl control = null;
	synchronized (this._group) {
	    for (int i = 0; i < this._group.size(); i++) {
		control = (IControl) this._group.elementAt(i);
		// A throwing control stops the loop before the priority is reset.
		control.reset();
	    }
	}
	// Restores the default priority given to the constructor.
	this._priority = this._defaultPriority;
    }
}
