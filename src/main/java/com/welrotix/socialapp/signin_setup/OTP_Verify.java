/*
 * OTP step of sign-in. The expected code and the phone number arrive as intent extras. Continue
 * succeeds only when the typed text equals that code exactly; it then saves the stage and number
 * and opens ProfileSetup. A local "otpReceived" broadcast can also fill the input while the screen
 * is resumed. A three-minute OtpCountDownTimer shows the time left and then reveals the resend
 * control. resendOtp POSTs the number again and replaces this activity with a new instance
 * carrying the new code.
 */
package com.welrotix.socialapp.signin_setup;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.welrotix.socialapp.R;
import com.welrotix.socialapp.receiver.SmsReceiver;
import com.welrotix.socialapp.utils.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OTP_Verify extends AppCompatActivity {

    private Context context;
    private ProgressDialog progressDialog;
    private String phoneNumber;
    /**
     * Null when the "OTP" extra is missing; then equals never matches, so every input is rejected.
     */
    private String otpCode;
    private String tag = OTP_Verify.class.getSimpleName();
    private EditText otpInput;
    private TextView countdownTextView;
    private OtpCountDownTimer countDownTimer;
    private TextView resendSmsView;
    private TextView resendSmsButton;
    private TextView wrongNumberText;
    private TextView titleText;
    private AppCompatButton continueButton;


    /**
     * Requests a new OTP for the given number and restarts the verification screen with it
     */
    private void resendOtp(final String phoneNumber) {
        showProgress();
        Request request = new StringRequest(Request.Method.POST,
                "https://app.example/fcm/fcm_chat/v1/otpvarification.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jObj = new JSONObject(response);
                    String otp = jObj.getString("otp");
                    // "unsuccess" keeps this screen and its timer running and only shows a toast.
                    // Network errors show the same toast.
                    if (otp.equals("unsuccess")) {
                        dismissProgress();
                        Toast.makeText(getApplicationContext(),
                                "Slow internet !", Toast.LENGTH_SHORT).show();
                    } else {
                        dismissProgress();
                        // finish comes before startActivity. The old instance's onDestroy cancels
                        // its timer, and the new instance starts a fresh three-minute countdown
                        // with the new code.
                        finish();
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        // restart the OTP_Verify activity with new OTP
                        Intent intent = new Intent(context, OTP_Verify.class);
                        intent.putExtra("OTP", otp);
                        intent.putExtra("number", phoneNumber);
                        startActivity(intent);
                    }

                } catch (JSONException e) {
                    // JSON error
                    dismissProgress();
                    Toast.makeText(getApplicationContext(),
                            "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgress();
                Log.e(tag, "Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        "Slow internet !", Toast.LENGTH_SHORT).show();
            }
        }) {

            /**
             * Request parameters
             * */
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                // Reads the field, not the method parameter. resendOtp is only called with that
                // field, so both hold the same number.
                params.put("mobile", OTP_Verify.this.phoneNumber);
                Log.e(tag, "Posting params: " + params.toString());
                return params;
            }

        };

        //This is for Retrying the posting
        int socketTimeout = 60 * 1000;
        // Same 60-second timeout and default Volley retry settings as the number screen's request.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Dismiss the progress dialog
     */
    private void dismissProgress() {
        // hide keeps the dialog for showProgress to reuse; onDestroy dismisses it.
        if (progressDialog.isShowing()) {
            progressDialog.hide();
        }

    }

    /**
     * Show the progress dialog
     */
    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp__verify);
        context = this;
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        if (getIntent() != null) {
            phoneNumber = getIntent().getStringExtra("number");
            otpCode = getIntent().getStringExtra("OTP");
            // Puts the expected code in SmsReceiver's static lastSender field, where it stays
            // after this activity is gone.
            SmsReceiver.lastSender = otpCode;


        }
        otpInput = (EditText) findViewById(R.id.otp_number);
        continueButton = (AppCompatButton) findViewById(R.id.continue_btn);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = otpInput.getText().toString();
                // Empty input is rejected. Any other mismatch, including extra spaces, gets the
                // same message because the comparison is exact.
                if (number.isEmpty() || number == "") {
                    Toast.makeText(context, "Invalid OTP", Toast.LENGTH_SHORT).show();
                } else {
                    if (number.equals(otpCode)) {
                        // Stage "PROFILESETUP" and the mobile number are written before
                        // navigation; overridePendingTransition(0, 0) then suppresses the
                        // animation.
                        AppController.getInstance().getPrefManager().setRegistrationStage("PROFILESETUP");
                        AppController.getInstance().getPrefManager().setMobileNumber(phoneNumber);
                        finish();
                        overridePendingTransition(0, 0);
                        Intent intent = new Intent(context, ProfileSetup.class);
                        intent.putExtra("number", phoneNumber);
                        startActivity(intent);
                    } else {
                        Toast.makeText(context, "Invalid OTP", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        titleText = (TextView) findViewById(R.id.text1);
        // "+91 " is a fixed prefix; a missing number extra shows as "null".
        titleText.setText("Verify +91 " + phoneNumber);
        wrongNumberText = (TextView) findViewById(R.id.text2);
        wrongNumberText.setText("+91 " + phoneNumber + " Wrong number? ");
        resendSmsButton = (TextView) findViewById(R.id.resend_sms);
        resendSmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendOtp(phoneNumber);
            }
        });
        resendSmsView = (TextView) findViewById(R.id.resend_smsview);
        countdownTextView = (TextView) findViewById(R.id.countdown_timer);
        final TextView termsView = (TextView) findViewById(R.id.terms_services);
        // 1000 * 60 * 3 = 180000 ms in total, with a tick every 1000 ms. Only onFinish makes the
        // resend button visible.
        countDownTimer = new OtpCountDownTimer(1000 * 60 * 3, 1000);
        countDownTimer.start();
    }

    /** The code SmsReceiver read from the OTP SMS, while this screen is in front. */
    private final BroadcastReceiver otpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Fills the input from the "otp" extra; a missing extra gives null, which TextView
            // shows as empty text.
            otpInput.setText(intent.getStringExtra("otp"));
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause, so a broadcast sent while the screen is
        // paused is lost, not queued.
        LocalBroadcastManager.getInstance(this).registerReceiver(otpReceiver, new IntentFilter("otpReceived"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(otpReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) progressDialog.dismiss();
        // Cancelling stops ticks that would keep writing to this destroyed instance's views, which
        // matters when resendOtp replaces it.
        if (countDownTimer != null) countDownTimer.cancel();
    }

    /**
     * Class to show timmer for OTp timeout before resending otp sms
     */
    public class OtpCountDownTimer extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public OtpCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
            // Example: l = 125000 gives 125000 / 60000 = 2 minutes and 125 % 60 = 5 seconds, shown
            // as "02:05". The % 60 on minutes never changes a value under one hour.
            int minutes = (int) ((l / (60 * 1000)) % 60);
            int seconds = (int) (l / 1000) % 60;
            countdownTextView.setText(String.format("%02d", minutes) + ":" + String.format("%02d", seconds));

        }

        @Override
        public void onFinish() {
            // The last tick can come with more than zero seconds left, so onFinish writes "00:00"
            // itself before swapping the countdown text for the resend button.
            countdownTextView.setText(String.format("%02d", 0) + ":" + String.format("%02d", 0));
            resendSmsView.setVisibility(View.GONE);
            resendSmsButton.setVisibility(View.VISIBLE);
        }
    }

}
