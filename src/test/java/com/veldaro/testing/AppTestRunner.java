package com.veldaro.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.os.Looper;
import android.provider.Settings;

import com.veldaro.stubserver.StubServer;

import java.lang.reflect.Method;
import java.security.Security;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Robolectric as the app's host: each test runs as a new process of the app (a class loader of its own, so the app's
 * and the libraries' statics start fresh), and before each test it gives the app what a device would, and Robolectric
 * doesn't by itself: the content providers of the manifest installed before Application.onCreate (the Facebook, Firebase and
 * lifecycle initializers), the AndroidKeyStore provider (a stand-in, stubs/java/standin/keystore), the web
 * services (a fresh stand-in server on loopback, stubs/server, with the app's URLs pointed at it), a device id, and
 * animations off (the device setting tests run with), so endless effects don't keep the main looper busy.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // A configuration of its own makes Robolectric build a new sandbox (class loader) for this test.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("process." + method.getDeclaringClass().getName() + "." + method.getName())
                .build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        Security.removeProvider("AndroidKeyStore");
        sandbox.getRobolectricClassLoader().loadClass("standin.keystore.AndroidKeyStoreProvider")
                .getMethod("install").invoke(null);
        StubServer.start(0);
        super.beforeTest(sandbox, method, bootstrappedMethod);
        sandbox.getRobolectricClassLoader().loadClass(AppTestRunner.class.getName())
                .getMethod("setUpDevice").invoke(null);
    }

    /** Settings.Secure.ANDROID_ID, which every device has and Robolectric leaves unset; animator scale 0. */
    public static void setUpDevice() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5a1e0c0ffee0d00d");
        ValueAnimator.setDurationScale(0f);
    }

    /** Runs the main looper, letting background threads (Volley, AsyncTask, Rx) answer, until done holds. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // idleFor moves the clock, so frame callbacks of running animations don't keep the looper busy.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
