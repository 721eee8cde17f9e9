/*
 * Holds the single operand of a one-input operation, read and replaced only through final
 * protected accessors.
 */
package com.veldaro.pastelcalculator.operation.base;

public class UnaryOperation {

  private double value;

  protected final double getValue() {
    return value;
  }

  protected final void setValue(double value) {
    this.value = value;
  }

  protected UnaryOperation(double value) {
    this.value = value;
  }
}
