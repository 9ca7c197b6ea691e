package com.wm.broker.coder;

import com.wm.data.IData;
import com.wm.lang.ns.NSRecord;

import java.io.IOException;

/**
 * Encodes an IData to broker event bytes against a document type, and back.
 */
public interface IBrokerCoder
{
    void setUseMultiReferences(boolean useMultiReferences);

    void setWireFormatVersion(int version) throws BrokerCoderException;

    int getLatestSupportedWireFormatVersion();

    byte[] encodeToBytes(IData data, NSRecord schema) throws BrokerCoderRuntimeException, IOException;

    /**
     * Decoding takes the document type the bytes were encoded against.
     */
    IData decodeFromBytes(byte[] bytes, NSRecord schema) throws BrokerCoderRuntimeException, IOException;
}
