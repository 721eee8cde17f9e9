package com.veldaro.pastelcalculator.helpers;

import android.content.Context;

/**
 * Display side of a calculator. CalculatorImpl reports every change of the shown number, the
 * formula and the clear-button state through these callbacks.
 */
public interface Calculator {

    /** Show value as the current number. */
    void setValue(String value, Context context);

    /** Show a computed number. */
    void setValueDouble(double doubleValue);

    /** Show the pending formula, such as "12 + 3". */
    void setFormula(String text, Context context);

    /** "clear" when the clear button should clear the entry, "reset" when it should reset all. */
    void switchClearButton(String to);

    /** Everything was reset, so no operation is pending any more. */
    void resetValue();
}
