/*
 * English locale variant that inherits every key and message unchanged.
 */
package com.wm.app.b2b.util.tx.resources;

public class TXJobExceptionBundle_en extends TXJobExceptionBundle {
}
