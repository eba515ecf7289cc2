/*
 * Shows one user's posts as a three-column image grid and opens a post's detail screen when a cell
 * is tapped. onCreateView builds the views, hands the shared postList to ImageGridAdapter, wires
 * the click listener and then calls loadPosts. loadPosts either leaves for the no-internet screen
 * or queues a GET for up to 30 posts starting at 0. onPostsResponse refills postList from the JSON
 * reply and switches between the grid and the empty-state layout, while onPostsError only hides
 * the spinner and shows a toast. The adapter and the click handler read the same list object, so
 * postList is cleared and refilled in place rather than replaced.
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

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.core.data.model.PostItem;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class PostCollection extends Fragment {

    /**
     * Set to the host activity in onCreateView and used for the adapter, the touch listener,
     * toasts and the no-internet intent.
     */
    private Context context;
    /**
     * Post count kept as the text the server sends; the exact string "0" selects the empty-state
     * layout.
     */
    private String count;
    private ImageGridAdapter postAdapter;
    /**
     * Backing list shared by reference with postAdapter, so it is changed in place and each change
     * is followed by notifyDataSetChanged.
     */
    private ArrayList<PostItem> postList;
    private RecyclerView postRecyclerView;
    private ProgressBar progressBar;
    private RelativeLayout noPostLayout;
    /**
     * Taken from the "userId" argument and stays null when the fragment has no arguments. It is
     * both the uid query value and the id forwarded to the detail fragment.
     */
    private String userId;
    // list item padding
    private int itemSpacing = DimensionUtils.dpToPx(2);

    /**
     * Shows the spinner first. When offline it finishes the host activity with a fade and opens
     * NoInternetConnection instead of sending a request.
     */
    private void loadPosts(String uid) {

        progressBar.setVisibility(View.VISIBLE);

        if (!ConnectivityReceiver.isNetworkConnected()) {
            Objects.requireNonNull(getActivity()).finish();
            this.getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            startActivity(new Intent(context, NoInternetConnection.class));
        } else {
            // The uid is appended to the query string unencoded, and the reply goes to
            // onPostsResponse or onPostsError.
            Request<String> jsonStringRequest = new StringRequest(Request.Method.GET, "https://social.example/fcm/fcm_chat/v1/mydata_details?uid=" + uid + "&data=Post&start=0&limit=30", response -> onPostsResponse(response), error -> onPostsError(error)) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("dsfd", "ndfngf");
                    Log.e("PostCollection", "Posting params: " + params.toString());
                    return params;
                }
            };
            // Sets a 60000 ms timeout with one retry; the 1.0 backoff multiplier adds the current
            // timeout again, so the retry waits up to 120000 ms.
            jsonStringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
            AppController.getInstance().addToRequestQueue(jsonStringRequest);
        }
    }

    /**
     * Expects a reply with data, count and message keys; a reply whose data is not "Post" changes
     * nothing but the spinner.
     */
    private void onPostsResponse(String response) {

        progressBar.setVisibility(View.GONE);

        Log.e("response post>>", response);
        try {
            JSONObject responseJson = new JSONObject(response);
            if (responseJson.getString("data").equals("Post")) {
                this.count = responseJson.getString("count");
                // count is compared as text, so only the exact string "0" takes the empty branch;
                // "00" would go on to parse message.
                if (this.count.equals("0")) {
                    noPostLayout.setVisibility(View.VISIBLE);
                    postRecyclerView.setVisibility(View.GONE);
                } else {
                    // message is read with getString and parsed again, which accepts either a JSON
                    // array or its string form.
                    JSONArray postsArray = new JSONArray(responseJson.getString("message"));
                    int length = postsArray.length();
                    // Cleared before adding so a reload replaces the previous posts instead of
                    // appending to them.
                    postList.clear();
                    if (length > 0) {
                        noPostLayout.setVisibility(View.GONE);
                        postRecyclerView.setVisibility(View.VISIBLE);
                        for (int i = 0; i < length; i++) {
                            PostItem postItem = new PostItem();
                            JSONObject postJson = (JSONObject) postsArray.get(i);
                            postItem.setPid(postJson.getString("pid"));
                            postItem.setUid(postJson.getString("uid"));
                            postItem.setPhoto(postJson.getString("photo"));
                            postItem.setProfileName(postJson.getString("profile_name"));
                            postItem.setFile(postJson.getString("file"));
                            postItem.setTime(postJson.getString("time"));
                            postItem.setPostType(postJson.getString("post_type"));
                            postItem.setGid(postJson.getString("gid"));
                            postItem.setBookmark(postJson.getString("bookmark"));
                            postItem.setParentId(postJson.getString("parent_id"));
                            postItem.setTotLike(postJson.getString("tot_like"));
                            postItem.setTotCom(postJson.getString("tot_com"));
                            postItem.setTotView(postJson.getString("tot_view"));
                            // Any tot_com value other than "no" requires all_com to be a non-empty
                            // array. Only its first entry is copied, and an empty or missing array
                            // throws into the catch block.
                            if (!postJson.getString("tot_com").equals("no")) {
                                postJson.getString("all_com");
                                JSONObject commentJson = (JSONObject) postJson.getJSONArray("all_com").get(0);
                                postItem.setCommentId(commentJson.getString("comment_id"));
                                postItem.setComment(commentJson.getString("comment"));
                                postItem.setCommentTime(commentJson.getString("comment_time"));
                                postItem.setCommentUid(commentJson.getString("comment_uid"));
                                postItem.setCommentUser(commentJson.getString("comment_user"));
                                postItem.setCommentPic(commentJson.getString("comment_pic"));
                            }
                            this.postList.add(postItem);
                            this.postAdapter.notifyDataSetChanged();
                        }
                        return;
                    }
                    // Reached when count is nonzero but message holds an empty array, for example
                    // count "3" with "[]".
                    noPostLayout.setVisibility(View.VISIBLE);
                    this.postRecyclerView.setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            progressBar.setVisibility(View.GONE);
            this.postAdapter.notifyDataSetChanged();
            if (this.postList.isEmpty()) {
                noPostLayout.setVisibility(View.VISIBLE);
                this.postRecyclerView.setVisibility(View.GONE);
            }
            Log.e("PostCollection", "Error Parsing Json: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Leaves postList and the layouts unchanged, so a grid shown earlier stays visible.
     */
    private void onPostsError(VolleyError volleyError) {
        progressBar.setVisibility(View.GONE);
        Log.e("PostCollection", "Error: " + volleyError.getMessage());
        Toast.makeText(this.context, volleyError.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * The public no-argument constructor lets the framework re-create the fragment; userId still
     * has to come from arguments.
     */
    public PostCollection() {}

    /**
     * Sets no arguments, so an instance made here loads with a null userId unless setArguments is
     * called before it is shown.
     */
    public static PostCollection newInstance() {
        return new PostCollection();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) { super.onViewCreated(view, bundle);}

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_mypost, container, false);
        Bundle arguments = getArguments();

        // requireNonNull throws NullPointerException if there is no activity or no support action
        // bar. The bar is hidden here and is not shown again by this class.
        ActionBar supportActionBar = ((AppCompatActivity) Objects.requireNonNull(getActivity())).getSupportActionBar();
        Objects.requireNonNull(supportActionBar);
        supportActionBar.hide();

        if (arguments != null) {
            this.userId = arguments.getString("userId");
        }
        this.context = getActivity();

        noPostLayout = rootView.findViewById(R.id.no_post);
        progressBar = rootView.findViewById(R.id.progressBar);

        postRecyclerView = (RecyclerView) rootView.findViewById(R.id.gridView_mypost);

        // Three columns; GridSpacingDecoration gets the same count so the spacing lines up with
        // the columns.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        postRecyclerView.setLayoutManager(layoutManager);

        ((SimpleItemAnimator) Objects.requireNonNull(postRecyclerView.getItemAnimator())).setSupportsChangeAnimations(false);

        postRecyclerView.addItemDecoration(new GridSpacingDecoration(3, itemSpacing, false));

        // Created before the adapter and the click listener, which both hold this same instance.
        this.postList = new ArrayList();
        this.postAdapter = new ImageGridAdapter(this.context, this.postList);
        this.postRecyclerView.setAdapter(this.postAdapter);

        // Only the short click acts; a long click does nothing.
        this.postRecyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(this.context, this.postRecyclerView, new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
            }

            @Override
            public void onItemClick(View view, int position) {
                // position indexes postList directly because the adapter was built over this list.
                PostItem postItem = PostCollection.this.postList.get(position);

                Bundle bundle = new Bundle();
                bundle.putString("userId", PostCollection.this.userId);
                bundle.putString("detailType", "Post");
                // putSerializable requires PostItem to be Serializable; the detail fragment
                // receives it under the key postDetail.
                bundle.putSerializable("postDetail", postItem);

                SinglePostDetailFragment singlePostDetailFragment = new SinglePostDetailFragment();
                singlePostDetailFragment.setArguments(bundle);

                FragmentTransaction beginTransaction = Objects.requireNonNull(PostCollection.this.getActivity()).getSupportFragmentManager().beginTransaction();
                beginTransaction.replace(R.id.timeline_container, (Fragment) singlePostDetailFragment);
                // The back-stack entry lets Back return to this grid.
                beginTransaction.addToBackStack(null);
                beginTransaction.commit();
            }
        }));
        // Called last because the response handlers use progressBar, the layouts, postList and
        // postAdapter, all assigned above.
        loadPosts(this.userId);
        return rootView;
    }
}
