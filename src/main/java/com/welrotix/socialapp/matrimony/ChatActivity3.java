/*
 * Shows a two-person chat and keeps it current by polling a backend over Volley. The current user
 * comes from preferences and the partner from the launching intent. onCreate wires the list, swipe
 * refresh and send button, then starts a timer that calls loadChatHistory every 20 seconds.
 * loadChatHistory posts both ids and passes the JSON reply to parseChatHistory, which rebuilds the
 * shared messages list and attaches a fresh adapter. sendMessage posts the typed text and, on a
 * success reply, clears the input and reloads the history, while onDestroy stops the timer and
 * cancels queued requests.
 */
package com.welrotix.socialapp.matrimony;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.welrotix.socialapp.utils.AppController;
import com.welrotix.socialapp.receiver.ConnectivityReceiver;

public class ChatActivity3 extends AppCompatActivity {

    private RecyclerView messageList;
    private ChatMessageAdapter messageAdapter;
    Handler handler = new Handler();
    String userId, partnerId;
    RelativeLayout sendButton;
    EditText messageInput;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Shared with the adapter; parseChatHistory clears and refills this same list on each reload
     * instead of replacing it.
     */
    private List<ChatMessage> messages = new ArrayList<>();
    /**
     * Created in onCreate and cancelled in onDestroy, so polling lasts exactly as long as the
     * activity.
     */
    Timer myTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matrimony_chat);
        Toolbar toolBar = findViewById(R.id.profile_toolbar);
        setSupportActionBar(toolBar);

        //current user
        SharedPreferences shref = getSharedPreferences("matrimony", Context.MODE_PRIVATE);
        // With no stored id the literal "Not Available" is used, and that literal is then sent as
        // from_id.
        userId = shref.getString("userid", "Not Available");
        //get partner details through intent
        Intent intent = getIntent();
        // Null when the intent has no "pid" extra; the value goes into the request params
        // unchanged.
        partnerId = intent.getStringExtra("pid");

        messageInput = (EditText) findViewById(R.id.tvmsg);
        sendButton = (RelativeLayout) findViewById(R.id.send);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe);
        messageList = (RecyclerView) findViewById(R.id.recycler_view);
        messageList.setHasFixedSize(true);
        // The third argument reverses the layout, so the first message in the list is drawn at the
        // bottom, next to the input.
        messageList.setLayoutManager(new LinearLayoutManager(getApplicationContext(),
                LinearLayoutManager.VERTICAL, true));

        String lstatus = shref.getString("lstatus", "Not Available");
        String lvalue = shref.getString("lvalue", "Not Available");

        // Only this first load is skipped when offline; the timer below fires regardless of
        // connectivity.
        if (!ConnectivityReceiver.isNetworkConnected()) {
            Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
        } else {
            loadChatHistory();
        }

        //refreshes at every 20 sec
        myTimer = new Timer();
        // Delay 0 and period 20000 ms mean the first tick runs at once on the timer's own thread
        // and then every 20 seconds, each tick queuing a new history request.
        myTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                loadChatHistory();
            }
        }, 0, 20000);

        messageAdapter = new ChatMessageAdapter(this, messages);
        messageList.setAdapter(messageAdapter);
        swipeRefresh.setOnRefreshListener(() -> refreshChats());
        sendButton.setOnClickListener(view -> {
            sendMessageFromInput(view);
        });

        //toolbar button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Chats");
    }

    @Override
    protected void onDestroy() {
        // Stopping the timer ends the polling; cancelAll(this) cancels pending requests tagged
        // with this activity, the object passed with every request to addToRequestQueue here.
        myTimer.cancel();
        AppController.getInstance().getRequestQueue().cancelAll(this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true; only the toolbar's up arrow acts, opening ChatActivity2 and
        // finishing this screen.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                startActivityForResult(new Intent(this.getApplicationContext(),
                        ChatActivity2.class), 0);
                finish();
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back always opens ChatActivity2 and finishes this activity
        // instead of just popping it.
        startActivityForResult(new Intent(this.getApplicationContext(),
                ChatActivity2.class), 0);
        finish();
    }

    private void refreshChats() {

        if (!ConnectivityReceiver.isNetworkConnected()) {

            Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();

        } else {

            loadChatHistory();

        }
        // The spinner is switched off right after the request is queued, not when the reply
        // arrives.
        swipeRefresh.setRefreshing(false);

    }

    private void sendMessageFromInput(View view) {
        // The trimmed text is passed on even when it is empty; nothing checks its length before
        // sendMessage.
        String messageText = messageInput.getText().toString().trim();
        if (!ConnectivityReceiver.isNetworkConnected()) {
            Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
        } else {
            sendMessage(messageText);
        }

    }

    public void loadChatHistory() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://backend.example/demo/multi-religion/restapi/chat_history.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseChatHistory(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMsg = "";
                // Failures map to three toasts: the connection message for network, auth,
                // no-connection and timeout errors, the parsing message for ParseError, and "No
                // data found" for anything else, such as a server error status.
                if (error instanceof NetworkError || error instanceof AuthFailureError
                        || error instanceof NoConnectionError || error instanceof TimeoutError)
                    errorMsg = "Cannot connect to Internet...Please check your connection!";
                else if (error instanceof ParseError)
                    errorMsg = "Parsing error! Please try again after some time!!";
                else errorMsg = "No data found";
                Toast.makeText(ChatActivity3.this, errorMsg, Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            public Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("from_id", userId);
                params.put("to_id", partnerId);
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(stringRequest, this);
    }

    /**
     * Expects an object whose "result" array holds items with from, to, message and sent keys;
     * {"result":[{"from":"5","to":"9","message":"hi","sent":"x"}]} yields one ChatMessage.
     */
    public void parseChatHistory(String JSON) {
        try {
            JSONObject obj = new JSONObject(JSON);
            JSONArray jsonArray = obj.getJSONArray("result");
            // Clearing happens before the loop, so a missing key in any item throws midway and
            // leaves messages empty or partly refilled, with no new adapter attached.
            messages.clear();
            //now looping through all the elements of the json array
            for (int i = 0; i < jsonArray.length(); i++) {
                //getting the json object of the particular index inside the array
                JSONObject messageObject = jsonArray.getJSONObject(i);
                ChatMessage newMessage = new ChatMessage();
                newMessage.setFrom(messageObject.getString("from"));
                newMessage.setTo(messageObject.getString("to"));
                newMessage.setMessage(messageObject.getString("message"));
                newMessage.setSent(messageObject.getString("sent"));
                messages.add(newMessage);
            }
            // A new adapter is attached on every successful parse, which happens on each poll
            // while the screen is open.
            messageAdapter = new ChatMessageAdapter(this, messages);
            messageList.setAdapter(messageAdapter);

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Some error occured, please try again", Toast.LENGTH_LONG).show();
        }
    }

    public void sendMessage(String message) {

        final StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://backend.example/demo/multi-religion/restapi/send_msg.php",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            // The reply is expected as {"result":[{"result":"Success"}]}; only
                            // that exact string clears the input and reloads, and any other value
                            // is ignored without a message.
                            JSONObject obj = new JSONObject(response);
                            JSONArray arr = obj.getJSONArray("result");
                            JSONObject obj2 = arr.getJSONObject(0);
                            String msgId = obj2.getString("result");
                            if (msgId.equals("Success")) {
                                messageInput.setText("");
                                loadChatHistory();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Some error occured, please try again", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMsg = "";
                if (error instanceof NetworkError || error instanceof AuthFailureError
                        || error instanceof NoConnectionError || error instanceof TimeoutError)
                    errorMsg = "Cannot connect to Internet...Please check your connection!";
                else if (error instanceof ParseError)
                    errorMsg = "Parsing error! Please try again after some time!!";
                else errorMsg = "No data found";
                Toast.makeText(ChatActivity3.this, errorMsg, Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            public Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                // message is the method parameter captured by this anonymous request; the two ids
                // match those loadChatHistory sends, under the same keys.
                params.put("to_id", partnerId);
                params.put("from_id", userId);
                params.put("msg", message);

                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(stringRequest, this);
    }
}
