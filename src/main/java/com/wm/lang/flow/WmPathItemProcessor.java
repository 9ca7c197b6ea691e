package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordUtil;
import com.wm.lang.ns.NSRecordWmPathProcessor;
import com.wm.lang.ns.WmPathItem;

import java.util.List;
import java.util.Vector;

/**
 * A <code>WmPathItemProcessor</code> Provide methods for getting/putting/finding
 * value on a path of a record bearing <code>IData</code> instance.
 */
public class WmPathItemProcessor 
{
    private static final boolean debug = false;
    
    //
    // The following constants define the different ways to access values
    // on this path of an IData tree
    //
    static final int ACCESS_DEFAULT = 0;      // default mode
    static final int ACCESS_NODUPS = 1;       // use index to get unique for
                                              // NSRecord synced path
    static final int ACCESS_NOSCHEMA = 2;     // use name for get/find/delete,
                                              // use index for put, null
                                              // schema
    static final int ACCESS_DATATYPE = 3;     // use type/index for
                                              // get/find/delete, use
                                              // type/index/name for put
    
    WmPathItem pathItem;  // wmpathitem path of this processor
    int position;  // field absolute postion in IData output for this
                   // processor
    WmPathItem posItem;  // path item with index
    WmPathItem posItem_clone;
    int numDups; // number of duplicates field use only in ACCESS_DATATYPE
                 // mode
    Vector fieldList; // field list leading to path item, use for put
                      // operatin in the default mode
    boolean ambiguity; // if true the matching can be ambiguity between
                      // standard mode and schema mode
    int accessType; // accessType
    
    // two types of processors to perform the "putting" of a value onto a
    // WmPathItem path
    PatternProcessor pProcessor;
    SchemaProcessor sProcessor;
    
    
    /**
     * Default constructor
     * 
     * @param record NSRecord
     * @param pathItem WmPathItem
     */
    WmPathItemProcessor ( NSRecord record, WmPathItem pathItem)
    {
        this.pathItem = pathItem;
        // An exception from init is printed and not rethrown, so the processor can be left with
        // init only partly done.
        try
        {
        init ( record
                 );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Compute the position based path item, the access mode and the schema
     * processor for this path.
     * 
     * @param record NSRecord
     */
    void init ( NSRecord record
               )
    {
             
        // A negative position means the path has no absolute position in the record, and the given
        // path item is then used as is.
        position = NSRecordWmPathProcessor.getAbsPosition(
                record,
                pathItem);

        if (position >= 0)
        {
            // create 'index' based path
            posItem = (WmPathItem) pathItem.clone();
            posItem.setPosition(position);
            // The clone is switched to index-based addressing so lookups through posItem go by
            // position rather than by name.
            posItem.setPathType(1);

            // pathtrail will be use in deriving the output for putting
            // values
            Vector v = new Vector();
            // Every field before the target, in record order, is collected; put() later compares
            // these names with the keys already present in the data.
            for ( int i = 0; i < position; i++ )
            {
                v.addElement(record.getField(i));
            }
            // The list is left null when the target is the first field, so the field-list check in
            // put() is skipped.
            if ( v.size() > 0 )
            {
                fieldList = v;
            }
        }
        else
            posItem = pathItem;

        // This separate copy is what getByPosition and setByPosition reposition, so posItem itself
        // keeps its computed position.
        posItem_clone = (WmPathItem) posItem.clone();
        
        // Ambiguity must be computed before the access mode and the schema processor are built,
        // since get, find and put consult it.
        ambiguity = checkForAmbiguity(record
                                      
                                      );

        accessType = dataAccessType(record
                               );

        sProcessor = new SchemaProcessor(
                            record,
                            pathItem,
                            posItem
                          );
        
    }
    
    public int getAccessType()
    {
        return accessType;
    }
    
    public void setAccessType ( int type )
    {
        accessType = type;
    }
    
    /**
     * 
     * @param record NSRecord
     * @return int
     */
    int dataAccessType ( NSRecord record
                          )
    {
        // no schema use ACCESS_NOSCHEMA
        if ( record == null ) return ACCESS_NOSCHEMA;
        
        // not ambiguity default to index based processor

        if ( pathItem.getPosition() < 0 )
        {
          return ACCESS_NODUPS;
        }


        // check for types of fields in this record with this name:
        // another field of a matching type means default mode,
        // otherwise datatype mode

        NSField[] fields = record.getFieldsByName(pathItem.getName());
        // Without both the same-named fields and the matching field, there is nothing to tell
        // apart by type, and default mode is used.
        NSField find = NSRecordWmPathProcessor.get(record,pathItem);

        if ( fields == null || find == null )
        {
        return ACCESS_DEFAULT;
        }

        // get number of dups
        numDups = fields.length;

        // find type used by this field
        int type = find.getType();

        for ( int i = 0; i < fields.length; i++ )
        {
        // Another field with this name and a matching type means type cannot pick out the target,
        // so default mode is used; otherwise the type alone identifies it.
        if ( PatternSetMatcher.matchType(type,fields[i].getType())
                          &&
                          find != fields[i]
                 )
        {
        return ACCESS_DEFAULT;
        }

        }
        return ACCESS_DATATYPE;
    }

    // do I need to check for optional null nodes along the path ?
    // this checking is expensive
    /**
     * Check for ambiguity of this path (between standard mode and
     * non-standard mode)
     */
    boolean checkForAmbiguity ( NSRecord record )
    {

        // A path with no schema can never be ambiguous.
        if ( record == null ) return false;

        NSField[] fields = record.getFieldNodes();

        if ( fields == null || fields.length == 0 ) return false;

        String name = pathItem.getName();

        for ( int i = 0; i < fields.length; i++ )
        {
            /*
             * Only the top level fields are checked: an optional field
             * with this name is ambiguous when another field with the
             * same name follows it with only optional fields in between.
             */
            if ( name.equals(fields[i].getName()) && isOptional(fields[i]))
            {
                boolean found = false;
                boolean next = false;
                for ( int j = i+1; j < fields.length; j++ )
                {
                    boolean sameName = name.equals(fields[j].getName());
                    boolean optional = isOptional(fields[j]);

                    // A required field with a different name ends the search, because a later
                    // field with the same name can then be told apart from this one.
                    if ( !optional && !sameName )
                    {
                        found = true;
                        break;
                    }
                    if ( sameName )
                    {
                        next = true;
                        break;
                    }
                }
                if ( next && !found )
                {
                    return true;
                }
            }
        }
        return false;
    }

    boolean isOptional(NSField field)
    {
        // A field is treated as optional unless it belongs to a record reference, where its own
        // optional flag decides.
        boolean isRecordRef = NSRecordUtil.isRecordRefAncester(field);

        if ( isRecordRef )
        {
            return field.isOptional();
        }
        return true;

    }

    /**
     * Get the value on this path.
     *
     * @param parent IData
     * @return Object
     */
    public Object get( IData parent)
    {

        return get ( parent, null);
    }
    
    /**
     * 
     * @param parent IData
     * @return Object
     */
    public Object get( IData parent, IData origPipe)
    {

        // A null parent yields null in every access mode.
        if ( parent == null ) return null;

        if ( accessType == ACCESS_NODUPS )
        {
        return IDataWmPathProcessor.get(parent,pathItem, origPipe);
        }

        if ( accessType == ACCESS_NOSCHEMA )
        {
        return IDataWmPathProcessor.get(parent,pathItem, origPipe);
        }

        if ( accessType == ACCESS_DATATYPE )
        {
        int pos = IDataWmPathProcessor.findByType(parent,pathItem);

        if ( pos > -1 )
        {
                return getByPosition(parent,pos);
        }
        // else return value using default mode
        return IDataWmPathProcessor.get(parent,pathItem, origPipe);
        }

        // default mode

        // check if the node is there without taking this path
        String name = pathItem.getName();
        int[] dups = IDataWmPathProcessor.findByName(parent,name);
        // When the data holds exactly as many fields with this name as the schema declares, plain
        // path lookup finds the intended one.
        if ( dups != null && dups.length == numDups )
        {
        // we are safe here
        return IDataWmPathProcessor.get(parent,pathItem, origPipe);
        }

        if ( ambiguity )
        {
        return IDataWmPathProcessor.get(parent,pathItem, origPipe);
        }

        // perform a check with the schema and compute position based on
        // the schema
        int pos = sProcessor.find(parent);

        // If the schema processor can place the field, the lookup goes by that position; otherwise
        // it falls back to path lookup.
        if ( pos != -1 )
        return getByPosition(parent,pos);

        // else
        return IDataWmPathProcessor.get(parent,pathItem, origPipe);
    }

    /**
     * 
     * @param parent IData
     * @return boolean
     */
    public boolean find( IData parent )
    {

        if ( parent == null ) return false;

        if (accessType == ACCESS_NODUPS )
        {
            return IDataWmPathProcessor.find(parent,pathItem);
        }

        if ( accessType == ACCESS_NOSCHEMA )
        {
            return IDataWmPathProcessor.find(parent,pathItem);
        }

        // In find, ambiguity is checked before type mode, so an ambiguous path never uses type
        // lookup; in get, type mode is tried first.
        if ( ambiguity )
        {
        return IDataWmPathProcessor.find(parent,pathItem);
        }

        if ( accessType == ACCESS_DATATYPE )
        {
        int pos = IDataWmPathProcessor.findByType(parent,pathItem);

        if ( pos > -1 )
        {
        return true;
        }
        // else return value using default mode
        return IDataWmPathProcessor.find(parent,pathItem);
        }


        String name = pathItem.getName();
        int[] dups = IDataWmPathProcessor.findByName(parent,name);
        if ( dups != null && dups.length == numDups )
        {
        // we are safe here
        return IDataWmPathProcessor.find(parent,pathItem);
        }


        // perform a check with the schema and compute position based on
        // the schema
        int pos = sProcessor.find(parent);

        if ( pos != -1 )
        return true;

        // else
        return IDataWmPathProcessor.find(parent,pathItem);

    }

    /**
     * 
     * @param parent IData
     * @param value Object
     */
    public Object put( IData parent, Object value )
    {
        IDataCursor cursor = null;
        Object putObj = null;

        if ( parent == null ) return null;

        // Without ambiguity, an existing node is overwritten in place; when none is found, the
        // call falls through to the checks below.
        if ( accessType == ACCESS_NODUPS && !ambiguity )
        {
        // get value
        cursor = IDataWmPathProcessor.findCursor(parent,pathItem);
        if ( cursor != null )
        {
        putObj = IDataWmPathProcessor.putAtCursor(parent,cursor,value,pathItem);
        cursor.destroy();
        return putObj;
        }
        }

        if ( accessType == ACCESS_NOSCHEMA || ambiguity )
        {
        // there is the case that there are nodes in between the path
        // which can be a problem here ....

        // get the last field's value
        cursor = IDataWmPathProcessor.findCursor(parent,pathItem);
        if ( cursor != null )
        {
        putObj = IDataWmPathProcessor.putAtCursor(parent,cursor,value,pathItem);
        cursor.destroy();
        }
        else
        {
        // With no cursor, the put is made through the position-based item so the value lands at
        // the schema position.
        putObj = IDataWmPathProcessor.putAtCursor(parent,cursor,value,posItem);
        }
        return putObj;
        }

        if ( accessType == ACCESS_DATATYPE )
        {
        // get the node ...
        int pos = IDataWmPathProcessor.findByType(parent,pathItem);

        if ( pos > -1 )
        {
        return setByPosition(parent,value,pos);
        }

        }

        String name = pathItem.getName();
        int[] dups = IDataWmPathProcessor.findByName(parent,name);
        if ( dups != null && dups.length == numDups )
        {
        // we are safe here
        // get value and put
        cursor = IDataWmPathProcessor.findCursor(parent,pathItem);
        if ( cursor != null )
        {
            putObj = IDataWmPathProcessor.putAtCursor(parent,cursor,value,pathItem);
            cursor.destroy();
            return putObj;
        }
        }

         // perform a check against the field list. If the field list
        // match
        // the data then use this data processor
        List keyList = IDataWmPathProcessor.getKeyList(parent);
        // The keys already present must be a subset of the fields before the target, each name
        // used at most once; only then is the data in step with the schema.
        if ( keyList != null && fieldList != null
             &&
             keyList.size() <= fieldList.size()
           )
        {
            boolean find = true;
            Vector list = (Vector) fieldList.clone();

                for ( int i = 0; i < keyList.size(); i++ )
                {
                    int len = list.size();
                    boolean findj = false;
                    for ( int j = 0; j < len; j++ )
                    {
                        NSField field = (NSField) list.elementAt(j);

                        if ( field.getName().equals(keyList.get(i)) )
                        {
                            // A matched field is removed so that two keys with the same name need
                            // two fields with that name.
                            list.removeElementAt(j);
                            findj = true;
                            break;
                        }
                    }

                    if ( !findj )
                    {
                        find = false;
                        break;
                    }
                }

            if ( find )
            {
            // get the value ?
            cursor =  IDataWmPathProcessor.findCursor(parent,pathItem);
            if ( cursor != null )
            {
            putObj =  IDataWmPathProcessor.putAtCursor(parent,cursor,value,pathItem);
            cursor.destroy();
            }
            else
            {
                // use absPath to put value ...
                putObj =  IDataWmPathProcessor.putAtCursor(parent,cursor,value,posItem);
            }

            return putObj;
            }
        }

        // When no check succeeds, the schema processor decides where the value goes.
        return sProcessor.put(parent,value);
    }

    /**
     * 
     * @param parent IData
     * @param pos int
     * @return Object
     */
    final Object getByPosition(IData parent, int pos)
    {
        posItem.getPosition();
        // Only the clone is repositioned, so posItem stays at the position computed by init.
        posItem_clone.setPosition(pos);
        return IDataWmPathProcessor.get(parent,posItem_clone);
    }

    /**
     * 
     * @param parent IData
     * @param value Object
     * @param pos int
     * @return Object
     */
    final Object setByPosition ( IData parent, Object value, int pos )
    {
        posItem.getPosition();
        posItem_clone.setPosition(pos);
        return IDataWmPathProcessor.put(parent,value,posItem_clone);
    }

    /**
     * 
     * @return int
     */
    public int getAbsPosition()
    {
        return position;
    }

    /**
     * 
     * @return WmPathItem
     */
    public WmPathItem getPathItem()
    {
        return pathItem;
    }

    /**
     * 
     * @return WmPathItem
     */
    public WmPathItem getPosPathItem()
    {
        return posItem;
    }

}
