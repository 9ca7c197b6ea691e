package com.wm.lang.wsdl;

import com.wm.util.IntegerList;

/**
* Simple class to hold a "Dewey Decimal Classification"
* number for use in keeping track of a tree's structure
* with regards to depth and index order within a level.
*
*/
class DeweyNumber 
{
   /**
    * Holds one integer per level; _cp is the index of the current (deepest) level.
    */
   IntegerList _number = new IntegerList();
   int _cp;

   /**
   * Construct a dewey decimal classification with a single
   * level whose value is 1.
   */
   DeweyNumber()
   {
   	_number.addInteger(1);
   	_cp = 0;
   }

  /**
   * Increments the fraction level in the dewey number.
   */
   void increment()
   {
   	int i = _number.lastInteger();
   	// setIntegerAt takes the value first and the index second.
   	_number.setIntegerAt(++i,_cp);
   }

  /**
   * Decrements the fraction level in the dewey number.
   */
   void decrement()
   {
   	int i = _number.lastInteger();
   	_number.setIntegerAt(--i,_cp);
   }

  /**
   * Increments the group level in the dewey number.
   */
   void incrementSection()
   {
   	_number.addInteger(1);
   	_cp++;
   }

  /**
   * Decrements the group level in the dewey number.
   */
   void decrementSection()
   {
   	_number.removeIntegerAt(_cp);
   	_cp--;
   }

  /**
   * Pretty prints the dewey number.
   */
   public String toString()
   {
   	StringBuffer sb = new StringBuffer();
   	// Prints only levels 0.._cp joined by '.', e.g. levels [1,3,1] give "1.3.1".
   	for(int i = 0; i <=_cp;i++)
   	{
   		sb.append(_number.integerAt(i));
   		if(i+1 <= _cp)
   			sb.append('.');
   	}
   	return sb.toString();
   }
}
