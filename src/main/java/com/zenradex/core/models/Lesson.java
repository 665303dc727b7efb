/*
 * A read-only lesson record holding its name, the id of its video and its list of quizzes, exposed
 * through getters only.
 */
package com.zenradex.core.models;

import java.util.List;

public class Lesson {
    private int id;
    private String name;
    private String videoId;
    private List<Quiz> quizzes;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getVideoId() {
        return videoId;
    }

    public List<Quiz> getQuizzes() {
        return quizzes;
    }
}
