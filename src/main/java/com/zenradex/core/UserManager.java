/*
 * Holds the logged-in user in memory. login fills it in, and the getters answer from it, with
 * defaults while nobody is logged in.
 */
package com.zenradex.core;

import com.android.volley.Response;
import com.zenradex.core.models.User;
import com.zenradex.core.web.AuthenticationResult;
import com.zenradex.core.web.ParamMap;
import com.zenradex.core.web.WebService;

public class UserManager {
    private final WebService webService;
    private User user;

    public UserManager(WebService webService) {
        this.webService = webService;
    }

    public void login(String email, String password, final Response.Listener<AuthenticationResult> listener) {
        webService.request(AuthenticationResult.class, "Login",
                ParamMap.create().add("email", email).add("password", password),
                new Response.Listener<AuthenticationResult>() {
                    @Override
                    public void onResponse(AuthenticationResult response) {
                        // State is updated before the caller's listener runs, so that listener
                        // already sees isAuthenticated as true and the session set on the web
                        // service. A failed login leaves any earlier user in place.
                        if (response.isSuccessful()) {
                            user = response.getUser();
                            webService.setSession(response.getSessionId());
                        }
                        listener.onResponse(response);
                    }
                });
    }

    public boolean isAuthenticated() {
        return user != null;
    }

    public int getId() {
        // 0 stands for no user, just as getName's null and hasAvatar's false do.
        return user == null ? 0 : user.getId();
    }

    public String getName() {
        return user == null ? null : user.getName();
    }

    public boolean hasAvatar() {
        return user != null && user.hasAvatar();
    }
}
