package com.wm.lang.ns;

import com.wm.data.IData;

/**
 * Reference to another content type. All facet and validation calls go to _realContentType, which
 * must be non-null.
 */
public class NSContentTypeRef extends NSContentType 
{
  NSContentType _realContentType;
  
  public NSContentTypeRef(Namespace ns, NSPackage pkg, NSName name, 
                       NSContentType ct) {
    // _typeIndex stays 0, so getTypeName reports "string" whatever the wrapped type is.
    super(ns, pkg, name);
    _realContentType = ct;
  }

  public IData getFacets() {
    return _realContentType.getFacets();
  }
  
/**
 * Sets the facets. An <code>NSException</code> is thrown if the input IData is
 * invalid.
 */
  public void setFacets(IData facets) throws NSException {
    _realContentType.setFacets(facets);
  }

/** 
 * Returns an <code>NSRecord</code> representing the facet information.
 */

  public NSRecord getFacetsMetadata() {
    return _realContentType.getFacetsMetadata();
  }

  public boolean validate(String data, Object context) {
    return _realContentType.validate(data, context);
  }
}
