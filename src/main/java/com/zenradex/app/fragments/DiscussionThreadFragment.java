/*
 * Shows one discussion post. Everything comes from the fragment's arguments, so a recreated page
 * needs no lookup.
 */
package com.zenradex.app.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenradex.app.R;
import com.zenradex.core.models.Post;
import com.zenradex.core.util.BundleBuilder;

/** A question's page: its title, message, tags and author. */
public class DiscussionThreadFragment extends AppFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_discussion_thread, container, false);
        // The arguments must come from create, or this is null. Each key is read as a string, so a
        // missing key shows as empty text.
        Bundle args = getArguments();
        ((TextView) v.findViewById(R.id.post_title)).setText(args.getString("title"));
        ((TextView) v.findViewById(R.id.post_message)).setText(args.getString("message"));
        ((TextView) v.findViewById(R.id.post_tags)).setText(args.getString("tags"));
        ((TextView) v.findViewById(R.id.post_user)).setText(args.getString("userName"));
        return v;
    }

    public static DiscussionThreadFragment create(Post post) {
        DiscussionThreadFragment f = new DiscussionThreadFragment();
        // Tags are joined by single spaces: for example, the tags java and android become java
        // android.
        f.setArguments(new BundleBuilder()
                .putString("title", post.getTitle())
                .putString("message", post.getMessage())
                .putString("tags", TextUtils.join(" ", post.getTags()))
                .putString("userName", post.getUserName())
                .toBundle());
        return f;
    }
}
