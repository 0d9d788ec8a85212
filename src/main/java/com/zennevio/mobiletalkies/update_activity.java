/*
 * Shows the update prompt using the status JSON that splash_activity cached under "AppStatusData"
 * in the "json_links" preferences. Its fields set the message, the Play Store link and whether the
 * cancel button appears. Update opens that link for viewing; cancel goes on to RegisterAct.
 */
package com.zennevio.mobiletalkies;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class update_activity extends AppCompatActivity {
    TextView text;
    Button update, cancel;
    SharedPreferences jsonDataBase;
    String play_link = "https://play.google.com/store/apps/details?id=com.example.mobiletalkies&hl=en_IN&gl=US";
    String data = "";
    String bypass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_activity);
        text = findViewById(R.id.text_updateact);
        update = findViewById(R.id.update_btn);
        cancel = findViewById(R.id.cancel_btn_updateact);
        jsonDataBase = getSharedPreferences("json_links",MODE_PRIVATE);
        // The field's empty default is used when nothing is cached, and new JSONObject("") then
        // throws, leaving the layout's default text and hidden cancel button.
        data = jsonDataBase.getString("AppStatusData",data);
        if(data!=null) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // A missing field keeps its default, so the fields that are there still show.
                String showCancel = jsonObject.optString("showCancelBtn");
                // The built-in link stays in use when the JSON has no "playstore_link".
                play_link = jsonObject.optString("playstore_link", play_link);
                bypass = jsonObject.optString("bypass", null);
                String updateNotify = jsonObject.optString("updateNotfiText");
                text.setText(updateNotify);
                if (showCancel!=null){
                    if(showCancel.equals("1")){
                        cancel.setVisibility(View.VISIBLE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // ACTION_VIEW lets the system choose the app that opens the link.
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(play_link));
                startActivity(intent);
            }
        });
        // Opens sign-in without closing this screen, so back returns to the update prompt.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(update_activity.this,RegisterAct.class);
                startActivity(intent);
            }
        });
    }
}
