package com.veldaro.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.veldaro.stubserver.StubServer;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Robolectric as the app's host: before each test it gives the app what a device would, and Robolectric doesn't by
 * itself: the content providers of the manifest installed before Application.onCreate (the Facebook, Firebase and
 * lifecycle initializers), the AndroidKeyStore provider (a stand-in, stubs/java/standin/keystore), and the web
 * services (a fresh stand-in server on loopback, stubs/server, with the app's URLs pointed at it).
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        sandbox.getRobolectricClassLoader().loadClass("standin.keystore.AndroidKeyStoreProvider")
                .getMethod("install").invoke(null);
        StubServer.start(0);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    /** Runs the main looper, letting background threads (Volley, AsyncTask, Rx) answer, until done holds. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
