/*
 * Hosts the matrimony home screen, with a navigation drawer, shortcut tiles and tabbed lists of
 * profiles. onCreate reads the user id and gender from the "matrimony" preferences and wires up
 * the views. Each time the activity resumes with a network connection, fetchHomeData posts those
 * two values to the home endpoint. On success it caches the raw reply under "home" and passes it
 * to showHomeTabs, which parses the counts and rebuilds four tabs. The drawer items and the tiles
 * both launch the other matrimony screens.
 */
package com.welrotix.socialapp.matrimony;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.welrotix.socialapp.R;
import com.welrotix.socialapp.utils.PlatformChooser;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.welrotix.socialapp.utils.AppController;
import com.welrotix.socialapp.receiver.ConnectivityReceiver;

public class MatrimonyHomeActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Both are read in onCreate with "Not Available" as the default, and are sent as the POST
     * parameters of the home request.
     */
    String userId, gender;

    private List<ChatMessage> chatItems = new ArrayList<ChatMessage>();
    ArrayList<Integer> itemIds;
    private RecyclerView recyclerView;
    ProgressDialog progressDialog;
    RecentChatAdapter recentChatAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter tabAdapter;


    /**
     * Runs on every resume while connected, and each success rebuilds the tab set from the fresh
     * reply.
     */
    public void fetchHomeData() {
        // The dialog is cancelable, so the user can dismiss it before the reply arrives; both
        // callbacks dismiss it too.
        progressDialog = ProgressDialog.show(this, "Please wait...", "Fetching...", false, true);
        String url = "http://matrimony.example/demo/multi-religion/restapi/home.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        //Disimissing the progress dialog
                        progressDialog.dismiss();
                        SharedPreferences homedata = getSharedPreferences("matrimony", MODE_PRIVATE);
                        SharedPreferences.Editor editor1 = homedata.edit();
                        editor1.putString("home", result);
                        // commit writes synchronously, so the cached reply is stored before the
                        // tabs are built from it.
                        editor1.commit();
                        showHomeTabs(result);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        //Dismissing the progress dialog
                        progressDialog.dismiss();
                        //Showing toast
                        Toast.makeText(getApplicationContext(), volleyError.toString(), Toast.LENGTH_LONG).show();
                    }
                }) {
            // Volley calls this when it builds the request body and sends the map as form fields,
            // so userId and gender must already be set by onCreate.
            @Override
            public Map<String, String> getParams() {
                //Creating parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", userId);
                params.put("gender", gender);
                //returning parameters
                return params;
            }
        };
        //Adding request to the queue
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Expects a "result" array whose element at index 4 holds a "details" array, and reads the
     * counts and plan_status from that array's first entry. A missing key or a short array throws
     * JSONException, which is only logged. In that case plan_status is not saved and the pager is
     * not given a new adapter.
     */
    public void showHomeTabs(String result) {
        String matches, shortlist, recent, latest, plan;
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject jsonObject1 = jsonObject.getJSONArray("result").getJSONObject(4);
            JSONArray jsonArray1 = jsonObject1.getJSONArray("details");
            JSONObject jsonObject2 = jsonArray1.getJSONObject(0);
            matches = jsonObject2.getString("matches");
            shortlist = jsonObject2.getString("shortlist");
            recent = jsonObject2.getString("recent");
            latest = jsonObject2.getString("latest");
            // plan_status is persisted in the "matrimony" preferences under its own key, separate
            // from the cached "home" reply.
            plan = jsonObject2.getString("plan_status");
            SharedPreferences plandata = getSharedPreferences("matrimony", 0);
            SharedPreferences.Editor editor1 = plandata.edit();
            editor1.putString("plan_status", plan);
            editor1.commit();
            viewPager = (ViewPager) findViewById(R.id.viewPager);
            tabLayout = (TabLayout) findViewById(R.id.tabLayout);
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            // A new adapter is created on each call, so the tab fragments are replaced on every
            // successful fetch.
            tabAdapter = new TabPagerAdapter(getSupportFragmentManager());
            // Tab titles embed the server counts as given, e.g. a latest value of "12" yields
            // "Latest (12)". The order of these calls sets the tab indexes 0 to 3.
            tabAdapter.addFragment(new Tab1Fragment(), "Latest (" + latest + ")");
            tabAdapter.addFragment(new Tab2Fragment(), "My Matches (" + matches + ")");
            tabAdapter.addFragment(new Tab3Fragment(), "Shortlist (" + shortlist + ")");
            tabAdapter.addFragment(new Tab4Fragment(), "Recent view (" + recent + ")");
            viewPager.setAdapter(tabAdapter);
            tabLayout.setupWithViewPager(viewPager);
            // Keeps one page on each side of the current tab alive, so neighbouring tabs are not
            // rebuilt when swiped to.
            viewPager.setOffscreenPageLimit(1);
            // Index 1 is the second fragment added, so the screen opens on "My Matches".
            viewPager.setCurrentItem(1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Each known item starts its screen; nav_home starts a new instance of this same activity.
     * Unknown ids start nothing. In every case the drawer is then closed and true is returned so
     * the item is shown as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        Intent intent;
        if (id == R.id.nav_home) {
            intent = new Intent(getApplicationContext(), MatrimonyHomeActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_search) {
            intent = new Intent(getApplicationContext(), SearchActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_interest) {
            intent = new Intent(getApplicationContext(), InterestActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_profile) {
            intent = new Intent(getApplicationContext(), Matrimony_profile.class);
            startActivity(intent);
        } else if (id == R.id.nav_pref) {
            intent = new Intent(getApplicationContext(), PreferencesActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_chat) {
            intent = new Intent(getApplicationContext(), ChatActivity2.class);
            startActivity(intent);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first. Otherwise the whole task is moved to the background
        // instead of finishing this activity, so it stays alive behind other apps.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            moveTaskToBack(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matrimony_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's drawer icon to the drawer, and syncState makes the icon
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // These must be read here because onResume, which triggers the fetch that sends them, runs
        // after onCreate.
        SharedPreferences reg = getSharedPreferences("matrimony", MODE_PRIVATE);
        userId = reg.getString("userid", "Not Available");
        gender = reg.getString("gender", "Not Available");


        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // The list starts empty, and the adapter receives the same list instance that this
        // activity holds.
        recentChatAdapter = new RecentChatAdapter(this, chatItems, itemIds);
        recyclerView.setAdapter(recentChatAdapter);

        LinearLayout lprof = (LinearLayout) findViewById(R.id.lin_prof);
        LinearLayout lsearch = (LinearLayout) findViewById(R.id.lin_search);
        LinearLayout lpref = (LinearLayout) findViewById(R.id.lin_pref);
        LinearLayout lchat = (LinearLayout) findViewById(R.id.lin_chat);

        // The four tiles open the same profile, search, preferences and chat screens as the
        // matching drawer items.
        lprof.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), Matrimony_profile.class));
            }
        });
        lsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), SearchActivity.class));
            }
        });
        lpref.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), PreferencesActivity.class));
            }
        });
        lchat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), ChatActivity2.class));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.matrimony_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item opens PlatformChooser with a "PrePlatform" extra of 1. The result of
        // super is returned afterward either way.
        if (id == R.id.action_settings) {
            Intent ipref = new Intent(this, PlatformChooser.class);
            ipref.putExtra("PrePlatform", 1);
            startActivity(ipref);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences lc = getSharedPreferences("matrimony", MODE_PRIVATE);
        String lvalue = lc.getString("lvalue", "Not Available");
        String lstatus = lc.getString("lstatus", "0");


        // Without a connection no request is made and only a short toast is shown, so the tabs
        // from an earlier fetch, if any, stay as they were.
        boolean isConnected = ConnectivityReceiver.isNetworkConnected();
        if (isConnected) {
            fetchHomeData();
        } else {
            Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
        }

    }
}
