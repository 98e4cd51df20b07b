/*
 * Shows a modal dialog with one user's photo, name and age taken from an Order, plus a checkbox
 * bound to the invitation-notification preference, an action button and an OK button. The host
 * controller must be set before showInfo is called, because its host object is cast to
 * BaseActivity for the builder, the layout inflation and the colours. ReplyClickListener sets it
 * when it creates the instance.
 */
package app.invite;

import app.deviceinfo.AppUtils;
import app.effect.DialogController;
import app.live.ui.InviteHelper;
import app.ui4.PrefsHolder;
import app.bubble.ActionClickListener;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mobile.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.custom.LabelWithCheckBox;
import com.mobile.eris.model.Order;
import com.mobile.eris.profile.DismissDialogListener;

public final class InfoDialog {
    public DialogController host;

    public final void showInfo(Order order) {
        AlertDialog.Builder builder = new AlertDialog.Builder((BaseActivity) this.host.host, R.style.AlertDialogTransparentTheme);
        View rootView = ((BaseActivity) this.host.host).getViewFromLayout(R.layout.full_invite_layout, null);
        ImageViewObserver imageView = (ImageViewObserver) rootView.findViewById(R.id.imageView);
        TextView userNameView = (TextView) rootView.findViewById(R.id.name);
        TextView ageView = (TextView) rootView.findViewById(R.id.age);
        userNameView.setTextColor(((BaseActivity) this.host.host).getResources().getColor(R.color.colorPrimaryDark));
        ageView.setTextColor(((BaseActivity) this.host.host).getResources().getColor(R.color.gray));
        this.host.getListState().getClass();
        InviteUi.bindUserInfo(order, imageView, userNameView, ageView);
        LabelWithCheckBox labelWithCheckBox = (LabelWithCheckBox) rootView.findViewById(R.id.saveFreeInvitesView);
        // The checkbox starts checked exactly when notifyInvitationsEnabled() returns true.
        labelWithCheckBox.bindLabel(null, AppUtils.getString(R.string.save_free_invites_label), PrefsHolder.getInstance().appParams.notifyInvitationsEnabled(), true);
        labelWithCheckBox.setResultListener(new InviteHelper(10));
        // The action listener receives rootView, which is tagged with the dialog further down
        // before the dialog is shown.
        rootView.findViewById(R.id.actionView).setOnClickListener(new ActionClickListener(order, rootView, 11));
        builder.setNegativeButton(R.string.ok_button, new DismissDialogListener(16));
        builder.setView(rootView);
        AlertDialog dialog = builder.create();
        rootView.setTag(dialog);
        dialog.show();
    }
}
