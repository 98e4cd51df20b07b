/*
 * Places movable overlay views onto parentView and handles their touch, focus and keyboard
 * behaviour; the overlays are images, GIFs, text fields and coordinate tags. Each add method
 * builds a view and hands it to attachView, which records it as currentView and adds it to the
 * parent. setupGestures then hooks drag and pinch handling onto that view when the controller is
 * draggable. currentView is the shared state: moving, aligning, cursor placement and input
 * toggling all act on whichever view was attached last. activateInput and deactivateInput pair up
 * to give a text overlay focus and the soft keyboard and later take them away.
 */
package app.draw.toolbar;

import app.callback.ImageLoader;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.PlatformCompat;
import app.deviceinfo.ViewHelper;

import app.ui.MultiTextWatcher;
import app.ui.GestureListener;

import R.PinchZoomListener;
import R.GameCallbacks;

import app.ui3.ActionRunnable3;

import app.ui4.ScaleConfig;
import app.ui4.ActivityTracker;

import app.capture.ActionRunnable;

import app.dialog.TouchDispatcher;

import app.streaming.mux.TaskHandler;

import app.ui4.AppSession;

import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.text.InputType;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.eris.R;
import com.mobile.eris.activity.MainActivity;

import java.util.Locale;

import pl.droidsonroids.gif.GifImageView;

public final class OverlayController {
   /**
    * Told when an overlay's shown state flips; may be null, in which case dispatchVisibility also
    * skips cursor placement.
    */
   public ToggleListener listener;
   /**
    * When false, setupGestures installs no touch handling on overlays.
    */
   public final boolean draggable;
   public float downX;
   public float downY;
   public final ViewGroup parentView;
   /**
    * Most recently attached overlay; methods that move, align or edit act only on this one.
    */
   public View currentView;
   public final Point screenSize;
   public final InputMethodManager inputManager;

   /**
    * Icon edge length in dp is 60 for category 1, 70 for category 2 and 150 otherwise, converted
    * to pixels for a square layout.
    */
   public void addIconView(int category, String resourceId) {
      ImageView iconView = new ImageView(this.parentView.getContext());
      int size = 150;
      if (category == 1) {
         size = 60;
      } else if (category == 2) {
         size = 70;
      }

      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(this.parentView.getContext(), size), AppUtils.dpToPx(this.parentView.getContext(), size));
      iconView.setLayoutParams(layoutParams);
      // false is non-null, so attachView hides the icon and defers its setup to a posted runnable.
      this.loadImageView(iconView, resourceId, false);
   }

   /**
    * Tags the view with its resource id, starts loading the bitmap, pads it by 5dp, then attaches
    * it and installs gestures. Gestures must come after attaching because they bind to
    * currentView.
    */
   public void loadImageView(ImageView imageView, String resourceId, Boolean focusChange) {
      int padding = AppUtils.dpToPx(this.parentView.getContext(), 5);
      imageView.setTag(R.id.image_byte_resource, resourceId);
      // fails unless the current activity is the main activity
      ((MainActivity) TaskHandler.getInstance().context).getClass();
      ImageLoader.getInstance().loadWithOptions(resourceId, imageView, "loadAsBitmap");
      imageView.setPadding(padding, padding, padding, padding);
      this.attachView(imageView, focusChange);
      this.setupGestures();
   }

   /**
    * A non-null focusChange hides the view and defers the rest of its setup to a runnable posted
    * to the view, which runs later on the UI thread rather than during this call. A null
    * focusChange adds the view visible with nothing deferred.
    */
   public final void attachView(View viewResourceId, Boolean focusChange) {
      this.currentView = viewResourceId;
      ViewHelper.addViewQuietly(this.parentView, viewResourceId);
      if (focusChange != null) {
         viewResourceId.setVisibility(View.INVISIBLE);
         viewResourceId.post(new ActionRunnable3(this, 5, focusChange, viewResourceId));
      }
   }

   /**
    * Creates a bold 20sp text overlay with a hint and passes true, so it starts hidden.
    */
   public void addHintField() {
      OverlayEditText editText = new OverlayEditText(this.parentView.getContext());
      editText.setHint(AppUtils.getString(R.string.overlay_edit_text_hint));
      editText.setHintTextColor(this.parentView.getContext().getResources().getColor(2131099872));
      editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0F);
      editText.setTypeface(null, Typeface.BOLD);
      this.configureInput(editText, true);
   }

   /**
    * Unlike attachView, this posts its runnable even when focusChange is null, and it sets no
    * gesture listeners.
    */
   public void configureInput(OverlayEditText overlayEditText, Boolean focusChange) {
      // Cursor drawable setup runs only on Android 10 (API 29) and later.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
         PlatformCompat.setCursorDrawable(overlayEditText);
      }

      int padding = AppUtils.dpToPx(this.parentView.getContext(), 5);
      // Horizontal padding is twice the vertical: 5dp top and bottom, 10dp left and right.
      overlayEditText.setPadding(padding * 2, padding, padding * 2, padding);
      overlayEditText.addTextChangedListener(new MultiTextWatcher(overlayEditText, 6, this));
      if (focusChange != null) {
         overlayEditText.setVisibility(View.INVISIBLE);
      }

      this.attachView(overlayEditText, focusChange);
      overlayEditText.post(new ActionRunnable3(this, 6, focusChange, overlayEditText));
      // The OR keeps the existing input flags and only turns suggestions off.
      overlayEditText.setInputType(overlayEditText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
   }

   /**
    * Centres the field horizontally and puts it 100dp above the vertical centre, but never closer
    * than 100dp to the top. Example with 100dp = 300px, a parent 1600px tall and a field 100px
    * tall: 800 - 50 - 300 = 450.
    */
   public static void centerText(OverlayController controller, EditText editText) {
      try {
         int margin = AppUtils.dpToPx(controller.parentView.getContext(), 100);
         int xPosition = controller.parentView.getMeasuredWidth() / 2 - editText.getWidth() / 2;
         int yPos = controller.parentView.getMeasuredHeight() / 2 - editText.getHeight() / 2 - margin;
         if (yPos < margin) {
            yPos = margin;
         }

         editText.setX((float)xPosition);
         editText.setY((float)yPos);
         if (editText.getVisibility() == View.INVISIBLE) {
            editText.setVisibility(View.VISIBLE);
         }
      } catch (Exception exception) {
         CrashReporter.instance.logToFirebase(exception, true);
      }

   }

   /**
    * Clamps so the view stays inside the parent: with a parent 1000px wide and a view 200px wide,
    * x 900 becomes 800 and x -20 becomes 0. If the view is wider than the parent, the upper bound
    * is negative and is applied last, so x ends below 0.
    */
   public static void moveView(OverlayController controller, float x, float y) {
      if (x < 0.0F) {
         x = 0.0F;
      }

      if (x > (float)controller.parentView.getMeasuredWidth() - (float)controller.currentView.getMeasuredWidth()) {
         x = (float)controller.parentView.getMeasuredWidth() - (float)controller.currentView.getMeasuredWidth();
      }

      if (y < 0.0F) {
         y = 0.0F;
      }

      if (y > (float)controller.parentView.getMeasuredHeight() - (float)controller.currentView.getMeasuredHeight()) {
         y = (float)controller.parentView.getMeasuredHeight() - (float)controller.currentView.getMeasuredHeight();
      }

      controller.currentView.setX(x);
      controller.currentView.setY(y);
   }

   /**
    * Must run after attachView, since the touch listener goes on currentView. A gesture detector,
    * a scale detector and a scale config all feed one TransformTouchListener.
    */
   public final void setupGestures() {
      if (this.draggable) {
         GestureDetector scaleDetector = new GestureDetector(this.parentView.getContext(), new GestureListener(this, 3));
         ScaleGestureDetector lengthDetector = new ScaleGestureDetector(this.parentView.getContext(), new PinchZoomListener(this, 1));
         GameCallbacks callBack = new GameCallbacks(this, 25);
         ScaleConfig config = new ScaleConfig();
         config.animator = callBack;
         this.currentView.setOnTouchListener(new TransformTouchListener(this, config, scaleDetector, lengthDetector));
      }
   }

   /**
    * The helper target lives in parentView's parent, which must be a ViewGroup; alignment is
    * posted only while that target is visible.
    */
   public final void alignWithTarget() {
      View target = ((ViewGroup)this.parentView.getParent()).findViewById(R.id.helper_target);
      if (target.getVisibility() == View.VISIBLE) {
         this.currentView.post(new ActionRunnable(this, target, 21));
      }

   }

   /**
    * Gives a text overlay touch focus, a visible cursor and the keyboard. For other view types it
    * only replaces the parent's touch listener.
    */
   public final void activateInput() {
      try {
         if (this.currentView instanceof OverlayEditText) {
            OverlayEditText currentView = (OverlayEditText)this.currentView;
            currentView.setFocusableInTouchMode(true);
            currentView.requestFocus();
            currentView.setCursorVisible(true);
            this.inputManager.showSoftInput(currentView, 0);
         }

         TouchDispatcher dispatcher = new TouchDispatcher(this, 10);
         this.parentView.setOnTouchListener(dispatcher);
      } catch (Exception error) {
         CrashReporter.instance.logToFirebase(error, true);
      }
   }

   /**
    * Maps a touch to a text offset. The line is y divided by the line height, then that line's
    * characters are measured one by one until their summed width reaches x.
    */
   public final synchronized void placeCursorAt(MotionEvent event, OverlayEditText currentView) {

      try {
         if (currentView.getText() != null && currentView.getText().length() > 0) {
            int xPos = Math.round(event.getX());
            int lineIndex = Math.round(event.getY()) / currentView.getLineHeight();
            String[] contentLines = currentView.getText().toString().split("\n");
            int currentLine = 0;
            int line = 0;

            // Each earlier line adds its length plus one for the newline.
            for(; line < lineIndex && line < contentLines.length; ++line) {
               currentLine += contentLines[line].length() + 1;
            }

            // A tap below the last line skips measuring, and the count of every line plus newline
            // is clamped below to the end of the text.
            if (line < contentLines.length) {
               int lengthOfLine = 0;
               int width = 0;
               Paint paint = currentView.getPaint();

               // Example with 10px characters on line "cd" starting at offset 3: x = 5 adds 'c'
               // (width 10), stops, and gives offset 4, between c and d.
               for(; width < xPos && lengthOfLine < contentLines[line].length(); ++lengthOfLine) {
                  width = (int)(width + paint.measureText(String.valueOf(contentLines[line].charAt(lengthOfLine))));
               }

               currentLine = currentLine + lengthOfLine;
            }

            // Clamps the extra newline counted after the last line, and any trailing empty lines
            // that split drops.
            if (currentLine > currentView.getText().length()) {
               currentLine = currentView.getText().length();
            }

            currentView.setSelection(currentLine);
         }
      } catch (Exception error) {
         CrashReporter.instance.logToFirebase(error, true);
      }

   }

   /**
    * Reverses activateInput: drops focus, cursor and keyboard, and makes the field untouchable
    * until it is activated again.
    */
   public final void deactivateInput() {
      if (this.currentView instanceof OverlayEditText) {
         OverlayEditText currentView = (OverlayEditText)this.currentView;
         currentView.clearFocus();
         currentView.setCursorVisible(false);
         this.inputManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
         currentView.setFocusableInTouchMode(false);
         // Clearing the hint means an empty field no longer shows placeholder text once editing
         // ends.
         if (!"".equals(currentView.getHint())) {
            currentView.setHint("");
         }

         // A field holding only whitespace, such as two spaces, is removed from the parent.
         if (currentView.getText() != null && currentView.getText().toString().trim().length() == 0) {
            this.parentView.removeView(currentView);
         }

      }
   }

   /**
    * Shows or hides the helper target and realigns when showing, then tells the listener. The
    * cursor moves to the touch point only when showing a text overlay with a listener set.
    */
   public static void dispatchVisibility(OverlayController controller, MotionEvent event, boolean visible) {
      try {
         View target = ((ViewGroup)controller.parentView.getParent()).findViewById(R.id.helper_target);
         if (target != null) {
            target.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visible) {
               controller.alignWithTarget();
            }
         }

         ToggleListener listener = controller.listener;
         if (listener != null) {
            listener.onToggled(controller.currentView, visible);
            if (visible && controller.currentView instanceof OverlayEditText) {
               controller.placeCursorAt(event, (OverlayEditText)controller.currentView);
            }
         }
      } catch (Exception error) {
         CrashReporter.instance.logToFirebase(error, true);
      }

   }

   /**
    * Same sequence as loadImageView, for GIFs: tag, start loading, attach, then install gestures.
    */
   public void showGifImage(GifImageView gif, String url, Boolean focusChange) {
      gif.setTag(R.id.gif_byte_resource, url);
      // fails unless the current activity is the main activity
      ((MainActivity) TaskHandler.getInstance().context).getClass();
      ImageLoader.getInstance().loadGif(url, gif, null);
      this.attachView(gif, focusChange);
      this.setupGestures();
   }

   /**
    * Builds a row with a 25dp pin icon first and a bold 18sp label second; fillCoordinateTag
    * relies on the icon being child 0.
    */
   public void addCoordinateLabel(double latitude, double longitude) {
      LinearLayout row = new LinearLayout(this.parentView.getContext());
      ImageView pinIcon = new ImageView(this.parentView.getContext());
      LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(AppUtils.dpToPx(this.parentView.getContext(), 25), AppUtils.dpToPx(this.parentView.getContext(), 25));
      iconParams.gravity = Gravity.CENTER_VERTICAL;
      pinIcon.setLayoutParams(iconParams);
      TextView hint = new TextView(this.parentView.getContext());
      hint.setText(AppUtils.getString(R.string.add_coordinates));
      hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
      hint.setTypeface(null, Typeface.BOLD);
      hint.setTextColor(this.parentView.getContext().getResources().getColor(2131100816));
      LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(-2, -2);
      hintParams.leftMargin = AppUtils.dpToPx(this.parentView.getContext(), 2);
      hintParams.gravity = Gravity.CENTER_VERTICAL;
      hint.setLayoutParams(hintParams);
      row.setLayoutParams(new RelativeLayout.LayoutParams(-2, -2));
      row.setBackground(this.parentView.getContext().getDrawable(2131231666));
      ViewHelper.addViewQuietly(row, pinIcon);
      ViewHelper.addViewQuietly(row, hint);
      this.fillCoordinateTag(row, latitude, longitude, true);
   }

   /**
    * Stores the coordinates as a tag, tints the pin, pads the row and attaches it. Latitude and
    * longitude get three decimals and Locale.US for a dot separator: 41.01234 and 28.97 give
    * "41.012:28.970".
    */
   public void fillCoordinateTag(LinearLayout rowView, double latitude, double longitude, Boolean focusChange) {
      // The icon sits left of the text.
      rowView.setOrientation(LinearLayout.HORIZONTAL);
      Locale locale = Locale.US;
      String coordinatesText = String.format(locale, "%.3f", latitude) + ":" + String.format(locale, "%.3f", longitude);
      rowView.setTag(R.id.coordinate_tag, coordinatesText);
      ImageView pinIcon = (ImageView)rowView.getChildAt(0);
      pinIcon.setColorFilter(this.parentView.getContext().getResources().getColor(2131100816), PorterDuff.Mode.SRC_IN);
      pinIcon.setImageDrawable(this.parentView.getContext().getDrawable(2131231235));
      int pad = AppUtils.dpToPx(this.parentView.getContext(), 5);
      // Padding is left 5dp, top half of that in whole pixels, right 10dp and bottom 5dp.
      rowView.setPadding(pad, pad / 2, pad * 2, pad);
      this.attachView(rowView, focusChange);
      this.setupGestures();
   }

   // every variant is set up the same way
   public OverlayController(ViewGroup parentView, boolean draggable, ToggleListener listener, int variant) {
      // Chains to the two-argument constructor before storing the listener.
      this(parentView, draggable);
      this.listener = listener;
   }

   /**
    * Caches the screen size and the input method service from parentView's context; the listener
    * stays null here.
    */
   public OverlayController(ViewGroup parentView, boolean draggable) {
      this.draggable = draggable;
      this.parentView = parentView;
      this.screenSize = AppUtils.getScreenSize(parentView.getContext());
      this.inputManager = (InputMethodManager)parentView.getContext().getSystemService("input_method");
      ActivityTracker.getTopActivity();
   }
}
