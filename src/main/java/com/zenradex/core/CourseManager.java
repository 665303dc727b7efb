/*
 * Parses every lesson from a bundled JSON array with Gson in the constructor, and finds lessons by
 * id.
 */
package com.zenradex.core;

import android.content.Context;

import com.google.gson.Gson;
import com.zenradex.core.models.Lesson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/** The lessons ship with the app (assets/lessons.json) and are read once. */
public class CourseManager {
    private final Lesson[] lessons;

    public CourseManager(Context context) {
        try (Reader reader = new InputStreamReader(context.getAssets().open("lessons.json"), "UTF-8")) {
            lessons = new Gson().fromJson(reader, Lesson[].class);
        } catch (IOException e) {
            // A missing or unreadable file becomes an unchecked exception, so App.onCreate fails.
            throw new IllegalStateException(e);
        }
    }

    public Lesson getLessonById(int id) {
        // Linear search where the first match wins; null when no lesson has the id.
        for (Lesson lesson : lessons) {
            if (lesson.getId() == id)
                return lesson;
        }
        return null;
    }
}
