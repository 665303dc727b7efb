/*
 * Robolectric tests, built on the ServerTest harness, of how the app starts, sign-in through
 * LoginFragment, a web call made while the server is stopped, and the sort order of
 * ComparatorFilesAlpha.
 */
package com.zenradex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.widget.EditText;

import com.zenradex.app.fragments.DiscussionFragment;
import com.zenradex.app.fragments.LoginFragment;
import com.zenradex.app.views.playground.common.ComparatorFilesAlpha;
import com.zenradex.core.UserManager;
import com.zenradex.core.web.ServiceResult;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class AppTest extends ServerTest {

    @Test
    public void startsToTheMainActivityWithItsDrawer() {
        launch();
        NavigationView drawer = (NavigationView) activity.findViewById(R.id.navigation_view);
        // The drawer must show four menu entries, with discussion checked at launch.
        assertEquals(4, drawer.getMenu().size());
        assertTrue(drawer.getMenu().findItem(R.id.navigation_action_discussion).isChecked());
    }

    @Test
    public void signsInThroughLoginFragment() throws Exception {
        launch();
        LoginFragment login = (LoginFragment) open(new LoginFragment());
        UserManager users = App.getInstance().getUserManager();

        ((EditText) login.getView().findViewById(R.id.login_email)).setText("ada@zenradex.com");
        // Only the email is filled in, so this first attempt has to fail.
        click(login.getView(), R.id.login_button);
        waitFor(() -> !login.getChildFragmentManager().getFragments().isEmpty()); // says it failed
        assertFalse(users.isAuthenticated());

        ((EditText) login.getView().findViewById(R.id.login_password)).setText("secret");
        click(login.getView(), R.id.login_button);
        // Sign-in replies arrive asynchronously, so the test waits for the state to change instead
        // of checking at once.
        waitFor(users::isAuthenticated);
        assertEquals(1, users.getId());
        assertEquals("Ada", users.getName());
        idle();
        assertTrue(page() instanceof DiscussionFragment); // a plain LoginFragment opens the home page
    }

    @Test
    public void aCallWithNoServerStillReachesItsListener() throws Exception {
        // With the server gone, the request must still end in the listener with an unsuccessful
        // result rather than never calling back.
        server.stop();
        AtomicReference<ServiceResult> result = new AtomicReference<>();
        // The params argument may be null.
        App.getInstance().getWebService().request(ServiceResult.class, "Login", null, result::set);
        waitFor(() -> result.get() != null);
        assertFalse(result.get().isSuccessful());
    }

    @Test
    public void comparatorPutsFoldersFirstThenNamesWithoutCase() throws Exception {
        File root = Files.createTempDirectory("files").toFile();
        File b = new File(root, "b.txt"), a = new File(root, "A.txt"), dir = new File(root, "z");
        b.createNewFile();
        a.createNewFile();
        // The folder is named "z" and would come last by name, so its first place shows that
        // folders lead.
        dir.mkdir();
        File[] files = {b, a, dir};
        Arrays.sort(files, new ComparatorFilesAlpha());
        assertEquals(Arrays.asList(dir, a, b), Arrays.asList(files));
    }
}
