/*
 * Stores a named table as column names plus a Vector of Object[] rows whose slots line up with
 * cols by position, and converts it to and from Values, IData and keyed Codable access. Rows are
 * added from Values or IData by looking up each column name, so keys not in cols are ignored and
 * missing columns become null slots; the reverse conversions rebuild key/value records by walking
 * cols. cols must be set before any of these conversions, and each stored row needs at least
 * cols.length slots. sizes is only passed through the conversions.
 */
package com.wm.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.util.coder.Codable;
import com.wm.util.pluggable.WmIDataList;
import com.wm.util.pluggable.WmIndexException;
import com.wm.util.pluggable.resources.PluggableExceptionBundle;

import java.util.Vector;

/**
 * Class to hold a Table object
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public final class Table implements Codable, IDataPortable, WmIDataList {
    public String name;
    public String[] cols; // column names
    public String[] sizes;
    // The fields are public and may be replaced directly; setRows, setIData and setValue each swap
    // rows out whole, so a reference taken earlier stops following the table.
    public Vector rows = new Vector(); // each row is an Object[] in column order

    public Table() {
    }

    public Table(String[] cols) {
        this.cols = cols;
    }

    public Table(String name, String[] cols) {
        this(cols);
        this.name = name;
    }

    public Table(String name, String[] cols, String[] sizes) {
        this(name, cols);
        this.sizes = sizes;
    }

    // adds a row from Values
    public void addRow(Values v) {
        if (v == null)
            return;
        // The Values are copied into a new row in cols order; the Values object itself is not
        // stored.
        Object[] row = createRow(v);
        rows.addElement(row);
    }

    // adds a row from Object[]
    public void addRow(Object[] o) {
        if (o == null)
            return;
        // The array is stored as given, with no length check, so it must hold at least cols.length
        // slots for getRow and getItemAt to read it.
        rows.addElement(o);
    }

    // delete a row
    public void deleteRow(int idx) {
        // An out-of-range idx throws from the Vector here, whereas deleteItemAt checks first and
        // throws WmIndexException.
        rows.removeElementAt(idx);
    }

    // update row
    public void updateRow(int idx, Values v) {
        if (v == null)
            return;
        Object[] row = createRow(v);
        // idx must already exist, because setElementAt does not grow the Vector; putItemAt instead
        // appends when idx is past the end.
        rows.setElementAt(row, idx);
    }

    // insert row
    public void insertRow(int idx, Values v) {
        if (v == null)
            return;
        Object[] row = createRow(v);
        // insertElementAt accepts any idx up to rows.size(), so inserting at getRowCount()
        // appends.
        rows.insertElementAt(row, idx);
    }

    /**
     * Returns the names of the columns for this table.
     * 
     * @return String array of the column names.
     */
    public String[] getColumnNames() {
        return cols;
    }

    /**
     * Returns the row at the index for a table.
     * 
     * @param idx
     *            int indicating the row index.
     * @return {@link com.wm.util.Values} representing the row data.
     */
    public Values getRow(int idx) {
        // Slots are read by position against cols: cols {"id", "qty"} with the row {7, 3} give
        // Values id=7, qty=3.
        Object[] row = (Object[]) rows.elementAt(idx);
        Values vrow = new Values();
        for (int j = 0; j < cols.length; j++)
            vrow.put(cols[j], row[j]);
        return vrow;
    }

    /**
     * Returns all rows of the Table.
     * 
     * @return array of {@link com.wm.util.Values}, one per row.
     */
    public Values[] getValues() {
        int len = rows.size();
        Values[] result = new Values[len];
        for (int i = 0; i < len; i++)
            result[i] = getRow(i);
        return result;
    }

    /**
     * Returns the value for the Table.
     * 
     * @return {@link Values} the Values object.
     */
    public Values toValues() {
        Values result = new Values();
        result.put("name", name);
        // Here "data" holds converted Values[] rows, while getIData and getValue expose the raw
        // Vector under "rows"; setIData and setValue accept both keys.
        result.put("data", getValues());
        result.put("cols", cols);
        result.put("sizes", sizes);
        return result;
    }

    // append Values to the table
    public void appendRows(Values[] v) {
        if (v == null)
            return;
        for (int i = 0; i < v.length; i++)
            addRow(v[i]);
    }

    // set rows to Values
    public void setRows(Values[] v) {
        // A new Vector replaces the old one instead of clearing it, so a Vector obtained earlier
        // from getValue("rows") keeps the old rows.
        rows = new Vector();
        appendRows(v);
    }

    // # of rows in the table
    public int getRowCount() {
        return rows.size();
    }

    // private method to convert Values to a row
    private Object[] createRow(Values v) {
        int len = cols.length;
        Object[] row = new Object[len];
        Object o;
        for (int i = 0; i < len; i++) {
            // A column absent from v leaves its slot null; keys of v that are not in cols are
            // dropped.
            o = v.get(cols[i]);
            if (o != null) {
                row[i] = o;
            }
        }
        return row;
    }

    // private method to convert IData to a row
    private Object[] createRow(IData v) {
        int len = cols.length;
        Object[] row = new Object[len];
        IDataCursor idc = v.getCursor();
        for (int i = 0; i < len; i++) {
            // Only the entry that first(cols[i]) locates is taken, and an absent column leaves its
            // slot null.
            if (idc.first(cols[i])) {
                row[i] = idc.getValue();
            }
        }
        // The cursor is released only after every column has been read.
        idc.destroy();
        return row;
    }

    /**
     * Prints the text for the table object.
     * 
     * @return String with the printed text.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // The output looks like "com.wm.util.Table orders (id, qty) 3 rows"; a null cols omits the
        // names, and a null rows also drops the closing parenthesis and the count.
        sb.append("com.wm.util.Table " + name + " (");
        if (cols != null) {
            for (int i = 0; i < cols.length; i++) {
                sb.append(cols[i]);
                if (i != (cols.length - 1))
                    sb.append(", ");
            }
        }
        if (rows != null) {
            sb.append(") " + rows.size() + " rows");
        }
        return sb.toString();
    }

    /**
     * IDataPortable method
     */
    public IData getIData() {
        IData id = IDataFactory.create();
        IDataCursor result = id.getCursor();
        // The cursor moves to the end so that each insertAfter appends, giving the keys in the
        // order name, rows, cols, sizes.
        result.last();
        result.insertAfter("name", name);
        result.insertAfter("rows", rows);
        result.insertAfter("cols", cols);
        result.insertAfter("sizes", sizes);
        result.destroy();
        return id;
    }

    public void setIData(IData id) {
        IDataCursor result = id.getCursor();
        if (result.first("name")) {
            name = IDataUtil.getString(result);
        }
        if (result.first("cols")) {
            cols = IDataUtil.getStringArray(result);
        }
        if (result.first("sizes")) {
            sizes = IDataUtil.getStringArray(result);
        }
        // A "rows" entry takes precedence over "data"; the Vector is used as it is, while "data"
        // is converted through setRows, which needs cols, so cols is read above first.
        if (result.first("rows")) {
            rows = (Vector) (result.getValue());
        } else if (result.first("data")) {
            Values[] data = (Values[]) result.getValue();
            for (int i = 0; i < data.length; i++)
                setRows(data);
        }
        result.destroy();
    }

    /**
     * Codable methods
     */
    public Object getValue(String key) {
        if (key.equals("cols")) {
            return cols;
        } else if (key.equals("rows")) {
            return rows;
        } else if (key.equals("name")) {
            return name;
        } else if (key.equals("sizes")) {
            return sizes;
        }
        return null;
    }

    public void setValue(String key, Object value) {
        if (key.equals("cols")) {
            cols = (String[]) value;
        } else if (key.equals("rows")) {
            rows = (Vector) value;
        } else if (key.equals("name")) {
            name = (String) value;
        } else if (key.equals("sizes")) {
            sizes = (String[]) value;
        } else if (key.equals("data")) {
            // As in setIData, "data" goes through setRows, so cols must already be set or
            // createRow fails on cols.length.
            Values[] data = (Values[]) value;
            for (int i = 0; i < data.length; i++)
                setRows(data);
        }
    }

    // These are exactly the keys getValue answers; setValue also accepts "data", which is not
    // listed.
    public String[] getValueKeys() {
        String[] s = { "cols", "rows", "name", "sizes" };
        return s;
    }

    /**
     * Pluggable interface methods
     */
    public Class getPluggableType() {
        return null;
    }

    public Class getBaseType() {
        return getClass();
    }

    public int getDimension() {
        return 1;
    }

    public Class getType() {
        return null;
    }

    public void putItemAt(IData item, int idx) throws WmIndexException {
        if (item == null)
            return;
        // A null item is ignored. The row is built before the index check, and any idx at or past
        // the size appends: with 2 rows, putItemAt(item, 5) stores the row at index 2.
        Object[] row = createRow(item);
        if (idx < 0) {
            String[] subs = { Integer.toString(idx), Integer.toString(rows.size()) };
            // The message substitutions are the requested index and the current row count.
            throw new WmIndexException(PluggableExceptionBundle.class, PluggableExceptionBundle.TABLE_INDEX, "", subs);
        } else if (idx >= rows.size()) {
            rows.addElement(row);
        } else {
            rows.setElementAt(row, idx);
        }
    }

    public IData getItemAt(int idx) throws WmIndexException {
        if ((idx < 0) || (idx >= rows.size())) {
            String[] subs = { Integer.toString(idx), Integer.toString(rows.size()) };
            throw new WmIndexException(PluggableExceptionBundle.class, PluggableExceptionBundle.TABLE_INDEX, "", subs);
        }
        Object[] row = (Object[]) rows.elementAt(idx);
        IData vrow = IDataFactory.create();
        IDataCursor idc = vrow.getCursor();
        // Each column name becomes a key whose value is that row's slot at the same position.
        for (int j = 0; j < cols.length; j++)
            idc.insertAfter(cols[j], row[j]);
        idc.destroy();
        return vrow;
    }

    public void putItems(IData[] items) {
        try {
            // Indices start at 0, so the items overwrite rows from the top and append the rest,
            // while rows past items.length remain: 5 rows and 3 items replace rows 0-2 and keep
            // rows 3-4.
            for (int i = 0; i < items.length; i++)
                putItemAt(items[i], i);
        } catch (WmIndexException wme) {
            // cannot happen
        }
    }

    public IData[] getItems() {
        int len = rows.size();
        IData[] result = new IData[len];
        try {
            // Indices run from 0 to len - 1, inside the bounds that getItemAt checks.
            for (int i = 0; i < len; i++)
                result[i] = getItemAt(i);
        } catch (WmIndexException wme) {
            // cannot happen
        }
        return result;
    }

    public void deleteItemAt(int idx) throws WmIndexException {
        if ((idx < 0) || (idx >= rows.size())) {
            String[] subs = { Integer.toString(idx), Integer.toString(rows.size()) };
            throw new WmIndexException(PluggableExceptionBundle.class, PluggableExceptionBundle.TABLE_INDEX, "", subs);
        }
        rows.removeElementAt(idx);
    }

    public int getSize() {
        return rows.size();
    }

    public IData getAsData() {
        // This is the same conversion as getIData, and setFromData mirrors setIData, so "rows" and
        // "data" input are both accepted there.
        return getIData();
    }

    public void setFromData(IData data) {
        setIData(data);
    }
}
