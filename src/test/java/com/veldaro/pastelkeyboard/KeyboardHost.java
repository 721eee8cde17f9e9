package com.veldaro.pastelkeyboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSession;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.internal.inputmethod.IInputMethodPrivilegedOperations;
import com.android.internal.inputmethod.InputMethodPrivilegedOperations;
import com.veldaro.pastelapp.MainActivity;
import com.veldaro.testing.AppTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The device around the keyboard: the user installs the app, picks its keyboard as the input method and opens the
 * app once; later a text field of another app gets the focus, and the system binds MainKeyboard, starts input on
 * the field and shows the keyboard. The user then touches keys, bar items and the field.
 */
final class KeyboardHost {

    final Activity app;
    final EditText field;
    final MainKeyboard keyboard;
    private final InputMethod inputMethod;
    private final InputMethodSession session;

    KeyboardHost(int inputType) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        InputMethodInfo ours = new InputMethodInfo(context, context.getPackageManager().queryIntentServices(
                new Intent("android.view.InputMethod").setPackage(context.getPackageName()), PackageManager.GET_META_DATA).get(0));
        shadowOf((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(Collections.singletonList(ours));
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, ours.getId());
        Robolectric.buildActivity(MainActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup();
        AppTestRunner.waitFor(() -> true);

        app = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout fields = new LinearLayout(app);
        field = new EditText(app);
        field.setInputType(inputType);
        fields.addView(field);
        app.setContentView(fields);
        field.requestFocus();

        keyboard = Robolectric.buildService(MainKeyboard.class).create().get();
        // The window token the system hands over on binding (attachToken itself needs a display area).
        IBinder token = new Binder();
        ReflectionHelpers.setField(InputMethodService.class, keyboard, "mToken", token);
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(keyboard, "mWindow"), "setToken",
                ClassParameter.from(IBinder.class, token));
        inputMethod = keyboard.onCreateInputMethodInterface();
        session = keyboard.onCreateInputMethodSessionInterface();
        // The system's side of the keyboard's own requests: hideMySoftInput hides the keyboard window.
        Object system = Proxy.newProxyInstance(KeyboardHost.class.getClassLoader(),
                new Class<?>[]{IInputMethodPrivilegedOperations.class}, (proxy, method, args) -> {
                    if (method.getName().equals("hideMySoftInput")) {
                        new Handler(Looper.getMainLooper()).post(
                                () -> inputMethod.hideSoftInputWithToken(0, null, new Binder(), null));
                    }
                    for (Object arg : args == null ? new Object[0] : args) {
                        if (arg instanceof CompletableFuture) {
                            ((CompletableFuture<Object>) arg).complete(null);
                        }
                    }
                    return method.getName().equals("asBinder") ? new Binder() : null;
                });
        ((InputMethodPrivilegedOperations) ReflectionHelpers.getField(keyboard, "mPrivOps"))
                .set((IInputMethodPrivilegedOperations) system);
        EditorInfo info = new EditorInfo();
        inputMethod.startInput(field.onCreateInputConnection(info), info);
        inputMethod.showSoftInputWithToken(0, null, new Binder(), null);
        idle();
    }

    /** The focus moves to another field of the same app; the system restarts input on it. */
    EditText focusNewField(int inputType) {
        EditText next = new EditText(app);
        next.setInputType(inputType);
        ((LinearLayout) field.getParent()).addView(next);
        next.requestFocus();
        EditorInfo info = new EditorInfo();
        inputMethod.restartInput(next.onCreateInputConnection(info), info);
        idle();
        return next;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    LayoutKeyboardView keyboardView() {
        return ReflectionHelpers.getField(keyboard, "mInputView");
    }

    /** The mode of the layout on screen: text, text_email, text_web, symbol, phone... */
    String layout() {
        return ((LayoutKeyboard) keyboardView().getKeyboard()).getKeyboardMode();
    }

    Keyboard.Key key(int code) {
        for (Keyboard.Key key : keyboardView().getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                return key;
            }
        }
        throw new AssertionError("no key " + code + " on " + layout());
    }

    static void touch(View view, int action, float x, float y, long downTime) {
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
        idle();
    }

    /** A finger down and up on the key with this code. */
    void tap(int code) {
        Keyboard.Key key = key(code);
        long down = SystemClock.uptimeMillis();
        touch(keyboardView(), MotionEvent.ACTION_DOWN, key.x + key.width / 2f, key.y + key.height / 2f, down);
        touch(keyboardView(), MotionEvent.ACTION_UP, key.x + key.width / 2f, key.y + key.height / 2f, down);
    }

    void type(String text) {
        for (char c : text.toCharArray()) {
            tap(c);
        }
    }

    static void tap(View view) {
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, down);
        touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, down);
    }

    /** The keyboard's window content: bar, keys, panels. */
    View window() {
        return ReflectionHelpers.getField(keyboard, "mViewKeyboardParent");
    }

    /** A view of the keyboard window (bar items, panels) by id. */
    <T extends View> T find(int id) {
        return window().findViewById(id);
    }

    /** The row of the keyboard's settings panel with this title, scrolled into view. */
    View settingsRow(String title) {
        idle();
        RecyclerView list = null;
        for (View view : allViews(window())) {
            if (view.getId() == R.id.recycler_view_setting && view.isShown()) {
                list = (RecyclerView) view;
            }
        }
        for (int position = 0; list != null && position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.textview_list_name);
                if (name != null && name.getText().toString().equals(title)) {
                    return list.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no settings row " + title);
    }

    /** The views under root showing this text. */
    static List<View> texts(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    /** The row of the list that shows this text, scrolled into view. */
    static View rowWithText(RecyclerView list, String text) {
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            KeyboardHost.idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                for (View view : allViews(list.getChildAt(i))) {
                    if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
                        return list.getChildAt(i);
                    }
                }
            }
        }
        throw new AssertionError("no row " + text);
    }

    static List<View> allViews(View view) {
        List<View> all = new ArrayList<>();
        all.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.addAll(allViews(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all;
    }

    /** The user selects text in the field; the system reports the new selection to the keyboard. */
    void select(int start, int end) {
        int oldStart = field.getSelectionStart();
        int oldEnd = field.getSelectionEnd();
        field.setSelection(start, end);
        session.updateSelection(oldStart, oldEnd, start, end, -1, -1);
        idle();
    }

    List<String> suggestions() {
        return ReflectionHelpers.getField(keyboard, "mSuggestions");
    }

    String text() {
        return field.getText().toString();
    }
}
