/*
 * Binds each timeline post into a card row and turns the row's buttons into network requests and
 * screen launches. onBindViewHolder reads one PostItem from posts and shows or hides the caption,
 * map button, like, bookmark, view and comment sections and the media pager. It then attaches
 * click handlers that capture the bound position. Those handlers send Volley requests through
 * AppController's queue, and the response callbacks parse a JSON reply and update the same
 * PostItem and the holder's views in place. The filter swaps posts for a subset of allPosts
 * matched on user name, and the userId field, read once from preferences, is sent by the like and
 * bookmark requests and decides which posts count as the user's own.
 */
package com.welrotix.socialapp.main_package.timeline.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.data.model.PostItem;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.welrotix.socialapp.R;
import com.welrotix.socialapp.main_package.timeline.BottomDialog_viewallLike;
import com.welrotix.socialapp.main_package.timeline.BottomDialog_viewallViews;
import com.welrotix.socialapp.main_package.timeline.Home_Fragment;
import com.welrotix.socialapp.main_package.timeline.MapsActivity;
import com.welrotix.socialapp.main_package.timeline.ShareToBottomSheetDialog;
import com.welrotix.socialapp.main_package.timeline.ShareToPostToBottomSheetDialog;
import com.welrotix.socialapp.main_package.timeline.comment.ViewAddComment_Activity;
import com.welrotix.socialapp.main_package.timeline.profile.FriendProfileActivity;
import com.welrotix.socialapp.receiver.ConnectivityReceiver;
import com.welrotix.socialapp.utils.AppController;
import com.welrotix.socialapp.utils.ImageUtils;
import com.welrotix.socialapp.widget.ExtendedViewPager;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A RecyclerView adapter that is also Filterable, so a search box can narrow the rows by poster
 * name; every row is inflated from one layout and rows differ only in what onBindViewHolder shows
 * or hides.
 */
public class TimelineAdapter extends RecyclerView.Adapter<TimelineAdapter.PostViewHolder> implements Filterable {

    /**
     * Host screen, used as the context for image loading, dialogs and intents; the casts to
     * FragmentActivity in the bottom-sheet helpers require it to be one.
     */
    private Activity activity;
    /**
     * Full list the filter searches; posts points back to this same object whenever the query is
     * empty or no filter has run yet.
     */
    private List<PostItem> allPosts;
    /**
     * List currently shown; every position handed to the click handlers and request callbacks
     * indexes this list, not allPosts.
     */
    private List<PostItem> posts;
    /**
     * Current user's id, read from stored preferences when the adapter is built; it is sent as uid
     * in like and bookmark requests, and compared with each post's owner id to pick the owner menu
     * and to skip opening one's own profile.
     */
    private final String userId = AppController.getInstance().getPrefManager().getUser().getId();


    // constructor for this adapter
    public TimelineAdapter(Activity act, ArrayList<PostItem> postItems) {
        this.activity = act;
        // posts and allPosts refer to the same list object here, so until a filter publishes a
        // different list, a removal from posts, as after a delete, also removes the post from
        // allPosts.
        this.posts = postItems;
        this.allPosts = postItems;
    }

    @Override
    public PostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout params of the row are resolved.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adaptr_my_timeline, parent, false);
        return new PostViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final PostViewHolder holder, final int position) {
        Log.e("RVPAGINATION", "adaptor position>> " + position);

        // Base address for profile pictures; getUserImage supplies only the part appended after
        // it.
        String imageURL = "https://server.example/fcm/fcm_chat/v1/";
        ImageUtils.loadImage(activity, imageURL + posts.get(position).getUserImage(), holder.userImage);
        holder.userName.setText(posts.get(position).getUserName());
        // Tapping the name opens the poster's profile through openProfile, which ignores the tap
        // when the post belongs to the current user.
        holder.userName.setOnClickListener(v -> openProfile(position, v));

        // Set Post caption if available
        if (posts.get(position).getCaption() != null) {
            holder.postCaption.setText(posts.get(position).getCaption());
            holder.postCaption.setVisibility(View.VISIBLE);
        } else {
            // A null caption removes the text view from the layout instead of leaving an empty
            // line above the media.
            holder.postCaption.setVisibility(View.GONE);
        }

        // Hide map button if the post has no location
        if (posts.get(position).getLongitude().equals("null")
                || posts.get(position).getLatitude().equals("null")
                || posts.get(position).getLongitude().equals("null")
                || posts.get(position).getLatitude().equals("null")
                || (Double.valueOf(posts.get(position).getLatitude()) == 0 && Double.valueOf(posts.get(position).getLongitude()) == 0)
        ) {
            // Reached when either coordinate is the text "null" or both parse to zero; for example
            // latitude "0" with longitude "0" hides the button, while latitude "12.5" with
            // longitude "0" shows it, because only both being zero counts as no location.
            holder.viewMapButton.setVisibility(View.GONE);
        } else {
            // Both values were parsed as numbers in the condition above, which is what openMap
            // needs when it parses them again for MapsActivity.
            holder.viewMapButton.setVisibility(View.VISIBLE);
        }

        // set Comments if any comments available
        if (posts.get(position).getComments().size() > 0) {
            // Only posts with at least one comment get a nested vertical list, backed by a
            // MediaAdapter over that post's comments.
            RecyclerView.Adapter videoAdaptor = new MediaAdapter(activity, posts.get(position).getComments());
            videoAdaptor.notifyDataSetChanged();
            holder.commentsRecycler.setLayoutManager(new LinearLayoutManager(activity));
            holder.commentsRecycler.setAdapter(videoAdaptor);
        }

        /*
         *   set menu: like, comment, share, complaint and add/clear  bookmark button
         * */
        holder.userMenu.setOnClickListener(v -> showOptionsDialog(position, holder, v));

        // Every handler below captures position as it was at bind time rather than asking the
        // holder later, so the positions stay right only because rows are rebound after list
        // changes, as publishResults and onPostDeleted do.
        holder.viewMapButton.setOnClickListener(v -> openMap(position, v));

        // likeYes is the button for a post not yet liked and likeNo the one for a liked post; the
        // likeInfo check further down shows exactly one of them and the like callbacks swap them
        // on success.
        holder.likeYes.setOnClickListener(v -> likePost(holder, position, v));

        holder.likeNo.setOnClickListener(v -> unlikePost(holder, position, v));

        holder.addComment.setOnClickListener(v -> openComments(position, v));

        // Share opens ShareToBottomSheetDialog, the same sheet the options dialog's Share item
        // opens.
        holder.share.setOnClickListener(v -> sharePost(position, v));

        // The complaint icon opens a different sheet, ShareToPostToBottomSheetDialog, with the
        // same user id and post id arguments.
        holder.complaint.setOnClickListener(v -> sharePostTo(position, v));

        String bookmark = posts.get(position).getBookmark();
        // Bookmark state is the text "No" for not saved and any other value for saved; a null
        // value leaves both buttons at whatever visibility the layout or an earlier bind gave
        // them.
        if (bookmark != null) {
            if (bookmark.equals("No")) {
                holder.bookmarkAdd.setVisibility(View.VISIBLE);
                holder.bookmarkClear.setVisibility(View.GONE);
            } else {
                holder.bookmarkAdd.setVisibility(View.GONE);
                holder.bookmarkClear.setVisibility(View.VISIBLE);
            }
        }

        // The add and clear handlers each disable their own button until the request answers, then
        // swap the two buttons when the server reports success.
        holder.bookmarkAdd.setOnClickListener(v -> addBookmark(holder, position, v));

        holder.bookmarkClear.setOnClickListener(v -> removeBookmark(holder, position, v));

        String likeInfo = posts.get(position).getLikeInfo();
        Log.e("Like>>", likeInfo);
        // likeInfo is either "No Like" or "<who>,<count>"; "No Like" hides the counter and offers
        // the like button.
        if (likeInfo.equals("No Like")) {
            holder.totalLikes.setVisibility(View.GONE);
            holder.likeNo.setVisibility(View.GONE);
            holder.likeYes.setVisibility(View.VISIBLE);
        } else {
            // Example: "You,3" splits to ["You","3"], which shows the unlike button and "3 Like";
            // "Other,3" shows the like button with the same count.
            String[] like_status = likeInfo.split(",");
            if (like_status[0].equals("You")) {
                holder.likeNo.setVisibility(View.VISIBLE);
                holder.likeYes.setVisibility(View.GONE);
            } else {
                holder.likeNo.setVisibility(View.GONE);
                holder.likeYes.setVisibility(View.VISIBLE);
            }

            holder.totalLikes.setVisibility(View.VISIBLE);
            // like_status[1] must exist, so any likeInfo other than "No Like" has to contain a
            // comma followed by the count.
            holder.totalLikes.setText(like_status[1] + " Like");
            // The sheet receives the split array so it can pass the count on without reading the
            // post again.
            holder.totalLikes.setOnClickListener(v -> showLikesSheet(position, like_status, v));
        }

        //Set Total Views
        String p_views = posts.get(position).getViewCount();
        // Views are shown only for a non-null count other than "0"; for example "12" is displayed
        // as "12  Views".
        if (p_views != null && !p_views.equals("0")) {
            String viewcount = p_views + "  Views";
            holder.totalViews.setText(viewcount);
            holder.totalViews.setVisibility(View.VISIBLE);
        } else {
            holder.totalViews.setVisibility(View.GONE);
        }
        // The listener is attached on every bind, but a hidden counter cannot be tapped, so the
        // sheet only opens for rows showing a count.
        holder.totalViews.setOnClickListener(v -> showViewsSheet(position, p_views, v));

        //=====Show Comments on Timeline if any comments are there
        holder.viewAllComments.setOnClickListener(v -> openCommentsWithPosition(position, v));
        String t_comment = posts.get(position).getCommentCount();
        // The comment count arrives as text: "no" hides the whole comment section, "1" shows the
        // last comment without the view-all link, and any other value such as "5" shows the link
        // as "View all 5 comments".
        if (!t_comment.equals("no")) {
            holder.commentSection.setVisibility(View.VISIBLE);
            holder.lastCommentBy.setText(posts.get(position).getLastCommentBy());
            holder.lastComment.setText(posts.get(position).getLastComment());

            // With exactly one comment the last comment shown is the only one, so the view-all
            // link is hidden.
            if (t_comment.equals("1")) {
                holder.viewAllComments.setVisibility(View.GONE);
            } else {
                String all_c = "View all " + t_comment + " comments";
                holder.viewAllComments.setText(all_c);
                holder.viewAllComments.setVisibility(View.VISIBLE);
            }
        } else {
            holder.commentSection.setVisibility(View.GONE);
        }
        //=====End Comment

        //Show Post Time
        holder.postTime.setText(posts.get(position).getPostTime());

        // The type is compared after trimming and ignoring case, so " Text " counts as a text post
        // and all media views are hidden.
        if (posts.get(position).getPostType().trim().equalsIgnoreCase("text")) {
            //Show Text Post
            holder.viewPager.setVisibility(View.GONE);
            holder.videoView.setVisibility(View.GONE);
            holder.videosRecycler.setVisibility(View.GONE);
        } else {
            //Show Image, Audio, Video Post
            holder.viewPager.setVisibility(View.VISIBLE);
            holder.videosRecycler.setVisibility(View.GONE);
            holder.videoView.setVisibility(View.GONE);

            // Several media URLs arrive joined by "@@@"; for example "a.jpg@@@b.jpg" splits into
            // two slides with two dots below the pager.
            if (posts.get(position).getMediaUrls().contains("@@@")) {
                //Set Multiple images
                String allUrls = posts.get(position).getMediaUrls();
                String[] sliderImg = allUrls.split("@@@");

                // The trimmed post type is passed along with the URLs, the same as for a single
                // item below.
                MediaSliderAdapter sliderAdapter = new MediaSliderAdapter(activity, sliderImg, posts.get(position).getPostType().trim());
                holder.viewPager.setAdapter(sliderAdapter);
                // Linking the tab row to the pager creates one dot per slide and moves the
                // selected dot as the user swipes.
                holder.tabDots.setupWithViewPager(holder.viewPager, true);
                holder.sliderSign.setVisibility(View.VISIBLE);
                holder.tabDots.setVisibility(View.VISIBLE);
                // Returns early so the two lines at the end of the method, which hide the slider
                // sign and the dots, do not undo what was just shown.
                return;
            } else {
                //Set Single image, audio, video
                String imgUrl = posts.get(position).getMediaUrls().trim();
                // A single URL still goes through the slider adapter, wrapped in a one-element
                // array, so image, audio and video posts all use the pager.
                String[] sliderImg = new String[]{imgUrl};
                MediaSliderAdapter sliderAdapter = new MediaSliderAdapter(activity, sliderImg, posts.get(position).getPostType().trim());
                holder.viewPager.setAdapter(sliderAdapter);
            }
        }
        // Reached for text posts and single-item media posts; neither has more than one slide, so
        // the slider sign and dots are hidden.
        holder.sliderSign.setVisibility(View.GONE);
        holder.tabDots.setVisibility(View.GONE);
        //*******End Set Post**************
    }

    @Override
    public int getItemCount() {
        // Counts the shown list, so the row count changes whenever publishResults replaces posts
        // or onPostDeleted removes a post.
        return posts.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position reports its own view type, so RecyclerView reuses a holder only for the
        // same position index; onCreateViewHolder ignores the type and inflates the same layout
        // every time.
        return position;
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call; Android's Filter runs performFiltering on a worker
        // thread and publishResults on the main thread, which is where posts is replaced.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Matching is a case-insensitive substring test on the poster's name; for example
                // the query "an" matches a user named "Dana".
                String charString = charSequence.toString();
                List<PostItem> result;
                if (charString.isEmpty()) {
                    // An empty query hands back the full list object itself, so posts and allPosts
                    // become the same list again.
                    result = allPosts;
                } else {
                    ArrayList<PostItem> filteredList = new ArrayList<>();
                    // Searches allPosts rather than posts, so each query starts from every post
                    // instead of narrowing the previous result.
                    for (PostItem managePojo : allPosts) {
                        if (managePojo.getUserName()
                                .toLowerCase()
                                .contains(charString.toLowerCase())) {
                            filteredList.add(managePojo);
                        }
                    }
                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                // The result carries the list built for this query; posts is set in publishResults.
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Replacing posts changes what every position means; notifyDataSetChanged rebinds
                // all rows so their handlers capture positions in the new list.
                posts = (ArrayList<PostItem>) filterResults.values;
                // refresh the list with filtered data
                notifyDataSetChanged();
            }
        };
    }

    //Row Holder
    public class PostViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holder for one row; the views are looked up once here so each bind only sets content,
         * visibility and listeners.
         */
        private ImageView sliderSign, likeYes, likeNo, userMenu, userImage, share, complaint, addComment, bookmarkAdd, bookmarkClear;
        private TextView postCaption, postTime, viewAllComments, lastComment, lastCommentBy, totalLikes, totalViews, userName;
        private RelativeLayout videoView;
        private TabLayout tabDots;
        RecyclerView videosRecycler;
        private LinearLayout commentSection;
        private ExtendedViewPager viewPager;
        private ImageButton viewMapButton;
        RecyclerView commentsRecycler;


        public PostViewHolder(View v) {
            super(v);
            sliderSign = v.findViewById(R.id.slidersign);
            postCaption = v.findViewById(R.id.post_caption);
            postTime = v.findViewById(R.id.p_posttime);
            viewAllComments = v.findViewById(R.id.p_viewall_comment);
            lastComment = v.findViewById(R.id.p_lastcomment);
            lastCommentBy = v.findViewById(R.id.p_lastcommentby);
            totalLikes = v.findViewById(R.id.p_totallikes);
            totalViews = v.findViewById(R.id.p_totalviews);
            userName = v.findViewById(R.id.p_user_name);
            bookmarkAdd = v.findViewById(R.id.p_bookmark_add);
            bookmarkClear = v.findViewById(R.id.p_bookmark_clear);
            share = v.findViewById(R.id.p_share);
            complaint = v.findViewById(R.id.p_complaint);
            addComment = v.findViewById(R.id.p_addcomment);
            likeNo = v.findViewById(R.id.p_addlikeno);
            likeYes = v.findViewById(R.id.p_addlikeyes);
            userMenu = v.findViewById(R.id.p_user_menu);
            userImage = v.findViewById(R.id.p_user_img);
            viewPager = v.findViewById(R.id.pager);
            commentSection = v.findViewById(R.id.comment_section);
            tabDots = v.findViewById(R.id.tabDots);
            videosRecycler = v.findViewById(R.id.rvVideos);
            commentsRecycler = v.findViewById(R.id.rv_comp_comm);
            ImageView img_volume = v.findViewById(R.id.img_vol);
            ImageView img_playback = v.findViewById(R.id.img_playback);
            videoView = v.findViewById(R.id.videoView);
            PlayerView audioVideoView = v.findViewById(R.id.player_view);
            ImageView audioImgView = v.findViewById(R.id.img_view);
            viewMapButton = v.findViewById(R.id.btn_viewmap);
        }
    }

    /**
     * Sends a Delete bookmark request for the bound post; on success onBookmarkRemoved stores "No"
     * and switches the row back to the add button.
     */
    private void removeBookmark(PostViewHolder holder, int position, View v) {
        // Disabled so repeated taps do not send duplicate requests while one is in flight.
        // The offline branch, onBookmarkRemoved and onBookmarkRemoveError enable it again.
        holder.bookmarkClear.setEnabled(false);
        if (!ConnectivityReceiver.isNetworkConnected()) {
            Snackbar.make(v, " Please connect to internet", Snackbar.LENGTH_SHORT).show();
            holder.bookmarkClear.setEnabled(true);
        } else {
            // url to remove bookmark
            String URL = "https://server.example/fcm/fcm_chat/v1/add_bookmark";
            // uid, pid and status travel in the query string; the response and error lambdas pass
            // the same holder and position on to the callbacks.
            StringRequest strReq = new StringRequest(Request.Method.GET, URL + "?uid=" + userId + "&pid=" + posts.get(position).getPostId() + "&status=Delete",
                    response -> onBookmarkRemoved(holder, position, v, response), error -> onBookmarkRemoveError(holder, v, error)) {
                /**
                 * Request params
                 * */
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("fds", "fdsfd");
                    Log.e("MyPost", "Posting params: " + params.toString());
                    return params;
                }
            };
            //Add Retry Policy into Request
            int socketTimeout1 = 60000;
            // 60-second timeout, one retry and a multiplier of 1.0: Volley adds timeout times
            // multiplier before the retry, so the second attempt may wait up to 120 seconds.
            DefaultRetryPolicy policy1 = new DefaultRetryPolicy(socketTimeout1, 1, 1.0f);
            strReq.setRetryPolicy(policy1);
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(strReq);
        }
    }

    /*
    * Bookmark Save
    * */
    private void onBookmarkSaved(PostViewHolder holder, int position, View v, String response) {
        // Reply handler for a bookmark saved from the non-owner options dialog; success marks the
        // post "Yes" and swaps to the clear button, and a JSON parse failure is only logged.
        try {
            JSONObject jObj = new JSONObject(response);
            // The add button is enabled again before the result is checked, so success and an
            // "error" reply both leave it usable.
            holder.bookmarkAdd.setEnabled(true);
            // optBoolean returns false when "error" is missing, so a reply without that key is
            // treated as success.
            if (!jObj.optBoolean("error")) {

                posts.get(position).setBookmark("Yes");
                holder.bookmarkAdd.setVisibility(View.GONE);
                holder.bookmarkClear.setVisibility(View.VISIBLE);
                Snackbar.make(v, " Your Bookmark saved..!", Snackbar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(v, " Some network issue", Snackbar.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Failure handler for the options-dialog save; it closes the dialog and leaves the bookmark
     * buttons as they were.
     */
    private void onBookmarkSaveError(DialogInterface dialog, View v, VolleyError error) {
        dialog.dismiss();
        Snackbar.make(v, " Please try again.. ", Snackbar.LENGTH_SHORT).show();
        Log.e("MyPost", "Error: " + error.getMessage());
    }

    // Pop-up for showing Likes list
    private void showLikesSheet(int position, String[] like_status, View v) {
        // Arguments for the likes sheet: the post id, the count taken from likeInfo, and the
        // current user's id.
        Bundle bundle = new Bundle();
        bundle.putString("postId", posts.get(position).getPostId());
        bundle.putString("totallike", like_status[1]);
        bundle.putString("USERID", userId);
        // The cast requires the host activity to be a FragmentActivity; any other Activity throws
        // ClassCastException here.
        FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        BottomDialog_viewallLike bottomSheetFragment = new BottomDialog_viewallLike();
        bottomSheetFragment.setArguments(bundle);
        bottomSheetFragment.show(fragmentManager, bottomSheetFragment.getTag());
    }

    // Pop-up for showing views list
    private void showViewsSheet(int position, String p_views, View v) {
        // Same pattern as showLikesSheet, with the view count text instead of the like count.
        Bundle bundle = new Bundle();
        bundle.putString("postId", posts.get(position).getPostId());
        bundle.putString("totalViews", p_views);
        bundle.putString("USERID", userId);
        FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        BottomDialog_viewallViews bottomSheetFragment = new BottomDialog_viewallViews();
        bottomSheetFragment.setArguments(bundle);
        bottomSheetFragment.show(fragmentManager, bottomSheetFragment.getTag());
    }

    /**
     * Handles a tap in the options dialog shown for other users' posts; which indexes option and
     * the chosen text, not its index, selects the action, while x is the bound position in posts.
     */
    private void onOptionSelected(CharSequence[] option, int x, View v, PostViewHolder holder, DialogInterface dialog, int which) {
        if (option[which].equals("Like")) {
            // A like is sent only when the post is not yet liked; an already liked post falls
            // through to the dismiss at the end of the method.
            if (holder.likeYes.getVisibility() == View.VISIBLE) {
                if (!ConnectivityReceiver.isNetworkConnected()) {
                    Snackbar.make(v, " Please connect to internet", Snackbar.LENGTH_SHORT).show();
                } else {
                    String URL = "https://server.example/fcm/fcm_chat/v1/add_like";
                    StringRequest strReq = new StringRequest(Request.Method.POST, URL,
                            response -> {
                                try {
                                    JSONObject jObj = new JSONObject(response);
                                    if (!jObj.optBoolean("error")) {
                                        String res = jObj.getString("message");
                                        String[] like_status = res.split(",");
                                        // The server message has the form "<who>,<count>" and is
                                        // stored as "You,<count>" so a later bind shows the post
                                        // as liked; for example "Other,4" stores "You,4" and shows
                                        // "4 Like".
                                        posts.get(x).setTotLike("You," + like_status[1]);

                                        // A count of "0" hides the counter instead of showing "0
                                        // Like".
                                        if (like_status[1].equals("0")) {
                                            holder.totalLikes.setVisibility(View.GONE);
                                        } else {
                                            holder.totalLikes.setVisibility(View.VISIBLE);
                                            holder.totalLikes.setText(like_status[1] + " Like");
                                        }

                                        holder.likeYes.setVisibility(View.GONE);
                                        holder.likeNo.setVisibility(View.VISIBLE);
                                    } else {
                                        Snackbar.make(v, " Some network issue", Snackbar.LENGTH_SHORT).show();

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }, error -> {
                        // Only the failure path closes the dialog here, then shows a retry
                        // message.
                        dialog.dismiss();
                        Snackbar.make(v, " Please try again.. ", Snackbar.LENGTH_SHORT).show();
                    }) {
                        /**
                         * Request params
                         * */
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            // Volley sends these as the form-encoded POST body; status AddLike
                            // adds the like, and unlikePost sends NoLike to the same address.
                            params.put("uid", userId);
                            params.put("pid", posts.get(x).getPostId());
                            params.put("status", "AddLike");
                            Log.e("MyPost", "Posting params: " + params.toString());
                            return params;
                        }
                    };
                    //Add Retry Policy into Request
                    int socketTimeout = 60000;
                    // Same policy as the bookmark requests: 60 seconds, then one retry allowed up
                    // to 120 seconds.
                    DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
                    strReq.setRetryPolicy(policy);
                    // Adding request to request queue
                    AppController.getInstance().addToRequestQueue(strReq);
                }
                // Returning here means only the already-liked case continues to the dismiss after
                // the if chain.
                return;
            }

        } else if (option[which].equals("Comment")) {
            dialog.dismiss();
            // Opens the comment screen with the post id only; openCommentsWithPosition also passes
            // the row position.
            String postId2 = posts.get(x).getPostId();
            Intent i = new Intent(activity, ViewAddComment_Activity.class);
            i.putExtra("postID", postId2);
            activity.startActivity(i);
            return;

        } else if (option[which].equals("Share")) {
            // Closes the options dialog before the share sheet opens over the same screen.
            dialog.dismiss();
            Bundle bundle = new Bundle();
            bundle.putString("userId", userId);
            bundle.putString("postId", posts.get(x).getPostId());
            FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
            ShareToBottomSheetDialog bottomSheetFragment = new ShareToBottomSheetDialog();
            bottomSheetFragment.setArguments(bundle);
            bottomSheetFragment.show(fragmentManager, bottomSheetFragment.getTag());
            return;

        } else if (option[which].equals("Bookmark")) {
            dialog.dismiss();
            // A null bookmark state makes this item only close the dialog, with no request sent.
            String bmark = posts.get(x).getBookmark();
            if (bmark == null) {
                return;
            }

            // Only an unsaved post is saved from this menu; a saved one falls through to the final
            // dismiss with no request, so this menu never removes a bookmark.
            if (bmark.equals("No")) {
                if (!ConnectivityReceiver.isNetworkConnected()) {
                    Snackbar.make(v, " Please connect to internet", Snackbar.LENGTH_SHORT).show();
                } else {
                    // url to save bookmark
                    String URL = "https://server.example/fcm/fcm_chat/v1/add_bookmark";
                    // The reply goes to onBookmarkSaved, which updates the post at x and this
                    // holder's bookmark buttons.
                    StringRequest strReq = new StringRequest(Request.Method.GET, URL + "?uid=" + userId + "&pid=" + posts.get(x).getPostId() + "&status=Save",
                            response -> onBookmarkSaved(holder, x, v, response), error -> onBookmarkSaveError(dialog, v, error)) {
                        /**
                         * Request params
                         * */
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            params.put("fds", "fdsfd");
                            Log.e("MyPost", "Posting params: " + params.toString());
                            return params;
                        }
                    };
                    //Add Retry Policy into Request
                    int socketTimeout1 = 60000;
                    DefaultRetryPolicy policy1 = new DefaultRetryPolicy(socketTimeout1, 1, 1.0f);
                    strReq.setRetryPolicy(policy1);
                    // Adding request to request queue
                    AppController.getInstance().addToRequestQueue(strReq);
                }
                return;
            }

        } else if (option[which].equals("Cancel")) {
            dialog.dismiss();
            return;
        } else {
            return;
        }
        // Reached only for Like on an already liked post or Bookmark on an already saved post;
        // both just close the dialog.
        dialog.dismiss();
    }

    /*
     *
     * Open comments section
     * now open same comment section with position..
     */
    private void openCommentsWithPosition(int position, View v) {
        // Writes the row position into the static Home_Fragment.listPosition, shared with
        // Home_Fragment, and also sends it as a string extra.
        Home_Fragment.listPosition = position;
        String postId2 = posts.get(position).getPostId();
        Intent i = new Intent(activity, ViewAddComment_Activity.class);
        i.putExtra("postID", postId2);
        i.putExtra("Postposition", String.valueOf(position));
        activity.startActivity(i);
    }

    /*
     *
     * Open Profile Page
     * */
    private void openProfile(int position, View v) {
        // Nothing happens when the tapped post belongs to the current user.
        if (!userId.equals(posts.get(position).getOwnerId())) {
            String PostOwner = posts.get(position).getOwnerId();
            Intent i = new Intent(activity, FriendProfileActivity.class);
            i.putExtra("FriendId", PostOwner);
            activity.startActivity(i);
        }
    }

    // Post dialog
    private void showOptionsDialog(int position, PostViewHolder holder, View v) {
        // Two item lists: the owner's list adds Delete post. The handlers compare the chosen text,
        // so changing an item's wording here needs the same change in onOptionSelected or
        // onOwnerOptionSelected.
        CharSequence[] option = new CharSequence[]{"Like", "Comment", "Share", "Bookmark", "Cancel"};
        CharSequence[] ad_option = new CharSequence[]{"Like", "Comment", "Share", "Bookmark", "Delete post", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Options ");
        // Ownership is decided by comparing the stored user id with the post's owner id.
        if (userId.equals(posts.get(position).getOwnerId())) {
            builder.setItems(ad_option, (dialog, which) -> onOwnerOptionSelected(ad_option, position, v, holder, dialog, which));
        } else {
            builder.setItems(option, (dialog, which) -> onOptionSelected(option, position, v, holder, dialog, which));
        }
        builder.show();
    }

    /**
     * Owner counterpart of onOptionSelected with the same Like, Comment, Share and Bookmark
     * handling, plus Delete post.
     */
    private void onOwnerOptionSelected(CharSequence[] ad_option, int x, View v, PostViewHolder holder, DialogInterface dialog, int which) {
        if (ad_option[which].equals("Like")) {
            // As for other users' posts, a like is sent only when the like button is showing.
            if (holder.likeYes.getVisibility() == View.VISIBLE) {
                if (!ConnectivityReceiver.isNetworkConnected()) {
                    Snackbar.make(v, " Please connect to internet", Snackbar.LENGTH_SHORT).show();
                } else {
                    String URL = "https://server.example/fcm/fcm_chat/v1/add_like";
                    StringRequest strReq = new StringRequest(Request.Method.POST, URL,
                            response -> {
                                Log.e("responselike>>", response);
                                try {
                                    JSONObject jObj = new JSONObject(response);

                                    if (!jObj.optBoolean("error")) {
                                        String res = jObj.getString("message");
                                        String[] like_status = res.split(",");
                                        // Stores "You,<count>" exactly as onOptionSelected does,
                                        // so both menus leave the post in the same liked state.
                                        posts.get(x).setTotLike("You," + like_status[1]);

                                        if (like_status[1].equals("0")) {
                                            holder.totalLikes.setVisibility(View.GONE);
                                        } else {
                                            holder.totalLikes.setVisibility(View.VISIBLE);
                                            holder.totalLikes.setText(like_status[1] + " Like");
                                        }

                                        holder.likeYes.setVisibility(View.GONE);
                                        holder.likeNo.setVisibility(View.VISIBLE);
                                    } else {
                                        Snackbar.make(v, " Some network issue", Snackbar.LENGTH_SHORT).show();

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }, error -> {
                        // The failure path closes the dialog and shows a retry message; the like
                        // buttons stay as they were.
                        dialog.dismiss();
                        Snackbar.make(v, " Please try again.. ", Snackbar.LENGTH_SHORT).show();
                    }) {
                        /**
                         * Request params
                         * */
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            params.put("uid", userId);
                            params.put("pid", posts.get(x).getPostId());
                            params.put("status", "AddLike");
                            Log.e("MyPost", "Posting params: " + params.toString());
                            return params;
                        }
                    };
                    //Add Retry Policy into Request
                    int socketTimeout = 60000;
                    DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
                    strReq.setRetryPolicy(policy);
                    // Adding request to request queue
                    AppController.getInstance().addToRequestQueue(strReq);
                }
                return;
            }

        } else if (ad_option[which].equals("Comment")) {
            dialog.dismiss();
            String postId2 = posts.get(x).getPostId();
            Intent i = new Intent(activity, ViewAddComment_Activity.class);
            i.putExtra("postID", postId2);
            activity.startActivity(i);
            return;

        } else if (ad_option[which].equals("Share")) {
            dialog.dismiss();
            Bundle bundle = new Bundle();
            bundle.putString("userId", userId);
            bundle.putString("postId", posts.get(x).getPostId());
            FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
            ShareToBottomSheetDialog bottomSheetFragment = new ShareToBottomSheetDialog();
            bottomSheetFragment.setArguments(bundle);
            bottomSheetFragment.show(fragmentManager, bottomSheetFragment.getTag());
            return;

        } else if (ad_option[which].equals("Bookmark")) {
            dialog.dismiss();
            // A null bookmark state again ends the action after closing the dialog.
            String bmark = posts.get(x).getBookmark();
            if (bmark == null) {
                return;
            }

            // As for other users' posts, only an unsaved post is saved; a saved one falls through
            // to the final dismiss.
            if (bmark.equals("No")) {
                if (!ConnectivityReceiver.isNetworkConnected()) {
                    Snackbar.make(v, " Please connect to internet", Snackbar.LENGTH_SHORT).show();
                } else {
                    // url to save bookmark
                    String URL = "https://server.example/fcm/fcm_chat/v1/add_bookmark";
                    // Replies go to onBookmarkSavedFromMenu and onBookmarkMenuError, which behave
                    // like onBookmarkSaved and onBookmarkSaveError.
                    StringRequest strReq = new StringRequest(Request.Method.GET, URL + "?uid=" + userId + "&pid=" + posts.get(x).getPostId() + "&status=Save",
                            response -> onBookmarkSavedFromMenu(holder, x, v, response), error -> onBookmarkMenuError(dialog, v, error)) {

                        /* Request params
                         */
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            params.put("fds", "fdsfd");
                            Log.e("MyPost", "Posting params: " + params.toString());
                            return params;
                        }
                    };
                    //Add Retry Policy into Request
                    int socketTimeout1 = 60000;
                    DefaultRetryPolicy policy1 = new DefaultRetryPolicy(socketTimeout1, 1, 1.0f);
                    strReq.setRetryPolicy(policy1);
                    // Adding request to request queue
                    AppController.getInstance().addToRequestQueue(strReq);
                }
                return;
            }

        } else if (ad_option[which].equals("Delete post")) {
            dialog.dismiss();

            // Deleting needs a connection; offline it shows a message and sends nothing.
            if (ConnectivityReceiver.isNetworkConnected()) {
                Log.e("MyPost", "Delete URL>> https://server.example/fcm/fcm_chat/v1/delete_post?p_id=" + posts.get(x).getPostId());
                // The post id goes in the query as p_id; onPostDeleted removes the row only after
                // the server reports no error.
                StringRequest strReq = new StringRequest(Request.Method.GET, "https://server.example/fcm/fcm_chat/v1/delete_post?p_id=" + posts.get(x).getPostId(),
                        response -> onPostDeleted(x, v, response), error -> {
                    dialog.dismiss();
                    Snackbar.make(v, " Please try again.. ", Snackbar.LENGTH_SHORT).show();
                }) {
                    /**
                     * Request params
                     * */
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("ud", "hjh");
                        return params;
                    }
                };
                //Add Retry Policy into Request
                int socketTimeout1 = 60000;
                DefaultRetryPolicy policy1 = new DefaultRetryPolicy(socketTimeout1, 1, 1.0f);
                strReq.setRetryPolicy(policy1);
                // Adding request to request queue
                AppController.getInstance().addToRequestQueue(strReq);
            } else {
                Snackbar.make(v, " Please connect to internet", Snackbar.LENGTH_SHORT).show();

            }
            // Returns after both the online and offline cases; the dialog was already closed
            // above.
            return;
        } else if (ad_option[which].equals("Cancel")) {
            dialog.dismiss();
            return;
        } else {
            return;
        }
        // Reached only for Like on an already liked post or Bookmark on an already saved post.
        dialog.dismiss();
    }

    // Map View Button
    private void openMap(int position, View v) {
        // The coordinates are parsed again here; the button is visible only when the bind found
        // both numeric and not both zero.
        Intent intent = new Intent(activity, MapsActivity.class);
        intent.putExtra("lat", Double.valueOf(posts.get(position).getLatitude()));
        intent.putExtra("lon", Double.valueOf(posts.get(position).getLongitude()));
        activity.startActivity(intent);
        Log.e("reached to map button", "map buton");
    }

    // Like Button
    private void likePost(PostViewHolder holder, int x, View v) {
        // Offline taps show a message and leave the like buttons unchanged.
        if (!ConnectivityReceiver.isNetworkConnected()) {
            Snackbar.make(v, " Please connect to internet", Snackbar.LENGTH_SHORT).show();
        } else {
            String URL = "https://server.example/fcm/fcm_chat/v1/add_like";
            StringRequest strReq = new StringRequest(Request.Method.POST, URL, response -> {
                Log.e("response>>", response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    // A reply with "error" true keeps the like button showing and only displays a
                    // message.
                    if (!jObj.optBoolean("error")) {
                        String res = jObj.getString("message");
                        String[] like_status = res.split(",");
                        // Example: a server message "Other,7" stores "You,7" and shows "7 Like"
                        // with the unlike button.
                        posts.get(x).setTotLike("You," + like_status[1]);
                        // This path shows the counter for any returned count, while the dialog
                        // paths hide it for "0".
                        holder.totalLikes.setVisibility(View.VISIBLE);
                        holder.totalLikes.setText(like_status[1] + " Like");
                        holder.likeYes.setVisibility(View.GONE);
                        holder.likeNo.setVisibility(View.VISIBLE);

                    } else {
                        Snackbar.make(v, " Some network issue", Snackbar.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, error -> onLikeError(v, error)) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("uid", userId);
                    params.put("pid", posts.get(x).getPostId());
                    params.put("status", "AddLike");
                    Log.e("MyPost", "Posting params: " + params.toString());
                    return params;
                }
            };
            //Add Retry Policy into Request
            int socketTimeout = 60000;
            //60 seconds
            DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
            // As in removeBookmark: 60 seconds for the first attempt and one retry allowed up to
            // 120 seconds.
            strReq.setRetryPolicy(policy);
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(strReq);
        }
    }

    // Dislike Button
    private void unlikePost(PostViewHolder holder, int x, View v) {
        if (!ConnectivityReceiver.isNetworkConnected()) {
            Snackbar.make(v, " Please connect to internet", Snackbar.LENGTH_SHORT).show();
        } else {
            String URL = "https://server.example/fcm/fcm_chat/v1/add_like";
            StringRequest strReq = new StringRequest(Request.Method.POST, URL, response -> {
                Log.e("response>>", response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (!jObj.optBoolean("error")) {
                        String res = jObj.getString("message");
                        String[] like_status = res.split(",");
                        // A count of "0" is stored as "No Like" so a rebind hides the counter;
                        // otherwise the raw server text is stored, for example "Other,2", whose
                        // first field is not "You", so a rebind offers the like button.
                        posts.get(x).setTotLike(like_status[1].equals("0") ? "No Like" : res);
                        if (like_status[1].equals("0")) {
                            holder.totalLikes.setVisibility(View.GONE);
                        } else {
                            holder.totalLikes.setVisibility(View.VISIBLE);
                            holder.totalLikes.setText(like_status[1] + " Like");
                        }
                        // On success the buttons swap back so the like button is the one shown.
                        holder.likeNo.setVisibility(View.GONE);
                        holder.likeYes.setVisibility(View.VISIBLE);

                    } else {
                        Snackbar.make(v, " Some network issue", Snackbar.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, error -> onNoLikeError(v, error)) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("uid", userId);
                    params.put("pid", posts.get(x).getPostId());
                    // NoLike, sent to the same address with the same uid and pid, removes the
                    // current user's like.
                    params.put("status", "NoLike");
                    Log.e("MyPost", "Posting params: " + params.toString());
                    return params;
                }
            };
            //Add Retry Policy into Request
            int socketTimeout = 60000;
            //60  seconds
            DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
            strReq.setRetryPolicy(policy);
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(strReq);
        }
    }

    // Add Comment Button
    private void openComments(int position, View v) {
        // Opens the comment screen for the post id alone, the same as the Comment item in the
        // options dialogs.
        String postId2 = posts.get(position).getPostId();
        Intent i = new Intent(activity, ViewAddComment_Activity.class);
        i.putExtra("postID", postId2);
        activity.startActivity(i);
    }

    // Share Button
    private void sharePost(int position, View v) {
        // Share arguments are the user id and post id, the same keys the options dialogs use.
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("postId", posts.get(position).getPostId());
        FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        ShareToBottomSheetDialog bottomSheetFragment = new ShareToBottomSheetDialog();
        bottomSheetFragment.setArguments(bundle);
        bottomSheetFragment.show(fragmentManager, bottomSheetFragment.getTag());
    }

    // Complaint Button
    private void sharePostTo(int position, View v) {
        // Same arguments as sharePost but opens the complaint sheet instead.
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("postId", posts.get(position).getPostId());
        FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        ShareToPostToBottomSheetDialog bottomSheetFragment = new ShareToPostToBottomSheetDialog();
        bottomSheetFragment.setArguments(bundle);
        bottomSheetFragment.show(fragmentManager, bottomSheetFragment.getTag());
    }

    // Add Bookmark
    private void addBookmark(PostViewHolder holder, int position, View v) {
        // Disabled so repeated taps do not queue duplicate save requests. The offline branch,
        // onBookmarkAdded and onBookmarkAddError enable it again.
        holder.bookmarkAdd.setEnabled(false);

        if (!ConnectivityReceiver.isNetworkConnected()) {
            Snackbar.make(v, " Please connect to internet", Snackbar.LENGTH_SHORT).show();
            holder.bookmarkAdd.setEnabled(true);
        } else {
            // url to save bookmark
            String URL = "https://server.example/fcm/fcm_chat/v1/add_bookmark";
            // The reply and error go to onBookmarkAdded and onBookmarkAddError, which both enable
            // the add button again.
            StringRequest strReq = new StringRequest(Request.Method.GET, URL + "?uid=" + userId + "&pid=" + posts.get(position).getPostId() + "&status=Save",
                    response -> onBookmarkAdded(holder, position, v, response), error -> onBookmarkAddError(holder, v, error)) {
                //  Request params
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("fds", "fdsfd");
                    Log.e("MyPost", "Posting params: " + params.toString());
                    return params;
                }
            };
            //Add Retry Policy into Request
            int socketTimeout1 = 60000;
            //60 seconds
            DefaultRetryPolicy policy1 = new DefaultRetryPolicy(socketTimeout1, 1, 1.0f);
            strReq.setRetryPolicy(policy1);
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(strReq);
        }
    }

    // Request callbacks
    private void onLikeError(View v, VolleyError error) {
        // Shows a retry message; the buttons are unchanged, so the post still shows as not liked.
        Snackbar.make(v, " Please try again.. ", Snackbar.LENGTH_SHORT).show();
        Log.e("MyPost", "Error: " + error.getMessage());
    }

    /**
     * Same message for a failed unlike request; the post still shows as liked.
     */
    private void onNoLikeError(View v, VolleyError error) {
        Snackbar.make(v, " Please try again.. ", Snackbar.LENGTH_SHORT).show();
        Log.e("MyPost", "Error: " + error.getMessage());
    }

    /**
     * Success marks the post "Yes" and swaps to the clear button; an "error" reply or a body that
     * cannot be parsed keeps the add button showing.
     */
    private void onBookmarkAdded(PostViewHolder holder, int position, View v, String response) {
        Log.e("response>>", response);
        try {
            JSONObject jObj = new JSONObject(response);
            // Enabled before the result is checked so the button is usable after both success and
            // an "error" reply.
            holder.bookmarkAdd.setEnabled(true);
            if (!jObj.optBoolean("error")) {

                posts.get(position).setBookmark("Yes");
                holder.bookmarkAdd.setVisibility(View.GONE);
                holder.bookmarkClear.setVisibility(View.VISIBLE);
                Snackbar.make(v, " Your Bookmark saved..!", Snackbar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(v, " Some network issue", Snackbar.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Parse failures also re-enable the button and ask the user to try again.
            holder.bookmarkAdd.setEnabled(true);
            Snackbar.make(v, " Please try again.. ", Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Network failure, or a timeout after the one retry: the add button is enabled again so the
     * user can tap once more.
     */
    private void onBookmarkAddError(PostViewHolder holder, View v, VolleyError error) {
        holder.bookmarkAdd.setEnabled(true);
        Snackbar.make(v, " Please try again.. ", Snackbar.LENGTH_SHORT).show();
        Log.e("MyPost", "Error: " + error.getMessage());
    }

    /*   * Bookmark Remove
     * */
    private void onBookmarkRemoved(PostViewHolder holder, int position, View v, String response) {
        // Mirror of onBookmarkAdded for removal; the clear button is enabled again in each path.
        Log.e("response>>", response);
        try {
            JSONObject jObj = new JSONObject(response);
            holder.bookmarkClear.setEnabled(true);
            if (!jObj.optBoolean("error")) {
                // Storing "No" makes a later bind show the add button again.
                posts.get(position).setBookmark("No");
                holder.bookmarkAdd.setVisibility(View.VISIBLE);
                holder.bookmarkClear.setVisibility(View.GONE);
            } else {
                Snackbar.make(v, " Some network issue", Snackbar.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            holder.bookmarkClear.setEnabled(true);
            Snackbar.make(v, " Please try again.. ", Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Re-enables the clear button after a network failure or a timeout on the retry.
     */
    private void onBookmarkRemoveError(PostViewHolder holder, View v, VolleyError error) {
        holder.bookmarkClear.setEnabled(true);
        Snackbar.make(v, " Please try again.. ", Snackbar.LENGTH_SHORT).show();
        Log.e("MyPost", "Error: " + error.getMessage());
    }

    /**
     * Same steps as onBookmarkSaved, used by the owner's options dialog.
     */
    private void onBookmarkSavedFromMenu(PostViewHolder holder, int position, View v, String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            holder.bookmarkAdd.setEnabled(true);
            if (!jObj.optBoolean("error")) {

                posts.get(position).setBookmark("Yes");
                holder.bookmarkAdd.setVisibility(View.GONE);
                holder.bookmarkClear.setVisibility(View.VISIBLE);
                Snackbar.make(v, " Your Bookmark saved..!", Snackbar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(v, " Some network issue", Snackbar.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the owner options dialog and shows a retry message.
     */
    private void onBookmarkMenuError(DialogInterface dialog, View v, VolleyError error) {
        dialog.dismiss();
        Snackbar.make(v, " Please try again.. ", Snackbar.LENGTH_SHORT).show();
        Log.e("MyPost", "Error: " + error.getMessage());
    }

    /**
     * Delete reply: success removes the post at x from posts, which with no active filter is the
     * same list object as allPosts.
     */
    private void onPostDeleted(int x, View v, String response) {
        Log.e("MyPost", "Delete response>> " + response);
        try {
            JSONObject jObj = new JSONObject(response);
            if (!jObj.optBoolean("error")) {
                // Removing before the notify calls keeps the adapter's count in step with what
                // RecyclerView is told.
                posts.remove(x);
                notifyItemRemoved(x);
                // Rebinds the rows from x onward so their handlers capture the shifted positions;
                // with 5 posts, deleting index 2 leaves 4, and the rows now at indexes 2 and 3,
                // formerly 3 and 4, get new positions.
                notifyItemRangeChanged(x, posts.size());
            } else {
                Snackbar.make(v, " Some network issue", Snackbar.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
