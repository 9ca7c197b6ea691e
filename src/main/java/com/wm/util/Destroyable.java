package com.wm.util;

/**
 * An object that can be marked destroyed.
 */
public interface Destroyable
{
    /**
     * Pairs with isDestroyed, which reports whether this mark is set.
     */
    public void setDestroyed();

    public boolean isDestroyed();
}
