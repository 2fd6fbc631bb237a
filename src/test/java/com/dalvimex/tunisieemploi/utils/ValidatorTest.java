/*
 * Checks Validator's email and phone rules by example. An email needs a single @ and a dotted
 * domain, with no spaces. A phone of seven digits fails, while an eleven-digit number with a
 * leading +216 and separators passes; a + anywhere but the front, or a letter, fails.
 */
package com.dalvimex.tunisieemploi.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ValidatorTest {

    @Test
    public void emailNeedsNameAtDomainDotTld() {
        assertTrue(Validator.isEmailValidate("ali.ben-salah@mail.com.tn"));
        assertFalse(Validator.isEmailValidate(""));
        assertFalse(Validator.isEmailValidate("ali@mail"));
        assertFalse(Validator.isEmailValidate("ali mail.com"));
        assertFalse(Validator.isEmailValidate("ali@@mail.com"));
    }

    @Test
    public void telNeedsEightDigitsWithPlusAndSeparators() {
        assertTrue(Validator.isTelValidate("71234567"));
        assertTrue(Validator.isTelValidate("+216 71.234-567"));
        assertFalse(Validator.isTelValidate(""));
        assertFalse(Validator.isTelValidate("7123 456"));
        assertFalse(Validator.isTelValidate("71 23a 4567"));
        assertFalse(Validator.isTelValidate("216+71234567"));
    }
}
