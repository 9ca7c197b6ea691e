package com.wm.util.event;

/**
 * An event that an EventQueue delivers to its subscribers.
 */
public class Event
{
    /**
     * Has no fields, so any instance can serve as a bare signal.
     */
    public Event()
    {
    }
}
