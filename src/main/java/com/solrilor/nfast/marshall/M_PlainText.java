/*
 * A tagged union in which the type word selects the M_PlainTextType_Data subclass that holds the
 * payload. The tag is written before the payload, and the payload's marshall receives the tag so
 * it can reject a subclass that does not match. The constructor reads the tag and creates the
 * matching subclass for values 1 to 4.
 */
package com.solrilor.nfast.marshall;

public class M_PlainText implements Marshallable
{
    public long type;
    public M_PlainTextType_Data data;

    public void marshall(MarshallContext mc) throws MarshallTypeError
    {
    
    mc.stuffWord( type);
   if (data == null) throw new MarshallTypeError("Field data of M_PlainText may not be null");
    // Passing the tag means, for example, that a Hash payload under type 1 fails with
    // MarshallTypeError instead of writing a mismatched union.
    data.marshall(mc,(int)type);
    }

    public void printout(PrintoutContext pc)
    {
    
    pc.println(".type= " + M_PlainTextType.toString ( type ) + " " + type); pc.pushIndent(".data");
// The indent label names the variant; for a tag outside 1 to 4 only the empty .data indent is
// pushed and popped, so no payload is printed.
switch((int)type) {
   case 1: pc.pushIndent(".bytes");
    data.printout( pc);
pc.popIndent();
    break;
    case 2: pc.pushIndent(".hash");
    data.printout( pc);
pc.popIndent();
    break;
    case 3: pc.pushIndent(".bignum");
    data.printout( pc);
pc.popIndent();
    break;
    case 4: pc.pushIndent(".hash16");
    data.printout( pc);
pc.popIndent();
    break;
}
pc.popIndent();
    }


    public boolean equals(Object o)
    {
        if (!(o instanceof M_PlainText)) return false;
        M_PlainText _other = (M_PlainText)o;
   
    
    if (type != _other.type) return false;

    if (data == null) {
        if (_other.data != null) return false;
    } else if (!data.equals(_other.data)) return false;

    return true;
    
 
    }

    public int hashCode()
    {
        long _h = 0;
    
    
        _h = 31*_h+type;
    _h = 31*_h+((data == null)?0:data.hashCode());
    return (int)_h;

    }


    public M_PlainText() {}

    public M_PlainText(UnmarshallContext uc) throws UnmarshallNoDataLeft, MarshallTypeError
    {
    
    
    type = uc.pullWord();
    switch((int)type) {
   case 1:    
    data  = new M_PlainTextType_Data_Bytes(uc);
break;

    case 2:    
    data  = new M_PlainTextType_Data_Hash(uc);
break;

    case 3:    
    data  = new M_PlainTextType_Data_Bignum(uc);
break;

    case 4:    
    data  = new M_PlainTextType_Data_Hash16(uc);
break;

    // Tags outside 1 to 4 are rejected here, so a decoded object never has a null data field.
    default: throw new MarshallTypeError("Bad tag while unmarshalling varadic type");
}

    }
}
