/*
 * Fills a profile list from the JSON cached under "home" in the "matrimony" preferences, using the
 * "recent" array at index 2 of its "result" array. onViewCreated binds the error text and the list
 * before loadProfiles runs. loadProfiles copies each entry into a ChatMessage and attaches a new
 * RecentChatAdapter. Only the stored string is read; nothing is fetched here. A marker object, an
 * empty array or a parse failure shows the error text instead of the list.
 */
package com.welrotix.socialapp.matrimony;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrotix.socialapp.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tab4Fragment extends Fragment {

    private RecyclerView recyclerView;
    RecentChatAdapter adapter = null;
    private List<ChatMessage> profiles = new ArrayList<>();
    TextView errorView;
    /**
     * Overwritten on each loop pass; after a load they hold the final profile's values only.
     */
    String name, profileId, age, height, maritalStatus, religion, caste, country, state,
            city, education, profession, photo, interestStatus;
    String jsonResponse;

    private void loadProfiles() {

        // Dismissed before the method returns, on success and on JSONException alike.
        ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "Please wait...",
                "Fetching...", false, true);


        SharedPreferences shref= getActivity().getSharedPreferences("matrimony", Context.MODE_PRIVATE);
        // Without a stored "home" value, "empty" is parsed, throws, and the error text is shown.
        jsonResponse =  shref.getString("home","empty");
        try {
            JSONObject obj = new JSONObject(jsonResponse);
            JSONArray jsonArray = obj.getJSONArray("result").getJSONObject(2).getJSONArray("recent");
            //if no matches
            JSONObject obj1 = jsonArray.getJSONObject(0);
            // The first element decides: a "Result" key is the no-data marker, and an empty array
            // throws at getJSONObject(0), also showing the error text.
            if (obj1.has("Result")){
                errorView.setVisibility(View.VISIBLE);

            }else {

                profiles.clear();

                //now looping through all the elements of the json array
                for (int i = 0; i < jsonArray.length(); i++) {
                    //getting the json object of the particular index inside the array
                    JSONObject userObject = jsonArray.getJSONObject(i);
                    // Every one of the fifteen keys read per element must exist; a missing key
                    // aborts into the catch block with profiles partly refilled and no adapter
                    // attached.
                    name = userObject.getString("name");
                    profileId = userObject.getString("profileid");
                    age = userObject.getString("age");
                    height = userObject.getString("height");
                    maritalStatus = userObject.getString("marital_status");
                    religion = userObject.getString("religion");
                    caste = userObject.getString("caste");
                    country = userObject.getString("country");
                    state = userObject.getString("state");
                    city = userObject.getString("city");
                    education = userObject.getString("education");
                    profession = userObject.getString("profession");
                    photo = userObject.getString("photo");
                    interestStatus = userObject.getString("interest_status");

                    // ChatMessage is reused here as the profile record for the adapter.
                    ChatMessage partner = new ChatMessage();
                    partner.setName(name);
                    partner.setProfileId(profileId);
                    partner.setUserId(userObject.getString("userid"));
                    partner.setAge(age);
                    partner.setHeight(height);
                    partner.setMaritalStatus(maritalStatus);
                    partner.setReligion(religion);
                    partner.setCaste(caste);
                    partner.setCountry(country);
                    partner.setState(state);
                    partner.setCity(city);
                    partner.setEducation(education);
                    partner.setProfession(profession);
                    partner.setPhoto(photo);
                    partner.setInterestStatus(interestStatus);

                    profiles.add(partner);
                }

                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                adapter = new RecentChatAdapter(getActivity(), recyclerView, profiles);
                recyclerView.setAdapter(adapter);

            }
            progressDialog.dismiss();
        } catch (JSONException e) {
            e.printStackTrace();
            // Here the error text is shown before the dialog is dismissed; nothing in this class
            // hides it again.
            errorView.setVisibility(View.VISIBLE);
            progressDialog.dismiss();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        errorView = (TextView) view.findViewById(R.id.tverror);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Must run after the lookups above, since loadProfiles uses both views.
        loadProfiles();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // All four tabs inflate this layout, so it must hold tverror and recycler_view.
        return inflater.inflate(R.layout.fragment_one, container, false);
    }
}
