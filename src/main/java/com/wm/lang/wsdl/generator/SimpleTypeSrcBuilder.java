/*
 * Builds XML Schema simpleType restriction source for SimpleType objects while a WSDL's schema
 * sections are generated. Each entry point first finds a built-in base type (computeBaseType) and
 * moves it into the 2001 schema namespace (mapTypes). It then renders a simpleType/restriction
 * block with one of two createSrc overloads, chosen by st.getVersion(): "dtVersion1" reads an
 * IData facet map, and any other version reads a Constraint array. The global variants register
 * the type's namespace prefix in the XSDContext, append the block to that namespace's schema
 * buffer and return a "prefix:localName" reference. The inline and SOAP variants return the block
 * itself.
 */
package com.wm.lang.wsdl.generator;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.W3CKeys;
import com.wm.lang.schema.datatypev2.Constraint;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.schema.xsd.BuiltIns;
import com.wm.lang.wsdl.WSDLKeys;
import com.wm.lang.wsdl.resources.WSDMessageBundle;
import com.wm.util.LocalizedMessage;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Strings;
import com.wm.xml.CharDefs;

public class SimpleTypeSrcBuilder extends SourceBuilders implements W3CKeys
{

	private static final boolean debug = false;

	/**
	 * The three schema namespace revisions; getProxyType treats a SimpleType whose QName namespace
	 * is one of these (compared by reference) as not user-defined.
	 */
	final static Name LC_NAME = Name.create(
		"http://www.w3.org/1999/XMLSchema"
	);
	final static Name CR_NAME = Name.create(
		"http://www.w3.org/2000/10/XMLSchema"
	);
	final static Name REC_NAME = Name.create(
		"http://www.w3.org/2001/XMLSchema"
	);
	/**
	 * Same URI as REC_NAME; computeBaseType builds its fallback QNames in it, and mapTypes returns
	 * a QName unchanged when its namespace is this instance.
	 */
	final static Name REC_NS = Name.create(
		"http://www.w3.org/2001/XMLSchema"
	);

	final static Name NAME_STRING = Name.create("string");
	
	final static Name NAME_CENTURY = Name.create("century");
	final static Name NAME_RECURRING_DATE = Name.create("recurringDate");
	final static Name NAME_RECURRING_DAY = Name.create("recurringDay");
	final static Name NAME_TIME_PERIOD = Name.create("timePeriod");
	final static Name NAME_URIREF = Name.create("uriReference");
	final static Name NAME_ANYURI = Name.create("anyURI");
	final static Name NAME_CDATA = Name.create("CDATA");
	final static Name NAME_NORMAL_STRING = Name.create("normalizedString");
	final static Name NAME_RECUR_DURATION = Name.create("recurringDuration");
	final static Name NAME_DATETIME = Name.create("dateTime");
	final static Name NAME_TIME_DURATION = Name.create("timeDuration");
	final static Name NAME_DURATION = Name.create("duration");
	final static Name NAME_MONTH = Name.create("month");
	final static Name NAME_GMONTH = Name.create("gMonth");
	final static Name NAME_YEAR = Name.create("year");
	final static Name NAME_GYEAR = Name.create("gYear");
	final static Name NAME_BINARY = Name.create("binary");
	final static Name NAME_HEXBINARY = Name.create("hexBinary");
	final static Name NAME_BASE64BINARY = Name.create("base64Binary");
	
	final static QName REC_STRING =
		QName.create("http://www.w3.org/2001/XMLSchema", "string");
	
	
	/**
	 * Pairs of older local type name and current name, scanned by mapTypes; e.g. "uriReference"
	 * becomes "anyURI". No right-hand name also appears on the left, so a name is renamed at most
	 * once even though the scan does not stop at a match.
	 */
	final static Name[][] typeNames = { {NAME_CENTURY, NAME_STRING},
					 {NAME_RECURRING_DATE,NAME_STRING},
					 {NAME_RECURRING_DAY, NAME_STRING},
					 {NAME_TIME_PERIOD, NAME_STRING},
					 {NAME_URIREF, NAME_ANYURI},
					 {NAME_CDATA, NAME_NORMAL_STRING},
					 {NAME_RECUR_DURATION, NAME_DATETIME},
					 {NAME_TIME_DURATION, NAME_DURATION},
					 {NAME_MONTH, NAME_GMONTH},
					 {NAME_YEAR, NAME_GYEAR}

	};

	/**
	 * computeBaseType skips any hierarchy entry this set contains when it looks for a built-in
	 * base.
	 */
	private final static URTypes UR_TYPES = new URTypes();

	public static String getProxyType(SimpleType st,
					  XSDContext context,
					  Name fieldUri)
	{
		QName qname = null;

		qname = st.getQName();
		// ns stays null when the type has no QName, which sends it down the non-user-defined path.
		Name ns = (qname != null) ? qname.getNamespaceName() : null;

		/*
		   If the QName for this SimpleType is specified, it is user-defined.
		   We need to check the namespace.
		*/
		if (ns != null && 
		    (ns != LC_NAME && ns != CR_NAME && ns != REC_NAME))
		{
			return getUserDefinedGlobleProxy(st, qname, ns, context, fieldUri);
		}

		/* Non user-defined simple types */
		qname = computeBaseType(st);
		if (qname != null)
		{
			// The mapped base's local name becomes the reference, e.g. a base mapped to gYear
			// yields "xsd:gYear".
			qname = mapTypes(qname, st);
			return "xsd:" + qname.getLocalName().toString();
		}

		return getGlobleProxy(st, context, fieldUri);
	}
		
	/**
	 * Renders an anonymous simpleType (null type name) at the caller's padding and returns it
	 * without writing anything into the context. It returns null after adding an error if no base
	 * type is found.
	 */
	public static String getInlineType(SimpleType st,
					   XSDContext context,
					   int padding)
	{

		QName base = computeBaseType(st);
		if (base == null)
		{
			context.addError(new LocalizedMessage(
				WSDMessageBundle.class,
				WSDMessageBundle.BASE_TYPE_IS_NULL,
				null,
				st.getName())
			);
			return null;
		}
		base = mapTypes(base, st);
		String baseName = Strings.cat("xsd:", base.getLocalName().toString());

		IData facets = null;
		Constraint[] constraints = null;
		// The version string selects the facet source: "dtVersion1" uses the IData map with keys
		// from the facet metadata, and other versions use the Constraint array.
		if( st.getVersion().equals("dtVersion1"))
		{
			facets = st.getFacets();
			return createSrc(st, facets, baseName, null, padding);
		}
		else
		{
			constraints = st.getConstraints();
			return createSrc(st, constraints, baseName, null, padding,context);
		}
	}


	/**
	 * Get a type extension by a globle named simpleType in the schema file.
	 * For undefined text types, this text type is treated as a globle
	 * restriction.
	 */

	public static String getGlobleProxy(SimpleType st,
					    XSDContext context,
					    Name fieldUri)
	{
		QName base = computeBaseType(st);
		if (base == null)
		{
			context.addError(new LocalizedMessage(
				WSDMessageBundle.class,
				WSDMessageBundle.BASE_TYPE_IS_NULL,
				null,
				st.getName())
			);
			return null;
		}

		// The QName is dereferenced here, so this path requires st to carry one; its namespace
		// decides the target schema buffer and prefix.
		QName qname = st.getQName();
		Name uri = qname.getNamespaceName();
		String name = st.getName();

		//make sure base is mapped to REC_NS/WSDL REC_NS type
		base = mapTypes(base, st);
		String baseName = Strings.cat("xsd:", base.getLocalName().toString());
		IData facets = null;
		Constraint[] constraints = null;

		// fieldUri is initialized before its TNS prefix set is read, and the simple type's
		// namespace is added to that set; uri is initialized separately before its schema buffer
		// is fetched.
		SourceBuilders.initialize(fieldUri, context);
		HashSet tnsPrefix = context.getTNSPrefixes(fieldUri);
		String stPrefix = context.createNamespacePrefix(uri);
		tnsPrefix.add(uri);

		// Indentation comes from the target namespace's buffer, not from the caller.
		int padding = context.getPadding(uri);
		String src = null;
		if( st.getVersion().equals("dtVersion1"))
		{
			facets = st.getFacets();
			src = createSrc(st, facets, baseName, name, padding);
		}
		else
		{
			constraints = st.getConstraints();
			src = createSrc(st, constraints, baseName, name, padding,context);
		}

		// Unlike getUserDefinedGlobleProxy, this appends the block on every call with no
		// _dupSimpleType check.
		SourceBuilders.initialize(uri, context);
		StringBuffer sb = context.getXSDSrc(uri);
		sb.append(src);

		// E.g. prefix "ns1" and local name "age" return "ns1:age".
		return Strings.cat(stPrefix, ":", qname.getLocalName().toString());
	}

	/**
	 * Handles a simple type from a user namespace. It writes the named restriction into that
	 * namespace's schema buffer and returns the qualified reference. The QName and namespace are
	 * passed in by getProxyType rather than read again from st.
	 */
	public static String getUserDefinedGlobleProxy(SimpleType st,
						       QName qname,
						       Name uri,
						       XSDContext context,
						       Name fieldUri)
	{
		QName base = computeBaseType(st);
		if (base == null)
		{
			context.addError(new LocalizedMessage(
				WSDMessageBundle.class,
				WSDMessageBundle.BASE_TYPE_IS_NULL,
				null,
				st.getName())
			);
			return null;
		}

		String name = st.getName();
		//make sure base is mapped to REC_NS/WSDL REC_NS type
		base = mapTypes(base, st);
		String baseName = Strings.cat("xsd:", base.getLocalName().toString());
		IData facets = null;
		Constraint[] constraints = null;

		SourceBuilders.initialize(fieldUri, context);
		HashSet tnsPrefix = context.getTNSPrefixes(fieldUri);
		String stPrefix = context.createNamespacePrefix(uri);
		tnsPrefix.add(uri);

		int padding = context.getPadding(uri);
		String src = null;
		if( st.getVersion().equals("dtVersion1"))
		{
			facets = st.getFacets();
			src = createSrc(st, facets, baseName, name, padding);
		}
		else
		{
			constraints = st.getConstraints();
			src = createSrc(st, constraints, baseName, name, padding,context);
		}
		// Deduplicates by QName, so a named type is appended once per context; later calls still
		// build src and return the same reference.
		if (!context._dupSimpleType.contains(qname))
		{
			context._dupSimpleType.add(qname);
			SourceBuilders.initialize(uri, context);
			StringBuffer sb = context.getXSDSrc(uri);
			sb.append(src);
		}
		return Strings.cat(stPrefix, ":",qname. getLocalName().toString());
	}

	/**
	 * Renders a named type for the top-level no-namespace section. It stores the type in
	 * _topNoNsST keyed by simple name instead of returning it, and reports a missing base only
	 * through context.addError.
	 */
	public static void writeUnqualifiedGlobleProxy(SimpleType st,
						       XSDContext context)
	{
		QName base = computeBaseType(st);
		if (base == null)
		{
			context.addError(new LocalizedMessage(
				WSDMessageBundle.class,
				WSDMessageBundle.BASE_TYPE_IS_NULL,
				null,
				st.getName())
			);
		}
		else
		{
		
			String name = st.getName();
			//make sure base is mapped to REC_NS/WSDL REC_NS type
			base = mapTypes(base, st);
			String baseName = Strings.cat("xsd:", base.getLocalName().toString());
			IData facets = null;
			Constraint[] constraints = null;


			// Fixed indentation of one level, since these blocks are not placed in a per-namespace
			// buffer.
			int padding = 1;
			String src = null;
			if( st.getVersion().equals("dtVersion1"))
			{
				facets = st.getFacets();
				src = createSrc(st, facets, baseName, name, padding);
			}
			else
			{
				constraints = st.getConstraints();
				src = createSrc(st, constraints, baseName, name, padding,context);
			}
			// The first block stored under a name wins; later ones with the same name are dropped.
			if (!context._topNoNsST.containsKey(name))
			{
				context._topNoNsST.put(name, src);
			}
		}
	}

	/**
	 * Same as getInlineType except that the caller supplies the simpleType name, so the block is
	 * named.
	 */
	public static String getSoapType(String typeName,
					 SimpleType st,
					 XSDContext context,
					 int padding)
	{
		QName base = computeBaseType(st);
		if (base == null)
		{
			context.addError(new LocalizedMessage(
				WSDMessageBundle.class,
				WSDMessageBundle.BASE_TYPE_IS_NULL,
				null,
				st.getName())
			);
			return null;
		}

		base = mapTypes(base, st);
		String baseName = Strings.cat("xsd:", base.getLocalName().toString());
		
		IData facets = null;
		Constraint[] constraints = null;
		if( st.getVersion().equals("dtVersion1"))
		{
			facets = st.getFacets();
			return createSrc(st, facets, baseName, typeName, padding);
		}
		else
		{
			constraints = st.getConstraints();
			return createSrc(st,constraints, baseName, typeName, padding,context);
		}
	}

	/**
	 * Tries, in order: a proxy whose own QName is built-in; the type name in REC_NS after cutting
	 * "_customized" and everything after it; the last-to-first hierarchy entry that is built-in
	 * and not a UR type; and finally the source name, or "string", in REC_NS. E.g. the name
	 * "decimal_customized" is tested as {REC_NS}decimal.
	 */
	final static QName computeBaseType(SimpleType st)
	{

		BuiltIns builtIns = BuiltIns.current();

		/* For facet type elements */
		/* if the simpleType is a proxy type */		
		/* i.e. type reference <xsd:string type="age"> */
		/* QName will return namespace ns and name "age" */
		QName concretType = null;
		if (st.isProxy())
		{
			concretType = st.getQName();
			if( builtIns.get(concretType) != null)
			{
				return concretType;
			}
		}
		

		/* Get newly derived simple type from current record */
		String typeName = st.getName();
		// Cuts at the first occurrence, so "foo_customized_x" is tested as "foo".
		int index = typeName.indexOf("_customized");
		if (index != -1) 
		{	
			typeName = typeName.substring(0, index);
		}
		
		QName typeQName = QName.create(REC_NS.toString(), typeName);

		/* Check if typeName is built-in*/
		if( builtIns.get(typeQName) != null)
		{
			return typeQName;
		}

		/* Fall back to the source name in the schema */
		String sname = st.getSourceName();
		// A null source name falls back to string, so the last two returns build a QName even when
		// nothing built-in was found.
		if (sname == null)
			sname = "string";

		/* Check if typeHeirarchy of this newly derived simple type has a base built in type */
		HashSet typeHeirarchy = st.getTypeHeirarchy();
		if (typeHeirarchy == null)
		{
			return QName.create(REC_NS.toString(), sname);
		}
		Object[] heirarchy = typeHeirarchy.toArray();
		// Walks the hierarchy array from its last element to its first and returns the first entry
		// that passes both checks.
		for (int i = heirarchy.length - 1; i > -1; i--)
		{
			QName baseType = (QName)heirarchy[i];

			if (UR_TYPES.contains(baseType))
				continue;

			if (builtIns.get(baseType) == null) //not found
				continue;

			return baseType;
		}

		/* No built-in base type found in the hierarchy */
		return QName.create(REC_NS.toString(), sname);
	}

	/**
	 * Normalizes a base QName into WSDLKeys.SCHEMA_REC_NS. Older local names are renamed through
	 * typeNames; e.g. {1999 namespace}timeDuration becomes duration. "binary" is resolved through
	 * the encoding facet instead.
	 */
	final static QName mapTypes(QName typeName, SimpleType st)
	{
		if (typeName.getNamespaceName() == REC_NS)
			return typeName;

		Name localName = typeName.getLocalName();
		QName newName = null;
		if (localName != NAME_BINARY)
		{
			for (int i = 0; i < typeNames.length; i++)
				if (typeNames[i][0] == localName)
					localName = typeNames[i][1];
		}
		else  // base64 or hexbinary
		{
			// The encoding is read from st.getFacets() whatever the version. It must be present,
			// since equals is called on it; "Hex" gives hexBinary and any other value gives
			// base64Binary.
			IData facets = st.getFacets();
			IDataCursor ic = facets.getCursor();
			String encoding = (String) IDataUtil.get(ic, "encoding");
			ic.destroy();

			localName = encoding.equals("Hex")?
				NAME_HEXBINARY:
				NAME_BASE64BINARY;
		}

		return QName.create(WSDLKeys.SCHEMA_REC_NS, localName);
	}

	/**
	 * Maps older facet names to current ones, e.g. "precision" to "totalDigits". A null result
	 * ("encoding", "duration", "period") tells createSrc to omit that facet, and unknown names
	 * such as "maxLength" pass through unchanged.
	 */
	final static String mapFacets(String facetType)
	{
		String simpleKeys[][] = { {"precision", "totalDigits"},
					  {"scale", "fractionDigits"},
					  {"encoding", null},
					  {"duration", null},
					  {"period", null}
		};

		for (int i = 0; i < simpleKeys.length; i++)
			if (simpleKeys[i][0].equals(facetType))
				return simpleKeys[i][1];
		return facetType;
	}


	/**
	 * Print out simpleType restriction.
	 * Restrictions might come from base type,
	 * or defined simpleType.
	 *
	 *<xsd:simpleType> // if typeName null
	 *<xsd:simpleType name="typeName"> // if typeName not null
	 *     <xsd:restriction base="baseName">
	 *      <xsd:totalDigits value="8"/>
	 *     </xsd:restriction>
	 *</xsd:simpleType>
	 *	 
	 */
	private static String createSrc(SimpleType st, IData facets,
					String baseName, String typeName,
					int padding)
	{
		
		// Opening tag goes at padding, restriction at padding+1 and facets at padding+2 before the
		// closing tags step back.
		StringBuffer sb = new StringBuffer(50);

		String part1 = null;
		if (typeName == null)
		{
			part1 = Strings.cat(composePadding(padding),
					    "<xsd:simpleType>");
		}
		else
		{
			part1 = Strings.cat(composePadding(padding),
					    "<xsd:simpleType name=\"",
					    typeName, "\">");
		}
		sb.append(part1);
		padding++;
		part1 = Strings.cat(composePadding(padding),
				    "<xsd:restriction base=\"", baseName,  "\">");
		sb.append(part1);

		// Facet names come from the metadata record. Each value is looked up under the original
		// name but written under the mapped name.
		String[] keys = getFacetKeys(st);

		String key = null;
		String tempString = null;
		Object value = null;

		if(keys != null && keys.length > 0)
		{
			padding++;
			IDataCursor ic = facets.getCursor();

			for(int i = 0; i< keys.length; i++)
			{
				key = mapFacets(keys[i]);
				if ( key != null)
				{
					value = IDataUtil.get(ic, keys[i]);
					if (value != null)
					{
						// Enumeration and pattern values are String arrays, and each element
						// becomes its own element. Other values are written via toString, and both
						// kinds are escaped with CharDefs.getXmlAttribute.
						if( key.equals("enumeration") || key.equals("pattern") )
						{
							String[] va = (String[])value;
							for(int j=0; j< va.length; j++)
							{
								tempString = Strings.cat(composePadding(padding),
									"<xsd:", key , " value=\"", CharDefs.getXmlAttribute(va[j]), "\"/>" );
								sb.append(tempString);
							}
						}
						else
						{
							tempString = Strings.cat(composePadding(padding),
									"<xsd:", key , " value=\"", CharDefs.getXmlAttribute(value.toString()), "\"/>" );
							sb.append(tempString);
						}
					}
				}
			}
			ic.destroy();
		}

		padding--;
		tempString = Strings.cat(composePadding(padding),"</xsd:restriction>");
		sb.append(tempString);
		padding--;
		tempString = Strings.cat(composePadding(padding),"</xsd:simpleType>");
		sb.append(tempString);

		return sb.toString();
	}

	/**
	 * Constraint-based variant: facets are written in array order under their own names without
	 * mapFacets, and constraints whose value is null are skipped.
	 */
	private static String createSrc(SimpleType st, Constraint[] facets,
					String baseName, String typeName,
					int padding, XSDContext context)
	{
		StringBuffer sb = new StringBuffer(50);

		String part1 = null;
		if (typeName == null)
		{
			part1 = Strings.cat(composePadding(padding),
					    "<xsd:simpleType>");
		}
		else
		{
			part1 = Strings.cat(composePadding(padding),
					    "<xsd:simpleType name=\"",
					    typeName, "\">");
		}
		sb.append(part1);
		padding++;
		part1 = Strings.cat(composePadding(padding),
				    "<xsd:restriction base=\"", baseName,  "\">");
		sb.append(part1);

		String key = null;
		String[] temp = null;
		String tempString = null;
		Object value = null;
		String enumString = null;
		String prefix = null;
		String localName = null;

		if(facets != null && facets.length > 0)
		{
			padding++;
			for(int i = 0; i< facets.length; i++)
			{
				temp = facets[i].getValue();
				if ( temp != null)
				{
					key = facets[i].getName();
					if( key.equals("enumeration") || key.equals("pattern") )
					{
						for(int j=0; j< temp.length; j++)
						{
							enumString =temp[j];
							// For QName or NOTATION bases an enumeration value has the form "local
							// {uri}"; the character just before '{' is dropped. E.g. "age {urn:x}"
							// gives local "age" and namespace "urn:x", rendered as prefix:age,
							// while "age {}" gives just "age".
							if ( key.equals("enumeration") && (baseName.equals("xsd:QName") || baseName.equals("xsd:NOTATION"))) 
							{
								
								localName = enumString.substring(0, enumString.indexOf('{') -1);
								prefix = enumString.substring(enumString.indexOf('{') +1, enumString.indexOf('}'));
								
								if (prefix.equals(""))
									enumString = localName;
								else
								{	
									prefix = context.createNamespacePrefix(Name.create(prefix));
									enumString = Strings.cat(prefix, ":", localName);
								}				
							
							}
						
							tempString = Strings.cat(composePadding(padding),
								"<xsd:", key , " value=\"", CharDefs.getXmlAttribute(enumString), "\"/>" );
							sb.append(tempString);
						}
					}
					else
					{
						// Non-list facets write only the first value, unescaped.
						tempString = Strings.cat(composePadding(padding),
								"<xsd:", key , " value=\"", temp[0], "\"/>" );
						sb.append(tempString);
					}
				}
			}
		}

		padding--;
		tempString = Strings.cat(composePadding(padding),"</xsd:restriction>");
		sb.append(tempString);
		padding--;
		tempString = Strings.cat(composePadding(padding),"</xsd:simpleType>");
		sb.append(tempString);

		return sb.toString();
	}

	
	/**
	 * Returns the metadata record's field names in field order, one per field; an empty record
	 * gives an empty array, which makes createSrc skip the facet loop.
	 */
	private static String[] getFacetKeys(SimpleType st)
	{
		NSRecord record = st.getFacetsMetadata();
		NSField[] fields = record.getFields();
		String[] facetKeys = new String[fields.length];
		for (int i = 0; i< facetKeys.length; i++)
		{
			facetKeys [i] = fields[i].getName();
		}
		return facetKeys;
	}

}
