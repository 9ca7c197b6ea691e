/*
 * Signals that encoded text needs more bytes than a fixed-length field holds.
 */
package com.wm.g11n.io.charset;

import java.io.IOException;

public class FieldOverflowException extends IOException {
}
