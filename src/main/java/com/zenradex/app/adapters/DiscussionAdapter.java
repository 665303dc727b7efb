/*
 * Feeds a RecyclerView with post previews held in an in-memory list, plus one extra row holding a
 * ProgressBar while loading is shown. Posts are appended with addAll or cleared with reset, and
 * showLoading and hideLoading add or remove the extra row, which sits at index posts.size()
 * whenever it is present. Subclasses choose the row layout, the tag layout and the view type. Row
 * taps go to the Listener, which is read at tap time, so it can be set after rows are bound.
 */
package com.zenradex.app.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenradex.app.R;
import com.zenradex.core.models.Post;

import java.util.ArrayList;
import java.util.List;

/** The question previews, with a loading row at the end while more are coming. */
public abstract class DiscussionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Kept apart from the subclass view types: a getViewType result of -1 would be taken for the
     * loading row.
     */
    private static final int TYPE_LOADING = -1;

    private final Context context;
    private final List<Post> posts = new ArrayList<>();
    /**
     * True while the trailing ProgressBar row is counted by getItemCount.
     */
    private boolean isLoading;
    private Listener listener;
    /**
     * Fixed for the adapter's life. When false, the tag views are still built, but their container
     * is hidden.
     */
    private final boolean showTags;

    public DiscussionAdapter(Context context, int userId, boolean showTags) {
        this.context = context;
        this.showTags = showTags;
    }

    /**
     * The layout must contain post_title and post_user TextViews and a post_tags ViewGroup, since
     * onBindViewHolder looks them up and casts them.
     */
    protected abstract int getPostLayoutRes(int viewType);

    /**
     * Bound rows always pass 0 here, so every post row gets the same type.
     */
    protected abstract int getViewType(int itemType);

    /**
     * The layout's root must be a TextView, because each tag is cast to one.
     */
    protected abstract int getTagLayoutRes();

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Post count without the loading row: with 10 posts and loading shown, this is 10 while
     * getItemCount is 11.
     */
    public int getRealCount() {
        return posts.size();
    }

    public void showLoading() {
        // The guard keeps a second call from announcing an insert that never happened.
        if (isLoading) return;
        isLoading = true;
        // The new row goes at posts.size(), just after the last post.
        notifyItemInserted(posts.size());
    }

    public void hideLoading() {
        if (!isLoading) return;
        isLoading = false;
        notifyItemRemoved(posts.size());
    }

    public void addAll(List<Post> items) {
        int start = posts.size();
        posts.addAll(items);
        // Inserting at the old size puts the new posts before a loading row that is showing, which
        // then moves to the new end.
        notifyItemRangeInserted(start, items.size());
    }

    public void reset() {
        // Clears only the posts. The loading flag is kept, so a loading row that is showing stays.
        posts.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return posts.size() + (isLoading ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Only a count that includes the loading row reaches posts.size().
        return position == posts.size() ? TYPE_LOADING : getViewType(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = viewType == TYPE_LOADING ? new ProgressBar(context)
                : LayoutInflater.from(context).inflate(getPostLayoutRes(viewType), parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The loading row is a bare ProgressBar with nothing to bind.
        if (position == posts.size()) return;
        final Post post = posts.get(position);
        View view = holder.itemView;
        ((TextView) view.findViewById(R.id.post_title)).setText(post.getTitle());
        ((TextView) view.findViewById(R.id.post_user)).setText(post.getUserName());
        ViewGroup tags = (ViewGroup) view.findViewById(R.id.post_tags);
        // Holders are recycled, so the tags of the row's previous post must go before the new ones
        // are added.
        tags.removeAllViews();
        tags.setVisibility(showTags ? View.VISIBLE : View.GONE);
        for (String tag : post.getTags()) {
            TextView tagView = (TextView) LayoutInflater.from(context).inflate(getTagLayoutRes(), tags, false);
            tagView.setText(tag);
            tags.addView(tagView);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field on each tap, so a listener set after binding still gets the
                // post.
                if (listener != null)
                    listener.onClick(post);
            }
        });
    }

    /**
     * Callbacks for the actions on a post preview; here a row tap calls onClick.
     */
    public interface Listener {
        void onClick(Post item);

        void onUserClick(Post item);

        void onSaveClick(Post item);

        void onMoreClick(View view, Post item);

        void onVoteClick(Post item, int vote);

        void onTagClick(String tag);

        void onFollowClick(Post item);
    }
}
