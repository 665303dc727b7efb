/*
 * An overlay that shows a spinner while something loads, and an error message with a retry button
 * when loading fails. Its owner switches states with setMode and supplies the retry action.
 */
package com.zenradex.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenradex.app.R;

/** Mode 0: hidden, 1: loading, 2: error with a retry button. */
public class LoadingView extends FrameLayout {
    private final View progress;
    private final TextView message;
    private final View retryButton;
    private int loadingRes = R.string.loading;
    private int errorRes = R.string.internet_connection_failed;
    private Runnable onRetryListener;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated into this view itself, so the child lookups below find the layout's views.
        LayoutInflater.from(context).inflate(R.layout.view_loading, this, true);
        progress = findViewById(R.id.loading_progress);
        message = (TextView) findViewById(R.id.loading_message);
        retryButton = findViewById(R.id.loading_retry);
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRetryListener != null)
                    onRetryListener.run();
            }
        });
        // Starts hidden until the owner asks for a mode.
        setMode(0);
    }

    public void setMode(int mode) {
        setVisibility(mode == 0 ? GONE : VISIBLE);
        progress.setVisibility(mode == 1 ? VISIBLE : GONE);
        retryButton.setVisibility(mode == 2 ? VISIBLE : GONE);
        // Texts are applied only here, so a new loading or error resource shows at the next
        // setMode call. A value such as 3 leaves the view visible, with neither spinner nor
        // button, and shows the loading text.
        message.setText(mode == 2 ? errorRes : loadingRes);
    }

    public void setLoadingRes(int loadingRes) {
        this.loadingRes = loadingRes;
    }

    public void setErrorRes(int errorRes) {
        this.errorRes = errorRes;
    }

    public void setOnRetryListener(Runnable onRetryListener) {
        this.onRetryListener = onRetryListener;
    }
}
