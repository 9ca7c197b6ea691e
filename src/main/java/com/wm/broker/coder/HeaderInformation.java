package com.wm.broker.coder;

/**
 * The header of a broker event: where the envelope starts and how many body fields there are.
 */
class HeaderInformation
{
    /**
     * Both are zero until a header has been read into them.
     */
    int dataLength;
    int noOfFields;
}
