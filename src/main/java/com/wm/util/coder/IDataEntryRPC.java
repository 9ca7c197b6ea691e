package com.wm.util.coder;

/**
 * One key/value pair of a document being decoded by RPCBinCoder2; the same holder as IDataEntry.
 */
class IDataEntryRPC extends IDataEntry
{
}
