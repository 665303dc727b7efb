package com.zenradex.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.zenradex.app.fragments.AppFragment;
import com.zenradex.server.Server;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The shared helper: the server replacement from its seed, the app's start, and waiting for replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected Server server;
    protected MainActivity activity;
    private ActivityController<MainActivity> controller;

    @Before
    public void startServer() throws Exception {
        // The server listens on the port of the app's service_url, so the app's requests reach it.
        // A new one is built from the seed before every test, so no test sees another's changes.
        server = new Server(Uri.parse(App.getInstance().getString(R.string.service_url)).getPort(), Server.SEED);
    }

    @After
    public void stopServer() {
        // This runs even when the test fails.
        server.stop();
    }

    protected MainActivity launch() {
        // setup() takes the activity through create, start and resume to visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Tasks posted during start-up run only when the main looper is idled.
        idle();
        return activity;
    }

    /** As on a rotation: the activity and its fragments are rebuilt from the saved state. */
    protected void recreate() {
        // The old activity's views are gone after this, so callers must look them up again.
        activity = controller.recreate().get();
        idle();
    }

    /** A row of a hidden list bound to the first position and, while that user's avatar loads, recycled for the second: the image it ends with. */
    protected static Drawable recycledAvatar(RecyclerView list, int first, int second, int imageId, int userId) throws InterruptedException {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(first));
        // The holder is bound twice before the first user's avatar arrives, as when a row is
        // recycled while scrolling. A late load for the first position must not land on the row
        // now showing the second.
        adapter.bindViewHolder(holder, first);
        adapter.bindViewHolder(holder, second);
        Bitmap[] loaded = new Bitmap[1];
        waitFor(() -> {
            // The image manager is polled until the avatar is loaded. Only then is the drawable
            // read, so a late load would already have landed.
            App.getInstance().getImageManager().getAvatarFromCache(userId, bitmap -> loaded[0] = bitmap);
            return loaded[0] != null;
        });
        return ((ImageView) holder.itemView.findViewById(imageId)).getDrawable();
    }

    protected static void idle() {
        // Runs every task due on the main looper without moving its clock.
        shadowOf(getMainLooper()).idle();
    }

    /** Lets the main looper run until the condition holds (Volley replies come there). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is in real time because replies come from other threads, and the sleep
        // gives them time. The last check passes if the condition came true just at the deadline.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected void signIn(String email) throws InterruptedException {
        // The reply is ignored. A failed login shows only as the wait timing out.
        App.getInstance().getUserManager().login(email, "secret", response -> { });
        waitFor(() -> App.getInstance().getUserManager().isAuthenticated());
    }

    protected AppFragment open(AppFragment page) {
        activity.navigate(page);
        idle();
        return page;
    }

    /** A tap on the drawer's item. */
    protected void openFromDrawer(int itemId) {
        NavigationView drawer = (NavigationView) activity.findViewById(R.id.navigation_view);
        // The listener is called directly, so the drawer need not be opened.
        activity.onNavigationItemSelected(drawer.getMenu().findItem(itemId));
        idle();
    }

    protected Fragment page() {
        // Null until something has been placed in the container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected static void click(View view, int id) {
        view.findViewById(id).performClick();
        idle();
    }
}
