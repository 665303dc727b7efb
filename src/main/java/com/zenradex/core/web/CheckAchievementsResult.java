/*
 * A reply listing achievements by title; the default instance WebService builds on failure leaves
 * the list null.
 */
package com.zenradex.core.web;

import java.util.List;

public class CheckAchievementsResult extends ServiceResult {
    private List<Achievement> achievements;

    public List<Achievement> getAchievements() {
        return achievements;
    }

    public static class Achievement {
        private String title;

        public String getTitle() {
            return title;
        }
    }
}
