package com.wm.soap.coder;

import com.wm.soap.coder.resources.SoapCoderExceptionBundle;
import com.wm.soap.encoding.IntegerCoder;
import com.wm.soap.encoding.StringCoder;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.QName;

import java.util.Hashtable;

/**
 * <p> An Encoding Registry is a container for a bunch of type coders
 * which know how to map between a specific system's type and whatever
 * wire types might be defined.
 *
 */

public class EncodingRegistry {

  /**
   * Class to ITypeCoder. Each Java type has at most one coder, and register rejects a second one.
   */
  Hashtable _javaCoders;
  /**
   * Class to schema QName. It is kept in step with _javaCoders by register and unregister.
   */
  Hashtable _javaType2SchemaTypes;
  /**
   * Schema QName to ITypeCoder. It is filled only by the two-argument register, separately from
   * the Java-type tables.
   */
  Hashtable _schemaCoders;

  EncodingRegistry() {
    _javaCoders = new Hashtable(11);
    _schemaCoders = new Hashtable(11);
    _javaType2SchemaTypes = new Hashtable(11);
  }


  /**
   * Retrieves a type coder for a given wire schema type.
   *
   * @param schemaType
   * @return ITypeCoder (null if none found)
   */
  public ITypeCoder getTypeCoder(QName schemaType) {
    return (ITypeCoder) _schemaCoders.get(schemaType);
  }

  /**
   * Retrieves a type coder for a SOAP extension given a Java Class.
   * @param javaType
   * @return ITypeCoder (null if none found)
   */
  public ITypeCoder getTypeCoder(Class javaType) {
    return (ITypeCoder) _javaCoders.get(javaType);
  }

  /**
   * Retrieves a wire schema type from a given Java Class.
   * @param javaType
   * @return QName (null if none found)
   */
  QName getSchemaType(Class javaType) {
    return (QName) _javaType2SchemaTypes.get(javaType);
  }

  void register(Class javaType, QName schemaType, ITypeCoder typeCoder)
  throws SoapCoderException
  {
    // A Java type may be registered only once; call unregister first to replace its coder.
    if (_javaCoders.containsKey(javaType)) {
      throw new SoapCoderException (
          SoapCoderExceptionBundle.class,
              SoapCoderExceptionBundle.DUPLICATE_JAVATYPE_CODER, 
          "", javaType.toString());
    }
    // This overload does not touch _schemaCoders, so the schema type needs its own register(QName,
    // ITypeCoder) call.
    _javaCoders.put(javaType, typeCoder);
    _javaType2SchemaTypes.put(javaType, schemaType);
  }

  void register(QName schemaType, ITypeCoder typeCoder)
  throws SoapCoderException
  {
    // Registering the same type coder again only logs a warning;
    // a different type coder for a registered schema type is rejected.
    ITypeCoder tc;
    tc = (ITypeCoder) _schemaCoders.get(schemaType);
    if ( tc != null ) {
      // The coders are compared by reference, so an equal but distinct coder instance counts as a
      // different one and is rejected.
      if ( tc == typeCoder ) {
        // log - type coder re-registered
        JournalLogger.log(12, Debug2.FAC_CODER, 7, schemaType.toString());
      } else {
        // log - schema type re-registered for a different type coder
        JournalLogger.log(12, Debug2.FAC_CODER, 7, schemaType.toString());

        throw new SoapCoderException(
            SoapCoderExceptionBundle.class,
                SoapCoderExceptionBundle.DIFFERENT_SCHEMATYPE_CODER, "", schemaType.toString());
      }
    }
    // Also reached when the same coder is registered again, in which case the put leaves the table
    // unchanged.
    _schemaCoders.put(schemaType, typeCoder);
  }

  /**
   * Remove a java type from the registry, together with the schema
   * type coder and the schema type mapped to it.
   * @param    javaType   the Java class.
   * @exception  SoapCoderException if the java type isn't registered.
   */
  void unregister(Class javaType) throws SoapCoderException {
    if (_javaCoders.containsKey(javaType)) {

      // Read before the removes, since removing the Java type first would lose the schema type
      // mapped to it.
      QName schemaType = getSchemaType(javaType);
      _javaCoders.remove(javaType);
      // This removes the schema coder even when it was registered separately, so it can also
      // remove the coder other Java types rely on.
      _schemaCoders.remove(schemaType);
      _javaType2SchemaTypes.remove(javaType);
    }
    else {
      throw new SoapCoderException(
          SoapCoderExceptionBundle.class,
              SoapCoderExceptionBundle.UNREGISTERED_JAVA_TYPE, "", javaType.toString());
    }
  }

  void unregister(QName schemaType) throws SoapCoderException {
    if ( _schemaCoders.containsKey(schemaType) ) {
      // The Java-type tables are left as they are, so Java types that map to this schema type keep
      // their coder and schema type.
      _schemaCoders.remove(schemaType);
    }
    else {
      throw new SoapCoderException(
          SoapCoderExceptionBundle.class,
              SoapCoderExceptionBundle.UNREGISTERED_SCHEMA_TYPE, "", schemaType.toString());
    }
  }

  /**
   * Returns a string representation of this encoding registry.
   * @return              string representation.
   */

  public String toString() {
    return ("JavaCoders: " + _javaCoders.toString() +
        "\n\nschemaCoders: " + _schemaCoders.toString() +
        "\n\njavaType2SchemaTypes: " + _javaType2SchemaTypes.toString());
  }

  public static void main(String[] args) {
    EncodingRegistry er = new EncodingRegistry();
    QName q1, q2, q3;
    q1 = QName.create("foo", "bar");
    q2 = QName.create("zap", "splat");
    q3 = QName.create("bang", "boff");
    StringCoder sc = new StringCoder();
    IntegerCoder ic = new IntegerCoder();
    try {
      er.register(q1, sc);
      er.register(q2, ic);

      // After q1 and q2 are registered as schema types, String and Integer are registered as Java
      // types against them.
      er.register(String.class,
              q1, sc);
      er.register(Integer.class,
              q2, ic);
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Should fail since the Java type is already registered.
    try {
      er.register(String.class,
              q1, sc);
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Should fail since it is registered to a different type coder
    // than it was originally registered to.
    try {
      er.register(q1, ic);
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Should succeed with only a warning, since the same type coder
    // is registered again under the same schema type.
    try {
      er.register(q1, sc);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
