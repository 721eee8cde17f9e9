/*
 * Tests the keyboard panel's calculator by tapping its buttons and reading its result text. A
 * static map ties each character of a key string to a button id. key() builds one
 * CalculatorWidgetItem on first use, in single mode at 320×216 and coloured from the theme the app
 * saves on its first run. Within a test the same calculator stays in use, so each assertion goes
 * on from the previous display unless its string starts with 'C'. JUnit 4 makes a new test
 * instance for every test, so each test starts with no calculator.
 */
package com.veldaro.pastelcalculator;

import static org.junit.Assert.assertEquals;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.util.Size;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.veldaro.manager.AppPreferences;
import com.veldaro.object.KeyboardTheme;
import com.veldaro.object.KeyboardThemeColor;
import com.veldaro.pastelapp.MainActivity;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.testing.AppTestRunner;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The calculator's rules, keyed in on one calculator of the keyboard's panel. */
@RunWith(AppTestRunner.class)
public class CalculatorWidgetItemTest {

    /**
     * Maps each key character to a button id; a character missing from the map makes get return
     * null, and unboxing it throws.
     */
    private static final Map<Character, Integer> KEYS = new HashMap<>();

    static {
        int[] digits = {R.id.button_0, R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4,
                R.id.button_5, R.id.button_6, R.id.button_7, R.id.button_8, R.id.button_9};
        // '0' + i gives the characters '0' to '9', each mapped to the matching digits[i].
        for (int i = 0; i < 10; i++) {
            KEYS.put((char) ('0' + i), digits[i]);
        }
        KEYS.put('.', R.id.button_dot);
        KEYS.put('+', R.id.button_plus);
        KEYS.put('-', R.id.button_minus);
        KEYS.put('*', R.id.button_multiply);
        KEYS.put('/', R.id.button_divide);
        KEYS.put('%', R.id.button_percent);
        KEYS.put('=', R.id.button_equal);
        KEYS.put('~', R.id.button_assign);
        KEYS.put('C', R.id.button_clear);
    }

    /**
     * Stays null until the first key() call; setting it back to null makes the next call build a
     * new calculator.
     */
    private CalculatorWidgetItem calculator;

    /** Keys in the order given ('~' is the sign key, 'C' the clear key whatever it shows); returns the display. */
    private String key(String keys) throws Exception {
        if (calculator == null) {
            calculator = new CalculatorWidgetItem(RuntimeEnvironment.getApplication(), new Size(320, 216),
                    new KeyboardThemeColor(themeInUse()), CalculatorWidgetItem.CALCULATOR_MODE_SINGLE, 0);
        }
        for (char c : keys.toCharArray()) {
            calculator.findViewById(KEYS.get(c)).performClick();
        }
        return calculator.textViewResult.getText().toString();
    }

    /** The keyboard's theme, set on the app's first run on a device with a stock keyboard (the calculator takes its colours). */
    private static KeyboardTheme themeInUse() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A duration scale of 0 makes animators end at once, so the first-run screens don't wait
        // on animations.
        ValueAnimator.setDurationScale(0f);
        // Sets the stock Latin keyboard as the default input method before MainActivity starts.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, "com.android.inputmethod.latin/.LatinIME");
        Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // Lets the work posted to the looper run before the stored theme is read.
        AppTestRunner.waitFor(() -> true);
        return AppPreferences.defaultPreferences().getObject("CurrentUseTheme", new TypeToken<KeyboardTheme>() {}.getType());
    }

    @Test
    public void operationsRunLeftToRightAndEqualsRepeats() throws Exception {
        // Keys run left to right with no precedence: "2+3*" shows 5, "4=" gives 5×4=20, and
        // another "=" repeats ×4 to give 80.
        assertEquals("5", key("2+3*"));
        assertEquals("20", key("4="));
        assertEquals("80", key("="));
        assertEquals("0.3", key("C0.1+0.2="));
        assertEquals("2.5", key("C5/2="));
        assertEquals("-3", key("C2-5="));
        // "2+=" uses the display as the second operand: 2+2=4.
        assertEquals("4", key("C2+="));
    }

    @Test
    public void percentSignAndEntry() throws Exception {
        // "50+10%" shows 5, which is 10% of 50, and "=" gives 50+5=55; "25%" alone gives 0.25.
        assertEquals("5", key("50+10%"));
        assertEquals("55", key("="));
        assertEquals("0.25", key("C25%"));
        // The sign key flips the entry: "3*~4=" gives 3×−4=−12. A second dot is ignored, and the
        // 16th digit is dropped, leaving 15 digits.
        assertEquals("-7", key("C7~"));
        assertEquals("-12", key("C3*~4="));
        assertEquals("1.5", key("C1..5"));
        assertEquals("123456789012345", key("C1234567890123456"));
    }

    @Test
    public void clearKeepsTheOperationResetDropsIt() throws Exception {
        // One C clears only the entry and relabels the key "AC"; the pending "5+" survives, so
        // "4=" gives 9. Two Cs drop it, so "4=" gives 4.
        assertEquals("0", key("5+3C"));
        assertEquals("AC", ((TextView) calculator.findViewById(R.id.button_clear)).getText().toString());
        assertEquals("9", key("4="));
        assertEquals("0", key("5+3CC"));
        assertEquals("4", key("4="));
    }

    @Test
    public void divisionByZeroShowsErrorThenStartsAgain() throws Exception {
        // Dividing by zero shows "Error"; the next digit starts a new entry, and "+2=" gives
        // 3+2=5.
        assertEquals("Error", key("7/0="));
        assertEquals("3", key("3"));
        assertEquals("5", key("+2="));
    }

    @Test
    public void lastResultComesBackWhenThePanelOpensAgain() throws Exception {
        // 6×7=42. The view is attached to a window and removed again, and a new calculator that is
        // given no keys shows 42; "+1=" then gives 43.
        key("6*7=");
        Activity window = Robolectric.buildActivity(Activity.class).setup().get();
        window.setContentView(calculator);
        ((ViewGroup) calculator.getParent()).removeView(calculator);
        calculator = null;
        assertEquals("42", key(""));
        assertEquals("43", key("+1="));
    }
}
