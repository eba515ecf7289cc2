/*
 * Shows one timeline post in full and lets the signed-in user like, bookmark, comment on, share or
 * report it, and delete it when the user wrote it. onCreate takes the PostItem and a toolbar title
 * from the fragment arguments. onCreateView binds the post to the layout and sets the starting
 * like, bookmark, view, comment and media state. It then wires each button either to a Volley
 * request or to another screen. Bookmark status is shared through the PostItem, which successful
 * bookmark calls update. Like status lives only in which of the two like buttons is visible, and
 * the buttons and the options menu both read that state.
 */
package com.welrotix.socialapp.main_package.timeline;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.core.data.model.PostItem;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.welrotix.socialapp.R;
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
 * Needs arguments that hold a serializable PostItem under "postDetail". It must be shown inside an
 * AppCompatActivity whose layout contains the timeline toolbar, because onCreateView reaches into
 * both. The post is read once in onCreate and everything else happens in onCreateView. Nothing
 * reloads the post from the server afterwards, so the screen reflects the passed object plus
 * whatever the listeners change.
 */
public class SinglePostDetailFragment extends Fragment {
    /**
     * Inflated layout returned from onCreateView. Every view field below is looked up inside it,
     * except the toolbar.
     */
    private View rootView;
    private ViewPager imagePager;
    private TextView postTime, viewAllComments, lastComment, lastCommentBy;
    private TextView totalLikes, totalViews, userName;
    private ImageView bookmarkAddButton, bookmarkClearButton, shareButton, complaintButton;;
    private ImageView addCommentButton, addLikeNoButton, addLikeYesButton;
    private ImageView userMenuButton, userImage;
    private ImageView sliderSign;
    private LinearLayout commentSection;
    private TabLayout tabDots;
    /**
     * Title for the activity toolbar, read from the "detailType" argument. It is null when that
     * argument is absent.
     */
    private String detailType;
    /**
     * Context of the container this view is inflated into. Dialogs and intents use it, and it is
     * cast to FragmentActivity to reach a fragment manager, so the container must belong to a
     * FragmentActivity.
     */
    private Context context;
    /**
     * Post shown on this screen, deserialized from the arguments. Listeners change its bookmark
     * flag, which makes it the shared record of bookmark status for both the bookmark buttons and
     * the options menu.
     */
    private PostItem postDetail;
    /**
     * Toolbar owned by the host activity, not by this fragment's layout. This fragment sets its
     * title, its navigation icon and its navigation listener, so those changes stay on the
     * activity until something resets them.
     */
    private Toolbar toolbar;
    /**
     * Log tag used for this class's messages.
     */
    private String tag = SinglePostDetailFragment.class.getSimpleName();
    /**
     * Signed-in user's id, read once from the app's preference manager when the fragment object is
     * constructed. It decides whether the options menu offers "Delete post". It is also sent as
     * the uid in the like requests and in the bookmark query strings. A later change of user does
     * not reach an existing instance.
     */
    private String userId = AppController.getInstance().getPrefManager().getUser().getId();
    /**
     * Adapter behind the media pager, replaced with a new one each time onCreateView runs.
     */
    private MediaSliderAdapter imageAdapter;

    @Override
    public void onDestroyView() {
        // The toolbar belongs to the activity and survives this fragment's view, so the arrow set
        // in onCreateView would otherwise stay for whatever screen comes next. isAdded skips the
        // reset when the fragment is no longer attached.
        super.onDestroyView();
        // Remove the back arrow this fragment put on the activity's toolbar
        if(isAdded()) {
            toolbar.setNavigationIcon(null);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // With no arguments, detailType and postDetail stay null. onCreateView would then throw
        // NullPointerException at the first use of the post, so callers must always pass a bundle
        // holding a PostItem.
        if(getArguments()!=null) {
            this.detailType = getArguments().getString("detailType");
            String userId = getArguments().getString("userId");
            // The cast needs the stored Serializable to be a PostItem; any other type throws
            // ClassCastException here.
            postDetail = (PostItem) getArguments().getSerializable("postDetail");
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = layoutInflater.inflate(R.layout.fragment_single_post_detail, viewGroup, false);
        // The container must be non-null here. Its context is the one every dialog, intent and
        // FragmentActivity cast below relies on.
        context = viewGroup.getContext();
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The cast assumes an AppCompatActivity host that has a support action bar;
        // getSupportActionBar returning null would throw here. show() makes the bar visible even
        // if it was hidden when this screen opened.
        activity.getSupportActionBar().show();
        // Looked up in the activity's view hierarchy, not in rootView, so the activity layout must
        // contain a Toolbar with this id.
        toolbar = (Toolbar) getActivity().findViewById(R.id.timeline_toolbar);
        toolbar.setTitle(detailType);
        // Back arrow added for this screen. It is cleared again by the listener below and by
        // onDestroyView.
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is cleared before going back, so the arrow disappears at once rather
                // than waiting for onDestroyView.
                toolbar.setNavigationIcon(null);
                // Back navigation is handed to the activity rather than handled here.
                getActivity().onBackPressed();
            }
        });

        sliderSign = rootView.findViewById(R.id.d_slidersign);
        postTime = rootView.findViewById(R.id.d_posttime);
        viewAllComments = rootView.findViewById(R.id.d_viewall_comment);
        lastComment = rootView.findViewById(R.id.d_lastcomment);
        lastCommentBy = rootView.findViewById(R.id.d_lastcommentby);
        totalLikes = rootView.findViewById(R.id.d_totallikes);
        totalViews = rootView.findViewById(R.id.d_totalviews);
        userName = rootView.findViewById(R.id.d_user_name);
        bookmarkAddButton = rootView.findViewById(R.id.d_bookmark_add);
        bookmarkClearButton = rootView.findViewById(R.id.d_bookmark_clear);
        shareButton = rootView.findViewById(R.id.d_share);
        complaintButton = rootView.findViewById(R.id.p_complaint);
        addCommentButton = rootView.findViewById(R.id.d_addcomment);
        addLikeNoButton = rootView.findViewById(R.id.d_addlikeno);
        addLikeYesButton = rootView.findViewById(R.id.d_addlikeyes);
        userMenuButton = rootView.findViewById(R.id.d_user_menu);
        userImage = rootView.findViewById(R.id.d_user_img);
        ProgressBar loaderImage = rootView.findViewById(R.id.p_imgprogress);
        imagePager = rootView.findViewById(R.id.d_pager);
        commentSection = rootView.findViewById(R.id.d_comment_section);
        tabDots = rootView.findViewById(R.id.d_tabDots);

        // Final local reference so the anonymous listeners can capture it. Every listener works on
        // this same object, so a bookmark change made by one is seen by all the others.
        final PostItem post = postDetail;

        // Avatar URL is the service base path followed by the file name stored on the post, loaded
        // cropped into the avatar view.
        ImageUtils.loadImageCropped(context, "https://backend.example/fcm/fcm_chat/v1/" + post.getUserImage(), userImage);
        // Author name is shown as stored on the post.
        userName.setText(post.getUserName());

        // The options dialog is built anew on every tap. Its list of actions depends on whether
        // the signed-in user wrote the post.
        userMenuButton.setOnClickListener(new OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  // Handlers below choose an action by comparing the
                                                  // tapped label's text, not its position. Each label
                                                  // here must therefore match, character for
                                                  // character, the string it is compared against.
                                                  final CharSequence[] items = {"Like", "Comment", "Share", "Bookmark", "Cancel"};
                                                  // Owner list: the same actions as above plus "Delete
                                                  // post" just before "Cancel". Index 4 is therefore
                                                  // "Cancel" in one list and "Delete post" in the
                                                  // other.
                                                  final CharSequence[] items2 = {"Like", "Comment", "Share", "Bookmark", "Delete post", "Cancel"};
                                                  AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                                  builder.setTitle("Options ");
                                                  // Owner test by string equality of user ids. userId
                                                  // must be non-null or this throws
                                                  // NullPointerException; a null id on the post simply
                                                  // sends the user to the non-owner list.
                                                  if(userId.equals(post.getUserId())){
                                                      builder.setItems(items2, new DialogInterface.OnClickListener() {
                                                          @Override
                                                          public void onClick(DialogInterface dialog, int item) {
                                                              // The menu sends a like only when the unlike button
                                                              // is hidden, that is, when this user has not liked
                                                              // the post. Button visibility, not the PostItem, is
                                                              // what holds the like state.
                                                              if (items2[item].equals("Like")) {
                                                                  if(addLikeNoButton.getVisibility() != View.VISIBLE) {
                                                                      if (!ConnectivityReceiver.isNetworkConnected()) {
                                                                          // The snackbar is anchored to the tapped menu
                                                                          // button. Offline taps send nothing and leave the
                                                                          // dialog to close on its own.
                                                                          Snackbar.make(v, " Please connect to internet", Snackbar.LENGTH_SHORT).show();
                                                                      } else {
                                                                          // POST to the like endpoint with form parameters
                                                                          // from getParams. No retry policy is set on this
                                                                          // request, so Volley's default timeout and retry
                                                                          // apply, unlike the like buttons further down.
                                                                          StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://backend.example/fcm/fcm_chat/v1/add_like",
                                                                                  new Response.Listener<String>() {
                                                                                      @Override
                                                                                      public void onResponse(String response) {
                                                                                          try {
                                                                                              JSONObject jObj = new JSONObject(response);
                                                                                              // optBoolean returns false when "error" is missing,
                                                                                              // so a reply without that key counts as success.
                                                                                              if (!jObj.optBoolean("error")) {
                                                                                                  String result = jObj.getString("message");
                                                                                                  // The reply message is a comma-separated pair whose
                                                                                                  // second part is the new like count. For example, a
                                                                                                  // message of "x,3" splits into {"x","3"} and shows
                                                                                                  // "3 Like". A message without a comma leaves one
                                                                                                  // element, and parts[1] then throws
                                                                                                  // ArrayIndexOutOfBoundsException, which the
                                                                                                  // JSONException catch does not handle.
                                                                                                  String[] parts = result.split(",");
                                                                                                  totalLikes.setVisibility(View.VISIBLE);
                                                                                                  totalLikes.setText(parts[1] + " Like");
                                                                                                  // Switches to the liked state: the like button is
                                                                                                  // hidden and the unlike button shown, which later
                                                                                                  // menu Like taps test.
                                                                                                  addLikeYesButton.setVisibility(View.GONE);
                                                                                                  addLikeNoButton.setVisibility(View.VISIBLE);
                                                                                              } else {
                                                                                                  // A reply with error set to true gets a generic
                                                                                                  // message. The views keep their previous state.
                                                                                                  Snackbar.make(v, " Some network issue", Snackbar.LENGTH_SHORT).show();
                                                                                              }
                                                                                          } catch (JSONException e) {
                                                                                              // A reply that is not valid JSON is only logged; the
                                                                                              // user sees no message and nothing on screen
                                                                                              // changes.
                                                                                              e.printStackTrace();
                                                                                          }
                                                                                      }
                                                                                  },
                                                                                  new Response.ErrorListener() {
                                                                                      @Override
                                                                                      public void onErrorResponse(VolleyError error) {
                                                                                          // Closes the options dialog if it is still open,
                                                                                          // then reports the failure.
                                                                                          dialog.dismiss();
                                                                                          Snackbar.make(v, " Please try again.. ", Snackbar.LENGTH_SHORT).show();
                                                                                      }
                                                                                  }) {
                                                                              @Override
                                                                              protected Map<String, String> getParams() {
                                                                                  Map<String, String> params = new HashMap<>();
                                                                                  // Same three form fields the like button sends.
                                                                                  // AddLike is the status value the like button also
                                                                                  // uses, and the unlike button sends NoLike instead.
                                                                                  params.put("uid", userId);
                                                                                  params.put("pid", post.getPostId());
                                                                                  params.put("status", "AddLike");
                                                                                  // Parameters are logged at error level on every
                                                                                  // send, the user id included.
                                                                                  Log.e(tag, "Posting params: " + params.toString());
                                                                                  return params;
                                                                              }
                                                                          };
                                                                          //Adding request to the queue
                                                                          AppController.getInstance().addToRequestQueue(stringRequest);

                                                                      }
                                                                  } else {
                                                                      // Already liked: the menu just closes. Removing a
                                                                      // like is done only through the unlike button.
                                                                      dialog.dismiss();
                                                                  }
                                                              }else if (items2[item].equals("Comment")) {
                                                                  dialog.dismiss();
                                                                  // Opens the comment screen with the post id under
                                                                  // the "postID" extra, started from the container's
                                                                  // context.
                                                                  Intent intent=new Intent(context, ViewAddComment_Activity.class);
                                                                  intent.putExtra("postID",post.getPostId());
                                                                  context.startActivity(intent);
                                                              } else if (items2[item].equals("Share")) {
                                                                  dialog.dismiss();
                                                                  // The share sheet receives the signed-in user id and
                                                                  // the post id as its arguments.
                                                                  Bundle bundle = new Bundle();
                                                                  bundle.putString("userId",userId);
                                                                  bundle.putString("postId", post.getPostId());
                                                                  // The cast requires the container context to be a
                                                                  // FragmentActivity; any other context throws
                                                                  // ClassCastException.
                                                                  FragmentManager fragmentManager = (((FragmentActivity) context).getSupportFragmentManager());
                                                                  ShareToBottomSheetDialog boms = new ShareToBottomSheetDialog();
                                                                  boms.setArguments(bundle);
                                                                  // boms.getTag() is read before the sheet is added,
                                                                  // when a Fragment's tag is still null, so the sheet
                                                                  // is shown without a tag.
                                                                  boms.show(fragmentManager, boms.getTag());

                                                              } else if (items2[item].equals("Bookmark")) {
                                                                  dialog.dismiss();
                                                                  // Current bookmark status from the shared post, kept
                                                                  // up to date by the bookmark buttons and by this
                                                                  // branch.
                                                                  String res = post.getBookmark();
                                                                  if(res == null){
                                                                      // With no known status the menu closes, and no
                                                                      // request or message follows.
                                                                      return;
                                                                  }
                                                                  // Only a post whose status is exactly "No" gets
                                                                  // saved. Any other value, "Yes" included, just
                                                                  // closes the menu, so the menu can add a bookmark
                                                                  // but never remove one.
                                                                  if(res.equals("No")) {
                                                                      if (!ConnectivityReceiver.isNetworkConnected()) {
                                                                          Snackbar.make(v, " Please connect to internet", Snackbar.LENGTH_SHORT).show();
                                                                      } else {
                                                                          // GET request with the user id, the post id and
                                                                          // status=Save carried in the query string, the same
                                                                          // URL the save button builds.
                                                                          StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://backend.example/fcm/fcm_chat/v1/add_bookmark?uid=" + userId + "&pid=" + post.getPostId() + "&status=Save",
                                                                                  new Response.Listener<String>() {
                                                                                      @Override
                                                                                      public void onResponse(String response) {
                                                                                          try {
                                                                                              JSONObject jObj = new JSONObject(response);
                                                                                              bookmarkAddButton.setEnabled(true);
                                                                                              if (!jObj.optBoolean("error")) {
                                                                                                  // The model is updated before the views so that a
                                                                                                  // later menu Bookmark tap reads "Yes" and sends
                                                                                                  // nothing.
                                                                                                  post.setBookmark("Yes");
                                                                                                  // Saved state: the add button is hidden and the
                                                                                                  // clear button shown, matching what onCreateView
                                                                                                  // sets for a "Yes" post.
                                                                                                  bookmarkAddButton.setVisibility(View.GONE);
                                                                                                  bookmarkClearButton.setVisibility(View.VISIBLE);
                                                                                                  Snackbar.make(v, " Your Bookmark saved..!", Snackbar.LENGTH_SHORT).show();
                                                                                              } else {
                                                                                                  Snackbar.make(v, " Some network issue", Snackbar.LENGTH_SHORT).show();
                                                                                              }
                                                                                          } catch (JSONException e) {
                                                                                              e.printStackTrace();
                                                                                          }
                                                                                      }
                                                                                  },
                                                                                  new Response.ErrorListener() {
                                                                                      @Override
                                                                                      public void onErrorResponse(VolleyError error) {
                                                                                          dialog.dismiss();
                                                                                          Snackbar.make(v, " Please try again.. ", Snackbar.LENGTH_SHORT).show();
                                                                                          Log.e(tag, "Error: " + error.getMessage());
                                                                                      }
                                                                                  }) {
                                                                              @Override
                                                                              protected Map<String, String> getParams() {
                                                                                  Map<String, String> params = new HashMap<>();
                                                                                  params.put("fds", "fdsfd");
                                                                                  Log.e(tag, "Posting params: " + params.toString());
                                                                                  return params;
                                                                              }
                                                                          };
                                                                          //Adding request to the queue
                                                                          AppController.getInstance().addToRequestQueue(stringRequest);
                                                                      }
                                                                  } else {
                                                                      // Status other than "No": nothing is sent.
                                                                      dialog.dismiss();
                                                                  }
                                                              } else if (items2[item].equals("Delete post")) {
                                                                  // The dialog is closed before the connectivity
                                                                  // check, so offline taps close it too.
                                                                  dialog.dismiss();
                                                                  if (!ConnectivityReceiver.isNetworkConnected()){
                                                                      Snackbar.make(v, " Please connect to internet", Snackbar.LENGTH_SHORT).show();
                                                                  }else{
                                                                      // Deletes by post id, passed as p_id in the query
                                                                      // string; the request URL carries no user id.
                                                                      StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://backend.example/fcm/fcm_chat/v1/delete_post?p_id="+post.getPostId(),
                                                                              new Response.Listener<String>() {
                                                                                  @Override
                                                                                  public void onResponse(String response) {

                                                                                      try {
                                                                                          JSONObject jObj = new JSONObject(response);
                                                                                          if (!jObj.optBoolean("error")) {
                                                                                              String message = jObj.getString("message");
                                                                                              // The server's message is shown as it came. This
                                                                                              // branch does not close the screen, change the post
                                                                                              // object or hide any views, so the deleted post
                                                                                              // stays visible.
                                                                                              Snackbar.make(v, message, Snackbar.LENGTH_SHORT).show();
                                                                                          } else {
                                                                                              Snackbar.make(v, " Some network issue", Snackbar.LENGTH_SHORT).show();
                                                                                          }
                                                                                      } catch (JSONException e) {
                                                                                          e.printStackTrace();
                                                                                      }
                                                                                  }
                                                                              },
                                                                              new Response.ErrorListener() {
                                                                                  @Override
                                                                                  public void onErrorResponse(VolleyError error) {
                                                                                      dialog.dismiss();
                                                                                      Snackbar.make(v, " Please try again.. ", Snackbar.LENGTH_SHORT).show();
                                                                                  }
                                                                              }) {
                                                                          @Override
                                                                          protected Map<String, String> getParams() {
                                                                              Map<String, String> params = new HashMap<>();
                                                                              params.put("ud", "hjh");
                                                                              return params;
                                                                          }
                                                                      };
                                                                      AppController.getInstance().addToRequestQueue(stringRequest);
                                                                  }
                                                              } else if (items2[item].equals("Cancel")) {
                                                              // Cancel only closes the dialog.
                                                              dialog.dismiss();
                                                          }
                                                          }
                                                      });
                                                  }else{
                                                      //for all other user
                                                      builder.setItems(items, new DialogInterface.OnClickListener() {
                                                          // Non-owner list: the handlers repeat the owner
                                                          // branch above without the delete case. A change to
                                                          // the like or bookmark handling in one branch must
                                                          // also be made in the other, or the two menus will
                                                          // behave differently.
                                                          @Override
                                                          public void onClick(DialogInterface dialog, int item) {
                                                              // Same already-liked test as in the owner branch,
                                                              // read from the unlike button's visibility.
                                                              if (items[item].equals("Like")) {
                                                                  if(addLikeNoButton.getVisibility() != View.VISIBLE) {
                                                                      if (!ConnectivityReceiver.isNetworkConnected()) {
                                                                          Snackbar.make(v, " Please connect to internet", Snackbar.LENGTH_SHORT).show();
                                                                      } else {
                                                                          // Built exactly like the owner branch's like
                                                                          // request, with Volley's default retry policy.
                                                                          StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://backend.example/fcm/fcm_chat/v1/add_like",
                                                                                  new Response.Listener<String>() {
                                                                                      @Override
                                                                                      public void onResponse(String response) {
                                                                                          try {
                                                                                              JSONObject jObj = new JSONObject(response);
                                                                                              // A reply without the "error" key is treated as
                                                                                              // success, as elsewhere.
                                                                                              if (!jObj.optBoolean("error")) {
                                                                                                  String result = jObj.getString("message");
                                                                                                  String[] parts = result.split(",");
                                                                                                  totalLikes.setVisibility(View.VISIBLE);
                                                                                                  // For example, a message of "x,12" shows "12 Like".
                                                                                                  // A message with no comma throws at parts[1], the
                                                                                                  // same as in the owner branch.
                                                                                                  totalLikes.setText(parts[1] + " Like");
                                                                                                  addLikeYesButton.setVisibility(View.GONE);
                                                                                                  addLikeNoButton.setVisibility(View.VISIBLE);
                                                                                              } else {
                                                                                                  Snackbar.make(v, " Some network issue", Snackbar.LENGTH_SHORT).show();
                                                                                              }
                                                                                          } catch (JSONException e) {
                                                                                              // Malformed replies are only logged and the screen
                                                                                              // is left as it was.
                                                                                              e.printStackTrace();
                                                                                          }
                                                                                      }
                                                                                  },
                                                                                  new Response.ErrorListener() {
                                                                                      @Override
                                                                                      public void onErrorResponse(VolleyError error) {
                                                                                          dialog.dismiss();
                                                                                          Snackbar.make(v, " Please try again.. ", Snackbar.LENGTH_SHORT).show();
                                                                                      }
                                                                                  }) {
                                                                              @Override
                                                                              protected Map<String, String> getParams() {
                                                                                  Map<String, String> params = new HashMap<>();
                                                                                  params.put("uid", userId);
                                                                                  params.put("pid", post.getPostId());
                                                                                  params.put("status", "AddLike");
                                                                                  Log.e(tag, "Posting params: " + params.toString());
                                                                                  return params;
                                                                              }
                                                                          };
                                                                          //Adding request to the queue
                                                                          AppController.getInstance().addToRequestQueue(stringRequest);
                                                                      }
                                                                  } else {
                                                                      // Already liked: only closes.
                                                                      dialog.dismiss();
                                                                  }
                                                              }else if (items[item].equals("Comment")) {
                                                                  dialog.dismiss();
                                                                  Intent intent=new Intent(context, ViewAddComment_Activity.class);
                                                                  intent.putExtra("postID",post.getPostId());
                                                                  // Same comment screen and extra as the owner branch.
                                                                  context.startActivity(intent);
                                                              } else if (items[item].equals("Share")) {
                                                                  dialog.dismiss();
                                                                  Bundle bundle = new Bundle();
                                                                  bundle.putString("userId",userId);
                                                                  bundle.putString("postId", post.getPostId());
                                                                  // Same cast requirement: the container context must
                                                                  // be a FragmentActivity.
                                                                  FragmentManager fragmentManager = (((FragmentActivity) context).getSupportFragmentManager());
                                                                  ShareToBottomSheetDialog boms = new ShareToBottomSheetDialog();
                                                                  boms.setArguments(bundle);
                                                                  boms.show(fragmentManager, boms.getTag());

                                                              } else if (items[item].equals("Bookmark")) {
                                                                  dialog.dismiss();
                                                                  // Status is read at tap time, so a save or removal
                                                                  // made through the buttons since the screen opened
                                                                  // is taken into account.
                                                                  String res = post.getBookmark();
                                                                  if(res == null){
                                                                      return;
                                                                  }
                                                                  // Same rule as the owner branch: only "No" leads to
                                                                  // a save.
                                                                  if(res.equals("No")) {
                                                                      if (!ConnectivityReceiver.isNetworkConnected()) {
                                                                          Snackbar.make(v, " Please connect to internet", Snackbar.LENGTH_SHORT).show();
                                                                      } else {
                                                                          StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://backend.example/fcm/fcm_chat/v1/add_bookmark?uid=" + userId + "&pid=" + post.getPostId() + "&status=Save",
                                                                                  new Response.Listener<String>() {
                                                                                      @Override
                                                                                      public void onResponse(String response) {
                                                                                          try {
                                                                                              JSONObject jObj = new JSONObject(response);
                                                                                              bookmarkAddButton.setEnabled(true);
                                                                                              if (!jObj.optBoolean("error")) {
                                                                                                  // The model flips to "Yes" before the views change,
                                                                                                  // so a second menu tap does nothing.
                                                                                                  post.setBookmark("Yes");
                                                                                                  bookmarkAddButton.setVisibility(View.GONE);
                                                                                                  bookmarkClearButton.setVisibility(View.VISIBLE);
                                                                                                  Snackbar.make(v, " Your Bookmark saved..!", Snackbar.LENGTH_SHORT).show();
                                                                                              } else {
                                                                                                  Snackbar.make(v, " Some network issue", Snackbar.LENGTH_SHORT).show();
                                                                                              }
                                                                                          } catch (JSONException e) {
                                                                                              e.printStackTrace();
                                                                                          }
                                                                                      }
                                                                                  },
                                                                                  new Response.ErrorListener() {
                                                                                      @Override
                                                                                      public void onErrorResponse(VolleyError error) {
                                                                                          dialog.dismiss();
                                                                                          Snackbar.make(v, " Please try again.. ", Snackbar.LENGTH_SHORT).show();
                                                                                          Log.e(tag, "Error: " + error.getMessage());
                                                                                      }
                                                                                  }) {
                                                                              @Override
                                                                              protected Map<String, String> getParams() {
                                                                                  Map<String, String> params = new HashMap<>();
                                                                                  params.put("fds", "fdsfd");
                                                                                  Log.e(tag, "Posting params: " + params.toString());
                                                                                  return params;
                                                                              }
                                                                          };
                                                                          //Adding request to the queue
                                                                          AppController.getInstance().addToRequestQueue(stringRequest);
                                                                      }

                                                                  } else {
                                                                      // Any status other than "No" closes the menu without
                                                                      // a request.
                                                                      dialog.dismiss();
                                                                  }
                                                              } else if (items[item].equals("Cancel")) {
                                                                  // Cancel only closes.
                                                                  dialog.dismiss();
                                                              }
                                                          }
                                                      });


                                                  }

                                                  // Shows whichever list was set above.
                                                  builder.show();

                                              }

                                          });

        // Like button, shown while this user has not liked the post. A successful call swaps it
        // for the unlike button and shows the count from the reply.
        addLikeYesButton.setOnClickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(final View v) {

                                                    // Offline taps send nothing and leave both like
                                                    // buttons as they are.
                                                    if (!ConnectivityReceiver.isNetworkConnected()) {
                                                        Snackbar.make(v, " Please connect to internet", Snackbar.LENGTH_SHORT).show();
                                                    } else {
                                                        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://backend.example/fcm/fcm_chat/v1/add_like",
                                                                new Response.Listener<String>() {
                                                                    @Override
                                                                    public void onResponse(String response) {
                                                                        // The raw reply is logged at error level before
                                                                        // parsing.
                                                                        Log.e("response>>", response);
                                                                        try {
                                                                            JSONObject jObj = new JSONObject(response);
                                                                            if (!jObj.optBoolean("error")) {
                                                                                String result = jObj.getString("message");
                                                                                // For example, a message of "x,8" gives parts
                                                                                // {"x","8"} and the text "8 Like". The count is
                                                                                // shown even when it is "0", unlike the unlike path.
                                                                                String[] parts = result.split(",");
                                                                                totalLikes.setVisibility(View.VISIBLE);
                                                                                totalLikes.setText(parts[1] + " Like");
                                                                                addLikeYesButton.setVisibility(View.GONE);
                                                                                addLikeNoButton.setVisibility(View.VISIBLE);
                                                                            } else {
                                                                                Snackbar.make(v, " Some network issue", Snackbar.LENGTH_SHORT).show();
                                                                            }
                                                                        } catch (JSONException e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }
                                                                },
                                                                new Response.ErrorListener() {
                                                                    @Override
                                                                    public void onErrorResponse(VolleyError error) {
                                                                        // On network failure or timeout the like buttons are
                                                                        // unchanged, so the user can simply tap again.
                                                                        Snackbar.make(v, " Please try again.. ", Snackbar.LENGTH_SHORT).show();
                                                                        Log.e(tag, "Error: " + error.getMessage());
                                                                    }
                                                                }) {
                                                            @Override
                                                            protected Map<String, String> getParams() {
                                                                Map<String, String> params = new HashMap<>();
                                                                params.put("uid", userId);
                                                                params.put("pid", post.getPostId());
                                                                params.put("status", "AddLike");
                                                                // Same fields the menu's Like item sends.
                                                                Log.e(tag, "Posting params: " + params.toString());
                                                                return params;
                                                            }
                                                        };
                                                        // 60000 ms first timeout, one retry and a backoff
                                                        // multiplier of 1.0. Volley grows the timeout by
                                                        // timeout × multiplier on each retry, so the retry
                                                        // waits 120000 ms, about three minutes in all before
                                                        // the error listener runs.
                                                        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
                                                        AppController.getInstance().addToRequestQueue(stringRequest);
                                                    }

                                                }

                                            }
        );


        // Unlike button, shown while this user has liked the post. It sends status NoLike and
        // swaps back to the like button on success.
        addLikeNoButton.setOnClickListener(new OnClickListener() {
                                               @Override
                                               public void onClick(final View v) {
                                                   if (!ConnectivityReceiver.isNetworkConnected()) {
                                                       Snackbar.make(v, " Please connect to internet", Snackbar.LENGTH_SHORT).show();
                                                   } else {
                                                       StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://backend.example/fcm/fcm_chat/v1/add_like",
                                                               new Response.Listener<String>() {
                                                                   @Override
                                                                   public void onResponse(String response) {
                                                                       Log.e("response>>", response);
                                                                       try {
                                                                           JSONObject jObj = new JSONObject(response);
                                                                           if (!jObj.optBoolean("error")) {
                                                                               String result = jObj.getString("message");
                                                                               String[] parts = result.split(",");
                                                                               // A count of exactly "0" hides the count text
                                                                               // instead of showing "0 Like". For example, "x,0"
                                                                               // hides it and "x,2" shows "2 Like". The comparison
                                                                               // is exact, so "00" or " 0" would still be shown.
                                                                               if(parts[1].equals("0")) {
                                                                                   totalLikes.setVisibility(View.GONE);
                                                                               }else{
                                                                                   totalLikes.setVisibility(View.VISIBLE);
                                                                                   totalLikes.setText(parts[1] + " Like");
                                                                               }
                                                                               // Back to the unliked state, which also re-enables
                                                                               // the menu's Like item.
                                                                               addLikeNoButton.setVisibility(View.GONE);
                                                                               addLikeYesButton.setVisibility(View.VISIBLE);
                                                                           } else {
                                                                               Snackbar.make(v, " Some network issue", Snackbar.LENGTH_SHORT).show();
                                                                           }
                                                                       } catch (JSONException e) {
                                                                           e.printStackTrace();
                                                                       }
                                                                   }
                                                               },
                                                               new Response.ErrorListener() {
                                                                   @Override
                                                                   public void onErrorResponse(VolleyError error) {
                                                                       Snackbar.make(v, " Please try again.. ", Snackbar.LENGTH_SHORT).show();
                                                                       Log.e(tag, "Error: " + error.getMessage());
                                                                   }
                                                               }) {
                                                           @Override
                                                           protected Map<String, String> getParams() {
                                                               Map<String, String> params = new HashMap<>();
                                                               params.put("uid", userId);
                                                               params.put("pid", post.getPostId());
                                                               // NoLike is the only parameter that differs from
                                                               // what the like button sends.
                                                               params.put("status", "NoLike");
                                                               Log.e(tag, "Posting params: " + params.toString());
                                                               return params;
                                                           }
                                                       };
                                                       // Same policy as the like button: 60 s, then one
                                                       // retry with a 120 s timeout.
                                                       stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
                                                       AppController.getInstance().addToRequestQueue(stringRequest);
                                                   }
                                               }
                                           }
        );
        // Comment icon opens the same comment screen as the menu's Comment item, with the same
        // extra.
        addCommentButton.setOnClickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = new Intent(context, ViewAddComment_Activity.class);
                                                    intent.putExtra("postID", post.getPostId());
                                                    context.startActivity(intent);

                                                }
                                            }
        );
        // Same share sheet and the same two arguments as the menu's Share item.
        shareButton.setOnClickListener(new OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               Bundle bundle = new Bundle();
                                               bundle.putString("userId", userId);
                                               bundle.putString("postId", post.getPostId());
                                               FragmentManager fragmentManager = (((FragmentActivity) context).getSupportFragmentManager());
                                               ShareToBottomSheetDialog boms = new ShareToBottomSheetDialog();
                                               boms.setArguments(bundle);
                                               boms.show(fragmentManager, boms.getTag());

                                           }
                                       }
        );
        // The complaint icon opens a different bottom sheet class, given the same user id and post
        // id.
        complaintButton.setOnClickListener(new OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   Bundle bundle = new Bundle();
                                                   bundle.putString("userId", userId);
                                                   bundle.putString("postId", post.getPostId());
                                                   FragmentManager fragmentManager = (((FragmentActivity) context).getSupportFragmentManager());
                                                   ShareToPostToBottomSheetDialog boms = new ShareToPostToBottomSheetDialog();
                                                   boms.setArguments(bundle);
                                                   boms.show(fragmentManager, boms.getTag());
                                               }
                                           }
        );

        // getTotalViews must return non-null or this throws. "0" becomes "No View", and any other
        // value is shown with a suffix, for example "12" becomes "12 Views".
        String total_views = post.getTotalViews();
        if(total_views.equals("0")){
            totalViews.setText("No View");
        }else{
            totalViews.setText(total_views + " Views");
        }

        // With a null status neither bookmark button is touched, so both keep their layout
        // visibility. The buttons' listeners are still attached below.
        String res = post.getBookmark();
        if(res!=null){
            Log.e("result.getBookmark()",post.getBookmark());
            // Exactly "No" shows the add button; any other non-null value is treated as saved and
            // shows the clear button.
            if(res.equals("No")){
                bookmarkAddButton.setVisibility(View.VISIBLE);
                bookmarkClearButton.setVisibility(View.GONE);
            }else{
                bookmarkAddButton.setVisibility(View.GONE);
                bookmarkClearButton.setVisibility(View.VISIBLE);
            }
        }

        // Save-bookmark button. On success it updates the shared post so the menu and the clear
        // button agree with it.
        bookmarkAddButton.setOnClickListener(new OnClickListener() {
                                                 @Override
                                                 public void onClick(final View v) {
                                                     // Disabled before the request so repeated taps
                                                     // cannot queue more saves while one is in flight.
                                                     // The offline branch, a parsed reply, a parse
                                                     // failure and a network error each re-enable it.
                                                     bookmarkAddButton.setEnabled(false);
                                                     if (!ConnectivityReceiver.isNetworkConnected()) {
                                                         bookmarkAddButton.setEnabled(true);
                                                         Snackbar.make(v, " Please connect to internet", Snackbar.LENGTH_SHORT).show();
                                                     } else {
                                                         // The query carries the user id, the post id and
                                                         // status=Save. The clear button's URL differs only
                                                         // by status=Delete.
                                                         StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://backend.example/fcm/fcm_chat/v1/add_bookmark?uid=" + userId + "&pid=" + post.getPostId() + "&status=Save",
                                                                 new Response.Listener<String>() {
                                                                     @Override
                                                                     public void onResponse(String response) {
                                                                         Log.e("response>>", response);
                                                                         try {
                                                                             JSONObject jObj = new JSONObject(response);
                                                                             // Re-enabled as soon as the reply parses and before
                                                                             // the error flag is read, so a reply with error set
                                                                             // also frees the button.
                                                                             bookmarkAddButton.setEnabled(true);
                                                                             if (!jObj.optBoolean("error")) {
                                                                                 // The model is updated first so the options menu
                                                                                 // sees "Yes" and skips its own save.
                                                                                 post.setBookmark("Yes");
                                                                                 bookmarkAddButton.setVisibility(View.GONE);
                                                                                 bookmarkClearButton.setVisibility(View.VISIBLE);
                                                                                 Snackbar.make(v, " Your Bookmark saved..!", Snackbar.LENGTH_SHORT).show();
                                                                             } else {
                                                                                 Snackbar.make(v, " Some network issue", Snackbar.LENGTH_SHORT).show();
                                                                             }
                                                                         } catch (JSONException e) {
                                                                             e.printStackTrace();
                                                                             // Unlike the like handlers, a malformed reply here
                                                                             // also re-enables the button and asks the user to
                                                                             // retry.
                                                                             bookmarkAddButton.setEnabled(true);
                                                                             Snackbar.make(v, " Please try again.. ", Snackbar.LENGTH_SHORT).show();
                                                                         }
                                                                     }
                                                                 },
                                                                 new Response.ErrorListener() {
                                                                     @Override
                                                                     public void onErrorResponse(VolleyError error) {
                                                                         bookmarkAddButton.setEnabled(true);
                                                                         Snackbar.make(v, " Please try again.. ", Snackbar.LENGTH_SHORT).show();
                                                                         // The button is freed and the failure logged, and
                                                                         // the bookmark state on screen and in the model
                                                                         // stays as it was.
                                                                         Log.e(tag, "Error: " + error.getMessage());
                                                                     }
                                                                 }) {
                                                             @Override
                                                             protected Map<String, String> getParams() {
                                                                 Map<String, String> params = new HashMap<>();
                                                                 params.put("fds", "fdsfd");
                                                                 Log.e(tag, "Posting params: " + params.toString());
                                                                 return params;
                                                             }
                                                         };
                                                         // Same 60 s timeout with one retry as the like
                                                         // buttons.
                                                         stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
                                                         AppController.getInstance().addToRequestQueue(stringRequest);
                                                     }

                                                 }
                                             }
        );
        // Remove-bookmark button, the counterpart of the save button with status=Delete. On
        // success it sets the model back to "No" so the menu can save the post again.
        bookmarkClearButton.setOnClickListener(new OnClickListener() {
                                                   @Override
                                                   public void onClick(final View v) {
                                                       // Disabled while the request runs; each outcome
                                                       // below, the offline case included, re-enables it.
                                                       bookmarkClearButton.setEnabled(false);
                                                       if (!ConnectivityReceiver.isNetworkConnected()) {
                                                           bookmarkClearButton.setEnabled(true);
                                                           Snackbar.make(v, " Please connect to internet", Snackbar.LENGTH_SHORT).show();
                                                       } else {
                                                           StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://backend.example/fcm/fcm_chat/v1/add_bookmark?uid=" + userId + "&pid=" + post.getPostId() + "&status=Delete",
                                                                   new Response.Listener<String>() {
                                                                       @Override
                                                                       public void onResponse(String response) {
                                                                           Log.e("response>>", response);
                                                                           try {
                                                                               JSONObject jObj = new JSONObject(response);
                                                                               // As with the save button, any parsed reply frees
                                                                               // the button before the error flag is checked.
                                                                               bookmarkClearButton.setEnabled(true);
                                                                               if (!jObj.optBoolean("error")) {
                                                                                   // The model goes back to "No", which the menu's
                                                                                   // Bookmark item needs before it will offer a save
                                                                                   // again.
                                                                                   post.setBookmark("No");
                                                                                   bookmarkAddButton.setVisibility(View.VISIBLE);
                                                                                   // Successful removal shows no confirmation message,
                                                                                   // unlike the save path.
                                                                                   bookmarkClearButton.setVisibility(View. GONE);
                                                                               } else {
                                                                                   Snackbar.make(v, " Some network issue", Snackbar.LENGTH_SHORT).show();
                                                                               }
                                                                           } catch (JSONException e) {
                                                                               e.printStackTrace();
                                                                               bookmarkClearButton.setEnabled(true);
                                                                               Snackbar.make(v, " Please try again.. ", Snackbar.LENGTH_SHORT).show();
                                                                           }
                                                                       }
                                                                   },
                                                                   new Response.ErrorListener() {
                                                                       @Override
                                                                       public void onErrorResponse(VolleyError error) {
                                                                           bookmarkClearButton.setEnabled(true);
                                                                           Snackbar.make(v, " Please try again.. ", Snackbar.LENGTH_SHORT).show();
                                                                           Log.e(tag, "Error: " + error.getMessage());
                                                                       }
                                                                   }) {
                                                               @Override
                                                               protected Map<String, String> getParams() {
                                                                   Map<String, String> params = new HashMap<>();
                                                                   params.put("fds", "fdsfd");
                                                                   Log.e(tag, "Posting params: " + params.toString());
                                                                   return params;
                                                               }
                                                           };
                                                           stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
                                                           AppController.getInstance().addToRequestQueue(stringRequest);
                                                       }
                                                   }
                                               }
        );


        // "No Like" marks a post with no likes: the count is hidden and the like button shown.
        // getLikes must be non-null.
        if(post.getLikes().equals("No Like")){
            totalLikes.setVisibility(View.GONE);
            addLikeNoButton.setVisibility(View.GONE);
            addLikeYesButton.setVisibility(View.VISIBLE);
        }else{
            String result = post.getLikes();
            // Otherwise getLikes holds a first part and a count separated by a comma. For example,
            // "You,5" shows the unlike button and "5 Like", while any other first part with ",5"
            // shows the like button and the same count. A value without a comma throws at
            // parts[1].
            String[] parts = result.split(",");

            // Only an exact "You" marks the post as liked by the signed-in user; case or spacing
            // differences fall to the unliked branch.
            if(parts[0].equals("You")) {
                addLikeNoButton.setVisibility(View.VISIBLE);
                addLikeYesButton.setVisibility(View.GONE);
            }else{
                addLikeNoButton.setVisibility(View.GONE);
                addLikeYesButton.setVisibility(View.VISIBLE);
            }
            totalLikes.setVisibility(View.VISIBLE);
            totalLikes.setText(parts[1]+ " Like");
        }

        // The link opens the same comment screen as the comment icon.
        viewAllComments.setOnClickListener(new OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   Intent intent = new Intent(context, ViewAddComment_Activity.class);
                                                   intent.putExtra("postID", post.getPostId());
                                                   context.startActivity(intent);
                                               }
                                           }
        );

        // "no" marks a post without comments; getTotalComments must be non-null.
        String total_comment = post.getTotalComments();
        if(!total_comment.equals("no")) {
            // The latest comment's author and text are shown only when the post has comments.
            lastCommentBy.setText(post.getLastCommentBy());
            lastComment.setText(post.getLastComment());
            // With a count of exactly "1" the link is hidden. Any other count fills the text, for
            // example "7" shows "View all 7 comments".
            if (total_comment.equals("1")) {
                viewAllComments.setVisibility(View.GONE);
            } else {
                viewAllComments.setText("View all " + total_comment + " comments");
            }
        }else{
            // Hides the whole comment area, the latest-comment views included.
            commentSection.setVisibility(View.GONE);
        }
        // Post time is shown as the text stored on the post, with no formatting here.
        postTime.setText(post.getPostTime());

        // Several media entries are joined with "@@@"
        if(post.getMedia().contains("@@@")){
            // For example, "a.jpg@@@b.jpg" splits into two pages, and unlike the single-item case
            // the pieces are not trimmed. A trailing "@@@" adds no empty last page, because
            // String.split drops trailing empty strings.
            String result = post.getMedia();
            String[] parts = result.split("@@@");
            // The adapter gets the media pieces and the post type, and builds the pages from them.
            imageAdapter = new MediaSliderAdapter(context, parts, post.getPostType());
            imagePager.setAdapter(imageAdapter);
            // The dot indicator follows the pager; true makes it rebuild its tabs when the
            // adapter's data changes.
            tabDots.setupWithViewPager(imagePager, true);

            // The slider marker is shown only when there are several items.
            sliderSign.setVisibility(View.VISIBLE);
        }else{
            // A single entry is trimmed and wrapped in a one-element array so the same adapter
            // serves both cases. The dot indicator is not attached to the pager here.
            String result = post.getMedia().trim();
            String[] parts = {result};
            imageAdapter = new MediaSliderAdapter(context, parts, post.getPostType());
            imagePager.setAdapter(imageAdapter);
            sliderSign.setVisibility(View.GONE);
        }
        // Every listener above is attached to views inside this root, so they live only as long as
        // this view does.
        return rootView;
    }


}
