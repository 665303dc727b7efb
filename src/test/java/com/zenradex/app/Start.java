/*
 * Launches the main activity against the server replacement and prints what the first screen
 * shows: its title, each drawer item, and every visible, non-empty text under the container. It
 * asserts nothing; the output is only for reading. Before printing, it waits for the screen's list
 * to fill if the screen has one, then lays the screen out.
 */
package com.zenradex.app;

import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/** The app's start (README): the server replacement, MainActivity, and what the screen shows. */
public class Start extends ServerTest {

    @Test
    public void start() throws Exception {
        launch();
        RecyclerView rows = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // A null list means the starting screen has none, so there is nothing to wait for.
        waitFor(() -> rows == null || rows.getAdapter().getItemCount() > 0);
        View screen = activity.findViewById(R.id.drawer_layout);
        // The layout makes list views create their rows, so their texts can be printed.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 4000);

        System.out.println("== " + activity.getTitle());
        NavigationView drawer = (NavigationView) activity.findViewById(R.id.navigation_view);
        for (int i = 0; i < drawer.getMenu().size(); i++)
            System.out.println("drawer: " + drawer.getMenu().getItem(i).getTitle());
        print(activity.findViewById(R.id.container));
    }

    /**
     * Walks the views depth first. Any view that is not VISIBLE (INVISIBLE or GONE) is skipped
     * together with all of its children.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
