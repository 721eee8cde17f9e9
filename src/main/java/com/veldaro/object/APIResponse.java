/*
 * Pairs an optional APIError with a raw, untyped HashMap of response data; either can be null.
 */
package com.veldaro.object;

import java.util.HashMap;

public class APIResponse {
    private APIError mError;
    private HashMap mResponse;

    public APIError getError() {
        return mError;
    }

    public void setError(APIError error) {
        this.mError = error;
    }

    public HashMap getResponse() {
        return mResponse;
    }

    public void setResponse(HashMap response) {
        this.mResponse = response;
    }

    public APIResponse() {

    }

    public APIResponse(APIError error, HashMap response) {
        this.mError = error;
        this.mResponse = response;
    }
}
