/*
 * Shows one post in full inside the host activity. onCreate reads the post and a title from the
 * fragment arguments. onCreateView then inflates the layout, puts a back arrow and the title on
 * the activity's toolbar, fills in the author, counts, last comment and an image pager from the
 * PostItem, and wires up the actions. Likes, bookmarks and deletion go to the server as Volley
 * StringRequests through the AppController queue; each success handler parses a JSON reply
 * carrying an "error" flag and then swaps icon visibility, so the visible icons are what record
 * the current like and bookmark state. The same actions can be reached from the icons and from an
 * options dialog, whose list adds "Delete post" only when the viewer owns the post, and onDetach
 * removes the back arrow this screen added.
 */
package com.welrotix.socialapp.main_package.timeline.profile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.core.data.model.PostItem;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.welrotix.socialapp.R;
import com.welrotix.socialapp.main_package.timeline.ShareToBottomSheetDialog;
import com.welrotix.socialapp.main_package.timeline.adapter.MediaSliderAdapter;
import com.welrotix.socialapp.main_package.timeline.comment.ViewAddComment_Activity;
import com.welrotix.socialapp.receiver.ConnectivityReceiver;
import com.welrotix.socialapp.utils.AppController;
import com.welrotix.socialapp.utils.ImageUtils;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads its post and title in onCreate and uses them in onCreateView, so it relies on the
 * framework calling them in that order on an instance created with a "postDetail" argument;
 * onCreateView dereferences the post without a null check.
 */
public class SinglePostDetailFragment2 extends Fragment {

    private Context context;
    /**
     * currentUserId is read from the stored user when the fragment object is constructed, while
     * userId is read again in onCreate and only when arguments exist; the options dialog sends
     * currentUserId and the standalone icons send userId. detailType becomes the toolbar title and
     * logTag tags every Log.e call here.
     */
    private String userId, currentUserId = AppController.getInstance().getPrefManager().getUser().getId(), detailType, logTag = "SinglePostDetailFragment";

    private View rootView;
    private ViewPager imagePager;
    /**
     * Text views for author, comment preview, post time and the like and view counters; several
     * are hidden at bind time when their count is zero or absent.
     */
    private TextView userName, viewAllComments, lastComment, lastCommentBy, postTime, totalLikes, totalViews;
    private ImageView userMenuIcon, userImage, slideSign;
    /**
     * likeYesIcon is the "add a like" control, shown while the user has not liked the post;
     * likeNoIcon removes the like. Only one of each like or bookmark pair is meant to be visible
     * at a time, and handlers read that visibility as state.
     */
    private ImageView likeYesIcon, likeNoIcon, addCommentIcon, shareIcon, bookmarkAddIcon, bookmarkClearIcon, complaintIcon;
    private LinearLayout commentSection;
    private TabLayout tabDots;
    private MediaSliderAdapter imagePagerAdapter;
    /**
     * The post shown on this screen. Bookmark handlers write "Yes" or "No" back into it after a
     * successful call, so later taps on this screen see the new bookmark state without a reload.
     */
    private PostItem post;
    /**
     * The toolbar belongs to the host activity rather than to this fragment's layout, which is why
     * it is looked up through getActivity() and cleaned up on detach.
     */
    private Toolbar toolbar;

    @Override
    public void onDetach() {
        // The toolbar outlives this fragment, so the back arrow set in onCreateView is removed
        // here to keep it from staying on whatever screen the activity shows next; the null check
        // covers a detach before any view was created.
        super.onDetach();
        if (toolbar != null) {
            toolbar.setNavigationIcon(null);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without arguments, detailType, userId and post all stay null, and onCreateView would
        // then fail when it reads the post.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // detailType is not parsed; it is only shown as the toolbar title.
            detailType = getArguments().getString("detailType");
            userId = AppController.getInstance().getPrefManager().getUser().getId();
            // The post arrives as a Serializable, so the instance used here is the one the Bundle
            // hands back, and bookmark changes made to it stay local to this fragment.
            post = (PostItem) getArguments().getSerializable("postDetail");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_single_post_detail, container, false);
        // The container's context is cast to FragmentActivity by the share actions, so this
        // fragment must be placed in a container whose context is the host activity.
        context = container.getContext();
        ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().show();

        // Casting the activity to AppCompatActivity and showing its action bar requires the host
        // to be an AppCompatActivity with a support action bar, and the toolbar must have the id
        // frnd_frg_toolbar in the activity layout.
        toolbar = (Toolbar) getActivity().findViewById(R.id.frnd_frg_toolbar);
        toolbar.setTitle(detailType);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrow is cleared before going back so the previous screen does not inherit
                // it; onDetach clears it again as a fallback.
                toolbar.setNavigationIcon(null);
                getActivity().onBackPressed();
            }
        });

        slideSign = (ImageView) rootView.findViewById(R.id.d_slidersign);
        postTime = (TextView) rootView.findViewById(R.id.d_posttime);
        viewAllComments = (TextView) rootView.findViewById(R.id.d_viewall_comment);
        lastComment = (TextView) rootView.findViewById(R.id.d_lastcomment);
        lastCommentBy = (TextView) rootView.findViewById(R.id.d_lastcommentby);
        totalLikes = (TextView) rootView.findViewById(R.id.d_totallikes);
        totalViews = (TextView) rootView.findViewById(R.id.d_totalviews);
        userName = (TextView) rootView.findViewById(R.id.d_user_name);
        bookmarkAddIcon = (ImageView) rootView.findViewById(R.id.d_bookmark_add);
        bookmarkClearIcon = (ImageView) rootView.findViewById(R.id.d_bookmark_clear);
        shareIcon = (ImageView) rootView.findViewById(R.id.d_share);
        complaintIcon = (ImageView) rootView.findViewById(R.id.p_complaint);
        addCommentIcon = (ImageView) rootView.findViewById(R.id.d_addcomment);
        likeNoIcon = (ImageView) rootView.findViewById(R.id.d_addlikeno);
        likeYesIcon = (ImageView) rootView.findViewById(R.id.d_addlikeyes);
        userMenuIcon = (ImageView) rootView.findViewById(R.id.d_user_menu);
        userImage = (ImageView) rootView.findViewById(R.id.d_user_img);
        ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.p_imgprogress);
        imagePager = (ViewPager) rootView.findViewById(R.id.d_pager);
        commentSection = (LinearLayout) rootView.findViewById(R.id.d_comment_section);
        tabDots = (TabLayout) rootView.findViewById(R.id.d_tabDots);
        // The complaint control is hidden unconditionally on this screen, so it never receives a
        // listener.
        complaintIcon.setVisibility(View.GONE);

        // A final local copy of the post so the many anonymous listeners below can capture it.
        final PostItem item = this.post;
        // The author image path from the post is appended to a fixed server prefix and loaded with
        // cropping into the avatar view.
        ImageUtils.loadImageCropped(context, "https://socialfeed.example/fcm/fcm_chat/v1/" + item.getUserImage(), userImage);
        userName.setText(item.getUserName());
        userMenuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The two option lists differ only by "Delete post"; the handlers below match on
                // the label text rather than on position, so entries can be reordered safely as
                // long as the labels stay identical to the strings compared.
                final CharSequence[] guestOptions = {"Like", "Comment", "Share", "Bookmark", "Cancel"};
                final CharSequence[] ownerOptions = {"Like", "Comment", "Share", "Bookmark", "Delete post", "Cancel"};

                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                builder.setTitle("Options ");

                // the post owner additionally gets the delete option
                if (currentUserId.equals(item.getUserId())) {
                    // Owner branch. "which" is the index of the tapped row in ownerOptions, turned
                    // back into a label to choose the action.
                    builder.setItems(ownerOptions, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                            StringRequest request;

                            // A like is sent only when likeYesIcon is visible, meaning the post is
                            // not liked yet; otherwise the dialog just closes, because this menu
                            // has no way to unlike.
                            if (ownerOptions[which].equals("Like")) {
                                if (likeYesIcon.getVisibility() == View.VISIBLE) {
                                    if (!ConnectivityReceiver.isNetworkConnected()) {
                                        // -1 is Snackbar.LENGTH_SHORT, written here as its numeric
                                        // value.
                                        Snackbar.make(view, " Please connect to internet", -1).show();
                                    } else {
                                        // method 1 = POST
                                        request = new StringRequest(Request.Method.POST, "https://socialfeed.example/fcm/fcm_chat/v1/add_like",
                                                new Response.Listener<String>() {
                                                    @Override
                                                    public void onResponse(String response) {
                                                        try {

                                                            // The reply is JSON; optBoolean returns false when
                                                            // "error" is absent, so a reply without that key is
                                                            // treated as success.
                                                            JSONObject obj = new JSONObject(response);
                                                            if (!obj.optBoolean("error")) {
                                                                String likeResponse = obj.getString("message");
                                                                // The message is comma-separated and element 1 is
                                                                // taken as the new like count, so a message of the
                                                                // form "x,5" shows "5 Like"; a message without a
                                                                // comma would throw ArrayIndexOutOfBoundsException,
                                                                // which the JSONException catch does not cover.
                                                                String[] likeResponseParts = likeResponse.split(",");

                                                                totalLikes.setVisibility(View.VISIBLE);
                                                                totalLikes.setText(likeResponseParts[1] + " Like");
                                                                // After a successful like the icons swap, which also
                                                                // stops the Like option from sending again on this
                                                                // screen.
                                                                likeYesIcon.setVisibility(View.GONE);
                                                                likeNoIcon.setVisibility(View.VISIBLE);
                                                            } else {
                                                                Snackbar.make(view, " Some network issue", Snackbar.LENGTH_SHORT).show();
                                                            }

                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }, new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                // On a network or HTTP error Volley calls this
                                                // instead of onResponse; the dialog is dismissed and
                                                // the user is asked to retry.
                                                dialog.dismiss();
                                                Snackbar.make(view, " Please try again.. ", Snackbar.LENGTH_SHORT).show();
                                            }
                                        }) {
                                            @Override
                                            protected Map<String, String> getParams() {
                                                Map<String, String> params = new HashMap<>();
                                                params.put("uid", currentUserId);
                                                params.put("pid", item.getPostId());
                                                params.put("status", "AddLike");
                                                Log.e(logTag, "Posting params: " + params.toString());
                                                return params;
                                            }
                                        };
                                        // The request is added to the app-wide queue; its
                                        // callbacks run later on the main thread, after this
                                        // dialog handler has returned.
                                        AppController.getInstance().addToRequestQueue(request);
                                    }
                                } else {
                                    dialog.dismiss();
                                }
                            } else if (ownerOptions[which].equals("Comment")) {
                                dialog.dismiss();
                                // Opens the comment screen keyed by post id; this is the same
                                // intent as the comment icon and the "view all" link below.
                                Intent intent = new Intent(context, ViewAddComment_Activity.class);
                                intent.putExtra("postID", item.getPostId());
                                context.startActivity(intent);
                            } else if (ownerOptions[which].equals("Share")) {
                                dialog.dismiss();
                                // The share sheet receives the viewer id and the post id as
                                // arguments; getTag() on a fresh fragment is null, so the sheet is
                                // shown without a tag.
                                final Bundle bundle = new Bundle();
                                bundle.putString("userId", currentUserId);
                                bundle.putString("postId", item.getPostId());
                                androidx.fragment.app.FragmentManager manager = ((androidx.fragment.app.FragmentActivity) context).getSupportFragmentManager();
                                ShareToBottomSheetDialog myDialogFragment = new ShareToBottomSheetDialog();
                                myDialogFragment.setArguments(bundle);
                                myDialogFragment.show(manager, myDialogFragment.getTag());
                            } else if (ownerOptions[which].equals("Bookmark")) {
                                dialog.dismiss();
                                // Bookmark state is a string on the post; null leaves everything
                                // untouched and returns early.
                                String bookmarkStaus = item.getBookmark();
                                if (bookmarkStaus == null) {
                                    return;
                                }
                                // The menu can only add a bookmark. For "Yes" or any other value
                                // the dialog just closes; removing a bookmark is only possible
                                // through bookmarkClearIcon.
                                if (bookmarkStaus.equals("No")) {
                                    if (!ConnectivityReceiver.isNetworkConnected()) {
                                        Snackbar.make(view, " Please connect to internet", -1).show();
                                    } else {
                                        // method 0 = GET
                                        request = new StringRequest(Request.Method.GET,
                                                "https://socialfeed.example/fcm/fcm_chat/v1/add_bookmark?uid=" + currentUserId + "&pid=" + item.getPostId() + "&status=Save",
                                                new Response.Listener<String>() {
                                                    @Override
                                                    public void onResponse(String response) {
                                                        try {

                                                            // The uid, pid and status=Save values travel in the
                                                            // query string of this GET URL.
                                                            JSONObject obj = new JSONObject(response);

                                                            // Re-enables the add icon, which the icon's own
                                                            // click handler may have disabled, once any reply
                                                            // has been parsed.
                                                            bookmarkAddIcon.setEnabled(true);
                                                            if (!obj.optBoolean("error")) {
                                                                // Writes the new state back into the post so that a
                                                                // later Bookmark tap, which checks for "No", does
                                                                // not send a second save.
                                                                item.setBookmark("Yes");
                                                                bookmarkAddIcon.setVisibility(View.GONE);
                                                                bookmarkClearIcon.setVisibility(View.VISIBLE);
                                                                Snackbar.make(view, " Your Bookmark saved..!", Snackbar.LENGTH_SHORT).show();
                                                            } else {
                                                                Snackbar.make(view, " Some network issue", Snackbar.LENGTH_SHORT).show();
                                                            }

                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }, new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                dialog.dismiss();
                                                Snackbar.make(view, " Please try again.. ", Snackbar.LENGTH_SHORT).show();
                                                Log.e(logTag, "Error: " + error.getMessage());
                                            }
                                        }) {
                                            @Override
                                            protected Map<String, String> getParams() {
                                                Map<String, String> params = new HashMap<>();
                                                params.put("fds", "fdsfd");
                                                Log.e(logTag, "Posting params: " + params.toString());
                                                return params;
                                            }
                                        };

                                        AppController.getInstance().addToRequestQueue(request);
                                    }
                                } else {
                                    dialog.dismiss();
                                }
                            } else if (ownerOptions[which].equals("Delete post")) {

                                // Deletion closes the dialog first and then sends a GET whose only
                                // key, the post id, is carried in the query string.
                                dialog.dismiss();
                                if (!ConnectivityReceiver.isNetworkConnected())
                                    Snackbar.make(view, " Please connect to internet", -1).show();
                                else {
                                    request = new StringRequest(Request.Method.GET, "https://socialfeed.example/fcm/fcm_chat/v1/delete_post?p_id=" + item.getPostId(),
                                            new Response.Listener<String>() {
                                                @Override
                                                public void onResponse(String response) {
                                                    try {
                                                        JSONObject obj = new JSONObject(response);
                                                        if (!obj.optBoolean("error")) {
                                                            String message = obj.getString("message");
                                                            // The server's message text is shown as is.
                                                            Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
                                                            // The reply can arrive after the user has left;
                                                            // isAdded guards getActivity(), which is null once
                                                            // the fragment is detached, before clearing the
                                                            // arrow and going back.
                                                            if (isAdded()) {
                                                                toolbar.setNavigationIcon(null);
                                                                getActivity().onBackPressed();
                                                            }
                                                        } else {
                                                            Snackbar.make(view, " Some network issue", Snackbar.LENGTH_SHORT).show();
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            dialog.dismiss();
                                            Snackbar.make(view, " Please try again.. ", Snackbar.LENGTH_SHORT).show();
                                        }
                                    }) {
                                        @Override
                                        protected Map<String, String> getParams() {
                                            Map<String, String> params = new HashMap<>();
                                            params.put("ud", "hjh");
                                            return params;
                                        }
                                    };
                                    AppController.getInstance().addToRequestQueue(request);
                                }
                            } else if (ownerOptions[which].equals("Cancel")) {
                                // Cancel simply closes the list; the dialog is also dismissed
                                // after any other item because a plain item list closes on
                                // selection.
                                dialog.dismiss();
                            }
                        }
                    });
                } else {
                    // Non-owner branch: the same handlers as above without "Delete post", indexed
                    // through guestOptions instead.
                    builder.setItems(guestOptions, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                            StringRequest request;

                            if (guestOptions[which].equals("Like")) {
                                // As in the owner branch, a like is sent only while likeYesIcon is
                                // visible; an already liked post just closes the dialog.
                                if (likeYesIcon.getVisibility() == View.VISIBLE) {
                                    if (!ConnectivityReceiver.isNetworkConnected()) {
                                        Snackbar.make(view, " Please connect to internet", -1).show();
                                    } else {
                                        request = new StringRequest(Request.Method.POST, "https://socialfeed.example/fcm/fcm_chat/v1/add_like",
                                                new Response.Listener<String>() {
                                                    @Override
                                                    public void onResponse(String response) {
                                                        try {
                                                            JSONObject obj = new JSONObject(response);
                                                            if (!obj.optBoolean("error")) {
                                                                String likeResponse = obj.getString("message");
                                                                // Same reply handling as the owner path: element 1
                                                                // of the comma-split message is shown as the like
                                                                // count.
                                                                String[] likeResponseParts = likeResponse.split(",");

                                                                totalLikes.setVisibility(View.VISIBLE);
                                                                totalLikes.setText(likeResponseParts[1] + " Like");
                                                                likeYesIcon.setVisibility(View.GONE);
                                                                likeNoIcon.setVisibility(View.VISIBLE);
                                                            } else {
                                                                Snackbar.make(view, " Some network issue", Snackbar.LENGTH_SHORT).show();
                                                            }

                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }, new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                dialog.dismiss();
                                                Snackbar.make(view, " Please try again.. ", Snackbar.LENGTH_SHORT).show();
                                            }
                                        }) {
                                            @Override
                                            protected Map<String, String> getParams() {
                                                Map<String, String> params = new HashMap<>();
                                                // The body carries currentUserId, the id read when
                                                // the fragment was constructed.
                                                params.put("uid", currentUserId);
                                                params.put("pid", item.getPostId());
                                                params.put("status", "AddLike");
                                                Log.e(logTag, "Posting params: " + params.toString());
                                                return params;
                                            }
                                        };
                                        AppController.getInstance().addToRequestQueue(request);
                                    }
                                } else {
                                    dialog.dismiss();
                                }
                            } else if (guestOptions[which].equals("Comment")) {
                                dialog.dismiss();
                                Intent intent = new Intent(context, ViewAddComment_Activity.class);
                                intent.putExtra("postID", item.getPostId());
                                context.startActivity(intent);
                            } else if (guestOptions[which].equals("Share")) {
                                dialog.dismiss();
                                final Bundle bundle = new Bundle();
                                bundle.putString("userId", currentUserId);
                                bundle.putString("postId", item.getPostId());
                                androidx.fragment.app.FragmentManager manager = ((androidx.fragment.app.FragmentActivity) context).getSupportFragmentManager();
                                ShareToBottomSheetDialog myDialogFragment = new ShareToBottomSheetDialog();
                                myDialogFragment.setArguments(bundle);
                                myDialogFragment.show(manager, myDialogFragment.getTag());
                            } else if (guestOptions[which].equals("Bookmark")) {
                                dialog.dismiss();
                                // The guest path follows the same bookmark rules: null returns,
                                // only "No" triggers a save, and success writes "Yes" back into
                                // the post.
                                String bookmarkStaus = item.getBookmark();
                                if (bookmarkStaus == null) {
                                    return;
                                }
                                if (bookmarkStaus.equals("No")) {
                                    if (!ConnectivityReceiver.isNetworkConnected()) {
                                        Snackbar.make(view, " Please connect to internet", -1).show();
                                    } else {
                                        request = new StringRequest(Request.Method.GET,
                                                "https://socialfeed.example/fcm/fcm_chat/v1/add_bookmark?uid=" + currentUserId + "&pid=" + item.getPostId() + "&status=Save",
                                                new Response.Listener<String>() {
                                                    @Override
                                                    public void onResponse(String response) {
                                                        try {
                                                            JSONObject obj = new JSONObject(response);
                                                            bookmarkAddIcon.setEnabled(true);
                                                            if (!obj.optBoolean("error")) {
                                                                item.setBookmark("Yes");
                                                                bookmarkAddIcon.setVisibility(View.GONE);
                                                                bookmarkClearIcon.setVisibility(View.VISIBLE);
                                                                Snackbar.make(view, " Your Bookmark saved..!", Snackbar.LENGTH_SHORT).show();
                                                            } else {
                                                                Snackbar.make(view, " Some network issue", Snackbar.LENGTH_SHORT).show();
                                                            }

                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }, new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                dialog.dismiss();
                                                Snackbar.make(view, " Please try again.. ", Snackbar.LENGTH_SHORT).show();
                                                Log.e(logTag, "Error: " + error.getMessage());
                                            }
                                        }) {
                                            @Override
                                            protected Map<String, String> getParams() {
                                                Map<String, String> params = new HashMap<>();
                                                params.put("fds", "fdsfd");
                                                Log.e(logTag, "Posting params: " + params.toString());
                                                return params;
                                            }
                                        };
                                        AppController.getInstance().addToRequestQueue(request);
                                    }
                                } else {
                                    dialog.dismiss();
                                }
                            } else if (guestOptions[which].equals("Cancel")) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
                // Shows whichever list was attached above; the builder is recreated on each tap,
                // so the owner check is re-evaluated every time the menu opens.
                builder.show();
            }
        });

        // The add-like icon posts status=AddLike and, on success, shows the returned count and
        // swaps to the unlike icon.
        likeYesIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (!ConnectivityReceiver.isNetworkConnected()) {
                    Snackbar.make(view, " Please connect to internet", -1).show();
                } else {
                    Request<String> request = new StringRequest(Request.Method.POST, "https://socialfeed.example/fcm/fcm_chat/v1/add_like",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    // The raw reply is logged before parsing so that malformed
                                    // JSON can still be seen in the log.
                                    Log.e("response>>", response);
                                    try {
                                        JSONObject obj = new JSONObject(response);
                                        if (!obj.optBoolean("error")) {
                                            String likeResponse = obj.getString("message");
                                            String[] likeResponseParts = likeResponse.split(",");

                                            totalLikes.setVisibility(View.VISIBLE);
                                            // Element 1 of the comma-split message is the count;
                                            // for a message like "x,1" the label reads "1 Like".
                                            totalLikes.setText(likeResponseParts[1] + " Like");
                                            likeYesIcon.setVisibility(View.GONE);
                                            likeNoIcon.setVisibility(View.VISIBLE);
                                        } else {
                                            Snackbar.make(view, " Some network issue", Snackbar.LENGTH_SHORT).show();
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // The icons stay as they were, so the user can tap again to retry.
                            Snackbar.make(view, " Please try again.. ", Snackbar.LENGTH_SHORT).show();
                            Log.e(logTag, "Error: " + error.getMessage());
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            // These icon handlers send userId, read in onCreate, rather than
                            // currentUserId.
                            params.put("uid", userId);
                            params.put("pid", item.getPostId());
                            params.put("status", "AddLike");
                            Log.e(logTag, "Posting params: " + params.toString());
                            return params;
                        }
                    };
                    // 60 s timeout, one retry
                    request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(60000, 1, 1.0f));
                    AppController.getInstance().addToRequestQueue(request);
                }
            }
        });
        // The unlike icon posts to the same endpoint with status=NoLike and handles a reply that
        // may bring the count down to zero.
        likeNoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                if (!ConnectivityReceiver.isNetworkConnected()) {
                    Snackbar.make(view, " Please connect to internet", -1).show();
                } else {
                    Request<String> request = new StringRequest(Request.Method.POST, "https://socialfeed.example/fcm/fcm_chat/v1/add_like",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    Log.e("response>>", response);
                                    try {

                                        JSONObject obj = new JSONObject(response);
                                        if (!obj.optBoolean("error")) {
                                            String likeResponse = obj.getString("message");
                                            String[] likeResponseParts = likeResponse.split(",");
                                            // A count of "0" hides the label instead of showing "0
                                            // Like"; any other value, for example "2", is shown as
                                            // "2 Like".
                                            if (likeResponseParts[1].equals("0")) {
                                                totalLikes.setVisibility(View.GONE);
                                            } else {
                                                totalLikes.setVisibility(View.VISIBLE);
                                                totalLikes.setText(likeResponseParts[1] + " Like");
                                            }
                                            // On success the pair swaps back, so the add-like icon
                                            // becomes the active control again.
                                            likeNoIcon.setVisibility(View.GONE);
                                            likeYesIcon.setVisibility(View.VISIBLE);
                                        } else {
                                            Snackbar.make(view, " Some network issue", Snackbar.LENGTH_SHORT).show();
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            Snackbar.make(view, " Please try again.. ", Snackbar.LENGTH_SHORT).show();
                            Log.e(logTag, "Error: " + error.getMessage());
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            params.put("uid", userId);
                            params.put("pid", item.getPostId());
                            params.put("status", "NoLike");
                            Log.e(logTag, "Posting params: " + params.toString());
                            return params;
                        }
                    };
                    // Same policy as the like request: a 60 s timeout and one retry; with a
                    // backoff multiplier of 1.0 Volley grows the retry timeout to 120 s, so a
                    // silent server can hold the request for about three minutes in total.
                    request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(60000, 1, 1.0f));
                    AppController.getInstance().addToRequestQueue(request);
                }
            }
        });
        // Direct shortcut to the comment screen for this post id.
        addCommentIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ViewAddComment_Activity.class);
                intent.putExtra("postID", item.getPostId());
                context.startActivity(intent);
            }
        });
        // The share sheet gets userId here, while the dialog's Share option passes currentUserId.
        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Bundle bundle = new Bundle();
                bundle.putString("userId", userId);
                bundle.putString("postId", item.getPostId());
                androidx.fragment.app.FragmentManager manager = ((androidx.fragment.app.FragmentActivity) context).getSupportFragmentManager();
                ShareToBottomSheetDialog myDialogFragment = new ShareToBottomSheetDialog();
                myDialogFragment.setArguments(bundle);
                myDialogFragment.show(manager, myDialogFragment.getTag());
            }
        });

        // Sets the starting bookmark icons from the post: "No" shows the add icon, any other
        // non-null value shows the clear icon, and null leaves both as the layout defines them.
        String bookmarkStaus = item.getBookmark();
        if (bookmarkStaus != null) {
            // Logs the raw bookmark value; Log.e is only reached with a non-null message because
            // of the check above.
            Log.e("result.getBookmark()", item.getBookmark());
            if (bookmarkStaus.equals("No")) {
                bookmarkAddIcon.setVisibility(View.VISIBLE);
                bookmarkClearIcon.setVisibility(View.GONE);
            } else {
                bookmarkAddIcon.setVisibility(View.GONE);
                bookmarkClearIcon.setVisibility(View.VISIBLE);
            }
        }

        // Saving a bookmark sends uid, pid and status=Save in the GET query string, then swaps to
        // the clear icon on success.
        bookmarkAddIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The icon is disabled for as long as a request is in flight so that repeated taps
                // cannot queue duplicate saves; every exit path below turns it back on.
                bookmarkAddIcon.setEnabled(false);
                if (!ConnectivityReceiver.isNetworkConnected()) {
                    Snackbar.make(view, " Please connect to internet", -1).show();
                    // With no network no request is sent, so the icon has to be re-enabled here or
                    // it would stay dead.
                    bookmarkAddIcon.setEnabled(true);
                } else {
                    Request<String> request = new StringRequest(Request.Method.GET,
                            "https://socialfeed.example/fcm/fcm_chat/v1/add_bookmark?uid=" + userId + "&pid=" + item.getPostId() + "&status=Save",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    Log.e("response>>", response);
                                    try {
                                        JSONObject obj = new JSONObject(response);

                                        // Re-enabled before the error check so that both a
                                        // successful reply and a server-reported error leave the
                                        // icon usable.
                                        bookmarkAddIcon.setEnabled(true);
                                        if (!obj.optBoolean("error")) {
                                            // Mirrors the new state into the post for the options
                                            // menu's "No" check.
                                            item.setBookmark("Yes");
                                            bookmarkAddIcon.setVisibility(View.GONE);
                                            bookmarkClearIcon.setVisibility(View.VISIBLE);
                                            Snackbar.make(view, " Your Bookmark saved..!", Snackbar.LENGTH_SHORT).show();
                                        } else {
                                            Snackbar.make(view, " Some network issue", Snackbar.LENGTH_SHORT).show();
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // A reply that is not valid JSON also re-enables the icon
                                        // and asks for a retry, since no state was changed.
                                        bookmarkAddIcon.setEnabled(true);
                                        Snackbar.make(view, " Please try again.. ", Snackbar.LENGTH_SHORT).show();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A Volley failure, including a timeout after the retry, takes this
                            // path.
                            bookmarkAddIcon.setEnabled(true);
                            Snackbar.make(view, " Please try again.. ", Snackbar.LENGTH_SHORT).show();
                            Log.e(logTag, "Error: " + error.getMessage());
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            params.put("fds", "fdsfd");
                            Log.e(logTag, "Posting params: " + params.toString());
                            return params;
                        }
                    };
                    request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(60000, 1, 1.0f));
                    AppController.getInstance().addToRequestQueue(request);
                }
            }
        });
        // Clearing a bookmark mirrors the add path but sends status=Delete and swaps back to the
        // add icon.
        bookmarkClearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // Disabled while in flight for the same reason as the add icon; re-enabled on no
                // network, reply, parse failure and Volley error.
                bookmarkClearIcon.setEnabled(false);
                if (!ConnectivityReceiver.isNetworkConnected()) {
                    Snackbar.make(view, " Please connect to internet", -1).show();
                    bookmarkClearIcon.setEnabled(true);
                } else {
                    Request<String> request = new StringRequest(Request.Method.GET,
                            "https://socialfeed.example/fcm/fcm_chat/v1/add_bookmark?uid=" + userId + "&pid=" + item.getPostId() + "&status=Delete",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {

                                    Log.e("response>>", response);

                                    try {

                                        JSONObject obj = new JSONObject(response);
                                        // Unlike the add path, a successful clear shows no
                                        // snackbar; only the icons and the post's bookmark field
                                        // change.
                                        bookmarkClearIcon.setEnabled(true);
                                        if (!obj.optBoolean("error")) {
                                            // Writing "No" back lets the options menu's Bookmark
                                            // entry save it again later.
                                            item.setBookmark("No");
                                            bookmarkAddIcon.setVisibility(View.VISIBLE);
                                            bookmarkClearIcon.setVisibility(View.GONE);
                                        } else {
                                            Snackbar.make(view, " Some network issue", Snackbar.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        bookmarkClearIcon.setEnabled(true);
                                        Snackbar.make(view, " Please try again.. ", Snackbar.LENGTH_SHORT).show();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            bookmarkClearIcon.setEnabled(true);
                            Snackbar.make(view, " Please try again.. ", Snackbar.LENGTH_SHORT).show();
                            Log.e(logTag, "Error: " + error.getMessage());
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            params.put("fds", "fdsfd");
                            Log.e(logTag, "Posting params: " + params.toString());
                            return params;
                        }
                    };
                    request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(60000, 1, 1.0f));
                    AppController.getInstance().addToRequestQueue(request);
                }
            }
        });
        // The view count is a string: "0" hides the label, "1" uses the singular, and anything
        // else, for example "12", reads "12 Views".
        String viewCount = item.getViewCount();
        if (viewCount.equals("0")) {
            totalViews.setVisibility(View.GONE);
        } else {
            if (viewCount.equals("1")) {
                totalViews.setVisibility(View.VISIBLE);
                totalViews.setText(viewCount + " View");
            } else {
                totalViews.setVisibility(View.VISIBLE);
                totalViews.setText(viewCount + " Views");
            }
        }

        // like status is either "No Like" or "<who>,<count>"
        if (item.getLikeStatus().equals("No Like")) {
            totalLikes.setVisibility(View.GONE);
            likeNoIcon.setVisibility(View.GONE);
            likeYesIcon.setVisibility(View.VISIBLE);
        } else {
            // A like status such as "You,3" means the viewer has liked: the unlike icon is shown
            // and the label reads "3 Like"; any other first part shows the add-like icon with the
            // same count.
            String likeResponse = item.getLikeStatus();
            String[] likeResponseParts = likeResponse.split(",");
            if (likeResponseParts[0].equals("You")) {
                likeNoIcon.setVisibility(View.VISIBLE);
                likeYesIcon.setVisibility(View.GONE);
            } else {
                likeNoIcon.setVisibility(View.GONE);
                likeYesIcon.setVisibility(View.VISIBLE);
            }
            totalLikes.setVisibility(View.VISIBLE);
            totalLikes.setText(likeResponseParts[1] + " Like");
        }
        // The "view all" link opens the same comment screen as the comment icon.
        viewAllComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ViewAddComment_Activity.class);
                intent.putExtra("postID", item.getPostId());
                context.startActivity(intent);
            }
        });
        // The comment count is a string where "no" means there are no comments, and the whole
        // comment section is then hidden.
        String lastCommentsCount = item.getCommentCount();
        if (!lastCommentsCount.equals("no")) {

            lastCommentBy.setText(item.getLastCommentBy());
            lastComment.setText(item.getLastComment());
            // With exactly one comment the preview already shows it, so the link is hidden; a
            // count of "4" reads "View all 4 comments".
            if (lastCommentsCount.equals("1")) {
                viewAllComments.setVisibility(View.GONE);
            } else {
                viewAllComments.setText("View all " + lastCommentsCount + " comments");
            }
        } else {
            commentSection.setVisibility(View.GONE);
        }

        // The post time is shown exactly as the post supplies it, without formatting.
        postTime.setText(item.getPostTime());
        // several images are joined with "@@@"
        if (item.getPostImages().contains("@@@")) {

            // An entry such as "a.jpg@@@b.jpg" splits into two pages; the post type is passed
            // along so the adapter can decide how each page is shown.
            String[] images = item.getPostImages().split("@@@");

            imagePagerAdapter = new MediaSliderAdapter(context, images, item.getPostType());
            imagePager.setAdapter(imagePagerAdapter);

            // The dot indicator is bound to the pager with autoRefresh set to true, so the dots
            // follow adapter changes; the slide hint appears only when there is more than one
            // item.
            tabDots.setupWithViewPager(imagePager, true);
            slideSign.setVisibility(View.VISIBLE);
        } else {
            // A single entry is trimmed and wrapped in a one-element array; the dots are not bound
            // to the pager and the slide hint is hidden.
            String[] images = new String[]{item.getPostImages().trim()};

            imagePagerAdapter = new MediaSliderAdapter(context, images, item.getPostType());
            imagePager.setAdapter(imagePagerAdapter);
            slideSign.setVisibility(View.GONE);
        }
        // Returns the view that was inflated and bound above.
        return rootView;
    }
}
