/*
 * Lets dialogs be shown with just a fragment manager, passing a null tag.
 */
package com.zenradex.app.dialogs;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

public class AppDialog extends DialogFragment {

    public void show(FragmentManager manager) {
        show(manager, null);
    }
}
