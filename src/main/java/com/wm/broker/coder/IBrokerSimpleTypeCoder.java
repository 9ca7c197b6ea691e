package com.wm.broker.coder;

/**
 * A broker coder of one simple value.
 */
public interface IBrokerSimpleTypeCoder extends IBrokerTypeCoder
{
    /**
     * Writes at the writer's position and advances it; decode reads the same bytes back.
     */
    void encode(BytePoolWriter writer, Object data);

    Object decode(BytePoolReader reader);
}
