/*
 * Binds comments into RecyclerView rows that show the commenter's photo, name, text, time, like
 * count and a like or unlike button, and sends like changes to the server. Each bind tags the
 * row's itemView with its CommentItem. The network callbacks update that shared CommentItem first
 * and change the row's views only if the tag still matches, so a recycled row never takes another
 * comment's result. The like and unlike handlers differ only in the status they send and the
 * button they show afterward. Deletion is left to the DeleteListener, and the delete control
 * appears only on the current user's own comments.
 */
package com.welrotix.socialapp.main_package.timeline.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.model.comment.CommentItem;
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

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {
    /**
     * The caller's list, kept by reference and read directly by getItemCount and onBindViewHolder;
     * the caller must notify this adapter after changing it.
     */
    private ArrayList<CommentItem> comments;
    private Context context;
    private DeleteListener listener;
    /**
     * Read once when the adapter is built; it goes into each like request and decides which rows
     * show the delete control.
     */
    private final String userId =
            AppController.getInstance().getPrefManager().getUser().getUserId();

    /**
     * Called with the row's current position and the clicked view. The caller does the
     * removal.
     */
    public interface DeleteListener {
        void onDeleteClick(int position, View view);
    }

    /**
     * The activity serves as the Context for image loading.
     */
    public CommentAdapter(Activity activity, ArrayList<CommentItem> commentItems,
                          DeleteListener deleteListener){
        this.context=activity;
        this.comments=commentItems;
        this.listener=deleteListener;
    }

    /**
     * Looks up the row's views once per inflated row, so each bind only sets values.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder{
        public TextView nameText,commentText,timeText,likeCountText;
        public ImageView deleteButton,commenterImage,unlikeButton,likeButton;
        public LinearLayout deleteContainer;

        public CommentViewHolder(View itemView) {
            super(itemView);

            nameText=(TextView)itemView.findViewById(R.id.commenter_name);
            commentText=(TextView)itemView.findViewById(R.id.commenter_comments);
            timeText=(TextView)itemView.findViewById(R.id.comment_time);
            likeCountText=(TextView)itemView.findViewById(R.id.likeCount);
            deleteButton=(ImageView)itemView.findViewById(R.id.delete_comments);
            deleteContainer=(LinearLayout)itemView.findViewById(R.id.lldelete_comments);
            unlikeButton=(ImageView)itemView.findViewById(R.id.comment_likeno);
            likeButton=(ImageView)itemView.findViewById(R.id.comment_likeyes);
            commenterImage=(ImageView)itemView.findViewById(R.id.commenter_image);
        }
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView= LayoutInflater.from(parent.getContext()).inflate(R.layout.adaptr_addview_comments, parent,false);
        return new CommentViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final CommentViewHolder holder, final int position) {
        final CommentItem comment =comments.get(position);
        // The comment's image field is a relative path, appended unchanged to the service base
        // address.
        String imagePath ="https://socialhub.example/fcm/fcm_chat/v1/" + comment.getImage();
        ImageUtils.loadImageCropped(context, imagePath, holder.commenterImage);

        holder.nameText.setText(comment.getCommenterName());
        holder.commentText.setText(comment.getComment());
        holder.timeText.setText(comment.getCommentTime());

        // The tag records which comment this row currently shows; the async callbacks below
        // compare against it.
        holder.itemView.setTag(comment);
        String likeCount=comment.getLikeCount();
        // The count is a string. Exactly "0" hides it, and any other text is shown as is, for
        // example "12".
        if(likeCount.equals("0")){
            holder.likeCountText.setVisibility(View.GONE);
        }
        else {
            holder.likeCountText.setVisibility(View.VISIBLE);
            holder.likeCountText.setText(likeCount);
        }

        // Only a status of exactly "Yes" counts as liked and shows the unlike button. Both
        // branches set both buttons because recycled rows keep their old visibility.
        if(comment.getLikeStatus().equals("Yes")){
            holder.likeButton.setVisibility(View.GONE);
            holder.unlikeButton.setVisibility(View.VISIBLE);
        }
        else {
            holder.likeButton.setVisibility(View.VISIBLE);
            holder.unlikeButton.setVisibility(View.GONE);
        }

        holder.likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Without a connection nothing is sent, and the Snackbar is anchored to the tapped
                // button.
                if(!ConnectivityReceiver.isNetworkConnected()) {
                    Snackbar.make(v, " Please connect to internet", Snackbar.LENGTH_SHORT).show();
                }
                else {
                    final Request<String> request = new StringRequest(Request.Method.GET,
                            "https://socialhub.example/fcm/fcm_chat/v1/like_comment?pid=" +
                                    comment.getPostId() + "&uid=" + userId + "&comment_id="+
                                    comment.getCommentId() +"&status=AddLike",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    Log.e("response>>", response);
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        // Despite its name, success holds the error flag.
                                        // optBoolean gives false when "error" is missing, so such
                                        // a reply is handled as a success.
                                        boolean success = jsonObject.optBoolean("error");
                                        if (success == false) {
                                            // message is "status,likeCount"
                                            String msg=jsonObject.getString("message");
                                            // The count is the second comma-separated field; for a
                                            // message "ok,5", arrSplit[1] is "5", which becomes
                                            // both the stored total and the shown count.
                                            String[] arrSplit = msg.split(",");
                                            // The model is updated before the tag check, so the
                                            // new state survives even if this row now shows
                                            // another comment; the comment's next bind picks it
                                            // up.
                                            comment.setLiked("Yes");
                                            comment.setTotalLike(arrSplit[1]);
                                            // Identity comparison: if the holder was rebound to a
                                            // different comment while the request was pending, its
                                            // views are left alone.
                                            if(holder.itemView.getTag() != comment){
                                                return;
                                            }
                                            if(arrSplit[1].equals("0")){
                                                holder. likeCountText.setVisibility(View.GONE);
                                            }
                                            else {
                                                holder. likeCountText.setVisibility(View.VISIBLE);
                                                holder. likeCountText.setText(arrSplit[1]);
                                            }
                                            // Swap to the unlike button so a second tap sends
                                            // RemoveLike.
                                            holder.unlikeButton.setVisibility(View.VISIBLE);
                                            holder.likeButton.setVisibility(View.GONE);

                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Any Volley failure, including a timeout, only shows a retry hint;
                            // the comment and the row keep their state.
                            Snackbar.make(v, " Please try again.. ", Snackbar.LENGTH_SHORT).show();
                            Log.e("CommentAdapter", "Error: " + error.getMessage());
                        }
                    }) {

                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            params.put("stat", "hjk");
                            Log.e("CommentAdapter", "Posting params: " + params.toString());
                            return params;
                        }

                    };
                    // Each attempt waits up to 60000 ms, with Volley's default retry count and
                    // backoff multiplier.
                    request.setRetryPolicy(new DefaultRetryPolicy(
                            60000,
                            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                    // The request goes on the app-wide Volley queue, which delivers the listener
                    // callbacks on the main thread, so the views can be touched there.
                    AppController.getInstance().addToRequestQueue(request);
                }
            }
        });

        // Mirrors the like handler but sends RemoveLike. On success it marks the comment "No" and
        // brings back the like button.
        holder.unlikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if(!ConnectivityReceiver.isNetworkConnected()) {
                    Snackbar.make(v, " Please connect to internet", Snackbar.LENGTH_SHORT).show();
                }
                else {
                    final Request<String> request = new StringRequest(Request.Method.GET,
                            "https://socialhub.example/fcm/fcm_chat/v1/like_comment?pid=" +
                                    comment.getPostId() + "&uid=" + userId + "&comment_id=" +
                                    comment.getCommentId() + "&status=RemoveLike",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    Log.e("response>>", response);
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        // As in the like handler, a missing "error" key counts as
                                        // success.
                                        boolean success = jsonObject.optBoolean("error");
                                        if (!success) {
                                            String msg = jsonObject.getString("message");
                                            String[] arrSplit = msg.split(",");
                                            // The model changes first, then the tag check below
                                            // guards the views.
                                            comment.setLiked("No");
                                            comment.setTotalLike(arrSplit[1]);
                                            if (holder.itemView.getTag() != comment) {
                                                return;
                                            }
                                            if (arrSplit[1].equals("0")) {
                                                holder.likeCountText.setVisibility(View.GONE);
                                            } else {
                                                holder.likeCountText.setVisibility(View.VISIBLE);
                                                holder.likeCountText.setText(arrSplit[1]);
                                            }
                                            // Swap back to the like button so the next tap sends
                                            // AddLike.
                                            holder.unlikeButton.setVisibility(View.GONE);
                                            holder.likeButton.setVisibility(View.VISIBLE);

                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Snackbar.make(v, " Please try again.. ", Snackbar.LENGTH_SHORT).show();
                            Log.e("CommentAdapter", "Error: " + error.getMessage());
                        }
                    }) {

                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            params.put("stat", "hjk");
                            Log.e("CommentAdapter", "Posting params: " + params.toString());
                            return params;
                        }

                    };
                    // Same 60000 ms per-attempt timeout and default retries as the like request.
                    request.setRetryPolicy(new DefaultRetryPolicy(
                            60000,
                            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                    AppController.getInstance().addToRequestQueue(request);

                }
            }
        });

        // The delete control shows only when the comment's author id equals the current user's id.
        // The click listener sits on the surrounding container, not on the icon.
        if(userId.equals(comment.getUserId())) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // the row's position now: rows below a deleted one have moved up
                    listener.onDeleteClick(holder.getAdapterPosition(), v);
                }
            });
        }else {
            holder.deleteButton.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        // Reads the caller's list live, so its size is always the current row count.
        return comments.size();
    }

}
