/*
 * Loads the signed-in user's partner preferences from a backend, shows them in thirteen spinners
 * and posts the edited values back. onCreate looks up the spinners and gives each a listener that
 * copies its selection into a matching String field, then calls fetchPreferences. The reply goes
 * through parsePreferences into those fields and then to populateSpinners, which fills each
 * spinner and preselects the stored value. The String fields are the shared state: the server
 * reply writes them, the spinner listeners overwrite them, and savePreferences reads them as the
 * POST body. Both requests send the user id read from the "matrimony" SharedPreferences.
 */
package com.welrotix.socialapp.matrimony;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.welrotix.socialapp.R;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.welrotix.socialapp.utils.AppController;
import com.welrotix.socialapp.receiver.ConnectivityReceiver;

/**
 * Nothing is kept across recreation: each onCreate starts with null fields and fetches from the
 * server again.
 */
public class PreferencesActivity extends AppCompatActivity{

    /**
     * Each spinner gets one listener in onCreate that copies its selected text into the String
     * field of the same meaning; the age pair and the smoking/drinking pair share adapters.
     */
    Spinner spinnerAgeFrom,spinnerAgeTo,spinnerGender,spinnerChildren,spinnerMaritalStatus;
    Spinner spinnerBodyType,spinnerComplexion,spinnerSpecialClass,spinnerSmoking,spinnerDrinking,spinnerDiet;
    Spinner spinnerEducation,spinnerProfession;
    Button saveButton;
    /**
     * Null until parsePreferences fills them from the reply, then overwritten by spinner
     * selections, and read by savePreferences' getParams when the request body is built.
     */
    String userId,fromAge,toAge,gender,children,maritalStatus;
    String bodyType,complexion,specialClass,smoking,drinking,diet,education,profession;
    /**
     * Holds only the latest dialog; fetchPreferences and savePreferences each replace it, and the
     * response listeners and onDestroy dismiss whatever it holds at that moment.
     */
    ProgressDialog progressDialog;

    /**
     * Posts the user id and passes the raw reply to parsePreferences; on an error only the error
     * text is shown, so populateSpinners never runs and the spinners stay without adapters.
     */
    public void fetchPreferences(){
        // The last argument makes the dialog cancelable, so the user can close it while the
        // request keeps going.
        progressDialog = ProgressDialog.show(this, "Please wait...", "Fetching...", false, true);
        String url="https://backend.example/demo/multi-religion/restapi/view_preference.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        parsePreferences(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext()
                                ,error.toString(), Toast.LENGTH_LONG).show();

                    }
                }){

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // userId is the default "Not Available" when SharedPreferences had no "userid",
                // and it is sent unchanged.
                params.put("userid",userId);

                return params;
            }

        };
        // Add the request to the RequestQueue.
        AppController.getInstance().addToRequestQueue(stringRequest, this);
    }

    /**
     * Builds an adapter per spinner and preselects the entry equal to the current field via
     * ArrayAdapter.getPosition, which matches with equals and returns -1 when the value is absent
     * or null. Setting these selections makes the listeners from onCreate fire, so the fields end
     * up holding exactly what the spinners show.
     */
    public void populateSpinners(){
        SharedPreferences pref= getSharedPreferences("matrimony", MODE_PRIVATE);
        // The education and profession option lists are read as comma-joined strings; a missing
        // key gives the single option "Not Available".
        String edu=pref.getString("education", "Not Available");
        String prof=pref.getString("profession", "Not Available");

        List<String> listage= new ArrayList<String>();
        listage.add("Select");
        // Ages 18 through 59 (60 is excluded) follow "Select" at index 0, so age a sits at index a
        // - 17; a fromAge of "25" selects index 8.
        for(int i = 18; i < 60; i++) {
            listage.add(String.valueOf(i));
        }
        // One age adapter is shared by the "from" and "to" spinners
        ArrayAdapter<String> adapterAge = new ArrayAdapter<String>(this, R.layout.spinner_layout, listage);
        adapterAge.setDropDownViewResource(R.layout.spinner_layout);

        spinnerAgeFrom.setAdapter(adapterAge);
        spinnerAgeTo.setAdapter(adapterAge);

        // A server age outside 18 to 59 has no entry, so getPosition returns -1.
        spinnerAgeFrom.setSelection(adapterAge.getPosition(fromAge));
        spinnerAgeTo.setSelection(adapterAge.getPosition(toAge));

        List<String> listgender= new ArrayList<String>();
        listgender.add("Select");
        listgender.add("Male");
        listgender.add("Female");
        listgender.add("Others");
        ArrayAdapter<String> adaptergender = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, listgender);
        adaptergender.setDropDownViewResource(R.layout.simple_spinner_item);
        spinnerGender.setAdapter(adaptergender);
        // Matching is case-sensitive: a stored "male" does not find "Male".
        spinnerGender.setSelection(adaptergender.getPosition(gender));

        List<String> listmstatus= new ArrayList<String>();
        listmstatus.add("Select");
        listmstatus.add("Unmarried");
        listmstatus.add("Divorced");
        listmstatus.add("Widowed");
        listmstatus.add("Awaitng Divorce");
        ArrayAdapter<String> adaptermstatus = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, listmstatus);
        adaptermstatus.setDropDownViewResource(R.layout.simple_spinner_item);
        spinnerMaritalStatus.setAdapter(adaptermstatus);
        spinnerMaritalStatus.setSelection(adaptermstatus.getPosition(maritalStatus));

        List<String> listchild= new ArrayList<String>();
        listchild.add("Select");
        listchild.add("Doesn't matter");
        listchild.add("No");
        listchild.add("Yes");
        listchild.add("Living together");
        // The trailing space is part of the option, so a stored value without it is not
        // preselected, and choosing it posts the text with the space.
        listchild.add("Not living together ");
        ArrayAdapter<String> adapterchild = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, listchild);
        adapterchild.setDropDownViewResource(R.layout.simple_spinner_item);
        spinnerChildren.setAdapter(adapterchild);
        spinnerChildren.setSelection(adapterchild.getPosition(children));

        List<String> listbody= new ArrayList<String>();
        listbody.add("Select");
        listbody.add("Slim");
        listbody.add("Average");
        listbody.add("Athletic");
        listbody.add("Heavy");
        ArrayAdapter<String> adapterbody = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, listbody);
        adapterbody.setDropDownViewResource(R.layout.simple_spinner_item);
        spinnerBodyType.setAdapter(adapterbody);
        spinnerBodyType.setSelection(adapterbody.getPosition(bodyType));

        List<String> listcomplex= new ArrayList<String>();
        listcomplex.add("Select");
        listcomplex.add("Very Fair");
        listcomplex.add("Fair");
        listcomplex.add("Wheatish");
        listcomplex.add("Wheatish brown");
        listcomplex.add("Dark");
        ArrayAdapter<String> adaptercomplex = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, listcomplex);
        adaptercomplex.setDropDownViewResource(R.layout.simple_spinner_item);
        spinnerComplexion.setAdapter(adaptercomplex);
        spinnerComplexion.setSelection(adaptercomplex.getPosition(complexion));

        List<String> listsplc= new ArrayList<String>();
        listsplc.add("Select");
        listsplc.add("None");
        listsplc.add("Physically challenged from birth");
        listsplc.add("Physically challenged due to accident");
        listsplc.add("Mentally challenged from birth");
        listsplc.add("Mentally challenged due to accident");
        listsplc.add("Physical abnormality affecting only looks");
        listsplc.add("Physical abnormality affecting bodily functions");
        listsplc.add("Physically and Mentally challenged");
        listsplc.add("HIV Positive");
        ArrayAdapter<String> adaptersplc = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, listsplc);
        adaptersplc.setDropDownViewResource(R.layout.simple_spinner_item);
        spinnerSpecialClass.setAdapter(adaptersplc);
        spinnerSpecialClass.setSelection(adaptersplc.getPosition(specialClass));

        List<String> listlovesmk= new ArrayList<String>();
        listlovesmk.add("Select");
        listlovesmk.add("Yes");
        listlovesmk.add("No");
        listlovesmk.add("Occasionally");

        // One Yes/No/Occasionally adapter backs both smoking and drinking, so both spinners show
        // the same list object.
        ArrayAdapter<String> adaptersmk = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, listlovesmk);
        adaptersmk.setDropDownViewResource(R.layout.simple_spinner_item);
        spinnerSmoking.setAdapter(adaptersmk);
        spinnerSmoking.setSelection(adaptersmk.getPosition(smoking));

        spinnerDrinking.setAdapter(adaptersmk);
        // drinking is looked up in the shared list, so it is preselected only if it is Select,
        // Yes, No or Occasionally.
        spinnerDrinking.setSelection(adaptersmk.getPosition(drinking));

        List<String> listdiet= new ArrayList<String>();
        listdiet.add("Select");
        listdiet.add("Jain");
        listdiet.add("Veg");
        listdiet.add("Non-Veg");
        listdiet.add("Eggetarian");
        ArrayAdapter<String> adapterdiet = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, listdiet);
        adapterdiet.setDropDownViewResource(R.layout.simple_spinner_item);
        spinnerDiet.setAdapter(adapterdiet);
        spinnerDiet.setSelection(adapterdiet.getPosition(diet));

        ArrayList<String> listedudata= new ArrayList<String>();

        // split(",") keeps surrounding spaces, so "BA, MA" gives the options "BA" and " MA"; no
        // "Select" placeholder is added to this list.
        String[] eduarraydata=edu.split(",");

        ArrayAdapter<String> adapteredu = new ArrayAdapter<String>(this,
                R.layout.support_simple_spinner_dropdown_item, Arrays.asList(eduarraydata));
        adapteredu.setDropDownViewResource(R.layout.simple_spinner_item);
        spinnerEducation.setAdapter(adapteredu);
        // The server's education value must equal one split entry exactly, spaces included, to be
        // preselected.
        spinnerEducation.setSelection(adapteredu.getPosition(education));

        ArrayList<String> listprofdata= new ArrayList<String>();

        // Same splitting rule as education: entries are not trimmed and no placeholder is added.
        String[] profarraydata=prof.split(",");

        ArrayAdapter<String> adapterprof = new ArrayAdapter<String>(this,
                R.layout.support_simple_spinner_dropdown_item, Arrays.asList(profarraydata));
        adapterprof.setDropDownViewResource(R.layout.simple_spinner_item);
        spinnerProfession.setAdapter(adapterprof);
        spinnerProfession.setSelection(adapterprof.getPosition(profession));

    }

    /**
     * Reads only the first object of the "result" array. Keys are read in order, so a missing key
     * throws there and leaves that field and every later one as they were. populateSpinners runs
     * after the try block on success and failure alike, so the spinners are filled whenever a
     * reply arrives.
     */
    public void parsePreferences(String strJson){
        try {

            JSONObject jsonObject = new JSONObject(strJson);

            final JSONArray categoryArray = jsonObject.getJSONArray("result");
            // An empty "result" array makes getJSONObject(0) throw, which lands in the catch.
            jsonObject = categoryArray.getJSONObject(0);
            fromAge=jsonObject.getString("from_age");
            toAge=jsonObject.getString("to_age");
            gender=jsonObject.getString("gender");
            children=jsonObject.getString("children");
            maritalStatus=jsonObject.getString("marital_status");
            smoking=jsonObject.getString("smoking");
            drinking=jsonObject.getString("drinking");
            diet=jsonObject.getString("diet");
            education=jsonObject.getString("education");
            profession=jsonObject.getString("profession");
            specialClass=jsonObject.getString("special_class");
            // JSON keys are case-sensitive and this one is capitalised; a reply with "complexion"
            // in lower case throws here, leaving bodyType unset as well.
            complexion=jsonObject.getString("Complexion");
            bodyType=jsonObject.getString("body_type");

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),"Unable to load preferences",Toast.LENGTH_LONG).show();
        }
        populateSpinners();

    }

    /**
     * Posts every preference field with the user id and shows the text found at result[0].result
     * in the reply. The values are whatever the spinner listeners last stored, with "" for an age
     * left at "Select".
     */
    public void savePreferences(){
        progressDialog = ProgressDialog.show(this, "Please wait...", "Fetching...", false, true);
        String url="https://backend.example/demo/multi-religion/restapi/edit_preference.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            String strJson=response;
                            JSONObject jsonObject = new JSONObject(strJson);
                            final JSONArray categoryArray = jsonObject.getJSONArray("result");
                            // The reply uses "result" twice: an array at the top and a message
                            // string inside its first element.
                            jsonObject = categoryArray.getJSONObject(0);

                            Toast.makeText(getApplicationContext(),jsonObject.getString("result"),Toast.LENGTH_SHORT).show();


                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that is not JSON or lacks either "result" key ends here,
                            // after the dialog is already dismissed.
                            Toast.makeText(getApplicationContext(),"Unable to save preferences",Toast.LENGTH_LONG).show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext()
                                ,error.toString(), Toast.LENGTH_LONG).show();

                    }
                }){

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Keys match those parsePreferences reads, including the capitalised "Complexion".
                params.put("userid",userId);
                params.put("from_age",fromAge);
                params.put("to_age",toAge);
                params.put("body_type",bodyType);
                params.put("Complexion",complexion);
                params.put("marital_status",maritalStatus);
                params.put("smoking",smoking);
                params.put("drinking",drinking);
                params.put("diet",diet);
                params.put("education",education);
                params.put("profession",profession);
                params.put("gender",gender);
                params.put("children",children);
                params.put("special_class",specialClass);

                return params;
            }

        };
        // Add the request to the RequestQueue.
        AppController.getInstance().addToRequestQueue(stringRequest, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null)
            progressDialog.dismiss();
        AppController.getInstance().getRequestQueue().cancelAll(this);
    }

    @Override
    public void onBackPressed(){
        Intent intent = new Intent(getApplicationContext(),MatrimonyHomeActivity.class);
        startActivityForResult(intent,0);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference);
        Toolbar toolbar = (Toolbar) findViewById(R.id.profile_toolbar);
        setSupportActionBar(toolbar);
        SharedPreferences pref= getSharedPreferences("matrimony", MODE_PRIVATE);
        // A missing key falls back to "Not Available", which both requests then post as userid.
        userId=pref.getString("userid", "Not Available");

        spinnerAgeFrom=(Spinner) findViewById(R.id.spinagefrom);
        spinnerAgeTo=(Spinner) findViewById(R.id.spinageto);
        spinnerGender=(Spinner) findViewById(R.id.spingender);
        spinnerChildren=(Spinner) findViewById(R.id.spinchild);
        spinnerMaritalStatus=(Spinner) findViewById(R.id.spinmstatus);

        List<String> listage= new ArrayList<String>();
        List<String> listbody= new ArrayList<String>();
        List<String> listcomplex= new ArrayList<String>();

        spinnerAgeFrom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                @Override
                                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                                    // Spinners report their initial selection too, so
                                                    // this runs once after populateSpinners without any
                                                    // user input.
                                                    fromAge=spinnerAgeFrom.getSelectedItem().toString();
                                                    // The placeholder is stored as "" so the server
                                                    // receives an empty age rather than the word
                                                    // "Select".
                                                    if (fromAge.equalsIgnoreCase("Select"))
                                                        fromAge = "";
                                                }

                                                @Override
                                                public void onNothingSelected(AdapterView<?> adapterView) {

                                                }
                                            }
        );

        spinnerAgeTo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                @Override
                                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                                    toAge=spinnerAgeTo.getSelectedItem().toString();
                                                    if (toAge.equalsIgnoreCase("Select"))
                                                        toAge = "";
                                                }

                                                @Override
                                                public void onNothingSelected(AdapterView<?> adapterView) {

                                                }
                                            }
        );

        spinnerGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                   @Override
                                                   public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                                        // Unlike the age spinners, this and every listener
                                                        // below store "Select" literally, so saving an
                                                        // untouched spinner posts the text "Select".
                                                        gender=spinnerGender.getSelectedItem().toString();
                                                   }

                                                   @Override
                                                   public void onNothingSelected(AdapterView<?> adapterView) {

                                                   }
                                               }
        );

        spinnerChildren.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                  @Override
                                                   public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                                      children=spinnerChildren.getSelectedItem().toString();
                                                   }

                                                   @Override
                                                   public void onNothingSelected(AdapterView<?> adapterView) {

                                                   }
                                               }
        );

        spinnerMaritalStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                  @Override
                                                   public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                                      maritalStatus=spinnerMaritalStatus.getSelectedItem().toString();
                                                   }

                                                   @Override
                                                   public void onNothingSelected(AdapterView<?> adapterView) {

                                                   }
                                               }
        );

        // Spinners are looked up in groups just before their listeners are attached; every one
        // must exist before fetchPreferences, since populateSpinners uses them all.
        spinnerBodyType=(Spinner) findViewById(R.id.spinbody);
        spinnerComplexion=(Spinner) findViewById(R.id.spincomplex);
        spinnerSpecialClass=(Spinner) findViewById(R.id.spinsplcase);

        spinnerBodyType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                        @Override
                                                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                                            bodyType=spinnerBodyType.getSelectedItem().toString();
                                                        }

                                                        @Override
                                                        public void onNothingSelected(AdapterView<?> adapterView) {

                                                        }
                                                    }
        );

        spinnerComplexion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                      @Override
                                                      public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                                           complexion=spinnerComplexion.getSelectedItem().toString();
                                                      }

                                                      @Override
                                                      public void onNothingSelected(AdapterView<?> adapterView) {

                                                      }
                                                  }
        );

        spinnerSpecialClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                        @Override
                                                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                                            specialClass=spinnerSpecialClass.getSelectedItem().toString();
                                                        }

                                                        @Override
                                                        public void onNothingSelected(AdapterView<?> adapterView) {

                                                        }
                                                    }
        );

        List<String> listsplc= new ArrayList<String>();

        spinnerSmoking=(Spinner) findViewById(R.id.spinsmoke);
        spinnerDrinking=(Spinner) findViewById(R.id.spindrink);
        spinnerDiet=(Spinner) findViewById(R.id.spindiet);

        List<String> listlovesmk= new ArrayList<String>();

        List<String> listdiet= new ArrayList<String>();

        spinnerSmoking.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                          @Override
                                                          public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                                            smoking=spinnerSmoking.getSelectedItem().toString();
                                                          }

                                                          @Override
                                                          public void onNothingSelected(AdapterView<?> adapterView) {

                                                          }
                                                      }
        );

        spinnerDrinking.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                       @Override
                                                       public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                                           drinking=spinnerDrinking.getSelectedItem().toString();
                                                       }

                                                       @Override
                                                       public void onNothingSelected(AdapterView<?> adapterView) {

                                                       }
                                                   }
        );


        spinnerDiet.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                      @Override
                                                      public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                                          diet=spinnerDiet.getSelectedItem().toString();
                                                      }

                                                      @Override
                                                      public void onNothingSelected(AdapterView<?> adapterView) {

                                                      }
                                                  }
        );

        spinnerEducation=(Spinner) findViewById(R.id.spinedu);
        spinnerProfession=(Spinner) findViewById(R.id.spinprof);

        ArrayList<String> listedudata= new ArrayList<String>();

        ArrayList<String> listprofdata= new ArrayList<String>();

        spinnerEducation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                 @Override
                                                 public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                                     // The option text is stored as shown, a leading
                                                     // space from the split included, so the posted value
                                                     // equals the option exactly.
                                                     education=spinnerEducation.getSelectedItem().toString();
                                                 }

                                                 @Override
                                                 public void onNothingSelected(AdapterView<?> adapterView) {

                                                 }
                                             }
        );

        spinnerProfession.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                   @Override
                                                   public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                                       profession=spinnerProfession.getSelectedItem().toString();
                                                   }

                                                   @Override
                                                   public void onNothingSelected(AdapterView<?> adapterView) {

                                                   }
                                               }
        );



        // The dialog this shows covers the screen until the reply or error arrives, unless the
        // user cancels it.
        fetchPreferences();

        saveButton = (Button) findViewById(R.id.save);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Check network
                boolean isConnected = ConnectivityReceiver.isNetworkConnected();
                // Only saving is gated on connectivity; when offline a toast replaces the request.
                if(!isConnected){
                    Toast.makeText(getApplicationContext(),"Network Error",Toast.LENGTH_SHORT).show();
                }else{
                    //Save preferences
                    savePreferences();
                }
            }
        });
        // The action bar exists because the toolbar was installed with setSupportActionBar above;
        // Up is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Partner Preferences");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch(item.getItemId()){
            case android.R.id.home:{
                Intent intent = new Intent(getApplicationContext(),MatrimonyHomeActivity.class);
                startActivityForResult(intent,0);
                break;
            }
        }
        return true;
    }
}
