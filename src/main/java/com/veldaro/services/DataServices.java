/*
 * Adds DataListener, the result-or-error callback APIServices uses for token refresh and sign-out.
 */
package com.veldaro.services;

import com.veldaro.object.APIError;

public class DataServices extends APIServices{

    public interface DataListener {
        void onResult(Object object);
        void onError(APIError error);
    }

}
