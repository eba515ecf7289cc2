/*
 * Shows the signed-in user's chat partners and sends a tap either to a live chat screen or to an
 * offline mail form. onCreate reads the user id and plan status from the "matrimony" preferences.
 * loadChats then posts the user id, fills chatList from the JSON "result" array and hands it to
 * ChatListAdapter. The item-click handler, showComposeDialog and sendOfflineMail all index that
 * same chatList by the tapped position, so the list must stay the same between the tap and the
 * request. The mail dialog stores its input fields in activity fields, and sendOfflineMail reads
 * them later when Volley builds the request body.
 */
package com.welrotix.socialapp.matrimony;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrotix.socialapp.R;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.welrotix.socialapp.utils.AppController;
import com.welrotix.socialapp.receiver.ConnectivityReceiver;

public class ChatActivity2 extends AppCompatActivity
{
    /**
     * planStatus must equal "1" before a tap can open chat or mail; an unset preference reads as
     * "" and falls to the expired-plan snackbar. Both requests post userId.
     */
    String planStatus,userId;
    /**
     * Every ChatListAdapter built in loadChats shares this list, and the click listener's row
     * positions index straight into it.
     */
    public List<ChatMessage> chatList = new ArrayList<>();
    public RecyclerView recyclerView;
    ChatListAdapter adapter;
    ProgressDialog progressDialog;
    /**
     * showComposeDialog sets these fields, and sendOfflineMail's getParams reads them again after
     * the dialog that holds them is dismissed.
     */
    EditText emailInput,subjectInput,messageInput;
    ArrayList<Integer> selectedIds;
    /**
     * Posts userid and rebuilds the partner list. The progress dialog is neither indeterminate nor
     * cancelable, so it blocks the screen until one of the two listeners dismisses it.
     */
    public void loadChats(){
        progressDialog= ProgressDialog.show(ChatActivity2.this, "Please wait...", "Fetching...", false, false);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/demo/multi-religion/restapi/live_chat.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            JSONArray userArray = obj.getJSONArray("result");
                            // The list is cleared only after "result" parses as an array, so a
                            // response without it leaves the previous entries in place. Clearing
                            // also keeps a repeated load from appending duplicates.
                            chatList.clear();
                            for (int i = 0; i < userArray.length(); i++) {
                                JSONObject userDetail = userArray.getJSONObject(i);
                                ChatMessage fd = new ChatMessage();
                                // getString throws if any key is missing; that stops the loop and
                                // skips the adapter swap below, while entries already added for
                                // earlier rows stay in chatList.
                                fd.setName(userDetail.getString("name"));
                                fd.setPartnerId(userDetail.getString("partner_id"));
                                fd.setPartnerProfileId(userDetail.getString("partner_profileid"));
                                fd.setImage(userDetail.getString("image"));
                                fd.setOnlineStatus(userDetail.getString("online_status"));
                                chatList.add(fd);
                            }
                            // Each load builds a fresh adapter that wraps the same chatList
                            // object.
                            adapter = new ChatListAdapter(ChatActivity2.this, chatList, selectedIds);
                            recyclerView.setAdapter(adapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Some error occured, please try again", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any Volley failure, whatever its type, gives the same generic toast, and
                        // the list is left as it was.
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "Some error occured, please try again", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Holds "Not Available" when the preference was never written, as read in
                // onCreate.
                params.put("userid",userId);

                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, this);
    }
    @Override
    public void onBackPressed() {
        Intent its = new Intent(getApplicationContext(), MatrimonyHomeActivity.class);
        startActivityForResult(its, 0);
    }
    /**
     * Builds a full-screen mail form for the partner at position in chatList.
     */
    public void showComposeDialog(final int position) {
        final Dialog dialog = new Dialog(ChatActivity2.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.mail_reply);

        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // lp starts as a copy of the window's current attributes with only width and height
        // changed, so applying it after show() keeps the rest of the window's settings.
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        RelativeLayout rel_close = (RelativeLayout) dialog.findViewById(R.id.rel_close);
        rel_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView title = (TextView) dialog.findViewById(R.id.title1);
        TextView from = (TextView) dialog.findViewById(R.id.title2);
        // These are kept in fields, not locals, because sendOfflineMail reads the subject and
        // message from them.
        emailInput = (EditText) dialog.findViewById(R.id.etemail);
        subjectInput = (EditText) dialog.findViewById(R.id.etsub);
        messageInput = (EditText) dialog.findViewById(R.id.etmsg);
        Button send = (Button) dialog.findViewById(R.id.update);

        // The To field is only checked for being non-blank; the request sends the partner profile
        // id from chatList, not this field's text.
        emailInput.setText(chatList.get(position).getPartnerProfileId());
        title.setText("Compose Mail");
        from.setText("To");

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // All three fields must be non-blank after trimming. For example, a subject of
                // three spaces counts as empty and nothing is sent.
                if(emailInput.getText().toString().trim().equals("")||subjectInput.getText().toString().trim().equals("")||messageInput.getText().toString().trim().equals("")){
                    Toast.makeText(getApplicationContext(),"Please enter all fields",Toast.LENGTH_SHORT).show();
                }else {
                    sendOfflineMail(position);
                    // The dialog is dismissed right after the request is queued; the EditText
                    // views stay reachable through the activity fields for getParams.
                    dialog.dismiss();
                }
            }
        });
        // Display the dialog
        dialog.show();
        dialog.setCanceledOnTouchOutside(true); // user can dismiss the dialog by touching out side
        window.setAttributes(lp); // make the dialog fill the window
    }
    /**
     * Posts the mail and toasts the server's reply text, taken from result[0].result.
     */
    public void sendOfflineMail(final int position){
        // Uses the same blocking progress dialog as loadChats; both response paths dismiss it.
        progressDialog = ProgressDialog.show(ChatActivity2.this, "Please wait...", "Fetching...", false, false);
        StringRequest stringRequest2 = new StringRequest(Request.Method.POST,"https://api.example/demo/multi-religion/restapi/offline_mail.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            JSONArray jsonArray = obj.getJSONArray("result");
                            JSONObject packageData = jsonArray.getJSONObject(0);
                            String res = packageData.getString("result");
                            Toast.makeText(getApplicationContext(),res,Toast.LENGTH_SHORT).show();
                        }catch (JSONException e){
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Some error occured, please try again", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String message = null;
                        // Connectivity, auth and timeout failures share one message and ParseError
                        // gets its own. Any other VolleyError subtype, such as a server error
                        // status, shows "No data found".
                        if (error instanceof NetworkError||error instanceof AuthFailureError||error instanceof NoConnectionError||error instanceof TimeoutError) {
                            message = "Cannot connect to Internet...Please check your connection!";
                        } else if (error instanceof ParseError) {
                            message = "Parsing error! Please try again after some time!!";
                        } else {
                            message = "No data found";
                        }
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                }){
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // getParams runs when Volley builds the body, so chatList and the input fields are
                // read at that moment, not when the send button was pressed.
                params.put("partner_profileid",chatList.get(position).getPartnerProfileId());
                params.put("userid",userId);
                params.put("subject",subjectInput.getText().toString().trim());
                params.put("message",messageInput.getText().toString().trim());

                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest2, this);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.profile_toolbar);
        setSupportActionBar(toolbar);

        SharedPreferences prefs= getSharedPreferences("matrimony", MODE_PRIVATE);
        userId = prefs.getString("userid", "Not Available".trim());
        planStatus = prefs.getString("plan_status", "");
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        String lstatus = prefs.getString("lstatus", "0");
        String lvalue = prefs.getString("lvalue", "Not Available");

        // When offline the list stays empty; nothing in this activity retries the load later.
        if (!ConnectivityReceiver.isNetworkConnected()) {
            Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
        } else {
            loadChats();
        }
        // RecyclerItemClickListener reports the tapped row's position, which indexes chatList.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // There are three outcomes. An active plan with an online partner opens
                // ChatActivity3 with the partner id as "pid". An active plan with an offline
                // partner offers the mail form. Any other plan status shows the upgrade snackbar.
                if (planStatus.equals("1")) {
                    if (chatList.get(position).getOnlineStatus().equals("1")) {
                        Intent inbox = new Intent(getApplicationContext(), ChatActivity3.class);
                        inbox.putExtra("pid", chatList.get(position).getPartnerId());
                        startActivity(inbox);
                    }else {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ChatActivity2.this);

                        // set title
                        alertDialogBuilder.setTitle("Sorry!!!");

                        // set dialog message

                        alertDialogBuilder.setMessage(chatList.get(position).getName()+" was  offlie now. But you can send email. Are you sur want to send email now?");

                        alertDialogBuilder.setPositiveButton("Send Email", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                // Passes the same position on, so the compose dialog and the mail
                                // request both refer to the tapped partner.
                                showComposeDialog(position);
                            }
                        });

                        alertDialogBuilder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                // if this button is clicked, just close
                                // the dialog box and do nothing
                            }
                        });

                        alertDialogBuilder.show();
                    }
                }else {
                    Snackbar snackbar = Snackbar.make(recyclerView, "Your membership plan was expired, please upgrade your plan to enable the chat...!!!", Snackbar.LENGTH_LONG).setAction("Action", null);
                    snackbar.show();
                }

            }

            @Override
            public void onItemLongClick(View view, final int position) {
            }
        }));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Chats");
    }
    @Override
    protected void onDestroy() {
        if (progressDialog != null)
            progressDialog.dismiss();
        AppController.getInstance().getRequestQueue().cancelAll(this);
        super.onDestroy();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent its = new Intent(getApplicationContext(), MatrimonyHomeActivity.class);
                startActivityForResult(its, 0);
                break;
        }
        return true;
    }

}
