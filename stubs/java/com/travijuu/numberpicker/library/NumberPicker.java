// Stand-in for the number picker library's NumberPicker (com.travijuu.numberpicker, not served here): a row of a
// "-" button, the value and a "+" button. The value is kept within min and max; a button that would leave them
// calls the LimitExceededListener instead, and a button that changes the value calls the ValueChangedListener.
package com.travijuu.numberpicker.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.travijuu.numberpicker.library.Enums.ActionEnum;
import com.travijuu.numberpicker.library.Interface.LimitExceededListener;
import com.travijuu.numberpicker.library.Interface.ValueChangedListener;

public class NumberPicker extends LinearLayout {

    /**
     * No upper limit until setMax, so a value set before the limits is kept.
     */
    private int min = 0;
    private int max = Integer.MAX_VALUE;
    private int value = 1;
    private TextView valueView;
    private LimitExceededListener limitExceededListener;
    private ValueChangedListener valueChangedListener;

    public NumberPicker(Context context) {
        super(context);
        init(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        Button decrement = new Button(context);
        decrement.setText("-");
        decrement.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                step(-1, ActionEnum.DECREMENT);
            }
        });

        valueView = new TextView(context);
        valueView.setGravity(Gravity.CENTER);

        Button increment = new Button(context);
        increment.setText("+");
        increment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                step(1, ActionEnum.INCREMENT);
            }
        });

        addView(decrement, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(valueView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(increment, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        showValue();
    }

    private void step(int delta, ActionEnum action) {
        int newValue = value + delta;
        if (newValue < min || newValue > max) {
            if (limitExceededListener != null) {
                limitExceededListener.limitExceeded(newValue < min ? min : max, newValue);
            }
            return;
        }
        value = newValue;
        showValue();
        if (valueChangedListener != null) {
            valueChangedListener.valueChanged(value, action);
        }
    }

    public int getValue() {
        return value;
    }

    /**
     * Sets the value, brought within min and max. The ValueChangedListener hears only the buttons.
     */
    public void setValue(int value) {
        this.value = Math.max(min, Math.min(max, value));
        showValue();
    }

    public void setMin(int min) {
        this.min = min;
        setValue(value);
    }

    public void setMax(int max) {
        this.max = max;
        setValue(value);
    }

    public void setLimitExceededListener(LimitExceededListener limitExceededListener) {
        this.limitExceededListener = limitExceededListener;
    }

    public void setValueChangedListener(ValueChangedListener valueChangedListener) {
        this.valueChangedListener = valueChangedListener;
    }

    private void showValue() {
        valueView.setText(String.valueOf(value));
    }
}
