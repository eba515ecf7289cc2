/*
 * Reports network changes. Each broadcast reads the active network from the system connectivity
 * service, passes its connected-or-connecting state to the one static listener, and shows a toast.
 * The toast follows the broadcast's no-connectivity extra. When that extra is unset and stored
 * preferences show the contact sync has finished, the user is also announced as online through
 * ChatHelper. isNetworkConnected answers the same question on demand, using the application's base
 * context instead of a broadcast context.
 */
package com.welrotix.socialapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.welrotix.socialapp.main_package.timeline.chat.ChatHelper;
import com.welrotix.socialapp.utils.AppController;

public class ConnectivityReceiver extends BroadcastReceiver {

    public interface ConnectivityListener {
        void onConnectivityChanged(boolean isConnected);
    }

    /**
     * Only one listener is held: assigning replaces any earlier one, and null turns the callback
     * off.
     */
    public static ConnectivityListener listener;

    // constructor
    public ConnectivityReceiver() {}

    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) AppController.getInstance()
                .getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo n = cm.getActiveNetworkInfo();
        return n != null && n.isConnectedOrConnecting();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm =  (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo n = cm.getActiveNetworkInfo();
        boolean isConnected = n != null && n.isConnectedOrConnecting();

        if (listener != null) {
            listener.onConnectivityChanged(isConnected);
        }

        // The extra defaults to false when absent, so a broadcast without it is treated as
        // connected here even if isConnected above was false.
        boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

        if (noConnectivity) {
            Toast.makeText(context, "Internet Connection Lost", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, "Internet Connected", Toast.LENGTH_LONG).show();
            // These are the two preference values FcmIntentService writes after a successful
            // contact-list response.
            if (AppController.getInstance().getPrefManager().getPullFlag().equals("false")
                    && AppController.getInstance().getPrefManager().getSyncState().equals("Refreshcontact")){
                ChatHelper.sayOnlineStatus("Online");
            }
        }
    }
}
