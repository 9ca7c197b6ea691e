/*
 * Holds what is known about one tag: its category, two flags, a primitive type name, a nature
 * code, the coder that handles it and, for array members, a nested TagInformation. toString
 * renders these for debugging, leaving out flags that are false and references that are null.
 */
package com.wm.broker.coder;

import com.wm.util.QName;

class TagInformation
{
    /**
     * Matched against BrokerCoder.TYPE_* in toString; any other value leaves "type=" with nothing
     * after it.
     */
    int type;
    boolean isUnknownType;
    boolean isTypeReference;
    QName coderPrimitiveType;
    /**
     * Matched against BrokerCoder.TAG_*; an unmatched value prints an empty label after "nature=".
     */
    int nature;

    IBrokerTypeCoder coder;

    /**
     * Printed recursively as arrayMemberInformation, so each nested level adds one pair of
     * brackets.
     */
    TagInformation additionalInformation;


    public String toString()
    {
        StringBuffer sb = new StringBuffer();

        sb.append("%%%% Tag Information: type=");
        switch (type)
        {
            case BrokerCoder.TYPE_COMPLEX :
                {
                    sb.append("complex");
                    break;
                }
            case BrokerCoder.TYPE_ARRAY :
                {
                    sb.append("array");
                    break;
                }
            case BrokerCoder.TYPE_SIMPLE :
                {
                    sb.append("simple");
                    break;
                }

        }
        if (isUnknownType)
        {
            sb.append(", ");
            sb.append("isUnknownType=");
            sb.append(isUnknownType);
        }
        if (isTypeReference)
        {
            sb.append(", ");
            sb.append("isTypeReference=");
            sb.append(isTypeReference);
        }
        if (coderPrimitiveType != null)
        {
            sb.append(", Coder Primitive Type = ");
            sb.append('{');
            // Rendered as {namespace} localName.
            sb.append(coderPrimitiveType.getNamespace());
            sb.append("} ");
            sb.append(coderPrimitiveType.getNCName());
        }

        sb.append(", nature=");
        switch (nature)
        {
            case BrokerCoder.TAG_NORMAL :
                {
                    sb.append("normal");
                    break;
                }
            case BrokerCoder.TAG_INVALID :
                {
                    sb.append("invalid");
                    break;
                }
            case BrokerCoder.TAG_WITHOUT_DECLARATION :
                {
                    sb.append("undeclared");
                    break;
                }
        }
        if (coder != null)
        {
            sb.append(", ");
            sb.append("coder=");
            // Only the coder's class name is shown, not its state.
            sb.append(coder.getClass().toString());
        }
        if (additionalInformation != null)
        {
            sb.append(", ");
            sb.append("arrayMemberInformation=[");
            sb.append(additionalInformation.toString());
            sb.append("]");
        }

        return sb.toString();
    }


}
