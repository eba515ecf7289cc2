/*
 * Lets the user write a text-only post and send it in one form POST when the fragment's
 * options-menu item is tapped. onCreateView reads the isPublicComplaint argument, takes over the
 * host activity's toolbar and fills the visibility spinner. onOptionsItemSelected checks
 * connectivity and a non-empty text before calling submitPost. submitPost shows a fresh progress
 * dialog and posts the caption with the spinner index and fixed "0" coordinates. When the reply's
 * error flag is false, the server message is shown and the screen is left through onBackPressed;
 * otherwise the user stays on the form.
 */
package com.welrotix.socialapp.main_package.timeline.add_post;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.welrotix.socialapp.R;
import com.welrotix.socialapp.receiver.ConnectivityReceiver;
import com.welrotix.socialapp.utils.AppController;
import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class PostasTextFragment extends Fragment {


private Context context;
private View rootView;
private Toolbar toolbar;
private ProgressDialog progressDialog;

private int publicComplaint;
/**
 * These stay "0" in this class and are sent as the post's coordinates.
 */
private String longitude = "0", latitude = "0";
    Spinner prioritySpinner;
    /**
     * The selected index, not the label, is sent as "post_cat".
     */
    String[] visibilityOptions = {
            "Public",
            "My friends",
            "Only me"
    };



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    public PostasTextFragment() {
        // Required empty public constructor
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the upload item even when nothing was sent (offline or empty text).
        // Returning false for other items lets the host handle them.
        if (item.getItemId() == R.id.upload_textaspost) {
            if (!ConnectivityReceiver.isNetworkConnected()) {
                Snackbar.make(rootView, " Please connect to internet", Snackbar
                        .LENGTH_SHORT).show();
            } else {

                EditText caption_poste = rootView.findViewById(R.id.post_textcaption);
                String txt = caption_poste.getText().toString();
                if (txt.isEmpty()) {
                    caption_poste.setError("Write something");
                } else {
                    submitPost(txt, AppController.getInstance().getPrefManager().getUser().getId(),context);
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops items added by the host or earlier fragments, so only this
        // fragment's upload item is shown.
        menu.clear();
        inflater.inflate(R.menu.postastextfragment_menu,menu);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never invoked for
        // this fragment.
        setHasOptionsMenu(true );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            publicComplaint = bundle.getInt("isPublicComplaint");
        } else {
            publicComplaint = 0;
        }
        rootView = inflater.inflate(R.layout.fragment_postas_text, container, false);
        context=container.getContext();
// Toolbar settings  ----------------------------------------------------
        ((AddNew_updates) getActivity()).getSupportActionBar()
                .setTitle("Add Text Post");
        toolbar =  getActivity().findViewById(R.id.a_new_post_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbar.setNavigationIcon(null);
                getActivity().onBackPressed();
            }
        });

        prioritySpinner = rootView.findViewById(R.id.postPriority);

        ArrayAdapter <String > spinAdapter = new ArrayAdapter<>(container.getContext(), R.layout.spin_postshare_type, visibilityOptions);

        spinAdapter.setDropDownViewResource(R.layout.spin_postshare_type);

        prioritySpinner.setAdapter(spinAdapter);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The back icon is cleared only if a dialog exists, which means only after at least one
        // submitPost call.
        if (progressDialog != null) {
            progressDialog.dismiss();
            toolbar.setNavigationIcon(null);
        }
    }

    /**
     * The context parameter shadows the field; the callers pass the container's context.
     */
    private void submitPost(final String caption, final String userId,final Context context) {
        String postIs = "text";

        // A new dialog is created on every call.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        Request<String> postReq = new StringRequest(Request.Method.POST,
                "https://api.example/fcm/fcm_chat/v1/add_post", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("", response.toString());

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // Check for error node in json
                    boolean error = jsonObject.getBoolean("error");

                    // Only a false error flag leaves the screen.
                    hideProgress();
                    if (!error) {
                        String message = jsonObject.getString("message");
                        Toast.makeText(getContext(), "" + message, Toast.LENGTH_LONG).show();
                        if (getActivity() != null) {
                            toolbar.setNavigationIcon(null);
                            getActivity().onBackPressed();
                        }
                    } else {
                        // optString yields an empty message when the server omits "message" on an
                        // error reply.
                        Toast.makeText(getContext(), "" + jsonObject.optString("message"), Toast.LENGTH_LONG).show();
                    }


                } catch (JSONException e) {
                    Log.e("", "json parsing error: " + e.getMessage());
                    hideProgress();
                    Toast.makeText(getContext(), "Some network issue... ", Toast.LENGTH_LONG).show();

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                Log.e("", "Error: " + error.getMessage());
                Toast.makeText(getContext(), "Some network issue...", Toast.LENGTH_SHORT).show();
            }
        }) {



            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("caption", caption);
                params.put("userId", userId);
                params.put("post_type",postIs);
                params.put("post_cat", "" + prioritySpinner.getSelectedItemPosition());
                params.put("userFiles", "No");
                params.put("publiccomplaint", String.valueOf(publicComplaint));
                params.put("latitude", String.valueOf(latitude));
                params.put("longitude", String.valueOf(longitude));
                params.put("emergency", String.valueOf(0));
                params.put("emergencyusers", "");

                Log.e("", "Posting params: " + params.toString());
                return params;
            }

        };

        int socketTimeout = 60000;
        // The first attempt gets 60000 ms. Volley allows one retry and grows its timeout by 60000
        // × 1.0, to 120000 ms, so about three minutes can pass before the error listener runs.
        postReq.setRetryPolicy(new DefaultRetryPolicy(socketTimeout, 1, 1.0F));


        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(postReq);
    }
    /**
     * Dismissing is enough here because submitPost builds a new dialog on each call.
     * progressDialog is always set before any callback can reach this method.
     */
    private void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
