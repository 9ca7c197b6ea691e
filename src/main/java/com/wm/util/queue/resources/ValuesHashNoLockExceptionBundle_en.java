/*
 * Empty subclass; all codes, messages and settings come from the parent.
 */
package com.wm.util.queue.resources;

public class ValuesHashNoLockExceptionBundle_en
       extends
       ValuesHashNoLockExceptionBundle {
}
