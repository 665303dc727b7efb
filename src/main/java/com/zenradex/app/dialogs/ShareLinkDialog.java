/*
 * Shows a dialog where the user types a message and shares content to Facebook through the share
 * API. The positive button calls share(), which builds the content and hands it to
 * share(ShareContent). That method dims and disables the inputs, and starts a publish-permission
 * login if the API cannot share yet. The login result comes back through onActivityResult and the
 * callback manager to this class's own onSuccess, onCancel and onError, and a successful login
 * retries share(). Subclasses override getLayout, getShareContent and share() to share other
 * content.
 */
package com.zenradex.app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.zenradex.app.R;
import com.zenradex.app.views.LoadingView;

import java.util.Collections;

public class ShareLinkDialog extends AppInputDialog implements FacebookCallback<LoginResult> {
    private EditText textInput;
    private TextInputLayout textLayout;
    private LoadingView loadingView;
    private CallbackManager facebookCallbackManager;
    private View shareContent;
    /**
     * Set once a permission login succeeds. A failed share then shows an error instead of logging
     * in again, and the flag is cleared after that error.
     */
    private boolean gotPermissions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.share_popup_title);
        setNegativeButton(R.string.action_cancel);
        setPositiveButton(R.string.action_share);

        // The manager must exist before any login, since onActivityResult forwards every result to
        // it. Registering this dialog routes the login outcome to the callback methods below.
        facebookCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(facebookCallbackManager, this);

    }

    protected View getShareContent(Dialog dialog) {
        return dialog.findViewById(R.id.share_link_card);
    }

    protected int getLayout() {
        return R.layout.dialog_share_link;
    }

    @Override
    protected void onLayoutCreated (Dialog dialog) {
        textInput = (EditText) dialog.findViewById(R.id.input_share_text);
        textLayout = (TextInputLayout) dialog.findViewById(R.id.input_layout_share_text);
        loadingView = (LoadingView) dialog.findViewById(R.id.loading_view);
        // Subclasses supply their own preview view here, which setLoading dims together with the
        // text field.
        shareContent = getShareContent(dialog);
    }

    protected void setLoading(boolean loading) {
        textInput.setEnabled(!loading);
        textLayout.setAlpha(loading ? 0.5f : 1);
        shareContent.setAlpha(loading ? 0.5f : 1);
        setPositiveEnabled(!loading);
        setNegativeEnabled(!loading);
        loadingView.setMode(loading ? 1 : 0);
    }

    @Override
    protected boolean onButtonClick(int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            share();
            // Only the positive button is handled here; every other button returns false.
            return true;
        }
        return false;
    }

    protected void share () {
        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                .setContentTitle(getString(R.string.share_link_title))
                .setContentDescription(getString(R.string.share_link_description))
                .setContentUrl(Uri.parse(getString(R.string.share_link_uri)))
                .setImageUrl(Uri.parse(getString(R.string.share_link_thumbnail_uri)))
                .build();
        share(shareLinkContent);
    }

    protected void share (ShareContent shareContent) {
        setLoading(true);

        ShareApi shareApi = new ShareApi(shareContent);
        // Loading stays on while the login flow runs, and its success callback calls share()
        // again.
        if (!shareApi.canShare()) {
            requestPermissions();
            return;
        }
        shareApi.setMessage(textInput.getText().toString());
        shareApi.share(new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                setLoading(false);
                ShareLinkDialog.this.dismiss();
                MessageDialog.create(getContext(), R.string.share_popup_success_title, R.string.share_popup_success_text, R.string.action_ok)
                        .show(getFragmentManager());
            }

            @Override
            public void onCancel() {
                setLoading(false);
            }

            @Override
            public void onError(FacebookException error) {
                // A first failure is treated as missing permissions and starts a login. A failure
                // after a successful login shows the error dialog and resets the flag, so a later
                // attempt may log in again.
                if (!gotPermissions) {
                    requestPermissions();
                } else {
                    setLoading(false);
                    MessageDialog.showUnknownErrorDialog(getContext(), getFragmentManager());
                    gotPermissions = false;
                }
            }
        });
    }

    private void requestPermissions() {
        LoginManager.getInstance().logInWithPublishPermissions(this, Collections.singletonList("publish_actions"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        gotPermissions = true;
        // The no-argument share() is called so that a subclass rebuilds its own content.
        share();
    }

    @Override
    public void onCancel() {
        setLoading(false);
    }

    @Override
    public void onError(FacebookException error) {
        setLoading(false);
        MessageDialog.showUnknownErrorDialog(getContext(), getFragmentManager());
    }
}
