/*
 * Builds the app's shared services once per process and hands them out through a static instance.
 * onCreate makes one Volley request queue, which both the web service and the image manager use.
 * It then builds the managers that depend on the web service. MainActivity stores itself in the
 * activity field, so fragments can reach it through getInstance.
 */
package com.zenradex.app;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;
import com.zenradex.core.CourseManager;
import com.zenradex.core.ImageManager;
import com.zenradex.core.ProgressManager;
import com.zenradex.core.UserManager;
import com.zenradex.core.web.WebService;

public class App extends Application {
    private static App instance;

    private MainActivity activity;
    private WebService webService;
    private UserManager userManager;
    private ImageManager imageManager;
    private ProgressManager progressManager;
    private CourseManager courseManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, so getInstance returns this object for the rest of the
        // process.
        instance = this;
        // the SDK's own init provider comes with manifest merging, which this build doesn't do
        FacebookSdk.sdkInitialize(this);

        RequestQueue queue = Volley.newRequestQueue(this);
        String serviceUrl = getString(R.string.service_url);
        webService = new WebService(queue, serviceUrl);
        // The web service must exist before the user and progress managers, because both take it
        // in their constructors.
        userManager = new UserManager(webService);
        imageManager = new ImageManager(queue, serviceUrl);
        progressManager = new ProgressManager(this, webService);
        courseManager = new CourseManager(this);
    }

    public static App getInstance() {
        return instance;
    }

    public MainActivity getActivity() {
        return activity;
    }

    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }

    public WebService getWebService() {
        return webService;
    }

    public UserManager getUserManager() {
        return userManager;
    }

    public ImageManager getImageManager() {
        return imageManager;
    }

    public ProgressManager getProgressManager() {
        return progressManager;
    }

    public CourseManager getCourseManager() {
        return courseManager;
    }
}
