/*
 * Identifies a physical token by module, slot and an ic word, always encoded in that fixed order.
 * module and slot must be present to marshall. A null ic is written with M_Word.marshallNull and
 * printed with M_Word.printoutNull. equals and hashCode treat each null field as a distinct value
 * that hashes to 0.
 */
package com.solrilor.nfast.marshall;

public class M_PhysToken implements Marshallable
{
    public M_ModuleID module;
    public M_SlotID slot;
    public M_Word ic;

    public void marshall(MarshallContext mc) throws MarshallTypeError
    {
    
    // If module is null nothing is written; if only slot is null, module has already been written
    // to the context when the error is thrown.
    if (module == null) throw new MarshallTypeError("Field module of M_PhysToken may not be null");
    module.marshall(mc);
   if (slot == null) throw new MarshallTypeError("Field slot of M_PhysToken may not be null");
    slot.marshall(mc);
   if (ic == null) M_Word.marshallNull(mc); else ic.marshall(mc);
    }

    public void printout(PrintoutContext pc)
    {
    
    pc.pushIndent(".module");
module.printout( pc);
pc.popIndent();
pc.pushIndent(".slot");
slot.printout( pc);
pc.popIndent();
pc.pushIndent(".ic");
if (ic == null) M_Word.printoutNull(pc); else ic.printout( pc);
pc.popIndent();
    }


    public boolean equals(Object o)
    {
        if (!(o instanceof M_PhysToken)) return false;
        M_PhysToken _other = (M_PhysToken)o;
   
    
    
    if (module == null) {
        if (_other.module != null) return false;
    } else if (!module.equals(_other.module)) return false;

    if (slot == null) {
        if (_other.slot != null) return false;
    } else if (!slot.equals(_other.slot)) return false;

    if (ic == null) {
        if (_other.ic != null) return false;
    } else if (!ic.equals(_other.ic)) return false;

    return true;
    
 
    }

    public int hashCode()
    {
        long _h = 0;
    
    
    
    
    // Fields are combined in declaration order with multiplier 31, each null counting as 0, then
    // cut to int.
    _h = 31*_h+((module == null)?0:module.hashCode());
    _h = 31*_h+((slot == null)?0:slot.hashCode());
    _h = 31*_h+((ic == null)?0:ic.hashCode());
    return (int)_h;

    }


    public M_PhysToken() {}

    public M_PhysToken(UnmarshallContext uc) throws UnmarshallNoDataLeft, MarshallTypeError
    {
    
   
    module = new M_ModuleID(uc);

    slot = new M_SlotID(uc);

    // ic is always built from the stream, so a decoded token never has a null ic, even if null was
    // marshalled; what that decoded word holds is up to M_Word.
    ic = new M_Word(uc);

    }
}
