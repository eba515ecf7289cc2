/*
 * Shows another user's profile. onCreateView loads that user's profile from the server and uses it
 * to fill the counters, toolbar title, photo and follow buttons, then keeps a UserProfile that the
 * chat and personal-detail actions read. The user's posts sit in a one-tab ViewPager. The
 * following or follower list sits in a paged RecyclerView inside a SwipeRefreshLayout, and tapping
 * the counters switches between the two views. Paging shares listType, startOffset and the two
 * totals among the scroll listener, loadFriendList and parseFriendListResponse. Follow actions
 * send a status code, disable the tapped button while the request runs, and let
 * handleFollowResponse swap the buttons; all requests go through the app's Volley queue.
 */
package com.welrotix.socialapp.main_package.timeline.profile;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.chat.database.ChatDatabaseHelper;

import app.chat.data.model.ChatRoom;
import app.chat.data.model.FriendItem;
import app.chat.core.model.UserProfile;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.welrotix.socialapp.R;
import com.welrotix.socialapp.main_package.timeline.FrndPostCollection;
import com.welrotix.socialapp.main_package.timeline.adapter.FriendFollowerAdapter;
import com.welrotix.socialapp.main_package.timeline.adapter.TabFragmentAdapter;
import com.welrotix.socialapp.main_package.timeline.chat.ChatActivity;
import com.welrotix.socialapp.main_package.timeline.chat.ClientHolder;
import com.welrotix.socialapp.receiver.ConnectivityReceiver;
import com.welrotix.socialapp.utils.AppController;
import com.welrotix.socialapp.utils.ImageUtils;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs a FriendId argument and a host activity whose layout contains both the frnd_frg_toolbar
 * toolbar and the friendprofile_container view.
 */
public class FrndProfileFragment extends Fragment {


    //UI stuffs
    private ViewPager viewPager;


    /**
     * Which of these buttons and labels are visible is first set by parseProfileResponse from
     * i_follow and he_follow, then changed by handleFollowResponse after each follow action.
     */
    private TextView followingCountView,followerCountView,postCountView,followButton,allowButton,requestButton,followingButton,acceptRequestButton,followerLabel,frindstatus;
    private LinearLayout chatLayout,personalDetailLayout,heSheLayout;
    private ImageView profilePhoto;
    /**
     * friendId comes from the fragment arguments and currentUserId from the stored user; both go
     * into the request URLs as fid/uid or uid.
     */
    private String friendId, currentUserId;
    /**
     * Backing list shared with followerAdapter; it is cleared when the list type switches or
     * refreshes and appended to by parseFriendListResponse.
     */
    private ArrayList<FriendItem> friendList;
    private FriendFollowerAdapter followerAdapter;
    private Toolbar toolbar;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Totals from the latest list response; both are overwritten by every response, whichever list
     * was asked for. They stay zero until the first response arrives, so reaching the bottom
     * before then loads nothing.
     */
    private int followingCount, followerCount;
    /**
     * The list now shown, "follow" for following or "follower" for followers; it is sent as the
     * data parameter and checked against incoming responses.
     */
    private String listType = "follow";
    /**
     * Page size sent as the limit parameter.
     */
    private String pageLimit = "50";
    /**
     * How many rows the server has returned so far for the current list, kept as a string for the
     * URL. Switching lists or refreshing resets it to "0", and the parser adds each page's array
     * length, counting dropped rows too.
     */
    private String startOffset = "0";
    /**
     * Stays null until a profile response has been parsed; openChat and openPersonalDetail return
     * early while it is null.
     */
    private UserProfile friendProfile;
    /**
     * Taken from the container in onCreateView and used for the adapter, image loading, the local
     * database, the chat intent and toasts.
     */
    private Context context;

    @Override
    public void onDetach() {
        super.onDetach();
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_frnd_profile, container, false);

        // The toolbar is looked up in the activity's layout, not in this fragment's view;
        // requireNonNull fails at once if the fragment has no activity.
        toolbar = (Toolbar) Objects.requireNonNull(getActivity()).findViewById(R.id.frnd_frg_toolbar);
        //enable the back button
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener((view1) -> {
            onBackClicked(view1);
        });

        // The context is read from the container, so a null container fails here. initViews must
        // run before setupViewPager, because it assigns viewPager and builds the adapter with this
        // context.
        context = container.getContext();
        initViews(view,container);
        setupViewPager(viewPager);
        loadOtherProfile(view);
        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The arguments must be present and hold FriendId; if there are no arguments, this line
        // throws.
        friendId = getArguments().getString("FriendId");
        // The signed-in user's id, taken from the stored preferences, is sent as uid in the
        // profile and follow requests.
        currentUserId = AppController.getInstance().getPrefManager().getUser().getId();


    }


    //method to init views
    private void initViews(View view, ViewGroup container) {

        //initialize views
        postCountView = (TextView) view.findViewById(R.id.ffPosts);
        followerCountView = (TextView) view.findViewById(R.id.ffFollowers);
         followingCountView = (TextView) view.findViewById(R.id.ffFollowing);

         //addisched chat,personla detail button
        chatLayout = (LinearLayout) view.findViewById(R.id.chatff);
        chatLayout.setOnClickListener((view1) -> {
            openChat(view1);
        });
         personalDetailLayout = (LinearLayout) view.findViewById(R.id.llpersonaldetail);
        personalDetailLayout.setOnClickListener((view1) -> {
            openPersonalDetail(view1);
        });

        // Each button sends its own status code. whom "i" marks an action by the current user
        // toward the friend, and handleFollowResponse uses it to choose which buttons to swap.
        followButton = (TextView) view.findViewById(R.id.followff);
        followButton.setOnClickListener(view1 -> sendFollowAction(followButton, view1, "addmefollow", "i"));
        requestButton = (TextView) view.findViewById(R.id.requestff);
        requestButton.setOnClickListener(view1 -> sendFollowAction(requestButton, view1, "cancelfollow", "i"));

        followingButton = (TextView) view.findViewById(R.id.followingff);
        followingButton.setOnClickListener((view1) -> {
            sendFollowAction(followingButton, view1, "unfollowme", "i");
        });
        allowButton = (TextView) view.findViewById(R.id.allowff);
        acceptRequestButton = (TextView) view.findViewById(R.id.acceptreqffnd);
        // Accepting answers the friend's request to follow the current user, so it sends
        // allow_follow with whom "he".
        acceptRequestButton.setOnClickListener((view1) -> {
            acceptRequest(view1);
        });
        frindstatus = (TextView) view.findViewById(R.id.ffndstatus);
        heSheLayout = (LinearLayout) view.findViewById(R.id.hesheffnd);



        followerLabel = (TextView) view.findViewById(R.id.folowerff);

        profilePhoto = (ImageView) view.findViewById(R.id.frnd_frg_pphoto);
        viewPager = (ViewPager) view.findViewById(R.id.frnd_frg_viewpager);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swifeRefreshh);

        // The three counter rows act as tabs: posts shows the pager, while followers and following
        // show the list.
        LinearLayout lyFollowers = (LinearLayout) view.findViewById(R.id.lyFollowers);
        LinearLayout lyFollowing = (LinearLayout) view.findViewById(R.id.lyFollowings);
        LinearLayout lyPosts = (LinearLayout) view.findViewById(R.id.lyPosts);


        lyPosts.setOnClickListener((view1) -> {
            showPosts(view1);
        });
        lyFollowers.setOnClickListener((view1) -> {
            showFollowers(view,view1);
        });

        lyFollowing.setOnClickListener((view1) -> {
            showFollowing(view,view1);
        });
        friendList = new ArrayList<>();
        RecyclerView friendListRecyclerView = (RecyclerView) view.findViewById(R.id.follwer_rcview);
        // The adapter holds the same friendList instance, so every clear or add below must be
        // followed by a notify call.
        followerAdapter = new FriendFollowerAdapter(context, friendList,currentUserId);




        friendListRecyclerView.setLayoutManager(new LinearLayoutManager(container.getContext()));

        friendListRecyclerView.setHasFixedSize(true);

        friendListRecyclerView.setAdapter(followerAdapter);


        // Loads the next page when a downward scroll reaches the end of the list.
        friendListRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // A non-positive dy means an upward scroll or a layout pass, so only downward
                // movement can trigger a load.
                if (dy > 0) {
                    // reached the bottom of the list: load the next page
                    if (!recyclerView.canScrollVertically(View.FOCUS_DOWN)) {
                        // startOffset already holds the number of rows returned, which is the
                        // start of the next page.
                        int friendCount = Integer.parseInt(startOffset);
                        boolean canLoadMore = false;

                        // Paging stops once the rows the server has returned, shown or dropped,
                        // reach the total it reported for the current list. For example, 50
                        // returned of 120 following requests start=50, limit=50.
                        if (listType.equals("follow")) {
                            if (friendCount < followingCount) {
                                canLoadMore = true;
                                startOffset = String.valueOf(friendCount);
                            } else {
                                canLoadMore = false;
                            }
                        } else if (listType.equals("follower")) {
                            if (friendCount < followerCount) {
                                canLoadMore = true;
                                startOffset = String.valueOf(friendCount);
                            } else {
                                canLoadMore = false;
                            }
                        } else {
                            // Any list type other than the two handled above never pages; a
                            // snackbar is shown instead.
                            canLoadMore = false;
                            Snackbar.make(Objects.requireNonNull(getActivity()).findViewById(android.R.id.content), "No more friends!", Snackbar.LENGTH_LONG).show();
                        }

                        if (canLoadMore) {
                            loadFriendList(friendId, listType, startOffset, pageLimit, view);
                        }
                    }
                }
            }
        });

        // Pull-to-refresh reloads the current list from the first row.
        swipeRefresh.setOnRefreshListener(() -> {

            //clear old list
            refreshFriendList(view);
        });
    }




    //setup the fragment for tab view
    private void setupViewPager(ViewPager viewPager) {


        // The child fragment receives the friend's id under the lowercase key friendId.
        Bundle arguments = new Bundle();
        arguments.putString("friendId", friendId);
        TabFragmentAdapter adapter = new TabFragmentAdapter(getChildFragmentManager());
        Fragment frnd_post_collection = FrndPostCollection.newInstance();
        frnd_post_collection.setArguments(arguments);

        // The pager holds a single tab.
        adapter.addFragment(frnd_post_collection, "ALL POST");
        viewPager.setAdapter(adapter);


    }



    //load other person's profile and show on ui
    private void loadOtherProfile(View view) {

        // When offline, no request is sent, so the profile views stay unfilled and friendProfile
        // stays null.
        if (!ConnectivityReceiver.isNetworkConnected()) {
            Snackbar.make(view, "No Internet Connection!", Snackbar.LENGTH_LONG).show();
        } else {


            String url = "https://chat.example/fcm/fcm_chat/v1/get_otherprofile?uid=" + currentUserId + "&fid=" + friendId;

            Request<String> otherProfileRequest = new StringRequest(StringRequest.Method.GET,
                    url, (response) -> {

                        parseProfileResponse(response);


                    }, (error) -> {
                        Log.e("FrndProfileFragment", "Error: " + error.getMessage());
                        Snackbar.make(view, "Slow internet!", Snackbar.LENGTH_LONG).show();

                    }) {
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> headers = new HashMap<>();
                    headers.put("dsfd", "ndfngf");
                    return headers;
                }
            };

            // 60-second initial timeout and at most one retry.
            otherProfileRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
            AppController.getInstance().addToRequestQueue(otherProfileRequest);
        }
    }

    /**
     * Fetches one page of the given list. listType and offset are captured by the callback so that
     * a late answer can be matched against the current fields.
     */
    private void loadFriendList(String userId, String listType, String offset, String limit, View view) {



        // The refresh spinner is stopped here because no response will arrive to stop it.
        if (!ConnectivityReceiver.isNetworkConnected()) {
            Snackbar.make(view, "No Internet Connection!", Snackbar.LENGTH_LONG).show();
            swipeRefresh.setRefreshing(false);

        } else {
            String url = "https://chat.example/fcm/fcm_chat/v1/get_detail?uid=" + userId + "&data=" + listType + "&limit=" + limit + "&start=" + offset;


            // For example, two bottom-of-list scroll events may both send start=50. The first
            // answer moves startOffset to 100, so the second, still tagged 50, is ignored. A
            // follower page that arrives after the user has switched to following is ignored in
            // the same way.
            Request<String> fndRequest = new StringRequest(StringRequest.Method.GET,
                    url, (String response) -> {


                        // Only a response for the list and offset still expected is used.
                        if (listType.equals(this.listType) && offset.equals(startOffset)) {
                            parseFriendListResponse(listType, response);
                        }

                    },

                    (VolleyError error) -> {

                        // Errors are not checked for staleness: any failure shows a toast and
                        // stops the spinner.
                        showVolleyError(error);

                    }) {
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> headers = new HashMap<>();
                    headers.put("dsfd", "ndfngf");
                    return headers;
                }
            };

            fndRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
            AppController.getInstance().addToRequestQueue(fndRequest);
        }
    }

    //refresh friend list according to listType
    private void refreshFriendList(View view) {

        //clear old list
        friendList.clear();
        // Notifying before the reload clears the old rows at once instead of when the response
        // arrives.
        followerAdapter.notifyDataSetChanged();
        startOffset = "0";

        // The literal "0" matches the startOffset just reset, so the response passes the staleness
        // check.
        loadFriendList(friendId, listType, "0", pageLimit, view);
    }

    /**
     * Does nothing until parseProfileResponse has filled friendProfile. The chat row is hidden
     * when the server reports no room.
     */
    private  void openChat(View view)
    {
        if (friendProfile == null) {
            return;
        }

        // Builds an individual chat entry from the parsed profile, filling the remaining fields
        // with fixed defaults.
        ChatRoom mClient = new ChatRoom();
        mClient.setUserId(friendProfile.getUserId());
        mClient.setPhoto(friendProfile.getPhoto());
        mClient.setName(friendProfile.getName());
        mClient.setChatType("individual");
        mClient.setLastMessage("None");
        mClient.setBlockStatus("No");
        mClient.setChatRoomId(friendProfile.getChatRoomId());
        mClient.setRegistrationStatus("registered");
        mClient.setPassword("No");
        mClient.setPersonalize("No");
        // The room object is handed over through the static ClientHolder.client; the intent itself
        // carries only the room id and the Action extra.
        ClientHolder.client = mClient;
        Intent intentSearch = new Intent(context, ChatActivity.class);
        intentSearch.putExtra("chat_room_id", friendProfile.getChatRoomId());
        intentSearch.putExtra("Action", "lockscreen");
        context.startActivity(intentSearch);


    }
    private  void openPersonalDetail(View view)
    {
        if (friendProfile == null) {
            return;
        }

        Fragment friendProfileFragment = new ViewFrndProfileFragment();

        Bundle arguments = new Bundle();
        // The whole parsed profile is passed as a Serializable argument.
        arguments.putSerializable("OBJUSER", friendProfile);
        friendProfileFragment.setArguments(arguments);
        FragmentTransaction t = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
        // The detail fragment replaces the content of the activity's container and is added to the
        // back stack, so pressing back returns to this profile.
        t.replace(R.id.friendprofile_container, friendProfileFragment);
        t.addToBackStack("FrndProfileFragment");
        t.commit();



    }

    private void acceptRequest(View view) {
        sendFollowAction(acceptRequestButton, view, "allow_follow", "he");
    }
    private void showPosts(View view) {
        // Hides the list container and shows the posts pager.
        swipeRefresh.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
    }
    private void showFollowers(View view,View view1) {

        swipeRefresh.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.GONE);

        // Switches to followers: listType and startOffset are reset and the old rows are cleared
        // before the first page is requested, so the staleness check accepts the answer.
        listType = "follower";
        startOffset = "0";
        friendList.clear();
        followerAdapter.notifyDataSetChanged();
        loadFriendList(friendId, listType, startOffset, pageLimit, view);

    }

    private void showFollowing(View view,View view1) {
        swipeRefresh.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.GONE);
        // Same steps as showFollowers, but for the following list.
        listType = "follow";
        startOffset = "0";
        friendList.clear();
        followerAdapter.notifyDataSetChanged();
        loadFriendList(friendId, listType, startOffset, pageLimit, view);

    }

    /**
     * Sends a follow-related status code for the current user and the friend. tvId is the button
     * that was tapped, view anchors the snackbars and whom is passed through to
     * handleFollowResponse.
     */
    private void sendFollowAction(TextView tvId, View view, String status, String whom) {

        String url = "https://chat.example/fcm/fcm_chat/v1/add_following?status=" + status + "&uid=" + currentUserId + "&fid=" + friendId;

        // The button is disabled before anything else to block repeat taps. It is enabled again
        // when offline or on a network error; on success, only the handleFollowResponse branches
        // that enable it do so.
        tvId.setEnabled(false);
        if (!ConnectivityReceiver.isNetworkConnected()) {
            tvId.setEnabled(true);
            Snackbar.make(view, "No internet, Please try again!", Snackbar.LENGTH_LONG).show();
        } else {
            Request<String> followRequest = new StringRequest(StringRequest.Method.GET,
                    url, (response) -> {
                        handleFollowResponse(whom, view, response);

                    }, (error) -> {

                        tvId.setEnabled(true);

                        Snackbar.make(view, "Network is very slow!", Snackbar.LENGTH_LONG).show();
                    }) {
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> headers = new HashMap<>();
                    headers.put("dsfd", "ndfngf");
                    return headers;
                }
            };

            followRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
            AppController.getInstance().addToRequestQueue(followRequest);
        }
    }

    /**
     * Fills the header and buttons from the first profile object, then builds friendProfile. A
     * JSON error partway through leaves the views that were already set and only prints the stack
     * trace.
     */
    private void parseProfileResponse(String result) {

        Log.e("friend response>>", result);

        try {
            JSONObject jsonObjectResult = new JSONObject(result);

            // optBoolean returns false when "error" is missing, so a response without the flag is
            // treated as a success.
            boolean resultCode = jsonObjectResult.optBoolean("error");

            if (!resultCode) {

                // The profile value is read as a string and parsed as a JSON array; only its first
                // element is used.
                JSONArray userArray = new JSONArray(jsonObjectResult.getString("profile"));
                JSONObject userInformationObject = (JSONObject) userArray.get(0);

                postCountView.setText(userInformationObject.getString("tot_post"));
                followerCountView.setText(userInformationObject.getString("follower"));
                followingCountView.setText(userInformationObject.getString("following"));
                toolbar.setTitle(userInformationObject.getString("name"));
                String photoPath = userInformationObject.getString("photo");
                // The server gives a relative photo path, which is joined to the fixed base URL
                // before loading.
                String photoUrl = "https://chat.example/fcm/fcm_chat/v1/" + photoPath;
                ImageUtils.loadImage(context, photoUrl, profilePhoto);
                // set follow ,following ,cnc, allow etc.....................

                String followActon = userInformationObject.getString("i_follow");
                String followActionHe=userInformationObject.getString("he_follow");
                String roomId=userInformationObject.getString("chat_room_id");
                //sohow and hide chat button,person details view
                if(!((userInformationObject.getString("profile_view_status")).equalsIgnoreCase( "public")))
                {
                    personalDetailLayout.setVisibility(View.GONE);
                }
                // No chat room yet means the chat row is hidden, which is the case the openChat
                // comment refers to.
                if((roomId).equals("not established"))
                {

                    chatLayout.setVisibility(View.GONE);
                }
                // he_follow gives the friend's relation to the current user: "herequested" shows
                // the accept button, "NO" hides the whole row, and any other value is shown as
                // text.
                if(followActionHe.equals("herequested"))
                {
                    heSheLayout.setVisibility(View.VISIBLE);
                    acceptRequestButton.setVisibility(View.VISIBLE);
                    frindstatus.setVisibility(View.GONE);
                }
                else if(followActionHe.equals("NO"))
                {
                    heSheLayout.setVisibility(View.GONE);
                }
                else
                    {


                     heSheLayout.setVisibility(View.VISIBLE);
                    acceptRequestButton.setVisibility(View.GONE);
                    frindstatus.setVisibility(View.VISIBLE);
                    frindstatus.setText(followActionHe);
                }



                // i_follow selects which one of the current user's follow controls is visible; any
                // unknown value, or one not listed, shows the follow button.
                switch (followActon) {

                    case "follower": // already follower show follower only
                        followButton.setVisibility(View.GONE);
                        allowButton.setVisibility(View.GONE);
                        requestButton.setVisibility(View.GONE);
                        followingButton.setVisibility(View.GONE);
                            followerLabel.setVisibility(View.VISIBLE);
                        break;

                    case "following"://allready following show following only
                       followingButton.setVisibility(View.VISIBLE);
                            followerLabel.setVisibility(View.GONE);
                        allowButton.setVisibility(View.GONE);
                        requestButton.setVisibility(View.GONE);
                        followButton.setVisibility(View.GONE);
                        break;
                    case "irequested":
                            requestButton.setVisibility(View.VISIBLE);
                            followerLabel.setVisibility(View.GONE);
                        allowButton.setVisibility(View.GONE);
                        followingButton.setVisibility(View.GONE);
                        followButton.setVisibility(View.GONE);
                        break;
                    case "herequested":
                            allowButton.setVisibility(View.VISIBLE);
                            followerLabel.setVisibility(View.GONE);
                        requestButton.setVisibility(View.GONE);
                        followingButton.setVisibility(View.GONE);
                        followButton.setVisibility(View.GONE);
                        break;
                    default:
                            followButton.setVisibility(View.VISIBLE);
                        allowButton.setVisibility(View.GONE);
                        requestButton.setVisibility(View.GONE);
                        followerLabel.setVisibility(View.GONE);
                        followingButton.setVisibility(View.GONE);
                        break;
                }

                //keep user object
                friendProfile = new UserProfile();
                friendProfile.setUserId(userInformationObject.getString("user_id"));
                //get personilize data
                Cursor c = new ChatDatabaseHelper(context).getPersonalizedContact(userInformationObject.getString("user_id"));
                if(c.getCount()>0) {
                    c.moveToFirst();
                    String myRroflie=c.getString(c.getColumnIndex("_personalizedata"));
                    Log.e("FRNDPROFFRAG ","Personalize data >>>"+myRroflie);
                    // The stored value is comma-separated as name then photo, where "No" means no
                    // override. For example, "X,No" gives the name X and the server photo.
                    String[] userProfile = myRroflie.split(",");
                    if(!(userProfile[0].equalsIgnoreCase("No")))
                    {
                        friendProfile.setName(userProfile[0]);
                    }
                    else
                    {
                        friendProfile.setName(userInformationObject.getString("name"));
                    }
                    if(!(userProfile[1].equalsIgnoreCase("No")))
                    {
                        friendProfile.setPhoto(userProfile[1]);
                    }
                    else
                    {
                        friendProfile.setPhoto(userInformationObject.getString("photo"));
                    }
                }
                else
                    {
                        friendProfile.setPhoto(userInformationObject.getString("photo"));
                    friendProfile.setName(userInformationObject.getString("name"));
                    }



                friendProfile.setMobile(userInformationObject.getString("mobile"));
                friendProfile.setUserEmail(userInformationObject.getString("user_email"));
                friendProfile.setProfileStatus(userInformationObject.getString("profile_status"));
                friendProfile.setChatRoomId(userInformationObject.getString("chat_room_id"));

                friendProfile.setLastModiDate(userInformationObject.getString("last_modi_date"));
                friendProfile.setProfileViewStatus(userInformationObject.getString("profile_view_status"));
                friendProfile.setDob(userInformationObject.getString("dob"));
                friendProfile.setLastModiDate(userInformationObject.getString("last_modi_date"));
                friendProfile.setFcmRegistrationId(userInformationObject.getString("fcm_registration_id"));
                friendProfile.setGender(userInformationObject.getString("gender"));
                friendProfile.setMarried(userInformationObject.getString("married"));
                friendProfile.setStudy(userInformationObject.getString("study"));
                friendProfile.setDesignation(userInformationObject.getString("designation"));
                friendProfile.setAlternativeNo(userInformationObject.getString("alternative_no1"));
                // The address is built as "city, state, country" from three separate fields.
                friendProfile.setAddress(userInformationObject.getString("city") + ", " + userInformationObject.getString("state") + ", " + userInformationObject.getString("country"));

                // The counts and follow states are kept as the strings the server sent.
                friendProfile.setFollower(userInformationObject.getString("follower"));
                friendProfile.setFollowing(userInformationObject.getString("following"));
                friendProfile.setTotPost(userInformationObject.getString("tot_post"));
                friendProfile.setIFollow(userInformationObject.getString("i_follow"));
                friendProfile.setHeFollow(userInformationObject.getString("he_follow"));

            }

        } catch (JSONException e) {

            e.printStackTrace();

        }


    }

    /**
     * Parses one page of the following or follower list and appends the rows it keeps to
     * friendList.
     */
    private void parseFriendListResponse(String listType, String result) {

        Log.e("response " + listType + ">>", result.toString());

        try {
            // The spinner stops before parsing, so it stops even if the JSON turns out to be
            // invalid.
            if (swipeRefresh != null)

                swipeRefresh.setRefreshing(false);

            JSONObject jsonObjectResult = new JSONObject(result);

            boolean resultCode = jsonObjectResult.optBoolean("error");

            if (!resultCode) {

                // Both totals arrive in every list response and feed the paging checks in the
                // scroll listener.
                followingCount = Integer.parseInt(jsonObjectResult.getString("follow"));
                followerCount = Integer.parseInt(jsonObjectResult.getString("follower"));



                Log.e("fndarrayresult", jsonObjectResult.getString("result"));
                JSONArray friendArray = new JSONArray(jsonObjectResult.getString("result"));


                int arrayLength = friendArray.length();
                // The offset grows by all rows returned, shown or not. For example, a page of 50
                // rows with 3 canceled ones adds 47 rows to the list and moves startOffset from 0
                // to 50.
                startOffset = String.valueOf(Integer.parseInt(startOffset) + arrayLength);

                // Uses the field, which equals the listType parameter because of the staleness
                // check in loadFriendList.
                if (this.listType.equals("follow")) {

                    if (followingCount > 0) {

                        if (arrayLength != 0) {
                            for (int i = 0; i < arrayLength; i++) {

                                FriendItem fi = new FriendItem();
                                JSONObject frndObject = (JSONObject) friendArray.get(i);

                                //set values
                                fi.setName(frndObject.getString("name"));
                                fi.setUserId(frndObject.getString("user_id"));
                                fi.setPhoto(frndObject.getString("photo"));
                                fi.setStatus(frndObject.getString("status"));
                                fi.setProfileViewStatus(frndObject.getString("profile_view_status"));
                                fi.setMobile(frndObject.getString("mobile"));
                                    fi.setChatRoomId(frndObject.getString("chat_room_id"));

                                String status = frndObject.getString("status");
                                // The following list drops rows whose status is "canceled".
                                if (!status.equals("canceled")) {
                                    friendList.add(fi);
                                    followerAdapter.notifyDataSetChanged();
                                }
                            }


                        }

                    }

                } else if (this.listType.equals("follower")) {

                    if (followerCount > 0) {
                        if (arrayLength != 0) {
                            for (int i = 0; i < arrayLength; i++) {

                                FriendItem fi = new FriendItem();
                                JSONObject frndObject = (JSONObject) friendArray.get(i);
                                String status = frndObject.getString("status");
                                // The follower list keeps only rows whose status is exactly
                                // "follower".
                                if (status.equals("follower")) {
                                    //set values
                                    fi.setName(frndObject.getString("name"));
                                    fi.setUserId(frndObject.getString("user_id"));
                                    fi.setPhoto(frndObject.getString("photo"));
                                    fi.setStatus(frndObject.getString("status"));
                                    fi.setProfileViewStatus(frndObject.getString("profile_view_status"));
                                    fi.setMobile(frndObject.getString("mobile"));
                                    fi.setChatRoomId(frndObject.getString("chat_room_id"));
                                    friendList.add(fi);
                                    followerAdapter.notifyDataSetChanged();

                                }
                            }

                        }

                    }

                }

            }


        } catch (JSONException e) {

            e.printStackTrace();

        }


    }


    private void showVolleyError(VolleyError error) {

        // Shows the Volley error message briefly and stops the refresh spinner.
        Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
        swipeRefresh.setRefreshing(false);

    }

    private void onBackClicked(View view) {

        //disable the back button
        toolbar.setNavigationIcon(null);

        Objects.requireNonNull(getActivity()).onBackPressed();

    }

    /**
     * Updates the follow buttons from the server's answer. Each branch needs both the returned
     * status and the whom value given by the caller; any other pair leaves the views as they are.
     */
    private void handleFollowResponse(String whom, View view, String result) {

        try {

            JSONObject jsonObjectResult = new JSONObject(result);
            boolean resultCode = jsonObjectResult.optBoolean("error");

            if (!resultCode) {

                String status = jsonObjectResult.getString("status");
                // A request is pending: the request button replaces the follow button.
                if (status.equals("requested") && whom.equals("i")) {

                    requestButton.setVisibility(View.VISIBLE);
                    followButton.setVisibility(View.GONE);
                    followButton.setEnabled(true);

                } else if (status.equals("cancelled") && whom.equals("i")) {
                    // The request was withdrawn, so the follow button returns.
                    followButton.setVisibility(View.VISIBLE);

                    requestButton.setVisibility(View.GONE);
                    requestButton.setEnabled(true);


                } else if (status.equals("unfollowed") && whom.equals("i")) {
                    // After unfollowing, the follow button is offered again.
                    followingButton.setVisibility(View.GONE);
                    followingButton.setEnabled(true);
                    followButton.setVisibility(View.VISIBLE);
                    requestButton.setVisibility(View.GONE);

                } else if (status.equals("followed") && whom.equals("i")) {
                    // The follow happened at once: the following button takes the follow button's place.
                    followingButton.setVisibility(View.VISIBLE);
                    followButton.setVisibility(View.GONE);
                    followButton.setEnabled(true);
                    allowButton.setVisibility(View.GONE);
                    allowButton.setEnabled(true);



                } else if (status.equals("followed") && whom.equals("he")) {

                    // The current user accepted the friend's request, so the accept button gives
                    // way to the follower status text.
                    heSheLayout.setVisibility(View.VISIBLE);
                    acceptRequestButton.setVisibility(View.GONE);
                    frindstatus.setVisibility(View.VISIBLE);
                    frindstatus.setText(R.string.follower);


                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
            // The snackbar is shown only when the answer is not valid JSON.
            Snackbar.make(view, "Some network issues!", Snackbar.LENGTH_LONG).show();
        }


    }
}
