/*
 * Pins the rounding and short-format rules of NumericUtils under the US locale.
 */
package ru.wellalix.ceoboard.models.utils;

import static org.junit.Assert.assertEquals;

import java.util.Locale;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The value rules the report and monitor screens show their figures with. */
public class NumericUtilsTest {

    private static Locale saved;

    @BeforeClass
    public static void englishDecimalSign() {
        saved = Locale.getDefault();
        // The expected strings use "." as the decimal sign; the saved default is put back after
        // the class so later tests keep the JVM's locale.
        Locale.setDefault(Locale.US);
    }

    @AfterClass
    public static void restore() {
        Locale.setDefault(saved);
    }

    @Test
    public void roundValueKeepsFewerDecimalsForLargerValues() {
        assertEquals(124.0, NumericUtils.roundValue(123.6), 0);
        assertEquals(12.3, NumericUtils.roundValue(12.345), 0);
        assertEquals(1.23, NumericUtils.roundValue(1.234), 0);
        // 123.6, 12.345 and 1.234 keep 0, 1 and 2 decimals; a half rounds away from zero, so
        // -149.5 gives -150.0.
        assertEquals(-150.0, NumericUtils.roundValue(-149.5), 0);
    }

    @Test
    public void formatsThousandsWithSuffixesAndSpaces() {
        assertEquals("1.5M", NumericUtils.formatValueToK(1_500_000));
        assertEquals("-2K", NumericUtils.formatValueToK(-2_000));
        // Past the T suffix the count goes on with a space between thousands, so 1e15 is "1 000T".
        assertEquals("1 000T", NumericUtils.formatValueToK(1e15));
        assertEquals("1 234 568", NumericUtils.roundValueForUi(1234567.5));
        assertEquals("12.3", NumericUtils.roundValueForUi(12.345));
        // NaN yields an empty string.
        assertEquals("", NumericUtils.roundValueForUi(Double.NaN));
    }
}
