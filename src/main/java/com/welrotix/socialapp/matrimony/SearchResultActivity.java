/*
 * Shows a list of profiles from a JSON search reply passed in the intent extra "resp". onCreate
 * sets up the RecyclerView and calls parseProfiles, which turns each element of the reply's
 * "result" array into a ChatMessage, collects them in profiles and attaches a RecentChatAdapter. A
 * missing extra, a no-results marker or malformed JSON shows errorView instead of a list.
 */
package com.welrotix.socialapp.matrimony;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrotix.socialapp.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultActivity extends AppCompatActivity {


    private RecyclerView recyclerView;

    /**
     * Per-row values reused on each loop pass; caste holds the "age" value and is passed to
     * setAge, while casteName holds "caste".
     */
    String name,caste,height;
    String maritalStatus,religion,casteName,country,state,city;
    String photo,profileId,educationName,professionName,interestStatus;
    /**
     * Cleared only after a reply passes the no-results check, then refilled with one entry per
     * array element.
     */
    List<ChatMessage> profiles= new ArrayList<ChatMessage>();

    RecentChatAdapter adapter;

    TextView errorView;

    /**
     * The first element decides the case: a "Result" key (capital R, unlike the array's "result")
     * means nothing was found and errorView is shown. Otherwise every element must carry all
     * fifteen keys read below.
     */
    public void parseProfiles(String strJson){
        try {
            if (strJson == null) {
                errorView.setVisibility(View.VISIBLE);
                return;
            }

            JSONObject jsonObject = new JSONObject(strJson);

            final JSONArray categoryArray = jsonObject.getJSONArray("result");
            // An empty array makes getJSONObject(0) throw, which the catch turns into the error
            // view.
            jsonObject = categoryArray.getJSONObject(0);
            if(jsonObject.has("Result")){
                 errorView.setVisibility(View.VISIBLE);
                 return;
            }else{
                profiles.clear();
            }
            // A missing key in any element throws out of the loop before setAdapter, so no rows
            // appear even though earlier elements were already added to profiles.
            for(int i= 0; i <categoryArray.length(); i++) {
                jsonObject = categoryArray.getJSONObject(i);


                name=jsonObject.getString("name");

                profileId=jsonObject.getString("profileid");


                caste=jsonObject.getString("age");


                height=jsonObject.getString("height");


                maritalStatus=jsonObject.getString("marital_status");

                religion=jsonObject.getString("religion");
                casteName=jsonObject.getString("caste");
                country=jsonObject.getString("country");
                state=jsonObject.getString("state");
                city=jsonObject.getString("city");
                educationName=jsonObject.getString("education");
                professionName=jsonObject.getString("profession");
                photo=jsonObject.getString("photo");
                interestStatus=jsonObject.getString("interest_status");
                ChatMessage mess= new ChatMessage();
                mess.setName(name);
                mess.setProfileId(profileId);
                mess.setUserId(jsonObject.getString("userid"));
                mess.setAge(caste);
                mess.setHeight(height);
                mess.setMaritalStatus(maritalStatus);
                mess.setReligion(religion);
                mess.setCaste(casteName);
                mess.setCountry(country);
                mess.setState(state);
                mess.setCity(city);
                mess.setEducation(educationName);
                mess.setProfession(professionName);
                mess.setPhoto(photo);
                mess.setInterestStatus(interestStatus);

                profiles.add(mess);

            }
            // A new adapter is built over profiles on each call rather than notifying an existing
            // one.
            recyclerView.setHasFixedSize(true);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
            recyclerView.setLayoutManager(mLayoutManager);
            adapter = new RecentChatAdapter(SearchResultActivity.this, recyclerView, profiles);
            recyclerView.setAdapter(adapter);

        } catch (JSONException e) {
            e.printStackTrace();
            errorView.setVisibility(View.VISIBLE);
        }

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        Toolbar toolbar = (Toolbar) findViewById(R.id.profile_toolbar);
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        // Null when the extra was not set; parseProfiles shows the error view for that.
        String strJson= intent.getStringExtra("resp");
        errorView=findViewById(R.id.tverror);

        recyclerView = (RecyclerView)  findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);

        parseProfiles(strJson);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Profiles");

    }
}
