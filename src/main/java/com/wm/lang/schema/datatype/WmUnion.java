/*
 * Implements a union simple datatype that accepts a string when at least one member datatype
 * validates it, then applies the union's own pattern and enumeration facets. setFacets compiles
 * the patterns and checks every enumeration value against the members before storing either one.
 * validate then reads the stored _enum and patterns. The enumeration is carried alongside the
 * superclass state through the getter and setter pairs for facets, values, data and view. edges
 * exposes the base type, some member types and each facet as graph nodes.
 */
package com.wm.lang.schema.datatype;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.ValidationWorkspace;
import com.wm.lang.schema.datatype.resources.DatatypeMessageBundle;
import com.wm.lang.schema.dummyWorkSpace;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;
import com.wm.util.Values;
import com.wm.xsd.graph.XSNode;
import com.wm.xsd.graph.XSNonTerminal;
import com.wm.xsd.util.BuiltInSimpleTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;

/*********************************************************************************
 ** Support for union user types.
 ********************************************************************************/
public class WmUnion extends InterDatatype implements Errors, XSNonTerminal {

  /**
   * Null means validate skips the enumeration check. Only a fully successful setFacets, setValues
   * or setFromData assigns it.
   */
  String[] _enum;   // enumeration values
  /**
   * Built on the first getFacetsMetadata call and reused after that.
   */
  NSRecord _nsRecord = null;

  /********************************************************************************
   ** Create a union of the specified types.
   **
   **/
  public WmUnion(QName[] targetNames) {
    super(targetNames, DATATYPE_UNION);
  }

  public WmUnion(Datatype[] targetTypes) {
    super(targetTypes);
    // The superclass gets only the member types here, so the union internal type is set
    // afterwards.
    _internalType = DATATYPE_UNION;
  }

  public WmUnion() {
    // The cast picks the QName[] overload, because a bare null would match both array
    // constructors.
    this((QName[]) null);
  }

  WmUnion(IData values) {
    // The overridden setFromData also loads the enumeration, and the internal type is set after
    // it.
    setFromData(values);
    _internalType = DATATYPE_UNION;
  }

  WmUnion(Values values) {
    // As its comment states, setValues does not set the internal type, so it is set here.
    setValues(values);
    _internalType = DATATYPE_UNION;
  }

  /**
   ** Returns the facets, including the enumeration.
   */
  public IData getFacets() {
    IData val = super.getFacets();
    IDataCursor ic = val.getCursor();

    // The enumeration key is inserted even when _enum is null.
    ic.insertAfter("enumeration", _enum);

    ic.destroy();

    return val;
  }

  /**
   ** Sets the facets.
   ** Any errors that are found will only be thrown after checking all facets
   **/
  public void setFacets(IData facets, Locale locale) throws NSException {
    String[] valPatterns = null;
    Pattern[] patterns = null;
    String[] valEnum = null;
    // Pattern and enumeration problems are gathered here so they can all be reported in one
    // exception.
    Vector errors = new Vector();

    // Superclass facets are applied first, and any exception thrown there stops this method before
    // the local checks.
    super.setFacets(facets, locale);

    IDataCursor ic = facets.getCursor();

    // pattern
    valPatterns = (String[]) IDataUtil.get(ic, "pattern");
    if (valPatterns != null) {
      patterns = new Pattern[valPatterns.length];
      for (int i = 0; i < patterns.length; i++)
        if (valPatterns[i].length() > 0) {
          try {
            // The regex compiler is a static shared by all datatypes, so access to it is
            // serialized.
            synchronized (Datatype._compiler) {
              patterns[i] = Datatype._compiler.compile(valPatterns[i]);
            }
          }
          catch (MalformedPatternException mpe) {
            errors.addElement(
                    new LocalizedMessage(
                            DatatypeMessageBundle.class,
                            DatatypeMessageBundle.INVALID_REGEX,
                            "",
                            valPatterns[i]));
          }
        }
    }
    // enumeration
    valEnum = (String[]) IDataUtil.get(ic, "enumeration");
    if (valEnum != null) {
      String s = null;
      boolean valid = false;
      // A scratch workspace, so member validation errors are not recorded anywhere that matters.
      dummyWorkSpace context = new dummyWorkSpace();
      Datatype datatype = null;
      int len = size();
      boolean hasBase = true;
      for (int i = 0; i < valEnum.length; i++) {
        s = valEnum[i];
        valid = false;
        for (int j = 0; j < len; j++) {
          datatype = getDataType(j);
          // A non-null member without a base ends the scan for this value. For example, with
          // members A (has base) and B (no base), a value A rejects reaches B, the loop breaks,
          // and no error is recorded.
          hasBase = datatype == null || datatype.getBase() != null;
          if (!hasBase) break;
          // A null member passes the base check above and is skipped here.
          if (datatype != null) {
            valid = datatype.validate(s, context);
            if (valid) break;
          }
        }
        // An error is recorded only when no member accepted the value and no base-less member
        // ended the scan.
        if (!valid && hasBase) {
          errors.addElement(
                  new LocalizedMessage(
                          DatatypeMessageBundle.class,
                          DatatypeMessageBundle.INVALID_ENUM,
                          "",
                          s));
        }
      }
    }

    // The enumeration and the patterns are committed together, or neither is changed and the
    // collected errors are thrown.
    if (errors.size() == 0) {
      _enum = valEnum;
      _strPatterns = valPatterns;
    }
    else throwNSException(errors, locale);

    ic.destroy();
  }

  public NSRecord getFacetsMetadata() {
    if (_nsRecord == null) {
      _nsRecord = new NSRecord(null);
      NSField nsf = new NSField(null, "enumeration", 1, 1);
      _nsRecord.addField(nsf);
      nsf = new NSField(null, "pattern", 1, 1);
      _nsRecord.addField(nsf);
    }
    return _nsRecord;
  }

  /********************************************************************************
   ** Validate a Union of user types.
   **
   ** @param context
   **            The validation workspace for errors; if null, validation fails.
   **/
  public boolean validate(String val, Object context) {
    boolean valid = true;
    // The superclass checks run first, and a failure there ends validation at once.
    valid = super.validate(val, context);
    if (!valid) return false;

    ValidationWorkspace workspace = (ValidationWorkspace) context;

    // Without a workspace there is nowhere to record errors, so validation fails.
    if (workspace == null) {
      return false;
    }
    if (workspace.isCompleted()) {
      return valid;
    }

    Datatype datatype = null;
    int len = size();
    boolean isValid = false;
    // The first member that accepts the value ends the loop. Each member gets a fresh scratch
    // workspace so that its errors do not reach the caller's workspace.
    for (int i = 0; i < len; i++) {
      datatype = getDataType(i);
      if (datatype != null) {
        dummyWorkSpace dContext = new dummyWorkSpace();
        isValid = datatype.validate(val, dContext);
        if (isValid) break;

      }
    }

    if (!isValid) {
      valid = false;
      workspace.addError(
              "DT-Union002",
              new LocalizedMessage(
                      DatatypeMessageBundle.class,
                      DatatypeMessageBundle.INVALID_VALUE,
                      ""));
    }
    // The workspace is checked after each stage that can add an error, so a completed workspace
    // stops further checks.
    if (workspace.isCompleted()) return valid;

    // pattern check
    if (!checkPattern(val, workspace)) {
      valid = false;
    }
    if (workspace.isCompleted()) return valid;

    // A member must accept both the value and the enumeration entry, and its own equals must match
    // them. The comparison therefore follows that member's value rules rather than plain string
    // equality.
    if (_enum != null) {
      datatype = null;
      for (int i = 0; i < len; i++) {
        datatype = getDataType(i);
        if (datatype != null) {
          dummyWorkSpace dContext = new dummyWorkSpace();
          if (datatype.validate(val, dContext)) {
            for (int j = 0; j < _enum.length; j++) {
              if (datatype.validate(_enum[j], dContext)
                      && datatype.equals(val, _enum[j])) return valid;
            }
          }
        }
      }
      // Reached only when no accepting member found an equal enumeration entry.
      valid = false;
      workspace.addError(
              "DT-Union001",
              new LocalizedMessage(
                      DatatypeMessageBundle.class,
                      DatatypeMessageBundle.NO_MATCH_CHOICE,
                      ""));
      return valid;
    }

    return valid;
  }

  /**
   ** Get the values. The internalType is set to "union".
   */
  public Values getValues() {
    // These entries overlay the superclass values, and internalType is always "union".
    Object[][] entries = {{"enumeration", _enum}, {"internalType", "union"}};
    return super.getValues().copyFrom(new Values(entries));
  }

  /**
   ** Sets the Values. The internal type is not set.
   **/
  public void setValues(Values val) {
    super.setValues(val);
    // Read as stored, without the member checks that setFacets applies.
    _enum = (String[]) val.get("enumeration");
  }

  /**
   ** Get the datatype object as an IData, including the enumeration and the
   ** internalType.
   */
  public IData getAsData() {
    IData val = super.getAsData();
    IDataCursor ic = val.getCursor();

    ic.insertAfter("enumeration", _enum);
    ic.insertAfter("internalType", "union");

    ic.destroy();

    return val;
  }

  /**
   ** Set the datatype object from an IData, including the enumeration.
   */
  public void setFromData(IData val) {
    super.setFromData(val);

    IDataCursor ic = val.getCursor();
    // Like setValues, this takes the enumeration without checking it against the members.
    _enum = (String[]) IDataUtil.get(ic, "enumeration");
    ic.destroy();
  }

  /**
   ** Get a view of the datatype for editors
   */
  public Values getView() {
    Object[][] entries = {{"enumeration", _enum},};
    return super.getView().copyFrom(new Values(entries));
  }

  public String getName() {
    // A non-empty _ncName takes priority, and otherwise the source name is used.
    if (_ncName != null && _ncName.length() > 0) return _ncName;
    else return getSourceName();
  }

  public boolean isProxy() {
    return false;
  }

  public boolean isUnionType() {
    return true;
  }
  //----------------------------------------------------------------------------
  // edges
  //
  // Returns this node's edges: the base type, built-in or anonymous member
  // types, and the facets.
  //----------------------------------------------------------------------------
  public XSNode[] edges() {
    // Edges are added in order: the base type, then members, then facets.
    List edgeList = new ArrayList();
    IData facets = getFacets();
    String[] keys = getFacetKeys();

    Datatype baseType = getBase();
    // A proxy base type is left out of the edges.
    if (baseType != null && !baseType.isProxy()) {
      edgeList.add(baseType);
    }
    int len = size();
    for (int j = 0; j < len; j++) {
      Datatype memberType = getDataType(j);

      if (memberType != null) {
        QName memberTypeQName = memberType.getQName();
        // A named member becomes an edge only when it is a built-in simple type. Named user types
        // are excluded, and anonymous members (null QName) are included below.
        if (memberTypeQName != null && BuiltInSimpleTypes.isBuiltIn(memberTypeQName)) {
          edgeList.add(memberType);
        }
        if (memberTypeQName == null) {
          edgeList.add(memberType);
        }
      }
    }
    IDataCursor fc = facets.getCursor();
    String key;
    Object value;
    // Each facet key produces one LegacyFacet, whose value is read from getFacets and may be null.
    for (int i = 0; i < keys.length; i++) {
      key = keys[i];
      value = IDataUtil.get(fc, keys[i]);
      edgeList.add(new LegacyFacet(key, value));
    }

    XSNode[] edges = new XSNode[edgeList.size()];
    edgeList.toArray(edges);
    return edges;
  }

}
