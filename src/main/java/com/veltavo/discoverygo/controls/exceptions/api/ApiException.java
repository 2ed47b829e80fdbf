package com.veltavo.discoverygo.controls.exceptions.api;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import java.nio.charset.StandardCharsets;

/**
 * An HTTP error answer of the API, with its status code.
 */
public class ApiException extends VolleyError {
    private final Response mResponse;

    public ApiException(NetworkResponse networkResponse) {
        super(networkResponse);
        mResponse = new Response(networkResponse.statusCode);
    }

    /**
     * The body of the error answer, which carries the API's message.
     */
    @Override
    public String getMessage() {
        return new String(networkResponse.data, StandardCharsets.UTF_8);
    }

    public Response getResponse() {
        return mResponse;
    }

    public static class Response {
        private final int mCode;

        Response(int code) {
            mCode = code;
        }

        public int getCode() {
            return mCode;
        }
    }
}
