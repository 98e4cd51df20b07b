/*
 * Runs one of several screen-specific click actions, chosen by the integer kind given at
 * construction. Kinds 0 to 12 each have their own branch, and any other value takes the default
 * branch. Each branch casts the stored activity and payload to the types it expects, so the pair
 * must match the kind. Most branches wrap their work in a try that sends any exception to
 * CrashReporter, so a failed click does nothing visible. Cases 2, 4 and 6 put a person object into
 * the map held by TaskHandler's target, under the key "PERSON", just before starting a profile or
 * chat screen.
 */
package com.mobile.eris.activity;

import R.LiveBroadcastScreen;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import app.billing.PaymentManager;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;
import app.ui4.ActivityTracker;
import app.ui4.AppSession;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;
import com.mobile.eris.model.Attachment;
import com.mobile.eris.model.LevelInfo;
import com.mobile.eris.model.Member;
import com.mobile.eris.model.Option;

import java.util.HashMap;

/**
 * One instance serves one view. Kind, target and payload are all final, so the action a view
 * performs is fixed when the listener is built.
 */
public final class ClickDispatcher implements View.OnClickListener {

    /**
     * Selects the branch in onClick; values outside 0 to 12, negatives included, take the default
     * branch.
     */
    public final int kind;
    /**
     * The activity the action runs against; each branch casts it to its own activity subclass.
     */
    public final BaseActivity target;
    /**
     * Branch-specific data, such as an ImageView, TextView, CheckBox, Option, Attachment, Member,
     * LevelInfo or a Long profile id; cases 2 and 4 expect an activity here instead.
     */
    public final Object payload;

    public ClickDispatcher(BaseActivity target, Object data, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = data;
    }

    @Override
    public final void onClick(View view) {
        Object self = payload;
        BaseActivity activity = target;
        switch (kind) {
            case 0 -> {
                ImageView imageView = (ImageView) self;
                // A null payload fails on getTag with a NullPointerException, which is logged, and
                // the click is ignored before the activity is touched.
                Object tag = null;
                try {
                    tag = imageView.getTag();
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                    return;
                }
                SignupActivity signupActivity = (SignupActivity) activity;
                try {
                    // The view's tag holds the toggle state: null means the password is masked, so
                    // this tap reveals it and sets the tag to "show", while any non-null tag masks
                    // it again and clears the tag. Example: first tap, tag null, so the field is
                    // revealed and the tag becomes "show"; second tap, tag "show", so the field is
                    // masked and the tag returns to null.
                    if (tag == null) {
                        signupActivity._passwordText
                                .setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        imageView.setTag("show");
                        Drawable drawableHidePassword =
                                signupActivity.getDrawable(2131231410);
                        imageView.setImageDrawable(drawableHidePassword);
                        return;
                    } else {
                        signupActivity._passwordText
                                .setTransformationMethod(PasswordTransformationMethod.getInstance());
                        imageView.setTag(null);
                        Drawable drawableShowPassword =
                                signupActivity.getDrawable(2131231409);
                        imageView.setImageDrawable(drawableShowPassword);
                        return;
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                    return;
                }
            }
            case 1 -> {
                try {
                    // Passes the tapped LevelInfo to the boost screen's static dialog helper; a
                    // cast failure on either argument is logged like any other error.
                    BoostUpProfileActivity.showBoostDialog(
                            (BoostUpProfileActivity) activity, (LevelInfo) self);
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                return;
            }
            case 2 -> {
                ChatActivity chatActivity = (ChatActivity) activity;
                boolean anonymous = false;
                try {
                    // If reading the contact throws, for example when contact is null, the click
                    // is logged and dropped before any navigation.
                    anonymous = chatActivity.contact.isAnonymous();
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                    return;
                }
                // The payload, not target, supplies the context that builds and starts the group
                // screen intent.
                BaseActivity ctx = (ChatActivity) self;
                try {
                    // The outer test admits anonymous chats, but only the inner group test
                    // navigates, so an anonymous non-group chat opens nothing. A chat that is
                    // neither anonymous nor a group opens the contact's profile instead.
                    if (anonymous || chatActivity.isGroup()) {
                        if (chatActivity.isGroup()) {
                            GroupListActivity activityInstance =
                                    (GroupListActivity)
                                            ActivityTracker.findActivity(GroupListActivity.class);
                            if (activityInstance != null) {
                                activityInstance.finish();
                            }
                            Intent groupIntent = new Intent(ctx, GroupListActivity.class);
                            groupIntent.putExtra("GROUP_ID", chatActivity.contact.getId());
                            ctx.startActivity(groupIntent);
                            return;
                        }
                        return;
                    } else {
                        Intent profileIntent = new Intent(ctx, ProfileActivity.class);
                        profileIntent.putExtra("PROFILE_ID", chatActivity.contact.getId());
                        ((HashMap) TaskHandler.getInstance().target)
                                .put("PERSON", chatActivity.contact);
                        // The contact object goes into the shared map before the profile screen
                        // starts, alongside its id in the PROFILE_ID extra.
                        chatActivity.startActivity(profileIntent);
                        return;
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                    return;
                }
            }
            case 3 -> {
                CommentActivity commentActivity = (CommentActivity) activity;
                TextView commentText = (TextView) self;
                // Empty text sends nothing. The field is cleared only after execute returns,
                // so a throwing request keeps the typed comment.
                if (!AppUtils.isEmpty(commentText.getText())) {
                    try {
                        MainActivity mainActivity = commentActivity.mainActivity;
                        // getClass() on a null mainActivity throws NullPointerException; the
                        // Throwable catch logs it, nothing is sent, and the typed text stays.
                        mainActivity.getClass();
                        ImageLoader imageLoader =
                                (ImageLoader) MainActivity.appState.activityRef;
                        // Request code 69 goes through the loader held in
                        // MainActivity.appState.activityRef, with the comment text as its
                        // argument.
                        imageLoader.execute(
                                commentActivity,
                                69,
                                true,
                                commentText.getText().toString());
                        commentText.setText(null);
                    } catch (Throwable throwable) {
                        CrashReporter.instance.logError(throwable, true);
                    }
                    return;
                }
                return;
            }
            case 4 -> {
                try {
                    // The payload is the intent's context while target starts it. The map entry is
                    // the session user profile's own person, not anything taken from the payload.
                    Intent chatIntent = new Intent((InfoActivity) self, ChatActivity.class);
                    HashMap<String, Object> targetMap =
                            (HashMap<String, Object>) TaskHandler.getInstance().target;
                    Object person =
                            AppSession.instance.userProfile.getPerson();
                    targetMap.put("PERSON", person);
                    ((InfoActivity) activity).startActivity(chatIntent);
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                return;
            }
            case 5 -> {
                LiveVideoEndActivity endActivity = (LiveVideoEndActivity) activity;
                try {
                    Context context = endActivity.getApplicationContext();
                    Intent profileIntent = new Intent(context, ProfileActivity.class);
                    // The payload must be a Long; any other type throws ClassCastException, which
                    // is logged, and no screen opens.
                    profileIntent.putExtra("PROFILE_ID", (Long) self);
                    endActivity.startActivity(profileIntent);
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                return;
            }
            case 6 -> {
                Member member = (Member) self;
                LiveVideoEndActivity endActivity = (LiveVideoEndActivity) activity;
                try {
                    Context context = endActivity.getApplicationContext();
                    Intent profileIntent = new Intent(context, ProfileActivity.class);
                    profileIntent.putExtra("PROFILE_ID", member.getJoinedAt());
                    HashMap<String, Object> targetMap =
                            (HashMap<String, Object>) TaskHandler.getInstance().target;
                    // The Member is converted to a profile model first, so the shared map holds
                    // that model rather than the Member itself.
                    Object personProfile = LiveBroadcastScreen.toProfileModel(member);
                    targetMap.put("PERSON", personProfile);
                    endActivity.startActivity(profileIntent);
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                return;
            }
            case 7 -> {
                ImageView imageView = (ImageView) self;
                Object tag = null;
                try {
                    tag = imageView.getTag();
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                    return;
                }
                LoginActivity loginActivity = (LoginActivity) activity;
                try {
                    if (tag == null) {
                        loginActivity.passwordField
                                .setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        imageView.setTag("show");
                        Drawable drawableHidePassword =
                                loginActivity.getDrawable(2131231410);
                        imageView.setImageDrawable(drawableHidePassword);
                        return;
                    } else {
                        loginActivity.passwordField
                                .setTransformationMethod(PasswordTransformationMethod.getInstance());
                        imageView.setTag(null);
                        Drawable drawableShowPassword =
                                loginActivity.getDrawable(2131231409);
                        imageView.setImageDrawable(drawableShowPassword);
                        return;
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                    return;
                }
            }
            case 8 -> {
                TextView unreadBadge = (TextView) self;
                DrawerBaseActivity drawerActivity = (DrawerBaseActivity) activity;
                try {
                    Intent chatIntent = new Intent(drawerActivity, ChatActivity.class);
                    // The chat opens with the fixed PROFILE_ID -100. The unread counter and badge
                    // are reset only after startActivity returns, so if starting throws, both stay
                    // unchanged.
                    chatIntent.putExtra("PROFILE_ID", Long.valueOf(-100L));
                    drawerActivity.startActivity(chatIntent);

                    AppSession.instance.settings.setUnreadCount(0);
                    unreadBadge.setText("0");
                    unreadBadge.setVisibility(View.GONE);
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                return;
            }
            case 9 -> {
                Option option = (Option) self;
                PaymentMethodActivity paymentActivity = (PaymentMethodActivity) activity;
                try {
                    MainActivity outerInstance = paymentActivity.mainActivity;
                    outerInstance.getClass();
                    ImageLoader imageLoader =
                            (ImageLoader) MainActivity.appState.activityRef;
                    // The Option is wrapped in a one-element array as the sole argument of request
                    // code 94.
                    Object[] wrapper = new Object[] { option };
                    imageLoader.execute(paymentActivity, 94, true, wrapper);
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                return;
            }
            case 10 -> {
                CheckBox checkBox = (CheckBox) self;
                boolean isChecked = checkBox.isChecked();
                PhotoShareActivity shareActivity = (PhotoShareActivity) activity;
                // Unlike the other branches this one has no try, so a payload or target of the
                // wrong type throws its cast exception out of onClick.
                shareActivity.anonymous = isChecked;
                return;
            }
            case 11 -> {
                ImageView imageView = (ImageView) self;
                PhotoStackActivity stackActivity = (PhotoStackActivity) activity;
                try {
                    PopupMenu popupMenu =
                            ViewHelper.createPopupMenu(stackActivity, imageView);
                    int menuResId = 2131689490;
                    popupMenu.inflate(menuResId);

                    Menu menu = popupMenu.getMenu();
                    int iconResId = 2131231549;
                    int iconSize = 8;
                    int defaultColor = -1;
                    int deleteItemId = 2131364287;
                    ViewHelper.setMenuItemIcon(
                            menu, deleteItemId, iconResId, iconSize, defaultColor);

                    PhotoStackMenuListener menuListener =
                            new PhotoStackMenuListener(stackActivity);
                    // The menu is inflated before its item gets an icon, and the listener is
                    // attached before show, so any selection made from the shown menu reaches
                    // PhotoStackMenuListener.
                    popupMenu.setOnMenuItemClickListener(menuListener);

                    popupMenu.show();
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                return;
            }
            case 12 -> {
                try {
                    TopUpCoinsActivity topUpActivity = (TopUpCoinsActivity) activity;
                    // The selecting flag blocks repeated taps: the first tap sets it and starts
                    // the order, and later taps see it true and do nothing. Nothing in this class
                    // clears it.
                    boolean busy = topUpActivity.selecting;
                    if (!busy) {
                        topUpActivity.selecting = true;
                        PaymentManager manager = PaymentManager.INSTANCE;
                        Attachment attachment = (Attachment) self;
                        manager.getClass();
                        PaymentManager.startOrder(attachment);
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                return;
            }
            // Catches every kind not listed above and treats the pair as a VipActivity and an
            // Attachment; a mismatched target throws ClassCastException inside the try, which is
            // logged.
            default -> {
                try {
                    VipActivity vipActivity = (VipActivity) activity;
                    boolean loading = vipActivity.loading;
                    // Same single-order guard as case 12, using the VIP screen's loading flag
                    // instead of selecting.
                    if (!loading) {
                        vipActivity.loading = true;
                        PaymentManager manager = PaymentManager.INSTANCE;
                        Attachment attachment = (Attachment) self;
                        manager.getClass();
                        PaymentManager.startOrder(attachment);
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                return;
            }
        }
    }
}
