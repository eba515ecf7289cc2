/*
 * Drives the sign-in path under Robolectric. The splash launcher routes by connectivity, stored
 * user and registration stage. The number screen asks for the terms and requests an OTP, and the
 * verify screen checks the code, offers a resend after a timer and forwards to profile setup.
 * Profile setup creates the user with a photo and registers a push token. Each test opens its own
 * Device in try-with-resources, drives screens through it and checks results both in the views and
 * in the fake Backend it exposes.
 */
package com.welrotix.socialapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.android.internal.telephony.GsmAlphabet;
import com.welrotix.socialapp.main_package.timeline.MyTimeline;
import com.welrotix.socialapp.signin_setup.GetNumber;
import com.welrotix.socialapp.signin_setup.OTP_Verify;
import com.welrotix.socialapp.signin_setup.ProfileSetup;
import com.welrotix.socialapp.utils.AppController;
import com.welrotix.socialapp.utils.NoInternetConnection;
import com.welrotix.socialapp.utils.PrefManager;
import com.welrotix.socialapp.utils.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Launches SplashActivity, advances the clock 800 ms and returns the next started activity
     * intent, or null if none was started. Every routing check depends on 800 ms being enough for
     * the splash to decide where to go.
     */
    private static Intent route(Device device) {
        device.launch(SplashActivity.class);
        device.idleFor(800);
        return device.nextIntent();
    }

    @Test
    public void launcherRoutesByConnectionUserAndStage() throws Exception {
        try (Device device = new Device()) {
            PrefManager prefs = AppController.getInstance().getPrefManager();
            // With nothing stored, the launcher sends a new install to GetNumber.
            assertEquals(GetNumber.class.getName(), route(device).getComponent().getClassName());

            // A stored PROFILESETUP stage sends the user to ProfileSetup, and the saved mobile
            // number is passed on as the "number" extra.
            prefs.setRegistrationStage("PROFILESETUP");
            prefs.setMobileNumber("9876543210");
            Intent setup = route(device);
            assertEquals(ProfileSetup.class.getName(), setup.getComponent().getClassName());
            assertEquals("9876543210", setup.getStringExtra("number"));

            // The stage is still PROFILESETUP here, so reaching MyTimeline shows that a stored
            // user takes precedence over the stage.
            prefs.storeUser(new com.app.data.model.UserInfo("7", "Asha", "9876543210", "user_7"));
            assertEquals(MyTimeline.class.getName(), route(device).getComponent().getClassName());

            // The user is still stored, so landing on NoInternetConnection shows that the missing
            // network is checked before anything else.
            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(null);
            assertEquals(NoInternetConnection.class.getName(), route(device).getComponent().getClassName());
        }
    }

    @Test
    public void getNumberRequestsAnOtpForAValidNumber() throws Exception {
        try (Device device = new Device()) {
            // GetNumber shows a terms dialog on start, and the positive button must be pressed
            // before the number field is used.
            GetNumber screen = device.start(GetNumber.class, route(device));
            AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(terms.isShowing());
            terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

            // A five-digit number is rejected with a toast and no screen change.
            Device.type(screen, R.id.mobile_num, "98765");
            device.tap(screen, R.id.next_btn);
            assertEquals("Invalid number", ShadowToast.getTextOfLatestToast());

            Device.type(screen, R.id.mobile_num, "9876543210");
            device.tap(screen, R.id.next_btn);
            // waitFor polls until GetNumber finishes after the valid number. The verify screen
            // must then carry the number and exactly the OTP the fake backend stored for it.
            device.waitFor("OTP_Verify", screen::isFinishing);
            OTP_Verify verify = device.next(OTP_Verify.class);
            assertEquals("9876543210", verify.getIntent().getStringExtra("number"));
            assertEquals(device.backend.signIn.otps.get("9876543210"), verify.getIntent().getStringExtra("OTP"));
        }
    }

    @Test
    public void getNumberRefusesOfflineAndClosesOnDecline() throws Exception {
        try (Device device = new Device()) {
            GetNumber screen = device.start(GetNumber.class, route(device));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // With the active network cleared, the tap must show a snackbar. The empty otps map
            // shows that no OTP request reached the backend.
            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(null);
            Device.type(screen, R.id.mobile_num, "9876543210");
            device.tap(screen, R.id.next_btn);
            assertEquals("Connect to internet!", Device.snackbar(screen));
            assertTrue(device.backend.signIn.otps.isEmpty());

            // a fresh install: the terms are asked again, and declining them closes the screen
            RuntimeEnvironment.getApplication().getSharedPreferences("netKhirrPolicies", Context.MODE_PRIVATE).edit().clear().commit();
            GetNumber again = device.start(GetNumber.class, new Intent(RuntimeEnvironment.getApplication(), GetNumber.class));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            // Idling lets the work queued by the negative click run before isFinishing is checked.
            device.idle();
            assertTrue(again.isFinishing());
        }
    }

    @Test
    public void otpVerifyAcceptsOnlyTheSentCodeAndResends() throws Exception {
        try (Device device = new Device()) {
            // OTP_Verify is started directly with a known code in the "OTP" extra, so a different
            // typed code can be checked for rejection.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), OTP_Verify.class)
                    .putExtra("number", "9876543210").putExtra("OTP", "123456");
            OTP_Verify verify = device.start(OTP_Verify.class, intent);
            Device.type(verify, R.id.otp_number, "654321");
            device.tap(verify, R.id.continue_btn);
            // A wrong code must neither start another screen nor finish this one.
            assertNull(device.nextIntent());
            assertTrue(!verify.isFinishing());

            // The resend link starts hidden. After 3 × 60 × 1000 + 1000 = 181000 ms it must be
            // visible, so its timer is under that span.
            assertEquals(View.GONE, verify.findViewById(R.id.resend_sms).getVisibility());
            device.idleFor(3 * 60 * 1000 + 1000);
            assertEquals(View.VISIBLE, verify.findViewById(R.id.resend_sms).getVisibility());
            // Resend asks for a fresh OTP and relaunches OTP_Verify with the new code, finishing
            // the current instance.
            device.tap(verify, R.id.resend_sms);
            device.waitFor("the new OTP", verify::isFinishing);
            Intent resent = device.nextIntent();
            assertEquals(OTP_Verify.class.getName(), resent.getComponent().getClassName());
            assertEquals(device.backend.signIn.otps.get("9876543210"), resent.getStringExtra("OTP"));

            // Typing the resent code leads to ProfileSetup. It also stores the PROFILESETUP stage
            // and the number, which route reads on the next launch.
            OTP_Verify second = device.start(OTP_Verify.class, resent);
            Device.type(second, R.id.otp_number, resent.getStringExtra("OTP"));
            device.tap(second, R.id.continue_btn);
            Intent setup = device.nextIntent();
            assertEquals(ProfileSetup.class.getName(), setup.getComponent().getClassName());
            assertEquals("9876543210", setup.getStringExtra("number"));
            assertEquals("PROFILESETUP", AppController.getInstance().getPrefManager().getRegistrationStage());
            assertEquals("9876543210", AppController.getInstance().getPrefManager().getMobileNumber());
        }
    }

    @Test
    public void theOtpSmsFillsTheCodeField() throws Exception {
        try (Device device = new Device()) {
            OTP_Verify verify = device.start(OTP_Verify.class, new Intent(RuntimeEnvironment.getApplication(), OTP_Verify.class)
                    .putExtra("number", "9876543210").putExtra("OTP", "123456"));
            // an SMS-DELIVER PDU from the alphanumeric sender "APPOTP" (12 semi-octets), GSM 7-bit text
            byte[] sender = GsmAlphabet.stringToGsm7BitPacked("APPOTP");
            // The header bytes written here come before the sender address.
            ByteArrayOutputStream pdu = new ByteArrayOutputStream();
            pdu.write(new byte[]{0, 4, 12, (byte) 0xD0});
            // The first byte of the packed form is its septet count, which the address field does
            // not take, so only the packed characters are copied.
            pdu.write(sender, 1, sender.length - 1);
            pdu.write(new byte[]{0, 0, 0x62, 0x21, 0x61, 0, 0, 0, 0});
            // The packed body keeps its leading septet count, which serves as the user-data length
            // of the PDU.
            pdu.write(GsmAlphabet.stringToGsm7BitPacked("Your verification code: 123456"));
            // The intent has the platform SMS shape, with the PDU list under "pdus". The screen's
            // receiver must pick the code out of the message text.
            verify.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{pdu.toByteArray()}));
            device.idle();
            assertEquals("123456", ((android.widget.EditText) verify.findViewById(R.id.otp_number)).getText().toString());
            device.tap(verify, R.id.continue_btn);
            // The filled code equals the "OTP" extra, so continue proceeds to ProfileSetup.
            assertEquals(ProfileSetup.class.getName(), device.nextIntent().getComponent().getClassName());
        }
    }

    @Test
    public void profileSetupCreatesTheUserRegistersThePushTokenAndOpensTheTimeline() throws Exception {
        try (Device device = new Device()) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileSetup.class).putExtra("number", "9876543210");
            ProfileSetup setup = device.start(ProfileSetup.class, intent);
            // With an empty name, the next button only shows a snackbar.
            device.tap(setup, R.id.profile_next_btn);
            assertEquals("Enter Full Name !", Device.snackbar(setup));

            // Places an image in the cache directory for the picker to list. The picker is a
            // DialogFragment tagged "picker" holding a RecyclerView.
            Gallery.addImage(RuntimeEnvironment.getApplication().getCacheDir(), "me.jpg", 0xff3366cc);
            device.tap(setup, R.id.profile_pic);
            androidx.fragment.app.DialogFragment picker = (androidx.fragment.app.DialogFragment)
                    setup.getSupportFragmentManager().findFragmentByTag("picker");
            androidx.recyclerview.widget.RecyclerView grid = findRecycler(picker.getDialog().getWindow().getDecorView());
            // The grid is measured and laid out by hand so that position 0 has a bound view holder
            // to click.
            grid.measure(0, 0);
            grid.layout(0, 0, 600, 600);
            grid.findViewHolderForAdapterPosition(0).itemView.performClick();
            device.idle();

            Device.type(setup, R.id.full_name_edit, "Asha");
            View next = setup.findViewById(R.id.profile_next_btn);
            // performClick is called directly rather than through device.tap, so the button's
            // enabled state can be checked before anything idles.
            next.performClick();
            // a second tap while the sign-up is on its way finds the button disabled
            assertFalse(next.isEnabled());
            device.waitFor("sign-up", setup::isFinishing);
            // The backend user must carry the typed name and a photo key present in the backend's
            // files. The stored prefs user must have the same id.
            Backend.User user = device.backend.userByMobile("9876543210");
            assertEquals("Asha", user.name);
            assertTrue(device.backend.files.containsKey(user.photo));
            assertEquals(user.id, AppController.getInstance().getPrefManager().getUser().getId());

            // runServices reports how many queued services it ran; exactly one is expected. After
            // it runs, the push token must reach the backend and match the registration id kept in
            // prefs.
            assertEquals(1, device.runServices());
            device.waitFor("the push token", () -> !user.fcmToken.isEmpty());
            device.waitFor("the token stored", () -> user.fcmToken.equals(AppController.getInstance().getPrefManager().getFcmRegistrationId()));

            // Setup ends by restarting SplashActivity, which now routes to MyTimeline because a
            // user is stored.
            Intent splash = device.nextIntent();
            assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
            device.start(SplashActivity.class, splash);
            device.idleFor(800);
            assertEquals(MyTimeline.class.getName(), device.nextIntent().getComponent().getClassName());
        }
    }

    @Test
    public void splashStartsOneSignalWithThePushHandler() throws Exception {
        try (Device device = new Device()) {
            device.launch(SplashActivity.class);
            // Reads OneSignal's private static init builder by reflection to check that the splash
            // registered its own nested NotificationReceivedHandler. A renamed field in the
            // library breaks this check.
            java.lang.reflect.Field builder = com.onesignal.OneSignal.class.getDeclaredField("mInitBuilder");
            builder.setAccessible(true);
            Object init = builder.get(null);
            assertNotNull(init);
            java.lang.reflect.Field handler = init.getClass().getDeclaredField("mNotificationReceivedHandler");
            handler.setAccessible(true);
            assertEquals(SplashActivity.class.getName() + "$NotificationReceivedHandler", handler.get(init).getClass().getName());
        }
    }

    /**
     * Depth-first search returning the first RecyclerView in the view tree, or null when there is
     * none.
     */
    private static androidx.recyclerview.widget.RecyclerView findRecycler(View view) {
        if (view instanceof androidx.recyclerview.widget.RecyclerView) {
            return (androidx.recyclerview.widget.RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                androidx.recyclerview.widget.RecyclerView found = findRecycler(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
