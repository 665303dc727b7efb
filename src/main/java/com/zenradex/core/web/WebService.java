/*
 * Sends each request as a JSON POST to baseUrl plus the action through a Volley queue, and parses
 * the reply with Gson into the given ServiceResult type. Whatever happens, the listener is handed
 * a result: either the parsed one or, from failed, a default instance whose success is false. The
 * Session header is read from the current session when Volley builds the headers, so a later
 * setSession also reaches requests still queued.
 */
package com.zenradex.core.web;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class WebService {
    private final RequestQueue queue;
    private final String baseUrl;
    private final Gson gson = new Gson();
    private String session;

    public WebService(RequestQueue queue, String baseUrl) {
        this.queue = queue;
        this.baseUrl = baseUrl;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public <T extends ServiceResult> void request(final Class<T> type, String action, ParamMap params, final Response.Listener<T> listener) {
        final byte[] body = gson.toJson(params == null ? ParamMap.create() : params).getBytes(StandardCharsets.UTF_8);
        queue.add(new StringRequest(Request.Method.POST, baseUrl + action, new Response.Listener<String>() {
            @Override
            public void onResponse(String reply) {
                T result = null;
                try {
                    // Gson returns null for an empty reply and throws on malformed JSON; both
                    // cases reach the listener as failed(type).
                    result = gson.fromJson(reply, type);
                } catch (JsonParseException e) {
                    // handled below as a failed request
                }
                listener.onResponse(result != null ? result : failed(type));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // HTTP and network errors go to the same listener as a failed result, so callers
                // only check isSuccessful().
                listener.onResponse(failed(type));
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                return body;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                if (session != null)
                    headers.put("Session", session);
                return headers;
            }
        });
    }

    /**
     * Needs a public no-argument constructor on type; otherwise the callback throws
     * IllegalArgumentException instead of reporting a failure.
     */
    private static <T extends ServiceResult> T failed(Class<T> type) {
        try {
            return type.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
