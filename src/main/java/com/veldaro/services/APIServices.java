/*
 * Sends HTTP requests through a Volley RequestQueue and turns the server's JSON envelope into
 * APIListener callbacks; the envelope holds an error flag, a message that is either a string or a
 * title/message/button object, and an optional result. callStringApi is the main path:
 * callBasicAuth builds a Basic Authorization header and hands off to it, and refreshToken and
 * logoutAPI use it for their endpoints. When a callStringApi error body carries error_code 401, it
 * asks refreshToken for new tokens, which are stored in Setting, and then reissues the same
 * request with the new Authorization header; a failed refresh or codes 508 and 509 sign the user
 * out. callJSONApi and callCustomJSONApi read the same envelope but have no refresh or sign-out
 * handling. Every request gets a 60-second timeout, one retry, and User-Agent and Accept-Language
 * headers.
 */
package com.veldaro.services;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.veldaro.helper.Utils;
import com.veldaro.manager.Setting;
import com.veldaro.object.APIError;
import com.veldaro.object.APIMessage;

import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APIServices {

    /**
     * Tag for the Log.d messages written while the token is refreshed.
     */
    private static String TAG = APIServices.class.getSimpleName();

    /**
     * Timeout in milliseconds given to each DefaultRetryPolicy below. With one retry and a backoff
     * multiplier of 1.0, Volley adds the current timeout to itself for the retry, so a request can
     * wait 60000 ms and then 120000 ms.
     */
    private static final int API_REQUEST_TIMEOUT = 60000;

    // Error code in response body

    public static final int ERROR_CANCEL_FB_LOGIN_CODE = 200;

    public static final int ERROR_USER_EXIST_CODE = 201;

    public static final int ERROR_FB_EMAIL_EXIST_WITH_EMAIL_CODE = 202;

    public static final int ERROR_DECLINE_FB_EMAIL_PERMISSION_CODE = 203;

    public static final int ERROR_EMAIL_LOGIN_FAILED = 204;

    public static final int ERROR_USER_SETTING_DOES_NOT_EXIST_CODE = 205;

    public static final int ERROR_USER_HAVE_NO_RESULT = 206;

    public static final int ERROR_USER_SUGGEST_USER_TO_LOGIN = 207;

    /**
     * In callStringApi's error path only 401, 508 and 509 get special handling, so this code
     * reaches the listener as an ordinary APIError.
     */
    public static final int ERROR_USER_LOGIN_CONCURRENT_LIMIT = 507;

    // end error code

    public interface APIMethod {
        /**
         * These values match Volley's Request.Method constants, so they can be passed straight as
         * the method argument of the request constructors.
         */
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
    }

    /**
     * Callback used by every call method here. The JSONArray overload fires when the envelope's
     * result is an array, and the JSONObject overload fires for all other successes. onError
     * covers server-flagged errors, parse failures and network failures; callJSONApi can pass null
     * to it.
     */
    public interface APIListener {
        void onResponse(JSONObject response, APIMessage message);
        void onResponse(JSONArray response, APIMessage message);
        void onError(APIError error);
    }

    /**
     * Sends a request with HTTP Basic authentication. The name and password are joined with a
     * colon, ASCII-encoded and Base64-encoded, then sent as the Authorization header through
     * callStringApi with no raw body, so any request body is built from parameters.
     */
    public static void callBasicAuth(RequestQueue queue, String userName, String userPassword, String webURL, int method, final Map parameters, final Map data,  final APIListener listener) {


        final Map<String, String> headers = new HashMap<>();

        String userNamePassword = userName + ":" + userPassword;

        try {
            byte[] auth = userNamePassword.getBytes("US-ASCII");

            final String userPwB64 = "Basic "
                    + Base64.encodeToString(auth, Base64.DEFAULT);
            // Base64.DEFAULT ends its output with a newline and wraps long output, but a header
            // value must be a single line, so every newline is stripped.
            String authorizationHeader = userPwB64.replace("\n", "");
            headers.put("Authorization", authorizationHeader);

            // The data map is passed on so that callStringApi's error path can find a context for
            // a token refresh or a sign-out.
            APIServices.callStringApi(queue, webURL, method, parameters, headers, null, data, listener);
        } catch (Exception localException) {
            // getBytes declares UnsupportedEncodingException, and this catch also covers anything
            // thrown while the request is built or queued; all of it is reported as one generic
            // error.
            listener.onError(new APIError(null, "Data Null" , null));
        }
    }




    /**
     * Queues a StringRequest and decodes the response envelope itself. header becomes the
     * request's header map and is changed in place by getHeaders. body, when not null, replaces
     * the form-encoded parameters as the request body. data supplies a context under the key
     * context and is needed on the token-refresh path, where a 401 error_code triggers
     * refreshToken and a reissue of this same call with the new token.
     */
    public static void callStringApi(final RequestQueue queue, final String webURL, final int method, final Map<String, String> parameters, final Map<String, String> header, final String body, final Map data, final APIListener listener){
        StringRequest myReq = new StringRequest(method,
                webURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String resultObj) {
                        if(!resultObj.equals(null)) {
                            try {
                                // A body that is not a JSON object throws JSONException here and
                                // ends in the catch below as get object error.
                                JSONObject jsonObject = new JSONObject(resultObj);
                                // The envelope must carry an error key; if it is missing, get
                                // throws JSONException and the catch reports get object error.
                                boolean error = (boolean) jsonObject.get("error");
                                if (error) {

                                    int errorCode = 0;

                                    // message is either a plain string or an object with title,
                                    // message and button keys, and its runtime class picks the
                                    // branch.
                                    Object errrorErrorObject = jsonObject.get("message");
                                    boolean isClassString = errrorErrorObject.getClass().equals(String.class);

                                    APIError apiError;

                                    // A string message gives an APIError with only its text set
                                    // and error code 0.
                                    if (isClassString){
                                        apiError = new APIError(null, errrorErrorObject.toString(), null);
                                        apiError.setErrorCode(0);
                                    }else {

                                        // The top-level error_code wins. A code nested in the
                                        // message object is read only when the top level has none
                                        // and the nested one is not JSON null. For example,
                                        // {"error":true,"message":{"title":"T","message":"M","button":"OK","error_code":205}}
                                        // yields APIError(T, M, OK) with code 205,
                                        // ERROR_USER_SETTING_DOES_NOT_EXIST_CODE. With neither
                                        // present, the code stays 0.
                                        if (jsonObject.has("error_code")) {
                                            errorCode = jsonObject.getInt("error_code");
                                        }else {
                                            if (((JSONObject) errrorErrorObject).has("error_code") && !((JSONObject) errrorErrorObject).isNull("error_code")) {
                                                errorCode = ((JSONObject) errrorErrorObject).getInt("error_code");
                                            }
                                        }


                                        // All three keys must exist in the message object; if one
                                        // is missing, JSONException is thrown and the caller gets
                                        // get object error instead.
                                        String title = ((JSONObject) errrorErrorObject).get("title").toString();
                                        String message = ((JSONObject) errrorErrorObject).get("message").toString();
                                        String button = ((JSONObject) errrorErrorObject).get("button").toString();

                                        apiError = new APIError(title, message, button);

                                        apiError.setErrorCode(errorCode);
                                    }



                                    // A server-flagged error arrives through the success listener
                                    // because the HTTP status was 2xx, so it never reaches
                                    // onErrorResponse.
                                    listener.onError(apiError);

                                } else {

                                    // get message object
                                    APIMessage apiMessage;
                                    // Unlike the error branch, message is optional here and
                                    // defaults to the text no message.
                                    if (jsonObject.has("message")) {
                                        Object messageObj = jsonObject.get("message");
                                        if (messageObj.getClass().equals(String.class)) {
                                            apiMessage = new APIMessage(null, messageObj.toString(), null);
                                        }else {
                                            String title = ((JSONObject) messageObj).get("title").toString();
                                            String message = ((JSONObject) messageObj).get("message").toString();
                                            String button = ((JSONObject) messageObj).get("button").toString();
                                            apiMessage = new APIMessage(title, message, button);
                                        }
                                    } else {
                                        apiMessage = new APIMessage(null, "no message", null);
                                    }

                                    // check if the result null
                                    if(!jsonObject.isNull("result")) {
                                        // The result's runtime class selects the callback. An
                                        // array goes to the JSONArray overload and an object is
                                        // passed as is. A string or boolean is wrapped as
                                        // {"result": value} so that callers get a JSONObject; for
                                        // example, result "ok" becomes {"result":"ok"}. A number
                                        // falls through to the boolean branch, where getBoolean
                                        // throws and the call ends as get object error.
                                        if (jsonObject.get("result").getClass().equals(JSONArray.class)) {
                                            JSONArray result = jsonObject.getJSONArray("result");
                                            listener.onResponse(result, apiMessage);
                                        } else if (jsonObject.get("result").getClass().equals(JSONObject.class)) {
                                            JSONObject result = jsonObject.getJSONObject("result");
                                            listener.onResponse(result, apiMessage);
                                        } else if (jsonObject.get("result").getClass().equals(String.class)) {
                                            String resultStringObj = jsonObject.getString("result");
                                            JSONObject jsonObj = new JSONObject();
                                            jsonObj.put("result", resultStringObj);
                                            listener.onResponse(jsonObj, apiMessage);
                                        } else{
                                            boolean bool = jsonObject.getBoolean("result");
                                            JSONObject jsonObj = new JSONObject();
                                            jsonObj.put("result", bool);
                                            listener.onResponse(jsonObj, apiMessage);
                                        }
                                    }else{
                                        listener.onResponse(jsonObject, apiMessage);
                                    }

                                }
                            } catch (JSONException e) {
                                // Only JSONException is caught here; it is turned into a generic
                                // APIError so the listener still hears back.
                                e.printStackTrace();
                                APIError apiError = new APIError(null, "get object error", null);
                                listener.onError(apiError);
                            }
                        }
                        else{
                            APIError apiError = new APIError(null, "Data Null", null);
                            listener.onError(apiError);
                            Log.e("Your Array Response", "Data Null");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // networkResponse is null when no HTTP response came back, such as on a
                        // timeout or with no connection; then only Volley's message is reported,
                        // in the final else.
                        NetworkResponse errorResponse = error.networkResponse;
                        if ((errorResponse != null) && (error.networkResponse.data != null)){
                            // The error body is decoded with the platform default charset.
                            String errorResponseString = new String(errorResponse.data);

                            try{

                                Context context = null;

                                // Resolves the context used for sign-out. data holds it under the
                                // key context, either directly or wrapped in a WeakReference whose
                                // get may return null once the context is collected. A non-null
                                // data map without that key throws here and ends in the catch,
                                // which reports Volley's message.
                                if (data != null){
                                    if (data.get("context").getClass().equals(WeakReference.class)){
                                        WeakReference<Context> contextWeakReference = (WeakReference<Context>) data.get("context");
                                        context = contextWeakReference.get();
                                    }else{
                                        context = (Context) data.get("context");
                                    }
                                }

                                // From here on, any failure, including a non-JSON body or a
                                // missing error key, is reported with Volley's localized message
                                // by the catch below.
                                JSONObject jsonObject = new JSONObject(errorResponseString);
                                boolean isError = (boolean) jsonObject.get("error");
                                if (isError) {

                                    int errorCodeKey = 0;

                                    if (jsonObject.has("error_code")) {
                                        errorCodeKey = jsonObject.getInt("error_code");
                                    }

                                    // error_code 401 is treated as an expired token, except for a
                                    // request to the refresh endpoint itself. A 401 from
                                    // refreshToken must not start another refresh, or the two
                                    // calls would loop.
                                    if (errorCodeKey == 401 && !webURL.equals(Setting.getStoreAPIURL() + "refreshToken")) {
                                        // token expire
                                        Log.d(TAG, "token expire");
                                        final Context tokenContext = context;
                                        // On success, refreshToken has already stored the new
                                        // access token in Setting. It is read back into the same
                                        // header map, and the original call is made again with
                                        // unchanged arguments, so the listener gets the outcome of
                                        // that new request.
                                        APIServices.refreshToken(queue, data, new DataServices.DataListener() {
                                            @Override
                                            public void onResult(Object object) {
                                                boolean success= (boolean) object;
                                                if (success){
                                                    Log.d(TAG, "refresh token success");
                                                    if (Setting.getToken() != null) {
                                                        header.put("Authorization", Setting.getToken());
                                                    }
                                                    callStringApi(queue, webURL, method, parameters, header, body, data, listener);

                                                }else{
                                                    // log error and log out
                                                    Log.d(TAG, "refresh token failed");
                                                    // A refresh that reports failure signs the user out
                                                    // with the context resolved above.
                                                    APIServices.forceSignOut(tokenContext, queue, data, new DataServices.DataListener() {
                                                        @Override
                                                        public void onResult(Object object) {
                                                            listener.onError(null); // return error null for do nothing
                                                        }

                                                        @Override
                                                        public void onError(APIError error) {
                                                            listener.onError(error);
                                                        }
                                                    });

                                                }
                                            }

                                            @Override
                                            public void onError(APIError error) {
                                                Log.d(TAG, "refresh token error");
                                                // A refresh error, including a response without
                                                // access_token or a network failure on the refresh
                                                // call, also signs the user out.
                                                APIServices.forceSignOut(tokenContext, queue, data, new DataServices.DataListener() {
                                                    @Override
                                                    public void onResult(Object object) {
                                                        listener.onError(null); // return error null for do nothing
                                                    }

                                                    @Override
                                                    public void onError(APIError error) {
                                                        listener.onError(error);
                                                    }
                                                });
                                            }
                                        });

                                    } else if ((errorCodeKey == 508) || (errorCodeKey == 509)){
                                        // error_code 508 or 509 signs the user out without trying
                                        // a refresh.
                                        APIServices.forceSignOut(context, queue, data, new DataServices.DataListener() {
                                            @Override
                                            public void onResult(Object object) {
                                                listener.onError(null);
                                            }

                                            @Override
                                            public void onError(APIError error) {
                                                listener.onError(error);
                                            }
                                        });
                                    } else {
                                        APIError apiError;

                                        // Any other code becomes an APIError built from message
                                        // the same way as in the success path, but only the
                                        // top-level error_code is read here, never one nested in
                                        // the message object.
                                        Object messageObj = jsonObject.get("message");
                                        if (messageObj.getClass().equals(String.class)) {
                                            apiError = new APIError(null, messageObj.toString(), null);
                                        } else {
                                            String title = ((JSONObject) messageObj).get("title").toString();
                                            String message = ((JSONObject) messageObj).get("message").toString();
                                            String button = ((JSONObject) messageObj).get("button").toString();
                                            apiError = new APIError(title, message, button);
                                        }
                                        if (jsonObject.has("error_code")) {
                                            apiError.setErrorCode(jsonObject.getInt("error_code"));
                                        }

                                        listener.onError(apiError);

                                    }

                                } else {
                                    // A parsed body whose error flag is false carries no error
                                    // message to show, so Volley's message is used instead.
                                    APIError apiError = new APIError(null, error.getLocalizedMessage(), null);
                                    listener.onError(apiError);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                APIError apiError = new APIError(null, error.getLocalizedMessage(), null);
                                listener.onError(apiError);
                            }
                        }else{
                            APIError apiError = new APIError(null, error.getLocalizedMessage(), null);
                            listener.onError(apiError);
                        }


                    }
                }

        ) {
            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                // A given header map is modified in place, so the added fields stay in the
                // caller's map; the retry after a token refresh puts its new Authorization into
                // this same map.
                Map<String, String> params = header;
                if (params == null) {
                    params = new HashMap<>();
                }

                params.put("User-Agent", Utils.getCustomUserAgent());
                // Among the three call methods, only this one sends an application version header.
                params.put("X-Application-Version", "2.11.0");

                // Any device language other than Thai is sent as English, so the server only ever
                // sees th or en.
                if (Locale.getDefault().getLanguage().equals("th")) {
                    params.put("Accept-Language", "th");
                }else{
                    params.put("Accept-Language", "en");
                }

                return params;
            }

            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                // StringRequest's default getBody form-encodes this map, so the map becomes the
                // body only when body is null.
                return parameters;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // A non-null body is sent as UTF-8 bytes, and the parameters are then left out of
                // the body.
                if(body == null) {
                    return super.getBody();
                }
                else {
                    return body.getBytes(Charset.forName("UTF-8"));
                }
            }
        };

        // The arguments are the timeout, the retry count and the backoff multiplier: one retry
        // after 60000 ms, with its own timeout of 120000 ms.
        myReq.setRetryPolicy(new DefaultRetryPolicy(
                API_REQUEST_TIMEOUT,
                1,
                1.0f));

        // The request runs asynchronously, so this method returns at once and every result arrives
        // through the listener.
        queue.add(myReq);
    }


    /**
     * Sends parameters as a JSON object body through Volley's JsonObjectRequest, so the response
     * reaches this code already parsed. It reads the same envelope as callStringApi but without
     * the token refresh, sign-out or context handling. Its header map is changed in place in the
     * same way.
     */
    public static void callJSONApi(RequestQueue queue, String webURL, int method, final Map<String, String> parameters, final Map<String, String> header, final APIListener listener) {

        // Each entry of parameters becomes a string member of the JSON body.
        JSONObject jsonObject = new JSONObject(parameters);
        JsonObjectRequest myReq = new JsonObjectRequest(method,
                webURL,
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject resultObj) {
                        if(!resultObj.equals(null)) {
                            try {
                                // A missing error key throws JSONException and becomes get object
                                // error.
                                boolean error = (boolean) resultObj.get("error");
                                if (error) {

                                    APIError apiError;

                                    // No error code is set on a server-flagged error in this path,
                                    // neither from the top level nor from the message object.
                                    Object messageObj = resultObj.get("message");
                                    if (messageObj.getClass().equals(String.class)) {
                                        apiError = new APIError(null, messageObj.toString(), null);
                                    }else {

                                        String title = ((JSONObject) messageObj).get("title").toString();
                                        String message = ((JSONObject) messageObj).get("message").toString();
                                        String button = ((JSONObject) messageObj).get("button").toString();


                                        apiError = new APIError(title, message, button);
                                    }


                                    listener.onError(apiError);

                                } else {

                                    // get message object
                                    APIMessage apiMessage;
                                    // As in callStringApi, message is optional on success and
                                    // defaults to no message.
                                    if (resultObj.has("message")) {
                                        Object messageObj = resultObj.get("message");
                                        if (messageObj.getClass().equals(String.class)) {
                                            apiMessage = new APIMessage(null, messageObj.toString(), null);
                                        }else {
                                            String title = ((JSONObject) messageObj).get("title").toString();
                                            String message = ((JSONObject) messageObj).get("message").toString();
                                            String button = ((JSONObject) messageObj).get("button").toString();
                                            apiMessage = new APIMessage(title, message, button);
                                        }
                                    } else {
                                        apiMessage = new APIMessage(null, "no message", null);
                                    }

                                    // check if the result null
                                    if(!resultObj.isNull("result")) {
                                        if (resultObj.get("result").getClass().equals(JSONArray.class)) {
                                            JSONArray result = resultObj.getJSONArray("result");
                                            listener.onResponse(result, apiMessage);
                                        } else {
                                            JSONObject result = resultObj.getJSONObject("result");
                                            listener.onResponse(result, apiMessage);
                                        }
                                    }else{
                                        listener.onResponse(resultObj, apiMessage);
                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                APIError apiError = new APIError(null, "get object error", null);
                                listener.onError(apiError);
                            }
                        }
                        else{
                            APIError apiError = new APIError(null, "Data Null", null);
                            listener.onError(apiError);
                            Log.e("Your Array Response", "Data Null");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // apiError starts null and stays null when the error body parses but its
                        // error flag is false, so the listener can receive onError(null).
                        APIError apiError = null;

                        NetworkResponse errorResponse = error.networkResponse;
                        if ((errorResponse != null) && (error.networkResponse.data != null)){
                            String errorResponseString = new String(errorResponse.data);

                            try{
                                JSONObject jsonObject = new JSONObject(errorResponseString);
                                boolean isError = (boolean) jsonObject.get("error");
                                if (isError) {
                                    // The message is converted as in the success path, and
                                    // error_code is set only when it is present at the top level.
                                    Object messageObj = jsonObject.get("message");
                                    if (messageObj.getClass().equals(String.class)) {
                                        apiError = new APIError(null, messageObj.toString(), null);
                                    }else {
                                        String title = ((JSONObject) messageObj).get("title").toString();
                                        String message = ((JSONObject) messageObj).get("message").toString();
                                        String button = ((JSONObject) messageObj).get("button").toString();
                                        apiError = new APIError(title, message, button);
                                    }


                                    if (jsonObject.has("error_code")) {
                                        apiError.setErrorCode(jsonObject.getInt("error_code"));
                                    }
                                }
                            }catch (Exception e){
                                // Parse failures fall back to Volley's localized message.
                                e.printStackTrace();
                                apiError = new APIError(null, error.getLocalizedMessage(), null);
                            }
                        }else{
                            apiError = new APIError(null, error.getLocalizedMessage(), null);
                        }


                        listener.onError(apiError);
                        // Logged after the listener has been told, whichever branch was taken.
                        Log.e("error is ", "" + error);
                    }
                }

        ) {
            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                Map<String, String> params = header;
                if (params == null) {
                    params = new HashMap<>();
                }

                params.put("User-Agent", Utils.getCustomUserAgent());

                if (Locale.getDefault().getLanguage().equals("th")) {
                    params.put("Accept-Language", "th");
                }else{
                    params.put("Accept-Language", "en");
                }

                return params;
            }

            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                return parameters;
            }
        };

        myReq.setRetryPolicy(new DefaultRetryPolicy(
                API_REQUEST_TIMEOUT,
                1,
                1.0f));

        queue.add(myReq);
    }


    /**
     * Handles the same envelope through CustomJsonRequest, which receives parameters and header
     * directly. Unlike the other two methods, it never parses a network error body, and it
     * requires message in a success envelope.
     */
    public static void callCustomJSONApi(RequestQueue queue, String webURL, int method, final Map<String, String> parameters, final Map<String, String> header, final APIListener listener) {

        CustomJsonRequest myReq = new CustomJsonRequest(method,
                webURL,
                parameters,
                header,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject resultObj) {
                        if(!resultObj.equals(null)) {
                            try {
                                boolean error = (boolean) resultObj.get("error");
                                if (error) {

                                    APIError apiError;

                                    Object messageObj = resultObj.get("message");
                                    if (messageObj.getClass().equals(String.class)) {
                                        apiError = new APIError(null, messageObj.toString(), null);
                                    }else {
                                        String title = ((JSONObject) messageObj).get("title").toString();
                                        String message = ((JSONObject) messageObj).get("message").toString();
                                        String button = ((JSONObject) messageObj).get("button").toString();
                                        apiError = new APIError(title, message, button);
                                    }


                                    listener.onError(apiError);
                                } else {

                                    // get message object
                                    APIMessage apiMessage;

                                    // Here message is required even on success; without it, get
                                    // throws and the caller gets get object error.
                                    Object messageObj = resultObj.get("message");
                                    if (messageObj.getClass().equals(String.class)) {
                                        apiMessage = new APIMessage(null, messageObj.toString(), null);
                                    }else {
                                        String title = ((JSONObject) messageObj).get("title").toString();
                                        String message = ((JSONObject) messageObj).get("message").toString();
                                        String button = ((JSONObject) messageObj).get("button").toString();
                                        apiMessage = new APIMessage(title, message, button);
                                    }



                                    // check if the result null
                                    if(!resultObj.isNull("result")) {
                                        if (resultObj.get("result").getClass().equals(JSONArray.class)) {
                                            JSONArray result = resultObj.getJSONArray("result");
                                            listener.onResponse(result, apiMessage);
                                        } else {
                                            JSONObject result = resultObj.getJSONObject("result");
                                            listener.onResponse(result, apiMessage);
                                        }
                                    }else{
                                        // A missing or null result gives an empty JSONObject
                                        // rather than the envelope, unlike in callStringApi and
                                        // callJSONApi.
                                        JSONObject result = new JSONObject();
                                        listener.onResponse(result, apiMessage);
                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                APIError apiError = new APIError(null, "get object error", null);
                                listener.onError(apiError);
                            }
                        }
                        else{
                            APIError apiError = new APIError(null, "Data Null", null);
                            listener.onError(apiError);
                            Log.e("Your Array Response", "Data Null");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // The error body is not read here: the APIError carries only Volley's
                        // message with no code, and no refresh or sign-out follows.
                        APIError apiError = new APIError(null, error.getLocalizedMessage(), null);
                        listener.onError(apiError);
                        Log.e("error is ", "" + error);
                    }
                }

        ) {
            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                // header is changed in place, as in callStringApi.
                Map<String, String> params = header;
                if (params == null) {
                    params = new HashMap<>();
                }

                params.put("User-Agent", Utils.getCustomUserAgent());

                if (Locale.getDefault().getLanguage().equals("th")) {
                    params.put("Accept-Language", "th");
                }else{
                    params.put("Accept-Language", "en");
                }
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                return parameters;
            }
        };

        myReq.setRetryPolicy(new DefaultRetryPolicy(
                API_REQUEST_TIMEOUT,
                1,
                1.0f));

        queue.add(myReq);
    }

    /**
     * Signs the user out through Setting.userSignOut with the context resolved by the caller. That
     * context may be null if the weak reference was cleared or data was null.
     */
    private static void forceSignOut(Context context, RequestQueue queue, final Map data, final DataServices.DataListener listener) {
        Setting.userSignOut(context);
    }

    /**
     * Asks the refreshToken endpoint for new tokens with a GET through callStringApi, passing data
     * along so that the context stays available. data must be non-null and hold a context entry,
     * because it is read before the request is sent. The Authorization header carries the stored
     * refresh token, or the access token when no refresh token is stored, or nothing when neither
     * is stored.
     */
    private static void refreshToken(RequestQueue queue, final Map data, final DataServices.DataListener listener){// refresh token
        Context context;

        HashMap<String, String> params = new HashMap<>();
        Map<String, String> header = new HashMap<>();

        if (data.get("context").getClass().equals(WeakReference.class)){
            WeakReference<Context> contextWeakReference = (WeakReference<Context>) data.get("context");
            context = contextWeakReference.get();
        }else{
            context = (Context) data.get("context");
        }

        String url = Setting.getStoreAPIURL() + "refreshToken";

        if (Setting.getRefreshToken() != null){
            header.put("Authorization", Setting.getRefreshToken());
        }else if (Setting.getToken() != null) {
            header.put("Authorization", Setting.getToken());
        }

        // Because this URL ends in refreshToken, a 401 on this call does not trigger another
        // refresh in callStringApi.
        callStringApi(queue, url, APIMethod.GET, params, header, null, data, new APIListener() {
            @Override
            public void onResponse(JSONObject response, APIMessage message) {
                try{
                    // callStringApi has already unwrapped result, so the token keys are read from
                    // it; without access_token, the refresh counts as failed.
                    if (response.has("access_token")) {
                        String accessToken = response.getString("access_token");
                        String refreshToken = response.getString("refresh_token");

                        // Both tokens are stored before onResult so that the retried call in
                        // callStringApi reads the new access token from Setting.
                        Setting.setToken(accessToken);
                        Setting.setRefreshToken(refreshToken);

                        listener.onResult(true);

                    }else{
                        APIError apiError = new APIError("error", "cannot refresh token", "OK");

                        listener.onError(apiError);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(JSONArray response, APIMessage message) {

            }

            @Override
            public void onError(APIError error) {
                // Server and network errors from the refresh request are passed straight on, and
                // callStringApi answers them by signing the user out.
                listener.onError(error);
            }
        });
    }

    /**
     * Tells the server to log out this device with a POST to logout, sending deviceUID as a form
     * parameter and the current access token, if any, as Authorization. data must be non-null and
     * hold a context entry. A 401 here still goes through callStringApi's refresh-and-reissue
     * path. The callbacks are empty, so the outcome is not reported to the caller.
     */
    public static void logoutAPI(RequestQueue queue, String deviceID, final Map data) {
        // context may be stored in the data map as a weak reference
        Context context;

        Map<String, String> params = new HashMap<>();
        Map<String, String> header = new HashMap<>();

        if (data.get("context").getClass().equals(WeakReference.class)){
            WeakReference<Context> contextWeakReference = (WeakReference<Context>) data.get("context");
            context = contextWeakReference.get();
        }else{
            context = (Context) data.get("context");
        }

        String url = Setting.getStoreAPIURL() + "logout";

        params.put("deviceUID", deviceID);

        if (Setting.getToken() != null) {
            header.put("Authorization", Setting.getToken());
        }

        APIServices.callStringApi(queue, url, APIMethod.POST, params, header, null, data, new APIListener() {
            @Override
            public void onResponse(JSONObject response, APIMessage message) {

            }

            @Override
            public void onResponse(JSONArray response, APIMessage message) {

            }

            @Override
            public void onError(APIError error) {

            }
        });

    }
}
