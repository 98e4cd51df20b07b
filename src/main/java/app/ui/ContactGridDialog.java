package app.ui;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import java.util.ArrayList;

import app.gifts.GiftItemClickListener;

import com.mobile.eris.activity.BaseActivity;

/**
 * The members of a group chat as a grid in a dialog, in the member list layout that
 * ActivityActionHandler also uses. A click on a member opens that member's profile and closes the
 * dialog (GiftItemClickListener kind 3, which reads gridAdapter and dialog).
 */
public final class ContactGridDialog {
    public static final ContactGridDialog INSTANCE = new ContactGridDialog();
    public AppCompatDialog dialog;
    public ListAdapter gridAdapter;

    /**
     * Does nothing for a null or empty member list.
     */
    public final void showContactGrid(BaseActivity activity, ArrayList members) {
        if (members == null || members.isEmpty()) {
            return;
        }
        View rootView = activity.getLayoutInflater().inflate(2131558623, null);
        GridView gridView = (GridView) rootView.findViewById(2131363032);
        TextView titleView = (TextView) rootView.findViewById(2131363031);
        // No title is shown, so it takes no space
        titleView.setVisibility(View.GONE);
        this.gridAdapter = new ListAdapter(members.toArray(), 1);
        gridView.setAdapter(this.gridAdapter);
        gridView.setOnItemClickListener(new GiftItemClickListener(this, activity, 3));
        AppCompatDialog memberDialog = new AppCompatDialog(activity);
        memberDialog.setContentView(rootView);
        this.dialog = memberDialog;
        memberDialog.show();
    }
}
