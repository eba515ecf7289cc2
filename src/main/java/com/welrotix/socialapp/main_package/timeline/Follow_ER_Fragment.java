/*
 * Shows the signed-in user's suggested people, the people they follow and their followers in one
 * paged list, chosen by a spinner, searchable by name and reloaded by a swipe. Every load goes
 * through loadFollowList, which parses the reply into FriendItem objects and appends them to
 * followList, the same list the adapter holds. Shared fields keep the pages in order:
 * listGeneration is bumped on each list reset so older replies are ignored, serverRowCount becomes
 * the next page offset, and isLoading stops a second page load. The spinner and the refresh clear
 * the list, and a reply can switch filterType to suggestions.
 */
package com.welrotix.socialapp.main_package.timeline;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.chat.data.model.FriendItem;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.welrotix.socialapp.R;
import com.welrotix.socialapp.main_package.timeline.adapter.FriendFollowerAdapter;
import com.welrotix.socialapp.receiver.ConnectivityReceiver;
import com.welrotix.socialapp.utils.AppController;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Follow_ER_Fragment extends Fragment implements SearchView.OnQueryTextListener{
    /**
     * Page size sent with each request. offset holds, as text for the URL, the start row of the
     * latest page requested by scrolling.
     */
    private String limit = "50";
    private String offset = "0";
    private ArrayList<FriendItem> followList;
    private FriendFollowerAdapter adapter;
    private LinearLayout emptyLayout;
    private TextView emptyMessage;
    private ProgressBar progressBar;
    private Context context;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Totals reported by the server for each category. Every successful reply overwrites all
     * three, and the scroll listener compares serverRowCount against the one that matches
     * filterType to decide whether another page exists.
     */
    private int followCount,followerCount,suggestionCount;
    /**
     * Read once when the fragment is constructed, so a user must already be stored in the
     * preference manager by then.
     */
    private final String userId = AppController.getInstance().getPrefManager().getUser().getId();
    /**
     * Category the list currently shows: "suggestion", "follow" or "follower", in the same order
     * as the spinner entries.
     */
    private String filterType = "suggestion";
    private View rootView;
    /**
     * Set when a request is queued and cleared when its current-generation reply or error arrives.
     * While it is set, the scroll listener starts no page load.
     */
    private boolean isLoading;
    /**
     * Incremented on every list reset. Each request captures the value it started under, and its
     * handlers return early if that value has changed, so a late reply for an earlier category
     * cannot add rows to the new list.
     */
    private int listGeneration;
    /**
     * Rows the server has returned for the current category, including rows the handler skips
     * because of their status, so it is the offset of the next page. For example, a 50-row follow
     * page with three canceled entries shows 47 items but sets this to 50.
     */
    private int serverRowCount;
    private Toolbar toolbar;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_follow__er_,container,false);
        // The context is taken from the container, so this relies on the fragment being placed
        // inside a parent view.
        context = container.getContext();
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // Hides the activity's action bar while this screen shows its own toolbar. onDestroyView
        // shows it again.
        activity.getSupportActionBar().hide();
        // toolbar layout
        toolbar = rootView.findViewById(R.id.ff_tb);
        ArrayAdapter<CharSequence> adapter_spinner_room = ArrayAdapter.createFromResource(context, R.array.ff_spinner, android.R.layout.simple_spinner_item);
        adapter_spinner_room.setDropDownViewResource(android.R.layout.simple_list_item_1);
        Spinner listSpinner = rootView.findViewById(R.id.ff_spinner);
        listSpinner.setAdapter(adapter_spinner_room);
        listSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The array's order: Suggestions, Following, Followers
                String type = new String[]{"suggestion", "follow", "follower"}[position];
                // The spinner also reports its first selection and the setSelection(0) calls made
                // by the refresh and reply handlers. In those cases filterType is already
                // "suggestion", so this check stops them from clearing the list or starting a
                // duplicate request.
                if (!type.equals(filterType)) {
                    filterType = type;
                    followList.clear();
                    // The generation and row count are reset before loading, so replies still in
                    // flight for the old category are dropped and paging restarts at row 0.
                    listGeneration++;
                    serverRowCount = 0;
                    loadFollowList(userId, filterType, "0", limit, rootView);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        SearchView searchView =  rootView.findViewById(R.id.timeline_search);
        searchView.setOnQueryTextListener(this);
        progressBar = rootView.findViewById(R.id.pProgressBarr);
        swipeRefreshLayout = rootView.findViewById(R.id.swifeRefreshh);
        emptyLayout = rootView.findViewById(R.id.llmessage);
        emptyMessage = rootView.findViewById(R.id.msgff);
        followList = new ArrayList<>();
        RecyclerView recyclerView = rootView.findViewById(R.id.follwer_rcview);
        adapter = new FriendFollowerAdapter(context,followList,userId);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(container.getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // A new page is requested only on a downward scroll that has reached the bottom of
                // the list while no load is running.
                if (dy > 0) { //check for scroll down
                    if (!recyclerView.canScrollVertically(View.FOCUS_DOWN) && !isLoading) {
                        boolean asdf = false;
                        // A page is fetched only while fewer rows have arrived than the server's
                        // total for the current category. For example, followerCount 120 with
                        // serverRowCount 100 sets offset to "100" and loads from row 100, while
                        // 120 of 120 loads nothing.
                        int rowCount = serverRowCount;
                        if (filterType.equals("follow")){
                            if (rowCount<followCount){
                                offset = String.valueOf(rowCount);
                                asdf = true;
                            }
                        }else if (filterType.equals("follower")){
                            if (rowCount<followerCount){
                                offset = String.valueOf(rowCount);
                                asdf = true;
                            }
                        }else if (filterType.equals("suggestion")){
                            if (rowCount<suggestionCount){
                                offset = String.valueOf(rowCount);
                                asdf = true;
                            }
                        }else {
                            Snackbar.make(getActivity().findViewById(android.R.id.content), "No more friends!", Snackbar.LENGTH_LONG).show();
                        }
                        if (asdf) {
                            loadFollowList(userId, filterType, offset, limit, rootView);
                        }

                    }
                }
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always returns to suggestions. It clears the list, bumps the
                // generation and zeroes the row count before reloading from row 0. filterType
                // changes before setSelection(0), so the spinner listener sees no change and does
                // not load a second time.
                followList.clear();
                filterType = "suggestion";
                listGeneration++;
                serverRowCount = 0;
                listSpinner.setSelection(0);
                adapter_spinner_room.notifyDataSetChanged();
                loadFollowList(userId,filterType,"0",limit,rootView);
            }
        });
        // First load, which fetches the opening page of suggestions.
        loadFollowList(userId,filterType,"0",limit,rootView);
         return  rootView;
    }

    /**
     * Returns a new list of the items whose name contains text, ignoring case. followList itself
     * is not changed, so an empty query matches every item and brings back the full list.
     */
    private List<FriendItem> filterByName(List<FriendItem> friendItemList, String text) {
        text = text.toLowerCase();
        List<FriendItem> filteredList = new ArrayList<>();
        for (FriendItem item: friendItemList) {
            if (item.getName().toLowerCase().contains(text)) {
                filteredList.add(item);
            }
        }
        return filteredList;
    }

    /**
     * The filterType parameter only builds the URL. The response handler branches on the field
     * Follow_ER_Fragment.this.filterType as it stands when the reply arrives, and it can change
     * the field before chaining another request. A reply to a list that a spinner change or a
     * refresh has since replaced is dropped.
     */
    private void loadFollowList(final String UserId,final String filterType,String offset,String limit,View v){
        String url = "https://chat-backend.example/fcm/fcm_chat/v1/get_detail?uid="+UserId+"&data="+filterType+"&limit="+limit+"&start="+offset;
        // When offline, the method shows only a Snackbar and stops the refresh spinner. isLoading
        // and the progress bar stay as they were.
        if(!ConnectivityReceiver.isNetworkConnected()) {
            Snackbar.make(v, "No Internet Connection!", Snackbar.LENGTH_LONG).show();
            if(swipeRefreshLayout!=null) {
                swipeRefreshLayout.setRefreshing(false);
            }
        } else {
            isLoading = true;
            // Captured here and compared in both handlers, as described for listGeneration.
            final int generation = listGeneration;
            StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (generation != listGeneration) {
                        return;
                    }
                    isLoading = false;
                    try {
                        progressBar.setVisibility(View.GONE);
                        if(swipeRefreshLayout!=null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        JSONObject jsonObject = new JSONObject(response);
                        // optBoolean yields false when "error" is absent, so a reply without that
                        // field is treated as a success. A reply with error true only hides the
                        // progress indicators.
                        boolean group_data_error = jsonObject.optBoolean("error");
                        if (!group_data_error) {
                           // The three totals arrive as strings and are refreshed on every page,
                           // whatever category was requested.
                           suggestionCount = Integer.valueOf(jsonObject.getString("suggestion"));
                           followCount = Integer.valueOf(jsonObject.getString("follow"));
                           followerCount = Integer.valueOf(jsonObject.getString("follower"));
                           JSONArray resultArray = new JSONArray(jsonObject.getString("result"));
                           int result_lenth = resultArray.length();
                           // Counted before any status check, so skipped rows still move the next
                           // offset forward.
                           serverRowCount += result_lenth;
                           // The branch is chosen by the field, not the parameter, so the category
                           // in force when the reply arrives decides how rows are filtered and
                           // which empty message is shown.
                           if (Follow_ER_Fragment.this.filterType.equals("follow")){
                               if (followCount!=0){
                                   if (result_lenth!=0){
                                       emptyLayout.setVisibility(View.GONE);
                                       swipeRefreshLayout.setVisibility(View.VISIBLE);
                                       for (int i = 0; i < result_lenth; i++) {
                                           FriendItem friendItem = new FriendItem();
                                           JSONObject resultObject = (JSONObject) resultArray.get(i);
                                           friendItem.setName(resultObject.getString("name"));
                                           friendItem.setUserId(resultObject.getString("user_id"));
                                           friendItem.setPhoto(resultObject.getString("photo"));
                                           friendItem.setStatus(resultObject.getString("status"));
                                           friendItem.setProfileViewStatus(resultObject.getString("profile_view_status"));
                                           friendItem.setMobile(resultObject.getString("mobile"));
                                           friendItem.setChatRoomId(resultObject.getString("chat_room_id"));
                                           // Following rows whose status is "canceled" are parsed
                                           // but not added.
                                           if (!resultObject.getString("status").equals("canceled")){
                                               followList.add(friendItem);
                                               adapter.notifyDataSetChanged();
                                           }
                                       }
                                       // When one page holds the whole following list, the handler
                                       // switches to suggestions and chains a load. The
                                       // suggestions are appended below the follows, because the
                                       // list is not cleared and the generation is unchanged. The
                                       // call reuses this request's offset: a first page of 12
                                       // follows out of 12 requests suggestions from "0".
                                       if (result_lenth==followCount){
                                           Follow_ER_Fragment.this.filterType = "suggestion";
                                           serverRowCount = 0;
                                           ((Spinner) rootView.findViewById(R.id.ff_spinner)).setSelection(0);
                                           loadFollowList(UserId,Follow_ER_Fragment.this.filterType,offset,limit,v);
                                       }
                                   }
                               }else {
                                   // Nobody is followed, so the handler falls through to
                                   // suggestions if there are any. Otherwise it shows an invite
                                   // message in place of the list.
                                   if (suggestionCount!=0){
                                       emptyLayout.setVisibility(View.GONE);
                                       swipeRefreshLayout.setVisibility(View.VISIBLE);
                                       progressBar.setVisibility(View.VISIBLE);
                                       Follow_ER_Fragment.this.filterType = "suggestion";
                                       ((Spinner) rootView.findViewById(R.id.ff_spinner)).setSelection(0);
                                       loadFollowList(UserId,Follow_ER_Fragment.this.filterType,offset,limit,v);
                                   }else {
                                       emptyLayout.setVisibility(View.VISIBLE);
                                       swipeRefreshLayout.setVisibility(View.GONE);
                                       emptyMessage.setText("Invite your friends to register this app..");
                                   }
                               }
                           }
                           else if (Follow_ER_Fragment.this.filterType.equals("suggestion")){
                               // Every suggestion row is added, with no status check and no
                               // empty-state message.
                               if (suggestionCount>0){
                                   if (result_lenth!=0){
                                       for (int i = 0; i < result_lenth; i++) {
                                           FriendItem friendItem = new FriendItem();
                                           JSONObject resultObject = (JSONObject) resultArray.get(i);
                                           friendItem.setName(resultObject.getString("name"));
                                           friendItem.setUserId(resultObject.getString("user_id"));
                                           friendItem.setPhoto(resultObject.getString("photo"));
                                           friendItem.setStatus(resultObject.getString("status"));
                                           friendItem.setProfileViewStatus(resultObject.getString("profile_view_status"));
                                           friendItem.setMobile(resultObject.getString("mobile"));
                                           friendItem.setChatRoomId(resultObject.getString("chat_room_id"));
                                           followList.add(friendItem);
                                           adapter.notifyDataSetChanged();
                                       }

                                   }
                               }

                           }
                           else if (Follow_ER_Fragment.this.filterType.equals("follower")) {
                               if (followerCount!=0){
                                   if (result_lenth!=0){
                                       emptyLayout.setVisibility(View.GONE);
                                       swipeRefreshLayout.setVisibility(View.VISIBLE);
                                       for (int i = 0; i < result_lenth; i++) {
                                           FriendItem friendItem = new FriendItem();
                                           JSONObject resultObject = (JSONObject) resultArray.get(i);
                                           friendItem.setName(resultObject.getString("name"));
                                           friendItem.setUserId(resultObject.getString("user_id"));
                                           friendItem.setPhoto(resultObject.getString("photo"));
                                           friendItem.setStatus(resultObject.getString("status"));
                                           friendItem.setProfileViewStatus(resultObject.getString("profile_view_status"));
                                           friendItem.setMobile(resultObject.getString("mobile"));
                                           friendItem.setChatRoomId(resultObject.getString("chat_room_id"));
                                               // Followers whose status is "unfollowed" or
                                               // "canceled" are left out.
                                               if (!resultObject.getString("status").equals("unfollowed") && !resultObject.getString("status").equals("canceled")) {
                                                   followList.add(friendItem);
                                                   adapter.notifyDataSetChanged();
                                               }
                                       }

                                   }
                               }else {
                                   emptyLayout.setVisibility(View.VISIBLE);
                                   swipeRefreshLayout.setVisibility(View.GONE);
                                   emptyMessage.setText("Invite friends to follow you... ");
                               }
                           }
                        }

                    } catch (JSONException e) {
                        // A malformed reply or a missing field stops parsing. Rows added before
                        // the failure stay in the list.
                        e.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (generation != listGeneration) {
                        return;
                    }
                    isLoading = false;
                    progressBar.setVisibility(View.GONE);
                    if(swipeRefreshLayout!=null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("dsfd", "ndfngf");
                    return params;
                }
            };
            // A 60-second timeout with one retry and a backoff multiplier of 1, so the retry also
            // waits 60 seconds.
            request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1));
            AppController.getInstance().addToRequestQueue(request);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the action bar hidden in onCreateView and hides the toolbar, but only while the
        // fragment is still attached to its activity.
        if (isAdded()){
            if(toolbar!=null){
                toolbar.setVisibility(View.GONE);
            }
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            activity.getSupportActionBar().show();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The adapter receives a separate filtered list, while followList stays the source for the
        // next query and for paging.
        List<FriendItem> filterList = filterByName(followList,newText);
        adapter.setItems(filterList);
        return true;
    }
}
