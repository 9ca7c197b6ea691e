package com.wm.xsd.util;

/**
 * Constants of CreateXSD (none are defined).
 */
public interface CreateXSDConstants
{
}
