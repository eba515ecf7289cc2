/*
 * Binds users to rows with photo, name and a follow control, and sends follow, cancel-request and
 * unfollow calls to the server as GET requests through the app's shared Volley queue. Each
 * holder's itemView is tagged with the FriendItem it shows. The follow and cancel callbacks
 * compare that tag with the item they were made for before touching the row, while the item's
 * follow status is updated either way. Unfollowing goes through a confirmation dialog whose button
 * sends the request and updates the row. All three requests carry the current user id, read once
 * when the adapter is built, and the friend's id.
 */
package com.welrotix.socialapp.main_package.timeline.adapter;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.data.model.FriendItem;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.welrotix.socialapp.R;
import com.welrotix.socialapp.receiver.ConnectivityReceiver;
import com.welrotix.socialapp.utils.AppController;
import com.welrotix.socialapp.utils.ImageUtils;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row per FriendItem. At most one of the follow, requested and following controls is shown,
 * chosen by the item's relation. Each control sends its own request and swaps the controls when
 * the response arrives.
 */
public class LikedByAdapter extends RecyclerView.Adapter<LikedByAdapter.LikedByViewHolder> {


    private ArrayList<FriendItem> followers;
    private Context context;
    /**
     * Set once when the adapter is constructed and used as uid in every request this adapter
     * sends.
     */
    private String currentUserId = AppController.getInstance().getPrefManager().getUser().getId();


    /**
     * Stores the given list reference, so getItemCount and onBindViewHolder read whatever that
     * list holds at the time.
     */
    public LikedByAdapter(Context context, ArrayList<FriendItem> followers) {
        this.context = context;
        this.followers = followers;
    }


    public class LikedByViewHolder extends RecyclerView.ViewHolder {
        public ImageView profileImage;
        public TextView nameText, followButton, followingButton, requestedButton;

        public LikedByViewHolder(View view) {
            super(view);
            profileImage = view.findViewById(R.id.likedby_img);
            nameText = view.findViewById(R.id.likedby_name);
            followButton = view.findViewById(R.id.user_follow);
            followingButton = view.findViewById(R.id.user_following);
            requestedButton = view.findViewById(R.id.user_requested);


        }
    }

    @Override
    public LikedByViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adaptr_postall_likedby, parent, false);
        return new LikedByViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LikedByViewHolder holder, int position) {
        // The same friend instance is captured by all three click listeners below and by their
        // response callbacks.
        final FriendItem friend = followers.get(position);
        holder.nameText.setText(friend.getName());
        ImageUtils.loadImageCropped(context, "https://api.example/fcm/fcm_chat/v1/" + friend.getImage(), holder.profileImage);
        // The tag records which item this holder currently shows. The follow and cancel callbacks
        // compare it by reference so they leave alone a row that has since been bound to another
        // item.
        holder.itemView.setTag(friend);
        // Re-enabled on every bind because a holder may still be disabled from a request made
        // while it showed an earlier item.
        holder.followButton.setEnabled(true);
        holder.requestedButton.setEnabled(true);
        String relation = friend.getRelation();
        // Each branch sets all three controls, since a reused holder keeps whatever visibility its
        // last item left. myself hides all three, following shows only the following control,
        // irequested only the requested control, and any other relation only the follow control.
        if (!relation.equals("myself")) {
            if (relation.equals("following")) {
                holder.followButton.setVisibility(View.GONE);
                holder.requestedButton.setVisibility(View.GONE);
                holder.followingButton.setVisibility(View.VISIBLE);
            } else if (relation.equals("irequested")) {
                holder.followingButton.setVisibility(View.GONE);
                holder.followButton.setVisibility(View.GONE);
                holder.requestedButton.setVisibility(View.VISIBLE);
            } else {
                holder.followingButton.setVisibility(View.GONE);
                holder.requestedButton.setVisibility(View.GONE);
                holder.followButton.setVisibility(View.VISIBLE);
            }
        } else {
            holder.followingButton.setVisibility(View.GONE);
            holder.requestedButton.setVisibility(View.GONE);
            holder.followButton.setVisibility(View.GONE);
        }

        // The button is disabled before the request is sent so repeated taps do not queue
        // duplicates. It is enabled again when offline, by the error callback or by any reply.
        holder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // status selects the server action, and uid and fid name the two users; for
                // example user 7 following friend 12 sends status=addmefollow&uid=7&fid=12.
                String url = "https://api.example/fcm/fcm_chat/v1/add_following?status=addmefollow&uid=" + currentUserId + "&fid=" + friend.getId();
                holder.followButton.setEnabled(false);
                // The connection is checked before anything is queued. When offline, the
                // snackbar is shown and the button is enabled again.
                if (!ConnectivityReceiver.isNetworkConnected()) {
                    holder.followButton.setEnabled(true);
                    Snackbar.make(v, "No internet, Please try again!", Snackbar.LENGTH_LONG).show();
                } else {
                    StringRequest req = new StringRequest(Request.Method.GET,
                            url, new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            Log.e("response addmefollow>>", response.toString());
                            // Enabled at the start of every reply, so a reply with the error flag,
                            // another status or unparsable text still frees the button.
                            holder.followButton.setEnabled(true);
                            try {
                                JSONObject jObj = new JSONObject(response);
                                // optBoolean and optString fall back to false and to a value other
                                // than requested when a key is absent, so such a reply changes
                                // nothing. getString below throws instead and lands in the catch.
                                boolean error = jObj.optBoolean("error");
                                if (!error && jObj.optString("status").equals("requested")) {
                                    friend.setFollowStatus("irequested");
                                }
                                // The item is updated first, whatever row the holder now shows;
                                // the controls change only while the tag still matches this
                                // friend.
                                if (!error && holder.itemView.getTag() == friend) {
                                    String status = jObj.getString("status");
                                    if (status.equals("requested")) {
                                        holder.followButton.setVisibility(View.GONE);
                                        holder.followButton.setEnabled(true);
                                        holder.requestedButton.setVisibility(View.VISIBLE);
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Snackbar.make(v, "Some network issues!", Snackbar.LENGTH_LONG).show();
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            holder.followButton.setEnabled(true);
                            Snackbar.make(v, "Network is very slow!", Snackbar.LENGTH_LONG).show();
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            params.put("dsfd", "ndfngf");
                            return params;
                        }
                    };

                    // Volley waits 60 seconds for the first attempt and allows one retry. With a
                    // backoff multiplier of 1.0, the retry's timeout grows by the full current
                    // timeout, to 120 seconds.
                    int socketTimeout = 60000;
                    DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0F);
                    req.setRetryPolicy(policy);
                    AppController.getInstance().addToRequestQueue(req);
                }

            }
        });

        holder.requestedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancels a pending request. A reply with status cancelled sets the item back to
                // follow and, if the tag still matches, swaps the requested control for the follow
                // control.
                String url = "https://api.example/fcm/fcm_chat/v1/add_following?status=cancelfollow&uid=" + currentUserId + "&fid=" + friend.getId();
                holder.requestedButton.setEnabled(false);
                if (!ConnectivityReceiver.isNetworkConnected()) {
                    holder.requestedButton.setEnabled(true);
                    Snackbar.make(v, "No internet, Please try again!", Snackbar.LENGTH_LONG).show();
                } else {
                    StringRequest req = new StringRequest(Request.Method.GET,
                            url, new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            // Enabled before parsing, so every reply, including one that fails to
                            // parse, frees the control.
                            holder.requestedButton.setEnabled(true);
                            try {
                                JSONObject jObj = new JSONObject(response);
                                boolean error = jObj.optBoolean("error");
                                if (!error && jObj.optString("status").equals("cancelled")) {
                                    friend.setFollowStatus("follow");
                                }
                                if (!error && holder.itemView.getTag() == friend) {
                                    String status = jObj.getString("status");
                                    if (status.equals("cancelled")) {
                                        holder.followButton.setVisibility(View.VISIBLE);
                                        holder.requestedButton.setVisibility(View.GONE);
                                        holder.requestedButton.setEnabled(true);

                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Snackbar.make(v, "Some network issues!", Snackbar.LENGTH_LONG).show();
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            holder.requestedButton.setEnabled(true);
                            Snackbar.make(v, "Network is very slow!", Snackbar.LENGTH_LONG).show();
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            params.put("dsfd", "ndfngf");
                            return params;
                        }
                    };

                    int socketTimeout = 60000;
                    DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0F);
                    req.setRetryPolicy(policy);
                    AppController.getInstance().addToRequestQueue(req);
                }

            }
        });

        // Opens a confirmation dialog filled with the friend's name and photo instead of sending a
        // request right away.
        holder.followingButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final Dialog dialog = new Dialog(context);
                dialog.setContentView(R.layout.unfollow_dialog);
                // With cancelable off, back and outside taps leave the dialog open. It closes
                // through the cancel button, or after a reply whose status is unfollowed.
                dialog.setCancelable(false);


                TextView name = dialog.findViewById(R.id.following_profile_name);
                name.setText(friend.getName());
                ImageView imageView = dialog.findViewById(R.id.following_person_img);

                ImageUtils.loadImageCropped(context, "https://api.example/fcm/fcm_chat/v1/" + friend.getImage(), imageView);

                TextView cancel = dialog.findViewById(R.id.cancelbtn_following);

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                final TextView unfollow = dialog.findViewById(R.id.unfollowbtn_following);
                unfollow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String url = "https://api.example/fcm/fcm_chat/v1/add_following?status=unfollowme&uid=" + currentUserId + "&fid=" + friend.getId();
                        // Disabled while the request is in flight; it is enabled again when
                        // offline or by the Volley error callback.
                        unfollow.setEnabled(false);
                        if (!ConnectivityReceiver.isNetworkConnected()) {
                            unfollow.setEnabled(true);
                            Snackbar.make(view, "No internet, Please try again!", Snackbar.LENGTH_LONG).show();
                        } else {
                            StringRequest req = new StringRequest(Request.Method.GET,
                                    url, new Response.Listener<String>() {

                                @Override
                                public void onResponse(String response) {
                                    try {
                                        JSONObject jObj = new JSONObject(response);
                                        boolean error = jObj.optBoolean("error");
                                        // The row is updated here without a tag check, and any
                                        // status other than unfollowed leaves the dialog open.
                                        if (!error) {
                                            String status = jObj.getString("status");
                                            if (status.equals("unfollowed")) {
                                                friend.setFollowStatus("follow");
                                                holder.followingButton.setVisibility(View.GONE);
                                                holder.followButton.setVisibility(View.VISIBLE);
                                                holder.requestedButton.setVisibility(View.GONE);
                                                dialog.dismiss();
                                            }
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Snackbar.make(view, "Some network issues!", Snackbar.LENGTH_LONG).show();
                                    }
                                }
                            }, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    unfollow.setEnabled(true);
                                    Snackbar.make(view, "Network is very slow!", Snackbar.LENGTH_LONG).show();
                                }
                            }) {
                                @Override
                                protected Map<String, String> getParams() {
                                    Map<String, String> params = new HashMap<>();
                                    params.put("dsfd", "ndfngf");
                                    return params;
                                }
                            };
                            int socketTimeout = 60000;
                            DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0F);
                            req.setRetryPolicy(policy);
                            AppController.getInstance().addToRequestQueue(req);
                        }

                    }
                });

                // Shown last, after every view in the dialog has its content and listeners.
                dialog.show();

            }

        });

    }

    @Override
    public int getItemCount() {
        return followers.size();
    }

    /**
     * Each position reports its own view type, so RecyclerView reuses a holder only for the
     * position it was created for.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

}
