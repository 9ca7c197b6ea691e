/*
 * Keeps a static table that maps a schema version to an EncodingRegistry, and each registry maps
 * component and datatype classes to the coder objects that encode them. bootstrap fills one
 * registry with coders for XSD components, legacy and v2 datatypes, lists, unions, facets and
 * constraints, then stores it under XSDCoderFactory.VERSION_1_0. getEncodingRegistry looks a
 * registry up by version. Lookups made before a bootstrap run has finished find an empty table and
 * return null. isBootstraped reports whether such a run has completed.
 */
package com.wm.xsd.coder;

import com.wm.util.Name;
import com.wm.xsd.encoding.AnyAttributeCoder;
import com.wm.xsd.encoding.AnyCoder;
import com.wm.xsd.encoding.AttributeCoder;
import com.wm.xsd.encoding.AttributeRefCoder;
import com.wm.xsd.encoding.ComplexTypeCoder;
import com.wm.xsd.encoding.ConstraintCoder;
import com.wm.xsd.encoding.DatatypeCoder;
import com.wm.xsd.encoding.DatatypeV2Coder;
import com.wm.xsd.encoding.DummyCoder;
import com.wm.xsd.encoding.ElementCoder;
import com.wm.xsd.encoding.ElementRefCoder;
import com.wm.xsd.encoding.ImportCoder;
import com.wm.xsd.encoding.LegacyFacetCoder;
import com.wm.xsd.encoding.SchemaCoder;
import com.wm.xsd.encoding.SequenceCoder;
import com.wm.xsd.encoding.WmListV1Coder;
import com.wm.xsd.encoding.WmListV2Coder;
import com.wm.xsd.encoding.WmUnionV1Coder;
import com.wm.xsd.encoding.WmUnionV2Coder;

import java.util.Hashtable;

class XSDLanguages {
    /**
     * Maps a schema version Name to its EncodingRegistry. Only bootstrap writes to it, and only
     * while holding the class lock. Hashtable methods are themselves synchronized, so
     * getEncodingRegistry reads it without taking that lock.
     */
    private static final Hashtable _encodingRegistries = new Hashtable(11);
    /**
     * Becomes true at the end of a bootstrap run that returns normally. That includes a run whose
     * registrations stopped early on an Exception. Nothing in this class sets it back to false.
     */
    private static boolean _bootstraped = false;

    /*
     * Determine whether XSD language classes have been bootstrapped and are ready
     * to use.
     */
    static boolean isBootstraped() {
        // A true result means a registry is already in the table under VERSION_1_0, because
        // bootstrap sets the flag only after the put.
        return (_bootstraped);
    }

    /*
     * Bootstrap the XSD coder.
     */
    static void bootstrap() {
        // The lock is the Class object of XSDLanguages itself, the same monitor a static
        // synchronized method of this class would use, so concurrent callers serialize here and
        // only the first one builds the registry.
        synchronized (XSDLanguages.class) {
            // A caller that waited on the lock while another thread ran bootstrap returns here
            // once that run has set the flag, so the registry is built and stored once.
            if (_bootstraped) {
                return;
            }

            EncodingRegistry registry;

            // The registry is filled as a local object and put into the shared table only after
            // the whole registration block. While bootstrap runs, getEncodingRegistry finds no
            // VERSION_1_0 entry at all, never a half-filled one.
            registry = new EncodingRegistry();

            try {
                // Each call pairs one exact Class object with a freshly created coder. No coder
                // instance is shared between classes, even where many classes use the same coder
                // type below.
                registry.register(com.wm.xsd.component.XSSchema.class, new SchemaCoder());
                registry.register(com.wm.xsd.component.XSImport.class, new ImportCoder());
                registry.register(com.wm.xsd.component.XSAny.class,
                        new AnyCoder());
                registry.register(
                        com.wm.xsd.component.XSAttribute.class, new AttributeCoder());
                registry.register(
                        com.wm.xsd.component.XSAnyAttribute.class, new AnyAttributeCoder());
                registry.register(com.wm.xsd.component.XSAttributeReference.class, new AttributeRefCoder());
                registry.register(
                        com.wm.xsd.component.XSComplexType.class, new ComplexTypeCoder());
                registry.register(
                        com.wm.xsd.component.XSElement.class, new ElementCoder());
                registry.register(com.wm.xsd.component.XSElementReference.class, new ElementRefCoder());
                registry.register(
                        com.wm.xsd.component.XSSequence.class, new SequenceCoder());
                // Classes with the same simple name in the datatype and datatypev2 packages are
                // distinct keys. So the legacy facet and the v2 constraint get separate coders,
                // and so do the v1 and v2 WmList and WmUnion classes.
                registry.register(com.wm.lang.schema.datatype.LegacyFacet.class,
                        new LegacyFacetCoder());
                registry.register(
                        com.wm.lang.schema.datatypev2.Constraint.class, new ConstraintCoder());
                registry.register(
                        com.wm.lang.schema.datatype.WmList.class,
                        new WmListV1Coder());
                registry.register(
                        com.wm.lang.schema.datatypev2.WmList.class, new WmListV2Coder());
                registry.register(
                        com.wm.lang.schema.datatype.WmUnion.class, new WmUnionV1Coder());
                registry.register(
                        com.wm.lang.schema.datatypev2.WmUnion.class, new WmUnionV2Coder());
                // The component and base datatype classes from here through datatypev2.Datatype are
                // each given their own DummyCoder instance rather than a concrete coder.
                registry.register(com.wm.xsd.component.XSComplexContent.class,
                        new DummyCoder());
                registry.register(com.wm.xsd.component.XSElementParticle.class,
                        new DummyCoder());
                registry.register(com.wm.xsd.component.XSSimpleContent.class,
                        new DummyCoder());
                registry.register(com.wm.xsd.component.XSSimpleType.class,
                        new DummyCoder());
                registry.register(com.wm.xsd.component.XSTypeReference.class,
                        new DummyCoder());
                registry.register(
                        com.wm.xsd.component.XSWildcard.class, new DummyCoder());
                registry.register(
                        com.wm.lang.schema.datatype.Datatype.class, new DummyCoder());
                registry.register(
                        com.wm.lang.schema.datatypev2.Datatype.class, new DummyCoder());
                // From here each concrete v2 datatype, including the date, time and duration types
                // in gcType, gets its own DatatypeV2Coder instance.
                registry.register(
                        com.wm.lang.schema.datatypev2.WmAnyUri.class, new DatatypeV2Coder());
                registry.register(com.wm.lang.schema.datatypev2.WmBase64Binary.class, new DatatypeV2Coder());
                registry.register(
                        com.wm.lang.schema.datatypev2.WmBoolean.class, new DatatypeV2Coder());
                registry.register(
                        com.wm.lang.schema.datatypev2.WmDecimal.class, new DatatypeV2Coder());
                registry.register(
                        com.wm.lang.schema.datatypev2.WmDouble.class, new DatatypeV2Coder());
                registry.register(
                        com.wm.lang.schema.datatypev2.WmFloat.class, new DatatypeV2Coder());
                registry.register(com.wm.lang.schema.datatypev2.WmHexBinary.class,
                        new DatatypeV2Coder());
                registry.register(com.wm.lang.schema.datatypev2.WmNotation.class,
                        new DatatypeV2Coder());
                registry.register(
                        com.wm.lang.schema.datatypev2.WmQName.class, new DatatypeV2Coder());
                registry.register(
                        com.wm.lang.schema.datatypev2.WmString.class, new DatatypeV2Coder());
                registry.register(com.wm.lang.schema.datatypev2.gcType.WmDate.class,
                        new DatatypeV2Coder());
                registry.register(com.wm.lang.schema.datatypev2.gcType.WmDateTime.class,
                        new DatatypeV2Coder());
                registry.register(com.wm.lang.schema.datatypev2.gcType.WmDuration.class,
                        new DatatypeV2Coder());
                registry.register(com.wm.lang.schema.datatypev2.gcType.WmgDay.class,
                        new DatatypeV2Coder());
                registry.register(com.wm.lang.schema.datatypev2.gcType.WmgMonth.class,
                        new DatatypeV2Coder());
                registry.register(com.wm.lang.schema.datatypev2.gcType.WmgMonthDay.class, new DatatypeV2Coder());
                registry.register(com.wm.lang.schema.datatypev2.gcType.WmgYear.class,
                        new DatatypeV2Coder());
                registry.register(com.wm.lang.schema.datatypev2.gcType.WmgYearMonth.class, new DatatypeV2Coder());
                registry.register(com.wm.lang.schema.datatypev2.gcType.WmTime.class,
                        new DatatypeV2Coder());
                // From here each concrete legacy datatype gets its own DatatypeCoder instance,
                // apart from WmList and WmUnion, which were given list and union coders above.
                registry.register(
                        com.wm.lang.schema.datatype.WmBinary.class, new DatatypeCoder());
                registry.register(
                        com.wm.lang.schema.datatype.WmBoolean.class, new DatatypeCoder());
                registry.register(
                        com.wm.lang.schema.datatype.WmDecimal.class, new DatatypeCoder());
                registry.register(
                        com.wm.lang.schema.datatype.WmDouble.class, new DatatypeCoder());
                registry.register(
                        com.wm.lang.schema.datatype.WmFloat.class,
                        new DatatypeCoder());
                registry.register(com.wm.lang.schema.datatype.WmInt.class,
                        new DatatypeCoder());
                registry.register(
                        com.wm.lang.schema.datatype.WmInteger.class, new DatatypeCoder());
                registry.register(com.wm.lang.schema.datatype.WmLong.class, new DatatypeCoder());
                registry.register(com.wm.lang.schema.datatype.WmReal.class, new DatatypeCoder());
                registry.register(
                        com.wm.lang.schema.datatype.WmRecurringDuration.class,
                        new DatatypeCoder());
                registry.register(
                        com.wm.lang.schema.datatype.WmString.class, new DatatypeCoder());
                registry.register(com.wm.lang.schema.datatype.WmTime.class, new DatatypeCoder());
                registry.register(
                        com.wm.lang.schema.datatype.WmTimeDuration.class, new DatatypeCoder());
                registry.register(
                        com.wm.lang.schema.datatype.WmTimePeriod.class, new DatatypeCoder());
                registry.register(com.wm.lang.schema.datatype.WmUriReference.class,
                        new DatatypeCoder());
                registry.register(
                        com.wm.lang.schema.datatype.WmString.class, new DatatypeCoder());
            } catch (Exception e) {
                // Remaining registrations are skipped on failure.
            }

            // This runs whether or not the try block finished. After an Exception, the registry
            // holds only the coders registered before the failing call, and it is still stored
            // under VERSION_1_0. Because the flag is then set as well, later bootstrap calls
            // return early and do not register the rest.
            _encodingRegistries.put(XSDCoderFactory.VERSION_1_0, registry);
            // This flag is set only after the put above. If a class above is missing, its
            // NoClassDefFoundError is not caught by the Exception handler. It leaves this method
            // with the flag still false and nothing stored, so a later call starts again with a
            // fresh registry.
            _bootstraped = true;
        }
    }

    /*
     * Retrieve the EncodingRegistry that matches the specified schema version on
     * the coder factory.
     */
    static EncodingRegistry getEncodingRegistry(Name schemaVersion) {
        // Returns null for any version with no stored registry. Before a completed bootstrap that
        // is every version, and after one it is every version except XSDCoderFactory.VERSION_1_0.
        // Keys match through Name's equals and hashCode, and Hashtable throws NullPointerException
        // for a null schemaVersion.
        return ((EncodingRegistry) _encodingRegistries.get(schemaVersion));
    }
}
