/*
 * A form for writing a new discussion post or editing an existing one; the mode comes from the
 * "edit" argument that edit() sets. Posting validates the title, message and tags, then sends them
 * to the create or edit endpoint while a loading dialog is shown. On success the returned post is
 * filled in with the current user's details and the submitted tags, the form navigates back and,
 * for a new post only, the new thread is opened. The tag field splits words on spaces and commas
 * and fetches suggestions for the last word typed.
 */
package com.zenradex.app.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.android.volley.Response;
import com.zenradex.app.R;
import com.zenradex.app.dialogs.LoadingDialog;
import com.zenradex.app.dialogs.MessageDialog;
import com.zenradex.core.ImageManager;
import com.zenradex.core.UserManager;
import com.zenradex.core.models.Post;
import com.zenradex.core.util.BundleBuilder;
import com.zenradex.core.util.StringUtils;
import com.zenradex.core.web.DiscussionPostResult;
import com.zenradex.core.web.ParamMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DiscussionPostFragment extends AppFragment {
    /**
     * Stays null until a post request succeeds.
     */
    private Post item;
    private ImageView writePageAvatar;
    private TextInputLayout postTitleLayout;
    private EditText postTitle;
    private TextInputLayout postTextLayout;
    private EditText postText;
    private TextInputLayout postTagsLayout;
    private MultiAutoCompleteTextView postTags;
    /**
     * The last tag word sent for suggestions; typing the same word again sends no new request.
     */
    private String currentTagQuery = "";
    /**
     * Defaults to 0 when no id argument is given, and is sent only in edit mode.
     */
    private int postId;
    private boolean isEdit;

    public Post getItem() {
        return item;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments the form works as a new-post form.
            isEdit = args.getBoolean("edit", false);
            postId = args.getInt("id", 0);
        }
        setName(isEdit ? R.string.page_title_edit_post : R.string.page_title_new_post);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_discussion_post, container, false);
        writePageAvatar = (ImageView) v.findViewById(R.id.write_page_avatar);
        TextView writePageUserName = (TextView) v.findViewById(R.id.write_page_user_name);
        TextView writeToText = (TextView) v.findViewById(R.id.write_to_text);
        postTitleLayout = (TextInputLayout) v.findViewById(R.id.input_layout_title);
        postTitle = (EditText) v.findViewById(R.id.input_title);
        postTextLayout = (TextInputLayout) v.findViewById(R.id.input_layout_post);
        postText = (EditText) v.findViewById(R.id.input_post);
        postTagsLayout = (TextInputLayout) v.findViewById(R.id.input_layout_tags);
        postTags = (MultiAutoCompleteTextView) v.findViewById(R.id.input_tags);
        Button postBtn = (Button) v.findViewById(R.id.write_page_post_btn);

        // Leaving the message field runs the full validation, so title and tag errors can also
        // appear at that point.
        postText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    validateInput();
            }
        });

        UserManager user = getApp().getUserManager();
        // The placeholder is set first; a cached avatar replaces it only if the lookup returns a
        // bitmap.
        writePageAvatar.setImageResource(R.drawable.no_avatar);
        if (user.hasAvatar())
            getApp().getImageManager().getAvatarFromCache(user.getId(), new ImageManager.Listener() {
                @Override
                public void onResult(Bitmap bitmap) {
                    if (bitmap != null)
                        writePageAvatar.setImageBitmap(bitmap);
                }
            });
        writePageUserName.setText(user.getName());

        if (isEdit) {
            writeToText.setText(R.string.write_post_edit_subtitle);
            postBtn.setText(R.string.action_save);
        }

        postBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateInput()) {
                    ParamMap paramMap = ParamMap.create();
                    String requestUri = "Discussion/CreatePost";
                    // Editing goes to a different endpoint and also needs the post id.
                    if(isEdit){
                        requestUri = "Discussion/EditPost";
                        paramMap.add("id", postId);
                    }
                    paramMap.add("title", postTitle.getText().toString());
                    paramMap.add("message", postText.getText().toString());
                    // Example: "java, android  ui" becomes ["java","android","ui"]; the outer trim
                    // keeps leading and trailing spaces from producing empty tags.
                    final String[] tags = postTags.getText().toString().trim().split("[\\s,]+");
                    paramMap.add("tags", tags);

                    final LoadingDialog loading = new LoadingDialog();
                    loading.show(getChildFragmentManager());

                    getApp().getWebService().request(DiscussionPostResult.class, requestUri, paramMap,
                            new Response.Listener<DiscussionPostResult>() {
                                @Override
                                public void onResponse(DiscussionPostResult response) {
                                    // The dialog is dismissed before the result is checked, so it
                                    // also closes on failure.
                                    loading.dismiss();
                                    if (response.isSuccessful()) {
                                        item = response.getPost();
                                        UserManager user = getApp().getUserManager();
                                        // The returned post is filled in locally with the author's
                                        // details and the submitted tags before it is shown.
                                        item.setUserId(user.getId());
                                        item.setUserName(user.getName());
                                        item.setHasAvatar(user.hasAvatar());
                                        item.setTags(Arrays.asList(tags));
                                        // The form is always left first; only a new post then
                                        // opens its thread and checks achievements.
                                        navigateBack();
                                        if (!isEdit) {
                                            navigate(DiscussionThreadFragment.create(item));
                                            getApp().getActivity().forceImmediateNavigation();
                                            getApp().getProgressManager().checkAchievements();
                                        }
                                    } else {
                                        // Every unsuccessful result is reported with the
                                        // no-connection dialog.
                                        MessageDialog.showNoConnectionDialog(getContext(), getChildFragmentManager());
                                    }
                                }
                            });
                }
            }
        });

        // The tokenizer uses the same separators as the split below, so picking a suggestion
        // replaces only the current word.
        postTags.setTokenizer(new SpaceTokenizer());
        postTags.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Suggestions follow the last word of the whole text, not the word at the cursor:
                // "java andr" asks for "andr". With "java " the trailing empty part is dropped, so
                // "java" is asked for again and the duplicate check skips it; empty text yields
                // [""] and sends nothing.
                String[] parts = s.toString().split("[\\s,]+");
                if (parts.length > 0 && parts[parts.length - 1].length() >= 1)
                    updateTagSuggestions(parts[parts.length - 1]);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The listeners are already attached, so filling the tags for an edit also starts a
        // suggestion request for the last tag.
        applyArgs();

        return v;
    }

    private void applyArgs() {
        if(isEdit){
            Bundle args = getArguments();
            // These arguments are set by edit(); tags arrive as a single space-joined string.
            postTitle.setText(args.getString("title"));
            postText.setText(args.getString("message"));
            postTags.setText(args.getString("tags"));
        }
    }

    private void updateTagSuggestions(String tag) {
        if (tag.equals(currentTagQuery)) return;
        currentTagQuery = tag;

        getApp().getWebService().request(DiscussionPostResult.class,
                "Discussion/GetTags", ParamMap.create().add("query", tag),
                new Response.Listener<DiscussionPostResult>() {
                    @Override
                    public void onResponse(DiscussionPostResult response) {
                        if (!isAlive()) return;
                        List<String> suggestions = new ArrayList<>();
                        // A failed response installs an empty adapter, which clears any old
                        // suggestions.
                        if (response.isSuccessful())
                            suggestions.addAll(response.getTags());
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                                android.R.layout.simple_spinner_dropdown_item, suggestions);
                        postTags.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * All three fields are checked every time instead of stopping at the first error, so each
     * field's error is either set or cleared (null clears it).
     */
    private boolean validateInput() {
        boolean isValid = true;
        String error = null;

        if (StringUtils.isNullOrWhitespace(postText.getText().toString())) {
            error = getString(R.string.write_post_invalid_post);
            isValid = false;
        }
        postTextLayout.setError(error);

        error = null;
        if (StringUtils.isNullOrWhitespace(postTitle.getText().toString())) {
            error = getString(R.string.write_post_invalid_title);
            isValid = false;
        }
        postTitleLayout.setError(error);

        error = null;
        if (StringUtils.isNullOrWhitespace(postTags.getText().toString())) {
            error = getString(R.string.write_post_invalid_tags);
            isValid = false;
        }
        postTagsLayout.setError(error);

        return isValid;
    }

    /**
     * Tags are joined with spaces so the field shows "a b c", which the split on submit turns back
     * into separate tags.
     */
    public static DiscussionPostFragment edit(Post item) {
        DiscussionPostFragment f = new DiscussionPostFragment();
        BundleBuilder args = new BundleBuilder()
                .putInt("id", item.getId())
                .putBoolean("edit", true)
                .putString("title", item.getTitle())
                .putString("message", item.getMessage())
                .putString("tags", TextUtils.join(" ", item.getTags()));
        f.setArguments(args.toBundle());
        return f;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with releaseInputResize in onPause, so the request lasts only while the form is
        // in the foreground.
        getApp().getActivity().requestInputResize();
    }

    @Override
    public void onPause() {
        super.onPause();
        getApp().getActivity().releaseInputResize();
    }

    /**
     * Splits tag text into tokens separated by spaces or commas for the suggestion dropdown.
     */
    public static class SpaceTokenizer implements MultiAutoCompleteTextView.Tokenizer {
        @Override
        public int findTokenStart(CharSequence text, int cursor) {
            int i = cursor;
            // Walks back from the cursor to just after the nearest separator: in "java andr" with
            // the cursor at 9 it stops at 5, where "andr" starts.
            while (i > 0 && text.charAt(i - 1) != ',' && text.charAt(i - 1) != ' ') {
                i--;
            }
            while (i < cursor && text.charAt(i) == ' ')
                i++;
            return i;
        }

        @Override
        public int findTokenEnd(CharSequence text, int cursor) {
            // Scans forward to the next separator, or to the end of the text when there is none.
            int i = cursor;
            int len = text.length();
            while (i < len) {
                if (text.charAt(i) == ',' || text.charAt(i) == ' ')
                    return i;
                i++;
            }
            return len;
        }

        @Override
        public CharSequence terminateToken(CharSequence text) {
            // Text ending in a comma, ignoring trailing spaces, comes back unchanged; anything
            // else gets one space appended, e.g. "java" becomes "java ".
            int i = text.length();
            while (i > 0 && text.charAt(i - 1) == ' ')
                i--;
            if (i > 0 && (text.charAt(i - 1) == ',' || text.charAt(i - 1) == ' '))
                return text;

            // The spans are copied so any styling on the chosen suggestion survives the appended
            // space.
            if (text instanceof Spanned) {
                SpannableString sp = new SpannableString(text + " ");
                TextUtils.copySpansFrom((Spanned) text, 0, text.length(), Object.class, sp, 0);
                return sp;
            } else
                return text + " ";
        }
    }
}
