/*
 * Lets a signed-in Google user post chat messages to the Firebase Realtime Database under
 * Chats/<user id>, and shows that node's messages in a list. Each message is stored under messages
 * with a key made of a running number plus "user", and the node's last value holds the latest
 * number; keys containing "reply" are shown as sent by admin. onCreate wires three things: a
 * listener that mirrors last into local preferences, a send button that reads last and then writes
 * the next message, and readmessages, which rebuilds the list when the user's node changes.
 */
package com.zennevio.mobiletalkies;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zennevio.mobiletalkies.Adapters.ChatModel;
import com.zennevio.mobiletalkies.Adapters.MessageAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Chat extends AppCompatActivity {
    EditText msg;
    ImageView send_btn;
    FirebaseDatabase firebaseDatabase;
    DatabaseReference databaseReference;
    SharedPreferences local_database;
    /**
     * Number of the last message sent, and each send uses count + 1. Each send reads the stored
     * "last" value first, so a send made before the listener below has answered takes no number
     * that is already used.
     */
    Integer count = 0;
    RecyclerView recyclerView;

    List<ChatModel> mchat;
    MessageAdapter messageAdapter;

    String user_name, user_email, user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        msg = findViewById(R.id.chat_meesagebox);
        send_btn = findViewById(R.id.chat_send_msg);
        // Private preferences file that keeps a local copy of the last message number; only the
        // listener below writes to it.
        local_database = getSharedPreferences("chat_updates", MODE_PRIVATE);

        firebaseDatabase = FirebaseDatabase.getInstance();
        databaseReference = firebaseDatabase.getReference("Chats");

        // Expects a Google account to be signed in already. Its id keys this user's node under
        // Chats, and its name and email are written there on each send.
        GoogleSignInAccount gsi = GoogleSignIn.getLastSignedInAccount(this);
        user_id = gsi.getId();
        user_email = gsi.getEmail();
        user_name = gsi.getDisplayName();

        // Keeps count and the local copy in step with last whenever it changes on the server. last
        // is stored as a string, so it is parsed here.
        databaseReference.child(user_id).child("last").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    String t = snapshot.getValue(String.class);
                    if (t != null) {
                        count = Integer.parseInt(t);
                        local_database.edit().putInt("last", count).apply();
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String m = msg.getText().toString();
                if (!TextUtils.isEmpty(m)) {
                    DatabaseReference db = FirebaseDatabase.getInstance().getReference("Chats").child(user_id);
                    DatabaseReference message_root = db.child("messages");
                    // Reads last once before writing, so the new number follows the stored one.
                    // Example: last is "4", count becomes 5, the text goes under key "5user", and
                    // then last is set to "5".
                    db.child("last").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            String t = snapshot.getValue(String.class);
                            if (t != null) {
                                count = Integer.parseInt(t);
                            }
                            count = count + 1;

                            // Name and email are rewritten on every send, so the node's profile
                            // fields track the current account.
                            db.child("name").setValue(user_name);
                            db.child("email").setValue(user_email);
                            message_root.child(count + "user").setValue(m);
                            // last is written after the message, so both the listener above and
                            // the next send pick up the new number.
                            db.child("last").setValue(String.valueOf(count));
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });


                    // The box is cleared at once without waiting for the read. m was already
                    // captured, so the pending callback still sends the typed text.
                    msg.setText("");
                }
            }
        });

        recyclerView = findViewById(R.id.chat_recycler);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        // Stacks items from the bottom, so the newest messages sit at the foot of the screen.
        linearLayoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        readmessages();

    }

    private void readmessages() {
        mchat = new ArrayList<>();

        // Listens on the whole user node, not only messages. Writes to name, email or last
        // therefore also rebuild the list.
        databaseReference.child(user_id).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                mchat.clear();
                // Firebase orders these keys as text, so "10user" would come before "9user".
                // Sorting by the length of the leading number first keeps the order they were
                // numbered in; the sort is stable, so equal lengths keep Firebase's order.
                List<DataSnapshot> messages = new ArrayList<>();
                for (DataSnapshot d : snapshot.child("messages").getChildren()) {
                    messages.add(d);
                }
                // Example: keys "12user", "9user" and "10reply" have leading digits "12", "9" and
                // "10". So "9user" sorts first, and the two-digit keys keep their relative order.
                // A key that does not start with a digit gives length 0 and goes to the front.
                Collections.sort(messages, (a, b) -> a.getKey().split("\\D", 2)[0].length() - b.getKey().split("\\D", 2)[0].length());
                for (DataSnapshot d : messages) {
                    String m = d.getValue(String.class);
                    ChatModel cm = new ChatModel();
                    cm.setMessage(m);
                    cm.setSender(user_id);
                    // Any key containing "reply" marks a message from admin; every other key is
                    // shown as coming from this user.
                    if (d.getKey().contains("reply")) {
                        cm.setSender("admin");
                    } else {
                        cm.setSender(user_id);
                    }

                    mchat.add(cm);

                    messageAdapter = new MessageAdapter(Chat.this, mchat);
                    recyclerView.setAdapter(messageAdapter);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }
}
