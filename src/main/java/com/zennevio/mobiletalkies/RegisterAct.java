/*
 * Runs the Google sign-in screen and sends a signed-in user on to videoplayer. onCreate styles the
 * system bars, creates the notification channel and wires the login button to the result launcher
 * that onStart registers. onStart reads feature switches from the cached AppStatusData JSON. Only
 * when both disablefirebase and disableregistration are "0" is the database read or written: a
 * returning user's message count in Chats is compared with the stored one, and a freshly signed-in
 * user gets a Users record. A returning user leaves at once; for anyone else the black background
 * and logo are hidden.
 */
package com.zennevio.mobiletalkies;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterAct extends AppCompatActivity {
    FirebaseDatabase firebaseDatabase;
    DatabaseReference databaseReference;
    SharedPreferences local_database, jsonDataBase;
    String user_id,user_email,user_name,photo,link,appstatusdata,disablefirebase,disableregistration;
    ImageView loginBtn,black_bg,logo_bg;
    /**
     * Registered in onStart and read only when the login button is tapped.
     */
    ActivityResultLauncher<Intent> activityResultLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        firebaseDatabase = FirebaseDatabase.getInstance();
        databaseReference = firebaseDatabase.getReference();
        loginBtn = findViewById(R.id.login_btn_register);
        black_bg = findViewById(R.id.black_bg_register);
        logo_bg = findViewById(R.id.logo_register);

        // On KitKat only, the status bar is made translucent; from Lollipop that flag is cleared
        // again and a transparent status bar colour is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true);
        }

        // Lets the layout extend under the status bar while keeping insets stable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().setNavigationBarColor(getResources().getColor(R.color.black));
        }

        local_database = getSharedPreferences("chat_updates", Context.MODE_PRIVATE);
        jsonDataBase = getSharedPreferences("json_links",MODE_PRIVATE);
        // Notification channels exist from Android O; the id "my notification" must match the one
        // the Builder in onStart uses.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
        {
            NotificationChannel channel = new NotificationChannel("my notification","myn", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id))
                .requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        // The launcher field is read at click time, so the one registered by onStart receives the
        // sign-in result.
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                activityResultLauncher.launch(signInIntent);
            }
        });


    }

    /**
     * Turns the given flag bits on by OR-ing them into the window's flags, or off by AND-ing with
     * their complement, then writes the attributes back; other bits keep their values.
     */
    public static void setWindowFlag(Activity activity, final int bits, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The current field is the default, so with no stored AppStatusData it stays null on a
        // first start.
        appstatusdata = jsonDataBase.getString("AppStatusData",appstatusdata);
        try{
            // Without cached status data both switches read "1", which keeps every database read
            // and write below switched off.
            if(appstatusdata==null){
                disablefirebase = "1";
                disableregistration = "1";
            }else {
                JSONObject jsonObject = new JSONObject(appstatusdata);
                // getString throws JSONException for a missing key. That leaves this field and any
                // read after it with their earlier values, null on a first start, so the "0"
                // checks fail.
                disablefirebase = jsonObject.getString("disablefirebase");
                disableregistration = jsonObject.getString("disableregistration");
                link = jsonObject.getString("RegisterBackground");
            }

        } catch (JSONException e) {
             Log.e("fetcch", "inside error" + e);
        }

        // Check for existing Google Sign In account, if the user is already signed in
        // the GoogleSignInAccount will be non-null.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);

        if (account != null) {
            user_id = account.getId();
            // The message-count check runs asynchronously, and the move to videoplayer below does
            // not wait for it.
            if (("0".equals(disablefirebase)) && ("0".equals(disableregistration))) {
                databaseReference.child("Chats").child(user_id)
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {

                                if (snapshot.exists()) {
                                    String last = snapshot.child("last").getValue(String.class);
                                    int last_num;
                                    try {
                                        // A null or non-numeric last becomes 0.
                                        last_num = Integer.parseInt(last);

                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                        last_num = 0;
                                    }

                                    int num = 0;
                                    // A notification is built only when the server count is higher
                                    // than the count stored in chat_updates.
                                    if (last_num > local_database.getInt("last", 0)) {
                                        NotificationCompat.Builder builder_msgs = new NotificationCompat.Builder(RegisterAct.this, "my notification");
                                        builder_msgs.setSmallIcon(R.drawable.logoi1);
                                        builder_msgs.setContentTitle("Hi " + account.getDisplayName());
                                        // With server 7 and stored 4 the text reads "3
                                        // message(s)". With no stored value both this and the
                                        // check above count from 0, so it reads "7 message(s)".
                                        num = last_num - local_database.getInt("last", 0);
                                        builder_msgs.setContentText("You have received " + num + " message(s) from Pikchar team!");
                                        builder_msgs.setAutoCancel(true);
                                        Intent intent = new Intent(RegisterAct.this, Chat.class);
                                        // TaskStackBuilder adds Chat's declared parent activities
                                        // beneath it, so Back from a Chat screen opened by the
                                        // notification goes through them.
                                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(RegisterAct.this);
                                        stackBuilder.addParentStack(Chat.class);
                                        stackBuilder.addNextIntent(intent);
                                        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE);
                                        builder_msgs.setContentIntent(pendingIntent);
                                        // A fixed id means each new message notification replaces
                                        // the previous one rather than stacking.
                                        int notificationId = 0;
                                        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(RegisterAct.this);
                                        notificationManager.notify(notificationId, builder_msgs.build());

                                    }
                                }

                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });
            }
            // Any returning user goes straight to videoplayer and this screen finishes, whatever
            // the status switches say.
            Intent intent = new Intent(this, videoplayer.class);
            startActivity(intent);
            finish();
        }else{
            // For a user not yet signed in, the black background and logo views are hidden and the
            // screen stays open for the login button.
            black_bg.setVisibility(View.GONE);
            logo_bg.setVisibility(View.GONE);
        }

        // Registered on every onStart; the callback turns the returned Intent into a sign-in Task
        // and hands it to handleSignInResult.
        activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult()
        , new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(result.getData());
                        handleSignInResult(task);
                    }
                });


    }

    /**
     * A null account leaves the user on this screen; any account moves on to videoplayer and
     * closes it.
     */
    private void updateUI(GoogleSignInAccount account) {
        if (account == null) {
            return;
        }
        Intent intent = new Intent(this, videoplayer.class);
        startActivity(intent);
        finish();
    }

    /**
     * getResult throws ApiException when sign-in failed, which shows the error and stays here. On
     * success the profile fields are stored for register_user before updateUI navigates.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (account != null) {
                user_id = account.getId();
                user_email = account.getEmail();
                user_name = account.getDisplayName();
                // String.valueOf turns a missing photo URL into the text "null" rather than a null
                // field.
                photo = String.valueOf(account.getPhotoUrl());

            }

            // The record is written asynchronously, and updateUI does not wait for it.
            if (("0".equals(disablefirebase)) && ("0".equals(disableregistration)))
                register_user(account);


            // Signed in successfully, show authenticated UI.
            updateUI(account);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            Toast.makeText(getApplicationContext(),"ERROR: "+e,Toast.LENGTH_LONG).show();
            updateUI(null);
        }
    }

    /**
     * Creates Users/<id> from the stored profile fields only when no record exists there yet, so
     * this method leaves an existing record as it is. The last constructor argument is always "0"
     * for a new record.
     */
    private void register_user(GoogleSignInAccount account)
    {
        DatabaseReference Users = FirebaseDatabase.getInstance().getReference("Users");
        Users.child(String.valueOf(user_id)).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if(!snapshot.exists())
                {
                    RegisterUserClass ruc = new RegisterUserClass(user_name,user_email,photo,"0");
                    Users.child(user_id).setValue(ruc);

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

}
