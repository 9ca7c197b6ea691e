/*
 * Holds the result of resolving a path as a pair of arrays: the resolved objects and a per-level
 * sizes array. Both are stored and returned by reference. setSize rejects a position outside sizes
 * with IllegalArgumentException.
 */
package com.wm.lang.flow;

// MapFlatData: a mapping internal data structure

public class MapFlatData {

  Object[] data ;
  int [] sizes;

  public MapFlatData(Object[] data, int [] sizes) {
    this.data = data;
    this.sizes = sizes;
  }

  public Object[] getData() {
    return data;
  }

  public int[] getSizes()
  {
    return sizes;
  }

  public void setData(Object[] data) {
    this.data = data;
  }

  public void setSizes(int[] sizes) {
    this.sizes = sizes;
  }

  public  void setSize(int size, int pos)
  {
    if (pos < 0 || pos >= sizes.length) {
      throw new IllegalArgumentException("pos out of range. pos=" + pos);
    }

    sizes[pos] = size;
  }





}
