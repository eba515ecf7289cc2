/*
 * Requires the user to pass the device's lock-screen check before ChatActivity opens. onCreate
 * starts the check, and onActivityResult opens ChatActivity on success or writes a status message
 * otherwise. When the check cannot start, the user is sent to security settings and checked again
 * on return.
 */
package com.welrotix.socialapp.main_package.timeline;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.welrotix.socialapp.R;
import com.welrotix.socialapp.main_package.timeline.chat.ChatActivity;

public class ScreenAuthentication extends AppCompatActivity {

    /**
     * Request codes that tell onActivityResult whether the credential prompt (221) or the security
     * settings screen (233) returned.
     */
    private static final int REQUEST_SCREEN_ACTIVITY = 221;
    private static final int REQUEST_CHECK_DEVICE = 233;

    private TextView statusText;

    /**
     * Does nothing below Lollipop. With no secure lock set, createConfirmDeviceCredentialIntent
     * returns null and starting it throws, so the catch falls back to security settings; if that
     * cannot start either, the status text explains it.
     */
    private void launchDeviceCredentialCheck() {

       KeyguardManager keyguardManager =(KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);

       if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
           // Show a security challenge to view app
           Intent intent = keyguardManager.createConfirmDeviceCredentialIntent(getResources().getString(R.string.unlock),getResources().getString(R.string.confirm_pattern));
           try {
               startActivityForResult(intent,REQUEST_SCREEN_ACTIVITY);
           } catch (Exception e) {
               Intent securitySettings = new Intent(Settings.ACTION_SECURITY_SETTINGS);
               //Go to security settings to enable secure lock
               try {
                   startActivityForResult(securitySettings,REQUEST_CHECK_DEVICE);
               } catch (Exception exception) {
                   // No security lock option available in device
                   statusText.setText(getResources().getString(R.string.setting_label));
               }
           }
       }

    }

    /**
     @return true if device is secure with screen lock by user
     **/
    private boolean isDeviceSecure() {
       // Always false below Jelly Bean, whatever the lock state.
       KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
       return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&(km.isKeyguardSecure());
    }

    /**
    Authenticate user on the device with the device current credential
    **/
    public void authenticateAgain(View view){
       launchDeviceCredentialCheck();
    }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
       super.onActivityResult(requestCode, resultCode, data);
       switch (requestCode){
           // Only RESULT_OK counts as unlocked; cancelling the prompt shows the failure text and
           // keeps this screen open.
           case REQUEST_SCREEN_ACTIVITY :
               if (resultCode == RESULT_OK) {
                   finish();
                   overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                   startActivity(new Intent(this, ChatActivity.class));
               } else {
                   statusText.setText(getResources().getString(R.string.unlock_failed));
               }
               break;

           // The result code from settings is not used. Instead the lock state is read again, and
           // the prompt is relaunched once a secure lock exists.
           case REQUEST_CHECK_DEVICE:
               if (isDeviceSecure()) {
                   Toast.makeText(this, getResources().getString(R.string.device_is_secure), Toast.LENGTH_SHORT).show();
                   launchDeviceCredentialCheck();
               }else {
                   statusText.setText(getResources().getString(R.string.security_device_cancelled));
               }
               break;
       }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.activity_screen_authentication);
       // statusText must be assigned before the first check, since the fallback paths write to it.
       statusText = findViewById(R.id.texview);
       launchDeviceCredentialCheck();
   }
}
