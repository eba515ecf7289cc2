package com.welrotix.socialapp.main_package.timeline;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.data.model.PostItem;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import com.welrotix.socialapp.R;
import com.welrotix.socialapp.main_package.timeline.adapter.TimelineAdapter;
import com.welrotix.socialapp.receiver.ConnectivityReceiver;
import com.welrotix.socialapp.utils.AppController;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Host of the main screen's feed. Argument "ShowType" 0 shows the home feed through
 * TimelineAdapter, loaded page by page as the list reaches its end and filtered by user name from
 * the search field; 5 shows the emergency posts of Emergency_Fragment, opened from the toolbar.
 */
public class Home_Fragment extends Fragment {

    /**
     * The posts of the home feed. ViewAddComment_Activity updates the comment preview of the post
     * at listPosition after a comment is deleted.
     */
    public static ArrayList<PostItem> feedItems = new ArrayList<>();
    /**
     * Position of the post whose comments were opened from the feed, set by TimelineAdapter.
     */
    public static int listPosition = 0;

    private View rootView;
    private TimelineAdapter adapter;
    private String userId;
    private String totalPosts = "0";
    private int loadedCount = 0;
    private boolean canLoadMore = false;
    private final String pageLimit = "10";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.timeline_home, menu);
    }

    /** The toolbar's emergency entry opens the list through MyTimeline's navigation, as its bar does. */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        return ((MyTimeline) requireActivity()).onNavigationItemSelected(item);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home_feed, container, false);
        ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
            actionBar.setTitle(R.string.app_name);
        }

        EditText searchInput = rootView.findViewById(R.id.home_search);
        RecyclerView feedList = rootView.findViewById(R.id.home_feed);

        int showType = getArguments() != null ? getArguments().getInt("ShowType", 0) : 0;
        if (showType == 5) {
            searchInput.setVisibility(View.GONE);
            feedList.setVisibility(View.GONE);
            // Emergency_Fragment finds itself by its class name as tag.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.home_emergency_container, new Emergency_Fragment(), Emergency_Fragment.class.getName())
                    .commit();
            return rootView;
        }

        userId = AppController.getInstance().getPrefManager().getUser().getId();
        feedItems = new ArrayList<>();
        loadedCount = 0;
        adapter = new TimelineAdapter(getActivity(), feedItems);
        feedList.setLayoutManager(new LinearLayoutManager(getContext()));
        feedList.setAdapter(adapter);
        feedList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // At the bottom edge the next page is asked for once; the reply allows the next.
                if (!recyclerView.canScrollVertically(1) && canLoadMore) {
                    canLoadMore = false;
                    if (Integer.parseInt(totalPosts.trim()) > loadedCount) {
                        loadPosts(String.valueOf(loadedCount));
                    } else {
                        Snackbar.make(rootView, "No more post!", Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        loadPosts("0");
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows a comment preview changed while the comments screen was open.
        if (adapter != null && listPosition < feedItems.size()) {
            adapter.notifyItemChanged(listPosition);
        }
    }

    private void loadPosts(String offset) {
        if (!ConnectivityReceiver.isNetworkConnected()) {
            Snackbar.make(rootView, "No Internet Connection!", Snackbar.LENGTH_LONG).show();
            canLoadMore = true;
            return;
        }
        String url = "https://server.example/fcm/fcm_chat/v1/all_post?uid=" + userId + "&start=" + offset + "&limit=" + pageLimit;
        StringRequest request = new StringRequest(Request.Method.GET, url,
                response -> onPostsLoaded(response),
                error -> {
                    canLoadMore = true;
                    Snackbar.make(rootView, "Slow internet!", Snackbar.LENGTH_LONG).show();
                });
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * The reply holds "tot_post" and "message", the page's posts; each post carries the fields the
     * feed rows show.
     */
    private void onPostsLoaded(String response) {
        Log.e("Home_Fragment", "response >>" + response);
        // A feed replaced meanwhile (Home tapped again) leaves the shared list to the new one.
        if (!isAdded()) {
            return;
        }
        try {
            JSONObject main_obj = new JSONObject(response);
            totalPosts = main_obj.getString("tot_post");
            JSONArray post_arr = new JSONArray(main_obj.getString("message"));
            for (int i = 0; i < post_arr.length(); i++) {
                JSONObject obj = post_arr.getJSONObject(i);
                PostItem item = new PostItem();
                item.setPid(obj.getString("pid"));
                item.setUid(obj.getString("uid"));
                item.setPhoto(obj.getString("photo"));
                item.setProfileName(obj.getString("profile_name"));
                // An empty text is kept as null, which hides the caption.
                item.setText(obj.getString("text").isEmpty() ? null : obj.getString("text"));
                item.setFile(obj.getString("file"));
                item.setTime(obj.getString("time"));
                item.setPostType(obj.getString("post_type"));
                item.setLatitude(obj.getString("latitude"));
                item.setLongitude(obj.getString("longitude"));
                item.setBookmark(obj.getString("bookmark"));
                item.setTotLike(obj.getString("tot_like"));
                item.setTotCom(obj.getString("tot_com"));
                item.setTotView(obj.getString("tot_view"));
                if (!obj.getString("tot_com").equals("no")) {
                    JSONObject comment = obj.getJSONArray("all_com").getJSONObject(0);
                    item.setCommentId(comment.getString("comment_id"));
                    item.setComment(comment.getString("comment"));
                    item.setCommentTime(comment.getString("comment_time"));
                    item.setCommentUid(comment.getString("comment_uid"));
                    item.setCommentUser(comment.getString("comment_user"));
                    item.setCommentPic(comment.getString("comment_pic"));
                }
                feedItems.add(item);
                loadedCount++;
            }
            adapter.notifyDataSetChanged();
            if (loadedCount == 0) {
                Snackbar.make(rootView, "No any post!", Snackbar.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        canLoadMore = true;
    }
}
