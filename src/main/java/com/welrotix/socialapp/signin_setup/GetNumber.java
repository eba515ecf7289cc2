/*
 * Phone-number step of sign-in. onCreate records the registration stage, requests permissions,
 * fills the country spinner and opens the terms dialog; cancelling that dialog closes the screen.
 * Tapping next checks the typed number's length and the network state. sendOtpRequest then POSTs
 * the number, and if the response's "otp" field is anything but "unsuccess" it opens OTP_Verify
 * with that code and the number as extras and finishes this activity. The progress dialog is shown
 * and hidden around the request and dismissed in onDestroy.
 */
package com.welrotix.socialapp.signin_setup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.welrotix.socialapp.R;
import com.welrotix.socialapp.receiver.ConnectivityReceiver;
import com.welrotix.socialapp.utils.AppController;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

import core.app.common.permission.PermissionHelper;
import net.khirr.android.privacypolicy.PrivacyPolicyDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNumber extends AppCompatActivity {

    private Context context;
    private Spinner countrySpinner;
    private ProgressDialog progressDialog;
    private String tag = GetNumber.class.getSimpleName();
    private TextInputEditText phoneInput;
    private ArrayAdapter countryAdapter;
    /**
     * The spinner's only entry; the selected country is not read anywhere in this class.
     */
    private String[] countries = {"INDIA"};
    private AppCompatButton nextButton;


    /**
     * Dismiss the progress dialog
     */
    private void dismissProgress() {
        // hide keeps the dialog so showProgress can show it again, and onDestroy dismisses it for
        // good. It needs progressDialog to have been created in onCreate.
        if (progressDialog.isShowing()) {
            progressDialog.hide();
        }

    }

    /**
     * Send otp request
     */
    private void sendOtpRequest(final String number) {
        showProgress();
        Request request = new StringRequest(Request.Method.POST,
                "https://app.example/fcm/fcm_chat/v1/otpvarification.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(tag, "OTP response received");
                dismissProgress();
                try {
                    // The body must be JSON holding a string "otp". A non-JSON body or a missing
                    // field throws JSONException, and its message is shown as a toast instead of
                    // navigating.
                    JSONObject object = new JSONObject(response);
                    String otp = object.getString("otp");
                    // The code goes to OTP_Verify in the "OTP" extra, where typed input is
                    // compared with it. finish removes this screen, so back does not return here.
                    if (!otp.equals("unsuccess")) {
                        dismissProgress();
                        Intent intent = new Intent(context, OTP_Verify.class);
                        intent.putExtra("OTP", otp);
                        intent.putExtra("number", number);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    } else {
                        Toast.makeText(getApplicationContext(),
                                "Failed to send OTP", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    Toast.makeText(getApplicationContext(),
                            "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgress();
                NetworkResponse response = error.networkResponse;
                // networkResponse is null when no HTTP response arrived, for example on timeout;
                // in that case "null" is logged.
                Log.e(tag, "Error: " + error.getMessage() + ", code: " + response);
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }) {
            /**
             * Request parameters
             * */
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these as the form-encoded body of the POST, holding the single
                // field "mobile".
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", number);
                return params;
            }
        };

        // 60-second socket timeout, with Volley's default retry count and backoff multiplier; each
        // retry lengthens the timeout by that multiplier.
        int socketTimeout = 60 * 1000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Show the progress dialog
     */
    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

    }

    private void showTermsDialog() {
        final PrivacyPolicyDialog dialog = new PrivacyPolicyDialog(this, "https://app.example/terms.html", "https://app.example/privacy.html");
        dialog.addPoliceLine("<B><CENTER>WARNING</CENTER></B>This application uses a unique user identifier for social connection purposes, it is never shared with third-party companies.");
        dialog.addPoliceLine("This application sends error reports, installation and send it to a server of the Sample Co to analyze and process it.");
        dialog.addPoliceLine("This application requires internet access and must collect the following information: Contact No., Contact Lists, Media Files, Camera, GPS .");
        dialog.addPoliceLine("All details about the use of data are available in our Privacy Policies, as well as all Terms of Service links below.");
        // onCancel dismisses the dialog and finishes the activity, so declining ends this sign-in
        // step. onAccept dismisses the dialog only when isChecked is true; otherwise it stays
        // open.
        dialog.setOnClickListener(new PrivacyPolicyDialog.OnClickListener() {
            @Override
            public void onCancel() {
                Log.e("MainActivity", "Policies not accepted");
                dialog.getDialog().dismiss();
                finish();
            }

            @Override
            public void onAccept(boolean isChecked) {
                Log.e("MainActivity", "Policies accepted");
                if (isChecked) {
                    dialog.getDialog().dismiss();
                }
            }
        });
        dialog.setTitleTextColor(Color.parseColor("#222222"));
        dialog.setAcceptButtonColor(ContextCompat.getColor(this, R.color.colorAccent));
        dialog.setTitle("Terms of Service");
        dialog.setTermsOfServiceSubtitle("If you click on {accept}, you acknowledge that it makes the content present and all the content of our {terms}Terms of Service{/terms} and implies that you have read our {privacy}Privacy Policy{privacy}.");
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_number);
        context = this;
        // Writes "GET_NUMBER" as the registration stage through the preference manager each time
        // this screen is created.
        AppController.getInstance().getPrefManager().setRegistrationStage("GET_NUMBER");
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        // Asks for permissions only when hasPermission is false. The answer arrives in
        // onRequestPermissionsResult.
        PermissionHelper permissionHelper = new PermissionHelper(this);
        if (!permissionHelper.hasPermission()) {
            permissionHelper.requestPermission();
        }
        countrySpinner = (Spinner) findViewById(R.id.spin_country);
        phoneInput = (TextInputEditText) findViewById(R.id.mobile_num);
        nextButton = (AppCompatButton) findViewById(R.id.next_btn);
        countryAdapter = new ArrayAdapter(context, R.layout.spin_country, countries);
        countryAdapter.setDropDownViewResource(R.layout.spin_country);
        countrySpinner.setAdapter(countryAdapter);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = phoneInput.getText().toString();
                // && binds tighter than ||, so this rejects anything shorter than 10 characters,
                // empty input included. Input of 10 or more characters passes this line with no
                // other check.
                if (number.isEmpty() && number == "" || number.length() < 10) {
                    Toast.makeText(context, "Invalid number", Toast.LENGTH_SHORT).show();
                } else {
                    // Runs only after the length check passes, so a short number never sends a
                    // request; without a connection, a snackbar is shown instead.
                    if (ConnectivityReceiver.isNetworkConnected()) {
                        sendOtpRequest(number);
                    } else {
                        Snackbar.make(findViewById(android.R.id.content), "Connect to internet!", Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        });
        // Called last in onCreate, after the listeners are set, so the dialog covers the screen
        // each time the activity is created.
        showTermsDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) progressDialog.dismiss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 2 is handled, and only the first grant result is checked. A denial, or
        // an empty result array from an interrupted request, asks again while hasPermission is
        // false, so the prompt repeats until granted.
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("", "permission granted successfully");
                } else {
                    Log.e("", "permission denied");
                    PermissionHelper permissionHelper = new PermissionHelper(this);
                    if (!permissionHelper.hasPermission()) {
                        permissionHelper.requestPermission();
                    }
                }
                break;
        }
    }
}
