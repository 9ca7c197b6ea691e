package com.wm.util;

import java.util.ListResourceBundle;

/**
 * A list bundle of numbered messages of one facility; its message ids read
 * group + component + "." + facility + "." + key, for example B2BC.0077.0012.
 */
public abstract class B2BListResourceBundle extends ListResourceBundle
{
    /**
     * Subclasses give the facility; component and group default to the Debug2 core and server
     * values.
     */
    public abstract int getFacility();

    public String getProdComponent()
    {
        return Debug2.B2B_COMP_CORE;
    }

    public String getProdGroup()
    {
        return Debug2.B2B_GROUP_SERVER;
    }
}
