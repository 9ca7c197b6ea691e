package com.wm.g11n.text;

import java.awt.FontMetrics;
import java.text.BreakIterator;
import java.util.Locale;
import java.util.Vector;

import javax.swing.event.DocumentEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.GapContent;
import javax.swing.text.StyleConstants;

/*
 A plain text document whose line elements follow the word-wrapped
 lines for a given pixel width and font.
*/

public
class LineWrappedDocument 
    extends AbstractDocument {

    protected boolean debug = false;
    protected Locale m_Locale=null;
    protected int m_nWidth;
    protected FontMetrics m_FontMetrics;
    protected int m_nTabSize=0;
    protected int m_nTabBase=0;
    protected boolean m_bForceTrimLongStrings=true;

    /**
     * The root element holding one leaf per wrapped line.
     */
    private AbstractElement defaultRoot;

    /**
     * Constructs a plain text document.  A default model using
     * <code>GapContent</code> is constructed and set.
     */
    public LineWrappedDocument() {
        this(new GapContent());
    }

    /**
     * Constructs a plain text document.  A default root element is created,
     * and the tab size set to 8.
     *
     * @param c  the container for the content
     */
    public LineWrappedDocument(Content c) {
        super(c);
        // The key is the string "tabSize", which setWrappingParams reads back.
        putProperty( ((Object)javax.swing.text.PlainDocument.tabSizeAttribute), new Integer(8) );
        defaultRoot = createDefaultRoot();
    }

    public void setLocale(Locale p_Locale) {
      m_Locale = p_Locale;
    }

    public Locale getLocale() {
      return m_Locale;
    }

    public void setWrappingParams(int p_nWidth, FontMetrics p_FontMetrics, boolean p_bForceTrimLongStrings ) {
        m_nWidth = p_nWidth;
        m_FontMetrics = p_FontMetrics;
        m_bForceTrimLongStrings = p_bForceTrimLongStrings;
        
        Integer i = (Integer) getProperty("tabSize");
        int size = i != null ? i.intValue() : 8;
        // The tab width in pixels is the tab size times the width of 'm'; for example, 8 tabs with
        // a 7-pixel 'm' give 56.
        m_nTabSize = size * p_FontMetrics.charWidth( 'm');
    }

    public int getWidth()
    {
        return m_nWidth;
    }
    public void setWidth(int newSize)
    {
        if(newSize<0) throw new IllegalArgumentException();
        m_nWidth = newSize;
        remapLines();
    }

    /**
     * Gets the default root element.
     *
     * @return the root
     * @see Document#getDefaultRootElement
     */
    public Element getDefaultRootElement() {
        return defaultRoot;
    }

    /**
     * Creates the root element to be used to represent the
     * default document structure.
     *
     * @return the element base
     */
    protected AbstractElement createDefaultRoot() {
        // The root starts with a single leaf covering [0,1), matching the implicit trailing
        // newline in an empty AbstractDocument content.
        BranchElement map = (BranchElement) createBranchElement(null,null);

        Element line =
            createLeafElement(map, null, 0, 1);
        Element[] lines = new Element[1];
        lines[0] = line;
        map.replace(0, 0, lines);
        return map;
    }


    /**
     * Returns the paragraph element for a position in the document.
     *
     * @param pos the character position >= 0
     * @return the element
     */
    public Element getParagraphElement(int pos) {
        Element lineMap = getDefaultRootElement();
        return lineMap.getElement(lineMap.getElementIndex(pos));
    }


    /**
     * Inserts some content into the document.
     *
     * @param offs the starting offset >= 0
     * @param str the string to insert; does nothing with null/empty strings
     * @param a the attributes for the inserted content
     * @exception BadLocationException the given insert position is not a valid
     *   position within the document
     */
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        super.insertString(offs,str,a);
    }

    /**
     * Update the map to reflect the text inserted.  This is implemented
     * to rebuild the map.
     *
     * @param chng  the change event describing the edit
     * @param attr  the attributes
     * @see DocumentEvent
     */
    protected void insertUpdate(DefaultDocumentEvent chng, AttributeSet attr) {
	// The line map is rebuilt before the superclass update so that listeners see the new element
	// structure.
	remapLines(chng);
	if(isComposedTextAttributeDefined(attr)) {
	   insertComposedTextUpdate(chng, attr);
	}
	super.insertUpdate(chng, attr);
    }

    /**
     * Update the map to reflect the text removed.  This is implemented
     * to rebuild the map.
     *
     * @param chng  the change event describing the edit
     * @see DocumentEvent
     */
    protected void removeUpdate(DefaultDocumentEvent chng) {
	// The remap runs while the removed text is still in the content, which is why remapLines cuts
	// it out of the string and shifts offsets by the length.
	remapLines(chng);
	super.removeUpdate(chng);

    }

    private void insertComposedTextUpdate(DefaultDocumentEvent chng, AttributeSet attr) {
	// The added vector is shared with remapLines, and both clear it before use, so the two must
	// never overlap.
	added.removeAllElements();
	BranchElement lineMap = (BranchElement) getDefaultRootElement();
	int offset = chng.getOffset();
	int length = chng.getLength();
	int index = lineMap.getElementIndex(offset);
	Element elem = lineMap.getElement(index);
	int elemStart = elem.getStartOffset();
	int elemEnd   = elem.getEndOffset();

	BranchElement[] abelem = new BranchElement[1];
	abelem[0] = (BranchElement)createBranchElement(lineMap, null);
	Element[] relem = new Element[1];
	relem[0] = elem;

	if(elemStart != offset)
            added.addElement(createLeafElement(abelem[0], null, elemStart, offset));

        added.addElement(createLeafElement(abelem[0], attr, offset, offset+length));

	if(elemEnd != offset+length)
            added.addElement(createLeafElement(abelem[0], null, offset+length, elemEnd));
        Element[] alelem = new Element[added.size()];
        added.copyInto(alelem);

	ElementEdit ee = new ElementEdit(lineMap, index, relem, abelem);
	chng.addEdit(ee);
	// The edit is recorded before the replace; undo depends on relem holding the old element.
	abelem[0].replace(0,0,alelem);
	lineMap.replace(index,1,abelem);
    }


    // Finds where a line beginning at start has to be cut to fit
    // within width pixels; stops early at a newline.

    private int getForcePosition(FontMetrics fm, String s, int start, int width) {

	int endex   = start;
	int nextX   = 0;
	int i       = start;

	while( nextX<width ) {
	    // i is incremented before charAt, so the character at start itself is never measured; a
	    // run that reaches the end of s throws StringIndexOutOfBoundsException.
	    endex = i++;

	    if( s.charAt(i)=='\t' ) {
	        nextX = (int) nextTabStop(nextX, i);
		continue;
	    }
	    if( s.charAt(i) == '\n')return i;
            nextX+=fm.charWidth(s.charAt(i));
	}
        return endex;
    }


    /**
     * Rebuilds the map.
     */
    public void remapLines() {
        try {
            writeLock();
            // The event spans the whole content at offset 0, so the rebuild starts from the first
            // line.
            DefaultDocumentEvent chng = new DefaultDocumentEvent(0, getContent().length(), DocumentEvent.EventType.CHANGE);
            remapLines(chng);
        } catch (Exception e) {
        } finally {
	    writeUnlock();
        }
    }

    /**
     * Rebuilds the map from the line containing the change onwards.
     */

    public void remapLines(DefaultDocumentEvent chng) {

try {

        boolean remove = (chng.getType() == DocumentEvent.EventType.REMOVE);

        added.removeAllElements();
        removed.removeAllElements();

        BranchElement lineMap = (BranchElement) getDefaultRootElement();
        int chngoffset = chng.getOffset();
        chng.getLength();
        // Only lines from the one containing the change onwards are rebuilt; earlier lines keep
        // their elements.
        int index = lineMap.getElementIndex( chngoffset );
        Element rmCandidate = lineMap.getElement( index );
        int offset = rmCandidate.getStartOffset();
        AbstractDocument.Content content = getContent();

            String str = null;

            try {
                str = content.getString( offset, content.length()
                                            - offset );

                // On a removal the removed text is still in the content,
                // so cut it out of the fetched string

                if( remove ) {

                    // For example, with the line starting at 10 and 3 chars removed at 15, this
                    // keeps str[0,5) and str[8,…).
                    str = str.substring(
                        0, chng.getOffset() - offset )
                        + str.substring( chng.getOffset() - offset + chng.getLength() );

                              }
            } catch( Exception ignored ) {}

            // added is going to be set as the children
            // of the new paragraph

            if( 0 == m_nWidth ) {
                // No width: break on newlines only
                
                addLines(str, lineMap, 0, str.length(),
                            offset, remove, chng.getLength());

            } else {

              if (m_nWidth < 0) throw new IllegalArgumentException();

              BreakIterator bi = BreakIterator.getLineInstance( (m_Locale!=null)?(m_Locale):(Locale.getDefault()) );

              // The width is measured up to length-1, leaving out the final character, which is
              // normally the trailing newline.
              boolean isbroken = ( getTabbedTextWidth(  str, m_FontMetrics, 0, 0, str.length() - 1 ) >= m_nWidth ) ;

              if( !isbroken) {
                  // Everything fits: break on newlines only
                  addLines( str, lineMap, 0, str.length(),
                        offset, remove, chng.getLength() );
                } else {
                  bi.setText(str);
                  int start = bi.first(),
                    end = bi.next(), lastKnown = end,
                    prevSize = getTabbedTextWidth(  str, m_FontMetrics, 0, start, end ), size;

                  while( end != BreakIterator.DONE )
                  {
                     size = getTabbedTextWidth(  str, m_FontMetrics, 0, start, end );

                    if( size > m_nWidth )
                    {

                         // This applies only when even the previous break segment overflowed,
                         // meaning a single word is wider than the line.
                         if( prevSize > m_nWidth && m_bForceTrimLongStrings )
                         {
                           lastKnown = getForcePosition( m_FontMetrics, str, start, m_nWidth );
                           if( lastKnown <= start ) lastKnown = start + 1;
                         }

                         // A newline before the break point ends the line there.

                         int q = str.indexOf( '\n', start );
                         // q is the first newline from start, so lastKnown becomes the position
                         // just after it; q>0 ignores a newline at index 0.
                         if( q > 0 && q < lastKnown ) lastKnown = q+1;

                         added.addElement(
                            createLeafElement( lineMap, null,
                                start + offset +
                                    ( (  start !=0 && remove ) ? chng.getLength() : 0 ),
                                    lastKnown + offset +
                                        ( !remove ? 0 : chng.getLength() )
                            ) );
                       // The loop does not advance end here, so the same segment is measured again
                       // from the new start.
                       start = lastKnown;
                       lastKnown = end;

                    } else {
                       lastKnown = end ;
                       end = bi.next();
                    }
                    prevSize   = size;
                  }

                  // Force-break whatever still does not fit

                  while( getTabbedTextWidth(  str, m_FontMetrics, 0, start, str.length()-1 ) > m_nWidth && m_bForceTrimLongStrings )
                  {
                      lastKnown = getForcePosition( m_FontMetrics, str, start, m_nWidth );
                      if( lastKnown <= start ) lastKnown = start + 1;
                      addLines( str, lineMap, start, lastKnown,
                            offset, remove, chng.getLength());
                      start = lastKnown;
                  }

                  // Add any remaining text
                  if (start < str.length() ){
                    addLines(str, lineMap, start, str.length(),
                           offset, remove, chng.getLength());
                 }
              }
            }

	      Element[] aelems;
              if( added.size() > 0) {
                  aelems = new Element [added.size()];
	          added.copyInto(aelems);
              } else {                
	          aelems = new Element [1];              
                  aelems[1] = createLeafElement( lineMap, null,
                                            0,
                                            str.length()
                            );
              }

              // Every old line from index to the end is replaced, so the new elements have to
              // cover the rest of the document.
              for( int i = index ; i < lineMap.getElementCount() ; i ++ )
                removed.add( lineMap.getElement( i ) );

                Element [] relems = new Element[removed.size()];
                removed.copyInto( relems );

              ElementEdit ee = new ElementEdit( lineMap, index, relems, aelems );
	      chng.addEdit(ee);
              lineMap.replace(index, relems.length, aelems);

	      return;
} catch (Exception e) {

	e.printStackTrace();

}

    }


    public int getRows() {
        
            BranchElement lineMap = (BranchElement) getDefaultRootElement();
            return lineMap.getElementCount();

    }


    // Adds one leaf per newline-terminated line in [start, end), plus the rest.
    protected void addLines(String str, BranchElement p_linemap,
            int p_nStartOffset, int p_nEndOffset, int p_contentOffset,
                                    boolean remove, int gapsize) {

        char c = '\0';
        int lim = p_nStartOffset;
        for( int i=p_nStartOffset; i < p_nEndOffset; i++ ){

          c =  str.charAt(i) ;
            if( c == '\n' )
            {
                int col = i+1;
                added.addElement(
                    createLeafElement( p_linemap, null,
                        lim + p_contentOffset +
                            ( (  lim !=0 && remove ) ? gapsize : 0 ),
                                col + p_contentOffset +
                                    ( !remove ? 0 : gapsize )
                    ) );
	        lim=col;
            }
        }
        if (lim < p_nEndOffset ){
            added.addElement( 
                createLeafElement( p_linemap, null,
                    lim + p_contentOffset +
                        ( (  lim !=0 && remove ) ? gapsize : 0 ),
                            p_nEndOffset + p_contentOffset +
                                ( !remove ? 0 : gapsize )
                ) );
        }
    }



    /**
     * Returns true if the element carries composed text.
     *
     * @param elem the element
     * @return true if composed text
     */
    static boolean isComposedTextElement(Element elem) {

	AttributeSet as = elem.getAttributes();
	return isComposedTextAttributeDefined(as);
    }

    /**
     * Returns true if the specified AttributeSet has
     * the composed text attribute defined.
     *
     * @param as the attribute set
     * @return true if attribute defined
     */
    static boolean isComposedTextAttributeDefined(AttributeSet as) {

	if((as != null) && (as.isDefined(StyleConstants.ComposedTextAttribute))) {
	    return true;
	}
	return false;
    }

    public float nextTabStop(float x, int tabOffset) {
       
        // The tab stops are multiples of m_nTabSize from m_nTabBase; for example, with a size of
        // 56 and x=60, the next stop is 112. A size of 0 causes a divide by zero.
        int ntabs = (((int) x) - m_nTabBase) / m_nTabSize;
        return m_nTabBase + ((ntabs + 1) * m_nTabSize); 

    }

    public final int getTabbedTextWidth(String s, FontMetrics metrics, int x, int startOffset, int endOffset) {
        int nextX = x;

        if (s == null || s.length() == 0) return 0;

        for (int i = startOffset; i < endOffset; i++) {          
            if (s.charAt(i) == '\t') { 
                // startOffset+i is passed along, but nextTabStop does not use it.
                nextX = (int) nextTabStop(nextX, startOffset + i);
            } else if (s.charAt(i) == '\n') {
                // newlines take no width
            } else {
                nextX += metrics.charWidth(s.charAt(i));            
            }
        }        
        // The result is the width relative to x, not an absolute position.
        return nextX - x; 
    }

  private Vector added = new Vector();
  private Vector removed = new Vector();
 
}
