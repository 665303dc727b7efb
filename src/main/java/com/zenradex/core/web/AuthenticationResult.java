/*
 * The server's sign-in reply, carrying a user and a session id along with the success flag from
 * ServiceResult.
 */
package com.zenradex.core.web;

import com.zenradex.core.models.User;

public class AuthenticationResult extends ServiceResult {
    private User user;
    private String sessionId;

    public User getUser() {
        return user;
    }

    public String getSessionId() {
        return sessionId;
    }
}
