/*
 * Binds a list of user accounts to rows showing a circular avatar, a formatted name, a short date,
 * a grade icon and two tinted action views, and starts a media call request for a chosen contact.
 * startCall stores the target Order and the video flag on the adapter, then passes the adapter to
 * execute with request code 48. For that code, onPreExecute builds the request URL from the user
 * id, and onPostExecute asks for camera, audio and Wi-Fi state permissions when the result is
 * enabled. Code 61 uses the same two callbacks: its text comes from a string resource, and an
 * enabled result clears the current user's children.
 */
package app.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.ViewHelper;
import app.net2.ResultListener;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;
import app.ui4.AdAwareAdapter;
import app.ui4.AppSession;

import com.huawei.hms.activity.StringFormatter;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.model.Order;
import com.mobile.eris.model.UserAccount;

/**
 * Each getItem result is cast to UserAccount, so the items array given to the constructor must
 * hold UserAccount objects.
 */
public final class ContactAdapter extends AdAwareAdapter implements ResultListener {
    /**
     * startCall sets this before the request runs, so callbacks on the same adapter can reach the
     * chosen contact and call type.
     */
    public Order contact;
    public boolean isVideo;
    public ContactAdapter(final Object[] items) {
    super(items);}

    public static void startCall(ContactAdapter handler, Order order, boolean video) {
        try {
            // Both fields are written before execute is called, so they already hold this call's
            // contact and video flag when the request starts.
            handler.contact = order;
            handler.isVideo = video;
            // The activity's reference is cast to ImageLoader and given this adapter with code 48,
            // true and the user id converted to a String.
            MainActivity context = (MainActivity) TaskHandler.getInstance().context;
            ((app.storage.ImageLoader) context.appState.activityRef).execute(handler, 48, true, handler.contact.getUserId() + "");
        } catch(Throwable e) {
            // Any failure, including a failed cast or a null contact, is logged and not thrown to
            // the caller.
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder2 view_holderNew;
        ImageView ref2;
        int colorManager;
        PorterDuff.Mode mode;
        Context context = this.activity;
        try {
            // A null convertView means there is no recycled row, so the layout is inflated once
            // and its child views are stored in a holder kept in the view's tag. A recycled row
            // only reads the holder back, which avoids repeated findViewById calls.
            if (convertView == null) {
                convertView = this.inflater.inflate(2131558636, null);
                view_holderNew = new ItemViewHolder2();
                view_holderNew.thumbnailView = (ImageView) convertView.findViewById(2131363159);
                view_holderNew.titleView = (TextView) convertView.findViewById(2131363160);
                ViewHelper.applyTextOptions(view_holderNew.titleView);
                view_holderNew.iconView = (ImageView) convertView.findViewById(2131363161);
                view_holderNew.subtitleView = (TextView) convertView.findViewById(2131363156);
                view_holderNew.flagView = (ImageView) convertView.findViewById(2131363162);
                view_holderNew.arrowView = (ImageView) convertView.findViewById(2131363163);
                convertView.setTag(view_holderNew);
            } else {
                view_holderNew = (ItemViewHolder2) convertView.getTag();
            }

            // An item of another type throws here; the error is caught below and the row is
            // returned unbound.
            UserAccount usr = (UserAccount) this.getItem(position);
            view_holderNew.titleView.setText(AppUtils.formatDisplayName(usr.getName(), usr.getCount(), usr.isActive()));
            view_holderNew.subtitleView.setText(DateUtils.formatShortDate(DateUtils.toTimestamp(usr.getVersion())));
            // Color 0 is fully transparent, and it is reset on every bind because rows are
            // recycled.
            convertView.setBackgroundColor(0);
            // The account fields are copied into an Order so the shared image loader can fetch the
            // avatar. The same Order goes to both click listeners below.
            Order post = new Order();
            post.setUserId(usr.getOwnerId());
            post.setCity(usr.getPhone());
            post.setMessage(usr.getEmail());
            post.setIdentifier(usr.getCode());
            post.setAge(usr.getCount());
            post.setParentId(usr.getParentId());
            post.setName(usr.getName());
            post.setCreatorId(usr.getTimestamp());
            post.setPinned(usr.isActive());
            ((ImageLoader)MainActivity.appState.imageLoader).loadImage(post, "smallImage=true&circle=true", ((ImageView)view_holderNew.thumbnailView), ("circle"));
            // grade: 'S', 'R' or 'M'
            if(usr.getGrade() == 83) {
                // Each matching grade picks its own drawable. For any other grade no branch runs,
                // so a recycled row keeps its previous icon.
                view_holderNew.iconView.setImageDrawable(context.getDrawable(2131231123));
            } else if(usr.getGrade() == 82) {
                view_holderNew.iconView.setImageDrawable(context.getDrawable(2131231122));
            } else if(usr.getGrade() == 77) {
                view_holderNew.iconView.setImageDrawable(context.getDrawable(2131231121));
            }

            // status 'V' highlights the flag view, otherwise the arrow view
            if(usr.getStatus() == 86) {
                // Both branches use the same two colors and MULTIPLY mode but swap which view gets
                // which, so the flag and the arrow always show opposite tints.
                ref2 = view_holderNew.flagView;
                colorManager = ContextCompat.getColor(context, 2131100702);
                mode = PorterDuff.Mode.MULTIPLY;
                ref2.setColorFilter(colorManager, mode);
                ref2 = view_holderNew.arrowView;
                colorManager = ContextCompat.getColor(context, 2131100890);
                ref2.setColorFilter(colorManager, mode);
            } else {
                ref2 = view_holderNew.arrowView;
                colorManager = ContextCompat.getColor(context, 2131100702);
                mode = PorterDuff.Mode.MULTIPLY;
                ref2.setColorFilter(colorManager, mode);
                ref2 = view_holderNew.flagView;
                colorManager = ContextCompat.getColor(context, 2131100890);
                ref2.setColorFilter(colorManager, mode);
            }

            // The two listeners share the same Order and differ only in the last argument: 0 for
            // the flag and 1 for the arrow.
            view_holderNew.flagView.setOnClickListener(new ClickListener(this, post, 0));
            view_holderNew.arrowView.setOnClickListener(new ClickListener(this, post, 1));
            this.registerView(usr, convertView);
        } catch(Throwable e) {
            // On any failure the error is logged and convertView is still returned, possibly only
            // partly bound.
            CrashReporter.instance.logError(e, true);
        }
        return convertView;
    }

    @Override
    public final void onPostExecute(MainActivity activity, int requestCode, ItemPayload result) {
        // The children list is cleared only when the result is enabled and the list exists; a null
        // list is skipped.
        if(requestCode == 61) {
            if(result.isEnabled()
                    && AppSession.instance.currentUser.getChildren() != null) {
                AppSession.instance.currentUser.getChildren().clear();
            }
        } else if(requestCode == 48 && result.isEnabled()) {
            // After an enabled code 48 result, the camera, audio and Wi-Fi state permissions are
            // requested together. The callback is a new ImageLoader built on this adapter with
            // code 13.
            activity.requestPermission(new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.MODIFY_AUDIO_SETTINGS", "android.permission.ACCESS_WIFI_STATE"}, new ImageLoader(this, 13));
        }

    }

    @Override
    public final String onPreExecute(MainActivity activity, int requestCode, Object ... args) {
        // Any request code other than 48 and 61 returns null.
        String url = null;
        if(requestCode == 48) {
            StringBuilder builder = new StringBuilder();
            // For example, with args[0] of 42 the text appended after appendFormatted is
            // 42&actionType=MEDIA_CALL, following the ?profileId= parameter name passed in.
            StringFormatter.appendFormatted(2131953131, new Object[0], builder, "?profileId=");
            url = builder.append(args[0]).append("&actionType=").append("MEDIA_CALL").toString();
        }
        else if(requestCode == 61) {
            // Code 61 builds no URL and returns a string resource directly.
            return AppUtils.getString(2131953223);
        }

        return url;
    }
}
