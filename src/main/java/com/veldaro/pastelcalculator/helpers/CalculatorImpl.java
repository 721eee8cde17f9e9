package com.veldaro.pastelcalculator.helpers;

import android.content.Context;

/**
 * Calculator engine behind one CalculatorWidgetItem. It keeps the displayed number as text, the
 * first operand and the pending operation ("plus", "minus", "multiply", "divide"), and reports
 * every change to the Calculator display.
 * <p>
 * lastKey is the last input: "digit", an operation name, "percent", "assign", "equals", "clear"
 * or "reset". lastOperation is the last binary operation, or "equals" once it has been computed.
 * Neither is ever null.
 */
public class CalculatorImpl {

    /**
     * Digits allowed in a typed number.
     */
    private static final int MAX_DIGITS = 15;

    private Calculator calculator;
    private Context context;

    private String displayedNumber = "0";
    private double baseValue;
    private double secondValue;
    private String pendingOperation = "";
    private String lastKey = "";
    private String lastOperation = "";
    /**
     * True when the next digit starts a new number instead of extending the displayed one.
     */
    private boolean startNewNumber = true;

    public CalculatorImpl(Calculator calculator, Context context) {
        this.calculator = calculator;
        this.context = context;
        setValue(displayedNumber);
        calculator.switchClearButton("reset");
    }

    public String getDisplayedNumber() {
        return displayedNumber;
    }

    public String getLastKey() {
        return lastKey;
    }

    public void setLastKey(String lastKey) {
        this.lastKey = lastKey;
    }

    public String getLastOperation() {
        return lastOperation;
    }

    /**
     * Shows value as the current number.
     */
    public void setValue(String value) {
        displayedNumber = value;
        calculator.setValue(value, context);
    }

    /**
     * Shows a value saved earlier; it is the first operand of the next operation.
     */
    public void setDefaultValue(String value) {
        setValue(value);
        baseValue = currentValue();
        startNewNumber = true;
    }

    /**
     * Takes a number dropped from the other calculator as if it had been typed.
     */
    public void putValueFromAnother(String value) {
        if (lastOperation.equals("equals")) {
            // a finished calculation is not continued
            pendingOperation = "";
            lastOperation = "";
        }
        lastKey = "digit";
        startNewNumber = true;
        setValue(value);
        calculator.switchClearButton("clear");
    }

    /**
     * A digit "0".."9" or the decimal point ".".
     */
    public void numpadClicked(String key) {
        if (key == null) {
            return;
        }
        String number = displayedNumber;
        if (startNewNumber) {
            number = "0";
            startNewNumber = false;
            // typing after a result starts a new calculation
            if (lastOperation.equals("equals")) {
                pendingOperation = "";
                lastOperation = "";
            }
        }

        if (key.equals(".")) {
            if (!number.contains(".")) {
                number = number + ".";
            }
        } else if (number.replace("-", "").replace(".", "").length() < MAX_DIGITS) {
            if (number.equals("0")) {
                number = key;
            } else if (number.equals("-0")) {
                number = "-" + key;
            } else {
                number = number + key;
            }
        }

        lastKey = "digit";
        setValue(number);
        calculator.switchClearButton("clear");
    }

    /**
     * "plus", "minus", "multiply", "divide" wait for the second operand; a chain such as 2 + 3 *
     * computes 2 + 3 first. "percent" changes the displayed number at once.
     */
    public void handleOperation(String operation) {
        if (operation.equals("percent")) {
            handlePercent();
            return;
        }

        double value = currentValue();
        if (!pendingOperation.isEmpty() && !lastOperation.equals("equals") && hasTypedSecondValue()) {
            baseValue = compute(baseValue, pendingOperation, value);
            setValue(Formatter.doubleToString(baseValue));
        } else {
            // first operand, or another operation picked before the second operand
            baseValue = value;
        }

        pendingOperation = operation;
        lastOperation = operation;
        lastKey = operation;
        startNewNumber = true;
        calculator.setFormula(Formatter.doubleToString(baseValue) + " " + getOperationSign(operation), context);
    }

    /**
     * Computes the pending operation. Pressing equals again repeats it on the result with the same
     * second operand (2 + 3 = = gives 8); equals right after an operation uses the shown number
     * as the second operand (2 + = gives 4).
     */
    public void handleEquals() {
        if (pendingOperation.isEmpty()) {
            return;
        }

        if (lastOperation.equals("equals")) {
            baseValue = currentValue();
        } else {
            secondValue = currentValue();
        }

        calculator.setFormula(Formatter.doubleToString(baseValue) + " " + getOperationSign(pendingOperation)
                + " " + Formatter.doubleToString(secondValue) + " =", context);
        baseValue = compute(baseValue, pendingOperation, secondValue);

        lastOperation = "equals";
        lastKey = "equals";
        startNewNumber = true;
        setValue(Formatter.doubleToString(baseValue));
    }

    /**
     * "C": clears the number being entered and keeps the pending operation.
     */
    public void handleClear() {
        lastKey = "clear";
        startNewNumber = true;
        setValue("0");
        calculator.switchClearButton("reset");
    }

    /**
     * "AC": forgets everything.
     */
    public void handleReset() {
        baseValue = 0;
        secondValue = 0;
        pendingOperation = "";
        lastOperation = "";
        lastKey = "reset";
        startNewNumber = true;
        setValue("0");
        calculator.setFormula("", context);
        calculator.resetValue();
        calculator.switchClearButton("reset");
    }

    /**
     * The sign key (+/-): negates the displayed number. Right after an operation it starts the
     * second operand as "-0".
     */
    public void handleAssignValue() {
        if (displayedNumber.equals("Error")) {
            return;
        }
        if (startNewNumber && lastKey.equals(pendingOperation) && !pendingOperation.isEmpty()) {
            startNewNumber = false;
            lastKey = "assign";
            setValue("-0");
            return;
        }

        String number = displayedNumber.startsWith("-") ? displayedNumber.substring(1) : "-" + displayedNumber;
        lastKey = "assign";
        setValue(number);
    }

    /**
     * x% is x / 100, or base × x / 100 while a plus or minus waits (50 + 10% gives 50 + 5).
     */
    private void handlePercent() {
        double value = currentValue();
        if ((pendingOperation.equals("plus") || pendingOperation.equals("minus")) && !lastOperation.equals("equals")) {
            value = baseValue * value / 100;
        } else {
            value = value / 100;
        }
        lastKey = "percent";
        startNewNumber = true;
        setValue(Formatter.doubleToString(value));
    }

    /**
     * A number was entered since the last operation key.
     */
    private boolean hasTypedSecondValue() {
        return lastKey.equals("digit") || lastKey.equals("percent") || lastKey.equals("assign") || lastKey.equals("clear");
    }

    private double currentValue() {
        try {
            return Double.parseDouble(displayedNumber);
        } catch (NumberFormatException e) {
            // "Error" or an empty display
            return 0;
        }
    }

    private static double compute(double base, String operation, double second) {
        switch (operation) {
            case "plus":
                return base + second;
            case "minus":
                return base - second;
            case "multiply":
                return base * second;
            case "divide":
                // dividing by zero gives Infinity or NaN, shown as "Error"
                return base / second;
            default:
                return second;
        }
    }

    private static String getOperationSign(String operation) {
        switch (operation) {
            case "plus":
                return "+";
            case "minus":
                return "−";
            case "multiply":
                return "×";
            case "divide":
                return "÷";
            default:
                return "";
        }
    }
}
