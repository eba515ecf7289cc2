/*
 * Bottom sheet that lists the users who viewed a post. It uses the same layout and adapter as the
 * likes sheet, but its response and error handling are in named methods. onCreate reads the
 * arguments, and setupDialog builds the sheet and calls loadViews. loadViews queues a GET whose
 * reply goes to onViewsResponse or onViewsError. onViewsResponse updates the view total and
 * appends one FriendItem per viewer to viewUsers.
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.DefaultRetryPolicy;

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

public class BottomDialog_viewallViews extends BottomSheetDialogFragment {
    /**
     * Filled from the argument keys "postId", "totalViews" and "USERID".
     */
    private String postId, totalViews,userId;
    private ArrayList<FriendItem> viewUsers;
    private TextView viewsText;
    private LikedByAdapter adapter;
    private Context context;
    /**
     * Dismisses the fragment once the sheet reaches STATE_HIDDEN, so dragging the sheet down
     * closes it fully.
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
     * Called after onCreate, so the argument fields and context are ready before the adapter and
     * request use them.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View rootView = View.inflate(getContext(), R.layout.dialog_postviewall_like, null);
        dialog.setContentView(rootView);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) rootView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        // instanceof also rules out a null behavior, so no separate null check is needed.
        if (behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(sheetCallback);
        }
        viewsText = rootView.findViewById(R.id.posts_totalviews);
        // Shows the passed total until the server's count arrives.
        viewsText.setText(totalViews + " Views");
        viewUsers = new ArrayList<FriendItem>();
        RecyclerView recyclerView = rootView.findViewById(R.id.p_viewlist_rcView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new LikedByAdapter(context, viewUsers);
        recyclerView.setAdapter(adapter);
        loadViews(postId);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Requires arguments; without them getArguments returns null and this line throws.
        postId = bundle.getString("postId");
        totalViews=bundle.getString("totalViews");
        userId= bundle.getString("USERID");
        context = getActivity();

    }

    private void loadViews(String pid) {
        if (!ConnectivityReceiver.isNetworkConnected()) {
            Toast.makeText(context, "No internet !please try again", Toast.LENGTH_SHORT).show();
        } else {
            // Uses the same endpoint as the likes sheet; data=allViews asks it for viewers instead
            // of likers.
            final StringRequest viewsRequest = new StringRequest(Request.Method.GET,
                    "https://social.example/fcm/fcm_chat/v1/get_alllikes?pid=" + pid + "&data=allViews&USERID=" + userId,
                    this::onViewsResponse,
                    this::onViewsError) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("dsfd", "ndfngf");
                    Log.e("", "Posting params: " + params.toString());
                    return params;
                }
            };
            // 60 s first timeout with one retry; with a multiplier of 1.0 the retry's timeout
            // grows to 120 s.
            viewsRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
            AppController.getInstance().addToRequestQueue(viewsRequest);
        }
    }

    private void onViewsResponse(String response) {
        Log.e("tvp_totalVIEW post>>", response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            // The count comes from the key spelled "tottalcount" and replaces the total passed in.
            viewsText.setText(jsonObject.getString("tottalcount") + " Views");
            String valFromDataBase = jsonObject.getString("user");
            JSONArray likeArray = new JSONArray(valFromDataBase);
            int len = likeArray.length();
            if (!(len == 0)) {
                // Appends to viewUsers without clearing, which relies on loadViews running once
                // per sheet.
                for (int i = 0; i < len; i++) {
                    FriendItem item = new FriendItem();
                    JSONObject likeObj = (JSONObject) likeArray.get(i);
                    item.setName(likeObj.getString("name"));
                    item.setUserId(likeObj.getString("user_id"));
                    item.setPhoto(likeObj.getString("photo"));
                    // The viewer's own entry is tagged "myself"; other entries take the server's
                    // "i_follow" value. A null USERID argument makes equals throw.
                    item.setFollowStatus(userId.equals(likeObj.getString("user_id"))?"myself":likeObj.getString("i_follow"));
                    viewUsers.add(item);
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (JSONException e) {
            // Viewers parsed before the bad element remain, and a toast reports the failure.
            e.printStackTrace();
            Toast.makeText(context, "Could not load views !please try again", Toast.LENGTH_SHORT).show();
        }
    }

    private void onViewsError(VolleyError error) {
        // Logs and shows the Volley error message; the list and the total are left unchanged.
        Log.e("", "Error: " + error.getMessage());
        Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();

    }
}
