/*
 * Rounds doubles for display, keeping fewer decimals as values grow, prints them with space
 * grouping, and can shorten them with a K, M, B or T suffix after repeated division by 1000.
 */
package ru.wellalix.ceoboard.models.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public abstract class NumericUtils {

    private static char[] suffixes = new char[]{'K', 'M', 'B', 'T'};

    public static double roundValue(double value) {
        int digitsNumber;

        // Whole numbers and values of magnitude 100 or more get no decimals, 10 to under 100 get
        // one, smaller values two: 3.14159 gives 3.14, 12.345 gives 12.3, 1234.5 gives 1235.0.
        if ((Math.abs(value) >= 100) || (value % 1 == 0)) {
            digitsNumber = 0;
        } else if (Math.abs(value) >= 10) {
            digitsNumber = 1;
        } else {
            digitsNumber = 2;
        }

        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(digitsNumber, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    public static String roundValueForUi(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return "";
        }
        return convertToString(roundValue(value));
    }

    public static String formatValueToK(double n) {
        boolean negative = n < 0;
        n = Math.abs(n);
        return (negative ? "-" : "") + formatValueToK(n, 0);
    }

    // Divides by 1000 per step and appends the matching K/M/B/T suffix
    private static String formatValueToK(double n, int iteration) {
        // At most four divisions happen, so 1234567 becomes 1.234567 and prints as 1.23M, while
        // 5e15 stops at 5000 and prints as 5 000T.
        if (n >= 1000 && iteration <= suffixes.length - 1) {
            return formatValueToK(n / 1000.0, iteration + 1);
        } else {
            return iteration <= 0
                    ? NumericUtils.roundValueForUi(n)
                    : String.format("%s%s", NumericUtils.roundValueForUi(n), suffixes[iteration - 1]);
        }
    }

    public static String convertToString(double value) {
        // Grouping uses a space, the decimal mark follows the default locale and at most two
        // decimals show, so 1234567.5 prints as 1 234 567 and 5 with that mark between.
        DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance();
        decimalFormatSymbols.setGroupingSeparator(' ');
        DecimalFormat format = new DecimalFormat("###,###.##");
        format.setDecimalFormatSymbols(decimalFormatSymbols);
        String str = format.format(value);
        return str;
    }
}
