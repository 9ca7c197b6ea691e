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
     * This maps a schema version Name to its EncodingRegistry. Only XSDCoderFactory.VERSION_1_0 is
     * ever put, and that happens only inside bootstrap.
     */
    private static final Hashtable _encodingRegistries = new Hashtable(11);
    /**
     * This stays false until bootstrap completes its put into _encodingRegistries.
     */
    private static boolean _bootstraped = false;
    static Class xsdLanguagesClass = null, xsSchemaClass = null, xsImportClass = null, xsAnyClass = null,
            xsAttributeClass = null, xsAnyAttributeClass = null, xsAttributeReferenceClass = null, xsComplexTypeClass = null,
            xsElementClass = null, xsElementReferenceClass = null, xsSequenceClass = null, legacyFacetClass = null,
            constraintV2Class = null, wmListClass = null, wmListV2Class = null, wmUnionClass = null, wmUnionV2Class = null,
            xsComplexContentClass = null, xsElementParticleClass = null, xsSimpleContentClass = null, xsSimpleTypeClass = null,
            xsTypeReferenceClass = null, xsWildcardClass = null, datatypeClass = null, datatypeV2Class = null,
            wmAnyUriV2Class = null, wmBase64BinaryV2Class = null, wmBooleanV2Class = null, wmDecimalV2Class = null,
            wmDoubleV2Class = null, wmFloatV2Class = null, wmHexBinaryV2Class = null, wmNotationV2Class = null,
            wmQNameV2Class = null, wmStringV2Class = null, wmDateV2Class = null, wmDateTimeV2Class = null,
            wmDurationV2Class = null, wmgDayV2Class = null, wmgMonthV2Class = null, wmgMonthDayV2Class = null,
            wmgYearV2Class = null, wmgYearMonthV2Class = null, wmTimeV2Class = null,
            wmBinaryClass = null,
            wmBooleanClass = null, wmDecimalClass = null, wmDoubleClass = null, wmFloatClass = null, wmIntClass = null,
            wmIntegerClass = null, wmLongClass = null, wmRealClass = null, wmRecurringDurationClass = null,
            wmStringClass = null, wmTimeClass = null, wmTimeDurationClass = null, wmTimePeriodClass = null,
            wmUriReferenceClass = null;

    /*
     * Determine whether XSD language classes have been bootstrapped and are ready
     * to use.
     */
    static boolean isBootstraped() {
        // A true result means the VERSION_1_0 registry has been stored.
        return (_bootstraped);
    }

    /*
     * Bootstrap the XSD coder.
     */
    static void bootstrap() {
        // The lock is the Class object of XSDLanguages itself, loaded by name and cached in
        // xsdLanguagesClass. That is the same monitor a static synchronized method of this class
        // would use, so concurrent callers serialize here and only the first one builds the
        // registry.
        synchronized (xsdLanguagesClass == null ? (xsdLanguagesClass = loadClass("com.wm.xsd.coder.XSDLanguages")) : xsdLanguagesClass) {
            // A second caller that waited on the lock returns here, so registration runs at most
            // once per successful bootstrap.
            if (_bootstraped) {
                return;
            }

            // The registry is built locally and published only at the end of bootstrap, so no
            // partially built registry is visible while registration is in progress.
            EncodingRegistry registry;

            registry = new EncodingRegistry();

            try {
                // Each class reference is loaded by name on first use and cached in its static
                // field. Later bootstraps reuse the cached Class instead of calling Class.forName
                // again.
                registry.register(xsSchemaClass == null ? (xsSchemaClass = loadClass("com.wm.xsd.component.XSSchema"))
                        : xsSchemaClass, new SchemaCoder());
                registry.register(xsImportClass == null ? (xsImportClass = loadClass("com.wm.xsd.component.XSImport"))
                        : xsImportClass, new ImportCoder());
                registry.register(xsAnyClass == null ? (xsAnyClass = loadClass("com.wm.xsd.component.XSAny")) : xsAnyClass,
                        new AnyCoder());
                registry.register(
                        xsAttributeClass == null ? (xsAttributeClass = loadClass("com.wm.xsd.component.XSAttribute"))
                                : xsAttributeClass, new AttributeCoder());
                registry.register(
                        xsAnyAttributeClass == null ? (xsAnyAttributeClass = loadClass("com.wm.xsd.component.XSAnyAttribute"))
                                : xsAnyAttributeClass, new AnyAttributeCoder());
                registry.register(xsAttributeReferenceClass == null
                        ? (xsAttributeReferenceClass = loadClass("com.wm.xsd.component.XSAttributeReference"))
                        : xsAttributeReferenceClass, new AttributeRefCoder());
                registry.register(
                        xsComplexTypeClass == null ? (xsComplexTypeClass = loadClass("com.wm.xsd.component.XSComplexType"))
                                : xsComplexTypeClass, new ComplexTypeCoder());
                registry.register(
                        xsElementClass == null ? (xsElementClass = loadClass("com.wm.xsd.component.XSElement"))
                                : xsElementClass, new ElementCoder());
                registry.register(xsElementReferenceClass == null
                        ? (xsElementReferenceClass = loadClass("com.wm.xsd.component.XSElementReference"))
                        : xsElementReferenceClass, new ElementRefCoder());
                registry.register(
                        xsSequenceClass == null ? (xsSequenceClass = loadClass("com.wm.xsd.component.XSSequence"))
                                : xsSequenceClass, new SequenceCoder());
                // The LegacyFacet, WmList and WmUnion classes exist in two packages, datatype and
                // datatypev2. Each package gets its own V1 or V2 coder, keyed by the Class from
                // that package.
                registry.register(legacyFacetClass == null
                        ? (legacyFacetClass = loadClass("com.wm.lang.schema.datatype.LegacyFacet")) : legacyFacetClass,
                        new LegacyFacetCoder());
                registry.register(
                        constraintV2Class == null ? (constraintV2Class = loadClass("com.wm.lang.schema.datatypev2.Constraint"))
                                : constraintV2Class, new ConstraintCoder());
                registry.register(
                        wmListClass == null ? (wmListClass = loadClass("com.wm.lang.schema.datatype.WmList")) : wmListClass,
                        new WmListV1Coder());
                registry.register(
                        wmListV2Class == null ? (wmListV2Class = loadClass("com.wm.lang.schema.datatypev2.WmList"))
                                : wmListV2Class, new WmListV2Coder());
                registry.register(
                        wmUnionClass == null ? (wmUnionClass = loadClass("com.wm.lang.schema.datatype.WmUnion"))
                                : wmUnionClass, new WmUnionV1Coder());
                registry.register(
                        wmUnionV2Class == null ? (wmUnionV2Class = loadClass("com.wm.lang.schema.datatypev2.WmUnion"))
                                : wmUnionV2Class, new WmUnionV2Coder());
                // The component and base datatype classes from here through datatypeV2Class are
                // each given their own DummyCoder instance rather than a concrete coder.
                registry.register(xsComplexContentClass == null
                        ? (xsComplexContentClass = loadClass("com.wm.xsd.component.XSComplexContent")) : xsComplexContentClass,
                        new DummyCoder());
                registry.register(xsElementParticleClass == null
                        ? (xsElementParticleClass = loadClass("com.wm.xsd.component.XSElementParticle")) : xsElementParticleClass,
                        new DummyCoder());
                registry.register(xsSimpleContentClass == null
                        ? (xsSimpleContentClass = loadClass("com.wm.xsd.component.XSSimpleContent")) : xsSimpleContentClass,
                        new DummyCoder());
                registry.register(xsSimpleTypeClass == null
                        ? (xsSimpleTypeClass = loadClass("com.wm.xsd.component.XSSimpleType")) : xsSimpleTypeClass,
                        new DummyCoder());
                registry.register(xsTypeReferenceClass == null
                        ? (xsTypeReferenceClass = loadClass("com.wm.xsd.component.XSTypeReference")) : xsTypeReferenceClass,
                        new DummyCoder());
                registry.register(
                        xsWildcardClass == null ? (xsWildcardClass = loadClass("com.wm.xsd.component.XSWildcard"))
                                : xsWildcardClass, new DummyCoder());
                registry.register(
                        datatypeClass == null ? (datatypeClass = loadClass("com.wm.lang.schema.datatype.Datatype"))
                                : datatypeClass, new DummyCoder());
                registry.register(
                        datatypeV2Class == null ? (datatypeV2Class = loadClass("com.wm.lang.schema.datatypev2.Datatype"))
                                : datatypeV2Class, new DummyCoder());
                // The datatypev2 primitive and gcType classes share the DatatypeV2Coder, with a
                // new instance per class.
                registry.register(
                        wmAnyUriV2Class == null ? (wmAnyUriV2Class = loadClass("com.wm.lang.schema.datatypev2.WmAnyUri"))
                                : wmAnyUriV2Class, new DatatypeV2Coder());
                registry.register(wmBase64BinaryV2Class == null
                        ? (wmBase64BinaryV2Class = loadClass("com.wm.lang.schema.datatypev2.WmBase64Binary"))
                        : wmBase64BinaryV2Class, new DatatypeV2Coder());
                registry.register(
                        wmBooleanV2Class == null ? (wmBooleanV2Class = loadClass("com.wm.lang.schema.datatypev2.WmBoolean"))
                                : wmBooleanV2Class, new DatatypeV2Coder());
                registry.register(
                        wmDecimalV2Class == null ? (wmDecimalV2Class = loadClass("com.wm.lang.schema.datatypev2.WmDecimal"))
                                : wmDecimalV2Class, new DatatypeV2Coder());
                registry.register(
                        wmDoubleV2Class == null ? (wmDoubleV2Class = loadClass("com.wm.lang.schema.datatypev2.WmDouble"))
                                : wmDoubleV2Class, new DatatypeV2Coder());
                registry.register(
                        wmFloatV2Class == null ? (wmFloatV2Class = loadClass("com.wm.lang.schema.datatypev2.WmFloat"))
                                : wmFloatV2Class, new DatatypeV2Coder());
                registry.register(wmHexBinaryV2Class == null
                        ? (wmHexBinaryV2Class = loadClass("com.wm.lang.schema.datatypev2.WmHexBinary")) : wmHexBinaryV2Class,
                        new DatatypeV2Coder());
                registry.register(wmNotationV2Class == null
                        ? (wmNotationV2Class = loadClass("com.wm.lang.schema.datatypev2.WmNotation")) : wmNotationV2Class,
                        new DatatypeV2Coder());
                registry.register(
                        wmQNameV2Class == null ? (wmQNameV2Class = loadClass("com.wm.lang.schema.datatypev2.WmQName"))
                                : wmQNameV2Class, new DatatypeV2Coder());
                registry.register(
                        wmStringV2Class == null ? (wmStringV2Class = loadClass("com.wm.lang.schema.datatypev2.WmString"))
                                : wmStringV2Class, new DatatypeV2Coder());
                registry.register(wmDateV2Class == null
                        ? (wmDateV2Class = loadClass("com.wm.lang.schema.datatypev2.gcType.WmDate")) : wmDateV2Class,
                        new DatatypeV2Coder());
                registry.register(wmDateTimeV2Class == null
                        ? (wmDateTimeV2Class = loadClass("com.wm.lang.schema.datatypev2.gcType.WmDateTime")) : wmDateTimeV2Class,
                        new DatatypeV2Coder());
                registry.register(wmDurationV2Class == null
                        ? (wmDurationV2Class = loadClass("com.wm.lang.schema.datatypev2.gcType.WmDuration")) : wmDurationV2Class,
                        new DatatypeV2Coder());
                registry.register(wmgDayV2Class == null
                        ? (wmgDayV2Class = loadClass("com.wm.lang.schema.datatypev2.gcType.WmgDay")) : wmgDayV2Class,
                        new DatatypeV2Coder());
                registry.register(wmgMonthV2Class == null
                        ? (wmgMonthV2Class = loadClass("com.wm.lang.schema.datatypev2.gcType.WmgMonth")) : wmgMonthV2Class,
                        new DatatypeV2Coder());
                registry.register(wmgMonthDayV2Class == null
                        ? (wmgMonthDayV2Class = loadClass("com.wm.lang.schema.datatypev2.gcType.WmgMonthDay"))
                        : wmgMonthDayV2Class, new DatatypeV2Coder());
                registry.register(wmgYearV2Class == null
                        ? (wmgYearV2Class = loadClass("com.wm.lang.schema.datatypev2.gcType.WmgYear")) : wmgYearV2Class,
                        new DatatypeV2Coder());
                registry.register(wmgYearMonthV2Class == null
                        ? (wmgYearMonthV2Class = loadClass("com.wm.lang.schema.datatypev2.gcType.WmgYearMonth"))
                        : wmgYearMonthV2Class, new DatatypeV2Coder());
                registry.register(wmTimeV2Class == null
                        ? (wmTimeV2Class = loadClass("com.wm.lang.schema.datatypev2.gcType.WmTime")) : wmTimeV2Class,
                        new DatatypeV2Coder());
                // The legacy com.wm.lang.schema.datatype primitives are registered with
                // DatatypeCoder. They are kept apart from the datatypev2 classes of the same
                // simple name above, because the two sets are distinct Class objects.
                registry.register(
                        wmBinaryClass == null ? (wmBinaryClass = loadClass("com.wm.lang.schema.datatype.WmBinary"))
                                : wmBinaryClass, new DatatypeCoder());
                registry.register(
                        wmBooleanClass == null ? (wmBooleanClass = loadClass("com.wm.lang.schema.datatype.WmBoolean"))
                                : wmBooleanClass, new DatatypeCoder());
                registry.register(
                        wmDecimalClass == null ? (wmDecimalClass = loadClass("com.wm.lang.schema.datatype.WmDecimal"))
                                : wmDecimalClass, new DatatypeCoder());
                registry.register(
                        wmDoubleClass == null ? (wmDoubleClass = loadClass("com.wm.lang.schema.datatype.WmDouble"))
                                : wmDoubleClass, new DatatypeCoder());
                registry.register(
                        wmFloatClass == null ? (wmFloatClass = loadClass("com.wm.lang.schema.datatype.WmFloat")) : wmFloatClass,
                        new DatatypeCoder());
                registry.register(wmIntClass == null ? (wmIntClass = loadClass("com.wm.lang.schema.datatype.WmInt")) : wmIntClass,
                        new DatatypeCoder());
                registry.register(
                        wmIntegerClass == null ? (wmIntegerClass = loadClass("com.wm.lang.schema.datatype.WmInteger"))
                                : wmIntegerClass, new DatatypeCoder());
                registry.register(wmLongClass == null ? (wmLongClass = loadClass("com.wm.lang.schema.datatype.WmLong"))
                        : wmLongClass, new DatatypeCoder());
                registry.register(wmRealClass == null ? (wmRealClass = loadClass("com.wm.lang.schema.datatype.WmReal"))
                        : wmRealClass, new DatatypeCoder());
                registry.register(
                        wmRecurringDurationClass == null ? (wmRecurringDurationClass = loadClass(
                                "com.wm.lang.schema.datatype.WmRecurringDuration")) : wmRecurringDurationClass,
                        new DatatypeCoder());
                registry.register(
                        wmStringClass == null ? (wmStringClass = loadClass("com.wm.lang.schema.datatype.WmString"))
                                : wmStringClass, new DatatypeCoder());
                registry.register(wmTimeClass == null ? (wmTimeClass = loadClass("com.wm.lang.schema.datatype.WmTime"))
                        : wmTimeClass, new DatatypeCoder());
                registry.register(
                        wmTimeDurationClass == null ? (wmTimeDurationClass = loadClass("com.wm.lang.schema.datatype.WmTimeDuration"))
                                : wmTimeDurationClass, new DatatypeCoder());
                registry.register(
                        wmTimePeriodClass == null ? (wmTimePeriodClass = loadClass("com.wm.lang.schema.datatype.WmTimePeriod"))
                                : wmTimePeriodClass, new DatatypeCoder());
                registry.register(wmUriReferenceClass == null
                        ? (wmUriReferenceClass = loadClass("com.wm.lang.schema.datatype.WmUriReference")) : wmUriReferenceClass,
                        new DatatypeCoder());
                registry.register(
                        wmStringClass == null ? (wmStringClass = loadClass("com.wm.lang.schema.datatype.WmString"))
                                : wmStringClass, new DatatypeCoder());
            } catch (Exception e) {
                // Remaining registrations are skipped on failure.
            }

            // The registry is stored only after every register call has run or the catch has been
            // entered. A caller of getEncodingRegistry therefore never sees it while it is still
            // being filled. If an Exception was caught, the registry stored here holds only the
            // classes registered before the failure.
            _encodingRegistries.put(XSDCoderFactory.VERSION_1_0, registry);
            // This flag is set only after the put above. If loadClass throws NoClassDefFoundError,
            // that Error is not caught by the Exception handler. It leaves this method with the
            // flag still false and nothing stored, so a later call starts again with a fresh
            // registry.
            _bootstraped = true;
        }
    }

    /*
     * Retrieve the EncodingRegistry that matches the specified schema version on
     * the coder factory.
     */
    static EncodingRegistry getEncodingRegistry(Name schemaVersion) {
        // This returns null for any version that has no registry, including every version before
        // bootstrap has completed.
        return ((EncodingRegistry) _encodingRegistries.get(schemaVersion));
    }

    static Class loadClass(String className) {
        try {
            // Class.forName loads the class through the caller's class loader and also runs its
            // static initializers.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // ClassNotFoundException is rethrown as an Error that keeps only the message. Callers
            // of this method therefore need no checked-exception handling.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
