/*
 * Checks the three country identity-number validators through the common IDValidator interface
 * with accepted and rejected samples.
 */
package it.normelor.pod.common.validators.identification;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IDValidatorsTest {

    @Test
    public void peruAcceptsOnlyEightDigitDni() {
        IDValidator v = new PeruIDValidator();
        assertTrue(v.IsValid("12345678"));
        assertTrue(v.IsValid("00123456"));
        assertFalse(v.IsValid("1234567"));
        assertFalse(v.IsValid("123456789"));
        assertFalse(v.IsValid("1234567A"));
        assertFalse(v.IsValid("1234-5678"));
        assertFalse(v.IsValid(" 12345678"));
        assertFalse(v.IsValid(""));
        // null yields false rather than an exception.
        assertFalse(v.IsValid(null));
    }

    @Test
    public void chileChecksRutVerifierDigit() {
        IDValidator v = new ChileIDValidator();
        // By the modulus-11 rule, digits reversed times 2,3,4,5,6,7,2,3 sum to 138; 138 mod 11 is
        // 6, and 11 - 6 gives 5.
        assertTrue(v.IsValid("12345678-5"));
        // Here the sum is 12, remainder 1, and 11 - 1 = 10, written as K.
        assertTrue(v.IsValid("10000013-K"));
        assertFalse(v.IsValid("12345678-4"));
        assertFalse(v.IsValid("12345678"));
        assertFalse(v.IsValid("12345678901-5"));
    }

    @Test
    public void ecuadorChecksProvinceAndVerifierDigit() {
        IDValidator v = new EcuadorIDValidator();
        // Coefficients 2,1,2,1... on the first nine digits, products over 9 reduced by 9, sum to
        // 25; 30 - 25 gives the last digit 5.
        assertTrue(v.IsValid("1710034065"));
        assertFalse(v.IsValid("1710034066"));
        assertFalse(v.IsValid("2510034065"));
        assertFalse(v.IsValid("171003406"));
        assertFalse(v.IsValid("17100340a5"));
    }
}
