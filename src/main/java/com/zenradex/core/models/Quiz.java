/*
 * A quiz tied to a span of video from videoStart to videoEnd, read through getters only.
 */
package com.zenradex.core.models;

public class Quiz {
    private int id;
    private int videoStart;
    private int videoEnd;

    public int getId() {
        return id;
    }

    /** In seconds. */
    public int getVideoStart() {
        return videoStart;
    }

    public int getVideoEnd() {
        return videoEnd;
    }
}
