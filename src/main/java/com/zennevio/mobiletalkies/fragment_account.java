/*
 * Shows the signed-in Google account's photo, name and email, and offers a logout that signs out
 * and opens RegisterAct. onCreateView builds the view from the last signed-in account. The sign-in
 * client created there is captured by the logout listener.
 */
package com.zennevio.mobiletalkies;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.squareup.picasso.Picasso;

public class fragment_account extends Fragment {
    private  static final String ARG_PARAM1="param1";
    private static final String ARG_PARAM2="param2";
    private String mParam1;
    private String mParam2;
    ImageView profile_pic;
    TextView email,username;
    CardView logout;

    /**
     * Stores both strings in the arguments bundle so onCreate can read them back, including after
     * the fragment is recreated.
     */
    public static fragment_account newInstance(String param1, String param2) {
        fragment_account fragment = new fragment_account();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_account, container, false);
        // The options ask for an ID token for the server client id and for the email. The client
        // built from them is used only to sign out.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id))
                .requestEmail()
                .build();
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
        // This is null when no one has signed in, and then the views keep their layout defaults.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getContext());
        profile_pic=view.findViewById(R.id.profie_pick_account);
        email=view.findViewById(R.id.emailid_account);
        logout=view.findViewById(R.id.logoutbtn_account);
        username=view.findViewById(R.id.user_name_account);
        if(account!=null) {
            // fit() scales the photo to the ImageView's size, and the grey image shows while it
            // loads.
            Picasso.get().load(account.getPhotoUrl()).placeholder(R.drawable.grey_bg_image).fit().into(profile_pic);
            username.setText(account.getDisplayName());
            email.setText(account.getEmail());
        }

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // signOut runs asynchronously and is not awaited. RegisterAct opens and the host
                // activity finishes right away.
                mGoogleSignInClient.signOut();
                Intent intent=new Intent(getActivity(), RegisterAct.class);
                startActivity(intent);
                getActivity().finish();
            }
        });

        return view;
    }
}
