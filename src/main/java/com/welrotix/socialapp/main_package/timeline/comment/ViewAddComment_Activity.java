/*
 * Lists, posts, pages and deletes the comments of one post. loadComments builds a GET URL to the
 * post or profile comment endpoint with action "show" or "insert". Volley's callback parses the
 * JSON into CommentItems, each with nested sub-comments, and feeds them to the adapter. The
 * comments list, the paging strings and the loadingMore flag are shared by the click, scroll, load
 * and delete paths. Results are also written to static fields of ProfilePhotoPopup and
 * Home_Fragment. onResume registers a local broadcast receiver that onPause unregisters.
 */
package com.welrotix.socialapp.main_package.timeline.comment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.model.comment.CommentItem;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.welrotix.socialapp.R;
import com.welrotix.socialapp.main_package.timeline.Home_Fragment;
import com.welrotix.socialapp.main_package.timeline.adapter.CommentAdapter;
import com.welrotix.socialapp.main_package.timeline.chat.ChatHelper;
import com.welrotix.socialapp.receiver.ConnectivityReceiver;
import com.welrotix.socialapp.utils.AppController;
import com.welrotix.socialapp.utils.ProfilePhotoPopup;
import com.google.android.material.snackbar.Snackbar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewAddComment_Activity extends AppCompatActivity implements CommentAdapter.DeleteListener {
    /**
     * Backs the adapter directly. Page loads append to it, an insert response clears it and
     * rebuilds it, and a delete removes one entry by identity.
     */
    private ArrayList<CommentItem> comments;

    private BroadcastReceiver commentReceiver;
    private String postId;
    private EditText commentInput;
    /**
     * Paging values are kept as strings because they go straight into the URL. totalComments is
     * parsed with Integer.valueOf in the scroll listener, so it must always hold a number string.
     * commentLimit asks for 10 comments per request.
     */
    private String startOffset="0",commentLimit="10",totalComments="0",userId;
    /**
     * Stays null until the first post tap, so the first load takes the "show" URL form without uid
     * or comment. After a tap it keeps the last typed text, which the scroll listener also passes
     * on.
     */
    private String commentText = null;
    private ProgressBar progressBar;

    private CommentAdapter commentAdapter;
    private ImageView postCommentButton;
    /**
     * Set when a scroll-triggered page request starts and cleared in both the response and the
     * error callback, so scrolling starts at most one page request at a time.
     */
    private boolean loadingMore = false;

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    private void initViews() {
        commentInput = (EditText) findViewById(R.id.ed_comment);
        progressBar = (ProgressBar) findViewById(R.id.progressBar_c);
        postCommentButton = (ImageView) findViewById(R.id.ivPostComment);

        postCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before any request. It is enabled again on empty text, when there is no
                // network, or in either callback of loadComments.
                postCommentButton.setEnabled(false);
                commentText = commentInput.getText().toString();
                if(commentInput.getText().toString().isEmpty()){
                    Snackbar.make(v,"Write any thing !", Snackbar.LENGTH_LONG).show();
                    postCommentButton.setEnabled(true);
                }else{
                    Log.e("ivPostComment>>",commentText);
                       if(ConnectivityReceiver.isNetworkConnected()) {
                            loadComments(postId,"insert",startOffset,commentText);
                       }else {
                           Snackbar.make(v,  " Please connect to internet ", Snackbar.LENGTH_LONG).show();
                           postCommentButton.setEnabled(true);
                       }
                    }
            }
        });

        RecyclerView recyclerView_comments = (RecyclerView) findViewById(R.id.comments_lv);
        comments = new ArrayList<CommentItem>();

        commentAdapter = new CommentAdapter(this, comments, this);
        recyclerView_comments.setLayoutManager(new LinearLayoutManager(this));
        recyclerView_comments.setHasFixedSize(true);
        recyclerView_comments.setAdapter(commentAdapter);

        recyclerView_comments.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A positive dy means the content moved downward.
                if(dy > 0 )  // it checks the vertical scroll direction only down
                {
                    // FOCUS_DOWN is a positive constant, which canScrollVertically treats as the
                    // downward direction, so this is true only at the bottom of the list.
                    if(!recyclerView.canScrollVertically(View.FOCUS_DOWN) && !loadingMore)
                    {
                        int tot_value = Integer.valueOf(totalComments.trim());
                        // Example: totalComments "25" with 10 loaded sets startOffset to "10", and
                        // the request asks for 10 comments from index 10. With 25 loaded, the
                        // snackbar shows instead.
                        if (tot_value > comments.size()) {
                            startOffset = comments.size()+"";
                            loadingMore = true;
                            loadComments(postId,"show",startOffset,commentText);
                        } else {
                            Snackbar.make(findViewById(android.R.id.content), "No more Comment !", Snackbar.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });
    }


    private void loadComments(final String pageId, final String action, String offset, final String commentText) {

        // Default endpoint; the PROFILE_COMMENT intent extra switches to the profile comment
        // endpoint, both here and in how the response is stored.
        String url = "https://backend.example/fcm/fcm_chat/v1/add_view_comment";

        if (getIntent() != null) {
            if (getIntent().hasExtra("PROFILE_COMMENT")) {
                url = "https://backend.example/fcm/fcm_chat/v1/add_comment_profile";
            }
        }

        // Example: pid "42", action "show", offset "0" gives "?pid=42&data=show&start=0&limit=10".
        if(commentText == null){
         url = url + "?pid=" + pageId + "&data=" + action + "&start=" + offset + "&limit=" + commentLimit;
        }else{
            String encoded_comment;
            try {
                // URLEncoder turns spaces into '+', which is replaced by %20. For example, "hi
                // there" becomes "hi%20there". Parsed comments turn %20 back into spaces further
                // down.
                encoded_comment = URLEncoder.encode(commentText, "UTF-8").replace("+", "%20");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            url = url + "?pid=" + pageId + "&uid=" + userId + "&data=" + action + "&start=" + offset + "&limit=" + commentLimit+ "&comment=" + encoded_comment;
        }
        Log.e("URLTO>>",url);

        StringRequest strReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response1) {
                progressBar.setVisibility(View.GONE);
                loadingMore = false;
                try {
                    Log.e("loadPostComments>>",response1);

                    // Hides the keyboard and clears the input. getCurrentFocus can return null,
                    // and any exception there is swallowed, which also skips the clearing. The
                    // list is then emptied because this response is rebuilt into it from scratch.
                    if (action.equals("insert")) {
                        try {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                            commentInput.setText("");
                        } catch (Exception ex) {
                        }
                        comments.clear();
                    }
                    postCommentButton.setEnabled(true);
                    JSONObject jsonObject = new JSONObject(response1);
                    // The server's total drives the paging check in the scroll listener; for
                    // profile comments it is also copied into the static ProfilePhotoPopup field.
                    totalComments = jsonObject.getString("tot_comment");
                    if (getIntent().hasExtra("PROFILE_COMMENT")) {
                        ProfilePhotoPopup.totalCommentUpdated = totalComments;
                    }
                    JSONArray jsonArray_comments = new JSONArray(jsonObject.getString("comment"));
                    int c_size = jsonArray_comments.length(), start_depend = 0;
                    CommentItem item;
                    JSONObject comment_object, subcomment_object;
                    // Marks the last two entries as recent. With 5 comments, start_depend is 3, so
                    // items 3 and 4 are copied on an insert; with 2 or fewer, all are.
                    if (c_size > 2) {
                        start_depend = c_size - 2;
                    }
                    // Cleared on every parsed response, including "show" responses, which never
                    // add anything back.
                    ProfilePhotoPopup.recentCommentsUpdated.clear();
                    if (c_size > 0) {
                        for (int i = 0; i < c_size; i++) {
                            item = new CommentItem();
                            comment_object = (JSONObject) jsonArray_comments.get(i);
                            item.setCommentId(comment_object.getString("comment_id"));
                            item.setPostId(comment_object.getString("post_id"));
                            String comment = comment_object.getString("comment");
                            if (comment.contains("%20")) {
                                comment = comment.replaceAll("%20", " ");
                            }
                            item.setComment(comment);
                            item.setUserId(comment_object.getString("user_id"));
                            item.setCommentTime(comment_object.getString("comment_time"));
                            item.setTotalLike(comment_object.getString("tot_like"));
                            item.setUserName(comment_object.getString("user_name"));
                            item.setUserPic(comment_object.getString("user_pic"));
                            item.setILiked(comment_object.getString("iLiked"));
                            // The "subcomment" field holds a JSON array encoded as a string, so it
                            // is parsed a second time.
                            JSONArray subcomment_array = new JSONArray(comment_object.getString("subcomment"));
                            int s_size = subcomment_array.length();
                            ArrayList<CommentItem> subCommentItems = new ArrayList<CommentItem>();
                            if (s_size > 0) {
                                for (int j = 0; j < s_size; j++) {
                                    CommentItem subitem = new CommentItem();
                                    subcomment_object = (JSONObject) subcomment_array.get(j);
                                    subitem.setCommentId(subcomment_object.getString("subcomment_id"));
                                    subitem.setPostId(subcomment_object.getString("subpost_id"));
                                    subitem.setComment(subcomment_object.getString("subcomment"));
                                    subitem.setCommentTime(subcomment_object.getString("subcomment_time"));
                                    subitem.setTotalLike(subcomment_object.getString("subtot_like"));
                                    subitem.setILiked(comment_object.getString("iLiked"));
                                    subitem.setUserName(subcomment_object.getString("subuser_name"));
                                    subitem.setUserPic(subcomment_object.getString("subuser_pic"));
                                    subCommentItems.add(subitem);
                                }
                            }
                            item.setSubComments(subCommentItems);
                            if (i >= start_depend && action.equalsIgnoreCase("insert")) {
                                ProfilePhotoPopup.recentCommentsUpdated.add(item);
                            }
                            comments.add(item);
                            commentAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "No comment !", Snackbar.LENGTH_LONG);
                        snackbar.setAction(R.string.snackbar_back, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                        snackbar.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // hide the progress bar
                progressBar.setVisibility(View.GONE);
                // Clearing the flag and re-enabling the button lets a later scroll or tap retry
                // after a failed request.
                loadingMore = false;
                postCommentButton.setEnabled(true);
                Log.e("", "Error: " + error.getMessage());
                Snackbar.make(findViewById(android.R.id.content), "Slow Internet !", Snackbar.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("dsfd", "ndfngf");
                return params;
            }
        };
        // 20 second timeout with no retries.
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq);
    }

    @Override
    public void onDeleteClick(final int position, final View view) {
        if(!ConnectivityReceiver.isNetworkConnected()){
            Snackbar.make(view, " Please connect to internet", Snackbar.LENGTH_SHORT).show();
        }else{

            // The item is captured now so that the response can find it again by identity with
            // indexOf, even if the list was rebuilt meanwhile; if the item is gone, indexOf gives
            // -1 and nothing is removed.
            final CommentItem deletedItem = comments.get(position);
            String url = "https://backend.example/fcm/fcm_chat/v1/delete_comment?pid=" + comments.get(position).getPostId() + "&comment_id=" + comments.get(position).getCommentId();

            // Request a string response from the provided URL.
            StringRequest strRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {

                            try {
                                Log.e("resp78onse>>",response);
                                JSONObject jsondata = new JSONObject(response);
                                // optBoolean returns false when "error" is missing, so a response
                                // without that key counts as success.
                                if(!jsondata.optBoolean("error")) {

                                    int index = comments.indexOf(deletedItem);
                                    if (index >= 0) {
                                        comments.remove(index);
                                        commentAdapter.notifyItemRemoved(index);
                                    }
                                    Snackbar.make(view,  " Deleted ", Snackbar.LENGTH_SHORT).show();
                                    Log.e("","Home_Fragment.listPosition >> "+ Home_Fragment.listPosition);

                                    // The feed entry at the static Home_Fragment.listPosition is
                                    // updated only when that index lies inside feedItems.
                                    if(Home_Fragment.listPosition < Home_Fragment.feedItems.size()) {

                                        Log.e("VIEWADDCOMACtivity", "2");
                                        int listsize = comments.size();
                                        // With no comments left, the feed entry is marked "no".
                                        // Otherwise the last remaining comment is copied into it;
                                        // for example, with 3 comments left, index 2 is used.
                                        if(comments.size() == 0) {

                                            Log.e("VIEWADDCOMACtivity", "3");
                                            Home_Fragment.feedItems.get(Home_Fragment.listPosition).setHasComment("no");
                                        }else{

                                            listsize=listsize-1;
                                            Log.e("VIEWADDCOMACtivity", "4"+"listsize--" + listsize);
                                            int lastIndex = Math.max(listsize, 0);
                                            Home_Fragment.feedItems.get(Home_Fragment.listPosition).setLastCommentId(comments.get(lastIndex).getCommentId());
                                            Home_Fragment.feedItems.get(Home_Fragment.listPosition).setLastComment(comments.get(lastIndex).getComment());
                                            Home_Fragment.feedItems.get(Home_Fragment.listPosition).setLastCommentTime(comments.get(lastIndex).getCommentTime());
                                            Home_Fragment.feedItems.get(Home_Fragment.listPosition).setLastCommentLikes(comments.get(lastIndex).getTotalLike());
                                            Home_Fragment.feedItems.get(Home_Fragment.listPosition).setLastCommentUserName(comments.get(lastIndex).getUserName());
                                            Home_Fragment.feedItems.get(Home_Fragment.listPosition).setLastCommentUserPic(comments.get(lastIndex).getUserPic());

                                        }}


                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Snackbar.make(view,  " Please try again.. ", Snackbar.LENGTH_SHORT).show();
                            Log.e("VIEWADDCOMACtivity","Error: " + error.getMessage());
                        }
                    }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("stat", "hjk");

                    Log.e("VIEWADDCOMACtivity","Posting params: " + params.toString());

                    return params;
                }
            };
            // Add the request to the RequestQueue.
            strRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                    1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(strRequest);

        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_add_comment_);
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar_commenttoolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so the action bar returned here is
        // the toolbar's.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("All comments");

        if (getIntent() != null) {
            postId = getIntent().getStringExtra("postID");
        }

        initViews();
        // userId is used only in "insert" URLs, which need a button tap, so reading it after
        // initViews still precedes any use.
        userId = AppController.getInstance().getPrefManager().getUser().getId();

        // Reacts to two local broadcast actions. It is registered in onResume and unregistered in
        // onPause, so it receives only while the activity is in the foreground.
        commentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("registrationComplete")) {
                    ChatHelper.sayOnlineStatus("Online");
                    AppController.getInstance().getPrefManager().setPullFlag("false");
                } else if (intent.getAction().equals("sentTokenToServer")) {

                    ChatHelper.onTokenSentToServer(getApplicationContext());

                }
            }
        };

        // First load: action "show", offset "0" and a null commentText, so the URL carries no uid
        // or comment.
        loadComments(postId,"show",startOffset,commentText);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("onPausestart_", startOffset);
        Log.e("viewLimit", commentLimit);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(commentReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("onResumestart_",startOffset);
        Log.e("viewLimit",commentLimit);
        // Redraws the rows on return to the activity.
        commentAdapter.notifyDataSetChanged();
        // The same receiver is registered under two filters.
        // LocalBroadcastManager.unregisterReceiver removes every registration of a receiver, so
        // the single call in onPause undoes both.
        LocalBroadcastManager.getInstance(this).registerReceiver(commentReceiver, new IntentFilter("registrationComplete"));
        LocalBroadcastManager.getInstance(this).registerReceiver(commentReceiver, new IntentFilter("sentTokenToServer"));
    }
}
