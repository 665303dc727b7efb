/*
 * A reply whose feed is an array of challenges; the feed is null when the request failed.
 */
package com.zenradex.core.web;

import com.zenradex.core.models.challenge.Challenge;

public class GetPracticeResult extends ServiceResult {
    private Challenge[] feed;

    public Challenge[] getFeed() {
        return feed;
    }
}
