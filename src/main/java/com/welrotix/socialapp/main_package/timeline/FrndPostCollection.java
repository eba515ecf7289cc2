/*
 * Shows a friend's posts as a three-column image grid inside the friend's profile screen.
 * onCreateView reads the friend id from the "friendId" argument, builds the grid over postList and
 * calls loadPosts once with offset "0". loadPosts requests up to 30 posts for the signed-in user
 * and that friend. A successful reply replaces the contents of postList, which the adapter shares.
 * Tapping a cell looks up the same index in postList and opens that post's detail fragment on the
 * back stack.
 */
package com.welrotix.socialapp.main_package.timeline;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.core.data.model.PostItem;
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
import com.welrotix.socialapp.main_package.timeline.profile.SinglePostDetailFragment2;
import com.welrotix.socialapp.receiver.ConnectivityReceiver;
import com.welrotix.socialapp.utils.AppController;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FrndPostCollection extends Fragment {
    private RecyclerView recyclerView;
    private Context context;
    private String friendId;
    /**
     * Total post count reported by the server, kept as text. A value of "0" switches to the empty
     * layout.
     */
    private String postCount;
    private ArrayList<PostItem> postList;
    private ImageGridAdapter postAdapter;
    /**
     * Gap between grid cells: two density-independent pixels, converted to pixels once in the
     * constructor.
     */
    private int spacing;
    private RelativeLayout emptyLayout;
    private ProgressBar progressBar;
    /**
     * Start row sent with the request. Nothing in this class changes it from "0".
     */
    String offset = "0";
    public FrndPostCollection() {
        this.spacing = DimensionUtils.dpToPx(2);
    }
    public static FrndPostCollection newInstance() {
        FrndPostCollection fragment = new FrndPostCollection();
        return fragment;
    }

    @Override
    public void onViewCreated(View rootview, Bundle savedInstanceState) {
        super.onViewCreated(rootview, savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_mypost, container, false);
        Bundle arguments = getArguments();
        // Without arguments, friendId stays null, so the URL carries the text "null" and the
        // detail fragment receives null.
        if (arguments != null) {
            friendId = arguments.getString("friendId");
        }
        context = getActivity();
        emptyLayout = view.findViewById(R.id.no_post);
        progressBar = view.findViewById(R.id.progressBar);
        recyclerView = view.findViewById(R.id.gridView_mypost);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // The column count given here matches the span count of 3 used by the layout manager.
        recyclerView.addItemDecoration(new GridSpacingDecoration(3, this.spacing, false));
        this.postList = new ArrayList<>();
        this.postAdapter = new ImageGridAdapter(context, postList);
        recyclerView.setAdapter(this.postAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(context, recyclerView, new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // The position is valid in postList because the adapter was built on that same
                // list.
                PostItem selectedPost = postList.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("userId",friendId);
                bundle.putString("detailType","All Post");
                bundle.putSerializable("postDetail", selectedPost);
                Fragment fragment = new SinglePostDetailFragment2();
                fragment.setArguments(bundle);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                // Replaces whatever occupies friendprofile_container in the activity.
                // addToBackStack lets Back return to this grid.
                transaction.replace(R.id.friendprofile_container, fragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        loadPosts(friendId,offset,view);
        return view;
    }

    private void loadPosts( String friendId,String offset,View v) {
        // The progress bar is shown before the connectivity check and hidden on every outcome:
        // offline, reply, parse failure or network error.
        progressBar.setVisibility(View.VISIBLE);
        String url = "https://chat-backend.example/fcm/fcm_chat/v1/otherdata_details?uid=" + AppController.getInstance().getPrefManager().getUser().getId() + "&fid=" + friendId +"&start="+offset+"&limit=30";
        if (!ConnectivityReceiver.isNetworkConnected()) {
            progressBar.setVisibility(View.GONE);
            Snackbar.make(v, "No Internet Connection!", Snackbar.LENGTH_LONG).show();
        } else {
            StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressBar.setVisibility(View.GONE);
                    Log.e("2 ", "response post>>" + response.toString());
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String postData = jsonObject.getString("data");
                        // Only a reply whose "data" field is "post" is used. Any other value
                        // leaves the grid unchanged once the progress bar is hidden.
                        if (postData.equals("post")) {
                            postCount = jsonObject.getString("count");
                            if (postCount.equals("0")) {
                                emptyLayout.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            } else {
                                String message = jsonObject.getString("message");
                                // The posts arrive as a JSON array encoded inside the "message"
                                // string, so that string is parsed a second time.
                                JSONArray jsonArray = new JSONArray(message);
                                int post_length = jsonArray.length();
                                // Cleared before refilling, so each successful load replaces the
                                // grid rather than adding to it.
                                postList.clear();
                                if (post_length > 0) {
                                    emptyLayout.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    for (int post = 0; post < post_length; post++) {
                                        PostItem postItem = new PostItem();
                                        JSONObject jsonObject_post = (JSONObject) jsonArray.get(post);
                                        postItem.setPid(jsonObject_post.getString("pid"));
                                        postItem.setUid(jsonObject_post.getString("uid"));
                                        postItem.setPhoto(jsonObject_post.getString("photo"));
                                        postItem.setProfileName(jsonObject_post.getString("profile_name"));
                                        postItem.setFile(jsonObject_post.getString("file"));
                                        postItem.setTime(jsonObject_post.getString("time"));
                                        postItem.setPostType(jsonObject_post.getString("post_type"));
                                        postItem.setGid(jsonObject_post.getString("gid"));
                                        postItem.setBookmark(jsonObject_post.getString("bookmark"));
                                        postItem.setParentId(jsonObject_post.getString("parent_id"));
                                        postItem.setTotLike(jsonObject_post.getString("tot_like"));
                                        postItem.setTotCom(jsonObject_post.getString("tot_com"));
                                        postItem.setTotView(jsonObject_post.getString("tot_view"));
                                        // When tot_com is anything but "no", only the first entry
                                        // of all_com is copied into the item as its preview
                                        // comment. An empty all_com array throws JSONException,
                                        // which is caught below and leaves the posts parsed so far
                                        // in the list.
                                        if (!jsonObject_post.getString("tot_com").equals("no")) {
                                            String all_com = jsonObject_post.getString("all_com");
                                            JSONArray jsonArray_comment = jsonObject_post.getJSONArray("all_com");
                                            JSONObject jsonObject_comment = (JSONObject) jsonArray_comment.get(0);
                                            postItem.setCommentId(jsonObject_comment.getString("comment_id"));
                                            postItem.setComment(jsonObject_comment.getString("comment"));
                                            postItem.setCommentTime(jsonObject_comment.getString("comment_time"));
                                            postItem.setCommentUid(jsonObject_comment.getString("comment_uid"));
                                            postItem.setCommentUser(jsonObject_comment.getString("comment_user"));
                                            postItem.setCommentPic(jsonObject_comment.getString("comment_pic"));
                                        }
                                        postList.add(postItem);
                                        // Notifying inside the loop redraws the grid after each
                                        // added post. The final state matches a single notify
                                        // after the loop.
                                        postAdapter.notifyDataSetChanged();
                                    }

                                }
                                else {
                                    // The server reported a non-zero count but sent an empty
                                    // array, so the empty layout is shown.
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        progressBar.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressBar.setVisibility(View.GONE);
                    Log.e("FrndPostCollection", "Error: " + error.getMessage());
                    Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("dsfd", "ndfngf");
                    Log.e("FrndPostCollection", "Posting params: " + params.toString());
                    return params;
                }
            };
            // A 60-second timeout with one retry and a backoff multiplier of 1.
            request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1));
            AppController.getInstance().addToRequestQueue(request);
        }
    }

}
