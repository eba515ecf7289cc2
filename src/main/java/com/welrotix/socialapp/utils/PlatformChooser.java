/*
 * Lets the signed-in user choose between the social timeline and the matrimony home. Anyone with
 * no stored user is sent back to the splash screen. Choosing matrimony posts the user id to the
 * profile endpoint and reads the gender from the first result. It then stores the id, gender, raw
 * response and the app's matrimony option strings in the "matrimony" preferences and opens the
 * matrimony home. Both choices go through open(), which starts the screen as a fresh task and
 * closes this one.
 */
package com.welrotix.socialapp.utils;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.app.data.model.UserInfo;
import com.welrotix.socialapp.R;
import com.welrotix.socialapp.main_package.timeline.MyTimeline;
import com.welrotix.socialapp.matrimony.MatrimonyHomeActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Switches the signed-in user between the social timeline and the matrimony section. Entering
 * matrimony signs the user in to it: the matrimony user id is the app's user id, gender and profile
 * come from myprofile.php, and the option lists of the matrimony forms are the app's own resources.
 */
public class PlatformChooser extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final UserInfo user = AppController.getInstance().getPrefManager().getUser();
        // PrefManager returns null when nobody is signed in, so the splash screen decides where to
        // go and this screen ends before its layout is set.
        if (user == null) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_platform_chooser);
        findViewById(R.id.platform_timeline).setOnClickListener(v -> open(MyTimeline.class));
        // The id is taken once from the user read in onCreate, so every tap posts the same id.
        findViewById(R.id.platform_matrimony).setOnClickListener(v -> enterMatrimony(user.getId()));
    }

    private void open(Class<?> platform) {
        // NEW_TASK with CLEAR_TASK drops every activity below the new one, so Back from the chosen
        // section leaves the app instead of returning here.
        startActivity(new Intent(this, platform).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    private void enterMatrimony(final String userId) {
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://api.example/demo/multi-religion/restapi/myprofile.php", response -> {
            try {
                // The gender comes from the first object of the "result" array. A body that is not
                // JSON, an empty array or a missing key each throws JSONException, which ends in
                // the retry toast with nothing stored.
                String gender = new JSONObject(response).getJSONArray("result").getJSONObject(0).getString("gender");
                // commit() finishes the write before it returns, so every value is saved by the
                // time the matrimony home is opened.
                getSharedPreferences("matrimony", MODE_PRIVATE).edit()
                        .putString("userid", userId)
                        .putString("gender", gender)
                        .putString("response", response)
                        .putString("education", getString(R.string.matrimony_education))
                        .putString("profession", getString(R.string.matrimony_profession))
                        .putString("country", getString(R.string.matrimony_country))
                        .putString("star", getString(R.string.matrimony_star))
                        .putString("religion", getString(R.string.matrimony_religion))
                        .putString("mothertong", getString(R.string.matrimony_mothertong))
                        .putString("gothra", getString(R.string.matrimony_gothra))
                        .putString("countrycode", getString(R.string.matrimony_countrycode))
                        .commit();
                open(MatrimonyHomeActivity.class);
            } catch (JSONException e) {
                Toast.makeText(this, "Try Again", Toast.LENGTH_LONG).show();
            }
        }, error -> Toast.makeText(this, "Some error occured, please try again", Toast.LENGTH_LONG).show()) {
            // Volley sends these params as the form body of the POST.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("userid", userId);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }
}
