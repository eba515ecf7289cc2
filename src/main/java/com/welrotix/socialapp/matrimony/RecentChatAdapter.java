/*
 * Lists profile cards and lets the user act on an interest from the list. Each bind fills a row's
 * text, picks the send button's label from the item's interest status, and wires two buttons. View
 * opens PartnerProfileActivity; send calls sendInterest with the next status. sendInterest posts
 * the signed-in user's id, the row's user id and the new status. It shows a dialog that cannot be
 * cancelled while the request runs and opens the partner's profile on a success result. The status
 * codes "0" to "4" map to the labels Send Interest, Interest Sent, Accept Interest, Accepted and
 * Rejected.
 */
package com.welrotix.socialapp.matrimony;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.welrotix.socialapp.R;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.welrotix.socialapp.utils.AppController;

public class RecentChatAdapter extends RecyclerView.Adapter<RecentChatAdapter.ProfileListHolder> {

    /**
     * Caller's list held by reference; positions passed to sendInterest index into it.
     */
    public List<ChatMessage> items;
    /**
     * Must be an Activity: it starts activities and hosts the progress dialog.
     */
    public Context context;
    /**
     * Scratch values overwritten on each bind; sendInterest also overwrites photo and
     * interestStatus.
     */
    String name, age, maritalStatus, height, religion, caste, country, state, city, education, profession, pid, photo, interestStatus;
    /**
     * One field shared by all sendInterest calls; each call replaces it with a new dialog.
     */
    ProgressDialog progressDialog;

    /**
     * Both constructors keep only context and items, and drop the other arguments.
     */
    public RecentChatAdapter(Context context, RecyclerView recyclerView, List<ChatMessage> items) {
        this.items = items;
        this.context = context;
    }

    public RecentChatAdapter(Context context, List<ChatMessage> items, ArrayList<Integer> userId) {
        this.items = items;
        this.context = context;
    }

    /**
     * Posts an interest change for the row at position. status is the code to send, "1" to send an
     * interest or "3" to accept one, and the same code is passed to the profile screen on success.
     */
    public void sendInterest(final int position, final String status) {

        SharedPreferences sp = context.getSharedPreferences("matrimony", Context.MODE_PRIVATE);
        // Falls back to the literal "Not Available" when no id is stored.
        final String userId = sp.getString("userid", "Not Available");

        final ChatMessage item = items.get(position);

        // The row's user id is used as the recipient, "to_id".
        final String pid = item.getUserId();
        photo = item.getPhoto();
        interestStatus = item.getInterestStatus();

        // Blocks the screen until one of the listeners dismisses it.
        progressDialog = ProgressDialog.show(context, "Please wait...", "Fetching...", false, false);


        StringRequest strReq1 = new StringRequest(Request.Method.POST, "https://matrimony.example/demo/multi-religion/restapi/interest.php", new Response.Listener<String>() {

            @SuppressLint("WrongConstant")
            @Override
            public void onResponse(String response) {


                // Closed before parsing, so a malformed body still frees the screen.
                progressDialog.dismiss();


                try {

                    JSONObject phoneFileReadJson = new JSONObject(response);
                    JSONArray resultArray = phoneFileReadJson.getJSONArray("result");
                    // Only the first element of "result" is read; an empty array throws and
                    // reaches the error toast below.
                    JSONObject finalObject = resultArray.getJSONObject(0);

                    String result = finalObject.getString("Result");

                    // Either text counts as success: "success" when sending, "Interest Accepted"
                    // when accepting.
                    if (result.equals("success") || result.equals("Interest Accepted")) {

                        Toast.makeText(context, "Success", Toast.LENGTH_SHORT).show();
                        Intent ints = new Intent(context, PartnerProfileActivity.class);
                        ints.putExtra("pid", pid);
                        ints.putExtra("pimg", photo);
                        ints.putExtra("profid", item.getProfileId());
                        // Passes the new status rather than the item's stored one, so the profile
                        // screen sees the change right away.
                        ints.putExtra("status", status);
                        context.startActivity(ints);

                    } else {

                        // Any other result text leaves the screen as it is.
                        Toast.makeText(context, "Try Again", Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Some error occured, please try again", Toast.LENGTH_LONG).show();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                progressDialog.dismiss();
                // Network and HTTP failures end here with no retry.
                Toast.makeText(context, "Some error occured, please try again", Toast.LENGTH_LONG).show();

            }
        }) {
            @Override
            public Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                // Recipient, sender and new status, read by Volley when it builds the form body.
                params.put("to_id", pid);
                params.put("userid", userId);
                params.put("interest_status", status);

                return params;
            }
        };
        // No tag is given with this request, unlike the activities' fetches.
        AppController.getInstance().addToRequestQueue(strReq1);
    }

    @Override
    public ProfileListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater view = LayoutInflater.from(parent.getContext());
        // The profile_list_row layout carries both the view and send buttons.
        return new ProfileListHolder(view.inflate(R.layout.profile_list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ProfileListHolder holder, final int position) {

        final ChatMessage item = items.get(position);
        name = item.getName();
        // The profile id is what pidView shows.
        pid = item.getProfileId();
        age = item.getAge();
        maritalStatus = item.getMaritalStatus();
        height = item.getHeight();
        religion = item.getReligion();
        caste = item.getCaste();
        country = item.getCountry();
        state = item.getState();
        city = item.getCity();
        education = item.getEducation();
        profession = item.getProfession();
        photo = item.getPhoto();
        interestStatus = item.getInterestStatus();

        holder.nameView.setText(name);
        holder.pidView.setText(pid);
        holder.ageView.setText(age);
        holder.heightView.setText(height);
        holder.maritalStatusView.setText(maritalStatus);
        holder.educationView.setText(education);
        holder.professionView.setText(profession);
        holder.religionView.setText(religion + " -  " + caste);
        holder.countryView.setText(city + ", " + state + ", " + country);

        // The label follows the item's stored status; any value outside "0" to "4" leaves the
        // button text as it was.
        if (interestStatus.equals("0")) {
            holder.sendButton.setText("Send Interest");
        } else if (interestStatus.equals("1")) {
            holder.sendButton.setText("Interest Sent");
        } else if (interestStatus.equals("2")) {
            holder.sendButton.setText("Accept Interest");
        } else if (interestStatus.equals("3")) {
            holder.sendButton.setText("Accepted");
        } else if (interestStatus.equals("4")) {
            holder.sendButton.setText("Rejected");
        }


        // Loaded asynchronously, after the text fields are set.
        Picasso.get().load(photo).into(holder.photoView);


        holder.viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ChatMessage item = items.get(position);
                Intent ints = new Intent(context, PartnerProfileActivity.class);
                // "pid" carries the user id, and the profile id goes as "profid".
                ints.putExtra("pid", item.getUserId());
                ints.putExtra("pimg", item.getPhoto());
                ints.putExtra("profid", item.getProfileId());
                ints.putExtra("status", item.getInterestStatus());
                context.startActivity(ints);

            }
        });


        holder.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ChatMessage item = items.get(position);
                // Re-read at click time from the item, not from the field set during bind.
                interestStatus = item.getInterestStatus();

                // Only two statuses act: "0" sends an interest as "1", and "2" accepts one as "3".
                // For example, a row with status "2" posts "3", and an "Interest Accepted" reply
                // opens the profile with status "3". Clicks in any other state do nothing.
                if (interestStatus.equals("0")) {
                    sendInterest(position, "1");
                } else if (interestStatus.equals("2")) {
                    sendInterest(position, "3");
                }

            }
        });
    }


    @Override
    public int getItemCount() {
        // Current size of the shared list.
        return items.size();
    }


    public class ProfileListHolder extends RecyclerView.ViewHolder {
        public TextView nameView, ageView, maritalStatusView, heightView, religionView, countryView, educationView, professionView, pidView;
        public ImageView photoView;
        public Button viewButton, sendButton;

        /**
         * Views are looked up once per inflated row, including the send button that only this
         * adapter's layout has.
         */
        public ProfileListHolder(View v) {
            super(v);

            nameView = (TextView) v.findViewById(R.id.name);
            pidView = (TextView) v.findViewById(R.id.pid);
            ageView = (TextView) v.findViewById(R.id.age);
            heightView = (TextView) v.findViewById(R.id.height);
            religionView = (TextView) v.findViewById(R.id.relegion);
            countryView = (TextView) v.findViewById(R.id.country);
            educationView = (TextView) v.findViewById(R.id.edu);
            professionView = (TextView) v.findViewById(R.id.prof);
            maritalStatusView = (TextView) v.findViewById(R.id.mstatus);
            photoView = (ImageView) v.findViewById(R.id.img);
            viewButton = (Button) v.findViewById(R.id.view);
            sendButton = (Button) v.findViewById(R.id.send);

        }

    }
}
