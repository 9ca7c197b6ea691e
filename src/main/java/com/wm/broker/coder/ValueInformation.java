/*
 * Base record of per-value details: an SID, a nature code, an optional source time zone and an
 * optional reference. toString names the nature and appends the optional fields only when they are
 * set.
 */
package com.wm.broker.coder;

abstract class ValueInformation
{
    Integer SID;
    int nature;
    Integer sourceTimeZone;
    Integer ref;

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("%%%% Value Information: SID=");
        // SID must be set before printing, since it is unboxed without a null check, unlike
        // sourceTimeZone and ref.
        sb.append(SID.intValue());
        sb.append(", nature=");
        // A nature outside the four BrokerCoder.VALUE_* codes leaves "nature=" with an empty
        // label.
        switch (nature)
        {
            case BrokerCoder.VALUE_NORMAL :
                {
                    sb.append("normal");
                    break;
                }
            case BrokerCoder.VALUE_MULTI_REFERENCE :
                {
                    sb.append("ref");
                    break;
                }
            case BrokerCoder.VALUE_NULL :
                {
                    sb.append("null");
                    break;
                }
            case BrokerCoder.VALUE_HAS_SOURCE_TIME_ZONE :
                {
                    sb.append("Carries sourceTimeZone");
                    break;
                }
        }
        if (sourceTimeZone != null)
        {
            sb.append(", sourceTimeZone=");
            sb.append(sourceTimeZone.intValue());
        }
        if (ref != null)
        {
            sb.append(", ref=");
            sb.append(ref.intValue());
        }
        return sb.toString();
    }
}
