package com.wm.g11n.text;

import com.wm.g11n.util.iContext;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

/**
 *  Bean holding the languages parsed from an Accept-Language header,
 *  sorted by descending weight.
 */



public class AcceptLanguageBean implements Serializable
{

    private static final boolean debug = false;

    // property name
    private static final String PROP_ACCEPTLANG_PROPERTY = "AcceptLanguage";

    private TreeMap userLocale;
    private PropertyChangeSupport propertySupport;

    public AcceptLanguageBean()
    {
      propertySupport = new PropertyChangeSupport(this);
      // Keys are weight strings, each followed by the entry's position, in descending order, as in
      // AcceptLanguage. The bean keeps this one
      // map and refills it on each setUserLocale.
      userLocale = new TreeMap(new reverseStringComparator());

   	}


    private Locale parseLocale(String localeStr)
    {
    iContext ic = new iContext(localeStr);
    return ic.getJavaLocale(true);
    }


    public iContext getIContext()
    {
    return new iContext(getUserLocale());
    }


    public String getUserLocale()
	{
	// Before setUserLocale has run, the map is empty and firstKey throws NoSuchElementException.
	return (String)userLocale.get(userLocale.firstKey());
	}

    public String[] getUserLocales()
	{
    Vector values = new Vector();
    for(Iterator it = userLocale.keySet().iterator();it.hasNext();)
      values.add((String)userLocale.get(it.next()));
    
    return (String[])values.toArray(new String[values.size()]);
	}
	
	public Locale getLocale()
	{
	iContext ic = new iContext((String)userLocale.get(userLocale.firstKey()));
	return ic.getJavaLocale(true);
	}




    public Locale[] getLocales()
	{
	Vector values = new Vector();
	

	for(Iterator it = userLocale.keySet().iterator();it.hasNext();){
	   iContext ic = new iContext((String)userLocale.get(it.next()));
	   values.add(ic.getJavaLocale(true));
	}
	
	
	return (Locale[])values.toArray(new Locale[values.size()]);
	
	}



    
    
   public void setUserLocale(String Acceptlanghdr){
    
    // The copy is taken before clear so that listeners receive the previous entries as oldValue.
    // The live map is passed as newValue, so a later setUserLocale changes what a listener holds.
    TreeMap oldValue = new TreeMap(userLocale);
    userLocale.clear();
   
    String LocaleName   = new String();
    String LocaleWeight = new String();

    // This assignment is needed to support empty accept language entries that
    // are supposed to define weights of all languages being equal
    // E.g. Accept-Language:

    if (Acceptlanghdr == null || Acceptlanghdr.trim().length() == 0)
      Acceptlanghdr = "i-default;q=0.0" ;

		/* Start parsing accept-language */

    StringTokenizer stk = new StringTokenizer (Acceptlanghdr,",");
    int index = 0;
    

    if (stk.countTokens() > 0)
	    {
	    
      while(stk.hasMoreTokens())
		    {
		      String f = stk.nextToken().trim();
		   
		      int position = f.indexOf(";");
		      if (position > 0 )
			    {
		        LocaleName = f.substring(0,position).trim();
		        int q  = f.indexOf("q", position);
		        int eq = f.indexOf("=", position);

            // The weight is read only when the first '=' after the ';' directly follows the first
            // 'q' there; otherwise it is "1.0".
            if ( (q >= 0) && (eq == (q + 1)) )
				{
				LocaleWeight = f.substring(++eq).trim();
				}
		      else
				LocaleWeight = "1.0";
			} else {
			   LocaleName = f;
			   LocaleWeight = "1.0";
			}

	    // store the locale as value and the weight, followed by the entry's
	    // position, as key to preserve the default ordering of initial values

			userLocale.put(LocaleWeight + " " + (Integer.MAX_VALUE - index++),LocaleName);
	    }
	    }
	   
   // PropertyChangeSupport fires no event when the old and new maps are equal, so re-setting the
   // same header notifies no one.
   propertySupport.firePropertyChange(PROP_ACCEPTLANG_PROPERTY, oldValue, userLocale);
   } /* setUserLocale */

   public void addPropertyChangeListener(PropertyChangeListener listener)
    {
      propertySupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
      propertySupport.removePropertyChangeListener(listener);
    }


           // Use this class to sort tree maps from highest in value to smallest
      private class reverseStringComparator implements Comparator, Serializable{

        public reverseStringComparator(){
        }
        /**
         * Gives descending lexical order of the weight strings.
         */
        public int compare(Object first, Object second) throws ClassCastException {
           String s1 = (String)first;
           String s2 = (String)second;
           int result = s1.compareTo(s2);
   
           if(result == 0)
     		   return 0;
     		else if(result < 0)
     		   return 1;
   
     		return -1;
        }
        public boolean equals(Object obj){
          return false;
        }
      }
} // end of class
