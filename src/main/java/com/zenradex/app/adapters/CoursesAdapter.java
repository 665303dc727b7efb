/*
 * Shows courses in a RecyclerView, one plain text row per course holding its name.
 */
package com.zenradex.app.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenradex.core.models.UserCourse;

import java.util.ArrayList;
import java.util.List;

public class CoursesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<UserCourse> courses = new ArrayList<>();

    public CoursesAdapter(Context context) {
        this.context = context;
    }

    public void setCourses(List<UserCourse> courses) {
        // The given list is kept, not copied, and the whole list is redrawn. Before the first call
        // the adapter shows nothing.
        this.courses = courses;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // ViewHolder is abstract, so an empty anonymous subclass wraps the row. The platform's
        // simple_list_item_1 row is a TextView, and onBindViewHolder relies on that cast.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context)
                .inflate(android.R.layout.simple_list_item_1, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(courses.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }
}
