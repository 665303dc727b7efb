/*
 * Finds where a quiz sits in a lesson's quiz list and picks the page to show for a quiz: its video
 * page, or the lesson's forum once the quizzes run out. The index is worked out once in the
 * constructor, and every getter reads the lesson's list through it.
 */
package com.zenradex.app;

import com.zenradex.app.fragments.AppFragment;
import com.zenradex.app.fragments.ForumFragment;
import com.zenradex.app.fragments.VideoFragment;
import com.zenradex.core.models.Lesson;
import com.zenradex.core.models.Quiz;
import com.zenradex.core.util.BundleBuilder;

import java.util.List;

/** A lesson and where in its quizzes the learner is. */
public class LessonManager {
    private final Lesson lesson;
    private final int quizIndex;

    public LessonManager(Lesson lesson, int quizId) {
        this.lesson = lesson;
        // quizId should match a quiz of this lesson, because getQuiz reads the list at this index.
        this.quizIndex = indexOf(lesson, quizId);
    }

    public Lesson getLesson() {
        return lesson;
    }

    public Quiz getQuiz() {
        return lesson.getQuizzes().get(quizIndex);
    }

    public int getQuizId() {
        return getQuiz().getId();
    }

    public int getQuizIndex() {
        return quizIndex;
    }

    public int getQuizCount() {
        return lesson.getQuizzes().size();
    }

    private static int indexOf(Lesson lesson, int quizId) {
        List<Quiz> quizzes = lesson.getQuizzes();
        for (int i = 0; i < quizzes.size(); i++) {
            if (quizzes.get(i).getId() == quizId)
                return i;
        }
        return -1;
    }

    /** The quiz's video, or with skipVideo the next quiz's; after the last quiz, the lesson's comments. */
    public static AppFragment getFragment(Lesson lesson, int quizId, boolean skipVideo) {
        // Example: a lesson has three quizzes and the last one's id is passed (index 2). With
        // skipVideo the index becomes 3, which reaches the size, so the forum page is returned.
        // Without skipVideo the third quiz's video is shown.
        int index = indexOf(lesson, quizId) + (skipVideo ? 1 : 0);
        if (index >= lesson.getQuizzes().size())
            return ForumFragment.forLesson(lesson.getId());
        VideoFragment fragment = new VideoFragment();
        fragment.setArguments(new BundleBuilder()
                .putInt("lessonId", lesson.getId())
                .putInt("quizId", lesson.getQuizzes().get(index).getId())
                .toBundle());
        return fragment;
    }
}
