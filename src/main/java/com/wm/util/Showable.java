package com.wm.util;

/**
 * An object that can show itself as Values.
 */
public interface Showable
{
    /**
     * What goes into the returned Values is up to each implementation.
     */
    public Values getView();
}
