/*
 * Bottom sheet that lists the users who liked a post. onCreate reads the post id, the known like
 * total and the viewer's id from the arguments. setupDialog then inflates the sheet, hooks the
 * hide-to-dismiss callback, shows the passed total, builds the list adapter over likeUsers and
 * calls loadLikes. loadLikes sends a GET and, on reply, replaces the total with the server's count
 * and appends one FriendItem per liker. Each FriendItem's follow status is "myself" when the liker
 * is the viewer.
 */
package com.welrotix.socialapp.main_package.timeline;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.data.model.FriendItem;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.welrotix.socialapp.R;
import com.welrotix.socialapp.main_package.timeline.adapter.LikedByAdapter;
import com.welrotix.socialapp.receiver.ConnectivityReceiver;
import com.welrotix.socialapp.utils.AppController;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BottomDialog_viewallLike extends BottomSheetDialogFragment {
    /**
     * Filled from the argument keys "postId", "totallike" and "USERID"; the key spellings differ
     * in case.
     */
    private String postId, userId, totalLikes;
    private View rootView;
    private LikedByAdapter adapter;
    private ArrayList<FriendItem> likeUsers;
    private RecyclerView recyclerView;
    private Context context;
    private TextView totalLikesText;
    /**
     * Dismisses the fragment when the sheet is dragged to STATE_HIDDEN, so swiping the sheet away
     * also removes the fragment instead of leaving an invisible dialog.
     */
    private BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View view, float v) {
        }
    };

    /**
     * Runs after onCreate, so postId, totalLikes, userId and context are already set when the list
     * and request are built here.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        rootView = View.inflate(getContext(), R.layout.dialog_postviewall_like, null);
        dialog.setContentView(rootView);
        // After setContentView the inflated view sits in the sheet container inside a
        // CoordinatorLayout, and that container's layout params hold the BottomSheetBehavior.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) rootView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(sheetCallback);
        }
        totalLikesText = rootView.findViewById(R.id.posts_totalviews);
        // Shows the total passed in until the server count replaces it; a missing "totallike"
        // argument shows as "null Likes".
        totalLikesText.setText(totalLikes + " Likes");
        likeUsers = new ArrayList<FriendItem>();
        recyclerView = rootView.findViewById(R.id.p_viewlist_rcView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new LikedByAdapter(context, likeUsers);
        recyclerView.setAdapter(adapter);
        loadLikes(postId);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        // Assumes arguments were set. A missing bundle throws NullPointerException here.
        postId = bundle.getString("postId");
        totalLikes = bundle.getString("totallike");
        userId = bundle.getString("USERID");
        context = getActivity();
    }

    private void loadLikes(String pid) {
        // When offline only a toast is shown, and the sheet keeps the passed total with an empty
        // list.
        if (!ConnectivityReceiver.isNetworkConnected()) {
            Toast.makeText(context, "No internet !please try again", Toast.LENGTH_SHORT).show();
        } else {
            final StringRequest likesRequest = new StringRequest(Request.Method.GET,
                    "https://social.example/fcm/fcm_chat/v1/get_alllikes?pid=" + pid + "&data=allLikes&USERID=" + userId,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // The server's count, under the key spelled "tottalcount",
                                // overwrites the total passed in.
                                totalLikesText.setText(jsonObject.getString("tottalcount") + " Likes");
                                String valFromDataBase = jsonObject.getString("user");
                                JSONArray likeArray = new JSONArray(valFromDataBase);
                                int len = likeArray.length();
                                // An empty "user" array leaves the list empty with no separate
                                // message.
                                if (!(len == 0)) {
                                    for (int i = 0; i < len; i++) {
                                        FriendItem item = new FriendItem();
                                        JSONObject likeObj = (JSONObject) likeArray.get(i);
                                        item.setName(likeObj.getString("name"));
                                        item.setUserId(likeObj.getString("user_id"));
                                        item.setPhoto(likeObj.getString("photo"));
                                        // userId must be non-null here or equals throws. A liker
                                        // with the viewer's own id is tagged "myself"; any other
                                        // liker gets the server's "i_follow" value.
                                        item.setFollowStatus(userId.equals(likeObj.getString("user_id"))?"myself":likeObj.getString("i_follow"));
                                        // Items are appended without clearing first; this is safe
                                        // because loadLikes runs once per setupDialog, on a fresh
                                        // list.
                                        likeUsers.add(item);
                                        adapter.notifyDataSetChanged();
                                    }
                                }

                            } catch (JSONException e) {
                                // Users parsed before the bad element stay in the list, and a
                                // toast reports the failure.
                                e.printStackTrace();
                                Toast.makeText(context, "Could not load likes !please try again", Toast.LENGTH_SHORT).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network or HTTP failure: the error message is logged and shown as a
                            // toast, and the list stays as it was.
                            Log.e("", "Error: " + error.getMessage());
                            Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();

                        }
                    }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("dsfd", "ndfngf");
                    return params;
                }
            };
            AppController.getInstance().addToRequestQueue(likesRequest);
        }
    }
}
