/*
 * Watches incoming SMS for a one-time code. Each PDU in the "pdus" extra is decoded. When the
 * sender contains "APPOTP" in any case, the code is cut from the text and sent as a local
 * "otpReceived" broadcast with an "otp" extra. The first sender that does not match ends
 * processing of the remaining PDUs. Any exception is logged and dropped.
 */
package com.welrotix.socialapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class SmsReceiver extends BroadcastReceiver {

    private static final String TAG = SmsReceiver.class.getSimpleName();
    public static String lastSender;

    public SmsReceiver() {
    }

    private String extractOtp(String message) {
        String otp = null;
        // take the 6 characters that follow the first ": "
        int startIndex = message.indexOf(":");

        if (startIndex != -1) {
            // For "Code: 123456 sent", the colon is at 4, so characters 6 to 11 give "123456".
            // Text without a colon returns null.
            otp = message.substring(startIndex + 2, startIndex + 8);
        }
        return otp;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle extras = intent.getExtras();

        if(extras != null) {
            try {
                Object[] pdus = (Object[]) extras.get("pdus");
                for (Object pdu : pdus){
                    SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdu);
                    String phoneNumber = smsMessage.getDisplayOriginatingAddress();
                    String text = smsMessage.getDisplayMessageBody();
                    Log.e(TAG, "Received SMS: " + text + ", Sender: " + phoneNumber);
                    if (!phoneNumber.toLowerCase().contains("APPOTP".toLowerCase())){
                        Log.e(TAG, "SMS is not for our app!");
                        return;
                    }

                    // handed to the open OTP_Verify screen, which puts it into its code field
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("otpReceived").putExtra("otp", extractOtp(text)));
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
            }
        }
    }
}
