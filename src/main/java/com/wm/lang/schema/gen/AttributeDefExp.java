/*
 * Turns a parsed attribute definition into a WmAttribute and appends it to the workspace's
 * attributes list, after the superclass translate has run. A fixed attribute becomes required, and
 * its default value is used as the fixed value. Any other attribute keeps its own required flag
 * and default. An enumerated attribute gets a string type limited to the listed values, and every
 * other attribute refers to the XML Schema string type.
 */
package com.wm.lang.schema.gen;

import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.WmAttribute;
import com.wm.lang.schema.datatypev2.Constraint;
import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.lang.schema.datatypev2.Datatype2Keys;
import com.wm.lang.schema.datatypev2.DatatypeRef;
import com.wm.lang.xml.AttributeDef;
import com.wm.util.List;

class AttributeDefExp extends QNameExp {
	AttributeDefExp() {
		super(2);
	}

	void translate(Object definition, CompilerWorkspace workspace) {
		super.translate(definition, workspace);
		AttributeDef def = (AttributeDef) definition;
		WmAttribute attr = null;
		// With a prefix, the attribute is built through setters and placed in the workspace's
		// current namespace. Without one, it is built through the constructor and no namespace is
		// set on it.
		if (workspace.hasPrefix) {
			attr = new WmAttribute(def.getLocalName().toString());
			if (def.isFixed()) {
				attr.setRequired(true);
				attr.setFixedValue(def.getDefaultValue());
			} else {
				attr.setRequired(def.isRequired());
				attr.setDefaultValue(def.getDefaultValue());
			}
			attr.setNamespaceURI(workspace.currentNS);
			attr.setType(createSimpleType(def, workspace));

		} else {
			SimpleType st = createSimpleType(def, workspace);
			String value = def.getDefaultValue();
			if (def.isFixed()) {
				attr = new WmAttribute(def.getLocalName().toString(), true, null, value, st);
			} else {
				attr = new WmAttribute(def.getLocalName().toString(), def.isRequired(), value, null, st);
			}
		}
		// Each call appends one attribute, and duplicate names are not checked here.
		workspace.attributes.addElement(attr);
	}

	private SimpleType createSimpleType(AttributeDef definition, CompilerWorkspace workspace) {
		SimpleType st = null;
		// Only enumerations get a constraint. If anything in the try block throws, the exception
		// is dropped and the method returns whatever st held at that point.
		if (definition.getType().equals(AttributeDef.TYPE_ENUMERATION)) {
			try {
				st = Datatype.create("string");
				List list = definition.getValidValues();
				int size = list.size();
				if (list != null) {
					String[] ss = new String[size];
					list.copyInto(ss);
					// restrict the string type to the enumerated values
					Constraint con = Constraint.create(Datatype2Keys.FACET_ENUMERATION, ss, false);
					Constraint[] cs = new Constraint[1];
					cs[0] = con;
					st.setConstraints(cs, workspace.locale);
				}
			} catch (Exception ex) {
			}
		} else {
			st = new DatatypeRef("http://www.w3.org/2001/XMLSchema", "string");
		}
		return st;
	}
}
