/*
 * Binds a list of challenges to RecyclerView rows, each showing the challenge name, its user's
 * name and avatar, and a formatted XP reward. The ViewHolder looks up its child views once when
 * the row is inflated. onBindViewHolder then fills them from the list entry at the bound position.
 * Avatars come back through an ImageManager listener and are matched to the row through the image
 * view's tag.
 */
package com.zenradex.app.adapters.challenge;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenradex.app.App;
import com.zenradex.app.R;
import com.zenradex.core.ImageManager;
import com.zenradex.core.models.challenge.Challenge;

import java.util.ArrayList;

public class PracticeAdapter extends RecyclerView.Adapter<PracticeAdapter.ViewHolder> {
    private Context context;
    /**
     * Held by reference, not copied. getItemCount and every bind read it directly.
     */
    private ArrayList<Challenge> mDataset;

    public PracticeAdapter(Context context, ArrayList<Challenge> myDataset) {
        this.context = context;
        mDataset = myDataset;
    }

    @Override
    public PracticeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                         int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_practice, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {


        // A null name shows the literal placeholder text instead of leaving the row blank.
        if (mDataset.get(position).getName() == null) {
            holder.questionName.setText("name==null");
        } else {
            holder.questionName.setText(mDataset.get(position).getName());
        }
        holder.userName.setText(mDataset.get(position).getUser().getName());

        // The user ID goes into the image view's tag so the avatar callback can check that this
        // holder still shows the same user. If the holder has been reused for another row, the
        // stale bitmap fails the equals check and is dropped.
        final int userId = mDataset.get(position).getUserID();
        holder.userImage.setTag(userId);
        // The default drawable is set on every bind, so a reused holder does not keep the previous
        // row's avatar while a new one loads or when the user has none.
        holder.userImage.setImageResource(R.drawable.user);
        if(mDataset.get(position).getUser().hasAvatar()) {
            App.getInstance().getImageManager().getAvatar(userId, new ImageManager.Listener() {
                @Override
                public void onResult(Bitmap result) {
                    if (holder.userImage.getTag().equals(userId))
                        holder.userImage.setImageBitmap(result);
                }
            });
        } else {
            holder.userImage.setPadding(0, 0, 0, 0);
        }

        // The resource string is used as a String.format pattern, with the challenge's reward XP
        // as its only argument.
        String reward =context.getResources().getString(R.string.challenge_reward_xp);
        String rewardXP = String.format(reward, mDataset.get(position).getRewardXp());
        holder.rewardXp.setText(rewardXP);


    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private TextView questionName;
        private TextView userName;
        private ImageView userImage;
        private TextView rewardXp;

        public ViewHolder(View v) {
            super(v);
            view = v;
            questionName = (TextView) v.findViewById(R.id.practice_question_name);
            userName = (TextView) v.findViewById(R.id.practice_user_name);
            userImage = (ImageView) v.findViewById(R.id.practice_user_picture);
            rewardXp = (TextView) v.findViewById(R.id.practice_reward_xp);

        }

    }
}
