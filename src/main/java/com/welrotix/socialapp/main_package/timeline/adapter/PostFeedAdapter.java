/*
 * Shows a feed of posts. Each row has the author's photo and name, an optional caption, a map
 * button when the post has coordinates, a one-page media pager and the post time, while most of
 * the row's other controls are hidden on every bind. Tapping the author's name opens that user's
 * profile unless it is the current user, and the map button opens a map at the post's coordinates.
 * A Filter narrows displayedItems to posts whose author name contains a query, while allItems
 * keeps the full list; positions handled by the adapter index displayedItems.
 */
package com.welrotix.socialapp.main_package.timeline.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.data.model.PostItem;

import com.welrotix.socialapp.R;
import com.welrotix.socialapp.main_package.timeline.MapsActivity;
import com.welrotix.socialapp.main_package.timeline.profile.FriendProfileActivity;
import com.welrotix.socialapp.utils.AppController;
import com.welrotix.socialapp.utils.ImageUtils;
import com.welrotix.socialapp.widget.ExtendedViewPager;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class PostFeedAdapter extends RecyclerView.Adapter<PostFeedAdapter.PostViewHolder> implements Filterable {

    private final List<PostItem> allItems;
    private List<PostItem> displayedItems;  // The data to be displayed
    /**
     * Read once when the adapter is built; openProfile compares each post's owner against it.
     */
    private final String currentUserId = AppController.getInstance().getPrefManager().getUser().getId();
    private final Activity activity;


    /**
     * Both fields start as the list the caller passed in; filtering later replaces only
     * displayedItems.
     */
    public PostFeedAdapter(Activity activity, ArrayList<PostItem> postItemList) {
        this.activity = activity;
        this.displayedItems = postItemList;  // Initially, display all items
        this.allItems = postItemList;  // Full list used for filtering
    }

    public class PostViewHolder extends RecyclerView.ViewHolder {
        private ImageView addCommentButton, complaintButton, shareButton, bookmarkClearButton, bookmarkAddButton, userImage, sliderSign,
                userMenuButton, likeYesButton, likeNoButton, imageView;
        private TabLayout tabDots;
        private TextView postCaption, userName, viewAllComments, totalLikes, totalViews, lastCommentBy, lastComment, postTime;
        private LinearLayout commentSection;
        private ExtendedViewPager mediaPager;
        private RelativeLayout videoContainer;
        private ImageButton mapButton;




        /**
         * Looks up the row's views once per holder, so each bind can set them without searching
         * the layout again.
         */
        public PostViewHolder(View rowView) {
            super(rowView);
            sliderSign = rowView.findViewById(R.id.slidersign);
            postCaption = rowView.findViewById(R.id.post_caption);
            postTime = rowView.findViewById(R.id.p_posttime);
            viewAllComments = rowView.findViewById(R.id.p_viewall_comment);
            lastComment = rowView.findViewById(R.id.p_lastcomment);
            lastCommentBy = rowView.findViewById(R.id.p_lastcommentby);
            totalLikes = rowView.findViewById(R.id.p_totallikes);
            totalViews = rowView.findViewById(R.id.p_totalviews);
            userName = rowView.findViewById(R.id.p_user_name);
            bookmarkAddButton = rowView.findViewById(R.id.p_bookmark_add);
            bookmarkClearButton = rowView.findViewById(R.id.p_bookmark_clear);
            shareButton = rowView.findViewById(R.id.p_share);
            complaintButton = rowView.findViewById(R.id.p_complaint);
            addCommentButton = rowView.findViewById(R.id.p_addcomment);
            likeNoButton = rowView.findViewById(R.id.p_addlikeno);
            likeYesButton = rowView.findViewById(R.id.p_addlikeyes);
            userMenuButton = rowView.findViewById(R.id.p_user_menu);
            userImage = rowView.findViewById(R.id.p_user_img);
            mediaPager = rowView.findViewById(R.id.pager);

            commentSection = rowView.findViewById(R.id.comment_section);
            tabDots = rowView.findViewById(R.id.tabDots);

            RecyclerView imagesList = rowView.findViewById(R.id.rvVideos);
            RecyclerView comment = rowView.findViewById(R.id.rv_comp_comm);

            ImageView imgVolume = rowView.findViewById(R.id.img_vol);
            ImageView imgPlayBack = rowView.findViewById(R.id.img_playback);

            videoContainer = rowView.findViewById(R.id.videoView);
            PlayerView video = rowView.findViewById(R.id.player_view);

            imageView = rowView.findViewById(R.id.img_view);
            mapButton = rowView.findViewById(R.id.btn_viewmap);
        }

    }

    @Override
    public PostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adaptr_emergency, parent, false);
        return new PostViewHolder(view);
    }

    /**
     * A post by the current user opens nothing. Any other owner's id is passed to the profile
     * screen under FriendId.
     */
    private void openProfile(int position, View v) {
        if (!currentUserId.equals(displayedItems.get(position).getUserId())) {
            String friendUid = displayedItems.get(position).getUserId();
            Intent intent = new Intent(activity, FriendProfileActivity.class);
            intent.putExtra("FriendId", friendUid);
            activity.startActivity(intent);
        }
    }

    /**
     * Coordinates are held as strings on the item and parsed here. The button that calls this is
     * shown only when neither is the text null and they are not both zero.
     */
    private void openMap(int position, View v) {
        Intent intent = new Intent(activity, MapsActivity.class);
        intent.putExtra("lat", Double.valueOf(displayedItems.get(position).getLatitude()));
        intent.putExtra("lon", Double.valueOf(displayedItems.get(position).getLongitude()));
        activity.startActivity(intent);
        Log.e("reached to map button", "map buton");
    }

    @Override
    public void onBindViewHolder(final PostViewHolder holder, final int position) {
        Log.e("RVPAGINATION", "adaptor position>> " + position);
        // A reused holder keeps the visibility of its last post, so these controls are hidden on
        // every bind and only what this row needs is shown below.
        holder.viewAllComments.setVisibility(View.GONE);
        holder.lastComment.setVisibility(View.GONE);
        holder.lastCommentBy.setVisibility(View.GONE);
        holder.totalLikes.setVisibility(View.GONE);
        holder.totalViews.setVisibility(View.GONE);
        holder.bookmarkAddButton.setVisibility(View.GONE);
        holder.bookmarkClearButton.setVisibility(View.GONE);
        holder.shareButton.setVisibility(View.GONE);
        holder.complaintButton.setVisibility(View.GONE);
        holder.addCommentButton.setVisibility(View.GONE);
        holder.likeNoButton.setVisibility(View.GONE);
        holder.likeYesButton.setVisibility(View.GONE);
        holder.userMenuButton.setVisibility(View.GONE);
        holder.commentSection.setVisibility(View.GONE);
        holder.videoContainer.setVisibility(View.GONE);

        holder.imageView.setVisibility(View.GONE);
        holder.mediaPager.setVisibility(View.VISIBLE);

        ImageUtils.loadImageCropped(activity, "https://api.example/fcm/fcm_chat/v1/" + displayedItems.get(position).getUserImage(), holder.userImage);

        holder.userName.setText( (displayedItems.get(position).getUserName()));
        // The lambdas capture the bind-time position. notifyDataSetChanged after filtering rebinds
        // the rows, which renews each captured position.
        holder.userName.setOnClickListener(v -> openProfile(position, v));

        // Only a null caption hides the text view; any other value is shown as it is.
        if (displayedItems.get(position).getCaption() != null) {
            holder.postCaption.setText(displayedItems.get(position).getCaption());
            holder.postCaption.setVisibility(View.VISIBLE);
        } else {
            holder.postCaption.setVisibility(View.GONE);
        }

        // || stops at the first true test, so Double.valueOf runs only after both strings were
        // found not to be the text null. For example, lat 0 and lon 0 hide the button, while lat 0
        // and lon 12.5 show it.
        if (displayedItems.get(position).getLongitude().equals("null") || displayedItems.get(position).getLatitude().equals("null")
                || displayedItems.get(position).getLongitude().equals("null") || displayedItems.get(position).getLatitude().equals("null") ||
                (Double.valueOf(displayedItems.get(position).getLatitude()) == 0 && Double.valueOf(displayedItems.get(position).getLongitude()) == 0)) {
            holder.mapButton.setVisibility(View.GONE);
        } else {
            holder.mapButton.setVisibility(View.VISIBLE);
        }

        holder.mapButton.setOnClickListener(v -> openMap(position, v));

        // Set up the media pager
        String[] myImages = new String[]{displayedItems.get(position).getMediaUrl().trim()};
        // Each bind builds a fresh slider adapter over a one-entry array of the trimmed media URL,
        // with the trimmed media type. With that single entry, the slider sign and dots are hidden
        // below.
        MediaSliderAdapter mediaSliderAdapter = new MediaSliderAdapter(activity, myImages,
                displayedItems.get(position).getMediaType().trim());
        holder.mediaPager.setAdapter(mediaSliderAdapter);

        holder.sliderSign.setVisibility(View.GONE);
        holder.tabDots.setVisibility(View.GONE);

        holder.postTime.setText(displayedItems.get(position).getPostTime());
    }

    @Override
    public int getItemCount() {
        return displayedItems.size();
    }

    /**
     * Each position is its own view type, so a holder is reused only for the position it was
     * created for.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Matches author names case-insensitively as substrings, so "ann" keeps a post by
                // Joanna. An empty query returns allItems itself rather than a new list.
                String charString = charSequence.toString();
                List<PostItem> filteredList;

                if (charString.isEmpty()) {
                    filteredList = allItems;
                } else {
                    filteredList = new ArrayList<>();
                    for (PostItem item : allItems) {
                        if (item.getUserName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(item);
                        }
                    }
                }

                FilterResults results = new FilterResults();
                results.values = filteredList;
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the UI thread and replaces displayedItems before the refresh, so counts
                // and binds come from the new list.
                displayedItems = (ArrayList<PostItem>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

}
