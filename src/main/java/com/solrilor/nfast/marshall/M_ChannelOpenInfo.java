/*
 * Adds nothing to M_ClientChannelOpenInfo; decoding is handed straight to the parent constructor.
 */
package com.solrilor.nfast.marshall;

public class M_ChannelOpenInfo extends M_ClientChannelOpenInfo implements Marshallable {
    
    public M_ChannelOpenInfo() {
    }

    public M_ChannelOpenInfo(UnmarshallContext ctx) throws UnmarshallNoDataLeft , MarshallTypeError {
        super(ctx);
    }
}
