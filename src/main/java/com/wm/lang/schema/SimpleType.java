/*
 * Adds to TypeDef what a simple type carries: facets as IData with a fixed subset, the same limits
 * as Constraint objects, an NSRecord describing the facets, and its primitive base as a type code
 * and QNames. The facet and constraint setters may throw NSException and have Locale variants.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.datatypev2.Constraint;
import com.wm.util.QName;

import java.util.Locale;

/**
 * A simple type: a datatype whose values are strings constrained by facets.
 */
public interface SimpleType extends TypeDef
{
	public IData getFacets();

	public void setFacets(IData facets) throws NSException;

	public void setFacets(IData facets, Locale locale) throws NSException;

	public IData getFixedFacets();

	public void setFixedFacets(IData facets) throws NSException;

	public Constraint[] getConstraints();

	public void setConstraints(Constraint[] constraints) throws NSException;

	public void setConstraints(Constraint[] constraints, Locale locale) throws NSException;

	public NSRecord getFacetsMetadata();

	public QName[] getPrimitiveQNames();

	public int getPrimitiveType();

	public String getSourceName();

	public String getTypeName();

	/** null for the draft library, "dtVersion2" for the 2001 one. */
	public String getVersion();

	public boolean isListType();

	public boolean isUnionType();

	/**
	 * The owner name and the Namespace bind a copy to where it is resolved, as
	 * SimpleTypeUtil.cloneSmartly sets them.
	 */
	public NSName getTargetOwnerName();

	public void setTargetOwnerName(NSName name);

	public void setNamespace(Namespace ns);

	public boolean validate(String data, Object node, Object context, String basePath);
}
