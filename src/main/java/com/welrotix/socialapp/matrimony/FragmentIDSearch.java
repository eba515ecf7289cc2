/*
 * Lets the user look up one profile by its ID. Tapping the search button posts the trimmed ID text
 * and the stored user id to the search endpoint, with a cancelable progress dialog shown
 * meanwhile. The raw reply string goes straight to SearchResultActivity without being parsed.
 * onAttach loads userId from the "matrimony" preferences and onViewCreated binds the views that
 * searchProfile reads, so both must run before a search; onDestroy closes the dialog and cancels
 * requests still queued with this fragment.
 */
package com.welrotix.socialapp.matrimony;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.welrotix.socialapp.R;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;
import com.welrotix.socialapp.utils.AppController;

public class FragmentIDSearch extends Fragment
{
    SharedPreferences preferences;
    ProgressDialog progressDialog;
    /**
     * Loaded in onAttach; holds "Not Available" when no user id has been stored, and is sent
     * unchanged.
     */
    String userId;
    Button searchButton;
    EditText profileIdInput;

    public void searchProfile()
    {
        // The last argument makes the dialog cancelable; cancelling it only hides it, and the
        // request keeps running.
        progressDialog = ProgressDialog.show(getActivity(), "Please wait...", "Fetching...", false, true);

        Request<String> stringRequest = new StringRequest(Request.Method.POST,"https://api.example/demo/multi-religion/restapi/searchby_id.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Intent intent = new Intent(getActivity(), SearchResultActivity.class);
                // The whole body is passed unparsed under the "resp" key, so SearchResultActivity
                // alone decides how to read it.
                intent.putExtra("resp", response);
                startActivity(intent);
            }
        },

            new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    String message = null;
                    // Network, auth, no-connection and timeout failures all show the same
                    // connectivity message, parse errors get their own, and any other failure,
                    // such as an HTTP error status, reads as "No Data Found".
                    if (error instanceof NetworkError) {
                        message = "Cannot connect to Internet...Please check your connection!";
                    } else if (error instanceof AuthFailureError) {
                        message = "Cannot connect to Internet...Please check your connection!";
                    } else if (error instanceof NoConnectionError) {
                        message = "Cannot connect to Internet...Please check your connection!";
                    } else if (error instanceof TimeoutError) {
                        message = "Cannot connect to Internet...Please check your connection!";
                    } else if (error instanceof ParseError) {
                        message = "Parsing error! Please try again after some time!!";
                    } else {
                        message = "No Data Found";
                    }
                    progressDialog.dismiss();
                    Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                }
            }
        ) {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("profileid",profileIdInput.getText().toString().trim());
                params.put("userid", userId);
                return params;
            }
        };

        // With caching off, every search reaches the server, even for an ID already searched.
        stringRequest.setShouldCache(false);
        // Passing this fragment here is what lets onDestroy cancel the request with the same
        // object.
        AppController.getInstance().addToRequestQueue(stringRequest, this);
    }

    @Override
    public void onDestroy() {
        if (progressDialog != null)
            progressDialog.dismiss();
        AppController.getInstance().getRequestQueue().cancelAll(this);
        super.onDestroy();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.search_by_id, container, false);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        preferences = getActivity().getSharedPreferences("matrimony", Context.MODE_PRIVATE);
        preferences.getString("gender", "Not Available");
        // Read once per attach, so a user id saved later is not seen until the fragment is
        // attached again.
        userId = preferences.getString("userid", "Not Available");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchButton = (Button) view.findViewById(R.id.search);
        profileIdInput = (EditText) view.findViewById(R.id.etpid);
        // Each tap queues its own request and stores a new dialog in progressDialog.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchProfile();
            }
        });
    }


}
