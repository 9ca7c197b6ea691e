package com.wm.g11n.util;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.NoSuchElementException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Extends java.util.ResourceBundle to work with java.util.PropertyResourceBundle
 * like Ascii bundles. wmResourceBundle relies on wrapping a PropertyResourceBundle
 * rather than forcing a derivation.
 */

public class wmResourceBundle extends ResourceBundle {

  ResourceBundle m_WrappedBundle;
  Locale m_Locale;

  /**
   * Initialize with the <code> ResourceBundle </code> to wrap.
   */
  
  public wmResourceBundle(ResourceBundle p_RB) {
    m_WrappedBundle = p_RB;
  }

  /**
   * Returns an <code> Enumerator </code> for the keys. The resource keys of
   * the parent are chained, if set.
   */
  
  public Enumeration getKeys() {
    // Keys already taken from the wrapped bundle are filtered out of the parent's keys, so each
    // key appears once.
    return new ResourceBundleEnumeration(m_WrappedBundle.getKeys(), parent != null
                                                                    ? parent.getKeys() : null);
  }

  // ATTENTION
  // This method is necessary because you cannot set the Locale
  // even for native java bundles easily. This method has been necessary since wmResourceBundle
  // does not derive from either ListResourceBundle or java.util.PropertyResourceBundle

  /**
   * Set the Locale of the Base <code> ResourceBundle </code>.
   * The method does no verification whether this Locale has been set
   * by the creation of the ResourceBundle. The following derivations are
   * possible:
   * <p>baseName = "bla", bundleName = "bla" </p>
   * <p>baseName = "bla", bundleName = "bla_en" </p>
   * <p>baseName = "bla", bundleName = "bla_en_US" </p>
   * <p>baseName = "bla", bundleName = "bla_en_US_VARIANT" </p>
   * <p>A bundleName shorter than the baseName raises an
   * <code>IllegalArgumentException</code>.
   */

  public void setLocale_(String baseName, String bundleName) {

    // The bundle name matching the base name in length means the root bundle, so the locale is
    // empty.
    if (baseName.length() == bundleName.length()) {
      m_Locale = new Locale("", "");
    } else {
      if (baseName.length() < bundleName.length()) {
        int pos = baseName.length();
        // pos + 1 skips the '_' after the base name; "bla_en_US" with base "bla" gives "en_US".
        String temp = bundleName.substring(pos + 1);
        pos = temp.indexOf('_');
        if (pos == -1) {
          m_Locale = new Locale(temp, "", "");
          return ;
        }
        String language = temp.substring(0,pos);
        temp = temp.substring(pos + 1);
        pos = temp.indexOf('_');
        if (pos == -1) {
          m_Locale = new Locale(language, temp, "");
          return ;
        }
        String country = temp.substring(0,pos);
        temp = temp.substring(pos + 1);
        // Everything after the second '_' becomes the variant, including further underscores.
        m_Locale = new Locale(language, country, temp);
      } else {
        // A bundle name shorter than the base name cannot be split into a locale.
        throw new java.lang.IllegalArgumentException();
      }
    }
  }

  public Locale getLocale() {
    return m_Locale;
  }

/**
 * Tests whether the ResourceBundle has been chained.
 * @param p_NotFound the not-found object set in ResbourceBundle
 * @return true, iff the parent ResourceBundle is not the given
 *         not-found object.
 */
  
  public boolean isParentFound(Object p_NotFound) {
    // This is an identity comparison, not equals, since the not-found marker is a specific object.
    if (parent != p_NotFound)
      return true;

    return false;
  }

  public boolean isParentNull() {
    if (parent == null)
      return true;

    return false;
  }

  // this method prevents from abusing the ResourceBundle.set-
  // Parent method and provides a clean solution
  /**
   * Chain ParentResourceBundles to the current one. The parent
   * bundle is used if there one of the children (this one or a child) is not able
   * to find the resource.
   */
  
  public void setParent_(ResourceBundle p_Parent) {
    // Writes the protected parent field directly, the same field ResourceBundle.setParent sets.
    parent = p_Parent;
  }

  /**
   * This is implemented to contract <code> ResourceBundle -> handleGetObject</code>.
   * <code>ListResourceBundles</code> and <code>PropertyResourceBundles</code> are
   * queried directly, other bundles through <code>getObject</code>.
   * Returns null if the resource is missing.
   */

  protected Object handleGetObject(String key) {

    try {
      // Known bundle types are asked through handleGetObject, which returns null for missing keys
      // and does not search their parents; this bundle's own parent chain does that.
      if (m_WrappedBundle instanceof ListResourceBundle)
	return ((ListResourceBundle) m_WrappedBundle).handleGetObject(key);
      if (m_WrappedBundle instanceof PropertyResourceBundle)
        return ((PropertyResourceBundle) m_WrappedBundle).handleGetObject(key);

      // Other bundles go through getObject, which searches their parents and throws when nothing
      // is found; the catch turns that into null so this parent is tried.
      return m_WrappedBundle.getObject(key);
    } catch (MissingResourceException e) {
      return null;
    }
  }
  
  /**
    * Chain an enumeration to potentially fall back into a parent
    * resource bundle Enumeration.
    */
  
  public class ResourceBundleEnumeration implements Enumeration {

    Enumeration m_mainEnuration;
    Enumeration m_parentEnumeration;
    /**
     * Holds every key delivered from the main enumeration; keys from the parent are never added,
     * so duplicates within the parent itself are not filtered.
     */
    HashSet set;

    ResourceBundleEnumeration(Enumeration mainEnuration, Enumeration parentEnumeration) {
      m_mainEnuration = mainEnuration;
      m_parentEnumeration = parentEnumeration;
      set = new HashSet();
    }

    /**
     * Holds one key read ahead; hasMoreElements fills it and nextElement clears it, so repeated
     * hasMoreElements calls do not skip keys.
     */
    Object next = null;
    
    public boolean hasMoreElements() {
      if (next == null) {
	// try to fetch from this enumeration
        if (m_mainEnuration.hasMoreElements()) {
	  next = m_mainEnuration.nextElement();
	  // remember that this object has been delivered
	  set.add(next);
	} else {
	  // try to fetch from parent
	  if (m_parentEnumeration != null) {
	    // test this elements rather than only the object contained in one enumeration
	    // 1st parent has found nothing and next is null.
	    // here, the object will ALWAYS be null if this point is reached
	    while ((next == null) && m_parentEnumeration.hasMoreElements()) {
	      // get next, if contained in SET no valid value
	      next = m_parentEnumeration.nextElement();
	      // A parent key already seen in the main enumeration is dropped and the loop reads the
	      // next one.
	      if (set.contains(next))
		next = null;
	    }
	  }
	}
      }
      if (next != null)
	return true;
      return false;
    }

    /**
      * Do not return an object that is contained in the underlying HashSet,
      * since there are no repeated values, and System Resource Bundles 
      * at the root level repeat every key.
      * <p> 00IntHelp_01
      *     00IntHelp
      *     00IntHelp
      *     00IntHelp_02
      *     00IntHelp
      *      :
      * </p>
      */

    public Object nextElement() {
      if (hasMoreElements()) {
	// reset the next element as one will return
	// within an iteration
	Object result = next;
	// Cleared so the next call fetches a new element instead of returning this one again.
	next = null;
	return result;
      }
      // Follows the Enumeration contract for an exhausted enumeration.
      throw new NoSuchElementException();
    }
  }
}
