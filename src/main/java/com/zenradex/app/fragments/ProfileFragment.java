/*
 * Shows a user's name and avatar from arguments set by forUser. The name also becomes the page
 * title. The avatar is requested from ImageManager only when the user has one, and is put into the
 * image view when the listener runs.
 */
package com.zenradex.app.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenradex.app.R;
import com.zenradex.core.ImageManager;
import com.zenradex.core.models.ConversationItem;
import com.zenradex.core.util.BundleBuilder;

/** A user's page: the name and the avatar. */
public class ProfileFragment extends AppFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setName(getArguments().getString("name"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        final ImageView avatar = (ImageView) view.findViewById(R.id.profile_avatar);
        ((TextView) view.findViewById(R.id.profile_name)).setText(getArguments().getString("name"));
        // When hasAvatar is false no request is made, and the layout's own image stays.
        if (getArguments().getBoolean("hasAvatar")) {
            // If ImageManager already has the bitmap, the listener runs at once, before the view
            // is returned; otherwise it runs when the request completes.
            getApp().getImageManager().getAvatar(getArguments().getInt("userId"), new ImageManager.Listener() {
                @Override
                public void onResult(Bitmap result) {
                    avatar.setImageBitmap(result);
                }
            });
        }
        return view;
    }

    public static ProfileFragment forUser(ConversationItem item) {
        ProfileFragment fragment = new ProfileFragment();
        // The name comes from ConversationItem.getName, which returns the value set by
        // setUserName.
        fragment.setArguments(new BundleBuilder()
                .putInt("userId", item.getUserId())
                .putString("name", item.getName())
                .putBoolean("hasAvatar", item.hasAvatar())
                .toBundle());
        return fragment;
    }
}
