/*
 * Subclasses receive suggestions through onTagSuggestionsReceived, which getSuggestions triggers
 * later by posting the query's last word to the Discussion/GetTags action.
 */
package com.zenradex.core.util;

import com.android.volley.Response;
import com.zenradex.core.web.DiscussionPostResult;
import com.zenradex.core.web.ParamMap;
import com.zenradex.core.web.WebService;

import java.util.List;

/** Asks the server for the known tags that start with the last word typed. */
public abstract class TagAutoCompleteHelper {
    private final WebService webService;

    public TagAutoCompleteHelper(WebService webService) {
        this.webService = webService;
    }

    public void getSuggestions(String query) {
        // With no space, lastIndexOf gives -1, so the whole query is used: "java an" gives "an",
        // and a trailing space gives "", which sends nothing.
        String tag = query.substring(query.lastIndexOf(' ') + 1);
        if (tag.isEmpty())
            return;
        webService.request(DiscussionPostResult.class, "Discussion/GetTags", ParamMap.create().add("query", tag),
                new Response.Listener<DiscussionPostResult>() {
                    @Override
                    public void onResponse(DiscussionPostResult response) {
                        // A failed request arrives as a default result whose success is false, so
                        // the callback is skipped.
                        if (response.isSuccessful())
                            onTagSuggestionsReceived(response.getTags());
                    }
                });
    }

    protected abstract void onTagSuggestionsReceived(List<String> tags);
}
