/*
 * Ties its own height to its width and ignores the height its parent offers.
 */
package com.zenradex.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** A RelativeLayout whose height is its width divided by the aspect ratio, up to a maximum height (0: none). */
public class SquareRelativeLayout extends RelativeLayout {
    private float aspectRatio = 1f;
    private int maximumHeight;

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    public void setMaximumHeight(int maximumHeight) {
        this.maximumHeight = maximumHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: width 1080 and aspect ratio 1.5 give 720. With a maximum height of 600 the
        // result is 600. The cast drops any fraction.
        int height = (int) (width / aspectRatio);
        if (maximumHeight > 0 && height > maximumHeight)
            height = maximumHeight;
        // Both sizes are passed as exact, so children are laid out inside this computed box.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
