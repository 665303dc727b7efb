/*
 * Base for every page in the container; it reaches App and MainActivity through the static App
 * instance. It reports its title and drawer item to the activity each time it resumes. It also
 * gives subclasses hooks for orientation, back presses and view teardown.
 */
package com.zenradex.app.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.zenradex.app.App;

public class AppFragment extends Fragment {
    private String name;

    public void setName(int resId) {
        setName(getApp().getString(resId));
    }

    public void setName(String name) {
        this.name = name;
        // Before the page resumes, only the field is stored; onResume reports it then.
        if (isResumed())
            getApp().getActivity().onPageShown(name, getMenuId());
    }

    public App getApp() {
        return App.getInstance();
    }

    public void navigate(AppFragment fragment) {
        getApp().getActivity().navigate(fragment);
    }

    public void navigateBack() {
        getApp().getActivity().navigateBack();
    }

    public boolean isAlive() {
        // Lets asynchronous callbacks check that the page is still attached and still has a view
        // before touching it.
        return isAdded() && getView() != null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Gives subclasses the starting orientation once, because the activity forwards only later
        // changes.
        onOrientationChange(getResources().getConfiguration().orientation);
    }

    @Override
    public void onResume() {
        super.onResume();
        getApp().getActivity().onPageShown(name, getMenuId());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        onDestroyViewAfterAnimation();
    }

    public void onOrientationChange(int orientation) {
    }

    public boolean onBackPressed() {
        return false;
    }

    public int getHeaderOffset() {
        return 0;
    }

    protected void onDestroyViewAfterAnimation() {
    }

    public int getMenuId() {
        return 0;
    }

    public boolean isMenuEnabled() {
        return false;
    }
}
