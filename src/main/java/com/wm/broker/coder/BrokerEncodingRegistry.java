/*
 * Keeps one process-wide table that maps Java classes and schema simple-type QNames to Broker type
 * coders, plus a reverse map from each coder's numeric Broker type to the Java class registered
 * for it. The first call to current() fills the shared instance once under a class lock: fixed
 * Java-class coders, two legacy schema coders, then every pair from getSimpleTypeMap, creating
 * each coder class reflectively once and reusing it. Lookups by class, QName or Broker type number
 * read these tables. register and unregister keep the class table and the reverse map in step,
 * throwing on a duplicate or missing key. toString and list render the tables for display, and
 * list sorts its rows and labels each numeric type.
 */
package com.wm.broker.coder;

import com.wm.broker.coder.resources.BrokerCoderExceptionBundle;
import com.wm.broker.encoding.BigDecimalCoder;
import com.wm.broker.encoding.BigIntegerCoder;
import com.wm.broker.encoding.BooleanCoder;
import com.wm.broker.encoding.ByteCoder;
import com.wm.broker.encoding.CharacterCoder;
import com.wm.broker.encoding.DateCoder;
import com.wm.broker.encoding.DoubleCoder;
import com.wm.broker.encoding.FloatCoder;
import com.wm.broker.encoding.GregorianCalendarCoder;
import com.wm.broker.encoding.IntegerCoder;
import com.wm.broker.encoding.LegacyCharacterCoder;
import com.wm.broker.encoding.LegacyStringCoder;
import com.wm.broker.encoding.LongCoder;
import com.wm.broker.encoding.ShortCoder;
import com.wm.broker.encoding.UnicodeValueCoder;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Values;
import com.wm.util.sort.QuickSort;
import com.wm.util.sort.Sortable;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A registry of Broker type coders, keyed by Java class and by schema type
 * QName.
 */

/* package-private */ class BrokerEncodingRegistry implements BrokerConstants {
    /**
     * Stores all registered coders, keyed by Class.
     */
    private Hashtable _javaCoders = new Hashtable(11);

    /**
     * Stores all registered coders, keyed by QName.
     */
    private Hashtable _schemaCoders = new Hashtable(11);

    /**
     * Stores the Java class used to encode/decode each Broker
     * Type, keyed by the Broker Type.
     */
    private Hashtable _brokerTypeToJava = new Hashtable(11);

    /**
     * Returned by both numeric getBrokerType overloads when no coder is registered for the given
     * class or QName.
     */
    private static final int BROKER_TYPE_UNKNOWN = -1;

    /**
     * Indicates whether the central registry has already been bootstrapped
     * with the default coders.
     */
    private static boolean bootstrapped = false;

    /*
     * The central Broker coder registry.
     */
    static final BrokerEncodingRegistry _er = new BrokerEncodingRegistry();

    /**
     * The only instance is _er, which current() hands out after bootstrapping; all registry state
     * lives in that instance's three tables.
     */
    private BrokerEncodingRegistry() {
        // Prevents other classes from extending this class.
    }

    /**
     * The flag is read without taking the lock, so once bootstrap has finished each call returns
     * _er directly; only a caller that sees the flag unset enters bootstrap, which checks it again
     * under the lock.
     */
    static final BrokerEncodingRegistry current() {
        if (!bootstrapped) {
            bootstrap();
        }
        return _er;
    }

    /**
     * Everything registered here goes into _er. A second registration of any class or QName
     * throws, lands in the outer catch and ends the remaining registrations, so each key must
     * appear only once across this method and the simple type map.
     */
    private static void bootstrap() {
        // The lock is the registry's own Class object, the same monitor a static synchronized
        // method of this class would hold, so concurrent first calls to current() run the
        // bootstrap one at a time.
        synchronized (
            BrokerEncodingRegistry.class) {
            // Second check under the lock: a thread that waited while another thread bootstrapped
            // finds the flag set and leaves, instead of re-registering byte[] and throwing a
            // duplicate-coder exception on that first call.
            if (bootstrapped) {
                return;
            }
            // Any exception thrown by register inside this block skips every registration after
            // it; the outer catch only prints the trace, and the flag is still set afterwards, so
            // current() does not try again.
            try {
                // Java type coders.

                // byte[]
                _er.register(byte[].class, new byteArrayCoder());

                // com.wm.data.ISMemDataImpl
                _er.register(com.wm.data.ISMemDataImpl.class,
                    new ISMemDataCoder());

                // One instance serves String.class here and, through the coders cache seeded
                // below, every schema type that the map pairs with the same class name, so all
                // string-like values share a single coder object.
                IBrokerTypeCoder stringCoder = new UnicodeValueCoder();

                _er.register(java.math.BigDecimal.class,
                    new BigDecimalCoder());
                _er.register(java.math.BigInteger.class,
                    new BigIntegerCoder());
                _er.register(java.util.GregorianCalendar.class,
                    new GregorianCalendarCoder());
                _er.register(
                    Byte.class,
                    new ByteCoder());
                _er.register(Character.class,
                    new CharacterCoder());
                _er.register(String.class, stringCoder);
                _er.register(Boolean.class, new BooleanCoder());
                _er.register(
                    Double.class, new DoubleCoder());
                _er.register(
                    Float.class, new FloatCoder());
                _er.register(Long.class, new LongCoder());
                _er.register(Short.class, new ShortCoder());
                _er.register(
                    Integer.class, new IntegerCoder());
                _er.register(
                    java.util.Date.class,
                    new DateCoder());

                // Coders for legacy schema types
                _er.register(QName.create(WEBM_NS,
                    Name.create("ISOLatin1String")), new LegacyStringCoder());
                // Legacy QNames get their coders directly rather than through the simple type map;
                // register(QName) adds no reverse broker-type entry, so these coders can never be
                // reached through getTypeCoder(int).
                _er.register(QName.create(WEBM_NS,
                    Name.create("ISOLatin1Character")), new LegacyCharacterCoder());

                // Register the schema simple types from the class-name map,
                // sharing one coder instance per coder class.
                Hashtable coders = new Hashtable();

                // Seeding the cache with the instance already registered for String.class makes
                // the loop below reuse it instead of creating a second UnicodeValueCoder for the
                // schema string types.
                coders.put("com.wm.broker.encoding.UnicodeValueCoder", stringCoder);

                // The map's keys are coder class names and its values QNames; a class name appears
                // once for each schema type it serves, so the map is read pair by pair through a
                // cursor rather than looked up by key.
                IData simpleTypeMap = getSimpleTypeMap();
                IDataCursor mc = simpleTypeMap.getCursor();
                while (mc.next()) {
                    String className = mc.getKey();
                    QName schemaType = (QName) mc.getValue();
                    // Cache keyed by class name: for example the long class name is paired with
                    // long and unsignedInt in each of the four namespaces, so it is instantiated
                    // on its first pair and the other seven pairs reuse that instance.
                    IBrokerTypeCoder coder = (IBrokerTypeCoder) coders.get(className);
                    if (coder == null) {
                        // Construct a new instance of this coder, and put it in
                        // the coder list.
                        try {
                            // Loads the class by name and builds it through its no-argument
                            // constructor; the cast to IBrokerTypeCoder also fails inside this try
                            // if the class does not implement it.
                            Class clazz = Class.forName(className);
                            coder = (IBrokerTypeCoder) clazz.newInstance();
                            coders.put(className, coder);
                        } catch (Exception ex) {
                            // Logs the class name and moves to the next pair. The failed class is
                            // not put in the cache, so each later pair naming it retries the load
                            // and logs again, and every schema type mapped to it stays
                            // unregistered.
                            JournalLogger.log(31, Debug2.FAC_CODER, 1, className);
                            continue;
                        }
                    }
                    // The same coder may be registered under many QNames. A QName that is already
                    // present makes register throw, which escapes this loop into the outer catch.
                    _er.register(schemaType, coder);
                }

            } catch (Exception ex) {
                // Prints the failure and carries on; whatever was registered before it stays in
                // place.
                ex.printStackTrace();
            }
            // Set whether or not an exception occurred, so a partially filled registry is what
            // later current() calls keep returning.
            bootstrapped = true;
        }
    }

    // Overloaded getTypeCoder methods
    IBrokerTypeCoder getTypeCoder(QName schemaType) {
        // Returns null when no coder is registered for the QName, including schema types whose
        // coder class failed to load during bootstrap.
        return (IBrokerTypeCoder) _schemaCoders.get(schemaType);
    }

    /**
     * Exact-class lookup: Hashtable matches the Class key itself, so java.sql.Timestamp, a
     * subclass of java.util.Date, gets null even though Date.class has a coder.
     */
    IBrokerTypeCoder getTypeCoder(Class javaType) {
        return (IBrokerTypeCoder) _javaCoders.get(javaType);
    }

    IBrokerTypeCoder getTypeCoder(int brokerType) {
        // Two-step lookup: the Broker type number is boxed to match the Integer keys that register
        // stores, mapped to the Java class last registered with that number, and that class's
        // coder is returned.
        Class clazz = (Class) _brokerTypeToJava.get(Integer.valueOf(brokerType));
        if (clazz != null) {
            return (IBrokerTypeCoder) _javaCoders.get(clazz);
        }
        // Reached when the number was never registered or its class has been unregistered.
        return null;
    }

    // Overloaded getBrokerType methods
    int getBrokerType(Class javaType) {
        // Answers the coder's own Broker type number, or BROKER_TYPE_UNKNOWN when the class has no
        // coder; like getTypeCoder(Class) it needs an exact class match.
        IBrokerTypeCoder coder = (IBrokerTypeCoder) _javaCoders.get(javaType);
        if (coder == null) {
            return BrokerEncodingRegistry.BROKER_TYPE_UNKNOWN;
        }
        return coder.getBrokerType();
    }

    int getBrokerType(QName schemaType) {
        // Same as the class version but over the schema table, so the legacy and simple-type
        // QNames registered at bootstrap resolve here.
        IBrokerTypeCoder coder = (IBrokerTypeCoder) _schemaCoders.get(schemaType);
        if (coder == null) {
            return BrokerEncodingRegistry.BROKER_TYPE_UNKNOWN;
        }
        return coder.getBrokerType();
    }

    // Overloaded register methods
    void register(Class javaType, IBrokerTypeCoder typeCoder) throws BrokerCoderException {
        // The duplicate check comes first, so neither table is touched when the class already has
        // a coder; a caller must unregister the class before replacing its coder.
        if (_javaCoders.containsKey(javaType)) {
            throw new BrokerCoderException(
                    BrokerCoderExceptionBundle.class,
                    BrokerCoderExceptionBundle.DUPLICATE_JAVA_TYPE_CODER, "",
                    javaType.toString());
        }
        _javaCoders.put(javaType, typeCoder);
        // Reverse entry keyed by the coder's Broker type. If two classes register coders reporting
        // the same number, the later class replaces the earlier one here, and getTypeCoder(int)
        // then answers with the later class's coder.
        Integer type = Integer.valueOf(typeCoder.getBrokerType());
        _brokerTypeToJava.put(type, javaType);
    }

    void register(QName schemaType, IBrokerTypeCoder typeCoder) throws BrokerCoderException {
        // QName duplicates are rejected the same way; the exception text renders the QName as
        // {namespace} localName.
        if (_schemaCoders.containsKey(schemaType)) {
            throw new BrokerCoderException(
                    BrokerCoderExceptionBundle.class,
                    BrokerCoderExceptionBundle.DUPLICATE_SCHEMA_TYPE_CODER, "",
                    "{" + schemaType.getNamespace() + "} " + schemaType.getNCName());
        }

        // Schema coders get no reverse broker-type entry, so this table is reached only by QName.
        _schemaCoders.put(schemaType, typeCoder);
    }

    // Overloaded unregister methods
    void unregister(Class javaType) throws BrokerCoderException {
        // The coder is fetched before removal because its Broker type is the key of the reverse
        // entry that is dropped along with the class entry.
        if (_javaCoders.containsKey(javaType)) {
            IBrokerTypeCoder typeCoder = (IBrokerTypeCoder) _javaCoders.get(javaType);
            Integer type = Integer.valueOf(typeCoder.getBrokerType());
            _javaCoders.remove(javaType);
            // Drops the reverse entry for that Broker type number, so getTypeCoder(int) returns
            // null for that number afterwards.
            _brokerTypeToJava.remove(type);
        } else {
            // Unregistering a class that has no coder is an error rather than a silent no-op.
            throw new BrokerCoderException(
                    BrokerCoderExceptionBundle.class,
                    BrokerCoderExceptionBundle.NON_EXISTENT_JAVA_TYPE_CODER, "",
                    javaType.toString());
        }
    }

    void unregister(QName schemaType) throws BrokerCoderException {
        if (_schemaCoders.containsKey(schemaType)) {
            // Removes only this QName mapping; the coder object may still be registered under
            // other QNames or under a class, as the shared string coder is.
            _schemaCoders.remove(schemaType);
        } else {
            throw new BrokerCoderException(
                    BrokerCoderExceptionBundle.class,
                    BrokerCoderExceptionBundle.NON_EXISTENT_SCHEMA_TYPE_CODER, "",
                    "{" + schemaType.getNamespace() + "} " + schemaType.getNCName());
        }
    }

    /**
     * Debug dump in three sections. Hashtable enumeration order is unspecified, so the lines
     * within a section come in no fixed order.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("Registered Java Classes for Broker Types\n");
        Enumeration brokerTypes = _brokerTypeToJava.keys();
        while (brokerTypes.hasMoreElements()) {
            Object key = brokerTypes.nextElement();
            // Broker type numbers print in hexadecimal: a coder whose type is 24 prints as 18, and
            // one of type 130 prints as 82.
            sb.append(Integer.toHexString(((Integer) key).intValue()));
            sb.append(" = ");
            sb.append(_brokerTypeToJava.get(key).toString());
            sb.append('\n');
        }

        sb.append("Registered Java Type Coders\n");
        Enumeration javaCoders = _javaCoders.keys();
        while (javaCoders.hasMoreElements()) {
            Object key = javaCoders.nextElement();
            sb.append(key.toString());
            sb.append(" = ");
            // Shows the coder's class rather than the coder itself, so keys that share one
            // instance print the same class name.
            sb.append(_javaCoders.get(key).getClass().toString());
            sb.append('\n');
        }

        sb.append("Registered Schema Type Coders\n");
        Enumeration schemaCoders = _schemaCoders.keys();
        while (schemaCoders.hasMoreElements()) {
            // Schema keys are formatted by hand as {namespace} localName, matching the form used
            // in the duplicate and missing QName exceptions.
            QName schemaType = (QName) schemaCoders.nextElement();
            sb.append('{');
            sb.append(schemaType.getNamespace());
            sb.append("} ");
            sb.append(schemaType.getNCName());
            sb.append(" = ");
            sb.append(_schemaCoders.get(schemaType).getClass().toString());
            sb.append('\n');
        }

        return sb.toString();
    }

    public IData[] list() {
        int i = 0;
        IBrokerTypeCoder coder = null;
        // Sized for one row per class entry plus one per QName entry; a coder registered under
        // several keys yields several rows.
        Values[] list = new Values[_javaCoders.size() + _schemaCoders.size()];

        Enumeration javaCoders = _javaCoders.keys();
        while (javaCoders.hasMoreElements()) {
            Object key = javaCoders.nextElement();
            coder = (IBrokerTypeCoder) _javaCoders.get(key);
            // Each row holds the key's display name, the coder's class and a label from the
            // private overload that takes the coder, which returns text rather than a number.
            Object[][] o = new Object[][] { { "name", key.toString() },
                    { "typeCoder", coder.getClass().toString() },
                    { "brokerType", getBrokerType(coder) } };
            list[i++] = new Values(o);
        }

        Enumeration schemaCoders = _schemaCoders.keys();
        while (schemaCoders.hasMoreElements()) {
            QName schemaType = (QName) schemaCoders.nextElement();
            coder = (IBrokerTypeCoder) _schemaCoders.get(schemaType);
            // Schema rows use the same {namespace} localName form as toString, so both kinds of
            // row sit in one array before sorting.
            Object[][] o = new Object[][] {
                    { "name",
                            "{" + schemaType.getNamespace() + "} " + schemaType.getNCName() },
                    { "typeCoder", coder.getClass().toString() },
                    { "brokerType", getBrokerType(coder) } };
            list[i++] = new Values(o);
        }

        // The sorted rows come back typed as Sortable and are copied element by element into an
        // IData array of the same length for the caller.
        Sortable[] sortedList = QuickSort.sort(list);
        IData[] idataList = new IData[sortedList.length];
        System.arraycopy(sortedList, 0, idataList, 0, sortedList.length);
        return idataList;
    }

    /**
     * Turns a coder's numeric Broker type into a display label for list(): for example 24 gives
     * DOUBLE and 130 gives STRUCTURE, while any number outside the listed cases, including
     * BROKER_TYPE_UNKNOWN, gives the fallback text.
     */
    private String getBrokerType(IBrokerTypeCoder coder) {
        int brokerType = coder.getBrokerType();
        switch (brokerType) {
            case 1:
                return "BYTE";
            case 2:
                return "SHORT";
            case 4:
                return "INT";
            case 8:
                return "LONG";
            case 20:
                return "FLOAT";
            case 24:
                return "DOUBLE";
            case 33:
                return "BOOLEAN";
            case 40:
                return "DATE";
            case 49:
                return "CHAR";
            case 50:
                return "UNICODE_CHAR";
            case 65:
                return "STRING";
            case 66:
                return "UNICODE_STRING";
            case 129:
                return "SEQUENCE";
            case 130:
                return "STRUCTURE";
            default:
                return "I don't know";
        }
    }

    /**
     * Returns a map of class names which implement coders mapped to QNames.
     */
    private static final IData getSimpleTypeMap() {
        // Built fresh on each call and read only by bootstrap; each insertAfter adds one
        // class-name and QName pair at the cursor.
        IData map = IDataFactory.create();
        IDataCursor mc = map.getCursor();
        // The string class is the catch-all: every type without a dedicated class below, including
        // decimal, integer, duration, the binary types and the name-like types, is paired with it.
        String _string = "com.wm.broker.encoding.UnicodeValueCoder"; // string
                                                                     // &
                                                                     // subtypes
        String _boolean = "com.wm.broker.encoding.SchemaBooleanCoder"; // boolean
        String _byte = "com.wm.broker.encoding.SchemaByteCoder"; // byte
        String _date = "com.wm.broker.encoding.SchemaDateCoder"; // date
        String _dateTime = "com.wm.broker.encoding.SchemaDateTimeCoder"; // dateTime
        String _double = "com.wm.broker.encoding.SchemaDoubleCoder"; // double
        String _float = "com.wm.broker.encoding.SchemaFloatCoder"; // float
        String _int = "com.wm.broker.encoding.SchemaIntCoder"; // int
        String _long = "com.wm.broker.encoding.SchemaLongCoder"; // long
        String _short = "com.wm.broker.encoding.SchemaShortCoder"; // short
        // Each value here is a class name that bootstrap loads with Class.forName, so a class that
        // cannot be loaded leaves its schema types without a coder rather than failing the whole
        // bootstrap.
        String _time = "com.wm.broker.encoding.SchemaTimeCoder"; // time

        // Schema 1.0 - Simple Types
        mc.insertAfter(_string,
                QName.create(SCHEMA_10_NS, Name.create("anySimpleType")));
        // Within each namespace block every local name is listed once; repeating a QName would
        // make bootstrap's register call throw and stop the registrations that follow.
        mc.insertAfter(_string, QName.create(SCHEMA_10_NS, Name.create("string")));
        mc.insertAfter(_boolean,
                QName.create(SCHEMA_10_NS, Name.create("boolean")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_10_NS, Name.create("decimal")));
        mc.insertAfter(_float, QName.create(SCHEMA_10_NS, Name.create("float")));
        mc.insertAfter(_double, QName.create(SCHEMA_10_NS, Name.create("double")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_10_NS, Name.create("duration")));
        mc.insertAfter(_dateTime,
                QName.create(SCHEMA_10_NS, Name.create("dateTime")));
        mc.insertAfter(_time, QName.create(SCHEMA_10_NS, Name.create("time")));
        mc.insertAfter(_date, QName.create(SCHEMA_10_NS, Name.create("date")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_10_NS, Name.create("gYearMonth")));
        mc.insertAfter(_string, QName.create(SCHEMA_10_NS, Name.create("gYear")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_10_NS, Name.create("gMonthDay")));
        mc.insertAfter(_string, QName.create(SCHEMA_10_NS, Name.create("gDay")));
        mc.insertAfter(_string, QName.create(SCHEMA_10_NS, Name.create("gMonth")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_10_NS, Name.create("hexBinary")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_10_NS, Name.create("base64Binary")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_10_NS, Name.create("anyURI")));
        mc.insertAfter(_string, QName.create(SCHEMA_10_NS, Name.create("QName")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_10_NS, Name.create("NOTATION")));

        mc.insertAfter(_string,
                QName.create(SCHEMA_10_NS, Name.create("normalizedString")));
        mc.insertAfter(_string, QName.create(SCHEMA_10_NS, Name.create("token")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_10_NS, Name.create("language")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_10_NS, Name.create("NMTOKEN")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_10_NS, Name.create("NMTOKENS")));

        mc.insertAfter(_string, QName.create(SCHEMA_10_NS, Name.create("Name")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_10_NS, Name.create("NCName")));
        mc.insertAfter(_string, QName.create(SCHEMA_10_NS, Name.create("ID")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_10_NS, Name.create("IDREF")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_10_NS, Name.create("IDREFS")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_10_NS, Name.create("ENTITY")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_10_NS, Name.create("ENTITIES")));

        // Unbounded integer types go to the string class, since their values can exceed the range
        // of any Java primitive.
        mc.insertAfter(_string,
                QName.create(SCHEMA_10_NS, Name.create("integer")));
        mc.insertAfter(_string, QName.create(SCHEMA_10_NS,
                Name.create("nonPositiveInteger")));
        mc.insertAfter(_string, QName.create(SCHEMA_10_NS,
                Name.create("negativeInteger")));
        mc.insertAfter(_long, QName.create(SCHEMA_10_NS, Name.create("long")));
        mc.insertAfter(_int, QName.create(SCHEMA_10_NS, Name.create("int")));
        mc.insertAfter(_short, QName.create(SCHEMA_10_NS, Name.create("short")));
        mc.insertAfter(_byte, QName.create(SCHEMA_10_NS, Name.create("byte")));
        mc.insertAfter(_string, QName.create(SCHEMA_10_NS,
                Name.create("nonNegativeInteger")));
        // unsignedLong reaches 18446744073709551615, past Java long's 9223372036854775807, so it
        // shares the string class with integer.
        mc.insertAfter(_string,
                QName.create(SCHEMA_10_NS, Name.create("unsignedLong")));
        // Each smaller unsigned type pairs with the next wider signed class: unsignedInt reaches
        // 4294967295, beyond int's 2147483647, so it uses the long class; unsignedShort, up to
        // 65535, uses the int class, and unsignedByte, up to 255, uses the short class.
        mc.insertAfter(_long,
                QName.create(SCHEMA_10_NS, Name.create("unsignedInt")));
        mc.insertAfter(_int,
                QName.create(SCHEMA_10_NS, Name.create("unsignedShort")));
        mc.insertAfter(_short,
                QName.create(SCHEMA_10_NS, Name.create("unsignedByte")));
        mc.insertAfter(_string, QName.create(SCHEMA_10_NS,
                Name.create("positiveInteger")));

        // Schema October 2000 - Simple Types
        mc.insertAfter(_string,
                QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("anySimpleType")));
        // The October 2000 block repeats the simple types under that namespace and adds its own
        // names, such as timeInstant, recurringDuration, CDATA, century and recurringDay, with the
        // same class choices as the 1.0 block for the names they share.
        mc.insertAfter(_string,
                QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("string")));
        mc.insertAfter(_boolean,
                QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("boolean")));
        mc.insertAfter(_float,
                QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("float")));
        mc.insertAfter(_double,
                QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("double")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("decimal")));
        mc.insertAfter(_string, QName.create(SCHEMA_OCTOBER_2000_NS,
                Name.create("timeDuration")));
        // recurringDuration is paired with the dateTime class here, while timeDuration goes to the
        // string class.
        mc.insertAfter(_dateTime, QName.create(SCHEMA_OCTOBER_2000_NS,
                Name.create("recurringDuration")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("binary")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("uriReference")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("ID")));
        mc.insertAfter(_string, QName.create(SCHEMA_OCTOBER_2000_NS,
                Name.create("IDREF")));
        mc.insertAfter(_string, QName.create(SCHEMA_OCTOBER_2000_NS,
                Name.create("ENTITY")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("QName")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("CDATA")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("token")));
        mc.insertAfter(_string, QName.create(SCHEMA_OCTOBER_2000_NS,
                Name.create("language")));
        mc.insertAfter(_string, QName.create(SCHEMA_OCTOBER_2000_NS,
                Name.create("IDREFS")));
        mc.insertAfter(_string, QName.create(SCHEMA_OCTOBER_2000_NS,
                Name.create("ENTITIES")));
        mc.insertAfter(_string, QName.create(SCHEMA_OCTOBER_2000_NS,
                Name.create("NMTOKEN")));
        mc.insertAfter(_string, QName.create(SCHEMA_OCTOBER_2000_NS,
                Name.create("NMTOKENS")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("Name")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("NCName")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("NOTATION")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("integer")));
        mc.insertAfter(_string, QName.create(SCHEMA_OCTOBER_2000_NS,
                Name.create("nonPositiveInteger")));
        mc.insertAfter(_string, QName.create(SCHEMA_OCTOBER_2000_NS,
                Name.create("negativeInteger")));
        mc.insertAfter(_long,
                QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("long")));
        mc.insertAfter(_int,
                QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("int")));
        mc.insertAfter(_short,
                QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("short")));
        mc.insertAfter(_byte,
                QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("byte")));
        mc.insertAfter(_string, QName.create(SCHEMA_OCTOBER_2000_NS, Name
                .create("nonNegativeInteger")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("unsignedLong")));
        mc.insertAfter(_long,
                QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("unsignedInt")));
        mc.insertAfter(_int, QName.create(SCHEMA_OCTOBER_2000_NS,
                Name.create("unsignedShort")));
        mc.insertAfter(_short, QName.create(SCHEMA_OCTOBER_2000_NS,
                Name.create("unsignedByte")));
        mc.insertAfter(_string, QName.create(SCHEMA_OCTOBER_2000_NS, Name
                .create("positiveInteger")));
        // timeInstant uses the dateTime class, as dateTime does in the 1.0 block; timePeriod,
        // month, year and century fall back to the string class.
        mc.insertAfter(_dateTime, QName.create(SCHEMA_OCTOBER_2000_NS,
                Name.create("timeInstant")));
        mc.insertAfter(_time,
                QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("time")));
        mc.insertAfter(_string, QName.create(SCHEMA_OCTOBER_2000_NS,
                Name.create("timePeriod")));
        mc.insertAfter(_date,
                QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("date")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("month")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("year")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("century")));
        mc.insertAfter(_string, QName.create(SCHEMA_OCTOBER_2000_NS,
                Name.create("recurringDate")));
        mc.insertAfter(_string, QName.create(SCHEMA_OCTOBER_2000_NS,
                Name.create("recurringDay")));

        // Schema September 2000 - Simple Types
        mc.insertAfter(_string, QName.create(SCHEMA_SEPTEMBER_2000_NS,
                Name.create("anySimpleType")));
        // The September 2000 block lists the same local names with the same classes as the October
        // block and differs from it only in namespace.
        mc.insertAfter(_string,
                QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("string")));
        mc.insertAfter(_boolean, QName.create(SCHEMA_SEPTEMBER_2000_NS,
                Name.create("boolean")));
        mc.insertAfter(_float,
                QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("float")));
        mc.insertAfter(_double,
                QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("double")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("decimal")));
        mc.insertAfter(_string, QName.create(SCHEMA_SEPTEMBER_2000_NS,
                Name.create("timeDuration")));
        mc.insertAfter(_dateTime, QName.create(SCHEMA_SEPTEMBER_2000_NS,
                Name.create("recurringDuration")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("binary")));
        mc.insertAfter(_string, QName.create(SCHEMA_SEPTEMBER_2000_NS,
                Name.create("uriReference")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("ID")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("IDREF")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("ENTITY")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("QName")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("CDATA")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("token")));
        mc.insertAfter(_string, QName.create(SCHEMA_SEPTEMBER_2000_NS,
                Name.create("language")));
        mc.insertAfter(_string, QName.create(SCHEMA_SEPTEMBER_2000_NS,
                Name.create("IDREFS")));
        mc.insertAfter(_string, QName.create(SCHEMA_SEPTEMBER_2000_NS,
                Name.create("ENTITIES")));
        mc.insertAfter(_string, QName.create(SCHEMA_SEPTEMBER_2000_NS,
                Name.create("NMTOKEN")));
        mc.insertAfter(_string, QName.create(SCHEMA_SEPTEMBER_2000_NS,
                Name.create("NMTOKENS")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("Name")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("NCName")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("NOTATION")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("integer")));
        mc.insertAfter(_string, QName.create(SCHEMA_SEPTEMBER_2000_NS,
                Name.create("nonPositiveInteger")));
        mc.insertAfter(_string, QName.create(SCHEMA_SEPTEMBER_2000_NS,
                Name.create("negativeInteger")));
        mc.insertAfter(_long,
                QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("long")));
        mc.insertAfter(_int,
                QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("int")));
        mc.insertAfter(_short,
                QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("short")));
        mc.insertAfter(_byte,
                QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("byte")));
        mc.insertAfter(_string, QName.create(SCHEMA_SEPTEMBER_2000_NS, Name
                .create("nonNegativeInteger")));
        mc.insertAfter(_string, QName.create(SCHEMA_SEPTEMBER_2000_NS,
                Name.create("unsignedLong")));
        mc.insertAfter(_long, QName.create(SCHEMA_SEPTEMBER_2000_NS,
                Name.create("unsignedInt")));
        mc.insertAfter(_int, QName.create(SCHEMA_SEPTEMBER_2000_NS,
                Name.create("unsignedShort")));
        mc.insertAfter(_short, QName.create(SCHEMA_SEPTEMBER_2000_NS,
                Name.create("unsignedByte")));
        mc.insertAfter(_string, QName.create(SCHEMA_SEPTEMBER_2000_NS, Name
                .create("positiveInteger")));
        mc.insertAfter(_dateTime, QName.create(SCHEMA_SEPTEMBER_2000_NS,
                Name.create("timeInstant")));
        mc.insertAfter(_time,
                QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("time")));
        mc.insertAfter(_string, QName.create(SCHEMA_SEPTEMBER_2000_NS,
                Name.create("timePeriod")));
        mc.insertAfter(_date,
                QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("date")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("month")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("year")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("century")));
        mc.insertAfter(_string, QName.create(SCHEMA_SEPTEMBER_2000_NS,
                Name.create("recurringDate")));
        mc.insertAfter(_string, QName.create(SCHEMA_SEPTEMBER_2000_NS,
                Name.create("recurringDay")));

        // Schema April 2000 - Simple Types
        mc.insertAfter(_string,
                QName.create(SCHEMA_APRIL_2000_NS, Name.create("urSimpleType")));
        // The April 2000 block uses urSimpleType in place of anySimpleType and has no CDATA or
        // token entries; otherwise its pairs follow the September block.
        mc.insertAfter(_string,
                QName.create(SCHEMA_APRIL_2000_NS, Name.create("string")));
        mc.insertAfter(_boolean,
                QName.create(SCHEMA_APRIL_2000_NS, Name.create("boolean")));
        mc.insertAfter(_float,
                QName.create(SCHEMA_APRIL_2000_NS, Name.create("float")));
        mc.insertAfter(_double,
                QName.create(SCHEMA_APRIL_2000_NS, Name.create("double")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_APRIL_2000_NS, Name.create("decimal")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_APRIL_2000_NS, Name.create("timeDuration")));
        mc.insertAfter(_dateTime, QName.create(SCHEMA_APRIL_2000_NS, Name
                .create("recurringDuration")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_APRIL_2000_NS, Name.create("binary")));
        mc.insertAfter(_string, QName.create(SCHEMA_APRIL_2000_NS, Name
                .create("uriReference")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_APRIL_2000_NS, Name.create("ID")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_APRIL_2000_NS, Name.create("IDREF")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_APRIL_2000_NS, Name.create("ENTITY")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_APRIL_2000_NS, Name.create("NOTATION")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_APRIL_2000_NS, Name.create("QName")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_APRIL_2000_NS, Name.create("language")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_APRIL_2000_NS, Name.create("IDREFS")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_APRIL_2000_NS, Name.create("ENTITIES")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_APRIL_2000_NS, Name.create("NMTOKEN")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_APRIL_2000_NS, Name.create("NMTOKENS")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_APRIL_2000_NS, Name.create("Name")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_APRIL_2000_NS, Name.create("NCName")));
        mc.insertAfter(_string,
                QName.create(SCHEMA_APRIL_2000_NS, Name.create("integer")));
        mc.insertAfter(_string, QName.create(SCHEMA_APRIL_2000_NS, Name
                .create("nonPositiveInteger")));
        mc.insertAfter(_string, QName.create(SCHEMA_APRIL_2000_NS, Name
                .create("negativeInteger")));
        mc.insertAfter(_long, QName.create(SCHEMA_APRIL_2000_NS, Name.create("long")));
        mc.insertAfter(_int, QName.create(SCHEMA_APRIL_2000_NS, Name.create("int")));
        mc.insertAfter(_short,
                QName.create(SCHEMA_APRIL_2000_NS, Name.create("short")));
        mc.insertAfter(_byte, QName.create(SCHEMA_APRIL_2000_NS, Name.create("byte")));
        mc.insertAfter(_string, QName.create(SCHEMA_APRIL_2000_NS, Name
                .create("nonNegativeInteger")));
        mc.insertAfter(_string, QName.create(SCHEMA_APRIL_2000_NS, Name
                .create("unsignedLong")));
        mc.insertAfter(_long, QName.create(SCHEMA_APRIL_2000_NS, Name
                .create("unsignedInt")));
        mc.insertAfter(_int, QName.create(SCHEMA_APRIL_2000_NS, Name
                .create("unsignedShort")));
        mc.insertAfter(_short, QName.create(SCHEMA_APRIL_2000_NS, Name
                .create("unsignedByte")));
        mc.insertAfter(_string, QName.create(SCHEMA_APRIL_2000_NS, Name
                .create("positiveInteger")));
        mc.insertAfter(_dateTime, QName.create(SCHEMA_APRIL_2000_NS, Name
                .create("timeInstant")));
        mc.insertAfter(_time, QName.create(SCHEMA_APRIL_2000_NS, Name.create("time")));
        mc.insertAfter(_string, QName.create(SCHEMA_APRIL_2000_NS, Name
                .create("timePeriod")));
        mc.insertAfter(_date, QName.create(SCHEMA_APRIL_2000_NS, Name.create("date")));
        mc.insertAfter(_string, QName.create(SCHEMA_APRIL_2000_NS, Name.create("month")));
        mc.insertAfter(_string, QName.create(SCHEMA_APRIL_2000_NS, Name.create("year")));
        mc.insertAfter(_string, QName.create(SCHEMA_APRIL_2000_NS, Name.create("century")));
        mc.insertAfter(_string, QName.create(SCHEMA_APRIL_2000_NS, Name
                .create("recurringDate")));
        mc.insertAfter(_string, QName.create(SCHEMA_APRIL_2000_NS, Name
                .create("recurringDay")));
        // bootstrap walks the returned map once with a cursor and keeps no reference to it
        // afterwards.
        return map;
    }
}
