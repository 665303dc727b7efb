/*
 * Builds an alert dialog around a subclass's layout, with two buttons that can keep it open.
 * Callers set the title and button texts before showing. Once the dialog shows, the subclass gets
 * the dialog and every button click.
 */
package com.zenradex.app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;

public abstract class AppInputDialog extends AppDialog {
    /**
     * String resource ids, read only in onCreateDialog.
     */
    private int title, positive, negative;
    private AlertDialog dialog;

    public void setTitle(int title) {
        this.title = title;
    }

    public void setPositiveButton(int positive) {
        this.positive = positive;
    }

    public void setNegativeButton(int negative) {
        this.negative = negative;
    }

    protected abstract int getLayout();

    protected abstract void onLayoutCreated(Dialog dialog);

    /** True keeps the dialog open, false dismisses it. */
    protected abstract boolean onButtonClick(int which);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Null button listeners here: the real ones are attached in onShow, because a builder
        // listener would always dismiss the dialog after the click.
        dialog = new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setView(getLayout())
                .setPositiveButton(positive, null)
                .setNegativeButton(negative, null)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                onLayoutCreated(dialog);
                // The buttons exist only once the dialog is shown, which is why they are looked up
                // here.
                for (final int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE})
                    dialog.getButton(which).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!onButtonClick(which))
                                dismiss();
                        }
                    });
            }
        });
        return dialog;
    }

    /**
     * Works only after the dialog has been created and shown, because the field and its buttons
     * are set up then.
     */
    public void setPositiveEnabled(boolean enabled) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(enabled);
    }

    public void setNegativeEnabled(boolean enabled) {
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(enabled);
    }
}
