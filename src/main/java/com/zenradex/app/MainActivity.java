/*
 * Hosts every page: a toolbar, a navigation drawer and one fragment container whose pages replace
 * each other on a back stack. Pages call in through onPageShown to set the title and drawer item,
 * and through the input-resize and orientation methods to change the window. The activity in turn
 * forwards orientation changes and back presses to the fragment now in the container.
 */
package com.zenradex.app;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.WindowManager;

import com.zenradex.app.fragments.AppFragment;
import com.zenradex.app.fragments.DiscussionFragment;
import com.zenradex.app.fragments.challenge.PracticeFragment;
import com.zenradex.app.fragments.profile.CoursesFragment;
import com.zenradex.app.fragments.profile.PlayCoursesFragment;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private Toolbar toolbar;
    private boolean isLandscapeLocked;
    private int defaultSoftInputMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first, so pages created from here on, which reach the activity through App,
        // find this instance.
        App.getInstance().setActivity(this);
        // portrait_only is a boolean resource, so it can differ per device configuration. The
        // orientation is requested before the layout is inflated.
        if (isPortraitOnly())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);
        // Saved so that releaseInputResize can restore the window's own mode after
        // requestInputResize changes it.
        defaultSoftInputMode = getWindow().getAttributes().softInputMode;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(this);
        // On recreation the fragment manager restores the container's page itself, so the first
        // page is added only on a fresh start. It is not put on the back stack, so pressing back
        // from it leaves the activity.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new DiscussionFragment())
                    .commit();

    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The drawer closes for every item, even ones the switch does not handle. Returning false
        // for those tells NavigationView not to mark them selected.
        drawerLayout.closeDrawer(GravityCompat.START);
        switch (item.getItemId()) {
            case R.id.navigation_action_discussion:
                navigate(new DiscussionFragment());
                return true;
            case R.id.navigation_action_courses:
                navigate(new CoursesFragment());
                return true;
            case R.id.navigation_action_play:
                navigate(new PlayCoursesFragment());
                return true;
            case R.id.navigation_action_challenges:
                navigate(new PracticeFragment());
                return true;
        }
        return false;
    }

    /**
     * Each step replaces the container's page and goes on the back stack, so navigateBack or the
     * back key returns to the previous page. commit runs later, not at once;
     * forceImmediateNavigation runs it now.
     */
    public void navigate(AppFragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }

    public void navigateBack() {
        getSupportFragmentManager().popBackStack();
    }

    public void forceImmediateNavigation() {
        getSupportFragmentManager().executePendingTransactions();
    }

    /** Called by the page that is shown: its title and its drawer item. */
    public void onPageShown(CharSequence name, int menuId) {
        // A null name keeps the current title, and a menu id of 0 keeps the drawer's checked item,
        // which is what AppFragment's defaults pass.
        if (name != null)
            setTitle(name);
        if (menuId != 0)
            navigationView.setCheckedItem(menuId);
    }

    public void requestInputResize() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public void releaseInputResize() {
        getWindow().setSoftInputMode(defaultSoftInputMode);
    }

    public boolean isPortraitOnly() {
        return getResources().getBoolean(R.bool.portrait_only);
    }

    public boolean isLandscapeLocked() {
        return isLandscapeLocked;
    }

    /**
     * Unlocking returns to portrait on portrait-only configurations and to an unspecified
     * orientation otherwise, the same choice onCreate makes.
     */
    public void setIsLandscapeLocked(boolean isLandscapeLocked) {
        this.isLandscapeLocked = isLandscapeLocked;
        if (isLandscapeLocked)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
            setRequestedOrientation(isPortraitOnly() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    public int getToolbarHeight() {
        return toolbar.getHeight();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
        if (current instanceof AppFragment)
            ((AppFragment) current).onOrientationChange(newConfig.orientation);
    }

    @Override
    public void onBackPressed() {
        // An open drawer closes first. Next, the current page may consume the key by returning
        // true. Only then does the default behaviour pop the back stack or finish the activity.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
        if (current instanceof AppFragment && ((AppFragment) current).onBackPressed())
            return;
        super.onBackPressed();
    }
}
