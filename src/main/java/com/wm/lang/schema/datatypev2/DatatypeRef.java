/*
 * Stands in for a simple type known only by its target QName: most queries call getDatatype(),
 * inherited from InterDatatype, and forward to the type it returns, falling back to null, -1,
 * false or the target NCName when nothing resolves. The facet and constraint setters have empty
 * bodies, so the proxy never changes the target's facets or constraints. The four-argument
 * validate handles an xsi:type on the instance element by resolving it, finding a simple or
 * complex type with that name, checking it derives from this target and validating against it.
 */
package com.wm.lang.schema.datatypev2;

import com.wm.data.IData;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.ComplexType;
import com.wm.lang.schema.NodeWorkspace;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.TypeDef;
import com.wm.lang.schema.Util;
import com.wm.lang.schema.ValidationWorkspace;
import com.wm.lang.schema.WmComplexType;
import com.wm.lang.schema.WmComplexTypeRef;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.xml.ElementNode;
import com.wm.util.QName;

import java.util.Locale;

/*
 * Datatype Reference.
 *
 * The datatypeRef object contains a QName of the target datatype that must be resolved to
 * access its methods.
 *
 * The DatatypeRef is a proxy for a type definition, its function is to provide the same methods
 * as a type definition.
 */

public class DatatypeRef extends InterDatatype {

	public DatatypeRef(QName targetName) {
		super(targetName, DATATYPE_REFERENCE);
	}

	public DatatypeRef(String targetNS, String ncName) {
		this(QName.create(targetNS, ncName));
	}

	/**
	 * Builds the reference from stored IData through setFromData instead of from a QName.
	 */
	DatatypeRef(IData values) {
		setFromData(values);
	}

	public static DatatypeRef create(Namespace b2bns,
									 QName target, NSName targetB2BQName) {
		// Also records the namespace and the owner NSName, which getTargetOwnerNSName prefers over
		// the owner's own name.
		DatatypeRef ref = new DatatypeRef(target);
		ref.setNamespace(b2bns);
		ref.setTargetOwnerNSName(targetB2BQName);
		return ref;
	}

	public IData getFacets() {
		SimpleType datatype = getDatatype();
		return (datatype != null) ? datatype.getFacets() : null;
	}

	public void setFacets(IData facets)
			throws NSException {
	}

	public void setFacets(IData facets,
						  Locale locale)
			throws NSException {
	}

	public Constraint[] getConstraints() {
		SimpleType datatype = getDatatype();
		return (datatype != null) ? datatype.getConstraints() : null;
	}

	public void setConstraints(Constraint[] constraints) {
	}

	public void setConstraints(Constraint[] constraints, Locale locale) {
	}

	public SimpleType getBaseType() {
		SimpleType datatype = getDatatype();
		// A target reporting "dtVersion1" is cast to com.wm.lang.schema.datatype.Datatype; any
		// other resolved target is cast to this package's Datatype.
		if (datatype != null && datatype.getVersion().equals("dtVersion1")) {
			return ((com.wm.lang.schema.datatype.Datatype) datatype).getBase();
		}
		return (datatype != null) ? ((Datatype) datatype).getBase() : null;
	}

	public int[] getNumValidKeys() {
		return null;
	}

	public int[] getNumInValidKeys() {
		return null;
	}

	public NSRecord getFacetsMetadata() {
		SimpleType datatype = getDatatype();
		return (datatype != null) ? getDatatype().getFacetsMetadata() : null;
	}

	public boolean validate(final String data, Object context) {
		SimpleType datatype = getDatatype();
		if (datatype != null) {
			return datatype.validate(data, context);
		}
		// Unresolved target: context must be a ValidationWorkspace, which receives DT-100 before
		// the method returns false.
		ValidationWorkspace workspace = (ValidationWorkspace) context;
		workspace.addError("DT-100", "Unable to locate type definition");
		return false;
	}

	// ------------------------------------------------------------------------
	// Public overridden methods
	// ------------------------------------------------------------------------

	public String getTypeName() {
		SimpleType datatype = getDatatype();
		return (datatype != null) ? getDatatype().getTypeName() : null;
	}

	public String getName() {
		SimpleType datatype = getDatatype();
		// Without a resolved target the name falls back to the NCName of the first target QName.
		return (datatype != null) ? getDatatype().getName() : _targetNames[0].getNCName();
	}

	public String getSourceName() {
		SimpleType datatype = getDatatype();
		return (datatype != null) ? getDatatype().getSourceName() : null;
	}

	public QName[] getPrimitiveQNames() {
		SimpleType datatype = getDatatype();
		return (datatype != null) ? datatype.getPrimitiveQNames() : null;
	}

	public QName getTargetName() {
		return _targetNames[0];
	}

	void setTargetOwnerNSName(NSName name) {
		_targetOwnerNSName = name;
	}

	public boolean isProxy() {
		return true;
	}

	public NSName getTargetOwnerNSName() {
		// Precedence: the NSName set by create, then the NSName of the owner, else null.
		if (_targetOwnerNSName != null) {
			return _targetOwnerNSName;
		} else {
			if (_owner != null) {
				return ((NSNode)_owner).getNSName();
			} else {
				return null;
			}
		}
	}

	public QName getQName() {
		return getTargetName();
	}

	public boolean targetExists() {
		return (getDatatype() != null);
	}

	public boolean isValidlyDerivedFrom(QName name) {
		SimpleType datatype = getDatatype();
		return (datatype != null) ? datatype.isValidlyDerivedFrom(name) : false;
	}

	public boolean validate(final String data, Object node,
							Object context,
							String baseLocationPath) {
		ElementNode eNode = (ElementNode) node;
		ValidationWorkspace workspace = (ValidationWorkspace) context;
		// get the type reference if any
		String typeRef = Util.retrieveXSIType(eNode);
		// No xsi:type on the element, so the data is checked against this target only.
		if (typeRef == null) {
			return validate(data, context);
		}
		// determine the type reference
		QName typeName = null;
		try {
			// Resolves the xsi:type text to a QName using eNode; any exception is reported as
			// NV-013.
			typeName = QName.computeQName(typeRef, eNode);
		} catch (Exception ex) {
			workspace.addError("NV-013", "Unable to resolve QName: " + typeRef);
			return false;
		}
		// retrieve type
		QName thisName = getTargetName();
		// An xsi:type naming this same target takes the plain path with no derivation check.
		if (thisName.equals(typeName)) {
			return validate(data, context);
		}
		// retrieve the type definition
		TypeDef typeDef = new DatatypeRef(typeName);
		typeDef.setOwner(_owner);
		// check for datatype
		if (!((DatatypeRef) typeDef).targetExists()) {
			// check for complex type
			typeDef = WmComplexType.create(typeName);
			typeDef.setOwner(getOwner());
			if (!((WmComplexTypeRef) typeDef).targetExists()) {
				workspace.addError("DT-100", "Unable to locate type definition");
				return false;
			}
		}
		// check that this type is valid for this element
		if (typeDef.isValidlyDerivedFrom(thisName)) {
			if (typeDef.getType() == SIMPLE_TYPE) {
				return ((SimpleType) typeDef).validate(data, workspace);
			}
			((ComplexType) typeDef).validate(eNode,
					(NodeWorkspace) workspace, baseLocationPath);
			return true;
		}
		workspace.addError(baseLocationPath, "", "NV-014",
				typeName.getNCName() + " {" + typeName.getNamespace() + "}" +
						" is not validly derived from " + thisName.getNCName() +
						" {" + thisName.getNamespace() + "}");
		return false;
	}

	public int getPrimitiveType() {
		SimpleType datatype = getDatatype();
		// -1 when the target does not resolve.
		return (datatype != null) ? datatype.getPrimitiveType() : -1;
	}

	public HashSet getTypeHeirarchy() {
		SimpleType datatype = getDatatype();
		return (datatype != null) ? datatype.getTypeHeirarchy() : null;
	}

	public SimpleType getTargetType() {
		return getDatatype();
	}
}
