/*
 * Lets a user edit a matrimony profile. It parses the profile JSON passed in the starting intent
 * into one String field per attribute, shows those values in text fields and spinners, and posts
 * the full set back to a server. Spinner options come from fixed lists in code, from
 * comma-separated strings in the "matrimony" SharedPreferences, or, for caste, state and city,
 * from server lookups that run when the religion, country or state selection changes. Every
 * spinner listener copies its selection into the matching field, so the fields hold what
 * saveProfile sends. onCreate must find every view and attach listeners before populateFields and
 * populateSpinners run.
 */
package com.welrotix.socialapp.matrimony;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.welrotix.socialapp.R;

import java.util.ArrayList;
import java.util.Arrays;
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

/**
 * Activity that keeps all profile state in plain fields. Volley callbacks and spinner listeners
 * both run on the main thread and write the same fields that getParams in saveProfile later reads.
 */
public class EditProfileActivity extends AppCompatActivity {
    /**
     * One String per profile attribute, tied to a JSON key in populateFields and to a POST
     * parameter in saveProfile. saveProfile copies in the text-input values, each spinner's
     * listener copies in its selection, and day, month and year come from the profile JSON or the
     * date picker. They start null and stay null for any key populateFields does not reach.
     */
    String userId, email, firstName, lastName, aboutMe, day, month, year, haveChildren, gender,
            motherTongue, maritalStatus, bodyType, height, weight, complexion, specialCases, bloodGroup,
            profileFor, religion, caste, gothra, sign, star, smoking, drinking, diet, education,
            profession, income, fatherProfession, motherProfession, brotherMarried, brotherUnmarried,
            sisterMarried, sisterUnmarried, familyValue, familyStatus, fatherName, motherName, address,
            country, state, city, phoneCode, phone, countryCode, mobile;
    Button saveButton;
    /**
     * profileResponse is the raw JSON from the "prof_response" intent extra, parsed by
     * populateFields. result holds the "Result" string of the latest update reply and keeps its
     * earlier value when that reply fails to parse.
     */
    String profileResponse, result;
    /**
     * Created by saveProfile, then dismissed by the update success listener or by onDestroy if it
     * is still showing.
     */
    ProgressDialog progressDialog;

    /**
     * Text inputs for the free-form attributes. saveProfile reads and trims each one, so leading
     * or trailing spaces typed by the user are never sent.
     */
    EditText firstNameView, lastNameView, aboutMeView, heightView, weightView, fatherProfessionView,
            motherProfessionView, brotherMarriedView, brotherUnmarriedView, sisterMarriedView,
            sisterUnmarriedView, fatherNameView, motherNameView, addressView, phoneCodeView,
            phoneView, mobileView;
    /**
     * Display of the birth date as day-month-year; tapping it opens the date picker, and the date
     * actually sent lives in the day, month and year fields.
     */
    TextView dobView;
    /**
     * Each spinner gets a listener in onCreate that writes its selected text into the same-named
     * attribute field. casteSpinner, stateSpinner and citySpinner2 get their items from server
     * lookups, and all the others get theirs in populateSpinners.
     */
    Spinner genderSpinner, languageSpinner, childrenSpinner, maritalStatusSpinner, bodyTypeSpinner,
            complexionSpinner, specialCasesSpinner, bloodGroupSpinner, profileForSpinner,
            religionSpinner, casteSpinner, gothraSpinner, signSpinner, starSpinner, smokingSpinner,
            drinkingSpinner, dietSpinner, educationSpinner, professionSpinner, incomeSpinner,
            familyValueSpinner, familyStatusSpinner, countryCodeSpinner, countrySpinner, stateSpinner,
            citySpinner2;

    /**
     * Seed values for the picker built in onCreateDialog. They hold the int default zero until
     * onDateSet first runs, and the month is zero-based, as DatePicker reports it.
     */
    public int selectedYear, selectedMonth, selectedDay;

    /**
     * Receives the date the user confirms in the dialog opened through showDialog(1111), and
     * updates both the display and the fields sent on save.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener =
            new DatePickerDialog.OnDateSetListener(){
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    selectedYear=year;
                    selectedMonth=monthOfYear;
                    selectedDay=dayOfMonth;
                    // DatePicker months run 0 to 11, so one is added for display; picking 5 March
                    // 1990 arrives as monthOfYear 2 and shows "5-3-1990 ".
                    dobView.setText(selectedDay+"-"+(selectedMonth+1)+"-"+selectedYear+" ");

                    // The fields sent by saveProfile use the same one-based month without zero
                    // padding, so that example sends day "5", month "3" and year "1990".
                    day=String.valueOf(selectedDay);
                    month=String.valueOf(selectedMonth+1);
                    // The outer field must be qualified here because the callback's parameter
                    // named year hides it.
                    EditProfileActivity.this.year=String.valueOf(selectedYear);
                }
            };

    /**
     * Copies the first object of the "result" array in profileResponse into the attribute fields,
     * then writes the text attributes into their views. Spinner selections are left to
     * populateSpinners, which reads the fields set here, so this method must run first.
     */
    private void populateFields(){
        try {
            JSONObject jsonObject = new JSONObject(profileResponse);
            JSONArray jsonArray = jsonObject.getJSONArray("result");
            // Only index 0 is read; an empty array throws JSONException and lands in the catch
            // below.
            JSONObject object = jsonArray.getJSONObject(0);

            // getString throws on a missing key, so parsing stops at the first absent one. Fields
            // assigned before it keep their new values, and later ones keep whatever they held
            // before, which is null on the first run.
            userId = object.getString("userid");
            email = object.getString("email");
            firstName = object.getString("fname");
            lastName = object.getString("lname");
            // Date parts stay as server strings and are sent back unchanged unless the date picker
            // replaces them.
            day = object.getString("day");
            month = object.getString("month");
            year = object.getString("year");

            gender = object.getString("gender");
            maritalStatus = object.getString("marital_status");
            haveChildren = object.getString("have_children");
            motherTongue = object.getString("mothertongue");
            aboutMe = object.getString("abt_me");
            height = object.getString("height");
            weight = object.getString("weight");

            bodyType = object.getString("body_type");
            bloodGroup = object.getString("blood_grp");
            complexion = object.getString("complextion");
            specialCases = object.getString("spl_cases");
            profileFor = object.getString("profile_for");
            religion = object.getString("religion");
            caste = object.getString("caste");
            gothra = object.getString("gothra");
            sign = object.getString("sign");
            star = object.getString("star");
            smoking = object.getString("smoking");
            drinking = object.getString("drinking");

            diet = object.getString("diet");
            education = object.getString("education");
            profession = object.getString("profession");
            income = object.getString("income");
            fatherProfession = object.getString("father_profession");
            motherProfession = object.getString("mother_profession");
            brotherMarried = object.getString("brother_married");
            brotherUnmarried = object.getString("brother_unmarried");
            sisterMarried = object.getString("sister_married");
            sisterUnmarried = object.getString("sister_unmarried");
            familyValue = object.getString("family_value");
            familyStatus = object.getString("family_status");
            fatherName = object.getString("father_name");
            motherName = object.getString("mother_name");
            address = object.getString("address");
            country = object.getString("country");
            city = object.getString("city");
            state = object.getString("state");
            phoneCode = object.getString("phone_code");
            phone = object.getString("phone");
            countryCode = object.getString("country_code");
            mobile = object.getString("mobile");

        } catch (JSONException e) {
            // The failure is reported only by toast; execution goes on to fill the views from
            // whatever the fields hold.
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Some error occured, please try again", Toast.LENGTH_LONG).show();
        }

        // Runs whether or not parsing succeeded, so a partial parse still shows the values that
        // were read.
        firstNameView.setText(firstName);
        lastNameView.setText(lastName);
        // Joins the three server strings with hyphens, for example day "5", month "3" and year
        // "1990" give "5-3-1990". The text is display only, because saveProfile sends the separate
        // fields.
        dobView.setText(day + "-" + month + "-" + year);
        aboutMeView.setText(aboutMe);
        heightView.setText(height);
        weightView.setText(weight);
        fatherProfessionView.setText(fatherProfession);
        motherProfessionView.setText(motherProfession);
        brotherMarriedView.setText(brotherMarried);
        brotherUnmarriedView.setText(brotherUnmarried);
        sisterMarriedView.setText(sisterMarried);
        sisterUnmarriedView.setText(sisterUnmarried);
        fatherNameView.setText(fatherName);
        motherNameView.setText(motherName);
        addressView.setText(address);
        phoneCodeView.setText(phoneCode);
        phoneView.setText(phone);
        mobileView.setText(mobile);
    }

    //to get casteList from server & to set to spinner
    public void loadCastes(final String religion) {
        // Posts the religion to the caste list endpoint and, on reply, replaces casteSpinner's
        // items with the comma-separated list in result[0].caste. The religion spinner's listener
        // calls this, so it runs for the selection made in populateSpinners and again on each
        // later change of religion.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://app.example/demo/multi-religion/restapi/castelist.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    jsonObject = jsonArray.getJSONObject(0);
                    // The whole caste list arrives as one string; split(",") keeps any surrounding
                    // spaces, so "A, B" yields "A" and " B", and getPosition below matches only
                    // exact text.
                    String casteResponse = jsonObject.getString("caste");

                    final List<String> casteList = new ArrayList<>();
                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(EditProfileActivity.this,
                            R.layout.simple_spinner_item, Arrays.asList(casteResponse.split(",")));
                    arrayAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
                    casteSpinner.setAdapter(arrayAdapter);
                    // Reselects the current caste field, which first holds the profile value and
                    // then whatever the caste listener last stored. getPosition returns -1 when
                    // that text is not in the new list.
                    casteSpinner.setSelection(arrayAdapter.getPosition(caste));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Some error occured, please try again", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server failures show a generic toast and leave the spinner with its
                // previous items.
                Toast.makeText(getApplicationContext(), "error", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                // Volley calls getParams when it builds the form body, so the religion captured by
                // this method call is what gets sent.
                Map<String, String> params = new HashMap<>();
                params.put("religion", religion);
                return params;
            }
        };
        // The activity is passed along with the request; onDestroy later calls cancelAll with this
        // same activity as the tag.
        AppController.getInstance().addToRequestQueue(stringRequest, this);
    }

    //to get statelist from server via countryname and then to set to state spinner
    public void loadStates(final String country) {
        // Same flow as loadCastes against the state list endpoint: posts the country and fills
        // stateSpinner from result[0].state. When the state spinner reports a selection, its
        // listener calls loadCities, so a country change leads to a state request and then a city
        // request.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://app.example/demo/multi-religion/restapi/state-list.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only the first result object is read; an empty array throws and falls to the
                    // catch below.
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    jsonObject = jsonArray.getJSONObject(0);
                    String stateResponse = jsonObject.getString("state");

                    final List<String> stateList = new ArrayList<>();
                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(EditProfileActivity.this, R.layout.simple_spinner_item, Arrays.asList(stateResponse.split(",")));
                    arrayAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
                    stateSpinner.setAdapter(arrayAdapter);
                    // Matches the state field by exact text; the field starts as the profile value
                    // and then follows the last selection stored by the state listener.
                    stateSpinner.setSelection(arrayAdapter.getPosition(state));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Some error occured, please try again", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Same generic toast as the other lookups; the state spinner keeps its earlier
                // items.
                Toast.makeText(getApplicationContext(), "error", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                // The country captured by loadStates is sent as a form field when Volley builds
                // the body.
                Map<String, String> params = new HashMap<>();
                params.put("country", country);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, this);
    }

    //to get cityList from server via statename and then to set to city spinner
    public void loadCities(final String state) {
        // Last link of the lookup chain: posts the state and fills citySpinner2 from
        // result[0].city, selecting the city field by exact text. Nothing else depends on the
        // city, so its listener only stores the value.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://app.example/demo/multi-religion/restapi/city-list.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    jsonObject = jsonArray.getJSONObject(0);
                    String cityResponse = jsonObject.getString("city");

                    final List<String> cityList = new ArrayList<>();
                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(EditProfileActivity.this, R.layout.simple_spinner_item, Arrays.asList(cityResponse.split(",")));
                    arrayAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
                    citySpinner2.setAdapter(arrayAdapter);
                    // On the first load this restores the profile's city if the server list
                    // contains it; otherwise getPosition yields -1.
                    citySpinner2.setSelection(arrayAdapter.getPosition(city));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Some error occured, please try again", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "error", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("state", state);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, this);
    }

    //to get string arrays from sharedref. set to spinners after fetching from sharedref
    public void populateSpinners(){
        SharedPreferences matrimonySharedPref = getSharedPreferences("matrimony", MODE_PRIVATE);
        // A missing key yields the default, which becomes the single item "Not Available", so the
        // spinner still has one entry.
        String educationString = matrimonySharedPref.getString("education", "Not Available");
        String countryString = matrimonySharedPref.getString("country", "Not Available");
        String starString = matrimonySharedPref.getString("star", "Not Available");
        String religionString = matrimonySharedPref.getString("religion", "Not Available");
        String professionString = matrimonySharedPref.getString("profession", "Not Available");
        String motherTongString = matrimonySharedPref.getString("mothertong", "Not Available");
        String gothraString = matrimonySharedPref.getString("gothra", "Not Available");
        String countryCodeString = matrimonySharedPref.getString("countrycode", "Not Available");

        List<String> genderList = new ArrayList<>();
        // "Select" is a real item. If the user leaves it chosen, the listener stores "Select" and
        // saveProfile sends that text.
        genderList.add("Select");
        genderList.add("Male");
        genderList.add("Female");
        genderList.add("Others");
        ArrayAdapter<String> genderSpinnerAdapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, genderList);
        genderSpinnerAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
        genderSpinner.setAdapter(genderSpinnerAdapter);
        // getPosition compares with equals, so the stored value must match an item exactly, case
        // included, or the position is -1.
        genderSpinner.setSelection(genderSpinnerAdapter.getPosition(gender));

        List<String> maritalStatusList = new ArrayList<>();
        maritalStatusList.add("Select");
        maritalStatusList.add("Doesn't Matter");
        maritalStatusList.add("Any");
        maritalStatusList.add("UnMarried");
        maritalStatusList.add("Divorced");
        maritalStatusList.add("Widowed");
        maritalStatusList.add("Awaitng Divorced");
        ArrayAdapter<String> maritalStatusAdapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, maritalStatusList);
        maritalStatusAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
        maritalStatusSpinner.setAdapter(maritalStatusAdapter);
        maritalStatusSpinner.setSelection(maritalStatusAdapter.getPosition(maritalStatus));

        List<String> haveChildrenList = new ArrayList<>();
        haveChildrenList.add("Select");
        haveChildrenList.add("No");
        haveChildrenList.add("Yes");
        ArrayAdapter<String> haveChildrenAdapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, haveChildrenList);
        haveChildrenAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
        childrenSpinner.setAdapter(haveChildrenAdapter);
        childrenSpinner.setSelection(haveChildrenAdapter.getPosition(haveChildren));

        List<String> languageList = new ArrayList<>();
        // Split on commas with no trimming, so any spacing in the stored string becomes part of
        // the items that getPosition compares.
        ArrayAdapter<String> languageAdapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, Arrays.asList(motherTongString.split(",")));
        languageAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
        languageSpinner.setAdapter(languageAdapter);
        languageSpinner.setSelection(languageAdapter.getPosition(motherTongue));

        List<String> bodyTypeList = new ArrayList<>();
        bodyTypeList.add("Select");
        bodyTypeList.add("Slim");
        bodyTypeList.add("Average");
        bodyTypeList.add("Athletic");
        bodyTypeList.add("Heavy");
        ArrayAdapter<String> bodyTypeAdapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, bodyTypeList);
        bodyTypeAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
        bodyTypeSpinner.setAdapter(bodyTypeAdapter);
        bodyTypeSpinner.setSelection(bodyTypeAdapter.getPosition(bodyType));

        List<String> complexionList = new ArrayList<>();
        complexionList.add("Select");
        complexionList.add("Very Fair");
        complexionList.add("Fair");
        complexionList.add("Wheatish");
        complexionList.add("Wheatish brown");
        complexionList.add("Dark");
        ArrayAdapter<String> complexionAdapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, complexionList);
        complexionAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
        complexionSpinner.setAdapter(complexionAdapter);
        complexionSpinner.setSelection(complexionAdapter.getPosition(complexion));

        List<String> specialCasesList = new ArrayList<>();
        specialCasesList.add("Select");
        specialCasesList.add("None");
        specialCasesList.add("Physically challenged from birth");
        specialCasesList.add("Physically challenged due to accident");
        specialCasesList.add("Mentally challenged from birth");
        specialCasesList.add("Mentally challenged due to accident");
        specialCasesList.add("Physical abnormality affecting only looks");
        specialCasesList.add("Physical abnormality affecting bodily functions");
        specialCasesList.add("Physically and Mentally challenged");
        specialCasesList.add("HIV Positive");
        ArrayAdapter<String> specialCasesAdapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, specialCasesList);
        specialCasesAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
        specialCasesSpinner.setAdapter(specialCasesAdapter);
        specialCasesSpinner.setSelection(specialCasesAdapter.getPosition(specialCases));

        List<String> bloodGroupList = new ArrayList<>();
        bloodGroupList.add("Select");
        bloodGroupList.add("Dont Know");
        bloodGroupList.add("A+");
        bloodGroupList.add("A-");
        bloodGroupList.add("B+");
        bloodGroupList.add("B-");
        bloodGroupList.add("AB+");
        bloodGroupList.add("AB-");
        bloodGroupList.add("O+");
        bloodGroupList.add("O-");
        ArrayAdapter<String> bloodGroupAdapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, bloodGroupList);
        bloodGroupAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
        bloodGroupSpinner.setAdapter(bloodGroupAdapter);
        bloodGroupSpinner.setSelection(bloodGroupAdapter.getPosition(bloodGroup));

        List<String> profileForList = new ArrayList<>();
        profileForList.add("Select");
        profileForList.add("Self");
        profileForList.add("Son");
        profileForList.add("Daughter");
        profileForList.add("Relative");
        profileForList.add("Brother");
        profileForList.add("Sister");
        profileForList.add("Friend");
        ArrayAdapter<String> profileForAdapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, profileForList);
        profileForAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
        profileForSpinner.setAdapter(profileForAdapter);
        profileForSpinner.setSelection(profileForAdapter.getPosition(profileFor));

        List<String> religionList = new ArrayList<>();
        ArrayAdapter<String> religionAdapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, Arrays.asList(religionString.split(",")));
        religionAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
        religionSpinner.setAdapter(religionAdapter);
        religionSpinner.setSelection(religionAdapter.getPosition(religion));

        List<String> gothraList = new ArrayList<>();
        ArrayAdapter<String> gothraAdapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, Arrays.asList(gothraString.split(",")));
        gothraAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
        gothraSpinner.setAdapter(gothraAdapter);
        gothraSpinner.setSelection(gothraAdapter.getPosition(gothra));

        List<String> signList = new ArrayList<>();
        signList.add("Select");
        signList.add("Mesha");
        signList.add("Vrishabha");
        signList.add("Mithuna");
        signList.add("Kataka");
        signList.add("Simha");
        signList.add("Kanya");
        signList.add("Thula");
        signList.add("Vrischika");
        signList.add("Dhanus");
        signList.add("Makara");
        signList.add("Kumbh");
        signList.add("Meena");
        ArrayAdapter<String> signAdapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, signList);
        signAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
        signSpinner.setAdapter(signAdapter);
        signSpinner.setSelection(signAdapter.getPosition(sign));

        List<String> starList = new ArrayList<>();
        ArrayAdapter<String> starAdapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, Arrays.asList(starString.split(",")));
        starAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
        starSpinner.setAdapter(starAdapter);
        starSpinner.setSelection(starAdapter.getPosition(star));

        List<String> smokingAndDrinkingList = new ArrayList<>();
        smokingAndDrinkingList.add("Select");
        smokingAndDrinkingList.add("Yes");
        smokingAndDrinkingList.add("No");
        smokingAndDrinkingList.add("Occasionally");
        ArrayAdapter<String> smokingAndDrinkingAdapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, smokingAndDrinkingList);
        smokingAndDrinkingAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
        // Smoking and drinking share one adapter because their choices are the same; each spinner
        // still keeps its own selection and listener.
        smokingSpinner.setAdapter(smokingAndDrinkingAdapter);
        smokingSpinner.setSelection(smokingAndDrinkingAdapter.getPosition(smoking));
        drinkingSpinner.setAdapter(smokingAndDrinkingAdapter);
        drinkingSpinner.setSelection(smokingAndDrinkingAdapter.getPosition(drinking));

        List<String> dietList = new ArrayList<>();
        dietList.add("Select");
        dietList.add("Jain");
        dietList.add("Veg");
        dietList.add("Non-Veg");
        dietList.add("Eggetarian");
        ArrayAdapter<String> dietAdapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, dietList);
        dietAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
        dietSpinner.setAdapter(dietAdapter);
        dietSpinner.setSelection(dietAdapter.getPosition(diet));

        List<String> educationList = new ArrayList<>();
        ArrayAdapter<String> educationAdapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, Arrays.asList(educationString.split(",")));
        educationAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
        educationSpinner.setAdapter(educationAdapter);
        educationSpinner.setSelection(educationAdapter.getPosition(education));

        List<String> professionList = new ArrayList<>();
        ArrayAdapter<String> professionAdapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, Arrays.asList(professionString.split(",")));
        professionAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
        professionSpinner.setAdapter(professionAdapter);
        professionSpinner.setSelection(professionAdapter.getPosition(profession));

        List<String> incomeList = new ArrayList<>();
        incomeList.add("Select");
        incomeList.add("Not Applicable");
        // These income items contain commas themselves, which works only because this list is
        // built in code rather than split from a string.
        incomeList.add("Under Rs.50,000");
        incomeList.add("Rs.50,001 - 1,00,000");
        incomeList.add("Rs.1,00,001 - 2,00,000");
        incomeList.add("Rs.2,00,001 - 3,00,000");
        incomeList.add("Rs.3,00,001 - 4,00,000");
        incomeList.add("Rs.4,00,001 - 5,00,000");
        incomeList.add("Rs.5,00,001 - 10,00,000");
        incomeList.add("Rs.10,00,001 and above");
        incomeList.add("Dont want to specify");
        ArrayAdapter<String> incomeAdapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, incomeList);
        incomeAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
        incomeSpinner.setAdapter(incomeAdapter);
        incomeSpinner.setSelection(incomeAdapter.getPosition(income));

        List<String> familyValueList = new ArrayList<>();
        familyValueList.add("Select");
        familyValueList.add("Traditional");
        familyValueList.add("Moderate");
        familyValueList.add("Liberal");
        ArrayAdapter<String> familyValueAdapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, familyValueList);
        familyValueAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
        familyValueSpinner.setAdapter(familyValueAdapter);
        familyValueSpinner.setSelection(familyValueAdapter.getPosition(familyValue));

        List<String> familyStatusList = new ArrayList<>();
        familyStatusList.add("Select");
        familyStatusList.add("Affluent");
        familyStatusList.add("Upper Middle Class");
        familyStatusList.add("Middle Class");
        ArrayAdapter<String> familyStatusAdapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, familyStatusList);
        familyStatusAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
        familyStatusSpinner.setAdapter(familyStatusAdapter);
        familyStatusSpinner.setSelection(familyStatusAdapter.getPosition(familyStatus));

        List<String> countryCodeList = new ArrayList<>();
        ArrayAdapter<String> countryCodeAdapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, Arrays.asList(countryCodeString.split(",")));
        countryCodeAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
        countryCodeSpinner.setAdapter(countryCodeAdapter);
        // The profile code is looked up with "+" prepended, so code "44" matches item "+44";
        // saveProfile removes the plus again before sending.
        countryCodeSpinner.setSelection(countryCodeAdapter.getPosition("+" + countryCode));

        List<String> countryList = new ArrayList<>();
        ArrayAdapter<String> countryAdapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, Arrays.asList(countryString.split(",")));
        countryAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
        countrySpinner.setAdapter(countryAdapter);
        // Selecting the country fires its listener, which calls loadStates and so starts the state
        // and then city lookups.
        countrySpinner.setSelection(countryAdapter.getPosition(country));
    }

    /**
     * Parses the edit endpoint's reply and treats "success" in result[0].Result, in any case, as
     * success. Only on success does it store the whole reply plus gender, email, mobile and first
     * name in the "matrimony" preferences. It also overwrites userId and gender with the values
     * the server returns.
     */
    public void handleUpdateResponse(String response) {

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("result");
            JSONObject object = jsonArray.getJSONObject(0);
            userId = object.getString("userid");
            gender = object.getString("gender");
            // On JSONException the catch only logs, so result keeps its earlier value and userId
            // or gender may have been updated only in part.
            result = object.getString("Result");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String toast_msg;
        //if updation success
        if ("success".equalsIgnoreCase(result)) {
            toast_msg = "Profile updated";
            //write results in shared preference
            SharedPreferences matrimonySharedPref = getSharedPreferences("matrimony", MODE_PRIVATE);
            SharedPreferences.Editor editor = matrimonySharedPref.edit();
            // The full reply string is stored unchanged under "response", alongside the separate
            // keys below.
            editor.putString("response", response);
            editor.putString("gender", gender);
            editor.putString("email", email);
            // Mobile and first name come from the views, which saveProfile has already copied into
            // the fields, so both sources agree here.
            editor.putString("mobile", mobileView.getText().toString().trim());
            editor.putString("fname", firstNameView.getText().toString().trim());
            // commit writes synchronously, so the preferences are updated before the toast below
            // is shown.
            editor.commit();

        } else {
            toast_msg = "Try again";
        }
        Toast.makeText(this, toast_msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Copies the text inputs into their fields, shows a progress dialog and posts every attribute
     * to the edit endpoint. Spinner and date values are not read here; they come from the fields
     * that the listeners and onDateSet keep current. The reply is passed to handleUpdateResponse.
     */
    public void saveProfile() {
        firstName = firstNameView.getText().toString().trim();
        lastName = lastNameView.getText().toString().trim();
        aboutMe = aboutMeView.getText().toString().trim();
        height = heightView.getText().toString().trim();
        weight = weightView.getText().toString().trim();
        fatherProfession = fatherProfessionView.getText().toString().trim();
        motherProfession = motherProfessionView.getText().toString().trim();
        brotherMarried = brotherMarriedView.getText().toString().trim();
        brotherUnmarried = brotherUnmarriedView.getText().toString().trim();
        sisterMarried = sisterMarriedView.getText().toString().trim();
        sisterUnmarried = sisterUnmarriedView.getText().toString().trim();
        phoneCode = phoneCodeView.getText().toString().trim();
        phone = phoneView.getText().toString().trim();
        mobile = mobileView.getText().toString().trim();
        fatherName = fatherNameView.getText().toString().trim();
        motherName = motherNameView.getText().toString().trim();
        address = addressView.getText().toString().trim();

        // Indeterminate is false and cancelable is true, so the user can dismiss the dialog with
        // back while the request runs.
        progressDialog = ProgressDialog.show(this, "Please wait...", "Fetching...", false, true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://app.example/demo/multi-religion/restapi/edit-profile.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is dismissed before the reply is handled, so the result toast appears
                // on the bare screen.
                progressDialog.dismiss();
                handleUpdateResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Shows the VolleyError's toString in a long toast.
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                // Built when Volley writes the request body, so it holds the field values at that
                // moment.
                Map<String, String> params = new HashMap<>();
                params.put("userid", userId);
                params.put("email", email);
                params.put("fname", firstName);
                params.put("lname", lastName);
                params.put("marital_status", maritalStatus);
                params.put("gender", gender);
                params.put("abt_me", aboutMe);
                // These are the profile strings unless the date picker changed them, in which case
                // they are unpadded numbers such as "5" and "3".
                params.put("day", day);
                params.put("month", month);
                params.put("year", year);
                params.put("have_children", haveChildren);
                params.put("mothertongue", motherTongue);
                params.put("height", height);
                params.put("weight", weight);
                params.put("body_type", bodyType);
                params.put("complextion", complexion);
                params.put("spl_cases", specialCases);
                params.put("blood_grp", bloodGroup);
                params.put("profile_for", profileFor);
                params.put("religion", religion);
                params.put("caste", caste);
                params.put("gothra", gothra);
                params.put("sign", sign);
                params.put("star", star);
                params.put("smoking", smoking);
                params.put("drinking", drinking);
                params.put("diet", diet);
                params.put("education", education);
                params.put("profession", profession);
                params.put("income", income);
                params.put("father_profession", fatherProfession);
                params.put("mother_profession", motherProfession);
                params.put("brother_married", brotherMarried);
                params.put("brother_unmarried", brotherUnmarried);
                params.put("sister_married", sisterMarried);
                params.put("sister_unmarried", sisterUnmarried);
                params.put("family_value", familyValue);
                params.put("family_status", familyStatus);
                params.put("father_name", fatherName);
                params.put("mother_name", motherName);
                params.put("address", address);
                params.put("country", country);
                params.put("state", state);
                params.put("city", city);
                params.put("phone_code", phoneCode);
                params.put("phone", phone);
                // The stored spinner text carries a leading plus, for example "+44", which is
                // removed so that "44" is sent, the same form populateSpinners expects from the
                // profile.
                params.put("country_code", countryCode.replace("+",""));
                params.put("mobile", mobile);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, this);
    }

    /**
     * Back starts Matrimony_profile with request code 0 instead of calling super, so the back key
     * does not finish this activity.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), Matrimony_profile.class);
        startActivityForResult(intent, 0);
    }

    /**
     * Wires the screen in a fixed order: layout and toolbar, the profile JSON from the intent,
     * view lookups and a listener on every spinner, then populateFields and populateSpinners, and
     * finally the save button and action bar. Listeners go on before the adapters so that the
     * selections made by populateSpinners reach the fields and start the caste and state lookups.
     */
    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_edit_profile);
        Toolbar toolbar= findViewById(R.id.profile_toolbar);
        setSupportActionBar(toolbar);

        // Must be read before populateFields, which parses this string.
        profileResponse = getIntent().getStringExtra("prof_response");

        firstNameView=findViewById(R.id.etfname);
        lastNameView=findViewById(R.id.etlname);
        aboutMeView=findViewById(R.id.etabtme);

        dobView=findViewById(R.id.etdob);
        genderSpinner=findViewById(R.id.spingender);
        languageSpinner=findViewById(R.id.spinlanguage);
        childrenSpinner=findViewById(R.id.spinchild);
        maritalStatusSpinner=findViewById(R.id.spinmstatus);

        dobView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1111 is the one id onCreateDialog answers with the date picker;
                // Activity.showDialog creates that dialog once and reuses it later.
                showDialog(1111);
            }
        });

        List<String> genderList = new ArrayList<>();
        List<String> languageList = new ArrayList<>();
        List<String> haveChildrenList = new ArrayList<>();
        List<String> maritalStatusList = new ArrayList<>();

        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Fires for the selection made in populateSpinners as well as for user picks, so
                // gender ends up as the spinner's current text.
                gender = genderSpinner.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                motherTongue = languageSpinner.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        childrenSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                haveChildren = childrenSpinner.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        maritalStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                maritalStatus = maritalStatusSpinner.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        heightView=findViewById(R.id.etheight);
        weightView=findViewById(R.id.etweight);

        bodyTypeSpinner=findViewById(R.id.spinbody);
        complexionSpinner=findViewById(R.id.spincomplex);
        specialCasesSpinner=findViewById(R.id.spinsplcase);
        bloodGroupSpinner=findViewById(R.id.spinbgrp);
        profileForSpinner=findViewById(R.id.spinprofilefor);

        List<String> bodyTypeList = new ArrayList<>();
        List<String> complexionList = new ArrayList<>();
        List<String> bloodGroupList = new ArrayList<>();
        List<String> specialCasesList = new ArrayList<>();
        List<String> profileForList = new ArrayList<>();

        bodyTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                bodyType = bodyTypeSpinner.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        complexionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                complexion = complexionSpinner.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        specialCasesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                specialCases = specialCasesSpinner.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        bloodGroupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                bloodGroup = bloodGroupSpinner.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        profileForSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                profileFor = profileForSpinner.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        religionSpinner=findViewById(R.id.spinrelegion);
        casteSpinner=findViewById(R.id.spincaste);

        List<String> religionList = new ArrayList<>();
        List<String> casteList = new ArrayList<>();

        religionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                religion = religionSpinner.getSelectedItem().toString();
                // Each religion change reloads the caste list; the caste field keeps its old text
                // until the new list's selection fires the caste listener.
                loadCastes(religion);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        casteSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                caste = casteSpinner.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        gothraSpinner=findViewById(R.id.spingothram);
        signSpinner=findViewById(R.id.spinsign);
        starSpinner=findViewById(R.id.spinstar);

        List<String> gothraList = new ArrayList<>();
        List<String> signList = new ArrayList<>();
        List<String> starList = new ArrayList<>();

        gothraSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                gothra = gothraSpinner.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        signSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                sign = signSpinner.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        starSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                star = starSpinner.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        smokingSpinner=findViewById(R.id.spinsmoke);
        drinkingSpinner=findViewById(R.id.spindrink);
        dietSpinner=findViewById(R.id.spindiet);

        List<String> smokingAndDrinkingList = new ArrayList<>();
        List<String> drinkingList = new ArrayList<>();
        List<String> dietList = new ArrayList<>();

        smokingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                smoking = smokingSpinner.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        drinkingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                drinking = drinkingSpinner.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        dietSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                diet = dietSpinner.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        educationSpinner=findViewById(R.id.spinedu);
        professionSpinner=findViewById(R.id.spinprof);
        incomeSpinner=findViewById(R.id.spinincome);

        List<String> educationList = new ArrayList<>();
        List<String> professionList = new ArrayList<>();
        List<String> incomeList = new ArrayList<>();

        educationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                education = educationSpinner.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        professionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                profession = professionSpinner.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        incomeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                income = incomeSpinner.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        fatherProfessionView=findViewById(R.id.etfatherprof);
        motherProfessionView=findViewById(R.id.etmotherprof);
        brotherMarriedView=findViewById(R.id.etnumbromarried);
        brotherUnmarriedView=findViewById(R.id.etnumbrounmarried);
        sisterMarriedView=findViewById(R.id.etnumsismarried);
        sisterUnmarriedView=findViewById(R.id.etnumsisunmarried);
        familyValueSpinner=findViewById(R.id.spinfamilyvalue);
        familyStatusSpinner=findViewById(R.id.spinfamilystatus);

        List<String> familyValueList = new ArrayList<>();
        List<String> familyStatusList = new ArrayList<>();

        familyValueSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                familyValue = familyValueSpinner.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        familyStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                familyStatus = familyStatusSpinner.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        fatherNameView=findViewById(R.id.etfathername);
        motherNameView=findViewById(R.id.etmothername);
        addressView=findViewById(R.id.etaddress);
        phoneCodeView=findViewById(R.id.etcode);
        phoneView=findViewById(R.id.etlandline);
        mobileView=findViewById(R.id.etmobile);

        countryCodeSpinner=findViewById(R.id.spincode);
        countrySpinner=findViewById(R.id.spincountry);
        stateSpinner=findViewById(R.id.spinstate);
        citySpinner2=findViewById(R.id.spincity);

        List<String> countryCodelist = new ArrayList<>();
        List<String> countryList = new ArrayList<>();
        List<String> stateList = new ArrayList<>();
        List<String> cityList=new ArrayList<>();

        countryCodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Holds the spinner text including its plus sign; saveProfile strips the plus when
                // sending.
                countryCode = countryCodeSpinner.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                country = countrySpinner.getSelectedItem().toString();
                // Each country selection starts the country, then state, then city lookup cascade.
                loadStates(country);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                state = stateSpinner.getSelectedItem().toString();
                // Each state selection reloads the cities for that state.
                loadCities(state);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        citySpinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                city = citySpinner2.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Every view must be found by this point, because populateFields writes into the text
        // views and populateSpinners sets an adapter on each spinner.
        populateFields();
        populateSpinners();

        saveButton=findViewById(R.id.save);
        // Saving is the only path that copies the edited text back into the fields and sends the
        // update.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connectivity check runs at click time; without a network no request is made
                // and nothing is copied from the views.
                if (!ConnectivityReceiver.isNetworkConnected()){
                    Toast.makeText(getApplicationContext(),"Network Error", Toast.LENGTH_SHORT).show();
                }else {
                    saveProfile();
                }
            }
        });

        // Valid only after setSupportActionBar above. The up arrow this enables is handled in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Edit Profile");
    }

    /**
     * Dismisses a progress dialog that may still be showing and cancels this activity's pending
     * requests before the superclass tears down. A cancelled Volley request delivers no response,
     * so none of the listeners touch views afterwards.
     */
    @Override
    protected void onDestroy() {
        if (progressDialog != null)
            progressDialog.dismiss();
        // cancelAll matches requests by tag, using this activity as the tag object.
        AppController.getInstance().getRequestQueue().cancelAll(this);
        super.onDestroy();
    }

    /**
     * Builds the dialog for id 1111, the only id this activity requests; any other id returns
     * null.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        switch (id){
            case 1111:
                // Seeded with selectedYear, selectedMonth and selectedDay, which are still zero if
                // no date has been picked yet.
                return new DatePickerDialog(this,dateSetListener,selectedYear,selectedMonth,selectedDay);
        }
        return null;
    }

    /**
     * No menu resource is inflated, so the menu holds only what the superclass supplies.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The up button opens Matrimony_profile the same way back does, and every item, handled or
     * not, reports true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // android.R.id.home is the id of the up arrow enabled in onCreate.
        if (item.getItemId()==android.R.id.home) {
            Intent intent = new Intent(getApplicationContext(), Matrimony_profile.class);
            startActivityForResult(intent, 0);
        }
        return true;
    }
}
