/*
 * Stores a Swing document's characters in a StringBuffer and normalizes the whole text with a
 * RangedNormalizer after each insert and remove. Each Position handed out is a StickyPosition over
 * a Marker kept in a list. Every change shifts those markers by the net length change, including
 * any growth or shrinkage caused by normalization. Each mutation returns an undoable edit that can
 * replay only when normalization left the text unchanged.
 */
package com.wm.g11n.ui;

import com.wm.g11n.util.RangedNormalizer;

import java.util.Vector;

import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

/**
 * NormalizedContent is an implementation of {@link javax.swing.text.AbstractDocument.Content 
 * AbstractDocument.Content} which performs the normalization.
 *
 */
public class NormalizedContent implements AbstractDocument.Content
{

  /**
   * The performer of the actual string normalization on the contents.
   */
  private RangedNormalizer normalizer;

  /**
   * Starts as a single newline, so an empty document has length 1 and positions up to 1 are valid.
   */
  private StringBuffer backingStore;
  /**
   * Marker objects for the positions handed out; rebuilt on each change without markers flagged as
   * deleted.
   */
  private Vector positions;
  
  public NormalizedContent()
  {
    normalizer = new RangedNormalizer();
    backingStore = new StringBuffer("\n");
    positions = new Vector();
  }
  
  /**
   * The new normalizer applies from the next insert or remove; the existing text is not normalized
   * again here.
   */
  public void setNormalizer(RangedNormalizer norm)
  {
    normalizer = norm;
  }

  public void getChars(int start, int len, Segment segment)
      throws BadLocationException 
  {
    if (start > length()) {
      throw new BadLocationException("", start);
    }
    if ((start+len) > length()) {
      throw new BadLocationException("", start + len);
    }
    // Each call copies the whole buffer into a new array and points the segment at the requested
    // range inside it.
    char [] carray = backingStore.toString().toCharArray();
    segment.array  = carray;
    segment.offset = start;
    segment.count  = len;
  }

  public Position createPosition(int location) throws BadLocationException 
  {
    // Offsets 0 through length() inclusive are accepted, so a position can sit after the final
    // newline.
    if (location >= 0 && location <= this.length()){
      final Marker m = new Marker(location);
      positions.add(m);
      return new StickyPosition(m);
    } else {
      throw new BadLocationException("", location);
    }
  }

  public String getString(int start, int len) throws BadLocationException {

    if ((start > length()) || ((start + len) > length())) {
      throw new BadLocationException("", start);
    }
    if (start < 0 || len < 0) {
      throw new BadLocationException("", start);
    }
    return backingStore.substring(start, (start + len));
  }

  public int length() {
    return backingStore.length();
  }

  public UndoableEdit remove(int start, int length) 
      throws BadLocationException {
    /* bounds checks */
    boolean normalized = false;
    String deletedChunk = null;
    if (start < 0 || start > length()) {
      throw new BadLocationException("", start);
    }
    if ((start + length) > length()) {
      throw new BadLocationException("", start + length);
    }

    // The removed text is captured before deletion so that the edit can insert it again on undo.
    deletedChunk = backingStore.substring(start, (start + length));
    backingStore.delete(start, (start+length));
    /* normalize test */
    String pre  = backingStore.toString();
    String post = normalizer.normalize(pre);
    if (post.equals(pre)) {
      updateMarkers(start, (0 - length));
    } else {
      backingStore = new StringBuffer(post);
      normalized = true;
      // The marker shift becomes the net loss. Example: removing 1 character while normalization
      // shortens the rest by 1 gives post - pre = -1, so length becomes 2 and later markers move
      // back 2.
      length -= post.length() - pre.length();
      updateMarkers(start, (0 - length));
    }
    // The edit records the requested range; a true normalized flag makes it refuse undo and redo.
    return new NormalizingRemoveEdit(this, start, deletedChunk, normalized);
  }

  public UndoableEdit insertString(int start, String str)
  throws BadLocationException {

    /* bounds check */
    boolean normalized = false;
      if ((start > length()) || (start < 0)) {
      throw new BadLocationException("", start);
    }
    /* insert chunk */
    backingStore.insert(start, str);
    int insertLen = str.length();

    /* normalize test */
    String pre  = backingStore.toString();
    String post = normalizer.normalize(pre);

    if (post.equals(pre)) {
      updateMarkers(start, insertLen);
    } else {
      backingStore = new StringBuffer(post);
      normalized = true;
      // Example: inserting 2 characters that normalization merges into 1 gives post - pre = -1, so
      // insertLen becomes 1 and later markers move forward by 1.
      insertLen += post.length() - pre.length();
      updateMarkers(start, insertLen);
    }
    // The edit is undoable only when normalization left the text unchanged; insertLen is the net
    // length change that getActualLength reports.
    return new NormalizingInsertEdit(this, start, str, !normalized, insertLen);
  }

  /**
   * Moves each non-deleted marker lying after start by adjustment, then rebuilds positions from
   * those markers. A marker exactly at start never moves, so a position at the insertion point
   * stays in front of inserted text. A marker inside a removed range is pulled back to start.
   * Example: with start 5 and adjustment -4, a marker at 7 would land on 3, below start, so it
   * goes to 5; a marker at 12 moves to 8.
   */
  private void updateMarkers(int start, int adjustment) {
    int x;
    Marker [] m = new Marker[positions.size()];
    positions.copyInto(m);
    positions = new Vector();

    for (x = 0; x < m.length; x++){
      if(!m[x].isDeleted()){
        if(m[x].needsUpdate(start)) {
          if (adjustment < 0 && m[x].getOffset() + adjustment < start) {
            m[x].update(start - m[x].getOffset());
          } else {
            m[x].update(adjustment);
          }
        }
        positions.add(m[x]);
      }
    }
  }

  /**
   * Undo removes length characters (the original insert size) at offset, and redo inserts the
   * string again. Both go through the content, so they normalize and shift markers like any other
   * change, and the edit they return is dropped.
   */
  static public class NormalizingInsertEdit extends AbstractUndoableEdit
  {
    public int offset;
    public int length;
    public int actualLength;
    final private NormalizedContent content;
    private String string;
    private boolean canUndo;

    protected NormalizingInsertEdit(NormalizedContent content, int offset, String str, boolean undoable,
    int actualLen) {
      super();
      this.content = content;
      canUndo = false;
      canUndo = undoable;
      this.offset = offset;
      string = str;
      length = str.length();
      actualLength = actualLen;
    }

    public void undo() throws CannotUndoException {
      if (canUndo) {
        try {
          content.remove(offset, length);
        } catch (BadLocationException ble) {
          CannotUndoException e = new CannotUndoException();
          e.fillInStackTrace();
          throw e;
        }
      }
      else  {
        throw new CannotUndoException();
      }
    }
    public int getActualLength() {
      return actualLength;
    }

    public void redo() throws CannotRedoException {
      if (canUndo) {
        try {
          content.insertString(offset, string);
        } catch (BadLocationException ble) {
          CannotRedoException e = new CannotRedoException();
          e.fillInStackTrace();
          throw e;
        }
      }
      else {
        throw new CannotRedoException();
      }
    }
  }

  /**
   * Undo inserts the saved text at offset again, and redo removes the same range again; both throw
   * when normalization had changed the text after the removal.
   */
  static class NormalizingRemoveEdit extends AbstractUndoableEdit
  {
    final private NormalizedContent content;
    private int offset;
    private int length;
    private String string;
    private boolean cannotUndo;
    protected NormalizingRemoveEdit(NormalizedContent content, int offset, String str, boolean normed) {
      super();
      this.content = content;
      this.offset = offset;
      this.string = str;
      length = str.length();
      cannotUndo = normed;
    }
    public void undo() throws CannotUndoException
    {
      if (cannotUndo) {
        throw new CannotUndoException();
      }
      try {
        content.insertString(offset, string);
      } catch (BadLocationException ble) {
        CannotUndoException e = new CannotUndoException();
        e.fillInStackTrace();
        throw e;
      }
    }

    public void redo() throws CannotRedoException
    {
      if (cannotUndo) {
        throw new CannotRedoException();
      }
      try {
        content.remove(offset, length);
      } catch (BadLocationException ble) {
        CannotRedoException e = new CannotRedoException();
        e.fillInStackTrace();
        throw e;
      }
    }
  }

  /**
   * A position that follows its marker as the content changes.
   */
  final class StickyPosition implements Position
  {
    /**
     * A marker pointing to the location where this position is anchored.
     */
    Marker mark;

    StickyPosition(Marker mark) {
      this.mark = mark;
    }

    public final int getOffset() {
      return mark.getOffset();
    }

    /**
     * Once the position is garbage collected, its marker is flagged, and the next updateMarkers
     * leaves it out.
     */
    protected void finalize() throws Throwable {
      mark.setDeleted();
    }
    public String toString() {
      return Integer.toString(getOffset());
    }
  }

/**
 * Marker is an internal class which informs StickyPosition where the position is relative the 
 * content on which it's based. It gets adjusted on every insert or remove from the content.
 */

  class Marker {
    int offset = 0;
    boolean deleted = false;

    public Marker(int loc){
      offset = loc;
    }

    public boolean needsUpdate(int posChanged) {
      // Only markers strictly after the change point move; a marker exactly at the change point
      // keeps its offset.
      if (posChanged < offset) {
        return true;
      }
      return false;
    }

    public void update(int moveMarkerBy){
      // Offsets are clamped at 0, so they never go negative.
      if ((moveMarkerBy + offset) < 0) {
        offset = 0;
      } else {
        offset += moveMarkerBy;
      }
    }
    public void setDeleted() {
      deleted = true;
    }
    public boolean isDeleted() {
      return deleted;
    }
    public int getOffset() {
      return offset;
    }
  }
}
