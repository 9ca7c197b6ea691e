/*
 * Describes a permission group: a flag word, a counted list of use limits, a counted list of
 * actions, and two optional key-hash fields whose presence is set by flag bits. marshall and the
 * UnmarshallContext constructor share one order: flags, limit count and limits, action count and
 * actions, then certifier if bit 1 is set and certmech if bit 4 is set. Any change to one must be
 * made in the other too. The flag word therefore decides what is written and what is expected
 * back, and printout follows the same bits.
 */
package com.solrilor.nfast.marshall;

import java.util.ArrayList;

public class M_PermissionGroup implements Marshallable
{
    /**
     * Bit 1 (flags_certifier) and bit 4 (flags_certmech) decide whether certifier and certmech are
     * on the wire; bit 2 (flags_FreshCerts) is only printed and compared here.
     */
    public long flags;
    public M_UseLimit[] limits;
    public M_Action[] actions;
    public M_KeyHash certifier;
    public M_KeyHashAndMech certmech;

    public void marshall(MarshallContext mc) throws MarshallTypeError
    {
        int i;
        int _count_limits;
        int _count_actions;
    
        // Flags go first because the reader needs them to know whether the two optional fields
        // follow the lists.
        mc.stuffWord(flags);
        _count_limits = (limits == null) ? 0 : limits.length;
        mc.stuffWord(_count_limits);
        for(i=0; i<_count_limits; ++i) {
            if (limits == null)
                throw new MarshallTypeError("Member " + i + " of field limits of M_PermissionGroup may not be null");
            limits[i].marshall(mc);
        }
        _count_actions = (actions == null) ? 0 : actions.length;
        mc.stuffWord(_count_actions);
        for(i=0; i<_count_actions; ++i) {
            if (actions == null)
                throw new MarshallTypeError("Member " + i + " of field actions of M_PermissionGroup may not be null");
            actions[i].marshall(mc);
        }

        // Each optional field is written only when its bit is set, and must then be non-null; with
        // flags = 5 both are written, with flags = 2 neither is.
        if (((flags) & (1)) != 0) certifier.marshall(mc);
        if (((flags) & (4)) != 0) certmech.marshall(mc);
    }

    public void printout(PrintoutContext pc)
    {
        int i;
        int _count_limits;
        int _count_actions;
    
        // The name of each set bit is printed before the numeric value; for example, flags = 5
        // prints "certifier certmech 5".
        pc.print(".flags= ");
        if (((flags) & (1)) != 0) pc.print("certifier ");
        if (((flags) & (2)) != 0) pc.print("FreshCerts ");
        if (((flags) & (4)) != 0) pc.print("certmech ");
        pc.print(flags);
pc.println("");
        _count_limits = (limits == null) ? 0 : limits.length;
        pc.println(".n_limits= " + _count_limits);
        for(i=0; i<_count_limits; ++i) {
            pc.pushIndent(".limits[" + i + "]");
                limits[i].printout(pc);
            pc.popIndent();
        }
        _count_actions = (actions == null) ? 0 : actions.length;
        pc.println(".n_actions= " + _count_actions);
        for(i=0; i<_count_actions; ++i) {
            pc.pushIndent(".actions[" + i + "]");
                actions[i].printout(pc);
            pc.popIndent();
        }

        if (((flags) & (1)) != 0) { pc.pushIndent(".certifier");
            certifier.printout(pc);
            pc.popIndent();
        }
        if (((flags) & (4)) != 0) { pc.pushIndent(".certmech");
            certmech.printout(pc);
            pc.popIndent();
        }
    }

    /**
     * These values match the literals 1, 2 and 4 tested in marshall, printout and the
     * unmarshalling constructor.
     */
    public static final int flags_certifier = 1;
    public static final int flags_FreshCerts = 2;
    public static final int flags_certmech = 4;

    public boolean equals(Object o)
    {
        if (!(o instanceof M_PermissionGroup)) return false;
        M_PermissionGroup _other = (M_PermissionGroup)o;
   
    
    // Flags are compared as whole words, so groups that differ only in the FreshCerts bit are
    // unequal.
    if (flags != _other.flags) return false;
    

    if (limits != null)
    {
        if(_other.limits == null) return false;

        if (limits.length != _other.limits.length) return false;
            int i; for (i=0; i<limits.length; i++)
            {
                if (!limits[i].equals(_other.limits[i])) return false;
            }
        
    } else {
        if (_other.limits != null) return false;
    }
    
    

    if (actions != null)
    {
        if(_other.actions == null) return false;

        if (actions.length != _other.actions.length) return false;
            int i; for (i=0; i<actions.length; i++)
            {
                if (!actions[i].equals(_other.actions[i])) return false;
            }
        
    } else {
        if (_other.actions != null) return false;
    }
    
    

    // The optional fields are compared whether or not their flag bits are set, so equality depends
    // on the field values too, not on the flags alone.
    if (certifier == null) {
        if (_other.certifier != null) return false;
    } else if (!certifier.equals(_other.certifier)) return false;

    if (certmech == null) {
        if (_other.certmech != null) return false;
    } else if (!certmech.equals(_other.certmech)) return false;

    return true;
    
 
    }

    public int hashCode()
    {
        long _h = 0;
    int i; 
    
    
        // Flags, then every limit and every action in order, then the two optional fields (0 when
        // null) are combined with multiplier 31 in a long and cut to int at the end.
        _h = 31*_h+flags;
    

    if (limits != null)
    {
        for (i=0; i<limits.length; i++) {
            _h = 31*_h+limits[i].hashCode();
        }
    }
    
    
    if (actions != null)
    {
        for (i=0; i<actions.length; i++) {
            _h = 31*_h+actions[i].hashCode();
        }
    }
    
    
    _h = 31*_h+((certifier == null)?0:certifier.hashCode());
    _h = 31*_h+((certmech == null)?0:certmech.hashCode());
    return (int)_h;

    }


    public M_PermissionGroup() {}

    public M_PermissionGroup(UnmarshallContext uc) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        int i;
        int _count_limits;
        int _count_actions;
    
    
        // The flags must be read first, because bits 1 and 4 decide at the end whether certifier
        // and certmech come next in the stream.
        flags = uc.pullWord();
        long _n_limits = uc.pullWord();
        // Each count is range-checked before narrowing to int; a value below 0 or above
        // Integer.MAX_VALUE raises MarshallTypeError before any element is read.
        if (_n_limits < 0 || _n_limits > Integer.MAX_VALUE)
            throw new MarshallTypeError("Bad count of limits in M_PermissionGroup: " + _n_limits);
        _count_limits = (int)_n_limits;
        ArrayList<M_UseLimit> _list_limits = new ArrayList<M_UseLimit>();

        for (i=0; i<_count_limits; ++i) {
            _list_limits.add(new M_UseLimit(uc));
        }
        limits = _list_limits.toArray(new M_UseLimit[_list_limits.size()]);
        long _n_actions = uc.pullWord();
        if (_n_actions < 0 || _n_actions > Integer.MAX_VALUE)
            throw new MarshallTypeError("Bad count of actions in M_PermissionGroup: " + _n_actions);
        _count_actions = (int)_n_actions;
        ArrayList<M_Action> _list_actions = new ArrayList<M_Action>();

        for (i=0; i<_count_actions; ++i) {
            _list_actions.add(new M_Action(uc));
        }
        actions = _list_actions.toArray(new M_Action[_list_actions.size()]);

        // When a bit is clear the field stays null, so in a freshly decoded group each optional
        // field is non-null exactly when its bit is set.
        if (((flags) & (1)) != 0) certifier = new M_KeyHash(uc);
        if (((flags) & (4)) != 0) certmech = new M_KeyHashAndMech(uc);

    }
}
