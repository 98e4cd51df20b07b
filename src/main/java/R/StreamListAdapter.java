/*
 * Adapts Member items into rows of a list shown by a live broadcast activity, and drives playback
 * of the media items those rows carry. getView inflates or reuses a row, then binds it in one of
 * two layouts depending on isOnline(), then adds sticker views and media controls. Playback goes
 * through a queue, pendingViews, which maps each Member to its play button in insertion order.
 * tryStartPlayback queues an item and starts it only when it is alone in the queue. pausePlayback
 * removes the item and calls playNextPending, and startPlayback mutes the microphone, which
 * notifyDataSetChanged unmutes once 20 seconds have passed.
 */
package R;

import android.animation.LayoutTransition;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.broadcast.BroadcasterService;
import com.mobile.eris.custom.LabelWithCheckBox;
import com.mobile.eris.model.LiveRoom;
import com.mobile.eris.model.Member;
import com.mobile.eris.model.Order;
import com.mobile.eris.model.Seat;

import app.ui4.AppSession;
import app.ui4.AdAwareAdapter;
import app.ui4.LottieLoader;
import app.ui4.ProgressConfig;
import app.ui4.ProgressDialogHelper;
import app.gifts.GifImageLoader;
import app.gifts.ImageLoadCallback;
import app.gifts.PurchaseCallback;
import app.callback.ImageLoader;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import util.TaskRunnable;
import app.deviceinfo.UiUtils;
import app.deviceinfo.ViewHelper;
import app.capture.LiveGiftAnimator;
import app.dialog.DragTouchListener;
import app.ui.ActionClickListener;
import app.media2.AudioPlayer;
import app.media2.ClickHandler2;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import net.midezo.yasea.MediaStack;

import pl.droidsonroids.gif.GifImageView;

/**
 * The items list, inflater, getItem, getCount and mergeItems come from AdAwareAdapter. activity5,
 * audioManager and pendingViews must be assigned before rows are bound or playback starts, because
 * the methods below use them without null checks.
 */
public final class StreamListAdapter extends AdAwareAdapter {

  /**
   * Owning activity, used for resources, drawables, its screen helpers, its handler and the
   * broadcaster service.
   */
  public LiveVideoBroadcastActivity activity5;
  /**
   * Room state, taken lazily from activity5.screen.room the first time a non-header row is bound;
   * postStatusDelayed and showPreviewPopup use it without a null check.
   */
  public LiveRoom session;
  /**
   * Used to mute the microphone while media plays and to unmute it afterwards.
   */
  public AudioManager audioManager;
  /**
   * Time of the latest startPlayback call; notifyDataSetChanged clears it once more than 20000 ms
   * have passed.
   */
  public Long lastMuteTime;
  public int rowPadding;
  public int rowMargin;
  /**
   * Title text size in sp; premium rows use one sp less.
   */
  public int baseTextSize;
  /**
   * Name text size in sp, applied to indexText on every row that is not online.
   */
  public int textSize;
  /**
   * Set by startPlayback when a preset item starts while the room is open; stopPlayback then calls
   * handleFilterToggle(false) and resets it.
   */
  public boolean restoreMicOnStop;
  public LayoutTransition layoutTransition;
  /**
   * Last dialog built by showPreviewPopup; stopPlayback dismisses it unless asked to stay silent.
   */
  public AlertDialog previewDialog;
  /**
   * Playback queue from Member to its play or pause ImageView, kept in insertion order; the first
   * non-preset key is the one that playNextPending starts next.
   */
  public LinkedHashMap pendingViews;

  /**
   * Hands the initial items to the base adapter unchanged.
   */
  public StreamListAdapter(Object[] copy) {
    super(copy);
  }

  @Override
  public final View getView(int row, View convertView, ViewGroup parent) {
    View rowView = convertView;
    RowHolder row2;
    Member itemModel;
    View v;
    try {
      // A new row is inflated once and its child views are cached in a RowHolder tag; recycled
      // rows reuse that holder and skip every findViewById call below.
      if (convertView == null) {
        rowView = inflater.inflate(2131558513, null);
        // Prepare the row holder
        row2 = new RowHolder();
        row2.indexText = (TextView) rowView.findViewById(2131362750);
        ViewHelper.applyTextOptions(row2.indexText);

        row2.titleView = (TextView) rowView.findViewById(2131362270);
        row2.avatarView = (ImageView) rowView.findViewById(2131362743);
        row2.thumbnailView = (ImageView) rowView.findViewById(2131362269);
        row2.statusIcon = (ImageView) rowView.findViewById(2131362274);
        row2.verifiedBadge = (ImageView) rowView.findViewById(2131362681);
        row2.locationBadge = (ImageView) rowView.findViewById(2131362345);
        row2.menuButton = (ImageView) rowView.findViewById(2131362261);
        row2.detailsRow = (LinearLayout) rowView.findViewById(2131362262);

        // Save row controls
        rowView.setTag(row2);
      }
      else {
        row2 = (RowHolder) convertView.getTag();
      }

      // Every item is expected to be a Member; any other type throws here, and the exception is
      // logged by the first catch.
      itemModel = (Member) getItem(row);
      row2.item = itemModel;

      // Recycled rows may still show views or a background from the item they held before, so
      // these are hidden and cleared before any branch sets them again.
      rowView.findViewById(2131362094).setVisibility(View.GONE);
      rowView.findViewById(2131362265).setVisibility(View.GONE);
      v = rowView.findViewById(2131362739);
      v.setVisibility(View.GONE);
      v.setBackgroundResource(0);

      // Stickers are bound before the row 0 check, so the first row gets its stickers even though
      // it skips all other binding.
      bindStickers(rowView, row);

      // Row 0 only shows view 2131362265 and returns before any member data, controls or animation
      // are applied.
      if (row == 0) {
        rowView.findViewById(2131362265).setVisibility(View.VISIBLE);
        return rowView;
      }
    } catch (Throwable e1) {
      CrashReporter.instance.logError(e1, true);
      return rowView;
    }

    LiveVideoBroadcastActivity activity = this.activity5;
    try {
      // The room is copied once; later rows reuse it even if activity.screen.room is replaced
      // afterwards.
      if (this.session == null && activity.screen != null) {
        this.session = activity.screen.room;
      }


      // Rows whose isOnline() is false use the name, title and badge layout; online rows take the
      // else branch and show the column with sender info.
      if (!itemModel.isOnline()) {
        v.setVisibility(View.VISIBLE);

        row2.indexText.setText(itemModel.getName());


        // The last decimal digit of joinedAt picks the name color. For example, joinedAt 1027
        // gives "7", so bubbleTextColors[7] is used. The array therefore needs an entry for every
        // digit 0 to 9 that can occur.
        if (itemModel.getJoinedAt() != null) {
          String numeral = String.valueOf(itemModel.getJoinedAt());
          numeral = numeral.substring(numeral.length() - 1);
          int i = Integer.parseInt(numeral);

          row2.indexText.setTextColor(this.activity5.getResources().getColor(LiveGiftAnimator.bubbleTextColors[i]));
          row2.indexText.setTypeface(null, Typeface.NORMAL);
        }

        // The address holds flags before '|' and the message text after it
        if (itemModel.getAddress() != null && itemModel.getAddress().contains("|")) {
          // For an address such as "@^|hello", the title becomes "hello" and sub becomes "@^".
          // Here '@' shows the thumbnail, '^' animates the background, and no '&' keeps statusIcon
          // hidden.
          String content = itemModel.getAddress().substring(itemModel.getAddress().indexOf("|") + 1);
          AppUtils.applyText(row2.titleView, content, true, null);

          String sub = itemModel.getAddress().substring(0, itemModel.getAddress().indexOf("|"));

          if (sub.contains("@")) {
            row2.thumbnailView.setVisibility(View.VISIBLE);
          } else {
            row2.thumbnailView.setVisibility(View.GONE);
          }
          if (sub.contains("^")) {
            // The background resource is started as an AnimationDrawable with 2000 ms cross-fades.
            // If the drawable is of another type, the cast fails and is logged without aborting
            // the row.
            v.setBackgroundResource(2131230857);
            int p = AppUtils.dpToPx(activity, 5);
            v.setPadding(p, p, p, p);
            // This call throws if effectHolder is null, which sends the row to the outer catch
            // before the animation is set up.
            activity.screen.effectHolder.getClass();
            AnimationDrawable anim;
            boolean b=false;
            try {
              anim = (AnimationDrawable) v.getBackground();
              anim.setEnterFadeDuration(2000);
              anim.setExitFadeDuration(2000);
              anim.start();
            } catch (Exception e5) {b=true;
              CrashReporter.instance.logError(e5, b);
            }
          }
          if (sub.contains("&")) {
            row2.statusIcon.setVisibility(View.VISIBLE);
          } else {
            row2.statusIcon.setVisibility(View.GONE);
          }
        } else {
          String cont = itemModel.getAddress();
          // Sticker image paths outside the grp1 folder get a fixed title height of round(128 ×
          // 0.45) = round(57.6) = 58 dp. Any other address wraps its content.
          boolean isImage = cont!=null && cont.contains("/img/stickers/") && !cont.contains("/img/stickers/grp1/");
          if (isImage) {
            row2.titleView.getLayoutParams().height = AppUtils.dpToPx(activity, Math.round(128 * .45f));
          }
          else {
            row2.titleView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
          }

          AppUtils.applyText(row2.titleView, itemModel.getAddress(), true, null);
          row2.thumbnailView.setVisibility(View.GONE);
          row2.statusIcon.setVisibility(View.GONE);
        }

        // Only the remark value "F" shows the menu button.
        if ("F".equals(itemModel.getRemark())) {
          row2.menuButton.setVisibility(View.VISIBLE);
        } else {
          row2.menuButton.setVisibility(View.GONE);
        }

        // isMuted() controls the locationBadge view, and every other row hides it.
        if (itemModel.isMuted()) {
          row2.locationBadge.setVisibility(View.VISIBLE);
        } else {
          row2.locationBadge.setVisibility(View.GONE);
        }

        row2.indexText.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.textSize);

        if (itemModel.isPremium()) {
          row2.titleView.setTextColor(activity.getResources().getColor(2131100922));
          row2.titleView.setTypeface(null, Typeface.ITALIC);
          row2.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.baseTextSize - 1);
        } else {
          row2.titleView.setTextColor(activity.getResources().getColor(2131100921));
          row2.titleView.setTypeface(null, Typeface.BOLD);
          row2.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.baseTextSize);
        }

        // A valid member shows the badge only when the room lists its joinedAt. In that case the
        // name is restyled bold italic with a fixed color, overriding the digit color set above.
        // An invalid member always shows the other badge drawable.
        if (itemModel.isValid()) {
          row2.verifiedBadge.setVisibility(View.GONE);
          if (this.session != null && this.session.hasMember(itemModel.getJoinedAt())) {
            row2.verifiedBadge.setImageDrawable(activity.getDrawable(2131231476));
            row2.verifiedBadge.setVisibility(View.VISIBLE);
            row2.indexText.setTypeface(null, Typeface.BOLD_ITALIC);
            row2.indexText.setText(itemModel.getName());
            row2.indexText.setTextColor(this.activity5.getResources().getColor(2131100835));
          }
        } else {
          row2.verifiedBadge.setImageDrawable(activity.getDrawable(2131231401));
          row2.verifiedBadge.setVisibility(View.VISIBLE);
        }


        // The avatar is loaded for every row that is not online, whichever badges were shown.
        PurchaseCallback.getInstance().loadImage(row2.avatarView, itemModel);

        // Show the icons listed in the country field
        row2.detailsRow.removeAllViews();
        if (!AppUtils.isNullOrEmpty(itemModel.getCountry())) {
          // Each '|'-separated entry becomes one 20 dp square icon view with 2 dp left and top
          // margins. All icons share one LayoutParams object.
          String[] icons = itemModel.getCountry().split("\\|");

          int size = AppUtils.dpToPx(activity,20);
          LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
          lp.setMargins(AppUtils.dpToPx(activity,2), AppUtils.dpToPx(activity,2), 0, 0);

          for (String path : icons) {
            GifImageView iv = new GifImageView(activity);
            iv.setLayoutParams(lp);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);

            if (path.startsWith("http")){
              if (path.indexOf("^") != -1){
                path = path.substring(0, path.lastIndexOf("^"));
              }
            } else if (!path.startsWith("file://")) {
              path = UiUtils.getSessionToken() + "/img" + path;
            }

            // The loader is chosen from the final path: Lottie first, then GIF, and any other path
            // is loaded as a bitmap.
            if (AppUtils.isLottieUrl(path)){
              LottieLoader.instance.loadImage(activity, path, new ImageLoadCallback(iv, 1));
            } else if (AppUtils.isGifUrl(path)) {
              GifImageLoader.getInstance().loadImage(iv, path);
            } else {
              // Load the bitmap for display
              ((app.storage.ImageLoader) MainActivity.appState.imageLoader).loadInto(path, iv, "loadAsBitmap");
            }

            ViewHelper.addViewQuietly(row2.detailsRow, iv);
          }
        }
      } else {
        // Online rows show the address text in the time view and hand the picture, badges,
        // background view and text to bindSenderInfo.
        TextView timeView = (TextView) rowView.findViewById(2131362093);
        AppUtils.applyText(timeView, itemModel.getAddress(), true, null);

        // Show the column
        rowView.findViewById(2131362094).setVisibility(View.VISIBLE);
        // Setup pic and badges
        ImageView motionPic = (ImageView) rowView.findViewById(2131362092);
        ImageView badgeIcon = (ImageView) rowView.findViewById(2131362097);
        ImageView faceIcon = (ImageView) rowView.findViewById(2131362096);
        bindSenderInfo(itemModel, motionPic, badgeIcon, faceIcon, rowView.findViewById(2131362095), timeView);
      }

    } catch (Throwable chatVw) {
      CrashReporter.instance.logError(chatVw, true);
      return rowView;
    }


    try {
      // Bind controls view
      bindControls(rowView, itemModel);

      // The first bind of an item marks it verified and registers it with the filter picker, so
      // later binds skip this block. The fade animation only runs when the row was recycled,
      // because convertView is null for a newly inflated row.
      if (!itemModel.isVerified()) {
        Animation startAnimation = AnimationUtils.loadAnimation(activity, 2130772080);
        startAnimation.setDuration(600L);
        itemModel.markVerified(true);
        try {
          activity.screen.getFilterPicker().register(itemModel);
        } catch (Exception ougEx) {
          CrashReporter.instance.logError(ougEx,true);
        }

        if (convertView != null) {
          convertView.startAnimation(startAnimation);
          return rowView;
        }
      }
      return rowView;
    } catch (Throwable viw) {
      CrashReporter.instance.logError(viw, true);
    }
    return rowView;
  }

  public final void bindSenderInfo(Member itemModel, ImageView motionPic,
      ImageView badgeIcon, ImageView faceIcon, View bgItem, TextView timeView) {
    // default icons
    faceIcon.setVisibility(View.GONE);
    badgeIcon.setVisibility(View.GONE);

    motionPic.setVisibility(View.GONE);

    // Show the motion pic and graphic for the sender
    Long sid = itemModel.getBalance();
    LiveVideoBroadcastActivity activity = this.activity5;
    if (sid != null) {
      LiveRoom session = activity.screen.room;
      // find matching member
      Member sender = null;
      // When the id is the host's and the room has a category, a temporary Member is built from
      // the category's fields so the same image loader can draw the host's face.
      boolean equals = sid.equals(session.getHostId());
      if (equals && session.getCategory() != null) {
        sender = new Member();
        sender.setUpdatedAt(session.getCategory().getParentId());
        sender.setPoints(session.getCategory().getCreatorId());
        sender.setJoinedAt(sid);
        sender.setCity(session.getCategory().getIdentifier());
      } else {
        if (session.getMembers() != null) {
          // The first member whose joinedAt equals the sender id wins; later duplicates are
          // ignored.
          for (Iterator<Member> memberIterator = session.getMembers().iterator(); memberIterator.hasNext(); ) {
            Member t = memberIterator.next();
            if (sid.equals(t.getJoinedAt())) {
              sender = t;
              break;
            }
          }
        }
      }

      if (sender == null) {
        // also look in the current user's profile
        Order user = AppSession.instance.currentUser;
        // This fallback builds a Member from the current user's fields when the sender is this
        // user and was not found in the room.
        if (sid.equals(user.getUserId())) {
          sender = new Member();
          sender.setUpdatedAt(user.getParentId());
          sender.setPoints(user.getCreatorId());
          sender.setJoinedAt(sid);
          sender.setCity(user.getIdentifier());
        }
      }
      if (sender != null) {
        PurchaseCallback.getInstance().loadImage(faceIcon, sender);
        faceIcon.setVisibility(View.VISIBLE);
      }

      Long uid = itemModel.getJoinedAt();
      Member motion = null;
      // Profile fields are copied from the first Member in the adapter's items that has the same
      // joinedAt as this item. A null joinedAt would throw here and be caught by getView.
      if (getCount() > 0) {
        for (Object it : items) {
          if (it instanceof Member) {
            Member temp = (Member) it;
            if(uid.equals(temp.getJoinedAt())) {
              motion = temp;
              break;
            }
          }
        }
      }

      if (motion != null) {
        itemModel.setName(motion.getName());
        itemModel.setUpdatedAt(motion.getUpdatedAt());
        itemModel.setPoints(motion.getPoints());
        itemModel.setCity(motion.getCity());
        itemModel.setWebsite(motion.getWebsite());
        itemModel.setPhone(motion.getPhone());
        itemModel.setBio(motion.getBio());
        itemModel.setSignature(motion.getSignature());
        itemModel.setValid(motion.isValid());
      }

      // The picture is loaded from itemModel after the copy, so it reflects the copied fields.
      PurchaseCallback.getInstance().loadImage(motionPic, itemModel);
      motionPic.setVisibility(View.VISIBLE);

      badgeIcon.setVisibility(View.VISIBLE);
    }
    // show the level badge
    if (itemModel.getLevel() == 1) {
      timeView.setTextColor(activity.getResources().getColor(2131099691));
      bgItem.setBackground(activity.getDrawable(2131231701));
    } else if (itemModel.getLevel() == 2) {
      timeView.setTextColor(activity.getResources().getColor(2131100816));
      bgItem.setBackground(activity.getDrawable(2131231711));
    } else if (itemModel.getLevel() == 3) {
      timeView.setTextColor(activity.getResources().getColor(2131100816));
      bgItem.setBackground(activity.getDrawable(2131231706));
    } else if (itemModel.getLevel() == 4) {
      timeView.setTextColor(activity.getResources().getColor(2131100816));
      bgItem.setBackground(activity.getDrawable(2131231691));
    } else if (itemModel.getLevel() == 5) {
      timeView.setTextColor(activity.getResources().getColor(2131100816));
      bgItem.setBackground(activity.getDrawable(2131231704));
    }
    ViewHelper.applyTextOptions(timeView);
  }

  public final void bindControls(View convertView, Member itemModel) {
    // A null role means the item has no media: view 2131362273 is shown and the control block
    // 2131362266 hidden. Otherwise, role type "BVM" marks a preset item, which gets a large
    // thumbnail, a play-all checkbox and a separate start button.
    if (itemModel.getRole() != null) {

    boolean preset = "BVM".equals(itemModel.getRole().getType());
    convertView.findViewById(2131362273).setVisibility(View.GONE);
    convertView.findViewById(2131362266).setVisibility(View.VISIBLE);

    ImageView thumb = (ImageView) convertView.findViewById(2131362664);
    ImageView play = (ImageView) convertView.findViewById(2131362099);
    ImageView playStart = (ImageView) convertView.findViewById(2131363018);
    ImageView pause = (ImageView) convertView.findViewById(2131362668);
    ImageView del = (ImageView) convertView.findViewById(2131362662);
    TextView duration = (TextView) convertView.findViewById(2131362663);
    TextView status = (TextView) convertView.findViewById(2131362669);
    LabelWithCheckBox option = (LabelWithCheckBox) convertView.findViewById(2131362670);

    // The duration is shown in seconds, for example 12 becomes "12s".
    duration.setText(itemModel.getRole().getDuration() + "s");

    final LiveVideoBroadcastActivity activity = activity5;
    if (preset) {
      play.setVisibility(View.GONE);
      playStart.setVisibility(View.VISIBLE);
      // A preset thumbnail is 70 dp tall and keeps the bitmap's aspect ratio. For example, h = 210
      // px and a 160×90 bitmap give w = round(210 × 160 / 90) = 373 px. If decoding fails, the
      // thumbnail stays square at h.
      int h = AppUtils.dpToPx(activity, 70);
      thumb.getLayoutParams().height = h;
      Bitmap thumbBitmap = BitmapFactory.decodeFile(itemModel.getRole().getThumbnail().getAbsolutePath());
      int w = h;
      if (thumbBitmap != null) {
        Drawable img = ImageLoader.getInstance().roundedDrawable(activity, thumbBitmap, 30.0F);
        thumb.setImageDrawable(img);
        w = Math.round((float) h * thumbBitmap.getWidth() / thumbBitmap.getHeight());
      }
      thumb.getLayoutParams().width = w;
      thumb.setLayoutParams(thumb.getLayoutParams());

      status.setText(AppUtils.getString(2131952187));

      // The checkbox is checked when the role is not muted, and ToggleListener handles changes to
      // it.
      option.bindLabel("chk_play_all", AppUtils.getString(2131952186), !itemModel.getRole().isMuted(), true);
      option.setTextColor(activity.getResources().getColor(2131100816));
      option.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
      option.setResultListener(new ToggleListener(itemModel, 1));
      option.setVisibility(View.VISIBLE);
    } else {
      play.setVisibility(View.VISIBLE);
      playStart.setVisibility(View.GONE);
      int w = AppUtils.dpToPx(activity, 30);
      thumb.getLayoutParams().width = w;
      thumb.getLayoutParams().height = w;
      Drawable img = activity.getDrawable(2131231270);
      thumb.setImageDrawable(img);
      thumb.setLayoutParams(thumb.getLayoutParams());

      status.setText(AppUtils.getString(2131951792));
      option.setVisibility(View.GONE);
      // From here on playStart refers to the single play button, so the shared code below sets up
      // whichever button the row actually shows.
      playStart = play; // non-preset items use the single play button
    }

    boolean playable = itemModel.getRole().isPlayable();
    if (playable) {
      // Layout the controls visibility for the various actions
      status.setVisibility(View.GONE);
      playStart.setVisibility(View.VISIBLE);
      pause.setVisibility(View.VISIBLE);
      del.setVisibility(View.VISIBLE);
      // A player is created on the screen the first time any playable row is bound, and all rows
      // share it.
      if (activity.screen.toastHelper == null) activity.screen.toastHelper = new AudioPlayer();
      if (preset) {
        // A preset never starts on bind; it is set to paused and waits for a click.
        itemModel.getRole().setPlaybackState("paused");
      } else {
        // A non-preset item with no playback state starts playing as soon as its row is first
        // bound. Later binds only restore the paused icon.
        if (itemModel.getRole().getPlaybackState()==null)
        tryStartPlayback(itemModel, playStart, null);
        else {
          if ("paused".equals(itemModel.getRole().getPlaybackState())) {
            playStart.setImageDrawable(activity.getDrawable(2131231423));
          }
        }
      }

      ActionClickListener rl = null;
      rl = new ActionClickListener(1, this, itemModel, playStart, preset);
      // Presets listen for clicks on container 2131362665 instead of the start button.
      if (preset) {
        convertView.findViewById(2131362665).setOnClickListener(rl);
      }
      else {
        playStart.setOnClickListener(rl);
      }
      pause.setOnClickListener(new ClickHandler2(this, 8));
      del.setOnClickListener(new DeleteClickListener(this, 0, itemModel, preset));

    } else {
      status.setVisibility(View.VISIBLE);
      playStart.setVisibility(View.GONE);
      pause.setVisibility(View.GONE);
      del.setVisibility(View.GONE);
      option.setVisibility(View.GONE);
    }
    } else {
      convertView.findViewById(2131362273).setVisibility(View.VISIBLE);
      convertView.findViewById(2131362266).setVisibility(View.GONE);
    }
  }

  public final void bindStickers(View convertView, int row) {
    // Each Seat owns one avatar view that moves between rows as the list recycles. It is detached
    // from its previous parent before being added here, because Android rejects adding a view that
    // already has a parent. measure(0, 0) measures it with unspecified size limits.
    try {
      ViewGroup group = (ViewGroup) convertView.findViewById(2131362271);
      if (group.getChildCount() > 0) {
        group.removeAllViews();
      }
      Member itemModel = (Member) getItem(row);
      // A null or empty seat list hides the group and leaves no children in it.
      if (itemModel.getSeats() == null || itemModel.getSeats().size() <= 0) {
        group.setVisibility(View.GONE);
        return;
      }
      for (Seat sticker : (List<Seat>) itemModel.getSeats()) {
        synchronized (sticker.getAvatar()) {
          // Move the sticker view from any previous row into this one
          ViewGroup oldParent = (ViewGroup) sticker.getAvatar().getParent();
          if (oldParent != null) {
            oldParent.removeView(sticker.getAvatar());
          }
          if (sticker.getAvatar().getParent() == null) {
            ViewHelper.addViewQuietly(group, sticker.getAvatar());
            sticker.getAvatar().measure(0, 0);
          }
        }
      }
      group.setVisibility(View.VISIBLE);
      group.setLayoutTransition(layoutTransition);
    } catch (Exception e) {
      CrashReporter.instance.logError(e, true);
    }
  }

  public final void postStatusDelayed(Member itemModel, boolean playing, long delay) {
    // Nothing is posted unless the room is open and the role is not muted. The status text is
    // built now but sent after delay milliseconds through the activity's handler.
    if (session.isOpen() && !itemModel.getRole().isMuted()) {
      final LiveVideoBroadcastActivity activity = activity5;
      String status = activity.screen.buildMediaStatus(playing);
      activity.getHandler().postDelayed(new TaskRunnable(this, 2, status, playing), delay);
    }
  }

  /**
   * Returns true when playback started now or when setup failed, and false when the item was only
   * queued or was refused. A missing memberId is generated first, because the player and media
   * stack key the item by memberId.intValue().
   */
  public final boolean tryStartPlayback(Member itemModel, ImageView pause, StyledPlayerView videoView2) {
    boolean preset;
    try {
      if (itemModel.getMemberId() == null) {
        itemModel.setMemberId(DateUtils.generateId());
      }
      preset = "BVM".equals(itemModel.getRole().getType());
    } catch (Exception e1) {
      CrashReporter.instance.logError(e1, true);
      return true;
    }
    try {
      // A preset item only starts when nothing else is queued
      if (!preset || pendingViews.size() <= 0) {
        pendingViews.put(itemModel, pause);
        itemModel.getRole().setPlaybackState("playing");
        pause.setImageDrawable(activity5.getDrawable(2131231373));
        if (pendingViews.size() <= 1) {
          startPlayback(itemModel, pause, videoView2);
          return true;
        }
      }
      return false;
    } catch (Exception e1) {
      CrashReporter.instance.logError(e1, true);
    }
    return true;
  }

  /**
   * Records the start time used by the 20-second unmute in notifyDataSetChanged, then starts the
   * media. A failure while reading the role ends the call before anything is muted.
   */
  public final void startPlayback(Member itemModel, ImageView pause, StyledPlayerView videoView2) {
    boolean preset;
    try {
      lastMuteTime = DateUtils.currentTimeMillis();
      preset = "BVM".equals(itemModel.getRole().getType());
    } catch (Exception e1) {
      CrashReporter.instance.logError(e1,true);
      return;
    }
    final LiveVideoBroadcastActivity activity = activity5;
    try {
      // A preset whose role is muted skips muting the microphone and the media stack, but its
      // video is still played below.
      if (!preset || !itemModel.getRole().isMuted()) {
        // Mute the microphone while the media plays
        audioManager.setMicrophoneMute(true);
        int mediaId = itemModel.getMemberId().intValue();
        // restoreMicOnStop is assigned only when preset is true, because && stops early otherwise.
        // For presets it records whether the room was open, and only then is the filter toggled
        // on.
        if (preset && (restoreMicOnStop = activity.screen.room.isOpen())) {
          activity.screen.handleFilterToggle(true);
        }
        File file = itemModel.getRole().getLocalFile();
        MediaStack.getInstance().addToStack(new StreamEventListener(activity.getBroadcaster().serviceHelper, true), mediaId, file, preset, true);
      }
      // If the player reports it did not start, the item goes through pausePlayback at once, which
      // unmutes the microphone and moves on to the next queued item.
      boolean playing = activity.screen.toastHelper.playVideo(itemModel.getMemberId().intValue(), itemModel.getRole().getLocalFile().getAbsolutePath(), null, new PlayerErrorListener(this,itemModel, pause), videoView2);
      if (!playing) {
        pausePlayback(itemModel, pause, false);
      }
    } catch (Exception e1) {
      CrashReporter.instance.logError(e1,true);
    }
  }

  /**
   * Unmutes the microphone and marks the item paused before anything else; if that fails, the
   * queue and player are left as they are. completed is passed on to the media stack when the
   * message is stopped.
   */
  public final void pausePlayback(Member itemModel, ImageView pause, boolean completed) {
    final LiveVideoBroadcastActivity activity = activity5;
    try {
      audioManager.setMicrophoneMute(false);

      pause.setImageDrawable(activity.getDrawable(2131231423));
      itemModel.getRole().setPlaybackState("paused");
    } catch (Exception e11) {
      CrashReporter.instance.logError(e11,true);
      return;
    }
    try {
      // Removing the item is what lets the next queued item start, because tryStartPlayback only
      // starts one when the queue size is at most 1.
      if (pendingViews.containsKey(itemModel)) {
        pendingViews.remove(itemModel);
      }

      if (itemModel.getMemberId() != null) {
        activity.screen.toastHelper.release(itemModel.getMemberId().intValue());

        MediaStack.getInstance().stopMediaMessage(itemModel.getMemberId().intValue(), completed);
      }

      boolean preset = "BVM".equals(itemModel.getRole().getType());
      // The "videoStarted" tag is set by showPreviewPopup once playback really started. A preset
      // without that tag does not advance the queue, while every other case calls playNextPending.
      boolean completedMediaMessage = "videoStarted".equals(pause.getTag(2131363018));
      // Only skip to next for the non-preset messages
      if (preset && !completedMediaMessage) {}
      else {
        playNextPending();
      }
    } catch (Exception e28) {
      CrashReporter.instance.logError(e28,true);
    }
  }

  /**
   * Presets go through stopPlayback, which also closes the preview, posts the stopped status and
   * restores the filter. Other items are just paused.
   */
  public static void finishPlayback(StreamListAdapter adapter, Member itemModel, ImageView pause) {
    try {
      if ("BVM".equals(itemModel.getRole().getType())) {
        adapter.stopPlayback(itemModel, pause, false);
        return;
      }
      adapter.pausePlayback(itemModel, pause, false);
    } catch (Exception e) {
      CrashReporter.instance.logError(e, true);
    }
  }

  public static void showPreviewPopup(StreamListAdapter adapter, Member itemModel, ImageView pause) {
    // Locked on the adapter so that two popups cannot build and assign previewDialog at the same
    // time. A dialog is shown only when the broadcast has not started or the role is muted;
    // otherwise there is no video view and the media goes through tryStartPlayback alone.
    synchronized (adapter) {
      final LiveVideoBroadcastActivity activity = adapter.activity5;
      final StyledPlayerView videoView2;
      final GifImageView imageView3;

      if (!activity.getController().broadcastStarted || (itemModel.getRole() != null && itemModel.getRole().isMuted())) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogLayout = inflater.inflate(2131558620, null);

        videoView2 = dialogLayout.findViewById(2131363019);
        imageView3 = dialogLayout.findViewById(2131363017);


        Point deviceSize = AppUtils.getDisplaySize(activity);
        // Half the screen in each direction is the fallback size, used when the thumbnail mapping
        // below fails.
        int wh = deviceSize.x / 2;
        int height = deviceSize.y / 2;
        AlertDialog.Builder b = new AlertDialog.Builder(activity, 2132017571);
        b.setView(dialogLayout);
        adapter.previewDialog = b.create();

        dialogLayout.post(new CanvasTarget(adapter, dialogLayout, 3));

        dialogLayout.setOnTouchListener(new DragTouchListener(adapter, 1));

        // Place the popup over the thumbnail's position in the preview
        try {
          Bitmap thumbnail=BitmapFactory.decodeFile(itemModel.getRole().getThumbnail().getAbsolutePath());
          BroadcasterService broadcaster = activity.getBroadcaster();
          int previewWidth = broadcaster.serviceHelper.getPreviewSize().first;
          int previewHeight = broadcaster.serviceHelper.getPreviewSize().second;
          // The thumbnail is centered horizontally and placed a quarter of the free height down in
          // preview coordinates, then scaled to the screen. For example, a 1280×720 preview, a
          // 640×360 thumbnail and a 1080×1920 screen give left 320 and top 90. That places the
          // view at x 270 and y 240 with size 540×960.
          int left = (previewWidth - thumbnail.getWidth()) / 2;
          int top = (previewHeight - thumbnail.getHeight()) / 4;

          int viewLeft = Math.round(deviceSize.x*(left/(float)previewWidth));
          int viewTop = Math.round(deviceSize.y*(top/(float)previewHeight));

          wh = Math.round((float)deviceSize.x*thumbnail.getWidth()/(float)previewWidth);
          height = Math.round((float)deviceSize.y*thumbnail.getHeight()/(float)previewHeight);

          WindowManager.LayoutParams params2 = adapter.previewDialog.getWindow().getAttributes();
          params2.y = viewTop;
          params2.x = viewLeft;
          params2.gravity = Gravity.TOP | Gravity.LEFT;
          adapter.previewDialog.getWindow().setAttributes(params2);
        }
        catch (Exception e2) {
          CrashReporter.instance.logError(e2,true);
        }

        videoView2.setLayoutParams(new RelativeLayout.LayoutParams(wh,height));

        // The dialog is shown only while the activity is alive, and its dismiss listener is
        // attached just before it appears.
        if (!activity.isFinishing()) {
          adapter.previewDialog.setOnDismissListener(new DismissListener(adapter, itemModel, pause));
          adapter.previewDialog.show();
        }
      } else {
        videoView2 = null;imageView3 = null;
      }

      // A playing status is posted 10 ms later, whichever path below is taken.
      adapter.postStatusDelayed(itemModel,true,10l);

      // Clear the playback marker
      ProgressDialogHelper progressDlg4 = null;
      // The tag is cleared so that a stop before playback really starts is treated as not started.
      pause.setTag(2131363018,null);

      // Download the media first when there is no local file
      if (itemModel.getRole().getLocalFile() == null) {

        // Show the loading indicator if necessary
        if (imageView3 != null) imageView3.setVisibility(View.VISIBLE);
        if (activity.getController().broadcastStarted) {
          ProgressConfig config = ProgressDialogHelper.createConfig(activity);
          config.title = AppUtils.getString(2131952660);
          config.showCancelButton = true;
          config.maxValue = 10;
          progressDlg4 = config.dialogHelper;
          progressDlg4.show(true);
        }

        activity.screen.downloadMedia(itemModel.getJoinedAt(), itemModel.getRole().getUrl(), itemModel.getRole().getType(), adapter.session.getParentId(), false, new ImageLoadCallbackImpl(adapter,itemModel, imageView3,pause, videoView2,progressDlg4));
      } else {
        // Initiate playback
        boolean success = adapter.tryStartPlayback(itemModel, pause, videoView2);
        // A queued or refused start is treated as a stop; only a real start sets the tag that
        // later selects the 5000 ms status delay.
        if (!success) adapter.stopPlayback(itemModel, pause, false);
        else {
          pause.setTag(2131363018, "videoStarted");
        }
        pause.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * silent skips closing the preview dialog, but the item is still paused and its stopped status
   * still posted.
   */
  public final void stopPlayback(Member itemModel, ImageView pause, boolean silent) {
    try {
      final LiveVideoBroadcastActivity activity = activity5;
      if (!silent && previewDialog != null) {
        if (previewDialog.isShowing()) {
          previewDialog.dismiss();
        }
      }

      // Check if the player has previously started
      try {
        // The tag is read first; pausePlayback does not change it. A video that really started
        // delays the stopped status by 5000 ms, and any other case by 10 ms.
        boolean videoStarted = "videoStarted".equals(pause.getTag(2131363018));
        pausePlayback(itemModel, pause, true);
        postStatusDelayed(itemModel,false, videoStarted?5000l:10l);
      }
      catch (Exception e3) {
        CrashReporter.instance.logError(e3, true);
      }

      // Undoes the filter toggle that startPlayback made for a preset started while the room was
      // open.
      if (restoreMicOnStop) {
        activity.screen.handleFilterToggle(false);
        restoreMicOnStop = false;
      }
    } catch (Exception e2egga) {
      CrashReporter.instance.logError(e2egga, true);
    }
  }

  public final void playNextPending() {
    try {
      // The list is refreshed first; if that fails, nothing further is started.
      notifyDataSetChanged();
    }
    catch (Exception e28) {
      CrashReporter.instance.logError(e28, true);
      return;
    }
    try {
      if (pendingViews.size()>0) {
        // Keys are visited in insertion order, preset items are skipped, and only the first
        // non-preset found is started.
        for (Member k : (Set<Member>) pendingViews.keySet()) {
          // do not autoplay preset items
          if ("BVM".equals(k.getRole().getType())) continue;
          startPlayback(k, (ImageView) pendingViews.get(k),null);
          return;
        }
      }
    }
    catch (Exception e28) {
      CrashReporter.instance.logError(e28, true);
    }
  }

  @Override
  public final void addItems(Object[] snapshot, boolean append) {
    mergeItems(snapshot, append, true);
  }

  @Override
  public final void notifyDataSetChanged() {
    super.notifyDataSetChanged();
    // Unmute the microphone once playback has kept it muted for over 20 seconds
    final LiveVideoBroadcastActivity activity = activity5;
    final AudioManager audioManager= this.audioManager;
    try {
      // Strictly more than 20000 ms must have passed: a start at T and a refresh at T + 25000
      // unmutes, while T + 20000 does not. The time is cleared once that much time has passed,
      // even if the microphone was not muted.
      if (lastMuteTime != null && DateUtils.currentTimeMillis() - lastMuteTime > 20000L) {
        if (audioManager.isMicrophoneMute()) {
          audioManager.setMicrophoneMute(false);
          activity.showToast("Microphone unmuted");
        }
        lastMuteTime = null;
      }
    } catch (Exception me) {
      CrashReporter.instance.logException(me);
    }
  }
}
