package com.cyroto.shiqi.network;

import com.android.volley.VolleyError;

/**
 * Callback interface for delivering parsed responses.
 */
public interface OnResponse<T> {
    /**
     * Called when a response is received.
     */
    void onResponse(T response);

    /**
     * Receives the Volley failure in place of onResponse; each request reports one or the other.
     */
    void onError(VolleyError error);
}
