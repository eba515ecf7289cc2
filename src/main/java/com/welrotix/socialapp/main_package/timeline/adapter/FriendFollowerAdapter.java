/*
 * Shows a list of other users and lets the signed-in user follow them, cancel a pending request,
 * unfollow, or accept a follow request. Each row's controls depend on the FriendItem status
 * string, so onBindViewHolder first chooses one visible button, then attaches a click handler to
 * each button. Each handler sends a Volley GET to the add_following endpoint with a status action
 * plus uid and fid query values, then reads the JSON reply. The reply first updates the item's
 * status, then updates the row only if the holder still shows that item. A later rebind therefore
 * draws the new state even if the row was recycled while the request was pending.
 */
package com.welrotix.socialapp.main_package.timeline.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.data.model.FriendItem;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.welrotix.socialapp.R;
import com.welrotix.socialapp.main_package.timeline.profile.FriendProfileActivity;
import com.welrotix.socialapp.receiver.ConnectivityReceiver;
import com.welrotix.socialapp.utils.AppController;
import com.welrotix.socialapp.utils.ImageUtils;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RecyclerView adapter whose rows each hold a profile image, a name and four mutually exclusive
 * action buttons.
 */
public class FriendFollowerAdapter extends RecyclerView.Adapter<FriendFollowerAdapter.FriendViewHolder> {
    /**
     * Rows in display order; the constructor keeps the caller's list, while setItems swaps in a
     * private copy.
     */
    private List<FriendItem> items;
    private Context context;
    /**
     * The signed-in user's id, sent as the uid query value on every follow-related request.
     */
    private String userId;

    /**
     * Caches the row's views once per inflated row so binding does not search the layout again.
     */
    public class FriendViewHolder extends RecyclerView.ViewHolder {
        public ImageView userImage;
        public TextView userName, followButton, followingButton, allowButton,requestedButton;
        public FriendViewHolder(View view) {
            super(view);
            userImage = (ImageView) view.findViewById(R.id.user_img);
            userName = (TextView) view.findViewById(R.id.user_name);
            followButton = (TextView) view.findViewById(R.id.user_follow);
            allowButton = (TextView) view.findViewById(R.id.user_request_allow);
            followingButton = (TextView) view.findViewById(R.id.user_following);
            requestedButton = (TextView) view.findViewById(R.id.user_requested);
        }
    }

    /**
     * The host activity, used to start the profile screen and set its transition.
     */
    private AppCompatActivity activity;

    /**
     * The context must be an AppCompatActivity, or the cast below throws ClassCastException.
     */
    public FriendFollowerAdapter(Context context, List<FriendItem> items, String userId) {
        this.context = context;
        this.items = items;
        this.userId=userId;
        this.activity = (AppCompatActivity) context;
    }

    @Override
    public FriendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adaptr_friends_follower, parent, false);

        return new FriendViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final FriendViewHolder holder, int position) {
        // Handlers created below capture this item, so their replies update this item even after
        // the holder is reused for another position.
        final FriendItem item = items.get(position);
        // The image value from the item is appended to the backend base path to build the full
        // image address.
        ImageUtils.loadImageCropped(context, "https://chat-backend.example/fcm/fcm_chat/v1/" + item.getImage(), holder.userImage);
        // Tapping the avatar opens FriendProfileActivity for this friend, with a fade in place of
        // the default animation.
        holder.userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FriendProfileActivity.class);
                intent.putExtra("FriendId", item.getFriendId());
                activity.startActivity(intent);
                activity.overridePendingTransition(
                        android.R.anim.fade_in,
                        android.R.anim.fade_out);
            }
        });
        holder.userName.setText(item.getName());
        // The tag records which item the holder shows; replies compare it by reference to find out
        // whether the row was rebound meanwhile.
        holder.itemView.setTag(item);
        // A recycled holder may carry a button left disabled by a pending request for its old
        // item, so the three request buttons are enabled again here; followingButton is not reset.
        holder.followButton.setEnabled(true);
        holder.requestedButton.setEnabled(true);
        holder.allowButton.setEnabled(true);
        // Exactly one action button is shown for each status. "following" and "follower" share
        // followingButton with different labels, "requested" shows requestedButton, and
        // "acceptrequest" shows allowButton. Any other value, such as "follow" set after a cancel
        // or unfollow, falls through to the follow button. A null status throws
        // NullPointerException here.
        if (item.getStatus().equals("following")) {
            holder.followButton.setVisibility(View.GONE);
            holder.allowButton.setVisibility(View.GONE);
            holder.requestedButton.setVisibility(View.GONE);
            holder.followingButton.setVisibility(View.VISIBLE);
            holder.followingButton.setText("FOLLOWING");
        } else if (item.getStatus().equals("requested")) {
            holder.followingButton.setVisibility(View.GONE);
            holder.followButton.setVisibility(View.GONE);
            holder.allowButton.setVisibility(View.GONE);
            holder.requestedButton.setVisibility(View.VISIBLE);
        } else if (item.getStatus().equals("acceptrequest")) {
            holder.followingButton.setVisibility(View.GONE);
            holder.followButton.setVisibility(View.GONE);
            holder.requestedButton.setVisibility(View.GONE);
            holder.allowButton.setVisibility(View.VISIBLE);
        } else if (item.getStatus().equals("follower")) {
            holder.followButton.setVisibility(View.GONE);
            holder.allowButton.setVisibility(View.GONE);
            holder.requestedButton.setVisibility(View.GONE);
            holder.followingButton.setVisibility(View.VISIBLE);
            holder.followingButton.setText("FOLLOWER");
        } else {
            // Fallback case: only the follow button remains visible.
            holder.followingButton.setVisibility(View.GONE);
            holder.requestedButton.setVisibility(View.GONE);
            holder.allowButton.setVisibility(View.GONE);
            holder.followButton.setVisibility(View.VISIBLE);
        }
        // Sends a follow request. The reply is only acted on when its status is "requested".
        holder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The status query value tells the backend which action to take; fid identifies
                // the user on this row.
                String link = "https://chat-backend.example/fcm/fcm_chat/v1/add_following?status=addmefollow&uid="+userId+"&fid="+item.getFriendId();
                // Disabled at once so repeated taps do not queue duplicate requests; every exit
                // path below enables it again.
                holder.followButton.setEnabled(false);
                // With no network, the request is never sent and the button is enabled again
                // straight away.
                if (!ConnectivityReceiver.isNetworkConnected()) {
                    holder.followButton.setEnabled(true);
                    Snackbar.make(view,"No internet, Please try again!", Snackbar.LENGTH_LONG).show();
                } else {
                    Request<String> strReq = new StringRequest(Request.Method.GET,
                            link, new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            // Logs the raw reply at error level.
                            Log.e("response addmefollow>>", response.toString());
                            holder.followButton.setEnabled(true);
                            try {
                                JSONObject jObj = new JSONObject(response);
                                // optBoolean yields false when "error" is missing, so a reply
                                // without that key counts as success.
                                boolean error = jObj.optBoolean("error");
                                // The item is updated whether or not the row still shows it. For
                                // example, {"error":false,"status":"requested"} stores
                                // "requested", and the next bind shows requestedButton.
                                if (!error && jObj.optString("status").equals("requested")) {
                                    item.setStatus("requested");
                                }
                                // The row is changed only if its tag is still this item; otherwise
                                // a reused holder would show another user's state.
                                if (!error && holder.itemView.getTag() == item) {
                                    // getString throws JSONException when "status" is missing,
                                    // which leads to the catch block and its snackbar.
                                    String status = jObj.getString("status");
                                    if (status.equals("requested")) {
                                        holder.followButton.setVisibility(View.GONE);
                                        holder.followButton.setEnabled(true);
                                        holder.requestedButton.setVisibility(View.VISIBLE);
                                    }
                                }
                            } catch (JSONException e) {
                                // JSON error
                                e.printStackTrace();
                                // Covers a reply that is not valid JSON or has no status.
                                Snackbar.make(view,"Some network issues!", Snackbar.LENGTH_LONG).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Volley calls this after the timeout and retry run out, or on an HTTP
                            // error; the button is enabled again so the user can retry.
                            holder.followButton.setEnabled(true);
                            Snackbar.make(view,"Network is very slow!", Snackbar.LENGTH_LONG).show();
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("dsfd", "ndfngf");
                            return params;
                        }
                    };
                    // 60 s timeout, one retry
                    strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0F));
                    // Adding request to request queue
                    AppController.getInstance().addToRequestQueue(strReq);
                }
            }
        });
        // A tap on "requested" withdraws the pending follow request.
        holder.requestedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Same endpoint, with the cancelfollow action.
                String link = "https://chat-backend.example/fcm/fcm_chat/v1/add_following?status=cancelfollow&uid="+userId+"&fid="+item.getFriendId();
                holder.requestedButton.setEnabled(false);
                if (!ConnectivityReceiver.isNetworkConnected()) {
                    holder.requestedButton.setEnabled(true);
                    Snackbar.make(view,"No internet, Please try again!", Snackbar.LENGTH_LONG).show();
                } else {
                    Request<String> strReq = new StringRequest(Request.Method.GET,
                            link, new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            holder.requestedButton.setEnabled(true);
                            try {
                                JSONObject jObj = new JSONObject(response);
                                boolean error = jObj.optBoolean("error");
                                // On "cancelled", the status becomes "follow", which the bind
                                // chain sends to its fallback case and so shows the follow button
                                // again.
                                if (!error && jObj.optString("status").equals("cancelled")) {
                                    item.setStatus("follow");
                                }
                                // Same check as in the follow handler, so a recycled row is left
                                // alone.
                                if (!error && holder.itemView.getTag() == item) {
                                    String status = jObj.getString("status");
                                    if (status.equals("cancelled")) {
                                        holder.followButton.setVisibility(View.VISIBLE);
                                        holder.requestedButton.setVisibility(View.GONE);
                                        holder.requestedButton.setEnabled(true);
                                    }
                                }
                            } catch (JSONException e) {
                                // JSON error
                                e.printStackTrace();
                                Snackbar.make(view,"Some network issues!", Snackbar.LENGTH_LONG).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            holder.requestedButton.setEnabled(true);
                            Snackbar.make(view,"Network is very slow!", Snackbar.LENGTH_LONG).show();
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("dsfd", "ndfngf");
                            return params;
                        }
                    };
                    // 60 s timeout, one retry
                    strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0F));
                    // Adding request to request queue
                    AppController.getInstance().addToRequestQueue(strReq);
                }
            }
        });
        // followingButton shows both "FOLLOWING" and "FOLLOWER"; only the "FOLLOWING" label opens
        // the unfollow dialog, and a tap on "FOLLOWER" does nothing.
        holder.followingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.followingButton.getText().toString().equals("FOLLOWING")) {
                    // A new dialog is built on every tap and shows the friend's name and image
                    // next to cancel and unfollow buttons.
                    final Dialog dialog = new Dialog(context);
                    dialog.setContentView(R.layout.unfollow_dialog);
                    // Back press and outside taps cannot close it, so it closes only through its
                    // cancel button or the request outcome below.
                    dialog.setCancelable(false);
                    ((TextView) dialog.findViewById(R.id.following_profile_name)).setText(item.getName());
                    ImageView icon = dialog.findViewById(R.id.following_person_img);
                    ImageUtils.loadImageCropped(context, "https://chat-backend.example/fcm/fcm_chat/v1/" + item.getImage(), icon);
                    ((TextView) dialog.findViewById(R.id.cancelbtn_following)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // Kept final so the request callbacks can enable it again.
                    final TextView unfollowButton = ((TextView) dialog.findViewById(R.id.unfollowbtn_following));
                    unfollowButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            String link = "https://chat-backend.example/fcm/fcm_chat/v1/add_following?status=unfollowme&uid="+userId+"&fid="+item.getFriendId();
                            // Disabled while the request is pending; it is enabled again only when
                            // there is no network.
                            unfollowButton.setEnabled(false);
                            if (!ConnectivityReceiver.isNetworkConnected()) {
                                unfollowButton.setEnabled(true);
                                Snackbar.make(v,"No internet, Please try again!", Snackbar.LENGTH_LONG).show();
                            } else {
                                Request<String> strReq = new StringRequest(Request.Method.GET,
                                        link, new Response.Listener<String>() {

                                    @Override
                                    public void onResponse(String response) {
                                        try {
                                            JSONObject jObj = new JSONObject(response);
                                            boolean error = jObj.optBoolean("error");
                                            // Unlike the other handlers, this one does not check
                                            // the row tag before changing the holder's buttons.
                                            if (!error) {
                                                String status = jObj.getString("status");
                                                if (status.equals("unfollowed")) {
                                                    // On "unfollowed", the item becomes "follow", the
                                                    // dialog closes, and the row switches to the follow
                                                    // button.
                                                    item.setStatus("follow");
                                                    dialog.dismiss();
                                                    holder.followingButton.setVisibility(View.GONE);
                                                    holder.followButton.setVisibility(View.VISIBLE);
                                                    holder.requestedButton.setVisibility(View.GONE);
                                                }
                                            }
                                        } catch (JSONException e) {
                                            // JSON error
                                            e.printStackTrace();
                                            Snackbar.make(v,"Some network issues!", Snackbar.LENGTH_LONG).show();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // A network failure closes the dialog and shows a
                                        // snackbar; the item status stays as it was.
                                        dialog.dismiss();
                                        Snackbar.make(v,"Network is very slow!", Snackbar.LENGTH_LONG).show();
                                    }
                                }) {
                                    @Override
                                    protected Map<String, String> getParams() {
                                        Map<String, String> params = new HashMap<String, String>();
                                        params.put("dsfd", "ndfngf");
                                        return params;
                                    }
                                };
                                // 60 s timeout, one retry
                                strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0F));
                                // Adding request to request queue
                                AppController.getInstance().addToRequestQueue(strReq);
                            }
                        }
                    });
                    dialog.show();

                }
            }
        });
        // Accepts an incoming follow request from the user on this row.
        holder.allowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                String link = "https://chat-backend.example/fcm/fcm_chat/v1/add_following?status=allow_follow&uid="+userId+"&fid="+item.getFriendId();
                // Logs the full request address at error level.
                Log.e("urlrequest_allow>>", link);
                holder.allowButton.setEnabled(false);
                if (!ConnectivityReceiver.isNetworkConnected()) {
                    holder.allowButton.setEnabled(true);
                    Snackbar.make(v,"No internet, Please try again!", Snackbar.LENGTH_LONG).show();
                } else {
                    Request<String> strReq = new StringRequest(Request.Method.GET,
                            link, new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            holder.allowButton.setEnabled(true);
                            try {
                                JSONObject jObj = new JSONObject(response);
                                boolean error = jObj.optBoolean("error");
                                // On "followed", the item becomes "follower", and the next bind
                                // draws followingButton labelled "FOLLOWER".
                                if (!error && jObj.optString("status").equals("followed")) {
                                    item.setStatus("follower");
                                }
                                if (!error && holder.itemView.getTag() == item) {
                                    String status = jObj.getString("status");
                                    if (status.equals("followed")) {
                                        // The label is set before the button is shown, because
                                        // this view may still hold "FOLLOWING" from an earlier
                                        // bind.
                                        holder.followingButton.setText("FOLLOWER");
                                        holder.followingButton.setVisibility(View.VISIBLE);
                                        holder.allowButton.setVisibility(View.GONE);
                                        holder.allowButton.setEnabled(true);
                                    }
                                }
                            } catch (JSONException e) {
                                // JSON error
                                e.printStackTrace();
                                Snackbar.make(v,"Some network issues!", Snackbar.LENGTH_LONG).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            holder.allowButton.setEnabled(true);
                            Snackbar.make(v,"Network is very slow!", Snackbar.LENGTH_LONG).show();
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("dsfd", "ndfngf");
                            return params;
                        }
                    };
                    // 60 s timeout, one retry
                    strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0F));
                    // Adding request to request queue
                    AppController.getInstance().addToRequestQueue(strReq);
                }
            }
        });
    }

    /**
     * Replaces the rows with a new list, so later changes to the caller's list do not affect the
     * adapter; it then redraws every row.
     */
    public void setItems(List<FriendItem> items) {
        this.items = new ArrayList<>();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Throws NullPointerException if the constructor was given a null list.
        return items.size();
    }
}
