package com.wm.broker.coder;

public interface IBrokerTypeCoder
{
    /**
     * Possible getCoderType() results. byteArrayCoder reports CODER_SIMPLE and ISMemDataCoder
     * reports CODER_COMPLEX.
     */
    public final static int CODER_SIMPLE = 1;
    public final static int CODER_SIMPLE_DATE = 2;
    public final static int CODER_COMPLEX = 3;

    /**
     * Returns the broker type identifier of the type coder.
     */
    public int getBrokerType();

    /**
     * Returns the coder type.
     */
    public int getCoderType();

    /**
     * creates an array of the multi-dimensions specified.
     */
    public Object createArray(int[] dimensions);

    /**
     * get the defaultValue associated with the type coder
     */
    public Object getDefaultValue();

    /**
     * skip the default value in a BytePoolReader
     */
    public void skipDefaultValue(BytePoolReader reader);
}
