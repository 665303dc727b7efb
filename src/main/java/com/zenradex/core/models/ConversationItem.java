/*
 * Plain holder for one conversation entry: its id, the author's id, name and avatar flag, the
 * text, its date, a depth, and two vote numbers, votes and vote. Only the date is turned into
 * anything else, as relative text.
 */
package com.zenradex.core.models;

import android.text.format.DateUtils;

import java.util.Date;

public class ConversationItem {
    private int id;
    private int userId;
    private String userName;
    private boolean hasAvatar;
    private String text;
    private Date date;
    private int depth;
    private int votes;
    private int vote;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Returns the value stored by setUserName.
     */
    public String getName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean hasAvatar() {
        return hasAvatar;
    }

    public void setHasAvatar(boolean hasAvatar) {
        this.hasAvatar = hasAvatar;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /** The time since the post was written, as text. */
    public String getItemDate() {
        // setDate must be called first. DateUtils measures from the current time, so a post
        // written three hours ago gives "3 hours ago" in English.
        return DateUtils.getRelativeTimeSpanString(date.getTime()).toString();
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public int getVotes() {
        return votes;
    }

    public void setVotes(int votes) {
        this.votes = votes;
    }

    public int getVote() {
        return vote;
    }

    public void setVote(int vote) {
        this.vote = vote;
    }
}
