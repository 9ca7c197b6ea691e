/*
 * Carries either a literal message or a resource-bundle lookup (bundle class, key, source class,
 * one parameter), both resolved by LocalizedException.
 */
package com.wm.soap.coder;

import com.wm.util.LocalizedException;

/**
 * Checked exception of the SOAP coder.
 */
public class SoapCoderException extends LocalizedException
{
    public SoapCoderException(String msg)
    {
        super(msg);
    }

    public SoapCoderException(Class bundleClass, String bundleKey, String sourceClass,
                              String parameter)
    {
        super(bundleClass, bundleKey, sourceClass, parameter);
    }
}
