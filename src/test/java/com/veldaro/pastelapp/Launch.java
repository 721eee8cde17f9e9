package com.veldaro.pastelapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.RecyclerView;

import com.veldaro.pastelkeyboard.R;
import com.veldaro.testing.AppTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the app's tests do as the device and its user: start the app, set up the keyboard, touch the screen. */
final class Launch {

    private Launch() {
    }

    /** Starts the activity the system resolves for the intent through the manifest (launcher, deep link, push). */
    static Activity start(Intent intent) throws Exception {
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        Activity activity = Robolectric.buildActivity(Class.forName(target.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
        AppTestRunner.waitFor(() -> true);
        return activity;
    }

    static Intent launcher() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /**
     * The device as the tests find it: its own keyboard is the default input method, and animations are off (the
     * developer setting UI tests run with; the seasonal confetti never ends and would keep the test looper busy).
     */
    static void stockKeyboard() {
        android.animation.ValueAnimator.setDurationScale(0f);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                "com.android.inputmethod.latin/.LatinIME");
    }

    /** The user has enabled this app's keyboard in the system settings and picked it as the default. */
    static void ourKeyboard() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ResolveInfo service = app.getPackageManager().queryIntentServices(
                new Intent("android.view.InputMethod").setPackage(app.getPackageName()), 128).get(0);
        InputMethodInfo keyboard = new InputMethodInfo(app, service);
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(Collections.singletonList(keyboard));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, keyboard.getId());
    }

    /** Every activity started so far by the activity and by the application, oldest first. */
    static List<Intent> started(Activity activity) {
        List<Intent> all = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            all.add(0, next);
        }
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            all.add(0, next);
        }
        return all;
    }

    static Intent startedOf(Activity activity, Class<?> screen) {
        for (Intent intent : started(activity)) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** The user opens the app and taps the second favourite to try it: the preview, set up. */
    static Activity preview() throws Exception {
        Activity main = start(launcher());
        RecyclerView list = main.findViewById(R.id.recycler_view);
        AppTestRunner.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 2);
        tap(list, list.getChildAt(1));
        Activity preview = Robolectric.buildActivity(PreviewKeyboardActivity.class, startedOf(main, PreviewKeyboardActivity.class)).setup().get();
        AppTestRunner.waitFor(() -> preview.findViewById(R.id.layout_btn_fav) != null);
        return preview;
    }

    /** A finger tap at the centre of view, delivered through root like a real touch. */
    static void tap(ViewGroup root, View view) {
        float[] at = centre(root, view);
        touch(root, MotionEvent.ACTION_DOWN, at[0], at[1]);
        touch(root, MotionEvent.ACTION_UP, at[0], at[1]);
    }

    static float[] centre(ViewGroup root, View view) {
        int[] r = new int[2];
        int[] v = new int[2];
        root.getLocationInWindow(r);
        view.getLocationInWindow(v);
        return new float[]{v[0] - r[0] + view.getWidth() / 2f, v[1] - r[1] + view.getHeight() / 2f};
    }

    static void touch(ViewGroup root, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        root.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
