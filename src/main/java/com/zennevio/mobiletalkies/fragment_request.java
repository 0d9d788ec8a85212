/*
 * Shows a movie-request screen whose availability comes from a JSON status string cached in the
 * "json_links" preferences, and posts the typed request into the Firebase Realtime Database under
 * Chats/<user id>. onCreate opens both preference stores. onCreateView reads the status flags,
 * takes the user from the last Google sign-in, shows either the input or a notice, and wires two
 * buttons. Both buttons act only when disablefirebase and disablerequest are both "0". The send
 * button reads the stored message counter, writes the next numbered message, mirrors the counter
 * into "chat_updates" and opens Chat.
 */
package com.zennevio.mobiletalkies;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.json.JSONException;
import org.json.JSONObject;

public class fragment_request extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    String appstatusdata = "";
    EditText request;
    private String mParam1;
    private String mParam2;
    ImageView chat_btn;
    /**
     * Holds the message number computed in the send callback, which is also what gets saved as
     * "last".
     */
    Integer count;

    // logins info
    String user_id;
    String user_name;
    String user_email;

    TextView bg_text;
    ImageButton btn;
    ImageButton adminchat;

    /**
     * Both flags start at "1", so the buttons do nothing until a parsed status sets them to "0".
     */
    String disablefirebase = "1";
    String disablerequest = "1";
    /**
     * Stays null until the status JSON is parsed, so the notice text can be null.
     */
    String disablerequestText;
    ImageView imagetick;
    SharedPreferences local_database;
    SharedPreferences jsonDataBase;

    public fragment_request() {
        // Required empty public constructor
    }

    public static fragment_request newInstance(String param1, String param2) {
        fragment_request fragment = new fragment_request();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the "last" counter is written to this store, as a local copy of the remote counter.
        local_database =getActivity().getSharedPreferences("chat_updates", Context.MODE_PRIVATE);
        jsonDataBase =getActivity().getSharedPreferences("json_links", Context.MODE_PRIVATE);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_request, container, false);

        request = view.findViewById(R.id.request_feedback);

        // A missing key keeps the current empty string, so parsing is skipped and both flags stay
        // "1".
        appstatusdata = jsonDataBase.getString("AppStatusData", appstatusdata);
        try {
            if (!appstatusdata.isEmpty()) {
                JSONObject jsonObject = new JSONObject(appstatusdata);
                // getString throws when a key is absent, and keys read before that stay assigned;
                // with "disablerequestText" missing, both flags are set but the notice text stays
                // null.
                disablefirebase = jsonObject.getString("disablefirebase");
                disablerequest = jsonObject.getString("disablerequest");
                disablerequestText = jsonObject.getString("disablerequestText");

            }
        } catch (JSONException e) {
            Log.e("fetcch", "inside error" + e);
        }

        chat_btn = view.findViewById(R.id.chat_btn);
        btn = view.findViewById(R.id.request_btn);
        bg_text=view.findViewById(R.id.blackbg_text);
        imagetick=view.findViewById(R.id.blackbg_feedback);


        // With no signed-in account, disablefirebase is forced to "1" whatever the status says, so
        // the send path never runs with a null user_id.
        GoogleSignInAccount acct = GoogleSignIn.getLastSignedInAccount(getContext());
        if (acct != null) {
            user_id = acct.getId();
            user_email = acct.getEmail();
            user_name = acct.getDisplayName();
        } else disablefirebase = "1";

        if (disablerequest != null) {
            // A value of "1" covers the input with the notice overlay; any other value shows the
            // input and hides the overlay.
            if (disablerequest.equals("1")) {
                imagetick.setVisibility(View.VISIBLE);
                bg_text.setVisibility(View.VISIBLE);
                bg_text.setText(disablerequestText);
                request.setVisibility(View.GONE);
            } else {
                imagetick.setVisibility(View.GONE);
                bg_text.setVisibility(View.INVISIBLE);
                request.setVisibility(View.VISIBLE);
            }
        }

        chat_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(disablefirebase.equals("0") && disablerequest.equals("0")) {
                    Intent intent = new Intent(getActivity(), Chat.class);
                    startActivity(intent);
                }
            }
        });

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = request.getText().toString();

                // Empty input does nothing; the request is sent only with text and both flags at
                // "0".
                if (!TextUtils.isEmpty(text) && disablefirebase.equals("0") && disablerequest.equals("0")) {
                    DatabaseReference root = FirebaseDatabase.getInstance().getReference("Chats");
                    DatabaseReference root_new = root.child(user_id);
                    DatabaseReference message_root = root_new.child("messages");
                    // "last" holds the highest message number as a string, and is read once with a
                    // single-value listener.
                    DatabaseReference root_child = root.child(user_id).child("last");
                    root_child.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if (snapshot.exists()) {
                                String data = snapshot.getValue(String.class);
                                if (data != null) {
                                    // For example, a stored "4" gives count 5, message key
                                    // "5user", and "last" rewritten as "5"; a non-numeric value
                                    // would make Integer.parseInt throw inside this callback.
                                    count = Integer.parseInt(data);
                                    count = count + 1;
                                    DatabaseReference messagecurrent = message_root.child(count + "user");
                                    messagecurrent.setValue("Please add \"" + text + "\"");
                                    root_new.child("name").setValue(user_name);
                                    root_new.child("last").setValue(String.valueOf(count));
                                    root_new.child("email").setValue(user_email);
                                    local_database.edit().putInt("last",count).apply();
                                }
                            } else {
                                // No counter yet means this is the first message, so it is
                                // numbered 0 and "last" starts at "0".
                                DatabaseReference messagecurrent = message_root.child("0user");
                                messagecurrent.setValue("Please add \"" + text + "\"");
                                root_new.child("name").setValue(user_name);
                                root_new.child("last").setValue(String.valueOf(0));
                                root_new.child("email").setValue(user_email);
                                local_database.edit().putInt("last",0).apply();
                            }
                        }
                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                        }
                    });
                    // These steps run as soon as the listener is registered, not after the
                    // database write, so Chat opens before the callback has stored the message;
                    // text was captured earlier, so clearing the field does not change it.
                    hideKeyboard(getActivity());
                    request.setText("");
                    Intent intent = new Intent(getActivity(), Chat.class);
                    startActivity(intent);
                }
            }
        });
        return view;
    }

    /**
     * Uses the focused view's window token; with no focus, a new unattached View is used just to
     * obtain a token.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
