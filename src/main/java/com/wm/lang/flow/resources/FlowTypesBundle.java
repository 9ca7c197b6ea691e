/*
 * Lists the flow step type names as a resource bundle, each key mapped to identical text, so a
 * lookup returns the name unchanged unless a locale-specific bundle supplies other text.
 */
package com.wm.lang.flow.resources;

import java.util.ListResourceBundle;

/**
 *
 * Flow type stuff....
 *
 */


public class FlowTypesBundle extends ListResourceBundle
{
    public Object[][] getContents()
    {
        return contents;
    }


    static final Object[][] contents =
        {
            { "INVOKE",		"INVOKE" },
            { "BRANCH",		"BRANCH" },
            { "RETRY",		"RETRY" },
            { "SEQUENCE",	"SEQUENCE" },
            { "LOOP",		"LOOP" },
            { "MAP",		"MAP" },
            { "EXIT",		"EXIT" },
            { "NOTIFY",		"NOTIFY" },
            { "SPAWN",		"SPAWN" },
            { "WAIT",		"WAIT" },
            { "MAPINVOKE",	"MAPINVOKE" }
        };
}
