/*
 * Turns the link-sharing dialog into a photo share: it swaps in an image layout, shows the bitmap
 * given through setImage in the preview view, and posts that bitmap as a single photo instead of a
 * link. If setRecycleBitmap(true) was called, the bitmap is recycled and cleared on dismiss, so
 * setImage must come before the dialog is shown again.
 */
package com.zenradex.app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.zenradex.app.R;

public class ShareImageDialog extends ShareLinkDialog {
    private Bitmap bitmap;
    private boolean recycleBitmap;

    @Override
    protected int getLayout() {
        return R.layout.dialog_share_image;
    }

    @Override
    protected View getShareContent(Dialog dialog) {
        ImageView shareImage =  (ImageView) dialog.findViewById(R.id.share_image_view);
        // The bitmap is read when the layout is built, so a later setImage call does not update
        // this preview.
        shareImage.setImageBitmap(bitmap);
        return shareImage;
    }

    public void setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    protected void share() {
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(bitmap)
                .build();
        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();
        share(content);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (recycleBitmap && bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    public void setRecycleBitmap(boolean recycleBitmap) {
        this.recycleBitmap = recycleBitmap;
    }
}
