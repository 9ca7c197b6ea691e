/*
 * Holds a counted list of M_ProgrammingChunkMetaData records and converts it to and from the
 * word-based wire form. marshall writes the count as one word and then each chunk's own encoding.
 * The UnmarshallContext constructor reads the same layout back in the same order, so the two must
 * change together. printout, equals and hashCode walk the same array. A null array counts as empty
 * for output and hashing, but equals treats it as different from an empty array.
 */
package com.solrilor.nfast.marshall;

import java.util.ArrayList;

public class M_OldProgrammingSignedData implements Marshallable
{
    public M_ProgrammingChunkMetaData[] chunks;

    public void marshall(MarshallContext mc) throws MarshallTypeError
    {
        int i;
        int _count_chunks;
    
        // A null array goes out as a count of zero, so it reads back as an empty array, not null.
        _count_chunks = (chunks == null) ? 0 : chunks.length;
        mc.stuffWord(_count_chunks);
        for(i=0; i<_count_chunks; ++i) {
            if (chunks == null)
                throw new MarshallTypeError("Member " + i + " of field chunks of M_OldProgrammingSignedData may not be null");
            chunks[i].marshall(mc);
        }
    }

    public void printout(PrintoutContext pc)
    {
        int i;
        int _count_chunks;
    
        _count_chunks = (chunks == null) ? 0 : chunks.length;
        pc.println(".n_chunks= " + _count_chunks);
        for(i=0; i<_count_chunks; ++i) {
            pc.pushIndent(".chunks[" + i + "]");
                chunks[i].printout(pc);
            pc.popIndent();
        }
    }


    public boolean equals(Object o)
    {
        if (!(o instanceof M_OldProgrammingSignedData)) return false;
        M_OldProgrammingSignedData _other = (M_OldProgrammingSignedData)o;
   
    

        if (chunks != null)
        {
            if(_other.chunks == null) return false;

            if (chunks.length != _other.chunks.length) return false;
            int i; for (i=0; i<chunks.length; i++)
            {
                if (!chunks[i].equals(_other.chunks[i])) return false;
            }
           
        } else {
            if (_other.chunks != null) return false;
        }
        return true;
 
    }

    public int hashCode()
    {
        long _h = 0;
    

        if (chunks != null)
        {
            int i; for (i=0; i<chunks.length; i++)
            {
                // Chunk hashes are combined in order with multiplier 31 in a long, then cut to
                // int; for example, chunk hashes 1 and 2 give 31*1+2 = 33.
                _h = 31*_h + chunks[i].hashCode();
            }
           
        }
        return (int)_h;

    }


    public M_OldProgrammingSignedData() {}

    public M_OldProgrammingSignedData(UnmarshallContext uc) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        int i;
        int _count_chunks;
    
    

        // The count is read into a long and checked against 0 and Integer.MAX_VALUE before
        // narrowing, so a word such as 4294967295 raises MarshallTypeError instead of turning into
        // -1 in the int cast.
        long _n_chunks = uc.pullWord();
        if (_n_chunks < 0 || _n_chunks > Integer.MAX_VALUE)
            throw new MarshallTypeError("Bad count of chunks in M_OldProgrammingSignedData: " + _n_chunks);
        _count_chunks = (int)_n_chunks;
        // Elements are added one by one as they are decoded, not into an array sized up front from
        // the claimed count.
        ArrayList<M_ProgrammingChunkMetaData> _list_chunks = new ArrayList<M_ProgrammingChunkMetaData>();

        for (i=0; i<_count_chunks; ++i) {
            _list_chunks.add(new M_ProgrammingChunkMetaData(uc));
        }
        // The field always ends up a non-null array of exactly the decoded length, possibly empty.
        chunks = _list_chunks.toArray(new M_ProgrammingChunkMetaData[_list_chunks.size()]);

    }
}
