/*
 * Holds the four XML Schema namespace names, from 1999 through the 2001 recommendation, and
 * qualified names built on them: urSimpleType in the 1999 namespace, string, anyType and
 * anySimpleType in 2001, and the SOAP encoding Array type with its arrayType attribute.
 */
package com.wm.xsd.mapper;

import com.wm.util.Name;
import com.wm.util.QName;

/**
 * Schema namespaces and type names that the mapper uses.
 */
interface MapperConstants
{
    Name SCHEMA_REC_10_NAME = Name.create("http://www.w3.org/2001/XMLSchema");
    Name SCHEMA_10_2000_NAME = Name.create("http://www.w3.org/2000/10/XMLSchema");
    Name SCHEMA_08_2000_NAME = Name.create("http://www.w3.org/2000/08/XMLSchema");
    Name SCHEMA_1999_NAME = Name.create("http://www.w3.org/1999/XMLSchema");

    QName URSIMPLETYPE = QName.create(SCHEMA_1999_NAME, Name.create("urSimpleType"));
    QName REC_STRING = QName.create(SCHEMA_REC_10_NAME, Name.create("string"));
    QName REC_ANY_TYPE = QName.create(SCHEMA_REC_10_NAME, Name.create("anyType"));
    QName REC_ANY_SIMPLETYPE = QName.create(SCHEMA_REC_10_NAME, Name.create("anySimpleType"));
    QName SOAP_ARRAY = QName.create("http://schemas.xmlsoap.org/soap/encoding/", "Array");
    QName SOAP_ARRAY_TYPE = QName.create("http://schemas.xmlsoap.org/soap/encoding/", "arrayType");
}
