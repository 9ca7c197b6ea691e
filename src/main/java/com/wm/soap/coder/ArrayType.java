package com.wm.soap.coder;

import com.wm.util.QName;

    /**
     * Item type and dimensions of a SOAP array.
     */
    public class ArrayType {

        /**
         * The item type of the array.
         */
        QName _itemType;
        /**
         * An array containing the dimensions of the array.
         */
        int[] _dimensions;

        /**
         * Constructor.
         */
        ArrayType(QName itemType, int[] dimensions) {
            _itemType = itemType;
            _dimensions = dimensions;
        }

        /**
         * Accessor.
         */
        public QName getItemType() {
            return _itemType;
        }

        /**
         * Accessor.
         */
        public int[] getDimensions() {
            return _dimensions;
        }

        /**
         * Checks for empty array
         */
        public boolean isEmptyArray() {
        	 // True only if every dimension is 0; a zero-length dimension array also counts as
        	 // empty. A -1 (unknown size) counts as not empty.
        	 for (int i = 0; i < _dimensions.length; i++) {
        		 if(_dimensions[i] != 0)
        			 return false;
        	 }
        	 return true;
        }
        
        /**
         * String representation.
         */
        public String toString() {

            StringBuffer sb = new StringBuffer();
            String namespaceName = _itemType.getNamespace();
            String localName = _itemType.getNCName();

            // Get the name
            if (namespaceName != null) {
                // The namespace is shown in braces followed by a space, e.g. "{ns} int[2,3]".
                sb.append('{');
                sb.append(namespaceName);
                sb.append("} ");
            }
            sb.append(localName);
            // Get the array indexes
            sb.append('[');
            for (int i = 0; i < _dimensions.length; i++) {
                sb.append(_dimensions[i]);
                if (i + 1 < _dimensions.length)
                    sb.append(',');
            }
            sb.append(']');

            return sb.toString();
        }
    }
