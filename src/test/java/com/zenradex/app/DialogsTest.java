/*
 * Robolectric tests of the share and picker dialogs. They check that IntentPickerDialog resolves
 * and hands over the tapped app and closes on recreation, that ShareLinkDialog goes through
 * Facebook sign-in and sharing with shadowed activity results, and that ShareImageDialog shows and
 * recycles its bitmap. Helpers fake installed apps with bare ResolveInfo records, read the newest
 * fragment, and press the positive button.
 */
package com.zenradex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.zenradex.app.dialogs.IntentPickerDialog;
import com.zenradex.app.dialogs.MessageDialog;
import com.zenradex.app.dialogs.ShareImageDialog;
import com.zenradex.app.dialogs.ShareLinkDialog;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class DialogsTest extends ServerTest {

    @Test
    public void intentPickerHandsOverTheAppTapped() {
        launch();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // No app can handle the intent yet, so the launcher reports it unavailable.
        assertFalse(IntentPickerDialog.getLauncher(send).isIntentAvailable());
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, app("com.alpha"));
        // With a single app, the launcher targets it directly.
        assertEquals("com.alpha", IntentPickerDialog.getLauncher(send).getPackageName());
        // A second app makes the picker needed.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, app("com.beta"));
        final Intent[] picked = new Intent[1];
        IntentPickerDialog.getLauncher(send).show(activity.getSupportFragmentManager(), intent -> picked[0] = intent);
        idle();
        IntentPickerDialog dialog = (IntentPickerDialog) last();
        GridView grid = (GridView) dialog.getView().findViewById(R.id.intent_picker_grid);
        // Position 1 is com.beta, the second app registered.
        View item = grid.getAdapter().getView(1, null, grid);
        assertEquals("com.beta", ((TextView) item.findViewById(R.id.intent_name)).getText().toString());
        // The tap must close the dialog and hand over an intent whose component names com.beta.
        item.findViewById(R.id.intent_picker_layout).performClick();
        idle();
        assertFalse(dialog.isAdded());
        assertEquals("com.beta", picked[0].getComponent().getPackageName());

        IntentPickerDialog.getLauncher(send).show(activity.getSupportFragmentManager(), intent -> picked[0] = intent);
        idle();
        recreate(); // its apps and listener can't be rebuilt: it closes
        assertFalse(last() instanceof IntentPickerDialog);
    }

    @Test
    public void shareLinkSignsInToFacebookWhileLoading() {
        // ShareImageDialog is passed to this same helper, so it is a subtype of ShareLinkDialog.
        AlertDialog dialog = show(new ShareLinkDialog());
        View loading = dialog.findViewById(R.id.loading_view);
        // Not yet signed in, so the first share press starts FacebookActivity for a result and the
        // loading view shows.
        ShadowActivity.IntentForResult login = share(dialog);
        assertEquals(FacebookActivity.class.getName(), login.intent.getComponent().getClassName());
        assertTrue(loading.isShown());
        // A cancelled sign-in must hide the loading view again.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertFalse(loading.isShown());
        // A second press, answered RESULT_OK with an empty intent, must end with a MessageDialog
        // as the newest fragment.
        shadowOf(activity).receiveResult(share(dialog).intent, Activity.RESULT_OK, new Intent());
        idle();
        assertTrue(last() instanceof MessageDialog);
    }

    @Test
    public void shareImageShowsAndRecyclesTheImage() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ShareImageDialog share = new ShareImageDialog();
        share.setImage(bitmap);
        // With recycling on, closing through the negative button must recycle the bitmap.
        share.setRecycleBitmap(true);
        AlertDialog dialog = show(share);
        assertSame(bitmap, ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.share_image_view)).getDrawable()).getBitmap());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(bitmap.isRecycled());
    }

    private Object last() {
        // The newest fragment added to the activity. This throws if there is none.
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    private AlertDialog show(ShareLinkDialog dialog) {
        // Launches the activity first, so each test that uses this helper starts fresh.
        launch();
        dialog.show(activity.getSupportFragmentManager());
        idle();
        return (AlertDialog) dialog.getDialog();
    }

    private ShadowActivity.IntentForResult share(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Presses the positive button and returns the activity it started for a result, or null if
        // none was started.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * The same string serves as package, activity name and label, so the picker shows it as the
     * app's name.
     */
    private static ResolveInfo app(String name) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = app.activityInfo.name = name;
        app.activityInfo.applicationInfo = new ApplicationInfo();
        app.activityInfo.applicationInfo.nonLocalizedLabel = name;
        return app;
    }
}
