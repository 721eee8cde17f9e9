/*
 * Holds the two operands of a two-input operation in private fields that callers read and replace
 * through final protected accessors; the protected constructor limits creation to subclasses and
 * this package.
 */
package com.veldaro.pastelcalculator.operation.base;

public class BinaryOperation {

    private double baseValue;

    protected final double getBaseValue() {
        return baseValue;
    }

    protected final void setBaseValue(double baseValue) {
        this.baseValue = baseValue;
    }

    private double secondValue;

    protected final double getSecondValue() {
        return secondValue;
    }

    protected final void setSecondValue(double secondValue) {
        this.secondValue = secondValue;
    }

    protected BinaryOperation(double baseValue, double secondValue) {
        this.baseValue = baseValue;
        this.secondValue = secondValue;
    }
}
