/*
 * Shows a paged feed of emergency posts with pull-to-refresh and bottom-of-list paging.
 * onCreateView builds the list and adapter around the shared posts list and sends the first
 * request through fetchPosts. Volley then hands the result to replacePosts or onFirstLoadError.
 * Scrolling to the bottom calls fetchMorePosts, whose result goes to appendPosts or onAppendError.
 * The canLoadMore flag, loadedCount and totalPosts tie these together: the scroll listener clears
 * the flag before paging, and the result handlers set it again, so at most one page request is
 * pending at a time.
 */
package com.welrotix.socialapp.main_package.timeline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.chat.database.ChatDatabaseHelper;
import app.core.data.model.PostItem;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.welrotix.socialapp.R;
import com.welrotix.socialapp.autoPlayVideo.AAH_CustomRecyclerView;
import com.welrotix.socialapp.main_package.timeline.adapter.PostFeedAdapter;
import com.welrotix.socialapp.main_package.timeline.profile.PersonalizedProfileFragment;
import com.welrotix.socialapp.receiver.ConnectivityReceiver;
import com.welrotix.socialapp.utils.AppController;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Emergency_Fragment extends Fragment {
    /**
     * Post total as the server's string. The scroll listener parses it, so it must hold digits
     * once canLoadMore is true.
     */
    private String totalPosts;
    /**
     * Gate for paging. It starts false, so no page request can be sent until a first load succeeds
     * with at least one post.
     */
    private boolean canLoadMore = false;
    /**
     * Number of posts received so far, sent as the start offset of the next page.
     */
    private int loadedCount = 0;
    private Context context;
    private View rootView;
    AAH_CustomRecyclerView recyclerView;
    Parcelable listState;

    private String userId;
    /**
     * Static list shared by reference with the adapter. Every clear and add here shows up in the
     * feed after a notify call.
     */
    public static ArrayList<PostItem> posts;
    private PostFeedAdapter adapter;
    private String fragmentTag;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout contentLayout;
    /**
     * Static row index. onResume refreshes that row when it is not 0.
     */
    public static int listPosition = 0;
    private boolean openProfile=false;
    private Toolbar toolbar;




    /**
     * The first page replaces the feed: the list is cleared before parsing, so a parse failure
     * leaves an empty feed. The "message" field holds the post array as a JSON string, so it is
     * read as a string and parsed again.
     */
    private void replacePosts(String response) {
        Log.e("EmergencyFragment load1", "response >>" + response);
        try {
            posts.clear();
            JSONObject main_obj = new JSONObject(response);
            JSONArray post_arr = new JSONArray(main_obj.getString("message"));
            int respSize = post_arr.length();
            // An empty first page leaves totalPosts and canLoadMore as they were. On a first load
            // the flag is false, so paging stays off.
            if (respSize == 0) {
                adapter.notifyDataSetChanged();
                Snackbar.make(contentLayout, "No any post!", Snackbar.LENGTH_LONG).show();
            } else {
                totalPosts = main_obj.getString("tot_post");
                // The offset restarts at the page size. For example, 5 posts received makes the
                // next page request start at 5.
                loadedCount = respSize;
                canLoadMore = true;
                for (int i = 0; i < respSize; i++) {
                    PostItem item = new PostItem();
                    JSONObject obj = (JSONObject) post_arr.get(i);
                    item.setPostId(obj.getString("pid"));
                    item.setUserId(obj.getString("uid"));
                    item.setLatitude(obj.getString("latitude"));
                    item.setLongitude(obj.getString("longitude"));

                    // Each post opens the local chat database and looks up a stored
                    // personalization for its author. The helper and cursor are closed before the
                    // next post.
                    ChatDatabaseHelper helper = new ChatDatabaseHelper(context);
                    Cursor cursor = helper.getPersonalizedContact(obj.getString("uid"));
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        String data_str = cursor.getString(cursor.getColumnIndex("_personalizedata"));
                        Log.e("HOMEFRAG ", "Personalize data >>>" + data_str);
                        String[] data_arr;

                        // Stored as "name,photo"; "No" means use the server value
                        data_arr = data_str.split(",");
                        String userName;
                        // For example, a stored "Alice,No" shows the name Alice with the server's
                        // photo.
                        userName = !data_arr[0].equalsIgnoreCase("No") ? data_arr[0] : obj.getString("profile_name");
                        item.setProfileName(userName);

                        String userImgUrl;
                        userImgUrl = !data_arr[1].equalsIgnoreCase("No") ? data_arr[1] : obj.getString("photo");
                        item.setPhoto(userImgUrl);
                    } else {
                        item.setPhoto(obj.getString("photo"));
                        item.setProfileName(obj.getString("profile_name"));
                    }
                    cursor.close();
                    helper.close();

                    // An empty server text becomes null, so the item carries no text instead of an
                    // empty string.
                    if (obj.getString("text").isEmpty()) {
                        item.setText(null);
                    } else {
                        item.setText(obj.getString("text"));
                    }
                    item.setFile(obj.getString("file"));
                    item.setTime(obj.getString("time"));
                    item.setPostType(obj.getString("post_type"));
                    posts.add(item);
                    adapter.notifyDataSetChanged();
                }
            }
            // The refresh indicator is stopped whether or not the response parsed.
            swipeRefresh.setRefreshing(false);
        } catch (JSONException e) {
            swipeRefresh.setRefreshing(false);
            adapter.notifyDataSetChanged();
            e.printStackTrace();
        }
    }

    /**
     * The scroll listener parses totalPosts, so paging is turned back on only when there is a
     * value to parse.
     */
    private void onFirstLoadError(VolleyError volleyError) {
        // Reopens paging after a failed first load only when a post total is already known.
        canLoadMore = totalPosts != null;
        swipeRefresh.setRefreshing(false);
        Snackbar.make(contentLayout, "Slow internet!", Snackbar.LENGTH_LONG).show();
    }

    /**
     * Adds one more page to the feed without clearing it. Unlike replacePosts, it also copies the
     * "gid" field onto each item.
     */
    private void appendPosts(ProgressBar progressBar, String response) {
        progressBar.setVisibility(View.GONE);
        try {
            JSONObject main_obj = new JSONObject(response);
            JSONArray post_arr = new JSONArray(main_obj.getString("message"));
            int respSize = post_arr.length();

            totalPosts = main_obj.getString("tot_post");
            // The offset grows by each page. For example, with a total of 12 and pages of 5, it
            // goes 5, 10, then 12. At that point the scroll listener finds 12 not greater than 12
            // and shows "No more post!" instead of requesting more.
            loadedCount = loadedCount + respSize;
            canLoadMore = true;
            for (int i = 0; i < respSize; i++) {
                PostItem item = new PostItem();
                JSONObject obj = (JSONObject) post_arr.get(i);
                item.setPostId(obj.getString("pid"));
                item.setUserId(obj.getString("uid"));
                item.setLatitude(obj.getString("latitude"));
                item.setLongitude(obj.getString("longitude"));

                ChatDatabaseHelper helper = new ChatDatabaseHelper(context);
                Cursor cursor = helper.getPersonalizedContact(obj.getString("uid"));
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String data_str = cursor.getString(cursor.getColumnIndex("_personalizedata"));
                    Log.e("HOMEFRAG ", "Personalize data >>>" + data_str);
                    String[] data_arr;

                    // Stored as "name,photo"; "No" means use the server value
                    data_arr = data_str.split(",");
                    String userName;
                    userName = !data_arr[0].equalsIgnoreCase("No") ? data_arr[0] : obj.getString("profile_name");
                    item.setProfileName(userName);

                    String userImgUrl;
                    userImgUrl = !data_arr[1].equalsIgnoreCase("No") ? data_arr[1] : obj.getString("photo");
                    item.setPhoto(userImgUrl);
                } else {
                    item.setPhoto(obj.getString("photo"));
                    item.setProfileName(obj.getString("profile_name"));
                }
                cursor.close();
                helper.close();
                if (obj.getString("text").isEmpty()) {
                    item.setText(null);
                } else {
                    item.setText(obj.getString("text"));
                }


                if (obj.optDouble("longitude") > 0) {
                    double lat_double = obj.getDouble("latitude");
                }
                item.setFile(obj.getString("file"));
                item.setTime(obj.getString("time"));
                item.setPostType(obj.getString("post_type"));
                item.setGid(obj.getString("gid"));
                posts.add(item);
                adapter.notifyDataSetChanged();
            }

        } catch (JSONException e) {
            progressBar.setVisibility(View.GONE);
            // On a parse failure the flag is still turned back on, so the next scroll to the
            // bottom can retry from the same offset.
            canLoadMore = true;
            e.printStackTrace();
        }
    }

    /**
     * Hides the spinner and turns paging back on. loadedCount is unchanged, so a retry asks for
     * the same offset.
     */
    private void onAppendError(ProgressBar progressBar, VolleyError volleyError) {
        progressBar.setVisibility(View.GONE);
        canLoadMore = true;
        Snackbar.make(contentLayout, "Slow internet!", Snackbar.LENGTH_LONG).show();
    }

    /**
     * A refresh always starts again from offset 0.
     */
    private void reloadPosts() {
        fetchPosts(userId);
    }





    @Override
    public void onDetach() {
        super.onDetach();
        Log.e("EmergencyFragment ", "response >> ondetach");
        // The toolbar field is set only when a toolbar has been assigned; the null check avoids
        // failing here otherwise.
        if (toolbar != null) {
            toolbar.setNavigationIcon(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("EmergencyFragment ", "response >> onpause");
        // Saved here and restored in onResume so the scroll position survives a pause.
        listState = recyclerView.onSaveInstanceState();
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {

        Log.e("HOMe", "Prepare");
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("Emergencyfragment ", "response >> onresume");
        // listPosition is static, so a value set while another screen was open is still there on
        // return.
        if (listPosition != 0) {
            Log.e("EmergencyFragment ", "listPosition!=0");
            adapter.notifyItemChanged(listPosition);
        }
        if (listState != null) {
            recyclerView.onRestoreInstanceState(listState);
        }
        // A profile result from onActivityResult only sets a flag. The fragment switch happens
        // here, once this fragment is resumed.
        if(openProfile){
            openProfile=false;
            openFragment(new PersonalizedProfileFragment());
        }

    }


    private void fetchPosts(String userId) {
        // When offline, a message is shown, the refresh indicator is stopped and no request is sent.
        if (!ConnectivityReceiver.isNetworkConnected()) {
            Snackbar.make(contentLayout, "No Internet Connection!", Snackbar.LENGTH_LONG).show();
            swipeRefresh.setRefreshing(false);
        } else {
            // Always asks for the first five posts from offset 0. Success goes to replacePosts and
            // failure to onFirstLoadError.
            StringRequest request = new StringRequest(Request.Method.GET,
                    "https://server.example/fcm/fcm_chat/v1/all_emergency_post?uid=" + userId + "&start=" + 0 + "&limit=5",
                    response -> replacePosts(response),
                    volleyError -> onFirstLoadError(volleyError)) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("dsfd", "ndfngf");
                    return params;
                }

            };
            // Each attempt may wait 60000 ms (60 s) before it times out, with Volley's default
            // retry count and backoff.
            int socketTimeout = 60000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            request.setRetryPolicy(policy);
            AppController.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * poffset is loadedCount as a string. The spinner is shown before the connectivity check and
     * hidden again on every outcome.
     */
    private void fetchMorePosts(String userId, String poffset) {
        ProgressBar progressBar = rootView.findViewById(R.id.progressBar1);
        progressBar.setVisibility(View.VISIBLE);
        if (!ConnectivityReceiver.isNetworkConnected()) {
            Snackbar.make(contentLayout, "No Internet Connection!", Snackbar.LENGTH_LONG).show();
            progressBar.setVisibility(View.GONE);
            // The scroll listener cleared the flag before calling here. Setting it again offline
            // lets a later scroll retry.
            canLoadMore = true;
        } else {
            // Requests five posts starting at poffset. The same spinner is passed to both handlers
            // so they can hide it.
            StringRequest request = new StringRequest(Request.Method.GET,
                    "https://server.example/fcm/fcm_chat/v1/all_emergency_post?uid=" + userId + "&start=" + poffset + "&limit=5",
                    response -> appendPosts(progressBar, response),
                    volleyError -> onAppendError(progressBar, volleyError)) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("dsfd", "ndfngf");
                    return params;
                }

            };
            int socketTimeout = 60000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            request.setRetryPolicy(policy);
            AppController.getInstance().addToRequestQueue(request);
        }

    }

    private void openFragment(Fragment fragment) {
        // Hides this fragment, which is found by the class-name tag stored in onCreateView, and
        // puts the new fragment in the timeline container. Adding to the back stack lets Back
        // return here. requireNonNull throws if no fragment carries that tag.
        FragmentTransaction transaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        transaction.hide(Objects.requireNonNull(getFragmentManager().findFragmentByTag(fragmentTag)));
        transaction.replace(R.id.timeline_container, fragment);
        transaction.addToBackStack(null);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK opens the profile; any other result is ignored.
        if(resultCode == Activity.RESULT_OK){
            if(requestCode==1){
                openProfile=true;
            }
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);


    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Sets the host action bar's title and builds the feed. The host must be a MyTimeline, or
        // the cast throws. The container must be non-null, because the context is taken from it.
        getArguments();
        Objects.requireNonNull(((AppCompatActivity) Objects.requireNonNull(getActivity())).getSupportActionBar()).show();
        Objects.requireNonNull(((MyTimeline) getActivity()).getSupportActionBar()).setTitle("Emergency Posts");
        rootView = inflater.inflate(R.layout.fragment_timeline_home__fragent, container, false);
        // openFragment looks this fragment up by this tag, so the tag is the class name.
        fragmentTag = this.getClass().getName();
        Log.e("kkljl", ">>" + fragmentTag);
        context = container.getContext();
        userId = AppController.getInstance().getPrefManager().getUser().getId();
        contentLayout = rootView.findViewById(R.id.ll_view);
        swipeRefresh = rootView.findViewById(R.id.swifeRefresh);
        swipeRefresh.setOnRefreshListener(() -> reloadPosts());
        recyclerView = rootView.findViewById(R.id.postList);
        // A new list is created on each view creation, and the adapter is given that same
        // instance.
        posts = new ArrayList<>();
        adapter = new PostFeedAdapter(getActivity(), posts);
        recyclerView.setLayoutManager(new LinearLayoutManager(container.getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setActivity(getActivity());
        // Video options for the custom list: only the first video plays, with a 50 percent
        // visibility setting, and no MP4 check.
        recyclerView.setPlayOnlyFirstVideo(true);
        recyclerView.setCheckForMp4(false);
        recyclerView.setVisiblePercent(50f);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.smoothScrollBy(0, 1);
        recyclerView.smoothScrollBy(0, -1);
        // Load the next page once the list reaches the bottom
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(1) is false once the list cannot move further down, which
                // means the last row is in view.
                if (!recyclerView.canScrollVertically(1)) {
                    if (canLoadMore) {
                        // The flag is cleared before any request so that repeated scroll events at
                        // the bottom cannot send a second page request while one is pending;
                        // appendPosts, onAppendError, onFirstLoadError and an offline
                        // fetchMorePosts set it again.
                        canLoadMore = false;
                        // Compares the server total with the posts received so far, so paging
                        // stops once every post has arrived.
                        if (Integer.parseInt(totalPosts.trim()) > loadedCount) {
                            fetchMorePosts(userId, String.valueOf(loadedCount));
                        } else {
                            Snackbar.make(contentLayout, "No more post!", Snackbar.LENGTH_LONG).show();
                        }
                    }
                }

            }
        });

         // The first load runs each time the view is created; the swipe refresh later repeats it
         // through reloadPosts.
         fetchPosts(userId);
        Log.e("EmergencyFragment", "GivenLast");
        return rootView;
    }
}
