/*
 * Shows a bottom sheet where the user searches their friends, ticks some of them and shares a post
 * with each one ticked. onCreate reads the user and post ids from the arguments. setupDialog then
 * builds the list and the search box and starts the first lookup. loadDetails fetches friends over
 * Volley and parseFriendList rebuilds the shared friendList that the adapter displays. Ticking a
 * row marks that TagItem selected. The share button sends one sharePost request per selected
 * friend, and a successful reply closes the sheet.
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

import androidx.appcompat.widget.AppCompatButton;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrotix.socialapp.R;
import com.welrotix.socialapp.main_package.timeline.adapter.TagFriendsAdapter;
import com.welrotix.socialapp.receiver.ConnectivityReceiver;
import com.welrotix.socialapp.utils.AppController;
import com.welrotix.socialapp.utils.NoInternetConnection;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import common.app.data.model.TagItem;

public class ShareToPostToBottomSheetDialog extends BottomSheetDialogFragment implements TagFriendsAdapter.OnTagCheckedListener
{

    private View dialogView;
    private AppCompatButton shareButton;
    /**
     * Sent as the limit query parameter, so each lookup asks for at most 50 friends.
     */
    private String pageLimit = "50";
    /**
     * Always "0" here, so every lookup starts from the first result and there is no paging beyond
     * the first page.
     */
    private String startOffset = "0";
    /**
     * Passed as the data parameter for search-box lookups; the first lookup in setupDialog passes
     * an empty string instead.
     */
    private String dataType = "org";
    private TagFriendsAdapter friendAdapter;
    private Context context;
    private String userId;
    private String postId;
    /**
     * Shared by the adapter and this class: parseFriendList refills it and onTagChecked and
     * shareSelectedFriends read the selected flags, so it must stay the same instance the adapter
     * was given.
     */
    private ArrayList<TagItem> friendList;
    /**
     * Search term of the most recent lookup; replies for any other term are ignored so an older,
     * slower response cannot overwrite newer results.
     */
    private String lastQuery = "";

    /**
     * Builds the content view here instead of in onCreateView and hooks the sheet's
     * BottomSheetBehavior so hiding the sheet also dismisses the fragment.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style)
    {
        super.setupDialog(dialog, style);
        dialogView = View.inflate(getContext(), R.layout.dialog_postshareto_tagto, null);
        dialog.setContentView(dialogView);


        // The inflated view's parent is the bottom-sheet container inside the dialog's
        // CoordinatorLayout, and its layout params carry the behavior.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) dialogView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();

        if (behavior instanceof BottomSheetBehavior)
        {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(bottomSheetCallback);
            Log.e("", "setupDialog if");
        }
        Log.e("", "setupDialog not if");

        friendList = new ArrayList<>();

        RecyclerView frndlist_rcView = dialogView.findViewById(R.id.frndlist_rcView);
        frndlist_rcView.setHasFixedSize(true);
        frndlist_rcView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // context is set in onCreate, which runs before setupDialog, so it is non-null here.
        friendAdapter = new TagFriendsAdapter(context, friendList, this);
        frndlist_rcView.setAdapter(friendAdapter);

        shareButton = dialogView.findViewById(R.id.share_tobtn);
        // Stays disabled until the first checkbox change in onTagChecked.
        shareButton.setEnabled(false);
        shareButton.setOnClickListener(this::onShareClicked);

        EditText mnb = ((EditText) dialogView.findViewById(R.id.mnb));
        mnb.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            //called when search field text is modified
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Each keystroke starts a new request; lastQuery makes sure only the reply for the
                // latest text is shown.
                loadDetails(userId, dataType, startOffset, s.toString());  //function to populate the list with search results
            }
        });

        // Initial lookup with an empty name and an empty data type, before the user has typed
        // anything.
        loadDetails(userId, "", startOffset, "");


    }

    /**
     * Queues a GET for one page of friends that match searchTerm; without connectivity it closes
     * the host activity and opens the no-connection screen instead.
     */
    private void loadDetails(String userId, String dataType, String startOffset, String searchTerm)
    {

        if (ConnectivityReceiver.isNetworkConnected())
        {
            // Only the search term is URI-encoded; the other parameters are inserted as they are.
            String IMAGE_URL = "https://api.example/fcm/fcm_chat/v1/get_detail?uid=" + userId + "&data=" + dataType + "&limit=" + pageLimit + "&start=" + startOffset + "&name=" + Uri.encode(searchTerm);
            // Set before the request is queued, so a later call always replaces it before any
            // earlier reply can arrive on the main thread. Example: typing "a" then "ab" sets
            // lastQuery to "ab", so the reply for "a" is dropped.
            lastQuery = searchTerm;
            Request<String> stringRequest = new StringRequest(Request.Method.GET, IMAGE_URL,
                response -> { if (searchTerm.equals(lastQuery)) parseFriendList(response); },
                error -> onDetailsError(error))
            {
                @Override
                protected Map<String, String> getParams()
                {
                    Map<String, String> params = new HashMap<>();
                    params.put("dsfd", "ndfngf");
                    Log.e("", "Posting params: " + params.toString());
                    return params;
                }
            };
            // 60000 ms socket timeout, with Volley's default retry count and backoff multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy
                .DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(stringRequest);
        }
        else
        {

            // Ends the host activity before starting the no-connection screen, so going back from
            // that screen does not return to this share flow.
            Objects.requireNonNull(getActivity()).finish();
            getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            startActivity(new Intent(context, NoInternetConnection.class));
        }
    }

    /**
     * Sends one share request per selected friend, in list order. If none is selected it shows a
     * snackbar and sends nothing.
     */
    private void shareSelectedFriends()
    {
        boolean flag = false;
        for (int i = 0; i < friendList.size(); i++)
        {
            TagItem tag = friendList.get(i);
            if (tag.isSelected())
            {
                if (!flag)
                    flag = true;
                sharePost(tag.getUserId());
            }
        }
        Log.e("getSelected_Share sb", "");
        // Also catches the case where every box was ticked and then unticked, since the button
        // stays enabled after the first change.
        if (!flag)
            Snackbar.make(dialogView, "Select any one!", Snackbar.LENGTH_LONG).show();
    }

    /**
     * Replaces the whole list with the friends in the reply. If the reply's error flag is true the
     * current list is kept.
     */
    private void parseFriendList(String response)
    {
        Log.e("response post>>", response);
        try
        {
            JSONObject responseobj = new JSONObject(response);
            // optBoolean yields false when the key is missing, so a reply without an error field
            // is treated as success.
            boolean error = responseobj.optBoolean("error");
            if (!error)
            {
                // Cleared before parsing, so an empty result array leaves an empty list. A
                // malformed entry stops the loop and keeps only the entries added before it.
                friendList.clear();
                friendAdapter.notifyDataSetChanged();
                // The result field is read as text and parsed again as an array.
                JSONArray result = new JSONArray(responseobj.getString("result"));
                int len = result.length();
                if (len != 0)
                {
                    for (int i = 0; i < len; i++)
                    {
                        TagItem friend = new TagItem();
                        JSONObject obj = (JSONObject) result.get(i);
                        // All four keys are required; getString throws if any one is missing,
                        // which ends parsing at that entry.
                        friend.setName(obj.getString("name"));
                        friend.setUserId(obj.getString("user_id"));
                        friend.setPhoto(obj.getString("photo"));
                        friend.setStatus(obj.getString("status"));
                        friendList.add(friend);
                        friendAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    private void onDetailsError(VolleyError error)
    {
        Log.e("", "Error: " + error.getMessage());
        Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Called once for each share request. Any successful reply shows a toast and dismisses the
     * sheet, even while other shares are still pending.
     */
    private void onShareResponse(String response)
    {
        Log.e("response post>>", response);
        try
        {
            JSONObject responseobj = new JSONObject(response);
            boolean error = responseobj.optBoolean("error");
            // getActivity() is null once the fragment is detached, in which case the reply is only
            // logged.
            if (!error && getActivity() != null)
            {
                Toast.makeText(Objects.requireNonNull(getActivity()).getApplicationContext(), "Shared Successfully!", Toast.LENGTH_LONG).show();
                dismiss();
            }
        }
        catch (JSONException e)
        {
            Log.e("", e.getMessage());
            e.printStackTrace();
        }
    }

    private void onShareError(VolleyError error)
    {
        // Logs the raw body bytes of the error response, or null when there was no response at
        // all.
        Log.e("", "Error: " + Arrays.toString(error.networkResponse != null ? error.networkResponse.data : null));
        if (getActivity() != null)
            Toast.makeText(getActivity().getApplicationContext(), "Slow Internet!", Toast.LENGTH_LONG).show();
    }

    private void onShareClicked(View view)
    {
        shareSelectedFriends();
    }

    /**
     * Queues one GET that shares postId from userId with the friend whose id is shareTo; the
     * connectivity handling matches loadDetails.
     */
    private void sharePost(String shareTo)
    {
        if (ConnectivityReceiver.isNetworkConnected())
        {
            String IMAGE_URL = "https://api.example/fcm/fcm_chat/v1/public_complaint?uid=" + userId + "&pid=" + postId + "&shareto=" + shareTo;
            Request<String> stringRequest = new StringRequest(Request.Method.GET, IMAGE_URL,
                response -> onShareResponse(response),
                error -> onShareError(error))
            {
                @Override
                protected Map<String, String> getParams()
                {
                    Map<String, String> params = new HashMap<>();
                    params.put("dsfd", "ndfngf");
                    Log.e("", "Posting params: " + params.toString());
                    return params;
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy
                .DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(stringRequest);
        }
        else
        {

            Objects.requireNonNull(getActivity()).finish();
            getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            startActivity(new Intent(context, NoInternetConnection.class));
        }
    }

    /**
     * Called by TagFriendsAdapter with the row position, which must index friendList as it is now.
     */
    @Override
    public void onTagChecked(boolean isChecked, int position)
    {
        friendList.get(position).setSelected(isChecked);
        // Enabled on any change, including unticking, so shareSelectedFriends checks again that
        // something is selected.
        shareButton.setEnabled(true);
    }

    /**
     * Expects arguments holding userId and postId; getArguments() must not be null here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        userId = bundle.getString("userId");
        postId = bundle.getString("postId");
        context = getActivity();
    }

    /**
     * Created with the instance, so it exists before setupDialog attaches it.
     */
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback()
    {
        @Override
        public void onSlide(View bottomSheet, float slideOffset)
        {

        }

        @Override
        public void onStateChanged(View bottomSheet, int newState)
        {
            // Swiping the sheet fully down hides it, and dismissing here removes the fragment as
            // well.
            if (newState == BottomSheetBehavior.STATE_HIDDEN)
            {
                dismiss();
            }
        }
    };
}
