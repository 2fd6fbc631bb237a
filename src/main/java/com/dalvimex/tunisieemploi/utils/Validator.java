/*
 * Checks e-mail and phone text against two fixed patterns, each matched against the whole string.
 */
package com.dalvimex.tunisieemploi.utils;

import java.util.regex.Pattern;

/**
 * Form checks of the e-mail and phone fields.
 */
public class Validator {
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    // At least 8 digits, an optional leading +, and spaces, dots or dashes between the digits.
    private static final Pattern TEL = Pattern.compile("^\\+?[0-9](?:[ .-]*[0-9]){7,}$");

    /**
     * True for text of the form name@domain.tld; "" is not an e-mail.
     */
    public static boolean isEmailValidate(String email) {
        // email must not be null, since Pattern.matcher throws on null.
        return EMAIL.matcher(email).matches();
    }

    /**
     * True for a phone or fax number; "" is not one.
     */
    public static boolean isTelValidate(String tel) {
        // For example, "+216 71 234 567" has 11 digits and passes; "1234567" has 7 and fails.
        return TEL.matcher(tel).matches();
    }
}
