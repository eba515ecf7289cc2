/*
 * Stand-in for the video call screen. The media engine that carried the call is not rebuilt: this
 * screen only shows who and which chat room the call is for, and its end-call button closes it.
 */
package com.welrotix.socialapp.main_package.timeline.chat;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welrotix.socialapp.R;

/**
 * Call screen for the chat room in the "chat_room" extra. The "token" extra is the call's access
 * token; without the media engine it is not used.
 */
public class VideoChatViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_chat_view);
        String chatRoomId = getIntent().getStringExtra("chat_room");

        TextView peerView = findViewById(R.id.video_call_peer);
        TextView roomView = findViewById(R.id.video_call_room);
        // The peer is the room open in the chat screen, when the call is for that room.
        if (ClientHolder.client != null && chatRoomId != null
                && chatRoomId.equals(ClientHolder.client.getChatRoomId())) {
            peerView.setText(ClientHolder.client.getName());
        }
        roomView.setText(getString(R.string.video_call_room, chatRoomId));
        findViewById(R.id.video_call_end).setOnClickListener(v -> finish());
    }
}
