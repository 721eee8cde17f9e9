package com.veldaro.pastelcalculator.helpers;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Number formatting for the calculator display.
 */
public class Formatter {

    /**
     * Plain digits with a '.' decimal point, no grouping and at most 10 fraction digits, without
     * trailing zeros: 3.0 gives "3", 0.1 + 0.2 gives "0.3". A result that is not a number (a
     * division by zero) gives "Error".
     */
    public static String doubleToString(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return "Error";
        }
        DecimalFormat format = new DecimalFormat("0.##########", DecimalFormatSymbols.getInstance(Locale.US));
        String text = format.format(value);
        // -0 shows as 0.
        return text.equals("-0") ? "0" : text;
    }

}
