package com.wm.broker.coder;

import com.wm.util.IntegerList;

class ArrayTypeParser
{

    /**
     * Translates an array of Java objects into a set of dimensions.
     * 
     * @param array - an Object[]
     * @param encodingRegistry - the current broker encoding registry to
     * 		determine the broker type for the leaf element.
     * @return the broker type of the leaf element and the array of dimensions.
     * 		The number of dimensions will be equal to the array depth.
     */
    static final ArrayType parse(Object[] array, BrokerEncodingRegistry encodingRegistry)
    {
        // Records one length per nesting level, read from the first element at each level. Sibling
        // sub-arrays of other lengths are not reflected.
        IntegerList iList = new IntegerList();

        Class clazz = array.getClass();
        Object[] anArray = array;
        while (true)
        {
            iList.addInteger(anArray == null ? 0 : anArray.length);

            clazz = clazz.getComponentType();
            if (clazz.isArray())
            {
                // Depth follows the static component type even after a null or empty level, which
                // records 0. For example, new String[2][0][] gives {2, 0, 0}.
                anArray = (anArray == null || anArray.length == 0) ? null : (Object[]) anArray[0];
            }
            else
            {
                break;
            }
        }

        int[] dimensions = new int[iList.size()];
        iList.copyInto(dimensions);

        int brokerType = encodingRegistry.getBrokerType(clazz);
        if (brokerType == -1)
        {
            // unknown leaf class: fall back to the String broker type
            brokerType = encodingRegistry.getBrokerType(String.class);
        }

        return new ArrayType(brokerType, dimensions);
    }
    
    /**
     * Not implemented; always returns null.
     */
    static final ArrayType parse(Object[] array, int brokerType)
    {
        return null;

    }
}
