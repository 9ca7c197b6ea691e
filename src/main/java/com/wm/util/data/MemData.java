package com.wm.util.data;

import com.wm.data.DataException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataHashCursor;
import com.wm.data.IDataIndexCursor;
import com.wm.data.IDataSharedCursor;
import com.wm.data.IDataTreeCursor;
import com.wm.txn.ITransaction;
import com.wm.txn.TransactionException;
import com.wm.util.BasisRuntimeException;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;

/**
 * MemData implements the IData interface in memory.
 *
 */
public abstract class MemData implements IData, Serializable {

  /**
   * Kept fixed so that instances serialized earlier can still be read.
   */
  static final long serialVersionUID =-1671214344935862567L;

  /**
   * The first element in the IData object.
   */
  private Element first;
  /**
   * The last element in the IData object.
   */
  private Element last;
  /**
   * The current number of elements in the IData object.
   */
  private int size;

  /**
   * The index for data larger than hash_min for fast access.
   */
  private transient MemDataIndex index = null;

  /**
   * The size at which to begin indexing this IData object.
   */
  protected int hash_min = 10000;

  /**
   * Set while toString runs, so that a value containing this object again prints a marker instead
   * of recursing without end. It is transient, so a deserialized copy starts with the flag
   * cleared.
   */
  private transient boolean recursed = false;

  /**
   * debug flag
   */
  private final static boolean debug = false;
  /**
   * Creates a new, empty instance of this IData implementation.
   */
  public abstract MemData newInstance();

  /**
   * A new cursor starts at the home position, with no current element. The first next() moves it
   * to the first element.
   */
  public IDataCursor getCursor() {
    return new Cursor(null);
  }
  public IDataSharedCursor getSharedCursor() {
    // The cast relies on getCursor returning this class's own Cursor.
    return new SharedCursor((Cursor)getCursor());
  }
  /**
   * Index, tree and hash cursors are not supported; these three methods always throw.
   */
  public IDataIndexCursor getIndexCursor() {
    throw new BasisRuntimeException("BAC.0001.0033", new String[] { "IDataIndexCursor" });
  }
  public IDataTreeCursor getTreeCursor() {
    throw new BasisRuntimeException("BAC.0001.0033", new String[] { "IDataTreeCursor" });
  }
  public IDataHashCursor getHashCursor() {
    throw new BasisRuntimeException("BAC.0001.0033", new String[] { "IDataHashCursor" });
  }


    /**
     * With the default hash_min of 10000, the index is wanted only from 10001 elements. It is
     * built lazily by Element.next(String) and previous(String), never here.
     */
    private boolean useIndex() {
        return size > hash_min;
    }

    private boolean isIndexed() {
        return index != null;
    }

    private int getHashValue(String key) {
        // scrambled hash of the key; 1 for a null key
        if(key != null)
            return key.hashCode() * 1918469687;
        else
            return 1;
    }

    /**
     * synchronized keeps two threads printing the same object from seeing each other's recursed
     * flag. A nested call on this instance from the same thread still sees the flag and prints the
     * marker.
     */
    public synchronized String toString() {
    	// IData can have a recursive structure
    	if (recursed) {
    		return " {*MemData "+hashCode()+" recursed*} ";
    	}
    	recursed = true;
        Element de = first;
        StringBuffer sb = new StringBuffer();
        sb.append("{MemData:");
        while(de != null) {
            sb.append(de.key);
            sb.append("=");
            sb.append(de.value);
            de = de.next;
            // The separator goes only between pairs, e.g. {MemData:a=1,b=2}; an empty object
            // prints {MemData:}.
            if(de == null)
                break;
            sb.append(",");
        }
        sb.append("}");
    	recursed = false;
        return sb.toString();
    }

    ///////////////////////////////////////////////////////////////
    /////////////////////// inner classes /////////////////////////
    ///////////////////////////////////////////////////////////////

    /**
     * Maintains index of IData elements.
     */
    final class MemDataIndex {

        /**
         * Create a new index on the IData elements starting with first.
         * @params first the first element of the IData object.
         */
        public MemDataIndex(Element first) {
            // Maps each key to a LinkedList of the elements carrying that key, in list order. The
            // walk goes front to back and files each element after its predecessor, so every
            // choice list follows the element list.
            map = new TreeMap();
            if(first != null) {
                insertNew(first);
                for(Element e = first.next; e != null; e = e.next)
                    insertAfter(e.prev, e);
           }
        }

        /**
   * Returns the first Element for the key in the index.
   * @params key the fully qualified key of element being sought.s
   * @return the first element node matching key, otherwise null.
   */
        public Element first(String key) {
            // Returns null when the key has no list. Emptied lists are removed by delete, so
            // getFirst never meets an empty list. The TreeMap uses natural String order, so a null
            // key throws NullPointerException.
            LinkedList l = (LinkedList)map.get(key);
            if(l != null)
                return (Element)l.getFirst();
            else
                return null;
        }

        /**
   * Returns the last element for key in the index
   * @params key the fully qualified key of element being sought
   * @return the last element for key in the index
   */
        public Element last(String key) {
            LinkedList l = (LinkedList)map.get(key);
            if(l != null)
                return (Element)l.getLast();
            else
                return null;
        }

        /**
         * Returns the element next or prev to "current". If this is not found, null is returned.
         * @params current the current element
         * @params snext if true then return the element next, otherwise previous
         */
        public Element seek(Element current, boolean snext) {
            // indexOf compares with equals, which Element does not override, so this finds the
            // exact node. The search is linear in the number of elements sharing the key. Returns
            // null when current is not filed, or is already at that end of its list.
            LinkedList l = (LinkedList)map.get(current.key);
            if(l != null) {
                // check whether current element is in choice list.
                int idx = l.indexOf(current);
                if(idx > -1) {
                    // seek next or previous
                    if(snext)
                        idx++;
                    else
                        idx--;
                    // check bounds and return the element
                    if(idx > -1 && idx < l.size())
                        return (Element)l.get(idx);
                }
            }
            return null;
        }

        /**
         * Delete the specified element from hash bucket.
         * @param e the element being deleted.
         */
        public void delete(Element e) {
            delete(e, null);
        }

        /**
         * Delete the specified element from the index. If the key is not null then the current key
         * in "e" is ignored and key is used to delete from the element from the choice list.
         *
         * @params e the element being deleted
         * @params key the optional key to find the choice list for delete from
         */
        public void delete(Element e, String key) {
            // The explicit key is needed after a rename: e.key already holds the new name, but e
            // is still filed under the old one.
            if(key == null)
                key = e.key;
            LinkedList l = (LinkedList)map.get(key);
            if(l != null) {
                l.remove(e);
                // Dropping emptied lists keeps first and last from calling getFirst or getLast on
                // an empty list, which would throw NoSuchElementException.
                if(l.size() == 0)
                    map.remove(key);
            }
        }

        /**
   * Insert a new Element "e" into the index just after "prev" Element
   * @params prev the previous element, used to position "e" in relation to "prev".
   * @params e the element being inserted.
   */
        public void insertAfter(Element prev, Element e) {
            // Same key as prev: e goes directly after prev in that list, so document order is
            // kept. If prev is not in the list, e goes to the front.
            if(e.keyMatch(prev)) {
                LinkedList l = (LinkedList)map.get(prev.key);
                if(l != null) {
                    int n = l.indexOf(prev);
                    if(n > -1)
                        l.add(n + 1, e);
                    else
                        // did not find prev.
                        l.addFirst(e);
                } else {
                    // no choice list for this key yet
                    insertNew(e);
                }
            } else {
                insert(e);    // keys are different, position the new element among elements with the same key.
            }
        }


        /**
         * Inserts "e" as a new choice in the index.
         */
        private void insertNew(Element e) {
            LinkedList l = new LinkedList();
            l.addFirst(e);
            map.put(e.key, l);
        }

        /**
         * Add element as first element in hash bucket.
         * The element is added as first element for the choice list.
         * @param e the element being added.
         */
        public void addAsFirst(Element e) {
            LinkedList l = (LinkedList)map.get(e.key);
            if(l != null) {
                l.addFirst(e);
            } else {
                insertNew(e);
            }
        }

        /**
         * Add element as last element in hash bucket.
         * The element is added as last element for the choice list.
         * @param e the element being added.
         */
        public void addAsLast(Element e) {
            LinkedList l = (LinkedList)map.get(e.key);
            if(l != null) {
                l.addLast(e);
            } else {
                l = new LinkedList();
                l.addLast(e);
                map.put(e.key, l);
            }
        }

        /**
         * Update/change the key of element to new key in index,
         *
         * @param e the element already carrying its new key
         * @param oldKey the previous key of the element
         */
        public void updateKey(Element e, String oldKey) {
            // verify that e's key has actually changed.
            if(!e.keyMatch(oldKey)) {
                // e's element key has changed, remove the old key and insert
                delete(e, oldKey);
                // insert positions e by walking back through e.prev, so e must still be linked
                // into the element list when it is renamed.
                insert(e);
            }
        }

        /**
   * Inserts "e" as a new choice in the index
   */
        private void insert(Element e) {
            // Walks back from e.prev to the nearest earlier element with the same key and files e
            // right after it. If none is found, e goes to the front. The cost is the distance
            // walked plus a linear indexOf.
            LinkedList l = (LinkedList)map.get(e.key);
            if(l != null) {
                // key exits in the current index, check the previous keys in "e"
                if(l.size() > 0) {
                    // position "e" in correct order found @ "k" in relation to other keys.
                    Element k = e.prev;
                    boolean found = false;
                    while(k != null) {
                        if(k.keyMatch(e)) {
                            // insert "e" after "k" in the choice list.
                            int idx = l.indexOf(k);
                            if(idx > -1) {
                                l.add(idx + 1, e);
                                found = true;
                            }
                            // always stop
                            break;
                        }
                        // continue searching
                        k = k.prev;
                    }
                    if(!found)
                        // did not find any matching preceding element. Add as first.
                        l.addFirst(e);
                } else {
                    l.addFirst(e);
                }
            } else {
                // create a new choice
                insertNew(e);
            }
        }

        /**
   * hash bucket containg the MemData elements
   */
        private TreeMap map;

        /*
   * return String representation of data map
   */
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append(this.getClass().getName());
            sb.append(": ");
            Iterator i = map.values().iterator();
            while(i.hasNext()) {
                sb.append("[");
                LinkedList l = (LinkedList)i.next();
                Iterator i2 = l.iterator();
                while(i2.hasNext()) {
                    sb.append("<");
                    sb.append(i2.next());
                    sb.append("<");
                }
                sb.append("] ");
            }
            return sb.toString();
        }

        /**
         * debug flag
         */
        private final static boolean debug = false;
    }

    /**
    * A node of the doubly linked list holding one key/value pair of the IData object.
    */
    final class Element implements Serializable {

        static final long serialVersionUID =-3811989298497138477L;
        /**
   * Creates an element for the IData object.
   * @params k the key of the new element.
   * @params v the value object of the new element.
   */
        Element(String k, Object v) {
            // The new element is not linked anywhere until addAsFirst, addAsLast or insertAfter
            // places it.
            key = k;
            value = v;
        }

        /**
   * Deletes this element from the list and the index.
   * @return always true
   */
        public boolean delete() {
            // size is the outer MemData count, since Element has no size field of its own.
            // Unlinking moves first or last when this element sits at an end. next is left as it
            // is; Cursor.delete reads it before calling here.
            size--;
            if(prev == null) {
                first = next;
            } else {
                prev.next = next;
            }
            if(next == null) {
                last = prev;
            } else {
                next.prev = prev;
            }
            // The index entry is removed under the element's current key.
            if(isIndexed())
                index.delete(this);
            prev = null;

            return(true);
        }

        /**
         * Inserts the specified Element before this Element.
   * @param key the fully qualified key of the new element.
   * @param value the object of the new element.
   */
        public Element insertBefore(String key, Object value) {
            Element item = new Element(key, value);

            // When this is the first element, prev is null and the new element becomes the new
            // first.
            insertAfter(prev, item);
            return(item);
        }

        /**
   * Inserts the specified Element after this Element.
   * @param key the fully qualified key of the new element.
   * @param value the object of the new element.
   */
        public Element insertAfter(String key, Object value) {
            Element item = new Element(key, value);

            insertAfter(this, item);
            return(item);
        }

        /**
   * Inserts the specified Element after the Element passed in.
   * @param e Element the element to insert the new element after, or null to add it first.
   * @param item Element the new element being added.
   */
        private void insertAfter(Element e, Element item) {
            if(e == null)
                item.addAsFirst();
            else {
                // Appending after the last element goes through addAsLast so that last moves to
                // the new element.
                if(e == last)
                    item.addAsLast();
                else {
                    // A middle insertion updates the index after the links are set. It also
                    // counts size here itself, while addAsFirst and addAsLast count their own.
                    item.next = e.next;
                    item.prev = e;
                    e.next = item;
                    if(item.next != null)
                        item.next.prev = item;
                    if(isIndexed())
                        index.insertAfter(e, item);
                    size++;
                }
            }
        }

        /**
   * Add the current element as last element
   */
        void addAsLast() {
            // The first element of an empty list also drops any index. A new index is built only
            // once the list grows past hash_min again.
            if(size == 0) {
                first = this;
                last = this;
                next = null;
                prev = null;
                index = null;
            } else {
                // A non-empty list without a last element means the links and size disagree. This
                // throws, with the size in the message, rather than linking onto nothing.
                if(last == null) {
                    throw new com.wm.util.BasisRuntimeException("BAC.0001.0053", new String[] { size + "" });
                } else {
                    if(isIndexed())
                        // add this element as last
                        index.addAsLast(this);

                    prev = last;
                    next = null;

                    last.next = this;
                    last = this;
                }
            }
            MemData.this.size++;
        }

        /**
         * Add the current element as first element
         */
        void addAsFirst() {
            // Mirror of addAsLast, linking at the front and throwing when first is missing.
            if(size == 0) {
                first = this;
                last = this;
                next = null;
                prev = null;
                index = null;
            } else {
                if(first == null) {
                    throw new com.wm.util.BasisRuntimeException("BAC.0001.0054", new String[] { size + "" });
                } else {
                    if(isIndexed())
                        index.addAsFirst(this);

                    prev = null;
                    next = first;

                    first.prev = this;
                    first = this;
                }
            }

            MemData.this.size++;
        }

        /**
   * The next element in the doubly linked list.
   */
        private Element next;
        /**
   * The previous element in the doubly linked list.
   */
        private Element prev;
        /**
   * the key part of the key/value pair in the IData object.
   */
        private String key;
        /**
   * the value part of the key/value pair in the IData object.
   */
        private Object value;

        /**
   * Returns true if the key of this element matches the key passed in.
   * @params k1 the key being matched
   * @return true keys match, otherwise false.
   */
        public boolean keyMatch(String k1) {
            // The == test only shortcuts identical references. equals is called on this element's
            // key, so that key must not be null; the cursor's insert methods and setKey reject
            // null keys.
            if(key == k1)
                return(true);
            else
                return(key.equals(k1));
        }

        /**
   * Returns true if the key of this element matches the key of the
   * element passed in.
   * @params e the element being matched
   * @return true keys match, otherwise false.
   */
        public boolean keyMatch(Element e) {
            if(key == e.key)
                return(true);
            else
                return(key.equals(e.key));
        }

        /**
   * Returns true if the two keys match.
   */
        private boolean keyMatch(String k1, String k2) {
            // Unlike the one-argument forms, this accepts a null k1 and treats two nulls as a
            // match.
            if(k1 == k2)
                return(true);
            if(k1 == null)
                return(false);
            return(k1.equals(k2));
        }

        /**
   * Return the next element in collection that matches the skey, otherwise
   * return null.
   * @params skey the key used to find the next element.
   * @return the next element for skey, otherwise null if none found.
   */
        public Element next(String skey) {
            // Builds the index on the first keyed search once size exceeds hash_min. The index is
            // used only when this element itself carries skey, because seek looks up the list by
            // this element's key. Otherwise the list is scanned forward from next.
            Element ne;
            // if the index has not been created. Then create new one
            if(!isIndexed() && useIndex())
                index = new MemData.MemDataIndex(MemData.this.first);

            // look for matching keys by searching the index
            if(isIndexed() && keyMatch(key, skey))
                // found skey in index get next using the index
                return(index.seek(this, true));


            // look for the next element that matches skey
            ne = next;
            while(ne != null) {
                if(keyMatch(ne.key, skey))
                    return(ne);
                ne = ne.next;
            }
            return(null);
        }

        /**
   * Returns the previous Element for the key in the list.
   * @params skey the key of the previous element.
   * @return the previous element, otherwise null if none found.
   */
        public Element previous(String skey) {
            // Mirror of next(String), building the index the same way and scanning backward from
            // prev.
            Element ne;

            // if the index has not been created then create one
            if(!isIndexed() && useIndex())
                index = new MemData.MemDataIndex(MemData.this.first);

            // look for matching keys by searching the index
            if(isIndexed() && keyMatch(key, skey))
                // found skey in index
                return(index.seek(this, false));


            // look for matching element in doubly linked list.
            ne = prev;
            while(ne != null) {
                if(keyMatch(ne.key, skey))
                    return(ne);
                ne = ne.prev;
            }
            return(null);
        }

        /**
   * String representation of this element.
   * @return the String format of element's key and value.
   */
        public String toString() {
            return key + ":" + value;
        }
    }

    /**
     * A cursor for traversing lists of Element objects.
     */
    final class Cursor implements IDataCursor {


        /**
         * Constructs a Cursor and initialize it with the specified element.
         * @param now the element to initialize this cursor.
         */
        Cursor(Element now) {
            // A null element is the home position: before the first element for next(), and after
            // the last for previous().
            this.init(now);
        }

        //--------------------------------------------------------------------
        // Implementation of IDataCursor functions
        //--------------------------------------------------------------------
        Element getElement() {
            return(now);
        }

        void init(Element now) {
            this.now = now;
        }

        /**
         * This cursor never records errors: getLastError is always null and hasMoreErrors is
         * always false.
         */
        public void setErrorMode(int m) {}

        public DataException getLastError() {return null;}

        public boolean hasMoreErrors() {return false;}

        public void home() {
            now = null;
        }

        public String getKey() {
            if(now == null)
                return(null);
            return(now.key);
        }

        public Object getValue() {
            if(now == null)
                return(null);
            return(now.value);
        }

        /**
         * Null keys are rejected so that every element key stays non-null for keyMatch. At home
         * the call is ignored. The index refiles the element after its key has changed.
         */
        public void setKey(String key) {
            if(key == null)
                throw new com.wm.util.BasisRuntimeException("BAC.0001.0060");
            if(now != null) {
                String oldkey = now.key;
                now.key = key;
                if(isIndexed())
                    index.updateKey(now, oldkey);
            }
        }

        public void setValue(Object value) {
            // Ignored at the home position.
            if(now != null)
                now.value = value;
        }

        /**
         * After deleting, the cursor moves to the following element, or to the preceding one when
         * the last element was removed. Returns true only if a following element existed. Deleting
         * the only element leaves the cursor at home.
         */
        public boolean delete() {
            if(now == null)
                return(false);

            boolean more;
            Element tmp = now;

            more = tmp.next != null;
            if(more)
                now = tmp.next;
            else
                now = tmp.prev;

            tmp.delete();
            return(more);
        }

        /**
         * At home the new pair becomes the first element. In every case the cursor ends on the new
         * element.
         */
        public void insertBefore(String key, Object value) {
            if(key == null)
                throw new com.wm.util.BasisRuntimeException("BAC.0001.0060");
            if(now != null) {
                now = now.insertBefore(key, value);
            } else {
                now = new Element(key, value);
                now.addAsFirst();
            }
        }

        /**
         * At home the new pair is appended as the last element, and the cursor ends on it.
         */
        public void insertAfter(String key, Object value) {
            if(key == null)
                throw new com.wm.util.BasisRuntimeException("BAC.0001.0060");
            if(now != null) {
                now = now.insertAfter(key, value);
            } else {
                now = new Element(key, value);
                now.addAsLast();
            }
        }

        public IData insertDataBefore(String key) {
            if(key == null)
                throw new com.wm.util.BasisRuntimeException("BAC.0001.0060");
            // The child comes from the subclass's newInstance. It is returned already linked in,
            // so the caller fills it in place.
            IData nd = newInstance();

            insertBefore(key, nd);
            return(nd);
        }

        public IData insertDataAfter(String key) {
            if(key == null)
                throw new com.wm.util.BasisRuntimeException("BAC.0001.0060");
            IData nd = newInstance();

            insertAfter(key, nd);
            return(nd);
        }

        /**
         * From home this moves to the first element. At the last element it returns false and
         * leaves the cursor where it is.
         */
        public boolean next() {
            if(now == null)
                now = first;
            else {
                if(now.next == null)
                    return(false);
                now = now.next;
            }
            return(now != null);
        }

        /**
         * From home, a keyed next is the same as first(key).
         */
        public boolean next(String key) {
            if(now == null)
                return(first(key)); // treat as first element of the key
            Element next = now.next(key);
            if(next != null) {
                now = next;
                return(true);
            } else {
                return(false);
            }
        }

        public boolean previous() {
            if(now == null)
                now = last;
            else {
                if(now.prev == null)
                    return(false);

                now = now.prev;
            }

            return(now != null);
        }

        public boolean previous(String key) {
            if(now == null)
                return(last(key)); // treat as last element of the key
            Element prev = now.previous(key);
            if(prev != null) {
                now = prev;
                return(true);
            } else {
                return(false);
            }
        }

        public boolean first() {
            now = first;
            return(now != null);
        }

        /**
         * Uses the index only if one already exists; unlike Element.next(String), this never
         * builds it. Without an index, the forward scan starts after the first element, which is
         * checked first.
         */
        public boolean first(String key) {
            // check the root is worth checking.
            if(first == null)
                return(false);

            // Walk through and find matching key, otherwise return false
            if(first.keyMatch(key)) {
                now = first;
                return(true);
            }

            Element el = null;

            if(isIndexed()) {
                // locate the first point in choice list, change element to it and return true
                el = index.first(key);
                if(el != null) {
                    now = el;
                    return(true);
                }
                return(false);
            }

            el = first.next(key);
            if(el != null) {
                now = el;
                return(true);
            } else {
                return(false);
            }
        }

        public boolean last() {
            now = last;
            return(now != null);
        }

        /**
         * Mirror of first(String), checking the last element and then scanning backward.
         */
        public boolean last(String key) {
            // check the root is worth checking.
            if(last == null)
                return(false);

            // Walk through and find matching key, otherwise return false
            if(last.keyMatch(key)) {
                now = last;
                return(true);
            }

            Element el = null;

            if(isIndexed()) {
                // locate the last point in the choice list, change element to it and return true
                el = index.last(key);
                if(el != null) {
                    now = el;
                    return(true);
                }
                return(false);
            }

            el = last.previous(key);
            if(el != null) {
                now = el;
                return(true);
            } else {
                return(false);
            }
        }

        public void destroy() {}

        /**
         * At home there is more data exactly when the list is non-empty.
         */
        public boolean hasMoreData() {
            if(now == null)
                return(first != null);
            else
                return(now.next != null);
        }

        /**
         * The clone starts on the same element but moves independently of this cursor.
         */
        public IDataCursor getCursorClone() {
            return new Cursor(now);
        }

        //--*****-----------------------------------------------------UTILITY SECTION
        public String toString() {
            if(now == null)
                return("Cursor:null");
            else
                return "Cursor:" + now.key;
        }

        /**
   * the current location of the IData cursor in the document.
   */
        private Element now;

    } // class Cursor

    /*
     * An IDataSharedCursor for MemData wrapping a plain Cursor
     */
    final class SharedCursor implements IDataSharedCursor {

        /**
         * Wraps a Cursor and throws DataException for operations that need a current element.
         * Because Cursor never reports errors, every errorCheck passes its result straight
         * through.
         */
        SharedCursor(Cursor dc) {
            this.dc = dc;
        }

        //----------------------------------------------------------------------
        // Implementation of IDataSharedCursor functions
        //----------------------------------------------------------------------

        public void home() throws DataException {
            dc.home();
            errorCheck();
        }

        public String getKey() throws DataException {
            // Unlike Cursor.getKey, which returns null at home, this throws.
            if(dc.getElement() == null)
                throw new DataException("BAC.0004.0012");
            return(errorCheck(dc.getKey()));
        }

        public Object getValue() throws DataException {
            if(dc.getElement() == null)
                throw new DataException("BAC.0004.0013");
            return(errorCheck(dc.getValue()));
        }

        public Object getValueReference() throws DataException {
            if(dc.getElement() == null)
                throw new DataException("BAC.0004.0014");
            // Returns the same reference as getValue; no copy is made here.
            return(errorCheck(dc.getValue()));
        }

        public void setKey(String key) throws DataException {
            if(dc.getElement() == null)
                throw new DataException("BAC.0004.0015");
            dc.setKey(key);
            errorCheck();
        }

        public void setValue(Object value) throws DataException {
            if(dc.getElement() == null)
                throw new DataException("BAC.0004.0015");
            dc.setValue(value);
            errorCheck();
        }

        /**
         * At home this throws, while Cursor.delete would return false.
         */
        public boolean delete() throws DataException {
            if(dc.getElement() == null)
                throw new DataException("BAC.0004.0015");
            return(errorCheck(dc.delete()));
        }

        public void insertBefore(String key, Object value) throws DataException {
            dc.insertBefore(key, value);
            errorCheck();
        }

        public void insertAfter(String key, Object value) throws DataException {
            dc.insertAfter(key, value);
            errorCheck();
        }

        public IData insertDataBefore(String key) throws DataException {
            return(errorCheck(dc.insertDataBefore(key)));
        }

        public IData insertDataAfter(String key) throws DataException {
            return(errorCheck(dc.insertDataAfter(key)));
        }

        public boolean next() throws DataException {
            return(errorCheck(dc.next()));
        }

        public boolean previous() throws DataException {
            return(errorCheck(dc.previous()));
        }

        public boolean first() throws DataException {
            return(errorCheck(dc.first()));
        }

        public boolean last() throws DataException {
            return(errorCheck(dc.last()));
        }

        public boolean hasMoreData() throws DataException {
            return(errorCheck(dc.hasMoreData()));
        }

        /**
         * Every other method dereferences dc, so the wrapper must not be used after destroy.
         */
        public void destroy() {
            if(dc != null)
                dc.destroy();
            dc = null;
        }

        public IDataSharedCursor getCursorClone() throws DataException {
            return(errorCheck(new SharedCursor((Cursor)dc.getCursorClone())));
        }

        public boolean first(String key) throws DataException {
            return(errorCheck(dc.first(key)));
        }

        public boolean last(String key) throws DataException {
            return(errorCheck(dc.last(key)));
        }

        public boolean next(String key) throws DataException {
            return(errorCheck(dc.next(key)));
        }

        public boolean previous(String key) throws DataException {
            return(errorCheck(dc.previous(key)));
        }

        /**
         * Transactions are not supported: startTXN and txnJoin always throw, and the callbacks do
         * nothing.
         */
        public boolean isTXNSupported() {
            return(false);
        }

        public ITransaction startTXN() throws TransactionException {
            throw new TransactionException("BAC.0003.0029");
        }

        public void txnJoin(ITransaction txn) throws TransactionException {
            throw new TransactionException("BAC.0003.0029");
        }

        public void txnAborted() {}

        public void txnCommitted() {}

        //-------------------------------------------------------------------
        // internals
        //-------------------------------------------------------------------
        private boolean keyMatch(IDataCursor cc, String key) {
            String k = cc.getKey();

            return(((key == null) && (k == null)) || ((key != null) && (k != null) && (key.equals(k))));
        }

        private boolean errorCheck(boolean ret) throws DataException {
            if(dc.hasMoreErrors())
                throw dc.getLastError();
            else
                return(ret);
        }

        private IDataSharedCursor errorCheck(IDataSharedCursor ret) throws DataException {
            if(dc.hasMoreErrors())
                throw dc.getLastError();
            else
                return(ret);
        }

        private IData errorCheck(IData ret) throws DataException {
            if(dc.hasMoreErrors())
                throw dc.getLastError();
            else
                return(ret);
        }

        private String errorCheck(String ret) throws DataException {
            if(dc.hasMoreErrors())
                throw dc.getLastError();
            else
                return(ret);
        }

        private Object errorCheck(Object ret) throws DataException {
            if(dc.hasMoreErrors())
                throw dc.getLastError();
            else
                return(ret);
        }

        private void errorCheck() throws DataException {
            if(dc.hasMoreErrors())
                throw dc.getLastError();
        }

        private Cursor dc;
    }
}
