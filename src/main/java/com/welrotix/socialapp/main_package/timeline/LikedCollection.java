/*
 * Shows a three-column grid of the posts a user has liked, loaded from the backend with Volley.
 * onCreateView reads the user id from the fragment arguments, builds the grid and adapter around
 * one shared list, and starts the first load. onResume starts the load again. loadLikedPost either
 * swaps the host activity for the no-connection screen, or sends a GET request. The response
 * clears the shared list, refills it from the JSON array, and switches between the grid and an
 * empty-state view. Tapping a cell passes that list item to a detail fragment on the back stack.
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.welrotix.socialapp.R;
import com.welrotix.socialapp.imagepickerhelper.DimensionUtils;
import com.welrotix.socialapp.imagepickerhelper.GridSpacingDecoration;
import com.welrotix.socialapp.main_package.timeline.adapter.ImageGridAdapter;
import com.welrotix.socialapp.main_package.timeline.adapter.RecyclerItemTouchListener;
import com.welrotix.socialapp.receiver.ConnectivityReceiver;
import com.welrotix.socialapp.utils.AppController;
import com.welrotix.socialapp.utils.NoInternetConnection;

import app.core.data.model.PostItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LikedCollection extends Fragment {

    private View rootView_mylikedpost;
    private RecyclerView gridView;
    private ImageGridAdapter adapter;
    /**
     * The backing list shared with the adapter. The response handler clears and refills it in
     * place. It is reassigned only in onCreateView, together with a new adapter, so the adapter
     * always reads this same list.
     */
    private ArrayList<PostItem> likedItemList;
    private ProgressBar progressBar;
    private Context activity;
    private RelativeLayout no_likedpost;
    /**
     * likeCount holds the "count" string from the last response. my_UID comes from the "userId"
     * argument and stays null when the fragment has no arguments.
     */
    private String likeCount, my_UID;

    /**
     * A 2dp gap between grid cells, converted to pixels once when the fragment is constructed.
     */
    private int spacingInPixels = DimensionUtils.dpToPx(2);

    public static LikedCollection newInstance(){
        LikedCollection fragment = new LikedCollection();
        return fragment;
    }

    /**
     * On first display both onCreateView and onResume call loadLikedPost, so two requests go out.
     * Each response clears the list before refilling it, so the grid ends with one copy of the
     * posts, not two.
     */
    @Override
    public void onResume() {
        super.onResume();

        loadLikedPost(my_UID);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView_mylikedpost = inflater.inflate(R.layout.fragment_mylikedpost,
                container, false);

        // Kept as a plain Context for the adapter, the touch listener, the no-connection intent
        // and the error toast.
        activity = getActivity();

        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        //get user id
        Bundle getbundle = getArguments();

        // The id is read only when arguments exist. Without them, the detail bundle and the
        // request both carry a null id.
        if (getbundle != null) {
            my_UID = getbundle.getString("userId");
        }

        Log.e("PostCollection", "  uid =" + my_UID);

        //layout item

        no_likedpost = rootView_mylikedpost.findViewById(R.id.no_post);
        progressBar = rootView_mylikedpost.findViewById(R.id.progressBar);

        gridView = (RecyclerView) rootView_mylikedpost.findViewById(R.id.gridView_mylikedpost);

        // Three columns. The 3 passed to GridSpacingDecoration below must match this value, or the
        // cell spacing comes out uneven.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getContext(), 3);

        gridView.setLayoutManager(mLayoutManager);
        ((SimpleItemAnimator) gridView.getItemAnimator()).setSupportsChangeAnimations(false);
        gridView.addItemDecoration(new GridSpacingDecoration(3, spacingInPixels, false));

        likedItemList = new ArrayList<>();
        adapter = new ImageGridAdapter(
                activity, likedItemList);
        gridView.setAdapter(adapter);

        // The touch listener reports an adapter position. It indexes likedItemList directly
        // because the adapter was built on that same list.
        gridView.addOnItemTouchListener(new RecyclerItemTouchListener(activity, gridView, new RecyclerItemTouchListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
                // Open the tapped post in the detail fragment
                PostItem postDetail = likedItemList.get(position);

                Bundle bundle = new Bundle();
                bundle.putString("userId", my_UID);
                bundle.putString("detailType", "Liked post");
                bundle.putSerializable("postDetail", postDetail);
                Fragment fragment = new SinglePostDetailFragment();
                fragment.setArguments(bundle);

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The detail fragment replaces the whole timeline container and goes on the back
                // stack. Pressing back returns here, and onResume then reloads the grid.
                fragmentTransaction.replace(R.id.timeline_container, fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }

            @Override public void onItemLongClick(View view, int position) {
            }
        }));


        // First load. The progress bar and the grid already exist at this point, which
        // loadLikedPost needs.
        loadLikedPost(my_UID);

        return rootView_mylikedpost;
    }

    /**
     * Shows the progress bar, then either leaves for the no-connection screen or queues a request
     * whose callbacks update the list and the views. It needs onCreateView to have run first,
     * because it touches progressBar, adapter and the list.
     */
    private void loadLikedPost(String uid) {
        // Show the progress bar before making the http request
        progressBar.setVisibility(View.VISIBLE);

        // check for internet connectivity
        if (!ConnectivityReceiver.isNetworkConnected()) {
            // With no network, the host activity is finished and NoInternetConnection is started
            // in its place. The progress bar is left showing because nothing here hides it.
            getActivity().finish();
            getActivity().overridePendingTransition(android.R.anim.fade_in,
                    android.R.anim.fade_out);
            startActivity(new Intent(activity,
                    NoInternetConnection.class));

        } else {

            // Asks for a single page: start 0, limit 30. Nothing in this fragment requests later
            // pages.
            String endpoint = "https://backend.example/fcm/fcm_chat/v1/mydata_details?uid="+uid+"&data=Like&start=0&limit=30";
            Request<String> strReq = new StringRequest(Request.Method.GET,
                    endpoint, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    progressBar.setVisibility(View.GONE);
                    Log.e("response post>>", response.toString());

                    try {
                        // The list is cleared and the adapter notified before parsing, so stale
                        // posts disappear even if parsing fails partway.
                        likedItemList.clear();
                        adapter.notifyDataSetChanged();
                        JSONObject jObj = new JSONObject(response);
                        // Only a response whose "data" field is "Like" is handled. Any other value
                        // leaves the list empty and the views' visibility as it was.
                        String reqType = jObj.getString("data");
                        if (reqType.equals("Like")) {
                            likeCount = jObj.getString("count");
                            // The count is compared as text. For example, "count":"0" shows the
                            // empty-state view and hides the grid without reading "message".
                            if (likeCount.equals("0")) {
                                no_likedpost.setVisibility(View.VISIBLE);
                                gridView.setVisibility(View.GONE);
                            } else {
                                // "message" is read as a string and then parsed again as a JSON
                                // array.
                                JSONArray feedArray = new JSONArray(jObj.getString("message"));
                                int size = feedArray.length();

                                // A nonzero count with an empty array still falls through to the
                                // empty-state view.
                                if (size > 0) {
                                    no_likedpost.setVisibility(View.GONE);
                                    gridView.setVisibility(View.VISIBLE);
                                    // Every field is read with getString, so any missing key
                                    // throws and stops the loop.
                                    for (int i = 0; i < size; i++) {
                                        PostItem item = new PostItem();

                                        JSONObject feedObj = (JSONObject) feedArray.get(i);

                                        item.setPid(feedObj.getString("pid"));
                                        item.setUid(feedObj.getString("uid"));
                                        item.setPhoto(feedObj.getString("photo"));
                                        item.setProfileName(feedObj.getString("profile_name"));
                                        item.setFile(feedObj.getString("file"));
                                        item.setTime(feedObj.getString("time"));
                                        item.setPostType(feedObj.getString("post_type"));
                                        item.setGid(feedObj.getString("gid"));
                                        item.setBookmark(feedObj.getString("bookmark"));
                                        item.setParentId(feedObj.getString("parent_id"));
                                        item.setTotalLikes(feedObj.getString("tot_like"));
                                        item.setTotalComments(feedObj.getString("tot_com"));
                                        item.setTotView(feedObj.getString("tot_view"));

                                        // When "tot_com" is the literal "no", the post has no
                                        // comments. Otherwise only the first element of "all_com"
                                        // fills the preview-comment fields. If that array is
                                        // empty, get(0) throws a JSONException, which ends the
                                        // whole parse.
                                        String commentCount = feedObj.getString("tot_com");
                                        if (!commentCount.equals("no")) {
                                            String allCom = feedObj.getString("all_com");

                                            JSONArray commentArray=feedObj.getJSONArray("all_com");
                                            JSONObject commentObj=(JSONObject)commentArray.get(0);

                                            item.setCommentId(commentObj.getString("comment_id"));
                                            item.setComment(commentObj.getString("comment"));
                                            item.setCommentTime(commentObj.getString("comment_time"));
                                            item.setCommentUid(commentObj.getString("comment_uid"));
                                            item.setCommentUser(commentObj.getString("comment_user"));
                                            item.setCommentPic(commentObj.getString("comment_pic"));

                                        }

                                        likedItemList.add(item);

                                        // The adapter is notified once per item, so a 30-post page
                                        // triggers 30 full rebinds.
                                        adapter.notifyDataSetChanged();

                                    }

                                } else {
                                    no_likedpost.setVisibility(View.VISIBLE);
                                    gridView.setVisibility(View.GONE);
                                }

                            }
                        }


                    } catch (JSONException e) {
                        // Malformed JSON or a missing key ends the parse here. Items added before
                        // the failure stay in the grid, and the visibility set before the failure
                        // stays too.
                        progressBar.setVisibility(View.GONE);
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or server error, the progress bar is hidden and the Volley
                    // error message is shown as a toast. The list stays empty because it is
                    // cleared only in onResponse.
                    progressBar.setVisibility(View.GONE);
                    Log.e("PostCollection", "Error: " + error.getMessage());
                    Toast.makeText(activity,
                            error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("dsfd", "ndfngf");
                    Log.e("PostCollection", "Posting params: " + params.toString());

                    return params;
                }

            };
            // 60-second initial timeout and one retry. Volley grows the timeout by itself times
            // the 1.0 multiplier, so the retry waits 120 seconds, and a request that never gets an
            // answer takes about three minutes to reach onErrorResponse.
            strReq.setRetryPolicy(new DefaultRetryPolicy( 60000,1,1.0f));


            // Queued on the app-wide Volley queue. Volley delivers both callbacks on the main
            // thread, which is why they can change views directly.
            AppController.getInstance().addToRequestQueue(strReq);

        }
    }
}
