/*
 * A challenge with a name, reward XP and a user; getUserID throws NullPointerException when user
 * is null.
 */
package com.zenradex.core.models.challenge;

import com.zenradex.core.models.User;

public class Challenge {
    private String name;
    private User user;
    private int rewardXp;

    public String getName() {
        return name;
    }

    public User getUser() {
        return user;
    }

    public int getUserID() {
        return user.getId();
    }

    public int getRewardXp() {
        return rewardXp;
    }
}
