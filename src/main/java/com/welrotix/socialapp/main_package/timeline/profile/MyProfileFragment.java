/*
 * Shows the signed-in user's own profile. The header is filled from one profile request, and below
 * it the view switches between a three-tab pager and a swipe-refresh list of followed users or
 * followers. onCreate reads the user id, and onCreateView inflates the layout, wires the views,
 * builds the pager and then sends the profile request over Volley. The profile response fills the
 * counters, the titles and the photo, and keeps a UserProfile for the edit screen. The fields
 * catagory and start name the list and the offset currently expected, and a response for any other
 * pair is ignored.
 */
package com.welrotix.socialapp.main_package.timeline.profile;

import android.content.Context;
import android.content.Intent;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.welrotix.socialapp.R;
import com.welrotix.socialapp.main_package.timeline.BookmarkCollection;
import com.welrotix.socialapp.main_package.timeline.LikedCollection;
import com.welrotix.socialapp.main_package.timeline.MyTimeline;
import com.welrotix.socialapp.main_package.timeline.PostCollection;
import com.welrotix.socialapp.main_package.timeline.adapter.FriendFollowerAdapter;
import com.welrotix.socialapp.main_package.timeline.adapter.TabFragmentAdapter;
import com.welrotix.socialapp.receiver.ConnectivityReceiver;
import com.welrotix.socialapp.utils.AppController;
import com.welrotix.socialapp.utils.ImageUtils;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import app.chat.data.model.FriendItem;
import app.chat.core.model.UserProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProfileFragment extends Fragment {

    private TextView tvPosts;
    private TextView tvFollowers;
    private TextView tvFollowing;
    private TextView textEditProfile;
    private ImageView myProfileImage;
    private Toolbar toolbar;
    private TabLayout profiletabs;
    private ViewPager myprofile_viewpager;
    /**
     * Id of the signed-in user, read in onCreate. It must be set before onCreateView, which uses
     * it for the adapter, the tab arguments and both requests.
     */
    private String userId;
    private SwipeRefreshLayout myTimeline_swipe_refresh;

    /**
     * The list handed to mAdapter. It is cleared and filled in place, and each change is followed
     * by notifyDataSetChanged.
     */
    private ArrayList<FriendItem> listItemFriends;

    /**
     * Stays null until a profile response parses, and until then the edit click does nothing.
     */
    private UserProfile mUserProfile = null;
    private LinearLayout followers,followings,posts;
    /**
     * Which friend list is shown, "follow" or "follower". It is sent as the data parameter and
     * compared with each response's category.
     */
    private String catagory = "follow";
    /**
     * Page size sent to the server as text.
     */
    private String limit = "50";
    /**
     * Offset of the next page as a decimal string. It goes back to "0" whenever the list is
     * cleared and is advanced by getFriendResponse.
     */
    private String start = "0";

    /**
     * Totals the server reports with every friend page. Paging stops once the server has returned
     * at least this many entries for the current category.
     */
    private int totalFollow;
    private int totalFollower;
    private FriendFollowerAdapter mAdapter;

    /**
     * Needs mContext and userId to be set already, because the adapter is built from them. The
     * listeners capture the root view for their snackbars.
     */
    private void initView(View view, ViewGroup container) {

        tvPosts = view.findViewById(R.id.tvPosts);
        tvFollowers = view.findViewById(R.id.tvFollowers);
        tvFollowing = view.findViewById(R.id.tvFollowing);
        textEditProfile = view.findViewById(R.id.textEditProfile);

        // Opens the edit screen with the parsed profile as the extra "profileOfUser", but only
        // once a profile response has arrived.
        textEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mUserProfile!=null){
                    Intent intent = new Intent(mContext,EditMyProfileActivity.class);
                    intent.putExtra("profileOfUser",mUserProfile);
                    getActivity().startActivity(intent);
                }
            }
        });

        myProfileImage = view.findViewById(R.id.myprofile_photo);
        myprofile_viewpager = view.findViewById(R.id.myprofile_viewpager);
        profiletabs = view.findViewById(R.id.profiletabs);
        myTimeline_swipe_refresh = view.findViewById(R.id.swifeRefreshh);
        followers = view.findViewById(R.id.lyFollowers);
        followings = view.findViewById(R.id.lyFollowings);
        posts = view.findViewById(R.id.lyPosts);

        posts.setOnClickListener(v -> makeProfileTabBold(v));

        followers.setOnClickListener(v -> followers(view,v));

        followings.setOnClickListener(v -> follow(view,v));

        listItemFriends = new ArrayList<>();
        RecyclerView myrecycler = view.findViewById(R.id.follwer_rcview);
        mAdapter = new FriendFollowerAdapter(mContext,listItemFriends,userId);
        LinearLayoutManager myLayoutmanager = new LinearLayoutManager(container.getContext());
        myrecycler.setLayoutManager(myLayoutmanager);
        myrecycler.setHasFixedSize(true);
        myrecycler.setAdapter(mAdapter);

        myrecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolling can trigger a page load.
                if (dy > 0) {
                    // Load the next page once the list can't scroll down any further
                    if (!recyclerView.canScrollVertically(View.FOCUS_DOWN)) {
                        int count;
                        boolean fetch = true;
                        // The next offset is the number of entries the server has returned so far,
                        // shown or dropped. For example, with totalFollow 120 and 50 entries
                        // received, start is "50". At 120 or more entries, no request is made.
                        int size = Integer.parseInt(start);

                        if (catagory.equals("follow")) {
                            if (size >= totalFollow) {
                                fetch = false;
                            } else {
                                count = size;
                                start = String.valueOf(count);
                            }
                        } else if (catagory.equals("follower")) {
                            if (size >= totalFollower) {
                                fetch = false;
                            } else {
                                count = size;
                                start = String.valueOf(count);
                            }
                        } else {
                            fetch = false;

                            Snackbar.make(MyProfileFragment.this.getActivity().findViewById(android.R.id.content), "No more friends!", Snackbar.LENGTH_LONG).show();
                        }
                        if (fetch) {
                            // Sends the current offset. start only moves forward when the response
                            // is accepted in getFriendResponse.
                            getFollowFriendrequest(userId, catagory, start, limit, view);
                        }
                    }
                }
            }
        });

        // The spinner is stopped by getFriendResponse, by the error listener, or at once when
        // there is no connection.
        myTimeline_swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Clear before reloading so the first page is not appended to the old items, and
                // load again from the first item.
                listItemFriends.clear();
                mAdapter.notifyDataSetChanged();
                start = "0";
                getFollowFriendrequest(userId, catagory, start, limit, view);
            }
        });
    }

    /**
     * Requests the profile of userId. The body goes to getResponse, and a failure is logged and
     * shown as a snackbar. Without a connection no request is queued.
     */
    private void getUserDetail(String userId,View view){
        if (!ConnectivityReceiver.isNetworkConnected()) {
            Snackbar.make(view, "No Internet Connection!", Snackbar.LENGTH_LONG).show();
        } else {

            String url = "https://social.example/fcm/fcm_chat/v1/get_profile?id=" + userId;

            StringRequest postRequest = new StringRequest(Request.Method.GET, url,
                    response -> {
                        getResponse(response);

                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("MyProfileFragment", "Error: " + error.getMessage());
                            Snackbar.make(view, "Slow internet!", Snackbar.LENGTH_LONG).show();
                        }
                    }) {
                 @Override
                 protected Map<String, String> getParams() {
                         Map<String, String> params = new HashMap<String, String>();
                         params.put("dsfd", "ndfngf");

                         return params;
                         }
                 };
                        // The timeout is 60000 ms with one retry and a backoff multiplier of 1.0,
                        // so the timeout stays the same on the retry.
                        postRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
                        AppController.getInstance().addToRequestQueue(postRequest);

        }
    }

    /**
     * data and start are captured by the response lambda, so when a reply arrives they can be
     * compared with the fields as they stand then.
     */
    private void getFollowFriendrequest(String userId,String data,String start,String limit,View view) {
        if (!ConnectivityReceiver.isNetworkConnected()) {

            Snackbar.make(view, "No Internet Connection!", Snackbar.LENGTH_LONG).show();
            myTimeline_swipe_refresh.setRefreshing(false);
        } else {
            String  url = "https://social.example/fcm/fcm_chat/v1/get_detail?uid=" + userId+"&data="+data+"&limit="+limit+"&start="+start;

            // Example: the user taps followings and then followers before the first reply arrives.
            // The follow reply carries data "follow" while catagory is now "follower", so it is
            // dropped.
            StringRequest postRequest = new StringRequest(Request.Method.GET, url,
                    response -> {
                        // Only a response for the list and offset still expected is used.
                        if (data.equals(catagory) && start.equals(MyProfileFragment.this.start)) {
                            getFriendResponse(response);
                        }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
                                        myTimeline_swipe_refresh.setRefreshing(false);
                                    }
                                }) {
                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<String, String>();
                        params.put("dsfd", "ndfngf");

                        return params;
                        }
                        };

            postRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
            AppController.getInstance().addToRequestQueue(postRequest);
                                }

                            }

    /**
     * Switches to the follower list. catagory and start are set before the request, so the reply
     * passes the check in getFollowFriendrequest. followerView is the root used for snackbars.
     */
    private void followers(View followerView,View view) {
        myTimeline_swipe_refresh.setVisibility(View.VISIBLE);
        myprofile_viewpager.setVisibility(View.GONE);
        profiletabs.setVisibility(View.GONE);

        listItemFriends.clear();
        mAdapter.notifyDataSetChanged();
        catagory = "follower";
        // The list was cleared, so load it again from the first item
        start = "0";
        getFollowFriendrequest(userId,"follower",start,limit,followerView);
    }

    /**
     * Same as followers but for the follow list. The list is cleared before loading, so the first
     * page is not appended to the other list.
     */
    private void follow(View followView,View view){
        myTimeline_swipe_refresh.setVisibility(View.VISIBLE);
        myprofile_viewpager.setVisibility(View.GONE);
        profiletabs.setVisibility(View.GONE);
        catagory = "follow";
        listItemFriends.clear();
        mAdapter.notifyDataSetChanged();
        // The list was cleared, so load it again from the first item
        start = "0";
        getFollowFriendrequest(userId,catagory,start,limit,followView);
    }

    /**
     * Only swaps visibility back to the pager. The friend list and its offset are left as they
     * were.
     */
    private void makeProfileTabBold(View view){

        myTimeline_swipe_refresh.setVisibility(View.GONE);
        profiletabs.setVisibility(View.VISIBLE);
        myprofile_viewpager.setVisibility(View.VISIBLE);

    }

    /**
     * A missing "error" key counts as false. A missing field throws JSONException, which is caught
     * and printed, so any fields set before it stay on screen.
     */
    private void getResponse(String response) {
        Log.e("response post>>", response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            boolean error = jsonObject.optBoolean("error");
            if (!error) {

                JSONObject jsonObject_profile = jsonObject.getJSONObject("profile");

                tvPosts.setText(jsonObject_profile.getString("tot_post").trim());

                tvFollowers.setText(jsonObject_profile.getString("follower"));

                tvFollowing.setText(jsonObject_profile.getString("following"));

                // The counters are already set, but the cast and the titles need a host activity.
                if (getActivity() == null) return;
                ((MyTimeline)getActivity()).getSupportActionBar().setTitle(jsonObject_profile.getString("name"));
                MyProfileFragment.this.toolbar.setTitle(jsonObject_profile.getString("name"));

                // Kept so that onResume can load the picture again.
                userImageUrl = jsonObject_profile.getString("photo");
                ImageUtils.loadImageCropped(mContext, "https://social.example/fcm/fcm_chat/v1/" + jsonObject_profile.getString("photo"), myProfileImage);

                // Assigned before its fields are filled, so a missing key further down leaves a
                // partly filled profile here.
                mUserProfile = new UserProfile();
                mUserProfile.setUserId(jsonObject_profile.getString("user_id"));
                mUserProfile.setName(jsonObject_profile.getString("name"));
                mUserProfile.setMobile(jsonObject_profile.getString("mobile"));
                mUserProfile.setEmail(jsonObject_profile.getString("user_email"));
                mUserProfile.setPhoto(jsonObject_profile.getString("photo"));
                mUserProfile.setProfileStatus(jsonObject_profile.getString("profile_status"));
                mUserProfile.setLastModiDate(jsonObject_profile.getString("last_modi_date"));
                mUserProfile.setProfileViewStatus(jsonObject_profile.getString("profile_view_status"));
                mUserProfile.setDob(jsonObject_profile.getString("dob"));
                mUserProfile.setFcmRegistrationId(jsonObject_profile.getString("fcm_registration_id"));
                mUserProfile.setGender(jsonObject_profile.getString("gender"));
                mUserProfile.setMarried(jsonObject_profile.getString("married"));
                mUserProfile.setDesignation(jsonObject_profile.getString("designation"));
                // Joined as "city, state, country".
                mUserProfile.setAddress(jsonObject_profile.getString("city")+", "+jsonObject_profile.getString("state")+", "+jsonObject_profile.getString("country"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The spinner is stopped first, so it also stops when parsing fails. The totals are replaced
     * on every accepted page.
     */
    private void getFriendResponse(String response) {
        try {
            if(myTimeline_swipe_refresh!=null){
                myTimeline_swipe_refresh.setRefreshing(false);
            }

            JSONObject jsonObject = new JSONObject(response);
            if(!jsonObject.optBoolean("error")) {
                totalFollow = Integer.valueOf(jsonObject.getString("follow"));
                totalFollower = Integer.valueOf(jsonObject.getString("follower"));
                String strFriend = jsonObject.getString("result");

                JSONArray jsonArray = new JSONArray(strFriend);
                int nooComment = jsonArray.length();
                // Advanced by every entry received, filtered ones included, so the offset follows
                // the server's position. Example: with start "50", a page of 30 entries of which 5
                // are "canceled" gives start "80" and adds 25 rows.
                start = String.valueOf(Integer.parseInt(start) + nooComment);
                if (catagory.equals("follow")) {
                    // A zero total or an empty page adds nothing, and start was advanced by 0.
                    if (totalFollow > 0 && nooComment != 0) {
                        for (int i = 0; i < nooComment; i++) {
                            FriendItem item = new FriendItem();
                            JSONObject jsonObjectretailer = (JSONObject) jsonArray.get(i);

                            item.setName(jsonObjectretailer.getString("name"));
                            item.setUserId(jsonObjectretailer.getString("user_id"));
                            item.setPhoto(jsonObjectretailer.getString("photo"));
                            item.setStatus(jsonObjectretailer.getString("status"));
                            item.setProfileViewStatus(jsonObjectretailer.getString("profile_view_status"));
                            item.setMobile(jsonObjectretailer.getString("mobile"));
                            item.setChatRoomId(jsonObjectretailer.getString("chat_room_id"));
                            // The follow list drops entries whose status is "canceled".
                            if(!jsonObjectretailer.getString("status").equals("canceled")){
                                listItemFriends.add(item);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                } else if (catagory.equals("follower")) {
                    if (totalFollower > 0 && nooComment != 0) {
                        for (int i = 0; i < nooComment; i++) {
                            FriendItem item = new FriendItem();
                            JSONObject jsonObjectretailer = (JSONObject) jsonArray.get(i);

                            item.setName(jsonObjectretailer.getString("name"));
                            item.setUserId(jsonObjectretailer.getString("user_id"));
                            item.setPhoto(jsonObjectretailer.getString("photo"));
                            item.setStatus(jsonObjectretailer.getString("status"));
                            item.setProfileViewStatus(jsonObjectretailer.getString("profile_view_status"));
                            item.setMobile(jsonObjectretailer.getString("mobile"));
                            item.setChatRoomId(jsonObjectretailer.getString("chat_room_id"));

                            // The follower list drops entries whose status is "unfollowed" or
                            // "canceled".
                            if(!jsonObjectretailer.getString("status").equals("unfollowed") && !jsonObjectretailer.getString("status").equals("canceled")){
                                listItemFriends.add(item);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Relative photo path from the last profile response. It is null until then, so onResume skips
     * the reload.
     */
    private String userImageUrl;

    /**
     * Must run after setupWithViewPager has created the three tabs, because getTabAt returns null
     * for a tab that does not exist.
     */
    private void setupIcon() {
        int[] tabIcons = {
                R.drawable.ic_postcollection_icon,
                R.drawable.ic_likecollection_icon,
                R.drawable.ic_bookmarkcollection_icon
        };

        profiletabs.getTabAt(0).setIcon(tabIcons[0]);
        profiletabs.getTabAt(1).setIcon(tabIcons[1]);
        profiletabs.getTabAt(2).setIcon(tabIcons[2]);
        profiletabs.setTabGravity(TabLayout.GRAVITY_FILL);
        profiletabs.setTabMode(TabLayout.MODE_FIXED);

    }

    /**
     * All three tab fragments get the same Bundle carrying userId. They are created through the
     * child fragment manager, so they belong to this fragment.
     */
    private void setupViewpager(ViewPager viewPager) {
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);

        TabFragmentAdapter adapter = new TabFragmentAdapter(getChildFragmentManager());

        Fragment postCollection = PostCollection.newInstance();
        postCollection.setArguments(bundle);
        adapter.addFragment(postCollection, "POST");

        Fragment likedCollection = LikedCollection.newInstance();
        likedCollection.setArguments(bundle);
        adapter.addFragment(likedCollection, "LIKED");

        Fragment bookmarkCollection = BookmarkCollection.newInstance();
        bookmarkCollection.setArguments(bundle);
        adapter.addFragment(bookmarkCollection, "BOOKMARKED");

        viewPager.setAdapter(adapter);
    }

    /**
     * Taken from the container in onCreateView and used by the adapter, the toasts and the image
     * loads.
     */
    private Context mContext;

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Reloads the picture each time the fragment resumes, once a profile response has supplied a
     * path.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (userImageUrl != null) {
            ImageUtils.loadImageCropped(mContext, "https://social.example/fcm/fcm_chat/v1/" + userImageUrl, myProfileImage);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = AppController.getInstance().getPrefManager().getUser().getId();
    }

    /**
     * The order matters: mContext before initView, the pager adapter before setupWithViewPager,
     * the tabs before setupIcon, and the profile request last, after every view it fills exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my_profile, container, false);

        ((MyTimeline)getActivity()).getSupportActionBar().setTitle("My name");
        // The host activity's toolbar, whose title getResponse later sets to the user's name.
        toolbar = getActivity().findViewById(R.id.timeline_toolbar);
        mContext = container.getContext();

        initView(view,container);
        setupViewpager(myprofile_viewpager);
        profiletabs.setupWithViewPager(myprofile_viewpager);
        setupIcon();
        getUserDetail(userId,view);


        return view;
    }
}
