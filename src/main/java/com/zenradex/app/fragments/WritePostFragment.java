/*
 * Provides the screen for writing a new forum post, replying to one, or editing one, then sends it
 * to the web service and hands the result back to the caller. onCreate derives the mode from
 * arguments built by replyTo or editPost, and onCreateView fills the header and wires the post
 * button. On success it builds a ConversationItem locally from the typed text and the current
 * user, stores it in item and navigates back; the caller then reads getItem, getMode and getIndex.
 * item stays null unless a request succeeded.
 */
package com.zenradex.app.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.zenradex.app.R;
import com.zenradex.app.dialogs.LoadingDialog;
import com.zenradex.app.dialogs.MessageDialog;
import com.zenradex.core.ImageManager;
import com.zenradex.core.UserManager;
import com.zenradex.core.models.ConversationItem;
import com.zenradex.core.util.BundleBuilder;
import com.zenradex.core.util.StringUtils;
import com.zenradex.core.web.GetDiscussionResult;
import com.zenradex.core.web.ParamMap;

import java.util.Date;

public class WritePostFragment extends AppFragment {

    /**
     * ForumFragment compares these values from getMode to decide whether to update a row in place
     * or insert a new one.
     */
    public static final int MODE_NEW = 1;
    public static final int MODE_REPLY = 2;
    public static final int MODE_EDIT = 3;

    private int mode;
    /**
     * The list position at which the caller inserts the resulting item; it is not sent to the
     * server.
     */
    private int index;

    private int id;
    /**
     * 0 means there is no target post; otherwise it is the parent for a reply or the post being
     * edited.
     */
    private int postId;
    private String text;
    /**
     * The target post's depth; a reply is placed one level deeper.
     */
    private int depth;
    private String username;
    private String scope = null;

    //ui
    protected ImageView writePageAvatar;
    protected TextView userNameView;
    protected TextView writeToView;
    protected TextInputLayout postTextLayout;
    protected EditText postText;
    protected Button postBtn;
    private ConversationItem item;

    public ConversationItem getItem() {
        return item;
    }

    public int getIndex() {
        return index;
    }

    public int getMode() {
        return mode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mode = MODE_NEW;
        postId = 0;
        depth = 0;
        boolean edit = false;

        Bundle args = getArguments();
        // With no arguments the defaults stand: a new post with no scope, so no scope parameter is
        // sent.
        if (args != null) {
            scope = args.getString("scope");
            id = args.getInt("id");
            index = args.getInt("index");
            postId = args.getInt("postId", 0);
            // The target-post fields, including the edit flag, are read only when a postId is
            // present.
            if (postId != 0) {
                depth = args.getInt("depth");
                edit = args.getBoolean("edit", false);
                username = args.getString("username");
                text = args.getString("text");
            }
        }

        // The edit flag takes priority over postId: postId 7 with edit set gives MODE_EDIT, postId
        // 7 without it gives MODE_REPLY, and postId 0 gives MODE_NEW.
        if (edit)
            mode = MODE_EDIT;
        else {
            if (postId != 0)
                mode = MODE_REPLY;
        }

        setName(mode == MODE_EDIT
                ? R.string.page_title_edit_post
                : R.string.page_title_new_post);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_write_post, container, false);

        writePageAvatar = (ImageView) view.findViewById(R.id.write_page_avatar);
        userNameView = (TextView) view.findViewById(R.id.write_page_user_name);
        writeToView = (TextView) view.findViewById(R.id.write_to_text);
        postTextLayout = (TextInputLayout) view.findViewById(R.id.input_layout_post);
        postText = (EditText) view.findViewById(R.id.input_post);
        postBtn = (Button) view.findViewById(R.id.write_page_post_btn);

        // Validates when the field loses focus so the error shows before the user presses the
        // button.
        postText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocused) {
                if (!isFocused)
                    validateInput(postText.getText().toString());
            }
        });

        UserManager user = getApp().getUserManager();

        // The default avatar is shown first and replaced only if the cache lookup returns a
        // non-null bitmap.
        writePageAvatar.setImageResource(R.drawable.no_avatar);
        if (user.hasAvatar()) {
            getApp().getImageManager().getAvatarFromCache(user.getId(), new ImageManager.Listener() {
                @Override
                public void onResult(Bitmap result) {
                    if (result != null) {
                        writePageAvatar.setImageBitmap(result);
                    }
                }
            });
        }

        userNameView.setText(user.getName());
        switch (mode) {
            case MODE_NEW:
                writeToView.setText(R.string.write_post_subtitle);
                break;
            case MODE_REPLY:
                writeToView.setText(getString(R.string.write_post_reply_subtitle, username));
                break;
            case MODE_EDIT:
                writeToView.setText(R.string.write_post_edit_subtitle);
                // Edit mode pre-fills the existing text and relabels the button as Save.
                postText.setText(text);
                postBtn.setText(R.string.action_save);
                break;
        }

        postBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String postString = postText.getText().toString();
                if (validateInput(postString)) {
                    ParamMap paramMap = ParamMap.create();
                    String requestUrl = "AddDiscussionPost";
                    // Edit calls EditDiscussionPost with postId; a reply calls AddDiscussionPost
                    // with parentId; a new post sends neither. editPost passes a null scope, so
                    // edits carry no lesson or challenge id.
                    if (mode == MODE_EDIT) {
                        requestUrl = "EditDiscussionPost";
                        paramMap.add("postId", postId);
                    } else if (postId != 0)
                        paramMap.add("parentId", postId);

                    if (scope != null) {
                        paramMap.add(scope, id);
                    }

                    // The loading dialog stays up until the response arrives and is dismissed
                    // before success is checked.
                    final LoadingDialog loading = new LoadingDialog();
                    loading.show(getChildFragmentManager());
                    getApp().getWebService().
                            request(GetDiscussionResult.class, requestUrl,
                                    paramMap.add("text", postString),
                                    new Response.Listener<GetDiscussionResult>() {
                                        @Override
                                        public void onResponse(GetDiscussionResult response) {
                                            loading.dismiss();
                                            // On failure item stays null and the screen stays
                                            // open, so the caller will not change its list.
                                            if (!response.isSuccessful()) {
                                                MessageDialog.showNoConnectionDialog(getContext(), getChildFragmentManager());
                                                return;
                                            }
                                            item = new ConversationItem();
                                            // An edit keeps the existing id while new posts take
                                            // the id the server returned; the date is the local
                                            // time of the response.
                                            item.setId(mode == MODE_EDIT ? postId : response.getId());
                                            item.setDate(new Date());
                                            // A reply to a depth-1 post gets depth 2, a new post
                                            // keeps 0, and an edit keeps the original depth.
                                            item.setDepth(mode == MODE_REPLY ? depth + 1 : depth);
                                            item.setText(postString);
                                            UserManager user = getApp().getUserManager();
                                            item.setUserId(user.getId());
                                            item.setUserName(user.getName());
                                            item.setHasAvatar(user.hasAvatar());
                                            navigateBack();

                                            // Achievements are checked only after new posts and
                                            // replies, not after edits.
                                            if (mode != MODE_EDIT)
                                                getApp().getProgressManager().checkAchievements();
                                        }
                                    });
                }
            }
        });

        return view;
    }

    /**
     * Passing null to setError clears any earlier error, so a valid entry removes the message.
     */
    private boolean validateInput(String postString) {
        String errorString = null;
        if (StringUtils.isNullOrWhitespace(postString))
            errorString = getString(R.string.write_post_invalid_post);

        postTextLayout.setError(errorString);
        return errorString == null;
    }

    /**
     * pos becomes the caller's insert index; with a null postItem no postId is stored, which makes
     * the editor open as a new post.
     */
    public static WritePostFragment replyTo(String scope, int id, int pos, ConversationItem postItem) {
        WritePostFragment fragment = new WritePostFragment();
        BundleBuilder bundleBuilder = new BundleBuilder().
                putString("scope", scope).
                putInt("id", id).
                putInt("index", pos);

        if (postItem != null) {
            bundleBuilder.
                    putInt("postId", postItem.getId()).
                    putInt("depth", postItem.getDepth()).
                    putString("username", postItem.getName()).
                    putString("text", postItem.getText());
        }

        fragment.setArguments(bundleBuilder.toBundle());
        return fragment;
    }

    /**
     * Reuses replyTo with null scope, id 0 and index 0, then adds the edit flag to the same
     * argument bundle; onResume ignores the index in edit mode.
     */
    public static WritePostFragment editPost(ConversationItem postItem) {
        WritePostFragment fragment = replyTo(null, 0, 0, postItem);
        fragment.getArguments().putBoolean("edit", true);
        return fragment;
    }
}
