/*
 * Shows a chat as a vertical list and picks a right- or left-aligned bubble layout for each
 * message. getItemViewType compares the message's sender with the ID of the last signed-in Google
 * account and returns MSG_TYPE_RIGHT or MSG_TYPE_LEFT. onCreateViewHolder inflates the matching
 * layout. onBindViewHolder only sets the text, because both layouts hold a view with the same
 * show_msg ID.
 */
package com.zennevio.mobiletalkies.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.zennevio.mobiletalkies.R;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.VerticleViewHolder> {
    Context context;
    private List<ChatModel> mchat;
    /**
     * View-type codes returned by getItemViewType and checked in onCreateViewHolder to choose the
     * layout.
     */
    public static final int MSG_TYPE_LEFT=0;
    public static final int MSG_TYPE_RIGHT=1;
    public MessageAdapter(Context context,List<ChatModel> mchat ) {
    this.context=context;
    this.mchat=mchat;
    }
    public class VerticleViewHolder extends RecyclerView.ViewHolder{
        public TextView show_msg;
        public VerticleViewHolder(View view) {
            super(view);
            show_msg=view.findViewById(R.id.show_msg);

        }
    }
    @NonNull
    @Override
    public VerticleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than MSG_TYPE_RIGHT falls through to the left layout.
        if(viewType==MSG_TYPE_RIGHT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_right, parent, false);
            return new VerticleViewHolder(view);
        }else{

                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_left, parent, false);
                return new VerticleViewHolder(view);

        }
    }

    @Override
    public void onBindViewHolder(@NonNull VerticleViewHolder holder, int position) {
        ChatModel chat =mchat.get(position);
        holder.show_msg.setText(chat.getMessage());
    }

    @Override
    public int getItemCount() {
        return mchat.size();
    }

    // Messages sent by the signed-in user are shown on the right
    @Override
    public int getItemViewType(int position) {
        // The account is read on every call, so a message's side follows whichever account is
        // signed in when it is bound.
        GoogleSignInAccount acct = GoogleSignIn.getLastSignedInAccount(context);
        if (mchat.get(position).getSender().equals(acct.getId())){
            return MSG_TYPE_RIGHT;
        }else{
            return MSG_TYPE_LEFT;
        }
    }
}
