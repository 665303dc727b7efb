/*
 * Gives lesson pages their lesson and quiz on first use. It also provides a header view that
 * subclasses shift vertically, a fullscreen switch on the hosting activity's window, and a
 * comments button that opens the lesson's forum.
 */
package com.zenradex.app.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;

import com.zenradex.app.LessonManager;
import com.zenradex.app.R;

/** A page of a lesson's quiz (from its arguments lessonId and quizId), with the lesson's comments button. */
public abstract class LessonFragmentBase extends AppFragment {
    private LessonManager lessonManager;

    protected LessonManager getLessonManager() {
        // Built lazily from the arguments on the first call and then kept. getLessonById returns
        // null for an unknown lesson id.
        if (lessonManager == null) {
            Bundle args = getArguments();
            lessonManager = new LessonManager(getApp().getCourseManager().getLessonById(args.getInt("lessonId")), args.getInt("quizId"));
        }
        return lessonManager;
    }

    protected abstract View getShiftView();

    protected abstract int getCommentType();

    protected void setHeaderShift(int shift) {
        getShiftView().setTranslationY(shift);
    }

    protected void enableFullscreen(boolean enable) {
        // The flag lives on the activity's window, so it stays after this page goes until
        // something clears it.
        if (enable)
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.quiz_comments_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigate(ForumFragment.forLesson(getLessonManager().getLesson().getId()));
            }
        });
    }
}
