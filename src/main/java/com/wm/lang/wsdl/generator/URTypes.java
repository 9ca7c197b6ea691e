package com.wm.lang.wsdl.generator;

/**
 * The ur-types of the schema namespaces, as the SOAP coder knows them.
 */
public class URTypes extends com.wm.soap.coder.URTypes
{
}
