/*
 * A keyboard panel that hosts two calculator widgets and switches between one full-width
 * calculator and a split view of two half-width ones. The chosen mode is read from and written
 * back to the default preferences under KEY_CALCULATOR_MODE. In split mode, a result can be
 * dragged from one calculator through a shared overlay and dropped into the other. Clicking a
 * result in either mode passes its number to the keyboard listener. The handlers rely on child 0
 * and child 1 of the items layout being the widgets added with those indices.
 */
package com.veldaro.pastelcalculator;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Constraints;

import com.veldaro.component.AutoResizeTextView;
import com.veldaro.helper.Helper;
import com.veldaro.helper.Utils;
import com.veldaro.manager.AppPreferences;
import com.veldaro.object.KeyboardThemeColor;
import com.veldaro.pastelkeyboard.KeyboardApp;
import com.veldaro.pastelkeyboard.R;

public class CalculatorApp extends KeyboardApp implements CalculatorWidgetItem.CalculatorItemListener {
    public static final String TAG = "CalculatorApp";
    public static final String KEY_CALCULATOR_MODE = "key_calculator_mode";
    /**
     * The full panel size. The half-width widget sizes below are derived from its width.
     */
    private Size viewSize = new Size(0, 0);
    /**
     * 1 shows only the first calculator, and 2 shows both side by side at half width.
     */
    private int calculatorMode;
    private KeyboardThemeColor currentKeyboardTheme = new KeyboardThemeColor();
    private KeyboardAppListener keyboardListener;
    private LinearLayout layoutCalculatorItems;
    private AppCompatTextView textViewTempResult;
    private FrameLayout layoutTempResult;
    private AutoResizeTextView textViewResult;

    public CalculatorApp(Context context, Size viewSize, KeyboardThemeColor currentKeyboardTheme, KeyboardAppListener callback) {
        super(context);
        calculatorMode = 1;
        this.viewSize = viewSize;
        this.currentKeyboardTheme = currentKeyboardTheme;
        this.keyboardListener = callback;
        // Only the height is fixed from viewSize. The width fills the parent.
        setLayoutParams(new Constraints.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.viewSize.getHeight()));

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_calculator_app, this, true);
        layoutCalculatorItems = view.findViewById(R.id.layout_calculator_items);
        textViewTempResult = view.findViewById(R.id.textview_temp_result);
        textViewResult = view.findViewById(R.id.text_view_result);
        layoutTempResult = view.findViewById(R.id.layout_temp_result);

        Helper.setBackgroundWithTheme(getContext(), this.currentKeyboardTheme, layoutCalculatorItems);
        // Read after inflation but before the widgets are added, so addCalculator sizes and hides
        // them for the saved mode. The default of 1 matches the starting value set above.
        calculatorMode = AppPreferences.defaultPreferences().getInt(KEY_CALCULATOR_MODE, 1);
        // Adding index 0 and then index 1 makes each child position equal its item index, which
        // the toggle and drag handlers depend on.
        addCalculator(0);
        addCalculator(1);

    }


    private final void addCalculator(int index) {
        Size calculatorViewSize = new Size(viewSize.getWidth(), viewSize.getHeight());
        // Index 1 is always half width because it is only visible in split mode, while index 0 is
        // full width in mode 1. For a 1080 by 600 panel in mode 1, item 0 gets 1080 by 600 and
        // item 1 gets 540 by 600.
        if (calculatorMode == 2 || index == 1) {
            calculatorViewSize = new Size(viewSize.getWidth() / 2, viewSize.getHeight());
        }
        CalculatorWidgetItem calculatorWidgetItem = new CalculatorWidgetItem(getContext(), calculatorViewSize, currentKeyboardTheme, calculatorMode, index);
        calculatorWidgetItem.listener = this;
        // In single mode the second widget is still built but set to GONE, so the toggle only has
        // to show it.
        if (calculatorMode == 1 && index == 1) {
            calculatorWidgetItem.setVisibility(View.GONE);
        }
        layoutCalculatorItems.addView(calculatorWidgetItem);
    }

    @Override
    public void buttonCalculatorClicked() {
        CalculatorWidgetItem cWidget1 = (CalculatorWidgetItem) layoutCalculatorItems.getChildAt(0);
        CalculatorWidgetItem cWidget2 = (CalculatorWidgetItem) layoutCalculatorItems.getChildAt(1);
        Size newViewSize = new Size(viewSize.getWidth(), viewSize.getHeight());
        // Flips the mode. Going to single mode restores the first widget to the full panel size
        // and hides the second. Going to split mode shows the second widget.
        if (calculatorMode == 2) {
            calculatorMode = 1;
            newViewSize = new Size(viewSize.getWidth(), viewSize.getHeight());
            cWidget1.setCalculatorViewSize(viewSize);
            cWidget2.setVisibility(View.GONE);
        } else {
            calculatorMode = 2;
            newViewSize = new Size(viewSize.getWidth() / 2, viewSize.getHeight());
            cWidget2.setVisibility(View.VISIBLE);
        }
        // Runs after both branches, so the first widget ends at full width in mode 1 and at half
        // width in mode 2.
        cWidget1.setCalculatorViewSize(newViewSize);
        cWidget1.setupCalculatorMode(calculatorMode);
        cWidget2.setupCalculatorMode(calculatorMode);
        // Saving here makes the next panel open in the mode last chosen.
        AppPreferences.defaultPreferences().setInt(KEY_CALCULATOR_MODE, calculatorMode);
    }

    @Override
    public void resultTouchDown(int index, CalculatorWidgetItem calculatorWidgetItem, PointF pointF) {
        // Drag and drop applies only when both calculators are visible.
        if (calculatorMode == 2) {
            String selectedText = calculatorWidgetItem.getCurrentDisplayNumber();
            if (selectedText != null) {
                textViewTempResult.setText(selectedText);
                // The overlay copy takes the source's current text colour so it matches the
                // original result.
                textViewTempResult.setTextColor(calculatorWidgetItem.textViewResult.getCurrentTextColor());
            }
        }
    }

    @Override
    public void resultTouchDrag(int index, CalculatorWidgetItem calculatorWidgetItem, PointF pointF) {
        if (calculatorMode == 2) {
            // The overlay becomes visible on the first drag event, not on touch down.
            if (layoutTempResult.getVisibility() == View.GONE) {
                layoutTempResult.setVisibility(VISIBLE);
            }
            // The touch point is converted using the source result view and the overlay layout.
            // The result becomes the overlay text's position, so the copy follows the finger.
            PointF pointInCalculator = Utils.convertPointF(pointF, calculatorWidgetItem.textViewResult, layoutTempResult);
            textViewTempResult.setX(pointInCalculator.x);
            textViewTempResult.setY(pointInCalculator.y);

        }
    }

    // Checks whether the dragged point lies on screen inside the other calculator
    private final boolean checkViewContainPoint(CalculatorWidgetItem view, PointF pointF) {
        // The target is the other widget: item 0 checks child 1 and item 1 checks child 0. Any
        // other index leaves it null and returns false.
        CalculatorWidgetItem targetCalculator = null;
        if (view.getItemIndex() == 0) {
            targetCalculator = (CalculatorWidgetItem) layoutCalculatorItems.getChildAt(1);
        } else if (view.getItemIndex() == 1) {
            targetCalculator = (CalculatorWidgetItem) layoutCalculatorItems.getChildAt(0);
        }
        if (targetCalculator != null) {
            PointF pointInCalculator = Utils.convertPointF(pointF, view.textViewResult, targetCalculator);
            int[] calculatorLocation = new int[2];
            targetCalculator.getLocationOnScreen(calculatorLocation);
            Rect calculatorRect = new Rect(calculatorLocation[0],
                    calculatorLocation[1],
                    calculatorLocation[0] + targetCalculator.getWidth(),
                    calculatorLocation[1] + targetCalculator.getHeight()
            );
            // The converted point is treated as relative to the target and shifted by the target's
            // screen origin so it can be compared with the target's screen rectangle. For a target
            // at screen 540,100 sized 540 by 500, a converted point of 10,20 becomes 550,120 and
            // lies inside.
            pointInCalculator.x = pointInCalculator.x + calculatorRect.left;
            pointInCalculator.y = pointInCalculator.y + calculatorRect.top;
            return calculatorRect.contains((int) pointInCalculator.x, (int) pointInCalculator.y);
        }
        return false;
    }

    @Override
    public void resultTouchUp(int index, CalculatorWidgetItem calculatorWidgetItem, PointF pointF) {
        if (calculatorMode == 2) {
            // Hidden on every release in split mode, whether or not the drop lands on the other
            // calculator.
            layoutTempResult.setVisibility(View.GONE);
            if (checkViewContainPoint(calculatorWidgetItem, pointF)) {
                String selectedText = calculatorWidgetItem.getCurrentDisplayNumber();
                if (selectedText != null) {
                    CalculatorWidgetItem targetCalculator = null;
                    if (calculatorWidgetItem.getItemIndex() == 0) {
                        targetCalculator = (CalculatorWidgetItem) layoutCalculatorItems.getChildAt(1);
                    } else if (calculatorWidgetItem.getItemIndex() == 1) {
                        targetCalculator = (CalculatorWidgetItem) layoutCalculatorItems.getChildAt(0);
                    }
                    // Only reached when checkViewContainPoint found a target, which requires index
                    // 0 or 1, so targetCalculator is set here.
                    targetCalculator.dropNumberFromAnotherCalculator(selectedText);
                }
            }
        }
    }

    @Override
    public void resultClicked(CalculatorWidgetItem calculatorWidgetItem) {
        // Hides any leftover drag overlay. Unlike the touch handlers, this runs in either mode.
        layoutTempResult.setVisibility(View.GONE);
        String selectedText = calculatorWidgetItem.getCurrentDisplayNumber();

        keyboardListener.keyboardAppSelectedText(selectedText);
    }
}
