package com.wm.broker.coder;

/**
 * A broker coder of a date value that may carry its own time zone.
 */
public interface IBrokerDateTypeCoder extends IBrokerSimpleTypeCoder
{
    /**
     * When true, retrieveTimeZone gives the zone to pass to encode.
     */
    boolean hasTimeZone(Object data);

    Integer retrieveTimeZone(Object data);

    void encode(BytePoolWriter writer, Object data, Integer timeZone);

    Object decode(BytePoolReader reader, Integer timeZone);
}
