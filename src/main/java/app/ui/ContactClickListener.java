package app.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.deviceinfo.CrashReporter;

import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.model.Order;

/**
 * Buttons of a contact card shown inside a chat message (MessageAdapter). Kind 0, the chat
 * button, opens the chat with the contact; kind 1, the avatar, opens the contact's profile.
 */
public final class ContactClickListener implements View.OnClickListener {
    public final MessageAdapter adapter;
    public final Order contact;
    public final int kind;

    public ContactClickListener(MessageAdapter adapter, Order contact, int kind) {
        this.adapter = adapter;
        this.contact = contact;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        try {
            Context context = view.getContext();
            Intent intent;
            if (this.kind == 0) {
                intent = new Intent(context, ChatActivity.class);
                intent.putExtra("PROFILE_ID", this.contact.getId());
                intent.putExtra("SOURCE", "CONTACT");
            } else {
                intent = new Intent(context, ProfileActivity.class);
                intent.putExtra("PROFILE_ID", this.contact.getId());
            }
            context.startActivity(intent);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
