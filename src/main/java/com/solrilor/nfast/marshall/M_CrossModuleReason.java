/*
 * Describes a reason as a type word plus optional information whose class depends on the type.
 * Types 1, 4 and 5 carry no info, types 2 and 6 carry a key record, and decoding rejects any other
 * type. Unlike the reply classes there is no tag overload: marshall always writes type first, then
 * info tagged with type.
 */
package com.solrilor.nfast.marshall;

public class M_CrossModuleReason implements Marshallable {
    public long type;
    public M_CrossModReason_Info info;




    public void marshall(MarshallContext ctx) throws MarshallTypeError
    {
        ctx.stuffWord(type);
        // For the three empty types info must be null. Every other type, including ones decoding
        // rejects, needs a non-null info, which receives type as its tag.
        if (type == 5 || type == 1 || type == 4) {
            if (info != null) {
                throw new MarshallTypeError("non null info while marshalling varadic type");
            }
        } else {
            if (info == null) {
                throw new MarshallTypeError("Field info of M_CrossModuleReason may not be null");
            }
            info.marshall(ctx, (int)type);
        }
    }


    public void printout(PrintoutContext ctx)
    {
        ctx.println(".type= " + M_CrossModReason.toString(type) + " " + type);
        ctx.pushIndent(".info");
        // Types 2 and 6 both print under ".key", matching the single key class that decoding
        // builds for either.
        switch ((int)type) {
            case 5:
            case 1:
            case 4:
                ctx.println(" empty");
                break;
            case 2:
            case 6:
                ctx.pushIndent(".key");
                info.printout(ctx);
                ctx.popIndent();
                break;
        } // switch
        ctx.popIndent();
    }


    public boolean equals(Object o)
    {
        if (!(o instanceof M_CrossModuleReason)) {
            return false;
        }
        M_CrossModuleReason other = (M_CrossModuleReason)o;
        if (type != other.type) {
            return false;
        }
        if (info == null) {
            if (other.info != null) {
                return false;
            }
        } else {
            if (!info.equals(other.info)) {
                return false;
            }
        }
        return true;
    }


    public int hashCode()
    {
        int hash = 0;
        // For example, type 2 with a null info gives 31*0+2 = 2, then 31*2+0 = 62.
        hash = (int)(31 * hash + type);
        hash = 31 * hash + (info == null ? 0 : info.hashCode());
        return hash;
    }


    /**
      Creates an empty instance of M_CrossModuleReason.
    */
    public M_CrossModuleReason() {}


    public M_CrossModuleReason(UnmarshallContext ctx) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        type = ctx.pullWord();
        switch ((int)type) {
            case 5:
            case 1:
            case 4:
                break;
            case 2:
            case 6:
                info = new M_CrossModReason_Info_Key(ctx);
                break;
            default:
                throw new MarshallTypeError("Bad tag while unmarshalling varadic type");
        } // switch
    }


}
