/*
 * Checks that DatatypeFactory builds simple types for two schema namespaces: the 2000/10 draft
 * yields "dtVersion1" types configured with IData facets through setFacets, and the 2001
 * recommendation yields "dtVersion2" types configured with Constraint arrays through
 * setConstraints. Each test creates a type, applies facets or constraints, then calls validate
 * with a fresh workspace from allErrors and checks the boolean result and sometimes the error
 * records. Some draft tests rebuild a type from its getAsData output to show facets survive that
 * round trip. Others chain deriveFrom to show inherited facets still apply, and the last tests
 * cover WmUnion in both packages.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.lang.schema.datatypev2.Constraint;
import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.lang.schema.datatypev2.Datatype2Keys;
import com.wm.lang.schema.datatypev2.WmUnion;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Values;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class DatatypeFactoryTest
{
	/**
	 * The getVersion asserts show that the 2001 URI selects the version-2 datatypes and the
	 * 2000/10 URI the draft version-1 ones.
	 */
	static final Name XSD_2001 = Name.create("http://www.w3.org/2001/XMLSchema");
	static final Name XSD_2000 = Name.create("http://www.w3.org/2000/10/XMLSchema");

	/**
	 * Each validate call gets its own workspace, so errors read back from getErrors come only from
	 * that call; maximumErrors is set to Validator.ALL_ERRORS rather than left at its default.
	 */
	static ValidationWorkspace allErrors() {
		ValidationWorkspace ws = new ValidationWorkspace();
		ws.maximumErrors = Validator.ALL_ERRORS;
		return ws;
	}

	@Test
	void draftIntegerWithFacetsAcceptsGoodAndReportsBadValues() throws Exception {
		SimpleType type = DatatypeFactory.create(XSD_2000, "integer");
		assertEquals("dtVersion1", type.getVersion());
		// The enumeration facet is present with a null value next to maxInclusive, and setFacets
		// must accept this; "7" is within the bound of 10, while "11" is above it and fails.
		type.setFacets(IDataFactory.create(new Object[][] {{"maxInclusive", "10"}, {"enumeration", null}}));
		assertTrue(type.validate("7", allErrors()));
		ValidationWorkspace ws = allErrors();
		assertFalse(type.validate("11", ws));
		assertNotNull(ws.getErrors()[0].getString("errorMessage"));
	}

	@Test
	void draftRestrictionMayRaiseItsBaseMinLength() throws Exception {
		// Two derivation levels: the base requires minLength 2 and the derived type raises it to
		// 5, so "abc" (3 characters) meets the base but fails the derived type, while "abcde"
		// meets both.
		SimpleType base = DatatypeFactory.deriveFrom(DatatypeFactory.create(XSD_2000, "string"));
		base.setFacets(IDataFactory.create(new Object[][] {{"minLength", "2"}}));
		SimpleType derived = DatatypeFactory.deriveFrom(base);
		derived.setFacets(IDataFactory.create(new Object[][] {{"minLength", "5"}}));
		assertTrue(derived.validate("abcde", allErrors()));
		assertFalse(derived.validate("abc", allErrors()));
	}

	@Test
	void draftDoubleRestrictionKeepsTheInheritedLowerBound() throws Exception {
		// The derived type sets only maxInclusive, yet the base's minInclusive -10 must still
		// hold: -5 passes, -11 breaks the inherited lower bound and 101 breaks the derived type's
		// own upper bound.
		SimpleType base = DatatypeFactory.deriveFrom(DatatypeFactory.create(XSD_2000, "double"));
		base.setFacets(IDataFactory.create(new Object[][] {{"minInclusive", "-10"}}));
		SimpleType derived = DatatypeFactory.deriveFrom(base);
		derived.setFacets(IDataFactory.create(new Object[][] {{"maxInclusive", "100"}}));
		assertTrue(derived.validate("-5", allErrors()));
		assertFalse(derived.validate("-11", allErrors()));
		assertFalse(derived.validate("101", allErrors()));
	}

	@Test
	void draftStringKeepsItsFacetsThroughItsData() throws Exception {
		SimpleType string = DatatypeFactory.create(XSD_2000, "string");
		// Pattern and enumeration are given as String arrays; "ab" matches both, while "cd"
		// matches the pattern but is not in the enumeration.
		string.setFacets(IDataFactory.create(new Object[][] {{"pattern", new String[] {"[a-z]+"}}, {"enumeration", new String[] {"ab"}}}));
		// getAsData output fed to the draft package's Datatype.create gives a new SimpleType, so
		// validating the copy shows that the facets were carried in the data.
		SimpleType stringCopy = com.wm.lang.schema.datatype.Datatype.create(((IDataPortable) string).getAsData());
		assertTrue(stringCopy.validate("ab", allErrors()));
		assertFalse(stringCopy.validate("cd", allErrors()));
	}

	@Test
	void draftIntegerKeepsItsBoundThroughItsData() throws Exception {
		SimpleType integer = DatatypeFactory.create(XSD_2000, "integer");
		integer.setFacets(IDataFactory.create(new Object[][] {{"maxInclusive", "10"}}));
		// 11 exceeds the maxInclusive of 10, so the copy rejects it only if the bound survived the
		// round trip.
		SimpleType integerCopy = com.wm.lang.schema.datatype.Datatype.create(((IDataPortable) integer).getAsData());
		assertFalse(integerCopy.validate("11", allErrors()));
	}

	@Test
	void draftDecimalKeepsItsBoundThroughItsData() throws Exception {
		SimpleType decimal = DatatypeFactory.create(XSD_2000, "decimal");
		decimal.setFacets(IDataFactory.create(new Object[][] {{"maxInclusive", "1.5"}}));
		// 1.6 exceeds the decimal bound of 1.5, which shows the fractional bound is kept, not
		// truncated.
		SimpleType decimalCopy = com.wm.lang.schema.datatype.Datatype.create(((IDataPortable) decimal).getAsData());
		assertFalse(decimalCopy.validate("1.6", allErrors()));
	}

	@Test
	void draftTimeBoundTakesTheOffsetAwayFromTheValue() throws Exception {
		// The bound has no offset and the value's offset is subtracted: 12:00:00+02:00 becomes
		// 10:00:00, equal to the inclusive bound, so it passes; 09:00:00-02:00 becomes 11:00:00
		// and exceeds it.
		SimpleType type = DatatypeFactory.create(XSD_2000, "time");
		type.setFacets(IDataFactory.create(new Object[][] {{"maxInclusive", "10:00:00"}}));
		assertTrue(type.validate("12:00:00+02:00", allErrors()));
		assertFalse(type.validate("09:00:00-02:00", allErrors()));
	}

	@Test
	void draftRecurringDurationBoundTakesTheOffsetAwayFromTheValue() throws Exception {
		SimpleType type = DatatypeFactory.create(XSD_2000, "recurringDuration");
		// Zero duration and period are given along with a bound in Z; 12:00+02:00 normalises to
		// 10:00Z, equal to the bound, and 09:00-02:00 to 11:00Z, above it.
		type.setFacets(IDataFactory.create(new Object[][] {{"duration", "P0Y"}, {"period", "P0Y"},
			{"maxInclusive", "2000-01-01T10:00:00Z"}}));
		assertTrue(type.validate("2000-01-01T12:00:00+02:00", allErrors()));
		assertFalse(type.validate("2000-01-01T09:00:00-02:00", allErrors()));
	}

	@Test
	void recommendationStringLengthAndPatternAreEnforced() throws Exception {
		// The third argument of Constraint.create is the fixed flag, as the cursor test below
		// shows.
		SimpleType type = DatatypeFactory.create(XSD_2001, "string");
		assertEquals("dtVersion2", type.getVersion());
		type.setConstraints(new Constraint[] {
			Constraint.create("length", new String[] {"3"}, false),
			Constraint.create("pattern", new String[] {"[a-z]+"}, false)});
		assertTrue(type.validate("abc", allErrors()));
		ValidationWorkspace ws = allErrors();
		// "abcd" has four characters against the required length of 3, so the first error carries
		// code DT-003 and a message about the required length.
		assertFalse(type.validate("abcd", ws));
		Values error = ws.getErrors()[0];
		assertEquals("DT-003", error.getString("errorCode"));
		assertTrue(error.getString("errorMessage").contains("required length"));
		// a pattern mismatch alone makes the value invalid
		assertFalse(type.validate("ABC", allErrors()));
	}

	@Test
	void constraintDataKeepsEachValueUnderItsKey() throws Exception {
		String[] value = {"3"};
		// The constraint's data keeps the very array passed in (assertSame), the fixed flag as
		// "false" and the numeric facet type Datatype2Keys.FACET_LENGTH for "length".
		IDataCursor cursor = Constraint.create("length", value, false).getCursor();
		assertSame(value, IDataUtil.get(cursor, "value"));
		assertEquals("false", IDataUtil.get(cursor, "fixed").toString());
		assertEquals(String.valueOf(Datatype2Keys.FACET_LENGTH), IDataUtil.get(cursor, "facetType").toString());
	}

	@Test
	void dateTimeBoundComparesOffsetsWithTheirMinutes() throws Exception {
		// The bound is 04:30Z: 10:00+05:30 normalises to exactly 04:30Z and passes, while
		// 10:01+05:30 gives 04:31Z and fails, so the offset's minutes count, not only its hours.
		SimpleType type = DatatypeFactory.create(XSD_2001, "dateTime");
		type.setConstraints(new Constraint[] {
			Constraint.create("maxInclusive", new String[] {"2000-01-01T04:30:00Z"}, false)});
		assertTrue(type.validate("2000-01-01T10:00:00+05:30", allErrors()));
		assertFalse(type.validate("2000-01-01T10:01:00+05:30", allErrors()));
	}

	@Test
	void aFailedFacetIsNotUndoneByALaterPassingOne() throws Exception {
		SimpleType type = DatatypeFactory.create(XSD_2001, "decimal");
		// "123" has three digits and fails totalDigits 2 but passes minInclusive 0; the result
		// must stay false with exactly one error, so the later facet neither clears nor duplicates
		// the failure.
		type.setConstraints(new Constraint[] {
			Constraint.create("totalDigits", new String[] {"2"}, false),
			Constraint.create("minInclusive", new String[] {"0"}, false)});
		ValidationWorkspace ws = allErrors();
		assertFalse(type.validate("123", ws));
		assertEquals(1, ws.getErrors().length);
	}

	@Test
	void badFacetValueIsRejectedWithTheBundleMessage() throws Exception {
		SimpleType type = DatatypeFactory.create(XSD_2000, "string");
		IData facets = IDataFactory.create(new Object[][] {{"length", "x"}});
		// "x" is not a number, so setFacets must throw instead of storing it, with a message
		// naming the invalid length.
		Exception e = assertThrows(Exception.class, () -> type.setFacets(facets));
		assertTrue(e.getMessage().contains("Invalid length value"), e.getMessage());
	}

	@Test
	void draftBinaryKeepsItsPatternFacet() throws Exception {
		SimpleType type = DatatypeFactory.create(XSD_2000, "binary");
		String[] pattern = {"[0-9A-F]+"};
		// getFacets must return the pattern facet with the same strings that were set.
		type.setFacets(IDataFactory.create(new Object[][] {{"pattern", pattern}}));
		assertArrayEquals(pattern, (String[]) Values.use(type.getFacets()).get("pattern"));
		// The enumeration value "zz" is added to the same pattern, and setFacets must throw with a
		// message that names the rejected value.
		IData badEnum = IDataFactory.create(new Object[][] {{"pattern", pattern}, {"enumeration", new String[] {"zz"}}});
		Exception e = assertThrows(Exception.class, () -> type.setFacets(badEnum));
		assertTrue(e.getMessage().contains("zz"), e.getMessage());
	}

	@Test
	void unionChecksItsPatternAndEveryEnumerationValue() throws Exception {
		// A decimal derived through deriveFrom and cast to the version-2 Datatype is the union's
		// only member.
		Datatype decimal = (Datatype) DatatypeFactory.deriveFrom(DatatypeFactory.create(XSD_2001, "decimal"));
		WmUnion union = new WmUnion(new Datatype[] {decimal});
		union.setConstraints(new Constraint[] {Constraint.create("pattern", new String[] {"[0-9]+"}, false)});
		assertTrue(union.validate("12", allErrors()));
		// "1.5" is a valid decimal, so the member accepts it, but the union's own pattern [0-9]+
		// rejects it; "12" satisfies both.
		assertFalse(union.validate("1.5", allErrors()), "a member accepts it, the pattern does not");

		// "x" is not a decimal, the only member's type, so setting this enumeration on a fresh
		// union must throw with a message naming "x".
		Constraint badEnum = Constraint.create("enumeration", new String[] {"1", "x"}, false);
		Exception e = assertThrows(Exception.class, () -> new WmUnion(new Datatype[] {decimal}).setConstraints(new Constraint[] {badEnum}));
		assertTrue(e.getMessage().contains("x"), e.getMessage());
	}

	@Test
	void unionTakesTheMemberNamesOfTheValuesItIsSetTo() throws Exception {
		QName a = QName.create("urn:u", "a"), b = QName.create("urn:u", "b"), c = QName.create("urn:u", "c");
		// setValues copies targetNames from another union's values; the count goes from 2 back to
		// 1, which shows earlier names are replaced, not merged, and each stored name is a Values
		// that QName.create turns back into the original QName.
		WmUnion union = new WmUnion(new QName[] {a});
		union.setValues(new WmUnion(new QName[] {b, c}).getValues());
		assertEquals(2, ((Object[]) union.getValues().get("targetNames")).length);
		union.setValues(new WmUnion(new QName[] {a}).getValues());
		Object[] names = (Object[]) union.getValues().get("targetNames");
		assertEquals(1, names.length);
		assertEquals(a, QName.create((Values) names[0]));
	}

	@Test
	void draftUnionTakesTheMemberNamesOfTheValuesItIsSetTo() throws Exception {
		QName a = QName.create("urn:u", "a"), b = QName.create("urn:u", "b"), c = QName.create("urn:u", "c");
		// The same replacement is checked for the draft package's WmUnion; only the state after
		// the second setValues is asserted.
		com.wm.lang.schema.datatype.WmUnion union = new com.wm.lang.schema.datatype.WmUnion(new QName[] {a});
		union.setValues(new com.wm.lang.schema.datatype.WmUnion(new QName[] {b, c}).getValues());
		union.setValues(new com.wm.lang.schema.datatype.WmUnion(new QName[] {a}).getValues());
		Object[] names = (Object[]) union.getValues().get("targetNames");
		assertEquals(1, names.length);
		assertEquals(a, QName.create((Values) names[0]));
	}
}
