/*
 * Shows a user's bookmarked posts in a three-column image grid and opens a post's detail screen
 * when a cell is tapped. onCreateView reads the userId argument, builds the grid and adapter over
 * bookmarkList, attaches the tap handler and calls fetchBookmarks, which onResume calls again.
 * fetchBookmarks either swaps the host activity for a no-internet screen or sends a Volley GET
 * whose response clears bookmarkList and refills it from the JSON reply. The adapter, the tap
 * handler and the response callback all work on that one list, so a cell's position is also its
 * index in the list.
 */
package com.welrotix.socialapp.main_package.timeline;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.core.data.model.PostItem;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.DefaultRetryPolicy;

import com.welrotix.socialapp.R;
import com.welrotix.socialapp.imagepickerhelper.DimensionUtils;
import com.welrotix.socialapp.imagepickerhelper.GridSpacingDecoration;
import com.welrotix.socialapp.main_package.timeline.adapter.ImageGridAdapter;
import com.welrotix.socialapp.main_package.timeline.adapter.RecyclerItemTouchListener;
import com.welrotix.socialapp.receiver.ConnectivityReceiver;
import com.welrotix.socialapp.utils.AppController;
import com.welrotix.socialapp.utils.NoInternetConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkCollection extends Fragment {
    /**
     * Read from the "userId" argument and put into the request URL; it stays null when the
     * fragment was given no arguments, as with newInstance.
     */
    private String userId;
    /**
     * The "count" string from the latest response; only the value "0" is checked, and it selects
     * the empty-state layout.
     */
    private String bookmarkCount;
    private View rootView;
    private ImageGridAdapter adapter;
    private RelativeLayout noPostLayout;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    /**
     * Gap between grid cells: 2 dp converted to pixels when the fragment object is created.
     */
    private int spacing = DimensionUtils.dpToPx(2);
    private Context context;
    /**
     * Backing list for the grid, created in onCreateView; every response clears it and refills it
     * in server order.
     */
    private ArrayList<PostItem> bookmarkList;

    /**
     * Creates the fragment without arguments, so the caller must set a "userId" argument before it
     * is shown.
     */
    public static BookmarkCollection newInstance() {
        return new BookmarkCollection();
    }

    /**
     * Reloads on every resume. On first display this follows the call at the end of onCreateView,
     * so two requests go out. Each response clears the list before filling it, so whichever
     * arrives last decides the grid.
     */
    @Override
    public void onResume() {
        super.onResume();
        fetchBookmarks(userId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_mybookmarked, container, false);
        context = getActivity();
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // Without arguments userId keeps its previous value, which is null for a new instance.
            userId = bundle.getString("userId");
        }
        Log.e("BookmarkCollection", "  uid =" + userId);

        noPostLayout = rootView.findViewById(R.id.no_post);
        progressBar = rootView.findViewById(R.id.progressBar);
        recyclerView = rootView.findViewById(R.id.gridView_mybookmarkedpost);
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.addItemDecoration(new GridSpacingDecoration(3, spacing, false));

        bookmarkList = new ArrayList<PostItem>();
        // The adapter receives bookmarkList itself; after the list changes, notifyDataSetChanged
        // is what tells the grid.
        adapter = new ImageGridAdapter(context, bookmarkList);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(context,
                recyclerView, new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes bookmarkList directly, which is valid because the grid
                // shows that list in the same order.
                PostItem selectedpostDetail = bookmarkList.get(position);
                Bundle args = new Bundle();
                args.putString("userId", userId);
                args.putString("detailType", "Bookmarked post");
                // The whole PostItem goes into the detail fragment's arguments, together with the
                // viewer's id and a fixed detailType label.
                args.putSerializable("postDetail", selectedpostDetail);
                Fragment fragment = new SinglePostDetailFragment();
                fragment.setArguments(args);
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.timeline_container, fragment);
                // Adding the replace to the back stack lets Back return to this grid, which then
                // resumes and reloads.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        fetchBookmarks(userId);
        return rootView;
    }

    private void fetchBookmarks(String userId) {
        // The spinner is hidden by the success, parse-error and network-error paths. The offline
        // branch leaves it shown while the activity finishes.
        progressBar.setVisibility(View.VISIBLE);
        if (!ConnectivityReceiver.isNetworkConnected()) {
            // When offline, the host activity is finished with a fade and the NoInternetConnection
            // screen is started; no request is sent.
            getActivity().finish();
            getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            startActivity(new Intent(context, NoInternetConnection.class));
        } else {
            // Requests only the first page, start=0 with limit=30, so at most 30 bookmarks are
            // shown and nothing here asks for later pages.
            StringRequest strRequestProf = new StringRequest(Request.Method.GET,
                    "https://social.example/fcm/fcm_chat/v1/mydata_details?uid=" + userId + "&data=Bookmark&start=0&limit=30",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            progressBar.setVisibility(View.GONE);
                            Log.e("response post>>", response.toString());
                            try {
                                // The list is emptied and the grid notified before parsing, so a
                                // reply that fails to parse leaves an empty grid rather than old
                                // cells.
                                bookmarkList.clear();
                                adapter.notifyDataSetChanged();
                                JSONObject jsonObject = new JSONObject(response);
                                // Only replies whose "data" is "Bookmark" are used. Any other
                                // value leaves the list empty and both layouts' visibility as it
                                // was.
                                if (jsonObject.getString("data").equals("Bookmark")) {
                                    bookmarkCount = jsonObject.getString("count");
                                    if (bookmarkCount.equals("0")) {
                                        noPostLayout.setVisibility(View.VISIBLE);
                                        recyclerView.setVisibility(View.GONE);
                                    } else {
                                        String valFromDataBase = jsonObject.getString("message");
                                        // "message" is read as a string and parsed again, so it
                                        // works whether the server sends a nested array or a
                                        // string holding array text.
                                        JSONArray timelinearray = new JSONArray(valFromDataBase);
                                        int len = timelinearray.length();
                                        // A non-zero count with an empty array still falls through
                                        // to the empty-state layout.
                                        if (len > 0) {
                                            noPostLayout.setVisibility(View.GONE);
                                            recyclerView.setVisibility(View.VISIBLE);
                                            for (int i = 0; i < len; i++) {
                                                PostItem item = new PostItem();
                                                JSONObject timelineObj = (JSONObject) timelinearray.get(i);
                                                item.setPid(timelineObj.getString("pid"));
                                                item.setUid(timelineObj.getString("uid"));
                                                item.setPhoto(timelineObj.getString("photo"));
                                                item.setProfileName(timelineObj.getString("profile_name"));
                                                item.setFile(timelineObj.getString("file"));
                                                item.setTime(timelineObj.getString("time"));
                                                item.setPostType(timelineObj.getString("post_type"));
                                                item.setGid(timelineObj.getString("gid"));
                                                // Every item is marked bookmarked, since everything
                                                // in this reply comes from the bookmark list.
                                                item.setBookmarked("Yes");
                                                item.setParentId(timelineObj.getString("parent_id"));
                                                item.setTotLike(timelineObj.getString("tot_like"));
                                                item.setTotCom(timelineObj.getString("tot_com"));
                                                item.setTotView(timelineObj.getString("tot_view"));
                                                // A "tot_com" of "no" means the post has no
                                                // comments. Otherwise only the first entry of
                                                // "all_com" is copied as the preview comment. An
                                                // empty "all_com" makes get(0) throw JSONException,
                                                // which ends the loop.
                                                if (!timelineObj.getString("tot_com").equals("no")) {
                                                    timelineObj.getString("all_com");
                                                    JSONArray jsonArray = timelineObj.getJSONArray("all_com");
                                                    JSONObject cmtdObject = (JSONObject) jsonArray.get(0);
                                                    item.setCommentId(cmtdObject.getString("comment_id"));
                                                    item.setComment(cmtdObject.getString("comment"));
                                                    item.setCommentTime(cmtdObject.getString("comment_time"));
                                                    item.setCommentUid(cmtdObject.getString("comment_uid"));
                                                    item.setCommentUser(cmtdObject.getString("comment_user"));
                                                    item.setCommentPic(cmtdObject.getString("comment_pic"));
                                                }
                                                bookmarkList.add(item);
                                                // The grid is refreshed after each add, so items
                                                // parsed before a JSONException stay visible.
                                                adapter.notifyDataSetChanged();
                                            }
                                        } else {
                                            noPostLayout.setVisibility(View.VISIBLE);
                                            recyclerView.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                // Items added before the failing element are kept. Later elements
                                // in the array are not parsed.
                                progressBar.setVisibility(View.GONE);
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressBar.setVisibility(View.GONE);
                            Log.e("BookmarkCollection", "Error: " + error.getMessage());
                            // Shows the raw Volley error message; the grid keeps whatever the
                            // clear at the start of the last response left.
                            Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();

                        }
                    }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("dsfd", "ndfngf");
                    Log.e("BookmarkCollection", "Posting params: " + params.toString());
                    return params;
                }
            };
            // Timeout of 60000 ms with 1 retry and a backoff multiplier of 1.0. DefaultRetryPolicy
            // adds timeout × multiplier on retry, so the first attempt waits 60 s and the retry
            // waits 120 s.
            strRequestProf.setRetryPolicy(new DefaultRetryPolicy(60000, 1,
                    1.0f));
            // Sent through the application-wide queue. Volley delivers both callbacks on the main
            // thread, so they can touch views and the list directly.
            AppController.getInstance().addToRequestQueue(strRequestProf);
        }
    }
}
