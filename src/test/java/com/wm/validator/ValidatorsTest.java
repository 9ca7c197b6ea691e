/*
 * Drives AbstractValidator subclasses through check, which validates a string and asserts the
 * passed flag, the returned value and the error code, tagging each failure with the class name and
 * the input. The cases cover number ranges and formats, booleans, single characters, string
 * escapes, dates, empty input, input of the wrong class and Validatable holders.
 */
package com.wm.validator;

import static com.wm.validator.AbstractValidator.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class ValidatorsTest {

    private static void check(AbstractValidator v, String input, boolean passed, Object value, int code) {
        ValidationResults r = v.validate((Object) input);
        assertEquals(passed, r.getPassedValidation(), v.getClass().getSimpleName() + " " + input);
        assertEquals(value, r.getValue(), v.getClass().getSimpleName() + " " + input);
        assertEquals(code, r.getErrorCode(), v.getClass().getSimpleName() + " " + input);
    }

    @Test
    void validatorsAcceptGoodAndRejectBadInput() {
        Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.US); // the validators parse in the default locale
        try {
            checkAll();
        } finally {
            Locale.setDefault(saved);
        }
    }

    private static void checkAll() {
        check(new IntegerValidator(), "42", true, 42, VALIDATION_ERROR_NONE);
        check(new IntegerValidator(), "4.5", false, "4.5", VALIDATION_ERROR_DATA_NOT_A_NUMBER);
        // Empty input passes with a null value and no error.
        check(new IntegerValidator(), "", true, null, VALIDATION_ERROR_NONE);
        check(new LongValidator(), "99999999999", true, 99999999999L, VALIDATION_ERROR_NONE);
        // 99999999999 fits a long but not a short; on failure the raw input is returned as the
        // value.
        check(new ShortValidator(), "99999999999", false, "99999999999", VALIDATION_ERROR_DATA_NOT_A_NUMBER);
        check(new FloatValidator(), "4.5", true, 4.5f, VALIDATION_ERROR_NONE);
        check(new DoubleValidator(), "abc", false, "abc", VALIDATION_ERROR_DATA_NOT_A_NUMBER);
        // Accepts a hex form: "0x1F" gives 31, while "300" lies outside the byte range and fails.
        check(new ByteValidator(), "0x1F", true, (byte) 31, VALIDATION_ERROR_NONE);
        check(new ByteValidator(), "300", false, "300", VALIDATION_ERROR_DATA_NOT_A_NUMBER);
        check(new ByteValidator(), "100", true, (byte) 100, VALIDATION_ERROR_NONE);
        assertFalse(new ByteValidator().checkMaxValue(""));
        check(new BooleanValidator(), "TRUE", true, Boolean.TRUE, VALIDATION_ERROR_NONE);
        check(new CharacterValidator(), "x", true, 'x', VALIDATION_ERROR_NONE);
        check(new CharacterValidator(), "xy", false, "xy", VALIDATION_ERROR_DATA_NOT_CORRECT_TYPE);
        // The escape in the input decodes to a single character; an escape whose digits are not
        // hex fails with the illegal sequence code.
        check(new StringValidator(), "\\u00e9", true, "\u00e9", VALIDATION_ERROR_NONE);
        check(new StringValidator(), "\\uZZZZ", false, "\\uZZZZ", VALIDATION_ERROR_ILLEGAL_CHARACTER_SEQUENCE);
        check(new DateValidator(), "no date", false, "no date", VALIDATION_ERROR_DATA_NOT_A_DATE);
        assertTrue(new DateValidator().validate((Object) "11/14/2023 10:00 PM").getValue() instanceof Date);
        // An Integer given where a String is expected reports the wrong-class code.
        assertEquals(VALIDATION_ERROR_VALUE_CLASS_WRONG, new IntegerValidator().validate((Object) Integer.valueOf(1)).getErrorCode());
        // Validatable has a single method, so a lambda supplies "7" for ShortValidator to turn
        // into 7.
        Validatable holder = () -> "7";
        assertEquals((short) 7, new ShortValidator().validate(holder).getValue());
        assertTrue(new LongValidator().isNumeric());
        assertFalse(new StringValidator().isNumeric());
    }
}
