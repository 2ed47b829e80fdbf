package com.veltavo.discoverygo.controls.exceptions;

import com.android.volley.VolleyError;

/**
 * The user's session is no longer accepted by the API (HTTP 401).
 */
public class SessionInvalidException extends VolleyError {
    public SessionInvalidException(String message) {
        super(message);
    }
}
