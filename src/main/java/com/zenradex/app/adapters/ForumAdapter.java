/*
 * Feeds a RecyclerView with a paged, threaded discussion fetched from the web service, and adds a
 * loading footer row while a further page is being fetched. Every load goes through
 * loadMore(reset): reload() replaces the list starting from index 0, and loadMore() appends
 * starting at the current size. A page shorter than LOAD_COUNT marks the end of the discussion.
 * The discussion list is shared by loading, the edit methods and binding, and the position just
 * past its end exists only while isLoadingVisible is set. Post rows report clicks and votes to the
 * Listener, which must be set before any load or click because it is called without a null check.
 */
package com.zenradex.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.zenradex.app.App;
import com.zenradex.app.R;
import com.zenradex.app.views.CircleImageView;
import com.zenradex.core.ImageManager;
import com.zenradex.core.models.ConversationItem;
import com.zenradex.core.web.GetDiscussionResult;
import com.zenradex.core.web.ParamMap;
import com.zenradex.core.web.WebService;

import java.util.ArrayList;
import java.util.List;

public class ForumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType: a post row, or the single loading footer.
     */
    private static final int ITEM_POST = 1;
    private static final int ITEM_LOAD = 2;

    /**
     * Page size sent as "count"; a response with fewer posts than this marks the end of the
     * discussion.
     */
    private static final int LOAD_COUNT = 10;

    protected int id;
    protected String scope;
    protected Context context;
    protected int userId;

    private Listener listener;

    /**
     * Indent in pixels per depth level; bind sets the depth view's width to depth times this
     * value.
     */
    private int depthStep;

    /**
     * Prevents a second request from starting while one is pending; reload() is ignored too while
     * a load is in flight.
     */
    private boolean isLoading = false;
    /**
     * When true, the footer row sits at position discussion.size() and is counted by
     * getItemCount().
     */
    private boolean isLoadingVisible = false;
    private boolean isReachedEnd = false;

    protected List<ConversationItem> discussion = new ArrayList<>();

    public ForumAdapter(Context context, String scope, int id, int userId) {
        this.context = context;
        this.id = id;
        this.scope = scope;
        this.userId = userId;

        depthStep = context.getResources().getDimensionPixelSize(R.dimen.forum_post_depth);
    }

    public void reload() {
        loadMore(true);
    }

    public void loadMore() {
        loadMore(false);
    }

    /**
     * The footer is added only when appending to a list that already has posts. A reset or an
     * empty list shows no footer, and the listener's start and finish callbacks report progress
     * instead.
     */
    private void loadMore(final boolean reset) {

        if (isLoading)
            return;

        if (isReachedEnd && !reset)
            return;

        isLoading = true;

        if (!reset && discussion.size() > 0) {
            isLoadingVisible = true;
            // The position equal to the current size is exactly where getItemViewType places the
            // footer.
            notifyItemInserted(discussion.size());
        }

        listener.onStartedLoading();

        WebService webService = App.getInstance().getWebService();
        // The scope string is used as the parameter name and the id as its value.
        ParamMap map = ParamMap.create().add(scope, id);

        // For example, with 25 posts loaded an append asks for index 25, count 10.
        int index = reset ? 0 : discussion.size();

        webService.request(GetDiscussionResult.class, "GetDiscussion",
                map.add("index", index).add("count", LOAD_COUNT), new Response.Listener<GetDiscussionResult>() {
                    @Override
                    public void onResponse(final GetDiscussionResult response) {
                        // This is cleared before checking success, so a failed response still
                        // allows the next load to start.
                        isLoading = false;
                        if (response.isSuccessful()) {
                            ArrayList<ConversationItem> posts = response.getPosts();
                            if (reset) {
                                discussion = posts;
                                isReachedEnd = false;
                                notifyDataSetChanged();
                            } else {
                                // Posts go in at the old size, which pushes the footer to the new
                                // size. With 20 posts and 10 new ones, the rows fill 20–29 and the
                                // footer is then removed at 30.
                                int itemStart = discussion.size();
                                discussion.addAll(posts);
                                notifyItemRangeInserted(itemStart, posts.size());

                                if (isLoadingVisible) {
                                    isLoadingVisible = false;
                                    notifyItemRemoved(discussion.size());
                                }
                            }

                            // This check also runs after a reset. For example, 7 posts returned
                            // with a page size of 10 stops further appends.
                            if (response.getPosts().size() < LOAD_COUNT)
                                isReachedEnd = true;
                        } else if (isLoadingVisible) {
                            isLoadingVisible = false;
                            notifyItemRemoved(discussion.size());
                        }

                        listener.onFinishedLoading(response.isSuccessful());
                    }
                });
    }

    /**
     * Relies on the list being flattened depth-first, so a post's replies follow it directly with
     * greater depth. Example: depths [0,1,2,1,0], removing index 1 also drops the depth-2 reply
     * and stops at the next depth 1, giving notifyItemRangeRemoved(1, 2).
     */
    public void remove(ConversationItem item) {
        int index = discussion.indexOf(item);
        if (index != -1) {
            discussion.remove(index);

            // also drop the replies nested below the removed post
            int depth = item.getDepth();
            int removed = 1;
            for (int i = index; i < discussion.size(); i++) {
                ConversationItem relative = discussion.get(i);
                if (relative.getDepth() <= depth)
                    break;
                // i-- keeps the loop on the same index, because the next item shifts down into it.
                discussion.remove(i--);
                removed++;
            }
            notifyItemRangeRemoved(index, removed);
        }
    }

    /**
     * The caller chooses the position, such as just below a parent for a new reply; depth comes
     * from the item itself.
     */
    public void insert(int index, ConversationItem item) {
        discussion.add(index, item);
        notifyItemInserted(index);
    }

    public int indexOf(ConversationItem item) {
        return discussion.indexOf(item);
    }

    public void notifyItemChanged(ConversationItem item) {
        notifyItemChanged(discussion.indexOf(item));
    }

    public boolean isLoadingVisible() {
        return isLoadingVisible;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == ITEM_LOAD) {
            viewHolder = new LoadingViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.forum_list_footer, parent, false));
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.forum_list_item, parent, false);
            viewHolder = new ViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer holder has nothing to bind.
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).bind(discussion.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // The footer adds one row beyond the posts.
        int count = isLoadingVisible ? 1 : 0;
        if (discussion != null)
            count += discussion.size();
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the position directly after the last post can be the footer.
        return isLoadingVisible && position == discussion.size() ? ITEM_LOAD : ITEM_POST;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView avatar;
        private TextView name;
        private TextView itemText;
        private Button replyButton;
        private TextView elapsedTime;
        private ImageButton itemMenu;
        private final RelativeLayout votesParent;
        private final ImageButton voteUpButton;
        private final ImageButton voteDownButton;
        private final TextView voteNumber;
        private View itemDepth;

        /**
         * Set by bind. The click listeners read this field at click time, so a recycled holder
         * always acts on the post it currently shows.
         */
        private ConversationItem item;
        private boolean signedIn;

        public ViewHolder(View itemView) {
            super(itemView);

            avatar = (CircleImageView) itemView.findViewById(R.id.forum_item_avatar);
            name = (TextView) itemView.findViewById(R.id.forum_item_user_name);
            itemText = (TextView) itemView.findViewById(R.id.forum_item_message_text);
            replyButton = (Button) itemView.findViewById(R.id.forum_item_reply);
            elapsedTime = (TextView) itemView.findViewById(R.id.the_elapsed_time_of_message);
            itemMenu = (ImageButton) itemView.findViewById(R.id.btn_more);
            votesParent = (RelativeLayout) itemView.findViewById(R.id.votes_parent);
            voteUpButton = (ImageButton) itemView.findViewById(R.id.vote_up);
            voteDownButton = (ImageButton) itemView.findViewById(R.id.vote_down);
            voteNumber = (TextView) itemView.findViewById(R.id.vote_number);
            itemDepth = itemView.findViewById(R.id.item_depth);

            // Read once when the holder is created, so the vote behaviour chosen below stays fixed
            // for the holder's lifetime.
            signedIn = App.getInstance().getUserManager().isAuthenticated();

            replyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onReplyClick(item);
                }
            });
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAvatarClick(item);
                }
            });

            itemMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMoreClick(itemMenu, item);
                }
            });

            View.OnClickListener voteListener;
            if (signedIn) {
                voteListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean isUp = v.getId() == R.id.vote_up;
                        int vote = 0;
                        // clicking the already selected direction clears the vote
                        if (isUp && item.getVote() == 1 || !isUp && item.getVote() == -1)
                            vote = 0;
                        else
                            vote = isUp ? 1 : -1;
                        // The total changes by the difference between the new and old vote. With a
                        // total of 5 and a current vote of -1, clicking up gives 5+1-(-1)=7;
                        // clicking up again gives 7+0-1=6.
                        item.setVotes(item.getVotes() + vote - item.getVote());
                        item.setVote(vote);
                        updateVotes();

                        // The row has already been updated locally before the listener is told the
                        // new vote of -1, 0 or 1.
                        listener.onVoteClick(item, vote);
                    }
                };
            } else {
                voteListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.showSignInPopup();
                    }
                };
            }

            voteUpButton.setOnClickListener(voteListener);
            voteDownButton.setOnClickListener(voteListener);
        }

        private void updateVotes() {
            int vote = item.getVote();
            int votes = item.getVotes();
            // Only positive totals get a "+" prefix; zero shows "0" and negative totals already
            // carry their minus sign.
            String s = "";
            if (votes > 0)
                s += "+";
            s += Integer.toString(votes);
            voteNumber.setText(s);
            voteUpButton.setSelected(vote > 0);
            voteDownButton.setSelected(vote < 0);
        }

        public void bind(final ConversationItem item) {
            this.item = item;

            name.setText(item.getName());
            itemText.setText(item.getText());
            elapsedTime.setText(item.getItemDate());

            updateVotes();

            // For example, depth 2 sets the width to twice depthStep; requestLayout applies the
            // changed params.
            itemDepth.getLayoutParams().width = item.getDepth() * depthStep;
            itemDepth.requestLayout();

            // The menu button is shown only on posts written by the user this adapter was created
            // with.
            itemMenu.setVisibility(item.getUserId() == userId ? View.VISIBLE : View.GONE);

            // The placeholder is set first so a recycled row never keeps the previous post's
            // avatar while the new one loads.
            avatar.setImageResource(R.drawable.no_avatar);
            if (item.hasAvatar()) {
                final int loadUserId = item.getUserId();
                App.getInstance().getImageManager().getAvatar(item.getUserId(), new ImageManager.Listener() {
                    @Override
                    public void onResult(Bitmap result) {
                        // The image arrives asynchronously. It is dropped if the holder has since
                        // been rebound to a post by a different user.
                        if (ViewHolder.this.item.getUserId() == loadUserId)
                            avatar.setImageBitmap(result);
                    }
                });
            }
        }
    }

    /**
     * Holds the footer layout only; it has no state to bind.
     */
    private static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Receives row interactions plus the start and end of each load; onFinishedLoading is called
     * for both successful and failed responses.
     */
    public interface Listener {
        void onReplyClick(ConversationItem item);

        void onAvatarClick(ConversationItem item);

        void onMoreClick(View v, ConversationItem item);

        void onVoteClick(ConversationItem item, int vote);

        void showSignInPopup();

        void onStartedLoading();

        void onFinishedLoading(boolean success);
    }
}
