/*
 * Handles the sent-status broadcast for an outgoing SMS; getResultCode carries the SmsManager
 * outcome. On success, the text and number from the "MESSAGE" and "CONTACT_NUMBER" extras are
 * stored with the current time. A local "get_message" broadcast then announces the new row. The
 * four known failure codes show a toast naming the error, and any other code returns without one.
 */
package com.welrotix.socialapp.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.chat.database.ChatDatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SENTMESSAGE extends BroadcastReceiver {

    /**
     * A new helper is built on each broadcast, since a receiver gets a fresh context each time.
     */
    private ChatDatabaseHelper dbHelper;

    @Override
    public void onReceive(Context context, Intent intent) {

        dbHelper = new ChatDatabaseHelper(context);
        String msg_status = "";
        switch (getResultCode()) {

            case Activity.RESULT_OK:

                msg_status = "SMS sent";

                Date thisDate1 = Calendar.getInstance().getTime();
                SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Uses the same "yyyy-MM-dd HH:mm:ss" form that FcmIntentService.formatMessageTime
                // parses.
                String curTime1 = "" + dateFormat1.format(thisDate1);

                dbHelper.insertCarrierMessage(intent.getStringExtra("MESSAGE"), curTime1,
                        intent.getStringExtra("CONTACT_NUMBER"));

                Intent messageIntent = new Intent();
                messageIntent.setAction("get_message");
                LocalBroadcastManager.getInstance(context).sendBroadcast(messageIntent);

                break;

            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                msg_status = "Generic failure";
                break;

            case SmsManager.RESULT_ERROR_NO_SERVICE:
                msg_status = "No service";
                break;

            case SmsManager.RESULT_ERROR_NULL_PDU:
                msg_status = "Null PDU";
                break;

            case SmsManager.RESULT_ERROR_RADIO_OFF:
                msg_status = "Radio off";
                break;

            // Unlisted result codes end here, so no toast is shown.
            default:
                return;
        }

        Toast.makeText(context, msg_status, Toast.LENGTH_SHORT).show();

    }
}
