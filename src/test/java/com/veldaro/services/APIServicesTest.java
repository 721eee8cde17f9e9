package com.veldaro.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.veldaro.manager.Setting;
import com.veldaro.manager.StoreManager;
import com.veldaro.object.APIError;
import com.veldaro.testing.AppTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The session rules of the store API envelope (APIServices.callStringApi): an access token the server no longer takes
 * (error_code 401) is refreshed and the call sent again; a session ended elsewhere (509) signs the user out.
 */
@RunWith(AppTestRunner.class)
public class APIServicesTest {

    private final StoreManager store = StoreManager.getInstance(RuntimeEnvironment.getApplication());
    private final Object[] answer = new Object[1];

    private final StoreManager.APIManagerListener listener = new StoreManager.APIManagerListener() {
        @Override
        public void onResult(Object object) {
            answer[0] = object == null ? "" : object;
        }

        @Override
        public void onError(APIError error) {
            answer[0] = error;
        }
    };

    private Object await() throws Exception {
        AppTestRunner.waitFor(() -> answer[0] != null);
        Object result = answer[0];
        answer[0] = null;
        return result;
    }

    /** What another device or the web does with the same account, straight to the server. */
    private static int send(String method, String path, String authorization, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Setting.getStoreAPIURL() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", authorization);
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        return c.getResponseCode();
    }

    @Test
    public void refusedAccessTokenIsRefreshedAndTheCallSentAgain() throws Exception {
        store.loginWithEmail(false, "mika@example.com", "pastel123", listener);
        assertEquals("", await());
        String access = Setting.getToken();
        // The session moves on to new tokens, as when its access token times out: the app's one is refused with 401.
        assertEquals(200, send("GET", "refreshToken", Setting.getRefreshToken(), null));

        store.getIsEmailVerify(listener);
        JSONObject verify = (JSONObject) await();

        assertTrue(verify.getBoolean("verified"));
        assertNotEquals(access, Setting.getToken());
        assertFalse(Setting.getGuestLogin());
    }

    @Test
    public void sessionEndedByAnotherDeviceSignsOut() throws Exception {
        store.loginWithEmail(false, "mika@example.com", "pastel123", listener);
        assertEquals("", await());
        // Another device signs in to the account anyway, which ends this one's session.
        String basic = "Basic " + Base64.getEncoder().encodeToString("mika@example.com:pastel123".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, send("POST", "login", basic, "deviceType=phone&forceLogin=1"));

        store.getIsEmailVerify(listener);
        AppTestRunner.waitFor(() -> Setting.getToken() == null);

        assertTrue(Setting.getGuestLogin());
        assertNull(Setting.getRefreshToken());
        assertEquals(0, Setting.getLoginType());
    }
}
