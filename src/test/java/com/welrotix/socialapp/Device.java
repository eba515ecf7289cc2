package com.welrotix.socialapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Test side of the device: the backend stand-in is up, the platform's start-up work that Robolectric
 * leaves out is done (content providers), and activities are started the way the system starts them
 * when the app asks.
 */
public class Device implements AutoCloseable {

    public final Backend backend;
    public final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    public Device() throws Exception {
        // spinners select as the platform's do (after layout), not at once for any position as
        // Robolectric's shadow does by default
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // a fresh app process: no snackbar of an earlier test still waits for its timeout
        java.lang.reflect.Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager")
                .getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
        backend = Backend.start();
        // Robolectric does not create the manifest's content providers
        Robolectric.setupContentProvider(PicassoProvider.class);
        // the user allows what the app asks for (a test may take a permission back)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA,
                android.Manifest.permission.CALL_PHONE, android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.RECEIVE_SMS);
        Gallery.clear();
        GoogleEdge.Topics.subscribed.clear();
        Robolectric.setupContentProvider(Gallery.class, "media");
        // a fresh process: the app's shared chat list starts empty
        com.welrotix.socialapp.main_package.timeline.chat.ChatListCache.chatList.clear();
        PhoneBook.clear();
        Robolectric.setupContentProvider(PhoneBook.class, android.provider.ContactsContract.AUTHORITY);
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        }
    }

    /** A user of the backend on another device (mobile "90000000" + id unless given). */
    public Backend.User user(String name) {
        return user(null, name);
    }

    public Backend.User user(String mobile, String name) {
        Backend.User user = new Backend.User();
        user.id = backend.newId();
        user.mobile = mobile != null ? mobile : "90000000" + user.id;
        user.name = name;
        user.chatTopic = "user_" + user.id;
        backend.users.put(user.id, user);
        return user;
    }

    /** Starts an activity as the launcher does. */
    public <T extends Activity> T launch(Class<T> activity) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), activity);
        return start(activity, intent);
    }

    /** Starts the activity of an explicit intent, as the system does. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T start(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        started.add(controller);
        idle();
        return controller.get();
    }

    /** The user comes back to an activity that another one covered (its controller is paused and resumed). */
    public void backTo(Activity activity) {
        for (ActivityController<? extends Activity> controller : started) {
            if (controller.get() == activity) {
                controller.pause().stop().restart().start().resume();
            }
        }
        idle();
    }

    /** The intent of the next activity the app asked to start, or null. */
    public Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the next activity the app asked for, which must be of the given class. */
    public <T extends Activity> T next(Class<T> expected) {
        Intent intent = nextIntent();
        if (intent == null) {
            throw new AssertionError("no activity was started; expected " + expected.getSimpleName());
        }
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName() + ", expected " + expected.getName());
        }
        return start(expected, intent);
    }

    /**
     * Runs the services the app started, as the system does: an IntentService handles each intent
     * (on the test thread here), then stops. Returns how many were run.
     */
    public int runServices() throws Exception {
        int count = 0;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() == null) {
                continue; // Firebase's own MESSAGING_EVENT for a delivered push: no service of the app's handles it
            }
            @SuppressWarnings("unchecked")
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Service service = Robolectric.buildService(cls, intent).create().get();
            if (service instanceof IntentService) {
                Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service, intent);
            } else {
                service.onStartCommand(intent, 0, 1);
            }
            service.onDestroy();
            count++;
            idle();
        }
        return count;
    }

    /** Google's delivery of the pushes the backend queued for a user (see GooglePush). */
    public void deliverPushes(String userId) throws Exception {
        for (org.json.JSONObject push : backend.takePushes(userId)) {
            GooglePush.deliver(push);
            idle();
        }
    }

    /** Types into the EditText with the id, as the user does. */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps the view with the id. */
    public void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id) + " on " + activity);
        }
        view.performClick();
        idle();
    }

    /** The text of the newest Snackbar shown on the activity, or null. */
    public static String snackbar(Activity activity) {
        List<TextView> shown = new ArrayList<>();
        snackbars(activity.getWindow().getDecorView(), shown);
        return shown.isEmpty() ? null : shown.get(shown.size() - 1).getText().toString();
    }

    private static void snackbars(View view, List<TextView> into) {
        if (view.getId() == com.google.android.material.R.id.snackbar_text) {
            into.add((TextView) view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                snackbars(((android.view.ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    /**
     * Signs a new user up through the app's own screens, from the launcher: SplashActivity,
     * GetNumber (terms accepted), OTP_Verify with the code the backend sent, ProfileSetup, then the
     * push-token registration and SplashActivity again. Returns the screen the app lands on.
     */
    public Activity signUp(String mobile, String name) throws Exception {
        launch(com.welrotix.socialapp.utils.SplashActivity.class);
        idleFor(800);
        Activity getNumber = next(com.welrotix.socialapp.signin_setup.GetNumber.class);
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        type(getNumber, R.id.mobile_num, mobile);
        tap(getNumber, R.id.next_btn);
        waitFor("the OTP", () -> backend.signIn.otps.containsKey(mobile) && getNumber.isFinishing());
        Activity verify = next(com.welrotix.socialapp.signin_setup.OTP_Verify.class);
        type(verify, R.id.otp_number, backend.signIn.otps.get(mobile));
        tap(verify, R.id.continue_btn);
        Activity setup = next(com.welrotix.socialapp.signin_setup.ProfileSetup.class);
        type(setup, R.id.full_name_edit, name);
        tap(setup, R.id.profile_next_btn);
        waitFor("sign-up", setup::isFinishing);
        runServices();
        Backend.User user = backend.userByMobile(mobile);
        waitFor("the push token", () -> !user.fcmToken.isEmpty());
        start(com.welrotix.socialapp.utils.SplashActivity.class, nextIntent());
        idleFor(800);
        Intent landing = nextIntent();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(landing.getComponent().getClassName());
        return start(cls, landing);
    }

    /** Runs what is due on the main looper. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the given time pass on the main looper. */
    public void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper until the app's requests have settled: no new one reaches the backend for 200 ms. */
    public void settle() {
        int seen;
        do {
            seen = backend.log.size();
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            ShadowLooper.idleMainLooper();
        } while (backend.log.size() != seen);
    }

    /** Idles the main looper until the condition holds (network replies arrive there), at most 20 s. */
    public void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    @Override
    public void close() {
        // replies still on their way are dropped, as on a phone switched off, not delivered to the next test
        com.welrotix.socialapp.utils.AppController.getInstance().getRequestQueue().cancelAll(request -> true);
        for (ActivityController<? extends Activity> controller : started) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app
            }
        }
        backend.close();
    }
}
