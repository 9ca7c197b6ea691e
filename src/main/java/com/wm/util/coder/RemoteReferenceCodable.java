package com.wm.util.coder;

/**
 * An object that the coders write as a reference string and rebuild through a ReferenceManager.
 */
public interface RemoteReferenceCodable
{
    /**
     * The reference string written in place of the object.
     */
    public String getValue();

    public void setValue(String value);
}
