/*
 * Builds a simple alert dialog fragment from string resources. The strings are resolved when
 * create runs and stored in the arguments, so the text survives a rebuild. The listener lives only
 * in a field, so create records in the arguments whether one was given, and onCreate dismisses any
 * copy that should have one but does not. Each button click goes to the listener as the
 * DialogInterface button constant.
 */
package com.zenradex.app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.zenradex.app.R;
import com.zenradex.core.util.BundleBuilder;

public class MessageDialog extends AppDialog implements DialogInterface.OnClickListener {
    private Listener listener;

    /**
     * One button and no listener, so a copy rebuilt by the system still shows normally.
     */
    public static MessageDialog create(Context context, int title, int text, int positive) {
        return create(context, title, text, positive, 0, null);
    }

    /**
     * A negative of 0 means no negative button: create(ctx, t, x, R.string.action_ok, 0, l) stores
     * a null "negative", and onCreateDialog then adds only the positive button.
     */
    public static MessageDialog create(Context context, int title, int text, int positive, int negative, Listener listener) {
        MessageDialog dialog = new MessageDialog();
        dialog.setArguments(new BundleBuilder()
                .putString("title", context.getString(title))
                .putString("text", context.getString(text))
                .putString("positive", context.getString(positive))
                .putString("negative", negative == 0 ? null : context.getString(negative))
                .putBoolean("listener", listener != null)
                .toBundle());
        // An object such as a listener can't go into a Bundle, so after the system recreates the
        // fragment this field is null.
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (listener == null && getArguments().getBoolean("listener")) { // rebuilt by the system: the listener is gone
            // Stops the fragment from creating and showing its dialog before dismiss removes it.
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("text"))
                .setPositiveButton(args.getString("positive"), this);
        if (args.getString("negative") != null)
            builder.setNegativeButton(args.getString("negative"), this);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Here which is DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
        if (listener != null)
            listener.onResult(which);
    }

    /**
     * show(FragmentManager) comes from AppDialog.
     */
    public static void showUnknownErrorDialog(Context context, FragmentManager manager) {
        create(context, R.string.error_unknown_title, R.string.error_unknown_text, R.string.action_ok).show(manager);
    }

    public static void showNoConnectionDialog(Context context, FragmentManager manager) {
        create(context, R.string.error_no_connection_title, R.string.internet_connection_failed, R.string.action_ok).show(manager);
    }

    public interface Listener {
        void onResult(int result);
    }
}
