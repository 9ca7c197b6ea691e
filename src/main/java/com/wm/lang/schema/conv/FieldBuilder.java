package com.wm.lang.schema.conv;

import com.wm.lang.ns.NSField;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.WmAttribute;
import com.wm.lang.schema.WmTag;
import com.wm.util.QName;

public class FieldBuilder extends BuilderImpl {

  private static final boolean debug =false;

  /**
   * Constructor
   */
  public FieldBuilder() {
  }

  /**
   * Convert input structure to an NSField.
   */
  public NSField build(WmTag tag, Context context) {

    // create field
    tag.setSchemas(context.getSchemas()); // need for Element which may not exist within context
    NSField nsf = createField(context.getNamespace(), tag, computeName(tag, context));

    // check for attribute
    if (tag.getTagType()==WmTag.TAGTYPE_ATTRIBUTE) {
      WmAttribute attr = (WmAttribute)tag;
      nsf.setOptional(!attr.isRequired());
    }
    else {
      // universally collect model aspects
      applyFlatModel(nsf, context);
      applyNillable(tag, nsf);
    }

    // apply type
    SimpleType simpleType = createSimpleType(tag, context);
    if (simpleType!=null) {

      nsf.setContentType(simpleType);

      // just use a single fact
      QName[] qnames = simpleType.getPrimitiveQNames();
      // Only the first primitive QName decides the field type. With no primitives, type 1 is used.
      if (qnames!=null)
        nsf.setType(xsdTypeToFieldType(qnames[0]));
      else
        nsf.setType(FIELD_STRING);
    }

    // remove from context
    context.setCurrentFlatModel(null);

    return nsf;
  }
}
