/*
 * Hosts the main screen: a bottom navigation bar that swaps one fragment at a time into
 * fragment_layout, with the window drawn behind a transparent status bar. Choosing a menu item
 * builds a new fragment for that tab and replaces the current one. onCreate selects the Home item,
 * which runs the same listener to load the first screen. Public helpers let other code show
 * loading overlays or switch to the request fragment.
 */
package com.zennevio.mobiletalkies;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class HomePage extends AppCompatActivity {

    /**
     * Each selection creates a new fragment, so tab state is not kept between switches. The item
     * is checked by hand because the listener returns false.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {


            Fragment fragment = null;

            switch (item.getItemId()) {
                case R.id.Home_menu:
                    fragment = new fragment_home();
                    item.setChecked(true);
                    break;

                case R.id.hollywood_menu:
                    fragment = new fragment_holly();
                    item.setChecked(true);
                    break;

                case R.id.bollywood_menu:
                    fragment = new fragment_bolly();
                    item.setChecked(true);
                    break;

                case R.id.request_menu:
                    fragment = new fragment_request();
                    item.setChecked(true);
                    break;

                case R.id.search_menu:
                    fragment = new fragment_search();
                    item.setChecked(true);
                    break;


            }

            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout, fragment).commit();
            return false;
        }


    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);


        // Only KitKat gets the translucent status flag. From Lollipop on, that flag is cleared and
        // the bar colour is set to transparent instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Lets content lay out under the status bar on KitKat and later.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        BottomNavigationView navigationView = findViewById(R.id.bottom_nav_view);
        navigationView.setOnNavigationItemSelectedListener(navListener);

        // Fires navListener, so the Home fragment loads on start without a separate transaction.
        navigationView.setSelectedItemId(R.id.Home_menu);


    }


    /**
     * Sets or clears the given bits in the window's flags and reapplies them. Example: flags 0x0C
     * with bits 0x04 and on false gives 0x08.
     */
    public static void setWindowFlag(Activity activity, final int bits, boolean on) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;

        }
        window.setAttributes(winParams);
    }

    /**
     * findViewById searches the activity's whole hierarchy, so this finds views inflated by the
     * current fragment as long as they are attached.
     */
    public void show_loading() {
        ProgressBar progressBar = findViewById(R.id.loading_aftersrch);
        ImageView imageView = findViewById(R.id.loading_image);
        progressBar.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);
    }

    public void clickedd() {
        ImageView loading_screen = findViewById(R.id.srch_trans);
        ProgressBar loading_progress = findViewById(R.id.srch_progress);

        loading_screen.setVisibility(View.VISIBLE);
        loading_progress.setVisibility(View.VISIBLE);


    }

    public void reqst_load() {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout, new fragment_request()).commit();
    }

    /**
     * Shows the same fragment_request screen as reqst_load.
     */
    public void show_account_frag() {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout, new fragment_request()).commit();
    }

}
