/*
 * Bottom sheet for sending a post to friends. It lists friends fetched from the server, filters
 * them by name as the user types, and sends one share request per checked friend. onCreate reads
 * userId and postId from the arguments before setupDialog builds the views and sends the first
 * unfiltered load. friendList is shared by reference with ShareFriendsAdapter, which reports
 * checkbox changes back through onItemChecked. lastQuery ties each friends reply to the newest
 * search so that late replies are dropped, and each successful share is written to the local chat
 * database and closes the sheet.
 */
package com.welrotix.socialapp.main_package.timeline;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.data.model.FriendItem;
import app.chat.database.ChatDatabaseHelper;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.StringRequest;

import com.welrotix.socialapp.R;
import com.welrotix.socialapp.main_package.timeline.adapter.ShareFriendsAdapter;
import com.welrotix.socialapp.receiver.ConnectivityReceiver;
import com.welrotix.socialapp.utils.AppController;
import com.welrotix.socialapp.utils.NoInternetConnection;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareToBottomSheetDialog extends BottomSheetDialogFragment implements ShareFriendsAdapter.OnFriendCheckedListener {

    private Context context;
    /**
     * Created in setupDialog and handed to the adapter; it is cleared and refilled in place so the
     * adapter keeps seeing the same list.
     */
    private ArrayList<FriendItem> friendList=null;
    /**
     * limit and start are sent as page size 50 from offset 0, and filterType is sent as the data
     * query value. userId and postId come from the arguments in onCreate.
     */
    private String limit = "50", start = "0", userId, filterType = "follow",postId;
    private View rootView;
    private ShareFriendsAdapter friendsAdapter;
    private AppCompatButton shareButton;
    /**
     * Name sent with the most recent friends request; each reply's own name is compared with it so
     * that out-of-order results are discarded.
     */
    private String lastQuery = "";

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        rootView = View.inflate(getContext(), R.layout.dialog_postshareto_friends, null);
        dialog.setContentView(rootView);
        // The inflated view's parent is the sheet container inside the dialog's CoordinatorLayout,
        // and its behavior is the BottomSheetBehavior that reports drag states.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View)rootView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior)behavior).setBottomSheetCallback(this.sheetCallback);
            Log.e("","setupDialog if");
        }
        Log.e("","setupDialog not if");

        friendList=new ArrayList<>();

        RecyclerView friendsRecyclerView=(RecyclerView)rootView.findViewById(R.id.frndlist_rcView);
        friendsRecyclerView.setHasFixedSize(true);
        friendsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        friendsAdapter=new ShareFriendsAdapter(context,friendList,this);
        friendsRecyclerView.setAdapter(friendsAdapter);

        shareButton=rootView.findViewById(R.id.share_tobtn);
        // Stays disabled until the first checkbox change reaches onItemChecked.
        shareButton.setEnabled(false);

        shareButton.setOnClickListener(view -> onShareClick(view));

        EditText editText = (EditText)rootView.findViewById(R.id.mnb);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Fires on every edit with the full current text, so typing three characters sends
                // three requests; clearing the box reloads the unfiltered list.
                ShareToBottomSheetDialog.this.loadFriends(ShareToBottomSheetDialog.this.userId, filterType, ShareToBottomSheetDialog.this.start, charSequence.toString());
            }
        });

        loadFriends(userId,filterType,start,"");
    }

    private BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {

            switch (newState) {
                case BottomSheetBehavior.STATE_HIDDEN:
                    // Dismisses the fragment when the sheet is dragged fully hidden, so the dialog
                    // does not stay open without a visible sheet.
                    dismiss();
                    break;
            }
        }
    };


    /**
     * data fills the data query value and s fills the start offset. Only name is URL-encoded, so
     * it may hold spaces or symbols.
     */
    private void loadFriends(String userId,String data,String s,String name){


        if (!ConnectivityReceiver.isNetworkConnected()) {
            Objects.requireNonNull(getActivity()).finish();
            this.getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            startActivity(new Intent(context, NoInternetConnection.class));
        } else {
            // Set just before sending, and each reply handler compares its captured name with it.
            // For example, after typing "an" then "ann", a reply for "an" that arrives once "ann"
            // was sent no longer matches lastQuery and is ignored.
            lastQuery = name;
            Request<String> jsonStringRequest = new StringRequest(Request.Method.GET, "https://social.example/fcm/fcm_chat/v1/get_detail?uid=" + userId + "&data=" + data + "&limit=" + limit + "&start=" + s + "&name=" + Uri.encode(name), response -> { if (name.equals(lastQuery)) onFriendsResponse(response); }, error -> onFriendsError(error)) {
                @Override
                protected Map<java.lang.String, java.lang.String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("dsfd", "ndfngf");
                    Log.e("", "Posting params: " + params.toString());
                    return params;
                }
            };
            jsonStringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
            AppController.getInstance().addToRequestQueue(jsonStringRequest);
        }
    }

    @Override
    public void onItemChecked(boolean checked, int position) {
        this.friendList.get(position).setSelected(checked);
        shareButton.setEnabled(true);
    }

    private void onFriendsResponse(String response) {
        Log.e("response post>>", response);

        try {
            JSONObject responseJson = new JSONObject(response);
            // A reply flagged with error leaves the current list untouched.
            if (responseJson.optBoolean("error")) {

            } else {
                // Cleared and notified before parsing, so an empty result array shows an empty
                // list rather than the previous matches.
                this.friendList.clear();
                this.friendsAdapter.notifyDataSetChanged();
                // getString returns the text form of an array as well as a plain string, so result
                // may arrive as either.
                JSONArray resultArray = new JSONArray(responseJson.getString("result"));
                int length = resultArray.length();
                if (length != 0) {
                    for (int i = 0; i < length; i++) {
                        FriendItem friendItem = new FriendItem();
                        JSONObject friendJson = (JSONObject) resultArray.get(i);
                        friendItem.setName(friendJson.getString("name"));
                        friendItem.setUserId(friendJson.getString("user_id"));
                        friendItem.setPhoto(friendJson.getString("photo"));
                        friendItem.setStatus(friendJson.getString("status"));
                        friendItem.setChatRoomId(friendJson.getString("chat_room_id"));
                        this.friendList.add(friendItem);

                        this.friendsAdapter.notifyDataSetChanged();
                    }
                    return;
                }
            }
        } catch (JSONException e) {
            // A parse failure part way through keeps the friends added so far, which are already
            // shown because each add is followed by a notify.
            e.printStackTrace();
        }
    }

    private void onFriendsError(VolleyError volleyError) {
        Log.e("", "Error: " + volleyError.getMessage());
        Toast.makeText(this.context, volleyError.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends a separate request for every checked friend; the replies arrive independently and each
     * one is handled on its own.
     */
    private void shareToSelected(){

        boolean shareVal=false;

        for (int i = 0, size = this.friendList.size(); i < size; i++) {

            FriendItem friendItem = this.friendList.get(i);

            if (friendItem.isSelected()) {
                shareVal=true;

                    shareWith(friendItem.getUserId(), friendItem.getChatRoomId());
            }
        }

        Log.e("getSelected_Share sb", "");

        // Reached only when no request was sent, because nothing in the list is checked.
        if(!shareVal){
            Snackbar.make(rootView, "Select any one!", Snackbar.LENGTH_LONG).show();
        }
    }

    private void onShareClick(View view) {
        shareToSelected();
    }

    private void shareWith(String friendUserId, String chatRoomId) {
        if (!ConnectivityReceiver.isNetworkConnected()) {
            Objects.requireNonNull(getActivity()).finish();
            this.getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            startActivity(new Intent(context, NoInternetConnection.class));
        } else {
            // The values go into the query string unencoded; the POST body carries only the
            // getParams map.
            String shareUrl = "https://social.example/fcm/fcm_chat/v1/add_share?uid=" + this.userId + "&pid=" + this.postId + "&shareto=" + friendUserId + "&chat_room_id=" + chatRoomId;
            Log.e("qstr", shareUrl);
            Request<String> jsonStringRequest = new StringRequest(Request.Method.POST, shareUrl, response -> onShareResponse(chatRoomId, response), error -> onShareError(error)) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("dsfd", "ndfngf");
                    Log.e("", "Posting params: " + params.toString());
                    return params;
                }
            };
            jsonStringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
            AppController.getInstance().addToRequestQueue(jsonStringRequest);
        }
    }

    /**
     * chatRoomId is captured per request, so each reply is stored against the room of the friend
     * it was sent to.
     */
    private void onShareResponse(String chatRoomId, String response) {

        Log.e("response post>>", response);

        try {
            JSONObject responseJson = new JSONObject(response);

            if (responseJson.optBoolean("error")) {
                Toast.makeText(this.context.getApplicationContext(), "Share failed!", Toast.LENGTH_LONG).show();
            } else {
                JSONObject messageJson = responseJson.getJSONObject("message");
                JSONObject userJson = responseJson.getJSONObject("user");

                Log.e("msg json", messageJson.toString());
                Log.e("usr_json", userJson.toString());

                Toast.makeText(this.context.getApplicationContext(), "Shared Successfully!", Toast.LENGTH_LONG).show();
                // Stores the server's message id, type and url with the current time as text, plus
                // the returned user_id and chatRoomId. The first success then dismisses the sheet.
                new ChatDatabaseHelper(this.context).insertMessageFields(messageJson.getString("message_id"), "", messageJson.getString("message_type"), messageJson.getString("message_url"), String.valueOf(new Date()), "seen", userJson.getString("user_id"), "Me", "", chatRoomId, "active", "0", "0", "0", "", "", "", "0");
                dismiss();

            }

        } catch (JSONException e) {
            Log.e("", Objects.requireNonNull(e.getMessage()));
            e.printStackTrace();
        }
    }

    private void onShareError(VolleyError volleyError) {
        // timeouts and connection errors carry no network response
        Log.e("", "Error: " + (volleyError.networkResponse != null ? Arrays.toString(volleyError.networkResponse.data) : null));
        // Every failure, whether it has a network response or not, shows the same toast.
        Toast.makeText(this.context.getApplicationContext(), "Slow Internet!", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments=getArguments();
        // getArguments must return a bundle here; if a caller sets no arguments, this line throws
        // NullPointerException.
        userId=arguments.getString("userId");
        postId=arguments.getString("postId");
        arguments.getString("chatRoomId");
        this.context=getActivity();
    }
}
