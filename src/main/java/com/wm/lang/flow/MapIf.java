package com.wm.lang.flow;

import com.wm.lang.ns.NSRecord;

/**
 * A rule of a map step (copy, set, delete, transformer), prepared against the source and target
 * records of the map.
 */
public interface MapIf
{
    /**
     * src and tgt are the records the map reads from and writes to.
     */
    public void init(NSRecord src, NSRecord tgt);
}
