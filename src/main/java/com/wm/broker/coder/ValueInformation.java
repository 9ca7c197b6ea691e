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
        sb.append(SID.intValue());
        sb.append(", nature=");
        switch (nature)
        {
            case 0 :
                {
                    sb.append("normal");
                    break;
                }
            case 1 :
                {
                    sb.append("ref");
                    break;
                }
            case 2 :
                {
                    sb.append("null");
                    break;
                }
            case 3 :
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
