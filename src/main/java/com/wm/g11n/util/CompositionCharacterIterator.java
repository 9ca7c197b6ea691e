package com.wm.g11n.util;

import com.wm.g11n.util.data.CCIData;

import java.text.CharacterIterator;

/**
 * This class implements an expanded version of the <tt>CharacterIterator</tt>
 * interface.
 * <p>
 * In addition to the basic <tt>CharacterIterator</tt> functions, it also
 * implements character composition properties which are taken from the
 * <tt>CCIData</tt> data pack found in the <tt>com.wm.g11n.util.data</tt>
 * package.
 * <p>
 * A <tt>CharacterIterator</tt> is said to reference a sequence of characters and a
 * "position" in that sequence.  The position is called the <i>index</i> of the
 * <tt>CharacterIterator</tt>.
 * <p>
 * A <tt>CharacterIterator</tt>'s range of characters starts at a particular
 * index, called its beginning index, and ends just before a particular index,
 * called its ending index.<br>Thus a range of an iterator over the
 * characters "bcd" looks like this:
 * <blockquote><pre>
 *              String:          b c d
 *      Beginning index: 0             ^   (begin)
 *                                     |
 *                                     |   (current)
 *        Ending index: 3              ^   (end)
 * </pre></blockquote>
 * <p>
 *
 */
public class CompositionCharacterIterator
    implements CharacterIterator
{
//////////////////////////////////////////////////////////////////////
// Data Fields
//////////////////////////////////////////////////////////////////////
    /**
     * The CCI data pack used for composition handling.
     */
    private static final CCIData cci = new CCIData();

    /**
     * The range is begin to end with begin <= pos <= end; every method that moves pos must keep it
     * there, since setIndex rejects anything outside.
     */
    private String text;
    private int begin;
    private int end;
    private int pos;
    private int firstCompIndex;
    private int firstCompatIndex;

//////////////////////////////////////////////////////////////////////
// New Methods
//////////////////////////////////////////////////////////////////////
    /**
     * Get the first composition-able character index on the line
     */
    public int getFirstCompIndex()
    {
        // The caller's position is saved and restored so this query leaves the iterator where it
        // was.
        int temp = getIndex();
        first();
        // The scan starts after first(), so a qualifying character at the beginning index itself
        // is never reported here.
        firstCompIndex = nextCompatIndex();
        setIndex(temp);
        return firstCompIndex;
    }

    /**
     * Get the next comp character
     * @return the next comp character or '\\uFFFF' when end is reached
     */
    public char nextCompat()
    {
        int loc = nextCompatIndex();
        if (loc != DONE)
        {
            setIndex(loc);
            return current();
        }
        else
            return DONE;
    }

    /**
     * Get the normalization class of the current character
     * @return the normalization class of the current character
     */
    public int getCurrentCompatClass()
    {
        return cci.getNormValue(current());
    }

    /**
     * Get the index of the next compatible composition
     * @return the index, or DONE (as an int) when none is found
     */
    public int nextCompatIndex()
    {
        // This is a pure lookahead: every exit restores the starting index, so callers must call
        // setIndex themselves to move.
        int start = getIndex();
        char x = current();
        while (true)
        {
            // At the end index next() would only return DONE, so this stops the search before
            // stepping further.
            if (pos >= end)
            {
                setIndex(start);
                return DONE;
            }
            // The search starts at the character after the current one, so the current character
            // is never a match.
            x = next();
            if (x == DONE) {
                setIndex(start);
                return DONE;
            }
            int cclass = cci.getNormValue(x);
            // we have found our next normalized class
            if (cclass > 1)
            {
                // The match index is captured before the position is restored, since restoring
                // overwrites pos.
                int cpos = pos;
                setIndex(start);
                return cpos;
            }
        }
    }

    /**
     * Get the next compatible substring
     */
    public String nextCompatSequence()
    {
        // When no match exists loc is DONE, and null is returned without moving the index.
        int loc = nextCompatIndex();
        if (loc == DONE)
            return null;
        setIndex(loc);
        // Both bounds are computed around the match, so the substring covers the combining run the
        // match sits in.
        int start = getCurrentCompStart();
        int end = getCurrentCompEnd();
        return getText().substring(start, end);
    }

    /**
     * Get the index of the start of the current composition
     */
    public int getCurrentCompStart()
    {
        // Walks backward from the current index until a character with combining value 0 is found;
        // the position is restored on every exit.
        int start = getIndex();
        int counter = start;
        char x = current();
        // The loop stops once counter reaches begin, so the character at the beginning index is
        // never tested and begin is returned instead.
        for ( ;counter > begin; counter--)
        {
            if (x == DONE)
            {
                setIndex(start);
                return begin;
            }
            int cclass = cci.getCombValue(x);
            // we have found a non-combining character
            if (cclass == 0)
            {
                setIndex(start);
                return counter;
            }
            // previous() returns DONE only at the beginning index, which the loop bound already
            // prevents, so the DONE check above covers the case where current() started at the end
            // index.
            x = previous();
        }
        setIndex(start);
        return getBeginIndex();
    }

    /**
     * Get the class STRING for the passed CCI class
     */
    public String getClassString(int cpat_class)
    {
        return cci.getClass(cpat_class);
    }

    /**
     * Get the class TYPE for the passed CCI class
     */
    public String getClassType(int cpat_class)
    {
        return cci.getClassType(cpat_class);
    }

    /**
     * Get an array of all available class types
     */
    public String[] getAvailableClassTypes()
    {
        return cci.getAvailableClassTypes();
    }

    /**
     * Get the index of the end of the current composition
     */
    public int getCurrentCompEnd()
    {
        // Walks forward from the current index; the index of the first character with combining
        // value 0 is the exclusive end of the run.
        int start = getIndex();
        int index = start;
        char x = current();
        // The local counter runs in step with next(), so it always names the index of x.
        for (int counter = start; counter < end; counter++)
        {
            if (x == DONE)
            {
                // DONE here means the walk began at the end index, so the end index is returned.
                setIndex(start);
                return end;
            }
            int cclass = cci.getCombValue(x);
            // we have found a non-combining character
            if (cclass == 0)
            {
                setIndex(start);
                return counter;
            }
            x = next();
        }
        setIndex(start);
        return getEndIndex();
    }

    /**
     * Get the first compatible character index
     */
    public int getFirstCompatIndex()
    {
        // pos is assigned directly instead of through setIndex so the scan skips range checks; it
        // is restored before returning.
        int start = pos;
        // -1 signals that no character with a normalization value above 1 exists.
        firstCompatIndex = -1;
        int x = 0;
        // The scan starts at 0 rather than begin, so for a subrange the indexes below begin are
        // read through current(), which returns DONE for them.
        for ( ; x < end; x++)
        {
            pos = x;
            if (cci.getNormValue(current()) > 1)
            {
                firstCompatIndex = x;
                break;
            }
        }
        pos = start;
        return firstCompatIndex;
    }

    /**
     * Move to the first compatible character and return it
     * @return the first compatible character or DONE if there is none
     */
    public char firstCompat()
    {
        int newpos = getFirstCompatIndex();
        if (newpos < 0) {
            return CharacterIterator.DONE;
        }
        // The index is computed a second time; both calls give the same result because the first
        // restores pos.
        setIndex(getFirstCompatIndex());
        return current();
    }

    /**
     * Return the current text used for this iterator
     * @return the string being iterated over
     */
    public String getText()
    {
        return text;
    }

//////////////////////////////////////////////////////////////////////
// Constructors
//////////////////////////////////////////////////////////////////////
    /**
     * Constructs an iterator with an initial index of 0.
     */
    public CompositionCharacterIterator(String text)
    {
        this(text, 0);
    }

    /**
     * Constructs an iterator with the given initial index.
     * @param text the given string
     * @param pos the initial index
     */
    public CompositionCharacterIterator(String text, int pos)
    {
        // The full string is the range, so pos must lie between 0 and text.length().
        this(text, 0, text.length(), pos);
    }

    /**
     * Constructs an iterator over the given range of the given string,
     * with the index initially set to the given position.
     * @param text the character string to iterate over
     * @param begin the index of the first character
     * @param end the index of the character following the last character
     * @param pos the initial index
     */
    public CompositionCharacterIterator(String text, int begin, int end, int pos)
    {
        if (text == null)
            throw new NullPointerException();
        this.text = text;
        // Checked in this order, a negative begin or an end past the text is rejected before pos
        // is examined.
        if (begin < 0 || begin > end || end > text.length())
            throw new IllegalArgumentException("Invalid substring range");
        if (pos < begin || pos > end)
            throw new IllegalArgumentException("Invalid position");
        this.begin = begin;
        this.end = end;
        this.pos = pos;
    }

//////////////////////////////////////////////////////////////////////
// Public Methods
//////////////////////////////////////////////////////////////////////
    /**
     * Reset this iterator to point to a new string.
     * @param text the new string to iterate over
     */
    public void setText(String text)
    {
        if (text == null)
            throw new NullPointerException();
        this.text = text;
        begin = 0;
        end = text.length();
        pos = 0;
    }

    /**
     * Set the position to getBeginIndex() and return
     * the character at that position.
     * @return the first character in the text.
     * @see #getBeginIndex
     */
    public char first()
    {
        pos = begin;
        return current();
    }

    /**
     * Set the position to getEndIndex()-1 and return the
     * character at that position. If the beginning index and ending index are
     * the same, then return the end character as described in the
     * {@link java.text.CharacterIterator#current()} method.
     * @return the last character in the text.
     * @see #getEndIndex
     */
    public char last()
    {
        // For an empty range end - 1 would fall below begin, so pos stays at end and current()
        // returns DONE.
        if (end != begin)
            pos = end - 1;
        else
            pos = end;
        return current();
    }

    /**
     * Set the position to the specified position in the text and return the
     * character at that position.
     * @param p the position within the text.  Valid values range from
     *          getBeginIndex() to getEndIndex().  An IllegalArgumentException
     *          is thrown if an invalid value is supplied.
     * @return the character at the specified position or
     *         {@link CharacterIterator#DONE} if the specified position is equal
     *         to getEndIndex().
     */
    public char setIndex(int p)
    {
        if (p < begin || p > end)
            throw new IllegalArgumentException("Invalid index");
        pos = p;
        return current();
    }

    /**
     * Get the character at the current position.
     * @return the character at the current position or DONE if the current
     *         position is equal to the end index.
     */
    public char current()
    {
        if (pos >= begin && pos < end)
            return text.charAt(pos);
        else
            return DONE;
    }

    /**
     * Increment the iterator's index by one and return the character at the new
     * index position; return DONE if the new position is off the end of the text represented by this iterator.
     * @return the character at the new position.
     */
    public char next()
    {
        // Stepping onto end - 1 still returns a character; moving past it parks pos at end and
        // returns DONE.
        if (pos < end - 1)
            return text.charAt(++pos);
        else
        {
            pos = end;
            return DONE;
        }
    }

    /**
     * Decrement the iterator's index by one and return the character at the new index
     * position.
     *
     * @return the character at the new position or DONE if the current position is equal to getBeginIndex().
     */
    public char previous()
    {
        // At the beginning index the position is left unchanged and DONE is returned.
        if (pos > begin)
            return text.charAt(--pos);
        else
            return CharacterIterator.DONE;
    }

    /**
     * Return the start index of the text.
     * @return the index at which this iterator's text begins.
     */
    public int getBeginIndex()
    {
        return begin;
    }

    /**
     * Return the end index of the text.  This index is the index of the
     * first character following the end of the text.
     * @return the index after the last character in this iterator's text.
     */
    public int getEndIndex()
    {
        return end;
    }

    /**
     * Return the current index.
     * @return the current index.
     */
    public int getIndex()
    {
        return pos;
    }

    /**
     * Compare two <tt>CompositionCharacterIterators</tt> for equality.
     * They are equal if they are iterating over the same underlying text,
     * and have the same start/end points and position.
     */
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;

        if (!(obj instanceof CompositionCharacterIterator))
            return false;

        CompositionCharacterIterator that = (CompositionCharacterIterator) obj;

        // Comparing hash codes first lets most unequal iterators be rejected without comparing the
        // text.
        if (this.hashCode() != that.hashCode())
            return false;
        if (!this.text.equals(that.text))
            return false;
        if (this.pos != that.pos || this.begin != that.begin || this.end != that.end)
            return false;

        return true;
    }

    /**
     * Generate a hash code.
     */
    public int hashCode()
    {
        // XOR of the indexes can coincide for different ranges, for example pos 1, begin 2, end 3
        // and pos 3, begin 2, end 1 give the same value; equals still checks each field.
        return text.hashCode() ^ pos ^ begin ^ end;
    }

    /**
     * Creates a copy of this iterator, the position of which is unchanged by
     * this <tt>clone</tt> operation.
     * @return A copy of this iterator.
     */
    public Object clone()
    {
        try {
            // The shallow copy shares the text string, which is immutable, and copies the int
            // indexes, so the two iterators move independently.
            CompositionCharacterIterator other = (CompositionCharacterIterator) super.clone();
            return other;
        } catch (CloneNotSupportedException e) {
            // Since we implement Cloneable, this should never happen.
            throw new InternalError();
        }
    }
}
