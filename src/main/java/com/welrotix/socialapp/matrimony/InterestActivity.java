/*
 * Shows the profiles the signed-in user has sent interest to. onCreate puts an empty list into a
 * RecyclerView. If the network is up, fetchInterests posts the stored user id with interest_status
 * "1" through the shared Volley queue, and the response listener hands the body to
 * parseSentInterests. That method refills the shared partners list with one ChatMessage per result
 * row and installs a fresh InterestSentAdapter over it. A progress dialog that cannot be cancelled
 * stays up for the request, and onDestroy dismisses it and cancels requests queued with this
 * activity.
 */
package com.welrotix.socialapp.matrimony;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrotix.socialapp.R;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.welrotix.socialapp.utils.AppController;
import com.welrotix.socialapp.receiver.ConnectivityReceiver;

public class InterestActivity extends AppCompatActivity {

    /**
     * Bound in onCreate; parseSentInterests reuses it, so it must be set before any response
     * arrives.
     */
    private RecyclerView recyclerView;
    /**
     * Kept in a field so the response listener, the error listener and onDestroy all dismiss the
     * same dialog.
     */
    ProgressDialog progressDialog;

    /**
     * Scratch values for parsing: each pass of the parse loop overwrites them, so afterwards they
     * hold only the last row.
     */
    String name, profileId, age, maritalStatus, height, religion, caste, country, partnersState, city, education, profession, photo;
    /**
     * The one list that both the onCreate adapter and the parsed-result adapter display; parsing
     * clears and refills it in place instead of replacing it.
     */
    private List<ChatMessage> partners = new ArrayList<>();
    /**
     * Not assigned in this class; it is passed to an adapter constructor that discards that
     * argument.
     */
    ArrayList<Integer> interestIds;
    String interestStatus;

    InterestSentAdapter adapter;



    /**
     * Reads the id saved under "userid" in the "matrimony" preferences and sends the literal "Not
     * Available" when none is stored. The dialog is created with cancelable false, so it stays
     * until one of the two listeners below dismisses it.
     */
    public void fetchInterests() {

        SharedPreferences sp = getSharedPreferences("matrimony", Context.MODE_PRIVATE);
        final String userId = sp.getString("userid", "Not Available");

        progressDialog = ProgressDialog.show(this, "Please wait...", "Fetching...", false, false);


        // Volley delivers both listeners on the main thread, so they may touch views and show
        // toasts directly.
        StringRequest strReq1 = new StringRequest(Request.Method.POST, "https://matrimony.example/demo/multi-religion/restapi/interest-sent-receive.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                // Dismissed first, so the dialog closes even when parsing then fails.
                progressDialog.dismiss();
                parseSentInterests(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                progressDialog.dismiss();
                // Any network or HTTP failure ends here, and the list keeps what it held, which is
                // nothing on a first load.
                Toast.makeText(getApplicationContext(), "Some error occured, please try again", Toast.LENGTH_LONG).show();

            }
        }) {
            @Override
            public Map<String, String> getParams() {

                // The "1" code is the same status that RecentChatAdapter labels "Interest Sent".
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", userId);
                params.put("interest_status", "1");

                return params;
            }
        };
        // The activity is passed along with the request, pairing with cancelAll(this) in
        // onDestroy.
        AppController.getInstance().addToRequestQueue(strReq1, this);


    }

    /**
     * Expects an object whose "result" key holds an array of profile objects. A missing "result"
     * key, or any missing field in a row, throws; control then jumps to the toast and skips the
     * adapter swap below. An empty array leaves the list empty and installs an adapter with no
     * rows.
     */
    public void parseSentInterests(String json) {

        try {

            JSONObject sentInterestsResultObject = new JSONObject(json);
            JSONArray sentInterestsResultArray = sentInterestsResultObject.getJSONArray("result");

            // Clearing first keeps a repeated fetch from appending copies of rows already shown.
            partners.clear();

            for (int i = 0; i < sentInterestsResultArray.length(); i++) {
                JSONObject finalObject = sentInterestsResultArray.getJSONObject(i);

                name = finalObject.getString("name");
                profileId = finalObject.getString("profileid");
                age = finalObject.getString("age");
                height = finalObject.getString("height");
                maritalStatus = finalObject.getString("marital_status");
                religion = finalObject.getString("religion");
                caste = finalObject.getString("caste");
                country = finalObject.getString("country");
                partnersState = finalObject.getString("state");
                city = finalObject.getString("city");
                education = finalObject.getString("education");
                profession = finalObject.getString("profession");
                photo = finalObject.getString("photo");
                // Stored per row so the view button can pass it to PartnerProfileActivity.
                interestStatus = finalObject.getString("interest_status");


                ChatMessage chatMessage = new ChatMessage();
                chatMessage.setName(name);
                chatMessage.setProfileId(profileId);
                // The row's user id is stored apart from profileid; the adapters send it as the
                // "pid" extra.
                chatMessage.setUserId(finalObject.getString("userid"));
                chatMessage.setAge(age);
                chatMessage.setHeight(height);
                chatMessage.setMaritalStatus(maritalStatus);
                chatMessage.setReligion(religion);
                chatMessage.setCaste(caste);
                chatMessage.setCountry(country);
                chatMessage.setState(partnersState);
                chatMessage.setCity(city);
                chatMessage.setEducation(education);
                chatMessage.setProfession(profession);
                chatMessage.setPhoto(photo);
                chatMessage.setInterestStatus(interestStatus);

                partners.add(chatMessage);
            }


            // The view already has a layout manager and adapter from onCreate; these lines replace
            // both, which makes the view lay out the refilled list again.
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));


            //initialize the adapter
            adapter = new InterestSentAdapter(InterestActivity.this,recyclerView, partners);

            //set the adapter object to the Recyclerview
            recyclerView.setAdapter(adapter);


        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Some error occured, please try again", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Back does not finish this screen: it starts MatrimonyHomeActivity with request code 0 and
     * never calls super.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), MatrimonyHomeActivity.class);
        startActivityForResult(intent, 0);

    }

    @Override
    protected void onDestroy() {
        // Still null when the network check failed and no fetch ran.
        if (progressDialog != null)
            progressDialog.dismiss();
        AppController.getInstance().getRequestQueue().cancelAll(this);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interest_sent);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.profile_toolbar);
        setSupportActionBar(myToolbar);


        //recyclerview and all layout managers
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // The list is empty here; rows appear only after a response is parsed.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));


        //initialize the adapter
        adapter = new InterestSentAdapter(InterestActivity.this, partners, interestIds);

        //set the adapter object to the Recyclerview
        recyclerView.setAdapter(adapter);

        //Shared preferences
        SharedPreferences sp= getSharedPreferences("matrimony", Context.MODE_PRIVATE);


        // Read but not used further in this method.
        String lstatus = sp.getString("lstatus", "0");
        String lvalue = sp.getString("lvalue", "Not Available");

        // With no connection only a toast is shown and no request is made, so the list stays
        // empty.
        if (!ConnectivityReceiver.isNetworkConnected()) {
            Toast toast= Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_SHORT);
            toast.show();

        } else {
            fetchInterests();
        }


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Interest Sent");


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.matrimony_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The superclass result is discarded, and true is returned for every item, including ones
        // the switch does not handle.
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case R.id.action_settings:
                // The action_settings item opens the received-interests screen.
                Intent matrimonyintent= new Intent(getApplicationContext(), InterestReceivedActivity.class);
                startActivityForResult(matrimonyintent, 0);
                break;

            case android.R.id.home:
                // The up arrow acts like back here and starts MatrimonyHomeActivity.
                Intent ii = new Intent(getApplicationContext(), MatrimonyHomeActivity.class);
                startActivityForResult(ii, 0);

                break;
        }

        return true;
    }
}
