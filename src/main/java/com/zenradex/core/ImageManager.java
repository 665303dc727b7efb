/*
 * Fetches user avatars from baseUrl plus Avatar/ plus the user id through the shared Volley queue.
 * Each fetched bitmap is kept in memory by user id, so a later request for the same user is
 * answered without the network.
 */
package com.zenradex.core;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import java.util.HashMap;
import java.util.Map;

public class ImageManager {
    private final RequestQueue queue;
    private final String baseUrl;
    private final Map<Integer, Bitmap> avatars = new HashMap<>();

    public ImageManager(RequestQueue queue, String baseUrl) {
        this.queue = queue;
        this.baseUrl = baseUrl;
    }

    public void getAvatar(final int userId, final Listener listener) {
        Bitmap cached = avatars.get(userId);
        // A cache hit calls the listener synchronously, before getAvatar returns.
        if (cached != null) {
            listener.onResult(cached);
            return;
        }
        // Width and height limits of 0 tell Volley not to scale the image down.
        queue.add(new ImageRequest(baseUrl + "Avatar/" + userId, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                avatars.put(userId, bitmap);
                listener.onResult(bitmap);
            }
        }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // the placeholder stays
            }
        }));
    }

    public void getAvatarFromCache(int userId, Listener listener) {
        // Passes null when the avatar has not been fetched yet.
        listener.onResult(avatars.get(userId));
    }

    public interface Listener {
        void onResult(Bitmap bitmap);
    }
}
