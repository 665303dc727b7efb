/*
 * Asks the service which achievements were unlocked and shows each one's title as a long toast.
 */
package com.zenradex.core;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Response;
import com.zenradex.core.web.CheckAchievementsResult;
import com.zenradex.core.web.WebService;

public class ProgressManager {
    private final Context context;
    private final WebService webService;

    public ProgressManager(Context context, WebService webService) {
        this.context = context;
        this.webService = webService;
    }

    public void checkAchievements() {
        // Sends no parameters and passes only a success listener.
        webService.request(CheckAchievementsResult.class, "CheckAchievements", null,
                new Response.Listener<CheckAchievementsResult>() {
                    @Override
                    public void onResponse(CheckAchievementsResult response) {
                        // An unsuccessful reply shows no toasts. Several unlocked achievements
                        // give one toast each, shown one after another.
                        if (!response.isSuccessful()) return;
                        for (CheckAchievementsResult.Achievement achievement : response.getAchievements())
                            Toast.makeText(context, achievement.getTitle(), Toast.LENGTH_LONG).show();
                    }
                });
    }
}
