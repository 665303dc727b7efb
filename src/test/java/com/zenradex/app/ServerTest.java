package com.zenradex.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;

import com.zenradex.app.fragments.AppFragment;
import com.zenradex.server.Server;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The shared helper: the server replacement from its seed, the app's start, and waiting for replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected Server server;
    protected MainActivity activity;

    @Before
    public void startServer() throws Exception {
        server = new Server(Uri.parse(App.getInstance().getString(R.string.service_url)).getPort(), Server.SEED);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected MainActivity launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Lets the main looper run until the condition holds (Volley replies come there). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected void signIn(String email) throws InterruptedException {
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
        activity.onNavigationItemSelected(drawer.getMenu().findItem(itemId));
        idle();
    }

    protected Fragment page() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected static void click(View view, int id) {
        view.findViewById(id).performClick();
        idle();
    }
}
