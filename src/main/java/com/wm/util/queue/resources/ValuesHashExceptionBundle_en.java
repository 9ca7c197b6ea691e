/*
 * Declares nothing of its own and inherits every code and message unchanged.
 */
package com.wm.util.queue.resources;

public class ValuesHashExceptionBundle_en extends ValuesHashExceptionBundle {
}
