/*
 * Builds one themed calculator panel: a result display, a digit pad, operator keys, a clear key
 * and an assign key, all inflated into this layout and coloured from a KeyboardThemeColor. Button
 * taps go to a CalculatorImpl, which reports back through the Calculator callbacks setValue,
 * setValueDouble, switchClearButton and resetValue. The panel then updates the result text, the
 * clear-key label and which operator key is highlighted. Touches on the result text become down,
 * drag, up or click events for a CalculatorItemListener, which must be assigned before any touch
 * or icon tap. Panels are told apart by itemIndex 0 or 1, and each saves its shown number into a
 * shared two-entry preference list on detach and restores it when built.
 */
package com.veldaro.pastelcalculator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.google.gson.reflect.TypeToken;
import com.veldaro.component.AutoResizeTextView;
import com.veldaro.helper.Utils;
import com.veldaro.manager.AppPreferences;
import com.veldaro.manager.KeyboardSubscriptionLog;
import com.veldaro.object.KeyboardThemeColor;
import com.veldaro.pastelcalculator.helpers.Calculator;
import com.veldaro.pastelcalculator.helpers.CalculatorImpl;
import com.veldaro.pastelcalculator.helpers.Formatter;
import com.veldaro.pastelkeyboard.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * CalculatorImpl receives this object as its Calculator, so the overridden callbacks below are how
 * results flow back into the view; the touch listener is installed only on the result text, not on
 * the whole panel.
 */
public class CalculatorWidgetItem extends ConstraintLayout implements Calculator, View.OnTouchListener {
    /**
     * Values for calculatorMode; setupCalculatorMode treats anything other than
     * CALCULATOR_MODE_DUO as the single layout, so only 2 changes the look.
     */
    public static final int CALCULATOR_MODE_SINGLE = 1;
    public static final int CALCULATOR_MODE_DUO = 2;
    /**
     * Preference key holding a List<String> of the last shown numbers, entry 0 for the first panel
     * and entry 1 for the second.
     */
    public static final String KEY_CALCULATOR_LASTEST_VALUE = "key_setting_calculator_lastest_value";
    public static final String TAG = "CalculatorWidgetItem";
    //** Calculator Mode: 1 for a single calculator, 2 for two calculators **//
    private int calculatorMode;
    //** Calculator Working handler **//
    private CalculatorImpl calc;
    //** Callback Listener of the CalculatorWidgetItem **//
    public CalculatorItemListener listener;
    /**
     * Panel position, 0 or 1; it decides the left margin, whether the mode icon is shown and which
     * saved value is read and written.
     */
    private int itemIndex = 0; // by default it will be 0
    private Size viewSize = new Size(0, 0);
    // Views
    private ImageButton buttonCalculator;
    private AppCompatButton buttonDot, button1, button2, button3,
            button4, button5, button6, button7,
            button8, button9, buttonClear, buttonPercent, button0;
    private AppCompatImageButton buttonPlus, buttonMinus, buttonMultiply, buttonDivide, buttonAssign, buttonEqual;
    public AutoResizeTextView textViewResult;
    private ConstraintLayout layoutDisplayDigit;
    private KeyboardThemeColor currentKeyboardTheme = new KeyboardThemeColor();
    /**
     * Touch-down coordinates on the result text, kept between ACTION_DOWN and ACTION_UP so onTouch
     * can tell a tap from a drag.
     */
    private float clickStartX;
    private float clickStartY;
    /**
     * Largest movement on each axis, in pixels of the view's own coordinates, that still counts as
     * a tap.
     */
    private final int CLICK_ACTION_THRESHOLD = 10;

    /**
     * Setup order matters: itemIndex must be stored before setCalculatorViewSize and
     * setupCalculatorMode read it, the views must be found before any colouring, and calc must
     * exist before the saved value is applied at the end.
     */
    public CalculatorWidgetItem(Context context, Size calculatorViewSize, KeyboardThemeColor keyboardTheme, int calculator_mode, int itemIndex) {
        super(context);
        currentKeyboardTheme = keyboardTheme;
        this.itemIndex = itemIndex;
        calculatorMode = calculator_mode;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root and attachToRoot true adds the layout's children directly to
        // this ConstraintLayout, so mView is this panel itself and the lookups below search its
        // children.
        View mView = inflater.inflate(R.layout.layout_calculator_widget_item,this,true);

        buttonCalculator = mView.findViewById(R.id.button_calculator);
        textViewResult = mView.findViewById(R.id.text_view_result);
        /* Object Operation Calculator Button */
        buttonPlus = mView.findViewById(R.id.button_plus);
        buttonMinus = mView.findViewById(R.id.button_minus);
        buttonMultiply = mView.findViewById(R.id.button_multiply);
        buttonDivide = mView.findViewById(R.id.button_divide);
        buttonPercent = mView.findViewById(R.id.button_percent);
        buttonClear = mView.findViewById(R.id.button_clear);
        buttonAssign = mView.findViewById(R.id.button_assign);
        buttonEqual = mView.findViewById(R.id.button_equal);
        layoutDisplayDigit = mView.findViewById(R.id.layout_display_digit);
        /* Object Number Button */
        buttonDot = mView.findViewById(R.id.button_dot);
        button1 = mView.findViewById(R.id.button_1);
        button2 = mView.findViewById(R.id.button_2);
        button3 = mView.findViewById(R.id.button_3);
        button4 = mView.findViewById(R.id.button_4);
        button5 = mView.findViewById(R.id.button_5);
        button6 = mView.findViewById(R.id.button_6);
        button7 = mView.findViewById(R.id.button_7);
        button8 = mView.findViewById(R.id.button_8);
        button9 = mView.findViewById(R.id.button_9);
        button0 = mView.findViewById(R.id.button_0);

        // itemIndex is already stored at this point, so the second panel gets its margin and width
        // adjustment here.
        setCalculatorViewSize(calculatorViewSize);
        textViewResult.setOnTouchListener(this);
        // Created only after the views exist, because CalculatorImpl reports results through
        // setValue and switchClearButton on this object.
        calc = new CalculatorImpl(this, getContext());

        // Each operator key first sends its name to the calculator, then highlights itself;
        // setSelectOperation also recolours every operator key.
        buttonPlus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                calc.handleOperation("plus");
                setSelectOperation("plus");
            }
        });
        buttonMinus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                calc.handleOperation("minus");
                setSelectOperation("minus");
            }
        });
        buttonMultiply.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                calc.handleOperation("multiply");
                setSelectOperation("multiply");
            }
        });
        buttonDivide.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                calc.handleOperation("divide");
                setSelectOperation("divide");
            }
        });
        // The percent key goes through setSelectOperation too, but its switch has no percent case,
        // so the current highlight stays and only the colours are reapplied.
        buttonPercent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                calc.handleOperation("percent");
                setSelectOperation("percent");
            }
        });
        // The label is set by switchClearButton: while it reads C a tap calls handleClear, and for
        // any other label, such as AC, it calls handleReset.
        buttonClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CharSequence buttonClearText = buttonClear.getText();
                if (buttonClearText.equals("C"))
                    calc.handleClear();
                else {
                    calc.handleReset();
                }
            }
        });
        buttonAssign.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                calc.handleAssignValue();
            }
        });
        // Equals ends the pending operation, so every operator highlight is removed after the
        // result is computed.
        buttonEqual.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                calc.handleEquals();
                setSelectOperation(null);
            }
        });
        // Forwards the mode icon tap; listener must already be set or this throws a
        // NullPointerException.
        buttonCalculator.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.buttonCalculatorClicked();
            }
        });

        ColorDrawable textColorDrawable;

        // Apply the colors to the Number Result
        List<ColorDrawable> buttonBackgroundColorDrawableList = currentKeyboardTheme.getButtonBackgroundColorDrawableList();
        List<String> buttonBackgroundColorList = currentKeyboardTheme.getButtonBackgroundColorList();
        int currentBackgroundColorListIndex = 0;
        int buttonBackgroundColorListCount = buttonBackgroundColorList.size();

        ColorDrawable pressedNormalButtonColorDrawable;
        // The result area takes the same colour as the first pad key: the first entry of the
        // theme's colour list if it has any, else the single RGB button colour, else the theme
        // default, each with its matching text colour.
        if(buttonBackgroundColorListCount > 0){
            // get first index of background simple color
            pressedNormalButtonColorDrawable = buttonBackgroundColorDrawableList.get(0);
            textColorDrawable = currentKeyboardTheme.getButtonTextColorDrawable();
        }else if(currentKeyboardTheme.isButtonRgbBackground()){
            pressedNormalButtonColorDrawable = currentKeyboardTheme.getButtonBackgroundColorDrawable();
            textColorDrawable = currentKeyboardTheme.getButtonTextColorDrawable();
        }else{
            pressedNormalButtonColorDrawable = currentKeyboardTheme.getDefaultColorDrawable();
            textColorDrawable = currentKeyboardTheme.getDefaultTextColorDrawable();
        }
        layoutDisplayDigit.setBackground(pressedNormalButtonColorDrawable);
        textViewResult.setTextColor(textColorDrawable.getColor());

        // Apply tap listener to every Number Button
        for (final AppCompatButton button : getButtonIds()) {
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tag = (String) button.getTag();
                    calc.numpadClicked(tag);
                }
            });

        }

        Boolean isTablet = Utils.isTablet(context);
        Boolean isBigSmallTablet = context.getResources().getBoolean(R.bool.is_7_tablet);
        // Apply colors to every Numpad Button
        for (AppCompatButton button: getNormalButtonIds()) {
            ColorDrawable backgroundColorDrawable;
            if(buttonBackgroundColorListCount > 0){
                backgroundColorDrawable = buttonBackgroundColorDrawableList.get(currentBackgroundColorListIndex);
                currentBackgroundColorListIndex++;

                // reset the color color
                if(currentBackgroundColorListIndex == buttonBackgroundColorListCount){
                    currentBackgroundColorListIndex = 0;
                }
            }else if(currentKeyboardTheme.isButtonRgbBackground()){
                backgroundColorDrawable = currentKeyboardTheme.getButtonBackgroundColorDrawable();
            }else{
                backgroundColorDrawable = currentKeyboardTheme.getDefaultColorDrawable();
            }
            // Skipped only after the colour index has moved on, which keeps the colour sequence
            // tied to grid positions rather than to the keys that exist.
            if(button == null) {
                continue;
            } else {
                // Backgrounds are divided into two layers.
                StateListDrawable buttonBackgroundStateListDrawable =
                        (StateListDrawable) button.getBackground();
                // The background must be a StateListDrawable whose first child is a LayerDrawable
                // holding a layer with id layer_background; any other drawable in the layout makes
                // these casts throw a ClassCastException.
                DrawableContainer.DrawableContainerState drawableContainerState =
                        (DrawableContainer.DrawableContainerState) buttonBackgroundStateListDrawable.getConstantState();

                // Get the background Layer
                LayerDrawable layerDrawable = (LayerDrawable) drawableContainerState.getChildren()[0];
                // Only this layer is tinted below, so any other layers of the key shape keep the
                // colours from the resources.
                Drawable backgroundShape = layerDrawable.findDrawableByLayerId(R.id.layer_background);

                ///////////// Text Colors of the Numberpad Buttons
                ColorDrawable textColorDrawableNormal, textColorDrawablePressed;
                // Pad key text follows the RGB flag only, so a theme with a colour list but no RGB
                // flag uses the default text colour here, while the display above uses the button
                // text colour.
                if(currentKeyboardTheme.isButtonRgbBackground()){
                    textColorDrawableNormal = currentKeyboardTheme.getButtonTextColorDrawable();
                    textColorDrawablePressed = currentKeyboardTheme.getButtonTextColorDrawable();
                }else{
                    textColorDrawableNormal = currentKeyboardTheme.getDefaultTextColorDrawable();
                    textColorDrawablePressed = currentKeyboardTheme.getDefaultTextColorDrawable();
                }
                textColorDrawablePressed.setAlpha(100); // 40% alpha

                // Set the color and text size of the Buttons
                int[][] states = new int[][]{
                        new int[]{-android.R.attr.state_pressed, -android.R.attr.state_checked},
                        new int[]{android.R.attr.state_pressed, -android.R.attr.state_checked}
                };
                // The first state matches a key that is neither pressed nor checked and the second
                // a key that is pressed but not checked, giving the full text colour at rest and
                // the alpha-reduced one while pressed.
                int[] colors = new int[]{
                        textColorDrawableNormal.getColor(),
                        textColorDrawablePressed.getColor()
                };
                ColorStateList colorStateList = new ColorStateList(states, colors);
                button.setTextColor(colorStateList);

                // Sizes are in sp, since setTextSize(float) uses scaled pixels: a phone gets 18 in
                // portrait and 12 in landscape, a tablet with is_7_tablet true gets 23 or 19, and
                // any other tablet gets 25 or 35.
                float num_text_size;
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if(isTablet){
                        num_text_size = isBigSmallTablet ? 19 : 35;
                    }else{
                       num_text_size  = 12;
                    }
                }else{
                    if(isTablet){
                      num_text_size  = isBigSmallTablet ? 23 : 25;
                    }else{
                       num_text_size  = 18;
                    }
                }

                button.setTextSize(num_text_size);

                // Applies the colour chosen at the top of this iteration to the background layer
                // only.
                backgroundShape.setTint(backgroundColorDrawable.getColor());
            }

        }

        // Colours the operator keys; nothing in this class has selected one yet, so all of them
        // get the unselected scheme here.
        updateButtonOperationState();


        // Set the colors of the Assign Button
        setupAssignButton();

        // Set current calculator mode
        setupCalculatorMode(calculatorMode);

        // Get Lastest Value
        List<String> latestValues = (List<String>) AppPreferences.defaultPreferences().getObject(KEY_CALCULATOR_LASTEST_VALUE, new TypeToken<List<String>>(){}.getType());
        // Restores this panel's last number: entry 0 for the first panel, and entry 1 for the
        // second only when the list holds at least two entries; a missing or empty list leaves the
        // calculator's own starting value.
        if(latestValues != null && !latestValues.isEmpty()){
            if(itemIndex == 0){
                calc.setDefaultValue(latestValues.get(0)); // set default value is from the lastest value
            }else if(itemIndex == 1 && latestValues.size() > 1){
                calc.setDefaultValue(latestValues.get(1)); // set default value is from the lastest value
            }
        }
    }

    public final int getItemIndex() {
        return itemIndex;
    }

    /**
     * Changes only the stored index; the margin, icon visibility and saved-value slot already
     * derived from the old index are not recomputed here.
     */
    public final void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }

    /**
     * Width and height come straight from the given Size, except that the second panel gets a 1 dp
     * left margin and loses 1 pixel of width, so a width of 540 becomes 539.
     * LinearLayout.LayoutParams are used, so the parent is expected to be a LinearLayout.
     */
    public final void setCalculatorViewSize(Size viewSize){
        this.viewSize = viewSize;
        int widthSize = viewSize.getWidth();
        int marginLeftPx = 0;

        if(itemIndex == 1){
            marginLeftPx = Utils.dpToPixel(getContext(),1);
            widthSize -= 1;
        }

        LinearLayout.LayoutParams newParams = new LinearLayout.LayoutParams(widthSize, viewSize.getHeight());
        newParams.setMargins(marginLeftPx,0,0,0);
        setLayoutParams(newParams);
    }

    /**
     * Duo mode shows ic_calculator_single at 21 by 38 dp and caps the result text at 23 dp
     * converted to pixels; any other mode shows ic_calculator_duo at 38 by 38 dp with a 30 dp cap.
     * The icon is then tinted and the result text gets a 10 dp minimum; only the first panel keeps
     * the icon.
     */
    public final void setupCalculatorMode(int mode) {
        float iconSize = 26;
        float iconHeight = 38;
        float textResultSize = 30;
        // The float sizes are cast to int before dpToPixel converts them, so only whole dp values
        // reach the layout.
        int iconHeightPx = Utils.dpToPixel(getContext(), (int) iconHeight);
        int iconWidthPx;
        this.calculatorMode = mode;
        if (mode == CALCULATOR_MODE_DUO) {
            buttonCalculator.setImageDrawable(getResources().getDrawable(R.drawable.ic_calculator_single));
            // use a narrower icon
            iconSize = 21;
            iconWidthPx = Utils.dpToPixel(getContext(), (int) iconSize);

            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(iconWidthPx, iconHeightPx);
            buttonCalculator.setLayoutParams(params);
            textResultSize = 23;
            textViewResult.setMaxTextSize(Utils.dpToPixel(getContext(), (int) textResultSize));
        } else {
            iconWidthPx = Utils.dpToPixel(getContext(), (int) iconHeight);
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(iconWidthPx, iconHeightPx);
            buttonCalculator.setLayoutParams(params);
            buttonCalculator.setImageDrawable(getResources().getDrawable(R.drawable.ic_calculator_duo));
            textResultSize = 30;
            textViewResult.setMaxTextSize(Utils.dpToPixel(getContext(), (int) textResultSize));

        }

        // Set icon Tint
        ColorDrawable tintColorDrawable;
        if(currentKeyboardTheme.isButtonRgbBackground()) {
            // this is the font color so change it to font color
            tintColorDrawable = currentKeyboardTheme.getButtonTextColorDrawable();
        } else {
            // use default one
            tintColorDrawable = currentKeyboardTheme.getDefaultTextColorDrawable();
        }

        // Tints the drawable set just above, so this has to run after the icon is chosen in either
        // branch.
        buttonCalculator.getDrawable().setTint(tintColorDrawable.getColor());

        int defaultTextSize = Utils.dpToPixel(getContext(), 10);
        textViewResult.setMinTextSize(defaultTextSize);

        // Pins the icon to the top, bottom and left of the display, centred vertically with a 5
        // pixel left margin, at the pixel size computed above; the set is applied to the display
        // layout, which is the icon's parent in this constraint set.
        if(itemIndex == 0) {
            ConstraintSet newConstraint = new ConstraintSet();
            newConstraint.centerVertically(R.id.button_calculator, R.id.layout_display_digit);
            newConstraint.connect(R.id.button_calculator, ConstraintSet.BOTTOM, R.id.layout_display_digit, ConstraintSet.BOTTOM, 0);
            newConstraint.connect(R.id.button_calculator, ConstraintSet.LEFT, R.id.layout_display_digit, ConstraintSet.LEFT, 5);
            newConstraint.connect(R.id.button_calculator, ConstraintSet.TOP, R.id.layout_display_digit, ConstraintSet.TOP, 0);
            newConstraint.constrainWidth(R.id.button_calculator, iconWidthPx);
            newConstraint.constrainHeight(R.id.button_calculator, iconHeightPx);
            layoutDisplayDigit.setConstraintSet(newConstraint);
        } else {
            // Any index other than 0 removes the mode icon from layout, so only the first panel
            // can raise buttonCalculatorClicked.
            buttonCalculator.setVisibility(View.GONE);
        }
    }

    /**
     * Method: Applies the theme colors to the operation buttons, inverting them for the selected one
     */
    private void updateButtonOperationState() {
        // Recomputes colours for the four operators and equals from each key's current selected
        // flag, so it must run after any setSelected change to make the highlight visible.
        AppCompatImageButton[] buttonOperationList = getButtonOperationIds();
        for (AppCompatImageButton button : buttonOperationList) {
            StateListDrawable backgroundStateList = (StateListDrawable) button.getBackground();
            DrawableContainer.DrawableContainerState drawableContainerState =
                    (DrawableContainer.DrawableContainerState) backgroundStateList.getConstantState();
            LayerDrawable layerDrawable = (LayerDrawable) drawableContainerState.getChildren()[0];
            Drawable buttonBackgroundShape = layerDrawable.findDrawableByLayerId(R.id.layer_background);
            ColorDrawable backgroundColorDrawable;
            ColorDrawable textColorDrawablePressed;
            ColorDrawable getTextColorDrawableNormal;

            // Unselected keys use the shift icon colour on the shift background, or, without shift
            // colours, the default colour for the icon over the default text colour as background.
            if(currentKeyboardTheme.isButtonShiftRgbBackground())
            {
                textColorDrawablePressed = currentKeyboardTheme.getButtonShiftIconColorDrawable();
                backgroundColorDrawable = currentKeyboardTheme.getButtonShiftBackgroundColorDrawable();
                getTextColorDrawableNormal = currentKeyboardTheme.getButtonShiftIconColorDrawable();
            }else{
                textColorDrawablePressed = currentKeyboardTheme.getDefaultColorDrawable();
                getTextColorDrawableNormal = currentKeyboardTheme.getDefaultColorDrawable();
                backgroundColorDrawable = currentKeyboardTheme.getDefaultTextColorDrawable();
            }

            //////// Set Button state shifter
            if (button.isSelected()) {
                if(currentKeyboardTheme.isButtonShiftRgbBackground())
                {
                    textColorDrawablePressed = currentKeyboardTheme.getButtonShiftBackgroundColorDrawable();
                    getTextColorDrawableNormal = currentKeyboardTheme.getButtonShiftBackgroundColorDrawable();
                    backgroundColorDrawable = currentKeyboardTheme.getButtonShiftIconColorDrawable();
                }else{
                    textColorDrawablePressed = currentKeyboardTheme.getDefaultTextColorDrawable();
                    getTextColorDrawableNormal = currentKeyboardTheme.getDefaultTextColorDrawable();
                    backgroundColorDrawable = currentKeyboardTheme.getDefaultColorDrawable();
                }

            }

            // This drawable supplies the second colour, the one used while pressed, so the pressed
            // icon gets alpha 100 out of 255; the first colour is used at rest.
            getTextColorDrawableNormal.setAlpha(100); // set opacity of the pressed icon color
            int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_pressed},
                    new int[]{android.R.attr.state_pressed}
            };
            int[] colors = new int[]{
                    textColorDrawablePressed.getColor(),
                    getTextColorDrawableNormal.getColor()
            };
            ColorStateList colorStateList = new ColorStateList(states, colors);
            //////// END Set Button state shifter

            button.getDrawable().setTintList(colorStateList);
            // The icon colour follows press state through the tint list, while the background
            // layer gets one fixed tint.
            buttonBackgroundShape.setTint(backgroundColorDrawable.getColor());
        }
    }

    /**
     * Colours the assign key, preferring the theme colour list, then the RGB button colour, then
     * the default colour. The icon keeps the button text colour unless the default branch replaces
     * it with the default text colour.
     */
    private void setupAssignButton() {
        StateListDrawable backgroundStateList = (StateListDrawable) buttonAssign.getBackground();
        DrawableContainer.DrawableContainerState drawableContainerState =
                (DrawableContainer.DrawableContainerState) backgroundStateList.getConstantState();
        LayerDrawable layerDrawable = (LayerDrawable) drawableContainerState.getChildren()[0];
        Drawable buttonBackgroundShape = layerDrawable.findDrawableByLayerId(R.id.layer_background);

        // Set the text color of the Button
        ColorDrawable textColorPressedColorDrawableNormal = currentKeyboardTheme.getButtonTextColorDrawable();
        ColorDrawable textColorPressed = currentKeyboardTheme.getButtonTextColorDrawable();
        ColorDrawable backgroundColorDrawable;
        List<String> buttonBackgroundColorStringList = currentKeyboardTheme.getButtonBackgroundColorList();
        if(buttonBackgroundColorStringList.size() > 0){
            // Use the second color of the button color list
            List<ColorDrawable> buttonBackgroundColorList = currentKeyboardTheme.getButtonBackgroundColorDrawableList();
            // This reads the second colour, or the first when the list has only one entry.
            backgroundColorDrawable  = buttonBackgroundColorList.get(buttonBackgroundColorList.size() > 1 ? 1 : 0);
        }else if(currentKeyboardTheme.isButtonRgbBackground()){
            backgroundColorDrawable = currentKeyboardTheme.getButtonBackgroundColorDrawable();
        }else{
            textColorPressedColorDrawableNormal = currentKeyboardTheme.getDefaultTextColorDrawable();
            textColorPressed = currentKeyboardTheme.getDefaultTextColorDrawable();
            backgroundColorDrawable = currentKeyboardTheme.getDefaultColorDrawable();
        }

        // Alpha 100 of 255 is applied to the colour shown while the key is pressed; the at-rest
        // colour comes from the other drawable.
        textColorPressed.setAlpha(100); // 40% alpha

        // Set the color and text size of the Buttons
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_pressed, -android.R.attr.state_checked},
                new int[]{android.R.attr.state_pressed, -android.R.attr.state_checked}
        };
        int[] colors = new int[]{
                textColorPressedColorDrawableNormal.getColor(),
                textColorPressed.getColor()
        };
        ColorStateList colorStateList = new ColorStateList(states, colors);

        buttonAssign.getDrawable().setTintList(colorStateList);
        buttonBackgroundShape.setTint(backgroundColorDrawable.getColor());
    }

    /**
     * Method that selects one Button from the four buttons {plus, minus, multiply, and divide}.
     * @param operation The name of the Button to be selected. Uses the String pool "plus", "minus",
     *                  and so on.
     */
    private void setSelectOperation(String operation) {
        // A null operation clears all four highlights; equals, reset and values dropped from the
        // other panel use this path.
        if(operation == null) {
            buttonMinus.setSelected(false);
            buttonPlus.setSelected(false);
            buttonDivide.setSelected(false);
            buttonMultiply.setSelected(false);
        } else {
            // Leaves exactly one of the four operators selected; any other name, such as percent,
            // matches no case and changes nothing before the recolouring.
            switch (operation) {
                case "plus" :
                    buttonMinus.setSelected(false);
                    buttonPlus.setSelected(true);
                    buttonDivide.setSelected(false);
                    buttonMultiply.setSelected(false);
                    break;
                case "minus" :
                    buttonMinus.setSelected(true);
                    buttonPlus.setSelected(false);
                    buttonDivide.setSelected(false);
                    buttonMultiply.setSelected(false);
                    break;
                case "multiply" :
                    buttonMinus.setSelected(false);
                    buttonPlus.setSelected(false);
                    buttonDivide.setSelected(false);
                    buttonMultiply.setSelected(true);
                    break;
                case "divide" :
                    buttonMinus.setSelected(false);
                    buttonPlus.setSelected(false);
                    buttonDivide.setSelected(true);
                    buttonMultiply.setSelected(false);
                    break;
            }
        }
        // Always runs, because toggling the selected flag alone does not change the tints set by
        // updateButtonOperationState.
        updateButtonOperationState();
    }


    /**
     * @return An array of all the Number Buttons.
     */
    private AppCompatButton[] getButtonIds() {
            // Keys whose taps feed numpadClicked; their tags are the input values, so the order
            // here does not matter.
            return new AppCompatButton[]{buttonDot, button0, button1, button2, button3, button4, button5, button6, button7, button8, button9};
    }

    private AppCompatButton[] getNormalButtonIds() {
            // Pad keys in the order their colours are assigned; the null entry holds a colour
            // position in the sequence and is skipped when colouring.
            return new AppCompatButton[]{
                    buttonClear,
                    null,
                    buttonPercent,
                    button7, button8, button9,
                    button4, button5, button6,
                    button1, button2, button3,
                    button0, buttonDot};
    }

    /**
     * @return An array of all the Buttons that are involved in Mathematical Operations and Results.
     */
    private AppCompatImageButton[] getButtonOperationIds() {
            // Operator keys recoloured together by updateButtonOperationState; equals is included
            // so it shares their colour scheme.
            return new AppCompatImageButton[]{buttonPlus, buttonMultiply, buttonDivide, buttonMinus, buttonEqual};
    }

    /**
     * Return stringNumber on getDisplayedNumber
     * @return Current number that is displayed on the calculator.
     */
    public final String getCurrentDisplayNumber(){
        // Reads the calculator's own displayed number rather than the text of the result view.
        return calc.getDisplayedNumber();
    }

    /**
     * Set current calculator value by from another calculator.
     */
    public final void dropNumberFromAnotherCalculator(String stringNumber){
        // Hands a number from the other panel to this calculator, then clears any operator
        // highlight on this panel.
        calc.putValueFromAnother(stringNumber);

        // change the calculator operation color
        setSelectOperation(null);
    }

    @Override
    public void setValue(String value, Context context) {
        // Callback from the calculator with the text to show; the context argument is not used
        // here.
        textViewResult.setText(value);

        // calc can still be null if the calculator reports a value while it is being constructed,
        // before the field is assigned.
        if(calc != null) {
            // Clear the operation selection once a digit is entered, unless the last operation is equals.
            if(calc.getLastKey().equals("digit") &&
                    !calc.getLastOperation().equals("equals")) {
                setSelectOperation(null);
            }
        }

        // Update Subscription log data.
        updateSubscriptionLogData();
    }

    @Override
    public void setValueDouble(double doubleValue) {
        // The double is formatted by Formatter before it reaches the calculator; marking the last
        // key as a digit means a following setValue callback clears the operator highlight unless
        // the last operation was equals.
        calc.setValue(Formatter.doubleToString(doubleValue));
        calc.setLastKey("digit");
    }

    @Override
    public void setFormula(String text, Context context) {

    }

    @Override
    public void switchClearButton(String to) {
        // Compares case-insensitively with clear: that value gives C, so the clear key then calls
        // handleClear; every other value gives AC and handleReset. A null argument throws a
        // NullPointerException.
        if (to.toLowerCase().equals("clear".toLowerCase())) {
            buttonClear.setText("C");
        } else {
            buttonClear.setText("AC");
        }
    }

    /**
     * Reports usage for the current theme's pack each time a value is shown, passing the owner id,
     * theme id and in-app id to the shared log.
     */
    public void updateSubscriptionLogData(){
        // update the subscription use data
        int applicationId = currentKeyboardTheme.getThemeId();
        int packOwnerId = currentKeyboardTheme.getPackOwnerId();
        KeyboardSubscriptionLog keyboardSubscriptionLog = KeyboardSubscriptionLog.getSharedInstance(getContext());
        keyboardSubscriptionLog.updateSubscriptionUsageData(packOwnerId, applicationId, currentKeyboardTheme.getPackInappId());
    }

    @Override
    public void resetValue() {
        // Calculator reset callback; here it only clears the operator highlight.
        setSelectOperation(null);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The same point is sent with every listener callback, in the result view's own
        // coordinates.
        PointF mPointerFinalPoint = new PointF(motionEvent.getX(), motionEvent.getY());

        // getAction is compared whole, so only these four actions reach the listener; other
        // actions fall through and are still consumed.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Reset and record the starting position of the movement of the finger
                clickStartX = motionEvent.getX();
                clickStartY = motionEvent.getY();

                listener.resultTouchDown(itemIndex, this, mPointerFinalPoint);
                break;
            case MotionEvent.ACTION_MOVE:
                // Only move the drag pointer when the user is still grabbing the pointer
                listener.resultTouchDrag(itemIndex, this, mPointerFinalPoint);
                break;
            case MotionEvent.ACTION_UP:
                // Calculate where did the user drop the drag pointer
                float movingAwayX = motionEvent.getX();
                float movingAwayY = motionEvent.getY();

                // A short tap counts as a click, otherwise the drag ends here.
                if(isAClick(clickStartX, movingAwayX, clickStartY, movingAwayY)) {
                    listener.resultClicked(this);
                }else{
                    listener.resultTouchUp(itemIndex, this, mPointerFinalPoint);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture always ends as a drag end, never as a click, whatever the
                // distance moved.
                listener.resultTouchUp(itemIndex, this, mPointerFinalPoint);
                break;
        }

        // Returning true consumes the gesture, so the view keeps receiving the move and up events
        // of this touch.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // On each detach the shown number is written back to this panel's slot in the shared list,
        // which the constructor reads the next time a panel is built.
        super.onDetachedFromWindow();

        // Store the latest displayed value
        if(calc.getDisplayedNumber() != null){
            String value = calc.getDisplayedNumber();
            AppPreferences pref = AppPreferences.defaultPreferences();
            Type type = new TypeToken<List<String>>(){}.getType();
            List<String> latestValues = (List<String>) pref.getObject(KEY_CALCULATOR_LASTEST_VALUE, type);
            // A missing list is seeded with two zero strings so either panel's slot exists; a
            // saved list with only one entry accepts the first panel's value and ignores the
            // second.
            if(latestValues == null){
                latestValues = new ArrayList<>();
                latestValues.add("0");
                latestValues.add("0");
            }

            // by index
            if(itemIndex == 0){
                latestValues.set(0, value);
            }else if(itemIndex == 1 && latestValues.size() > 1){
               latestValues.set(1, value);
            }
            pref.setObject(KEY_CALCULATOR_LASTEST_VALUE, latestValues, type);
        }

    }

    /**
     * When a user clicks on the textViewResult, but moves his finger slightly, he still clicks
     * the component but is interrupted. This method purposes for measuring the difference between
     * clickStart and clickEnd.
     * @param startX Start position on the X axis of the click
     * @param endX End position on the X axis of the click
     * @param startY Start position on the Y axis of the click
     * @param endY End position on the Y axis of the click
     * @return true if the difference between click start and end is little, otherwise false.
     */
    private boolean isAClick(float startX, float endX, float startY, float endY) {
        // Both axes must be within the threshold; the comparison is inclusive, so a move of
        // exactly 10 pixels still counts as a tap.
        float differenceX = Math.abs(startX - endX);
        float differenceY = Math.abs(startY - endY);

        //** Compare the difference of the startX and endX from the View component to
        //  the Threshold passed **//
        if(differenceX <= CLICK_ACTION_THRESHOLD && differenceY <= CLICK_ACTION_THRESHOLD)
            return true;
        // Otherwise it is considered as a Touch by default.
        return false;
    }


    //////  INTERFACES
    public interface CalculatorItemListener{
        /**
         * Touch callbacks carry the panel index, the panel and the touch point; down, drag and up
         * follow one gesture on the result text.
         */
        void resultTouchDown(int index, CalculatorWidgetItem calculatorWidgetItem, PointF pointF);
        void resultTouchUp(int index, CalculatorWidgetItem calculatorWidgetItem, PointF pointF);
        void resultTouchDrag(int index, CalculatorWidgetItem calculatorWidgetItem, PointF pointF);
        /**
         * Sent instead of resultTouchUp when the gesture moved no more than the threshold on
         * either axis.
         */
        void resultClicked(CalculatorWidgetItem calculatorWidgetItem);
        /**
         * Sent when the mode icon is tapped, which only the first panel shows.
         */
        void buttonCalculatorClicked();
    }
}
