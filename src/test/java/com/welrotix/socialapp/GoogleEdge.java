package com.welrotix.socialapp;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Google's services behind the served clients can't be reached here; the device's part is stood in
 * at the edge (registered in robolectric.properties).
 */
public class GoogleEdge {

    /** Google's instance-id service: hands the app a registration token for this install. */
    @Implements(value = FirebaseInstanceId.class, isInAndroidSdk = false)
    public static class InstanceId {

        private static final String ID = UUID.randomUUID().toString();

        @Implementation
        protected Task<InstanceIdResult> getInstanceId() {
            return Tasks.forResult(new InstanceIdResult() {
                @Override
                public String getId() {
                    return ID;
                }

                @Override
                public String getToken() {
                    return "token-" + ID;
                }
            });
        }
    }

    /** Google Play services, as installed on a phone: available to the app. */
    @Implements(value = GoogleApiAvailability.class, isInAndroidSdk = false)
    public static class PlayServices {

        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    /** Google's topic service: the topics this install is subscribed to. */
    @Implements(value = FirebaseMessaging.class, isInAndroidSdk = false)
    public static class Topics {

        public static final Set<String> subscribed = new LinkedHashSet<>();

        @Implementation
        protected Task<Void> subscribeToTopic(String topic) {
            subscribed.add(topic);
            return Tasks.forResult(null);
        }

        @Implementation
        protected Task<Void> unsubscribeFromTopic(String topic) {
            subscribed.remove(topic);
            return Tasks.forResult(null);
        }
    }
}
