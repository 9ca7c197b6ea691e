package com.wm.broker.coder;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.util.Name;
import com.wm.util.QName;

/**
 * Namespaces and defaults of the broker coder.
 */
interface BrokerConstants
{
    Name SCHEMA_10_NS = Name.create("http://www.w3.org/2001/XMLSchema");
    Name SCHEMA_OCTOBER_2000_NS = Name.create("http://www.w3.org/2000/10/XMLSchema");
    Name SCHEMA_SEPTEMBER_2000_NS = Name.create("http://www.w3.org/2000/08/XMLSchema");
    Name SCHEMA_APRIL_2000_NS = Name.create("http://www.w3.org/1999/XMLSchema");
    /** The namespace of the code's own encoding types, the one the SOAP coder uses. */
    Name WEBM_NS = com.wm.soap.coder.SoapConstants.WEBM_SOAP_NS;

    /**
     * A simple value whose primitive type has no coder falls back to this type.
     */
    QName DEFAULT_SIMPLE_CODER_PRIMITIVE_TYPE = QName.create(SCHEMA_10_NS, Name.create("string"));
    Class DEFAULT_COMPLEX_WRAPPER_TYPE = com.wm.data.ISMemDataImpl.class;
    /**
     * One instance shared by every caller; changing it changes the default for all of them.
     */
    IData STRUCTURE_DEFAULT_VALUE = IDataFactory.create();
}
