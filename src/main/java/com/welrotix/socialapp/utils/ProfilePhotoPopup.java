/*
 * Shows a profile photo full-screen in a PopupWindow as a zoomable image over a blurred copy of
 * itself. When the layout is popup_profile_photo_full, it also adds like/unlike, view count and
 * comment controls backed by Volley requests. The constructor wires the views, and its
 * add_view_profile request fills counts and initial comments through loadProfileInfo. Posting a
 * comment goes through postComment, whose reply loadComments turns into the last two comments. The
 * static status_for picks, each time a request or dialog is built, whether the target profile is
 * the signed-in user or ClientHolder.client. refreshComments applies comment data left in the
 * other two statics.
 */
package com.welrotix.socialapp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.model.comment.CommentItem;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.welrotix.socialapp.R;
import com.welrotix.socialapp.main_package.timeline.BottomDialog_viewallLike;
import com.welrotix.socialapp.main_package.timeline.BottomDialog_viewallViews;
import com.welrotix.socialapp.main_package.timeline.adapter.RecentCommentsAdapter;
import com.welrotix.socialapp.main_package.timeline.chat.ClientHolder;
import com.welrotix.socialapp.main_package.timeline.comment.ViewAddComment_Activity;
import com.welrotix.socialapp.receiver.ConnectivityReceiver;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds view references only when built with the full layout; with any other layout the social
 * fields stay null and only the photo, loader and close button are used.
 */
public class ProfilePhotoPopup extends PopupWindow {

    /**
     * resId selects the layout, root_timeline anchors the popup, and bitmap, when non-null, is
     * shown directly instead of downloading photoUrl.
     */
    public ProfilePhotoPopup(Context context, int resId, View root_timeline, String photoUrl, Bitmap bitmap) {

        // The layout is inflated with no parent and the window is sized MATCH_PARENT in both
        // directions, so the popup covers the whole screen.
        super(((LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE))
                .inflate(resId, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // setElevation exists only from API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 21) {
            setElevation(5.0f);
        }
        this.context = context;
        // All findViewById calls below search this inflated layout, so every id used must exist in
        // it; ib_close is needed by every layout because its listener is set unconditionally.
        ContentView = this.getContentView();
        ImageButton btnClose = ContentView.findViewById(R.id.ib_close);

        setOutsideTouchable(true);

        // The signed-in user's id is sent as uid in every request and becomes the target profile
        // id when status_for is true; a stored user is required here.
        USERID = AppController.getInstance().getPrefManager().getUser().getUserId();

        // Only the full layout carries the like, view and comment controls, so all of the wiring
        // below is limited to it.
        if (resId == R.layout.popup_profile_photo_full) {

            unlikeButton = ContentView.findViewById(R.id.p_addlikeno);
            likeButton = ContentView.findViewById(R.id.p_addlikeyes);
            totalLikesText = ContentView.findViewById(R.id.p_totallikes);
            viewAllCommentsText = ContentView.findViewById(R.id.p_viewall_comment);
            totalViewsText = ContentView.findViewById(R.id.p_totalviews);
            likeDetailsLayout = ContentView.findViewById(R.id.llLikeDetails);
            commentInput = ContentView.findViewById(R.id.ed_comment);
            postCommentButton = ContentView.findViewById(R.id.ivPostComment);
            commentsList = ContentView.findViewById(R.id.comments_lv);
            comments = new ArrayList<>();
            // The adapter is given the same list object that loadComments and loadProfileInfo
            // fill, so the list is only ever cleared or appended to and never reassigned, or the
            // adapter would stop seeing updates.
            commentAdapter = new RecentCommentsAdapter(ProfilePhotoPopup.this.context, comments);
            commentsList.setLayoutManager(new LinearLayoutManager(ProfilePhotoPopup.this.context));
            commentsList.setHasFixedSize(true);
            commentsList.setAdapter(commentAdapter);


            // Validates the typed comment and sends it for the profile chosen by status_for.
            postCommentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button is disabled to block double posting; every exit path turns it
                    // back on: empty text, no network, the request's error listener, and
                    // loadComments on a reply.
                    postCommentButton.setEnabled(false);
                    String userCommentText = commentInput.getText().toString();
                    // Only an empty string is refused; text made only of spaces is still posted.
                    if (userCommentText.isEmpty()) {
                        postCommentButton.setEnabled(true);
                        Toast.makeText(context, "Write any thing !", Toast.LENGTH_LONG).show();
                        return;
                    }

                    Log.e("ivPostComment>>", userCommentText);

                    if (ConnectivityReceiver.isNetworkConnected()) {

                        // With status_for true the comment goes on the user's own profile,
                        // otherwise on the profile of ClientHolder.client.
                        if (status_for) postComment(USERID, userCommentText);
                        else postComment(ClientHolder.client.getProfileId(), userCommentText);

                    } else {
                        postCommentButton.setEnabled(true);
                        Toast.makeText(context, "Please connect to internet", Toast.LENGTH_LONG).show();
                    }

                }
            });

            // Sends AddLike and, on success, shows the returned count and swaps to the unlike
            // button.
            likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (!ConnectivityReceiver.isNetworkConnected())
                        Toast.makeText(context, "Please connect to internet", Toast.LENGTH_LONG).show();
                    else {
                        Request<String> strReq = new StringRequest(Request.Method.POST,
                                "https://api.example/fcm/fcm_chat/v1/add_like_profile", response -> {
                            Log.e("response>>", response);
                            try {
                                JSONObject jObj = new JSONObject(response);
                                // optBoolean returns false when "error" is missing, so a reply
                                // without that key is handled as success.
                                if (!jObj.optBoolean("error")) {
                                    String msg = jObj.getString("message");
                                    // The message must hold at least two comma-separated fields;
                                    // the second is the new like count, so a message "x,5" shows
                                    // "5 Like".
                                    String[] msgString = msg.split(",");

                                    totalLikesText.setVisibility(View.VISIBLE);
                                    // Kept so the likes dialog opened from totalLikesText receives
                                    // the latest count.
                                    str_likes_profile = msgString[1] + "";
                                    String likeT = msgString[1] + " Like";
                                    totalLikesText.setText(likeT);
                                    likeButton.setVisibility(View.GONE);
                                    unlikeButton.setVisibility(View.VISIBLE);

                                } else {
                                    Toast.makeText(context, "Some network issue", Toast.LENGTH_LONG).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }, error -> {
                            Toast.makeText(context, "Please try again..", Toast.LENGTH_LONG).show();
                            Log.e("TAG", "Error: " + error.getMessage());
                        }) {

                            @Override
                            protected Map<String, String> getParams() {

                                // here come's our parameters that may change depending on what we want to do
                                Map<String, String> params = new HashMap<String, String>();
                                // Both like handlers post to the same endpoint with uid as the
                                // viewer and pid as the profile; only the status value differs.
                                params.put("uid", USERID);
                                params.put("pid", status_for ? USERID : ClientHolder.client.getProfileId());
                                params.put("status", "AddLike");

                                Log.e("TAG", "Posting params: " + params.toString());

                                return params;
                            }

                        };

                        // 60 s timeout with one retry; with backoff multiplier 1 Volley doubles
                        // the timeout, so the retry waits up to 120 s before the error listener
                        // runs.
                        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
                        AppController.getInstance().addToRequestQueue(strReq);
                    }


                }
            });

            // Sends NoLike and, on success, updates the count and swaps back to the like button.
            unlikeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (!ConnectivityReceiver.isNetworkConnected())
                        Toast.makeText(context, "Please connect to internet", Toast.LENGTH_LONG).show();
                    else {

                        Request<String> strReq = new StringRequest(Request.Method.POST,
                                "https://api.example/fcm/fcm_chat/v1/add_like_profile", new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {
                                Log.e("response>>", response);
                                try {
                                    JSONObject jObj = new JSONObject(response);

                                    if (!jObj.optBoolean("error")) {
                                        String msg = jObj.getString("message");

                                        String[] msgString = msg.split(",");
                                        str_likes_profile = msgString[1] + "";
                                        // A count of "0" hides the label, so "x,0" hides it while
                                        // "x,3" shows "3 Like".
                                        if (msgString[1].equals("0"))
                                            totalLikesText.setVisibility(View.GONE);
                                        else {
                                            totalLikesText.setVisibility(View.VISIBLE);
                                            String likeT = msgString[1] + " Like";
                                            totalLikesText.setText(likeT);
                                        }
                                        unlikeButton.setVisibility(View.GONE);
                                        likeButton.setVisibility(View.VISIBLE);

                                    } else {
                                        Toast.makeText(context, "Some network issue", Toast.LENGTH_LONG).show();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(context, "Please try again..", Toast.LENGTH_LONG).show();
                                Log.e("TAG", "Error: " + error.getMessage());
                            }
                        }) {

                            @Override
                            protected Map<String, String> getParams() {

                                // here come's our parameters that may change depending on what we want to do
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("uid", USERID);
                                params.put("pid", status_for ? USERID : ClientHolder.client.getProfileId());
                                params.put("status", "NoLike");

                                Log.e("TAG", "Posting params: " + params.toString());

                                return params;
                            }

                        };

                        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
                        AppController.getInstance().addToRequestQueue(strReq);
                    }
                }
            });

// start profile info



            if (!ConnectivityReceiver.isNetworkConnected())
                Toast.makeText(context, "Please connect to internet", Toast.LENGTH_LONG).show();
            else {
                // Runs once during construction: the request records a view of the profile, and
                // its reply fills counts, like state and first comments. Offline, the controls
                // keep their layout defaults.
                Request<String> strReq = new StringRequest(Request.Method.POST,
                        "https://api.example/fcm/fcm_chat/v1/add_view_profile", response -> loadProfileInfo(response), error -> {
                    Toast.makeText(context, "Please try again..", Toast.LENGTH_LONG).show();
                    Log.e("TAG", "Error: " + error.getMessage());
                }) {

                    @Override
                    protected Map<String, String> getParams() {

                        // here come's our parameters that may change depending on what we want to do
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("uid", USERID);
                        params.put("pid", status_for ? USERID : ClientHolder.client.getProfileId());

                        // status_for is logged because it alone decides which profile id is sent
                        // as pid.
                        Log.e("TAG", "Posting params: " + params.toString() + " " + status_for);

                        return params;
                    }

                };

                strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
                AppController.getInstance().addToRequestQueue(strReq);
            }






            // Opens the viewers bottom sheet; str_total_view stays "" until loadProfileInfo has
            // run.
            totalViewsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle args = new Bundle();
                    args.putString("postId", status_for ? USERID : ClientHolder.client.getProfileId());
                    args.putString("totalViews", str_total_view);
                    args.putString("USERID", USERID);
                    args.putString("PROFILE", "");
                    // The cast requires the popup's context to be a FragmentActivity, otherwise a
                    // ClassCastException is thrown on click.
                    androidx.fragment.app.FragmentManager fm = ((androidx.fragment.app.FragmentActivity) context).getSupportFragmentManager();
                    BottomDialog_viewallViews viewallFragment = new BottomDialog_viewallViews();
                    viewallFragment.setArguments(args);
                    viewallFragment.show(fm, viewallFragment.getTag());
                }
            });

            // Opens the likers bottom sheet with the last known like count, which both like
            // handlers and loadProfileInfo keep current.
            totalLikesText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Bundle args = new Bundle();
                    args.putString("postId", status_for ? USERID : ClientHolder.client.getProfileId());
                    args.putString("totallike", str_likes_profile);
                    args.putString("USERID", USERID);
                    args.putString("PROFILE", "");
                    androidx.fragment.app.FragmentManager fm = ((androidx.fragment.app.FragmentActivity) context).getSupportFragmentManager();
                    BottomDialog_viewallLike viewallFragmentLike = new BottomDialog_viewallLike();
                    viewallFragmentLike.setArguments(args);
                    viewallFragmentLike.show(fm, viewallFragmentLike.getTag());

                }
            });

            // Opens the full comment screen for the profile, using the profile id as the post id.
            viewAllCommentsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent j = new Intent(context, ViewAddComment_Activity.class);
                    j.putExtra("postID", status_for ? USERID : ClientHolder.client.getProfileId());
                    j.putExtra("PROFILE_COMMENT", "");// for profile photo
                    context.startActivity(j);
                }
            });


        } else {
            Log.e("inside else", "else");
        }

        // A focusable popup takes input focus, which the comment EditText needs to receive typing
        // and the soft keyboard.
        this.setFocusable(true);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close the window when clicked
                dismiss();
            }
        });


        // image bg
        photoView = ContentView.findViewById(R.id.image);
        progressBar = ContentView.findViewById(R.id.loading);

        // Lets the user pinch-zoom up to six times the fitted size.
        photoView.setMaximumScale(6);


        // The photo's parent gets the blurred background, so the area around the fitted image is
        // filled.
        photoContainer = (ViewGroup) photoView.getParent();

        Log.e("photofullu>>", "1");

        // A ready bitmap is displayed at once with no network load and no spinner.
        if (bitmap != null) {
            Log.e("photofullu>>", "2");

            progressBar.setVisibility(View.GONE);
            Log.e("photofullu>>", "10");
            // The bitmap is scaled to 50×50 before StackBlur.blur, so the blur works on 2,500
            // pixels; the small result is stretched as the container background.
            Bitmap myBlurredImage = StackBlur.blur(Bitmap.createScaledBitmap(bitmap, 50, 50, true));
            final BitmapDrawable ob = new BitmapDrawable(context.getResources(), myBlurredImage);
            photoContainer.setBackground(ob);
            photoView.setImageBitmap(bitmap);

        } else {

            Log.e("photofullu>>", "3");
            // The spinner stays visible until Glide reports success or failure.
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);

            // Glide downloads photoUrl as a Bitmap into photoView, and its listener builds the
            // same blurred background from the downloaded image.
            RequestBuilder<Bitmap> bitmapRequestBuilder = Glide.with(context).asBitmap().load(photoUrl);
            bitmapRequestBuilder.listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    // On failure the spinner stops animating and turns light gray to mark the
                    // failed load; returning false leaves Glide's normal failure handling in
                    // place.
                    progressBar.setIndeterminate(false);
                    progressBar.setBackgroundColor(Color.LTGRAY);
                    return false;
                }

                @Override
                public boolean onResourceReady(final Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    // Returning false lets Glide still put the bitmap into photoView after the
                    // background is set.
                    progressBar.setVisibility(View.GONE);
                    Bitmap myBlurredImage = StackBlur.blur(Bitmap.createScaledBitmap(resource, 50, 50, true));
                    photoContainer.setBackground(new BitmapDrawable(context.getResources(), myBlurredImage));

                    return false;
                }
            }).diskCacheStrategy(DiskCacheStrategy.ALL).into(photoView);
            // The popup is shown centered over root_timeline in this branch, while the image is
            // still loading.
            showAtLocation(root_timeline, Gravity.CENTER, 0, 0);
        }

    }

    /**
     * Handles the add_comment_profile reply: hides the keyboard, clears the input, re-enables
     * posting, updates the "View all" label and replaces the list with the last two comments.
     */
    private void loadComments(String response) {
        try {
            Log.e("loadPostComments>>", response);
            // Keyboard and input errors are swallowed so that the button is re-enabled and the
            // reply is parsed regardless.
            try {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
                commentInput.setText("");
            } catch (Exception ex) {
            }

            postCommentButton.setEnabled(true);
            JSONObject jsonObject = new JSONObject(response);
            commentCount = jsonObject.getString("tot_comment");
            // A total of "0" (spaces and case ignored) hides the "View all" link; any other value
            // is shown, e.g. "7" gives "View all 7 comments".
            if (commentCount.trim().equalsIgnoreCase("0")) {
                viewAllCommentsText.setVisibility(View.GONE);
            } else {
                String viewAllComment = "View all " + commentCount + " comments";
                viewAllCommentsText.setText(viewAllComment);
                viewAllCommentsText.setVisibility(View.VISIBLE);
            }
            // Reading the field as a string and reparsing it accepts both a JSON array and a
            // string that holds array text.
            JSONArray jsonArrayComment = new JSONArray(jsonObject.getString("comment"));
            final int res_length = jsonArrayComment.length();
            int startPoint = 0;
            // Only the last two entries are kept: with 5 comments startPoint is 3, so indices 3
            // and 4 are shown; with 2 or fewer, all are shown.
            if (res_length > 2) {
                startPoint = res_length - 2;
            }
            Log.e("TAG", "startPoint " + startPoint + " res_length " + res_length);
            // The list is cleared first, so it shows only the new slice instead of growing on each
            // post.
            comments.clear();

            for (int i = startPoint; i < res_length; i++) {

                CommentItem recentCommentItem = new CommentItem();

                JSONObject comment_Object = (JSONObject) jsonArrayComment.get(i);
                recentCommentItem.setCommentId(comment_Object.getString("comment_id"));
                recentCommentItem.setPostId(comment_Object.getString("post_id"));
                String comment = comment_Object.getString("comment");
                // Only %20 is turned back into spaces; other percent escapes stay as sent.
                if (comment.contains("%20")) {
                    comment = comment.replaceAll("%20", " ");
                }
                recentCommentItem.setComment(comment);
                recentCommentItem.setCommentTime(comment_Object.getString("comment_time"));
                recentCommentItem.setTotalLikes(comment_Object.getString("tot_like"));
                recentCommentItem.setUserName(comment_Object.getString("user_name"));
                recentCommentItem.setUserPic(comment_Object.getString("user_pic"));
                recentCommentItem.setLiked(comment_Object.getString("iLiked"));

                // Subcomments use the same string-then-reparse step; an empty array leaves an
                // empty list on the parent.
                JSONArray jsonArraySubcomment = new JSONArray(comment_Object.getString("subcomment"));
                int l = jsonArraySubcomment.length();
                ArrayList<CommentItem> subcomments = new ArrayList<>();
                if (l > 0) {

                    for (int ii = 0; ii < l; ii++) {
                        CommentItem recentSubcommentItem = new CommentItem();
                        JSONObject subcomment_Object = (JSONObject) jsonArraySubcomment.get(ii);
                        recentSubcommentItem.setCommentId(subcomment_Object.getString("subcomment_id"));
                        recentSubcommentItem.setPostId(subcomment_Object.getString("subpost_id"));
                        recentSubcommentItem.setComment(subcomment_Object.getString("subcomment"));
                        recentSubcommentItem.setCommentTime(subcomment_Object.getString("subcomment_time"));
                        recentSubcommentItem.setTotalLikes(subcomment_Object.getString("subtot_like"));
                        recentSubcommentItem.setLiked(comment_Object.getString("iLiked"));
                        recentSubcommentItem.setUserName(subcomment_Object.getString("subuser_name"));
                        recentSubcommentItem.setUserPic(subcomment_Object.getString("subuser_pic"));
                        subcomments.add(recentSubcommentItem);
                    }
                }

                recentCommentItem.setSubcomments(subcomments);
                comments.add(recentCommentItem);
            }
            // The adapter shares the comments list, so a single notify shows the whole new slice.
            commentAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Handles the add_view_profile reply: reveals the like row, sets like state and counts, and
     * appends any comments sent in get_respo.
     */
    private void loadProfileInfo(String response) {
        Log.e("response>>", response);
        try {
            JSONObject jObj = new JSONObject(response);

            if (!jObj.optBoolean("error")) {

                likeDetailsLayout.setVisibility(View.VISIBLE);

                // getInt also accepts a numeric string, and the value is stored as text for the
                // likes dialog.
                str_likes_profile = jObj.getInt("LikeCount") + "";
                if (jObj.getInt("LikeCount") > 0) {
                    totalLikesText.setVisibility(View.VISIBLE);
                    totalLikesText.setText(jObj.getString("LikeCount") + " Like");
                } else {
                    totalLikesText.setVisibility(View.GONE);
                }

                // SelfLike picks the visible button, so a user who already liked sees unlike.
                if (jObj.optBoolean("SelfLike")) {
                    likeButton.setVisibility(View.GONE);
                    unlikeButton.setVisibility(View.VISIBLE);
                } else {
                    likeButton.setVisibility(View.VISIBLE);
                    unlikeButton.setVisibility(View.GONE);
                }


                // A comment count of 0 hides the "View all" link; e.g. 4 shows "View all 4
                // comments".
                if (jObj.getInt("CommentCount") > 0) {
                    viewAllCommentsText.setText("View all " + jObj.getInt("CommentCount") + " comments");
                    viewAllCommentsText.setVisibility(View.VISIBLE);
                } else {
                    viewAllCommentsText.setVisibility(View.GONE);
                }


                // The view count is kept for the viewers dialog even when it is 0 and the label is
                // hidden.
                str_total_view = jObj.getInt("ViewCount") + "";
                if (jObj.getInt("ViewCount") > 0) {
                    totalViewsText.setText(jObj.getInt("ViewCount") + "  Views");
                } else {
                    totalViewsText.setVisibility(View.GONE);
                }

                // get_respo and its comment array are optional; without them the list stays empty.
                if (jObj.has("get_respo") && jObj.getJSONObject("get_respo").has("comment")) {
                    // Every comment in this array is appended, with no two-item limit as in
                    // loadComments and no clearing, since the list is empty when the constructor's
                    // request returns.
                    JSONArray jsonArrayComment = jObj.getJSONObject("get_respo").getJSONArray("comment");
                    int res_length = jsonArrayComment.length();

                    for (int i = 0; i < res_length; i++) {

                        CommentItem recentCommentItem = new CommentItem();

                        JSONObject comment_Object = (JSONObject) jsonArrayComment.get(i);
                        recentCommentItem.setCommentId(comment_Object.getString("comment_id"));
                        recentCommentItem.setPostId(comment_Object.getString("post_id"));
                        String comment = comment_Object.getString("comment");
                        if (comment.contains("%20")) {
                            comment = comment.replaceAll("%20", " ");
                        }
                        recentCommentItem.setComment(comment);
                        recentCommentItem.setCommentTime(comment_Object.getString("comment_time"));
                        recentCommentItem.setTotalLikes(comment_Object.getString("tot_like"));
                        recentCommentItem.setUserName(comment_Object.getString("user_name"));
                        recentCommentItem.setUserPic(comment_Object.getString("user_pic"));
                        recentCommentItem.setLiked(comment_Object.getString("iLiked"));

                        // Subcomments arrive as array text inside each comment and are parsed the
                        // same way as in loadComments.
                        JSONArray jsonArraySubcomment = new JSONArray(comment_Object.getString("subcomment"));
                        int l = jsonArraySubcomment.length();
                        ArrayList<CommentItem> subcomments = new ArrayList<>();
                        if (l > 0) {

                            for (int ii = 0; ii < l; ii++) {
                                CommentItem recentSubcommentItem = new CommentItem();
                                JSONObject subcomment_Object = (JSONObject) jsonArraySubcomment.get(ii);
                                recentSubcommentItem.setCommentId(subcomment_Object.getString("subcomment_id"));
                                recentSubcommentItem.setPostId(subcomment_Object.getString("subpost_id"));
                                recentSubcommentItem.setComment(subcomment_Object.getString("subcomment"));
                                recentSubcommentItem.setCommentTime(subcomment_Object.getString("subcomment_time"));
                                recentSubcommentItem.setTotalLikes(subcomment_Object.getString("subtot_like"));
                                recentSubcommentItem.setLiked(comment_Object.getString("iLiked"));
                                recentSubcommentItem.setUserName(subcomment_Object.getString("subuser_name"));
                                recentSubcommentItem.setUserPic(subcomment_Object.getString("subuser_pic"));
                                subcomments.add(recentSubcommentItem);
                            }
                        }

                        recentCommentItem.setSubcomments(subcomments);
                        comments.add(recentCommentItem);
                        // The adapter is notified after each appended comment, so the list grows
                        // one item at a time.
                        commentAdapter.notifyDataSetChanged();
                    }
                }

            } else {
                // A reply flagged as an error leaves counts and buttons as the layout left them.
                Toast.makeText(context, "Some network issue", Toast.LENGTH_LONG).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Applies comment data placed in the static totalCommentUpdated and recentCommentsUpdated,
     * then resets both so a second call changes nothing until they are set again.
     */
    public void refreshComments() {
        if (!totalCommentUpdated.trim().equalsIgnoreCase("0")) {
            String viewAllComment = "View all " + totalCommentUpdated + " comments";
            viewAllCommentsText.setText(viewAllComment);
            viewAllCommentsText.setVisibility(View.VISIBLE);
        }
        if (recentCommentsUpdated.size() > 0) {
            // comments and commentAdapter exist only for the full layout, so this check skips
            // popups built from other layouts.
            if (comments != null && commentAdapter != null) {
                comments.clear();
                comments.addAll(recentCommentsUpdated);
                commentAdapter.notifyDataSetChanged();
            }
        }
        totalCommentUpdated = "0";
        // A new list is assigned instead of clearing the old one, so the list object that was
        // assigned before stays intact for any holder.
        recentCommentsUpdated = new ArrayList<>();
    }
    /**
     * Posts a comment on the profile given by postID as a GET with all values in the query string;
     * the reply goes to loadComments.
     */
    private void postComment(String postID, String commentText) {
        // percent-encode the comment so it stays a single query value
        commentText = Uri.encode(commentText);
        // postID and USERID are appended unencoded; with comment "nice pic" the last parameter
        // becomes comment=nice%20pic, which loadComments turns back into a space.
        String url = "https://api.example/fcm/fcm_chat/v1/add_comment_profile"
                + "?pid=" + postID + "&uid=" + USERID + "&data=insert&start=0&limit=10&comment=" + commentText;
        Log.e("URLTO>>", url);
        Request<String> strReq_post_comment = new StringRequest(Request.Method.GET,
                url, response -> loadComments(response), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                postCommentButton.setEnabled(true);
                Log.e("", "Error: " + error.getMessage());
                Toast.makeText(ProfilePhotoPopup.this.context, "Slow Internet !", Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // here come's our parameters that may change depending on what we want to do
                Map<String, String> params = new HashMap<String, String>();
                params.put("dsfd", "ndfngf");
                return params;
            }

        };

        // 20 s timeout and no retry, so a slow insert is tried once and then reported by the error
        // listener as "Slow Internet !".
        strReq_post_comment.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));

        AppController.getInstance().addToRequestQueue(strReq_post_comment);

    }


    /**
     * Used for toasts, resources, Glide, the fragment manager and starting the comments activity.
     */
    private Context context;
    private View ContentView;
    private PhotoView photoView;
    private ProgressBar progressBar;
    private ViewGroup photoContainer;


    /**
     * These views are null unless the popup was built with popup_profile_photo_full.
     */
    private ImageView likeButton, unlikeButton, postCommentButton;
    private EditText commentInput;
    private TextView totalLikesText, viewAllCommentsText, totalViewsText;
    private LinearLayout likeDetailsLayout;

    private RecentCommentsAdapter commentAdapter;
    private RecyclerView commentsList;

    /**
     * Shared with commentAdapter; it is emptied or appended to in place and never reassigned after
     * construction.
     */
    private ArrayList<CommentItem> comments;

    /**
     * The two counts stay "" until the server replies and are handed to the bottom-sheet dialogs
     * as text.
     */
    String str_likes_profile = "", str_total_view = "", USERID = "";
    /**
     * Static, so shared by every popup instance; refreshComments reads them and then resets them
     * to "0" and an empty list.
     */
    public static String totalCommentUpdated = "0";
    public static ArrayList<CommentItem> recentCommentsUpdated = new ArrayList<>();
    /**
     * Static and read each time a request or dialog is built, so changing it while a popup is open
     * changes which profile later actions target.
     */
    public static boolean status_for = false;


    /**
     * Written by loadComments from tot_comment.
     */
    private String commentCount = "0";

}
