/*
 * Static UI helpers: re-parenting views, clearing focus, building popup menus, pulse and gradient
 * effects, outlines, marquee and length filters, plus relation counters. The central path is
 * inflateRelationItem, which fills a person box from an Order's LimitSettings and wires
 * ModeClickListener handlers with modes 0, 1 and 2. updateRelationCounter takes its own mode 0, 1
 * or 2 and adjusts the session user's friend, following and follower counts. The three add methods
 * all call detachFromParent first, and both avatar methods build their colors and hand off to
 * applyGradientBackground. The shared state is AppSession.instance.currentUser, whose
 * LimitSettings both inflateRelationItem and updateRelationCounter may replace or change.
 */
package app.deviceinfo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;

import app.callback.ImageLoader;
import app.capture.LiveGiftAnimator;
import app.gifts.PlaceholderClickListener;
import app.media2.MediaViewUtils;
import app.ui4.AppSession;

import com.mobile.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.RelationListActivity;
import com.mobile.eris.custom.CirclePulsator;
import com.mobile.eris.model.LimitSettings;
import com.mobile.eris.model.Order;

/**
 * Static view helpers. Most of them catch and log their own exceptions through CrashReporter instead
 * of throwing, so a failed UI step does not crash the caller.
 */
public abstract class ViewHelper {

    /**
     * The row is detached first because ViewGroup.addView throws when the child already has a
     * parent; an index past the child count also throws and is only logged.
     */
    public static void addViewAt(
            int index,
            View row,
            ViewGroup container
    ) {
        try {
            detachFromParent(row);
            container.addView(row, index);
        } catch (Exception e) {
            CrashReporter.instance.log(e, true);
        }
    }

    /**
     * Same re-parenting as addViewAt, appending the row after the last child.
     */
    public static void addViewQuietly(
            ViewGroup container,
            View row
    ) {
        try {
            detachFromParent(row);
            container.addView(row);
        } catch (Exception e) {
            CrashReporter.instance.log(e, true);
        }
    }

    /**
     * Like addViewQuietly, but the given layout params are used in place of the row's own.
     */
    public static void addViewWithParams(
            ViewGroup container,
            View row,
            ViewGroup.LayoutParams params
    ) {
        try {
            detachFromParent(row);
            container.addView(row, params);
        } catch (Exception e) {
            CrashReporter.instance.log(e, true);
        }
    }

    /**
     * Walks the tree depth first: nested ViewGroups are searched recursively and each EditText
     * leaf loses focus. A null container does nothing, and a failure inside a nested group ends
     * only that group's walk.
     */
    public static void clearChildFocus(ViewGroup parentView) {
        if (parentView != null) {
            try {
                for(int i = 0; i < parentView.getChildCount(); ++i) {
                    View vchild = parentView.getChildAt(i);
                    if (vchild instanceof ViewGroup) {
                        clearChildFocus((ViewGroup)vchild);
                    } else if (vchild instanceof EditText) {
                        ((EditText)vchild).clearFocus();
                    }
                }
            } catch (Exception e) {
                CrashReporter.instance.log(e, true);
            }
        }

    }

    public static PopupMenu createPopupMenu(
            Context context,
            View anchor
    ) {
        try {
            // Builds the menu with no gravity, no default style attribute and the shadowless
            // style; if that constructor throws, the default-styled menu below is returned, so a
            // failed styled build still yields a menu.
            return new PopupMenu(
                    context,
                    anchor,
                    Gravity.NO_GRAVITY,
                    0,
                    R.style.PopupMenuWithoutShadow
            );
        } catch (Exception e) {
            CrashReporter.instance.log(e, false);
        }
        return new PopupMenu(context, anchor);
    }


    public static void showPulseAnimation(int radius, int duration, ViewGroup vwPal) {
        try {
            // create pulsator
            CirclePulsator circle = new CirclePulsator(vwPal.getContext(), null, 0);
            circle.setColor(vwPal.getContext().getResources().getColor(R.color.bg_text_box));
            int size = AppUtils.dpToPx(vwPal.getContext(), 100);
            circle.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
            circle.setDuration(500);
            circle.setCount(1);
            circle.setInterpolator(2);
            circle.setVisibility(View.INVISIBLE);
            addViewQuietly(vwPal, circle);
            // Posting to the circle defers the runnable until after the current UI work, once the
            // hidden circle is already in vwPal; radius, duration and the container are handed to
            // it rather than applied here.
            circle.post(new DetectionResultRunnable(circle,
                    radius, duration, vwPal, 0));
        } catch (Exception e) {
            CrashReporter.instance.log(e, true);
        }
    }


    /**
     * A view with no parent is left as it is.
     */
    public static void detachFromParent(View row) {
        if (row.getParent() != null) {
            ((ViewGroup) row.getParent()).removeView(row);
        }
    }

    /**
     * Builds a fresh rectangle drawable on each call: colors run in the drawable's default
     * top-to-bottom order, the stroke is borderSize pixels wide in colorBorder, and each corner is
     * rounded by radius pixels.
     */
    public static void applyGradientBackground(View view, int colorBorder, int borderSize, int[] colors, int radius) {
        // Gradient Drawable oluştur
        GradientDrawable shape = new GradientDrawable();
        // Gradient için renk listesi
        shape.setColors(colors);
        shape.setShape(GradientDrawable.RECTANGLE);
        // Kenar çizgisi (stroke)
        shape.setStroke(borderSize, colorBorder);
        shape.setCornerRadius(radius);
        // View'a background olarak uygula
        view.setBackground(shape);

    }

    /**
     * The remainder is taken on the long before the cast, so an id past the int range still gives
     * 0 to 9. For example, id 1234 gives mode 4. A negative id gives a negative index and throws,
     * and both color arrays need at least 10 entries.
     */
    public static void applyAvatarGradient(View view, Long avatarId) {
        int mode = (int) (avatarId.longValue() % 10);
        // Alpha 160 of 255 goes on both colors, and the border color also starts the gradient, so
        // the fill runs from the text color tint to the bubble start color.
        int colorBorder = ColorUtils.setAlphaComponent(view.getContext().getColor(LiveGiftAnimator.bubbleTextColors[mode]),160);
        int[] colors = {colorBorder, ColorUtils.setAlphaComponent(view.getContext().getColor(LiveGiftAnimator.bubbleColorsStart[mode]), 160)};
        applyGradientBackground(view, colorBorder, AppUtils.toPx(2), colors, 120);
    }

    /**
     * Same id-to-color mapping as applyAvatarGradient, modulo 10 included, but the border alpha is
     * 120 instead of 160 and the stroke is AppUtils.toPx(1). A null avatarId fails on unboxing,
     * and with no catch here the exception reaches the caller.
     */
    public static void applyAvatarGradientToImage(ImageView view, Long avatarId) {
        int mode = (int) (avatarId.longValue() % 10);
        int colorBorder = ColorUtils.setAlphaComponent(view.getContext().getColor(LiveGiftAnimator.bubbleTextColors[mode]),120);
        int[] colors = {colorBorder, ColorUtils.setAlphaComponent(view.getContext().getColor(LiveGiftAnimator.bubbleColorsStart[mode]), 160)};
        applyGradientBackground(view, colorBorder, AppUtils.toPx(1), colors, 120);
    }

    /**
     * Unlocked hides the icon with GONE and leaves its drawable as it was; a later locked call
     * sets the lock drawable again.
     */
    public static void setIconVisibility(BaseActivity a, ImageView icon, boolean locked) {
        if (locked) {
            icon.setImageDrawable(a.getDrawable(R.drawable.ic_lock_24px));
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }
    }

    public static View inflateRelationItem(BaseActivity a, Order broadcaster, String source) {
        try {
            // A missing LimitSettings is filled with a fresh one so the reads below see settings.
            // A null broadcaster skips this but fails at the id comparison, and the catch then
            // returns an empty RelativeLayout.
            if ((broadcaster != null) && (broadcaster.getLimitSettings() == null)) {
                broadcaster.setLimitSettings(new LimitSettings(0));
            }
            Order personManager = AppSession.instance.currentUser;
            // Here broadcastOwner means the shown profile is the session user; it decides click
            // access and the lock icons below.
            boolean broadcastOwner = personManager.getId().equals(broadcaster.getId());
            if ("P".equals(source) && broadcastOwner) {
                // For source P on the user's own profile, the session user takes the profile's
                // LimitSettings.
                personManager.setLimitSettings(broadcaster.getLimitSettings());
            }
            // Inflated without a parent, so the caller decides where the box is attached.
            View list = a.getLayoutInflater().inflate(R.layout.person_box, null);
            TextView txtCommand = list.findViewById(R.id.txtCommand);
            TextView txtFreeCount = list.findViewById(R.id.txtFreeCount),
                    txtVideoCount = list.findViewById(R.id.txtVideoCount),
                    txtVoiceCount = list.findViewById(R.id.txtVoiceCount),
                    txtListenerCount = list.findViewById(R.id.txtListenerCount),
                    txtFreeCountLabel = list.findViewById(R.id.txtFreeCountLabel),
                    txtVideoCountLabel = list.findViewById(R.id.txtVideoCountLabel),
                    txtVoiceCountLabel = list.findViewById(R.id.txtVoiceCountLabel),
                    txtListenerCountLabel = list.findViewById(R.id.txtListenerCountLabel);
            ImageView imgLockVoice = list.findViewById(R.id.imgLockVoice),
                    imgPrivate = list.findViewById(R.id.imgPrivate),
                    imgLockVideo = list.findViewById(R.id.imgLockVideo);
            ViewGroup vwCommand = list.findViewById(R.id.vwCommand);
            View vwPrivate = list.findViewById(R.id.vwPrivate),
                    vwVideo = list.findViewById(R.id.vwVideo),
                    vwVoice = list.findViewById(R.id.vwVoice);
            LimitSettings settings = broadcaster.getLimitSettings();
            // Sources L and U get a compact style: command hidden, counts recolored at 12 sp with
            // 11 sp labels, lock icons tinted and placeholder listeners set. Any other source, P
            // included, takes the follow and unfollow branch.
            boolean forMyProfile = "L".equals(source);
            if (forMyProfile || "U".equals(source)) {
                vwCommand.setVisibility(View.GONE);
                int txtColor = a.getResources().getColor(R.color.bg_text_box);
                int iconColor = a.getResources().getColor(R.color.seen);
                txtFreeCount.setTextColor(txtColor);
                txtVideoCount.setTextColor(txtColor);
                txtVoiceCount.setTextColor(txtColor);
                txtListenerCount.setTextColor(txtColor);

                txtFreeCountLabel.setTextColor(txtColor);
                txtVideoCountLabel.setTextColor(txtColor);
                txtVoiceCountLabel.setTextColor(txtColor);
                txtListenerCountLabel.setTextColor(txtColor);

                txtFreeCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
                txtVideoCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
                txtVoiceCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
                txtListenerCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
                txtFreeCountLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
                txtVideoCountLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
                txtVoiceCountLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
                txtListenerCountLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);

                imgLockVideo.setColorFilter(iconColor);
                imgLockVoice.setColorFilter(iconColor);
                imgPrivate.setColorFilter(iconColor);

                // The listener count falls back to 0 when either the listener or its count is
                // missing.
                if ((broadcaster.getListener() != null) && (broadcaster.getListener().getCount() != null)) {
                    txtListenerCount.setText(String.valueOf(broadcaster.getListener().getCount().intValue()));
                } else {
                    txtListenerCount.setText("0");
                }
                // These placeholder listeners remain unless a count above 0 below replaces them
                // with a ModeClickListener.
                vwPrivate.setOnClickListener(new PlaceholderClickListener(3));
                vwVoice.setOnClickListener(new PlaceholderClickListener(5));
                vwVideo.setOnClickListener(new PlaceholderClickListener(4));
                // L also shows the points label; U instead gives the three sections a 10 dp top
                // padding, keeps their left and right padding, zeroes the bottom, and hides the
                // label.
                if ("L".equals(source)) {
                    list.findViewById(R.id.txtPointsLabel).setVisibility(View.VISIBLE);
                } else {
                    int m = AppUtils.dpToPx(a, 10);
                    int paddingPrivate = vwPrivate.getPaddingLeft();
                    int paddingPrivateRight = vwPrivate.getPaddingRight();
                    vwPrivate.setPadding(paddingPrivate, m, paddingPrivateRight, 0);
                    vwVideo.setPadding(vwVideo.getPaddingLeft(), m, vwVideo.getPaddingRight(), 0);
                    vwVoice.setPadding(vwVoice.getPaddingLeft(), m, vwVoice.getPaddingRight(), 0);
                    list.findViewById(R.id.txtPointsLabel).setVisibility(View.GONE);
                }
            } else {
                ViewGroup parentListenerCount = (ViewGroup) vwCommand.getParent();
                // On the user's own profile the command area is INVISIBLE, which keeps its space
                // in the layout, rather than GONE.
                if (personManager.getId().equals(broadcaster.getId())) {
                    parentListenerCount.setVisibility(View.INVISIBLE);
                } else {
                    parentListenerCount.setVisibility(View.VISIBLE);
                    if ((broadcaster.getRelation() != null) && (broadcaster.getRelation().isFollowing())) {
                        // The Boolean tag matches the text shown: FALSE with the remove text when
                        // already following, TRUE with the follow text otherwise.
                        txtCommand.setText("- " + AppUtils.getContextString(a, R.string.remove));
                        txtCommand.setTag(Boolean.FALSE);
                    } else {
                        txtCommand.setText("+ " + AppUtils.getContextString(a, R.string.Follow));
                        txtCommand.setTag(Boolean.TRUE);
                        View border = list.findViewById(R.id.vwBorder);
                        try {
                            // Only the follow state posts the border overlay, which runs later on
                            // the UI thread.
                            parentListenerCount.post(new OverlayHolder(parentListenerCount, border, true));
                        } catch (Exception e) {
                            CrashReporter.instance.log(e, true);
                        }
                    }
                    vwCommand.setOnClickListener(new ClickActionHandler(txtCommand, broadcaster, a, settings, txtVoiceCount, txtVideoCount));
                }
            }
            // locked lists of other profiles get no click handlers
            boolean clickable = !settings.isLocked() || broadcastOwner;
            // Each count is written only when above 0; zero or null keeps the layout's default
            // text and any placeholder listener. The friend count fills txtVoiceCount and
            // vwPrivate with mode 0 and toggles imgLockVideo; the following count fills
            // txtFreeCount and vwVoice with mode 1 and imgLockVoice; the follower count fills
            // txtVideoCount and vwVideo with mode 2 and imgPrivate.
            if ((settings.getFriendCount() != null) && (settings.getFriendCount() > 0)) {
                txtVoiceCount.setText(settings.getFriendCount().toString());
                if (clickable) {
                    vwPrivate.setOnClickListener(new ModeClickListener(a, broadcaster, source, settings, 0));
                    if (broadcastOwner) {
                        setIconVisibility(a, imgLockVideo, settings.isLocked());
                    }
                }
            }
            if ((settings.getFollowingCount() != null) && (settings.getFollowingCount() > 0)) {
                txtFreeCount.setText(settings.getFollowingCount().toString());
                if (clickable) {
                    vwVoice.setOnClickListener(new ModeClickListener(a, broadcaster, source, settings, 1));
                    if (broadcastOwner) {
                        setIconVisibility(a, imgLockVoice, settings.isLocked());
                    }
                }
            }
            if ((settings.getFollowerCount() != null) && (settings.getFollowerCount() > 0)) {
                txtVideoCount.setText(settings.getFollowerCount().toString());
                if (clickable) {
                    vwVideo.setOnClickListener(new ModeClickListener(a, broadcaster, source, settings, 2));
                    if (broadcastOwner) {
                        setIconVisibility(a, imgPrivate, settings.isLocked());
                    }
                }
            }
            // A locked list seen by another user has clickable false, so no ModeClickListener is
            // set, the counts drop to a normal typeface and all three lock icons show. The owner
            // of a locked list keeps the handlers and sees a lock only beside each count above 0.
            if (!clickable) {
                txtVoiceCount.setTypeface(null, Typeface.NORMAL);
                txtFreeCount.setTypeface(null, Typeface.NORMAL);
                txtVideoCount.setTypeface(null, Typeface.NORMAL);
                txtListenerCount.setTypeface(null, Typeface.NORMAL);

                imgLockVideo.setVisibility(View.VISIBLE);
                imgPrivate.setVisibility(View.VISIBLE);
                imgLockVoice.setVisibility(View.VISIBLE);
            }
            return list;
        } catch (Exception e) {
            CrashReporter.instance.log(e, true);
            // Any failure yields an empty RelativeLayout, so callers get a view rather than an
            // exception.
            return new RelativeLayout(a);
        }
    }

    public static void setRoundedOutline(View view, int radius) {
        if (view == null) return;

        // A radius of 0 or less uses the background's outline without clipping; a positive radius
        // installs an ActionTask provider and clips the view to it.
        boolean clip = radius > 0;

        if (!clip) {
            view.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
        } else {
            view.setOutlineProvider(new ActionTask(radius));
        }

        view.setClipToOutline(clip);
    }

    public static void enableMarquee(TextView textView) {
        // A repeat limit of -1 repeats the marquee indefinitely; it scrolls only on a single line
        // and while the view is selected, which the last two calls provide.
        textView.setMarqueeRepeatLimit(-1);
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setSingleLine(true);
        textView.setSelected(true);
    }


    public static void setSoftInputAdjustResize(Dialog dialog) {
        Window window = dialog.getWindow();
        // SOFT_INPUT_ADJUST_RESIZE makes the dialog's window resize when the keyboard opens
        // instead of being panned.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }


    public static void setMaxLength(TextView vwText, int length) {
        // en fazla 1 tane lenghfilter koyuyoruz
        try {
            // The first LengthFilter found is replaced at its index with the new length; if none
            // exists, a new one is appended after the existing filters. Example: [AllCaps] becomes
            // [AllCaps, LengthFilter(length)], and a second call swaps that entry in place.
            int filterIndex = -1;
            if (vwText.getFilters() != null && vwText.getFilters().length > 0) {
                for (int i = 0; i < vwText.getFilters().length; i++) {
                    if (vwText.getFilters()[i] instanceof InputFilter.LengthFilter) {
                        filterIndex = i;
                        break;
                    }
                }
            }
            if (filterIndex != -1) {
                vwText.getFilters()[filterIndex] = new InputFilter.LengthFilter(length);
            } else {
                InputFilter[] newInputFilter = new InputFilter[vwText.getFilters().length + 1];
                System.arraycopy(vwText.getFilters(), 0, newInputFilter, 0, vwText.getFilters().length);
                newInputFilter[vwText.getFilters().length] = new InputFilter.LengthFilter(length);
                vwText.setFilters(newInputFilter);
            }
        } catch (Exception e) {
            CrashReporter.instance.log(e, true);
        }
    }

    /**
     * The key names differ from the parameter names: state goes under LOAD_TYPE and pane under
     * DATA.
     */
    public static void openRelationList(BaseActivity a, Order person, String source, int state, int pane) {
        Intent i = new Intent(a, RelationListActivity.class);
        i.putExtra("PROFILE_ID", person.getId());
        i.putExtra("LOAD_TYPE", state);
        i.putExtra("DATA", pane);
        i.putExtra("source", source);
        a.startActivity(i);
    }

    public static void underlineText(TextView txt) {
        SpannableString spannable = new SpannableString(txt.getText());
        // The span covers the current text only, with no flags; empty text gives a zero-length
        // span.
        spannable.setSpan(new UnderlineSpan(), 0, spannable.length(), 0);
        txt.setText(spannable);
    }

    public static void updateRelationCounter(int mode, boolean increase, Order broadcaster) {
        try {
            // Here broadcastOwner starts true when the opposite direction already exists,
            // isFollower for mode 1 and isFollowing for mode 2; mode 0 sets it itself below. It
            // decides whether the friend count moves along with the other count.
            boolean broadcastOwner = false;
            if (broadcaster.getRelation() != null) {
                if ((mode == 1) && broadcaster.getRelation().isFollower()) {
                    broadcastOwner = true;
                } else if ((mode == 2) && broadcaster.getRelation().isFollowing()) {
                    broadcastOwner = true;
                }
            }
            Order broadcastManager = AppSession.instance.currentUser;
            // All three counts on the session user get zero defaults so the arithmetic below never
            // unboxes null.
            if (broadcastManager.getLimitSettings() == null) {
                broadcastManager.setLimitSettings(new LimitSettings(0));
            }
            if (broadcastManager.getLimitSettings().getFollowerCount() == null) {
                broadcastManager.getLimitSettings().setFollowerCount(0);
            }
            if (broadcastManager.getLimitSettings().getFollowingCount() == null) {
                broadcastManager.getLimitSettings().setFollowingCount(0);
            }
            if (broadcastManager.getLimitSettings().getFriendCount() == null) {
                broadcastManager.getLimitSettings().setFriendCount(0);
            }
            // Only a decrease on the user's own profile takes this branch: mode 0 lowers friends
            // and following, mode 2 lowers following, mode 1 lowers followers, each clamped at 0.
            // An increase on the own profile goes through the general branch.
            if (broadcaster.getId().equals(AppSession.instance.currentUser.getId()) && !increase) {
                if (mode == 0) {
                    broadcastManager.getLimitSettings().setFriendCount(broadcastManager.getLimitSettings().getFriendCount() - 1);
                    if (broadcastManager.getLimitSettings().getFriendCount() < 0) {
                        broadcastManager.getLimitSettings().setFriendCount(0);
                    }
                }
                if ((mode == 0) || (mode == 2)) {
                    broadcastManager.getLimitSettings().setFollowingCount(broadcastManager.getLimitSettings().getFollowingCount() - 1);
                    if (broadcastManager.getLimitSettings().getFollowingCount() < 0) {
                        broadcastManager.getLimitSettings().setFollowingCount(0);
                    }
                }
                if (mode == 1) {
                    broadcastManager.getLimitSettings().setFollowerCount(broadcastManager.getLimitSettings().getFollowerCount() - 1);
                    if (broadcastManager.getLimitSettings().getFollowerCount() < 0) {
                        broadcastManager.getLimitSettings().setFollowerCount(0);
                    }
                }
            } else {
                // In the general branch mode 0 changes friends; an increase stops there, while a
                // decrease also enters the following block below with broadcastOwner false, so
                // friends drop only once.
                if (mode == 0) {
                    if (increase) {
                        broadcastManager.getLimitSettings().setFriendCount(broadcastManager.getLimitSettings().getFriendCount() + 1);
                        broadcastOwner = true;
                    } else {
                        broadcastManager.getLimitSettings().setFriendCount(broadcastManager.getLimitSettings().getFriendCount() - 1);
                        if (broadcastManager.getLimitSettings().getFriendCount() < 0) {
                            broadcastManager.getLimitSettings().setFriendCount(0);
                        }
                        broadcastOwner = false;
                    }
                }
                // Example: with following 5 and friends 2, a mode 1 increase on a profile that is
                // a follower gives following 6 and friends 3; the matching decrease restores 5 and
                // 2, and a count already at 0 stays 0.
                if ((mode == 1) || ((mode == 0) && !increase)) {
                    if (increase) {
                        broadcastManager.getLimitSettings().setFollowingCount(broadcastManager.getLimitSettings().getFollowingCount() + 1);
                        if (broadcastOwner) {
                            broadcastManager.getLimitSettings().setFriendCount(broadcastManager.getLimitSettings().getFriendCount() + 1);
                        }
                    } else {
                        broadcastManager.getLimitSettings().setFollowingCount(broadcastManager.getLimitSettings().getFollowingCount() - 1);
                        if (broadcastManager.getLimitSettings().getFollowingCount() < 0) {
                            broadcastManager.getLimitSettings().setFollowingCount(0);
                        }
                        if (broadcastOwner) {
                            broadcastManager.getLimitSettings().setFriendCount(broadcastManager.getLimitSettings().getFriendCount() - 1);
                            if (broadcastManager.getLimitSettings().getFriendCount() < 0) {
                                broadcastManager.getLimitSettings().setFriendCount(0);
                            }
                            broadcastOwner = false;
                        }
                    }
                }
                // Mode 2 moves the follower count, and the friend count too when the profile's
                // relation reports isFollowing.
                if (mode == 2) {
                    if (increase) {
                        broadcastManager.getLimitSettings().setFollowerCount(broadcastManager.getLimitSettings().getFollowerCount() + 1);
                        if (broadcastOwner) {
                            broadcastManager.getLimitSettings().setFriendCount(broadcastManager.getLimitSettings().getFriendCount() + 1);
                        }
                    } else {
                        broadcastManager.getLimitSettings().setFollowerCount(broadcastManager.getLimitSettings().getFollowerCount() - 1);
                        if (broadcastManager.getLimitSettings().getFollowerCount() < 0) {
                            broadcastManager.getLimitSettings().setFollowerCount(0);
                        }
                        if (broadcastOwner) {
                            broadcastManager.getLimitSettings().setFriendCount(broadcastManager.getLimitSettings().getFriendCount() - 1);
                            if (broadcastManager.getLimitSettings().getFriendCount() < 0) {
                                broadcastManager.getLimitSettings().setFriendCount(0);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.log(e, true);
        }
    }

    public static void setMenuItemIcon(Menu menu, int itemId, int drawableId, int width, int color) {
        try {
            if (menu instanceof MenuBuilder) {
                MenuBuilder menuBuilder = (MenuBuilder) menu;
                // An itemId not in the menu gives null here; the later setIcon then throws and is
                // only logged.
                MenuItem mi = menu.findItem(itemId);
                // Turned on so the icon is drawn in menus that hide optional icons by default.
                menuBuilder.setOptionalIconsVisible(true);
                Drawable icon;
                // A width of -1 selects 8 dp; the dp width goes through AppUtils.dpToPx before the
                // drawable is scaled to it.
                if (width == -1) {
                    width = 8;
                }
                Context ctx = menuBuilder.getContext();
                width = AppUtils.dpToPx(ctx, width);
                icon = ImageLoader.getInstance().scaleDrawable(ctx, width, ctx.getDrawable(drawableId));
                // A color of -1 leaves the icon untinted; any other value is read as a color
                // resource id.
                if (color != -1) {
                    DrawableCompat.setTint(icon, ContextCompat.getColor(ctx, color));
                }
                mi.setIcon(icon);
            }
        } catch (Exception e) {
            CrashReporter.instance.log(e, true);
        }
    }

    public static void applyTextOptions(TextView txt) {
        // The TextView is passed on only from P onward and only when non-null; on older releases
        // it is left unchanged.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            if (txt != null) {
                MediaViewUtils.disableFallbackLineSpacing(txt);
            }
        }
    }
}
