package com.zenradex.app.views;

import android.content.Context;

/** The support library's divider: one between rows (orientation 1 = vertical). */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
