/*
 * A dialog holding only a spinning progress bar. setCancelable(false) keeps back presses and
 * outside touches from closing it.
 */
package com.zenradex.app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ProgressBar;

public class LoadingDialog extends AppDialog {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getContext());
        dialog.setContentView(new ProgressBar(getContext()));
        setCancelable(false);
        return dialog;
    }
}
