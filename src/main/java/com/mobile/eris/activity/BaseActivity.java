/*
 * Shared base for the app's activities: it wraps inflation, messages (cookie bar, snackbar,
 * toast), vibration, keyboard tracking, a progress dialog, system-bar colouring and runtime
 * permissions, and hooks the lifecycle and activity starts. Lifecycle overrides keep
 * ActivityTracker's stack in step by pushing on create and resume and removing on destroy, and
 * they keep the paused flag that gates the progress dialog. Permissions flow from
 * requestPermission through the system prompt into onRequestPermissionsResult, which calls back
 * the single stored ActivityCallbacks. The progress dialog is static, so one instance is shared
 * across activities and tagged with its owner.
 */
package com.mobile.eris.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;

import com.google.android.material.snackbar.Snackbar;
import com.mobile.eris.R;

import java.util.ArrayList;

import app.deviceinfo.AccountHelper;
import app.deviceinfo.AppUtils;
import common.CrashHandler;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DelayedViewAction;
import app.deviceinfo.PlatformCompat;
import common.ThemeHelper;
import app.streaming.mux.TaskHandler;
import app.theme.AppTheme;
import app.ui4.ActivityTracker;
import app.ui4.AppSession;
import app.ui2.TitleBarController;
import app.dialogs.AppDialogs;
import app.dialogs.NotificationHelper;
import app.billing.GoogleBillingManager;
import app.billing.PaymentManager;
import app.ui3.ActionRunnable3;
import progress.ProgressRunnable;
import messagebar.MessageBar;

public abstract class BaseActivity extends AppCompatActivity{
	// The activity's game dialog controller, as a game task reads it.
	public Object controller;
	/**
	 * Stays true once any attach call runs, even if no root view was found, so repeat attach calls
	 * do nothing until a remove call resets it.
	 */
	private boolean keyboardListenersAttached = false;
	/**
	 * Permissions actually sent in the last prompt; read again when the result comes back with an
	 * empty permissions array.
	 */
	String[] requestedPermissions;
	MessageBar cookieBar;
	/**
	 * Only the most recent requestPermission handler is kept; a second request before the first
	 * result replaces it.
	 */
	ActivityCallbacks iPermissionRequest;
	Snackbar snackbar;
	/**
	 * Null until something sets it; isKeyboardVisible treats null as not visible.
	 */
	Boolean keyboardShowing;
	boolean keyboardHideEvent;
	boolean paused = false;
	/**
	 * Per-activity monitor guarding the shared progressDialog; the spinner methods nest on it,
	 * which works because Java monitors are reentrant.
	 */
	final Object progressLock = new Object();
	/**
	 * Static, so it can outlive the activity that built it; its owner activity is checked before
	 * it is dismissed or reused.
	 */
	static Dialog progressDialog;
	// Read (and otherwise unused) by ParticleBuilder each time it queues a particle item.
	public static int flags;
	/**
	 * The view whose tree observer holds keyboardLayoutListener; onDestroy removes the listener
	 * from whatever view is stored here.
	 */
	private View rootLayout;
	private  ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new KeyboardVisibilityListener(this);

	/**
	 * Looks the id up in ActivityTracker's top activity rather than in this one, so it should be
	 * called while this activity is on top.
	 */
	public void attachKeyboardListeners(int rootViewId){
		try
		{
			if(!keyboardListenersAttached) {
				keyboardHideEvent = true;
				rootLayout = (ViewGroup) ActivityTracker.getTopActivity().findViewById(rootViewId);
				if(rootLayout !=null && rootLayout.getViewTreeObserver()!=null) {
					rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
				}
				keyboardListenersAttached = true;
			}
		} catch (Throwable ex) {
			CrashReporter.instance.logError(ex, true);
		}
	}

	/**
	 * Same as the id-based overload but uses the given view directly, which also avoids depending
	 * on which activity is on top.
	 */
	public void attachKeyboardListeners(View rootLayout){
		try
		{
			if(!keyboardListenersAttached) {
				keyboardHideEvent = true;
				this.rootLayout = rootLayout;
				if(this.rootLayout !=null && this.rootLayout.getViewTreeObserver()!=null) {
					this.rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
				}
				keyboardListenersAttached = true;
			}
		} catch (Throwable ex) {
			CrashReporter.instance.logError(ex, true);
		}
	}

	public static View getRootLayout(BaseActivity activity) {
		return activity.rootLayout;
	}

	/**
	 * Inflates without a parent, so the inflated layout itself is returned or searched.
	 */
	public View getViewFromLayout(Integer layoutId, Integer viewId){
		return getViewFromLayout(layoutId, viewId, null);
	}

	/**
	 * With a non-null parent, LayoutInflater attaches the layout and returns the parent, so
	 * findViewById searches the whole parent and the no-id branch returns the parent, not the new
	 * layout.
	 */
	public View getViewFromLayout(Integer layoutId, Integer viewId, ViewGroup parent){
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(viewId != null){
			return inflater.inflate(layoutId, parent).findViewById(viewId);
		}else{
			return inflater.inflate(layoutId, parent);
		}
	}

	/**
	 * Re-resolves the root from the top activity, so the listener is removed only from the view
	 * found now; keyboardHideEvent is set true even when nothing was attached.
	 */
	public void removeKeyboardListeners(int rootViewId){
		try
		{
			if(keyboardListenersAttached) {
				rootLayout = (ViewGroup) ActivityTracker.getTopActivity().findViewById(rootViewId);
				if(rootLayout !=null && rootLayout.getViewTreeObserver()!=null && keyboardLayoutListener != null) {
					rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
				}
				keyboardListenersAttached = false;
			}
			keyboardHideEvent = true;
		} catch (Throwable ex) {
			CrashReporter.instance.logError(ex, true);
		}
	}

	/**
	 * Replaces the stored root with the given view before removing the listener from it.
	 */
	public void removeKeyboardListeners(View rootLayout){
		try
		{
			if(keyboardListenersAttached) {
				this.rootLayout = rootLayout;
				if(this.rootLayout !=null && this.rootLayout.getViewTreeObserver()!=null && keyboardLayoutListener != null) {
					this.rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
				}
				keyboardListenersAttached = false;
			}
			keyboardHideEvent = true;
		} catch (Throwable ex) {
			CrashReporter.instance.logError(ex, true);
		}
	}

	/**
	 * Empty hooks for subclasses to override.
	 */
	public void onHideKeyboard(){}
	public void onShowKeyboard(int height){}

	public void showMsg(int msgId){
		// Defaults: 5000 ms and gravity 48, which is Gravity.TOP.
		showMsg(AppUtils.getString(msgId), 2131952508, 5000, 48);
	}
	public void showMsg(String msg){
		showMsg(msg, 2131952508, 5000, 48);
	}
	public void showMsg(String msg,int duration,int gravity){
		showMsg(msg, 2131952508, duration, gravity);
	}

	/**
	 * Always posts to the UI thread, so it can be called from any thread; the CookieBarRunnable
	 * does the display.
	 */
	public void showMsg(String msg,int style,int duration,int gravity){
		runOnUiThread(new CookieBarRunnable(style,gravity,duration,this,msg));
	}	

	public void showSnackBar(int msgId){
		showSnackBar(AppUtils.getString(this, msgId),null);
	}

	public void showSnackBar(String msg){
		showSnackBar(msg,null);
	}

	/**
	 * On the main thread the snackbar is shown at once; otherwise an ActionRunnable3 with code 15
	 * is posted to the UI thread.
	 */
	public void showSnackBar(String msg, Integer duration){
		if(Looper.myLooper() == Looper.getMainLooper()) {
			showSnackBarNow(msg, duration);
		}else {
			this.runOnUiThread(new ActionRunnable3(this, 15, msg, duration));
		}
	}

	/**
	 * Needs an anchor from ActivityTracker; when none is set nothing is shown. A null duration
	 * becomes 0, which Snackbar treats as LENGTH_LONG. The created snackbar is kept in the field
	 * so hideSnackBar can dismiss it later.
	 */
	public final void showSnackBarNow(String msg, Integer duration){
		try {
			AppUtils.dpToPx(148);
			View view = ActivityTracker.getAnchorView();
			if (view != null) {
				(this.snackbar = Snackbar.make(view, msg, (duration == null ? Integer.valueOf(0) : duration).intValue()))
						.setAction(AppUtils.getString(2131952541), new ActivityClickListener(this, 0))
						.setActionTextColor(ContextCompat.getColor(this, 2131100739));
				// The callback receives this activity, so shown and dismissed events can reach it.
				this.snackbar.addCallback(new SnackbarShownCallback(this));
				this.snackbar.show();
			}
		} catch (Throwable ex) {
			CrashReporter.instance.logError(ex, true);
		}
	}

	public void showToast(int msgId){
		// Unlike showToast(String), this path does no blank check.
		showToast(AppUtils.getString(this, msgId), Toast.LENGTH_LONG);
	}

	public void showToast(String msg){
		// Blank text is dropped before anything is posted.
		if(AppUtils.isBlank(msg)) return;
		showToast(msg, Toast.LENGTH_LONG);
	}

	/**
	 * Posted to the UI thread through DelayedViewAction, so callers may be on any thread.
	 */
	public void showToast(String msg, int duration, int gravity){
		runOnUiThread(new DelayedViewAction(this, msg, duration, gravity));
	}

	public void showToast(String msg, int duration){
		showToast(msg, duration, 0);
	}

	public void vibrate(int duration){
		try {
			Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			// Uses the duration-in-ms overload; any failure, such as a missing vibrator service,
			// is only printed.
			v.vibrate(duration);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public void vibrate(){
		vibrate(600);
	}

	public void vibrate(VibrationEffect vibrationEffect){
		try {
			Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(vibrationEffect);
		}catch (Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Uses its own TextView so long text wraps over many lines: single-line mode is off and
	 * ellipsizing is cleared, so nothing is cut off.
	 */
	public void showFullTextToast(String msg) {
		try{
			TextView textView = new TextView(this);
			textView.setText(msg);
			textView.setTextColor(Color.WHITE);
			textView.setTextSize(16);
			// Padding values are in pixels, not dp.
			textView.setBackground(getDrawable(2131231681));
			textView.setPadding(32, 16, 32, 16);
			textView.setSingleLine(false);
			textView.setEllipsize(null);

			Toast toast = new Toast(this);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(textView);
			toast.show();
		} catch (Exception ex) {
			CrashReporter.instance.logError(ex, true);
		}
	}

	/**
	 * Removes the cookie bar's layout from whatever parent holds it; runs only while that layout
	 * is still attached.
	 */
	public void hideCookieMsgIfShowing(){
		try {
			if(cookieBar != null && cookieBar.layout != null && cookieBar.layout.getParent() != null){
				new MessageBar(this, null);
				ViewGroup parent = (ViewGroup) cookieBar.layout.getParent();
				if(parent != null){
					parent.removeView(cookieBar.layout);
				}
			}
		} catch (Exception ex) {
			CrashReporter.instance.logError(ex, true);
		}
	}

	public void hideSnackBar(){
		if(snackbar != null){
			snackbar.dismiss();;
		}
	}

	/**
	 * A null view falls back to the currently focused view; with no focus there is no window token
	 * to use and nothing happens.
	 */
	public  void hideKeyboard(View view){
		try {
			if(view ==null){
				view = this.getCurrentFocus();
			}
			if (view != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}catch (Exception ex) {
			CrashReporter.instance.logError(ex, true);
		}
	}

	public boolean isKeyboardVisible() {
		// Unboxes only after the null check, so an unset field gives false instead of throwing.
		return keyboardShowing != null && keyboardShowing == true;
	}

	public void showProgressBar() {
		try
		{
			setProgressSpinnerVisible(View.VISIBLE);
		} catch (Exception ex) {
			CrashReporter.instance.logError(ex, true);
		}
	}

	public void hideProgressBar() {
		try
		{
			setProgressSpinnerVisible(View.INVISIBLE);
		} catch (Exception ex) {
			CrashReporter.instance.logError(ex, true);
		}

	}

	/**
	 * VISIBLE shows the spinner and any other value hides it; only LiveVideoBroadcastActivity gets
	 * the indeterminate spinner.
	 */
	public final void setProgressSpinnerVisible(int visibility) {
		synchronized (progressLock) {
			try
			{
				if (visibility == View.VISIBLE) {
					boolean indeterminate = this instanceof LiveVideoBroadcastActivity;
					showPopupProgressSpinner(Boolean.TRUE, indeterminate);
				} else {
					showPopupProgressSpinner(Boolean.FALSE, false);
				}
			} catch (Exception ex) {
				CrashReporter.instance.logError(ex, true);
			}
		}
	}

	public boolean isPaused() {
		return paused;
	}
	
	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	/**
	 * Hiding runs on the calling thread and dismisses the shared dialog whoever owns it, as long
	 * as that owner is neither destroyed nor finishing. Showing is posted to the UI thread as a
	 * ProgressRunnable with code 6.
	 */
	public void showPopupProgressSpinner(Boolean show, boolean indeterminate) {
		synchronized (progressLock) {
			try
			{
				if (!show) {
					if (progressDialog != null && progressDialog.isShowing() && progressDialog.getOwnerActivity() != null && !progressDialog.getOwnerActivity().isDestroyed() && !progressDialog.getOwnerActivity().isFinishing()) {
						progressDialog.dismiss();
					}
				} else {
					runOnUiThread(new ProgressRunnable(6, this, indeterminate));
				}
			} catch (Exception ex) {
				CrashReporter.instance.logError(ex, false);
			}
		}
	}

	/**
	 * Returns early when the activity is finishing, destroyed or paused, so the dialog never
	 * attaches to a window that is going away. A live dialog is dismissed first. It is then shown
	 * again if this activity owns it, or rebuilt with this activity as owner.
	 */
	public static void showProgressDialog(BaseActivity activity, boolean indeterminate) {
		synchronized (activity.progressLock) {
			try
			{
				if(activity.isFinishing() || activity.isDestroyed() || activity.isPaused())  return;
				if (progressDialog != null && progressDialog.isShowing() && progressDialog.getOwnerActivity() != null && !progressDialog.getOwnerActivity().isDestroyed() && !progressDialog.getOwnerActivity().isFinishing()) {
					progressDialog.dismiss();
				}
				// the shared dialog is reused when it already belongs to this activity
				if (progressDialog != null && activity.equals(progressDialog.getOwnerActivity())) {
					progressDialog.show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					View view = activity.getViewFromLayout(2131558819,null);
					if (indeterminate) {
						// Only the indeterminate case swaps in the custom drawable; otherwise the
						// layout's own progress bar is left as it is.
						ProgressBar circularProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
						circularProgressBar.setIndeterminateDrawable(activity.getDrawable(2131231653));
						circularProgressBar.setIndeterminate(true);
					}
					builder.setView(view);
					progressDialog = builder.create();
					// The owner is recorded so later calls can tell whether this dialog belongs to
					// them and whether its window is still valid.
					progressDialog.setOwnerActivity(activity);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					// Not touch modal and without dim, so touches outside the dialog still reach
					// the activity behind while the spinner floats on a transparent background.
					progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
					progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
					progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					progressDialog.setOnKeyListener(new BackKeyListener());
					progressDialog.show();
				}
			} catch (Exception ex) {
				CrashReporter.instance.logError(ex, false);
			}
		}
	}

	public void doTransparentToolBar() {
		// Lets content lay out under the status bar; clearing the translucent flag next is needed
		// for the transparent status bar colour to take effect.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
		getWindow().setStatusBarColor(Color.TRANSPARENT);
	}

	/**
	 * Sets or clears a bit mask in the window's layout flags; for example, bits 0x4 with on=false
	 * turns flags 0x6 into 0x2.
	 */
	public void setWindowFlag(final int bits, boolean on) {
		WindowManager.LayoutParams win = getWindow().getAttributes();
		if (on) {
			win.flags |= bits;
		} else {
			win.flags &= ~bits;
		}
		getWindow().setAttributes(win);
	}

	public void enableDisableContrastOnNavigationBar(boolean value){
		// setNavigationBarContrastEnforced exists only from API 30, so on older systems this does
		// nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			getWindow().setNavigationBarContrastEnforced(value);
		}
	}

	/**
	 * Applies only when ThemeHelper is disabled; colorId is a colour resource, and an invalid one
	 * throws inside getColor and is logged.
	 */
	public void changeStatusBarColor(int colorId){
		try
		{
			if(!ThemeHelper.isEnabled()) {
				// The translucent flag must be cleared and the bar-background flag added, or the
				// window ignores setStatusBarColor.
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				getWindow().setStatusBarColor(ContextCompat.getColor(this, colorId));
			}
		}catch(Exception ex){
			CrashReporter.instance.logError(ex, true);
		}
	}

	public void makeFullScreen(){
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public void changeNavigationBarColor(int colorId){
		try
		{
			if(!ThemeHelper.isEnabled()) {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				// For this one colour, live broadcast and media call screens also draw edge to
				// edge behind the system bars; API 30+ uses the window's own calls and turns off
				// both bars' contrast, older systems use WindowCompat.
				if(colorId == 2131099855) {
					if(this instanceof LiveVideoBroadcastActivity || this instanceof MediaCallActivity) {
						if (Build.VERSION.SDK_INT >=   Build.VERSION_CODES.R) {
							getWindow().setDecorFitsSystemWindows(false);
							PlatformCompat.disableStatusBarContrast(getWindow());
							getWindow().setNavigationBarContrastEnforced(false);
						} else {
							WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
						}
					}
				}
				getWindow().setNavigationBarColor(ContextCompat.getColor(this, colorId));
			}else{
				// With ThemeHelper enabled, only the live broadcast screen gets a navigation bar
				// colour here.
				if(this instanceof LiveVideoBroadcastActivity) {
					ThemeHelper.applyNavigationBar(this, colorId);
				}
			}
		}catch(Exception ex){
			CrashReporter.instance.logError(ex, true);
		}
	}

	/**
	 * From API 33, READ_EXTERNAL_STORAGE is replaced by READ_MEDIA_IMAGES and READ_MEDIA_VIDEO;
	 * every other name, and every name on older systems, is returned as a one-item list, so the
	 * result is never empty.
	 */
	public static ArrayList expandPermission(String perm) {
		ArrayList list = new ArrayList();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			if(Manifest.permission.READ_EXTERNAL_STORAGE.equals(perm)) {
				list.add(Manifest.permission.READ_MEDIA_IMAGES);
				list.add(Manifest.permission.READ_MEDIA_VIDEO);
			}else {
				list.add(perm);
			}
		}else {
			list.add(perm);
		}
		return list;
	}

	/**
	 * Marks a permission to skip: on API 33+, WRITE_EXTERNAL_STORAGE expands to itself and is
	 * skipped, while READ_EXTERNAL_STORAGE expands to media permissions and is not. Below 33 only
	 * READ_MEDIA_AUDIO is skipped.
	 */
	public static boolean isStorageRedundant(String perm){
		ArrayList list = expandPermission(perm);
		//android 13+
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			return list.contains(Manifest.permission.READ_EXTERNAL_STORAGE) || list.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		return  list.contains(Manifest.permission.READ_MEDIA_AUDIO);
	}

	/**
	 * True only when every expanded, non-skipped permission is granted; skipped permissions count
	 * as granted.
	 */
	public boolean permissionGranted(String perm){
		for(String permission : (ArrayList<String>)expandPermission(perm)) {
			if(!isStorageRedundant(permission)) {
				if (ContextCompat.checkSelfPermission(this, permission)
						!= PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Expands every name, drops skipped and already granted ones, and prompts only for the rest.
	 * For example, on API 33 {READ_EXTERNAL_STORAGE, CAMERA} becomes [READ_MEDIA_IMAGES,
	 * READ_MEDIA_VIDEO, CAMERA]; if only images is granted, the prompt asks for video and camera.
	 * With nothing left, onAction runs at once and no prompt appears.
	 */
	public void requestPermission(String[] perms, ActivityCallbacks reqHandler){
		try {
			iPermissionRequest =reqHandler;
			ArrayList toBeRequested = new ArrayList<String>();
			ArrayList toBeValidated = new ArrayList<String>();
			int i = 0;
			for(i = 0; i < perms.length; i++){
				for (String permission: (ArrayList<String>)expandPermission(perms[i])) {
					toBeValidated.add(permission);
				}
			}
			for(String perm : (ArrayList<String>) toBeValidated){
				if(!isStorageRedundant(perm)) {
					if (!permissionGranted(perm)) {
						toBeRequested.add(perm);
					}
				}
			}
			this.requestedPermissions = new String[toBeRequested.size()];
			i = 0;
			for(String permission : (ArrayList<String>) toBeRequested){
				this.requestedPermissions[i] = permission;
				i += 1;
			}
			if(this.requestedPermissions.length > 0){
				// Request code 11 is the only code onRequestPermissionsResult acts on.
				ActivityCompat.requestPermissions(this, this.requestedPermissions, 11);
			}else{
				iPermissionRequest.onAction();
			}
		} catch (Exception ex) {
			CrashReporter.instance.logError(ex, true);
		}
	}

	/**
	 * Builds HTML: an intro string, a bold underlined list of each permission's system label, then
	 * a closing string. An unknown permission name makes getPermissionInfo throw, and the whole
	 * dialog is skipped through the catch.
	 */
	public void handleNotGrantedPermission(String... perms) {
		try {
			StringBuilder message = new StringBuilder();
			message.append(AppUtils.getString(2131951748))
			.append("<br><br>")
			.append("<b><u>");
			for (String permission : perms) {
				PermissionInfo info = getPackageManager().getPermissionInfo(permission, PackageManager.GET_META_DATA);
				message.append(AppUtils.getString(info.labelRes)).append("<br>");
			}
			message.append("</u></b>");
			message.append("<br>")
			.append(AppUtils.getString(2131951747));
			String permissionDialogTitle = AppUtils.getString(2131952566);
			String permissionDialogMessage = message.toString();
			PermissionResultCallback listener = new PermissionResultCallback(this, perms, 0);
			// The dialog's message view is re-set with Html.fromHtml so the tags render instead of
			// showing as raw text.
			TextView textView = AppDialogs.showConfirm(permissionDialogTitle, permissionDialogMessage, listener).findViewById(android.R.id.message);
			if(textView != null){
				textView.setText(Html.fromHtml(permissionDialogMessage));
			}
		} catch (Exception ex) {
			CrashReporter.instance.logError(ex, true);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(requestCode == 11){
			try {
				if(this.iPermissionRequest != null){
					if(permissions.length > 0){
						boolean allGranted = true;
						String invalidLabels = "";
						// Collects the denied names, comma separated. For example, [CAMERA,
						// RECORD_AUDIO] with RECORD_AUDIO denied gives
						// "android.permission.RECORD_AUDIO" once the trailing ", " is cut.
						for(int i = 0; i < permissions.length; i++){
							if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
								allGranted = false;
								invalidLabels += permissions[i]+", ";
							}
						}
						if(allGranted){
							iPermissionRequest.onAction();
						}else{
							if(permissions.length > 0){
								if(invalidLabels.endsWith(", ")){
									invalidLabels = invalidLabels.substring(0,invalidLabels.length()-2);
								}
								// Denials of location, notification or Bluetooth-connect
								// permissions skip the explanation dialog, but onReset still runs
								// in every denied case.
								if(!invalidLabels.contains(Manifest.permission.ACCESS_COARSE_LOCATION)
										&& !invalidLabels.contains(Manifest.permission.ACCESS_FINE_LOCATION)
										&& !invalidLabels.contains(Manifest.permission.POST_NOTIFICATIONS)
										&& !invalidLabels.contains("android.permission.BLUETOOTH_CONNECT")){
									handleNotGrantedPermission(permissions);
								}
								iPermissionRequest.onReset();
							}
						}
					}else{
						// An empty result array, as when the prompt is interrupted, falls back to
						// the permissions sent; those exempt names lead to onRefresh, the others
						// to the explanation dialog.
						if(this.requestedPermissions.length > 0){
							String invalidLabels = "";
							for(String permission : this.requestedPermissions){
								invalidLabels += permission + ", ";
							}
							if(!invalidLabels.contains(Manifest.permission.ACCESS_COARSE_LOCATION)
									&& !invalidLabels.contains(Manifest.permission.ACCESS_FINE_LOCATION)
									&& !invalidLabels.contains(Manifest.permission.POST_NOTIFICATIONS)
									&& !invalidLabels.contains("android.permission.BLUETOOTH_CONNECT")){
								handleNotGrantedPermission(permissions);
							}else {
								iPermissionRequest.onRefresh();
							}
						}
					}
				}
			} catch (Exception ex) {
				CrashReporter.instance.logError(ex, true);
			}
		}
	}

	@Override
	public void startActivity(Intent intent) {
		// Intents with ACTION_MAIN start without TaskHandler's animation handling.
		if (intent != null && Intent.ACTION_MAIN.equals(intent.getAction())) {
			super.startActivity(intent);
		} else {
			// The first call, with false, reports whether the target is modal; only then is it
			// called again with true after the start.
			boolean isModal = TaskHandler.getInstance().handleEnterAnimation(this, intent, false);
			super.startActivity(intent);
			if(isModal) {
				TaskHandler.getInstance().handleEnterAnimation(this, intent, isModal);
			}
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		boolean isModal = TaskHandler.getInstance().handleEnterAnimation(this, intent, false);
		super.startActivityForResult(intent, requestCode);
		if(isModal) {
			TaskHandler.getInstance().handleEnterAnimation(this, intent, isModal);
		}
	}

	@Override
	public void finish() {
		super.finish();
		// MainActivity finishes with no exit animation handling; every other activity passes a
		// null intent to TaskHandler.
		if(!(this instanceof MainActivity)) {
			TaskHandler.getInstance().handleEnterAnimation(this, null, false);
		}
	}

	public final void restartForKeepNotification(){
		// Runs when the launching intent lacks the extra "keepnotification" set to "true"; only a
		// live broadcast screen with a screen object then calls doKeepCallNotification.
		if (!(getIntent() != null && getIntent().getExtras() != null && "true".equals(getIntent().getExtras().getString("keepnotification")))) {
			if(this instanceof LiveVideoBroadcastActivity && ((LiveVideoBroadcastActivity) this).screen != null) {
				((LiveVideoBroadcastActivity) this).screen.activity.doKeepCallNotification();
			}
		}
	}

	@Override
	public void onBackPressed(){
		super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try
		{
			super.onCreate(savedInstanceState);
			// without a running main activity the app is restarted from scratch
			if((MainActivity)TaskHandler.getInstance().context == null) {
				// The early return skips theme, tracking and the crash handler below, so a
				// recreated non-main activity does none of its setup.
				if (!(this instanceof MainActivity)) {
					TaskHandler.restartProcess(this);
					return;
				}
			}
			// The theme is set after super.onCreate, so subclasses should inflate their content
			// only after this method returns.
			int styleId = AppTheme.getActivityTheme(this);
			setTheme(styleId);
			ActivityTracker.pushActivity(this);
			AccountHelper.getInstance().register(this);
			// Installed by every activity that gets this far; each call replaces the process-wide
			// default handler with a new CrashHandler.
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
			if (!(this instanceof LiveVideoBroadcastActivity) && !(this instanceof StoryActivity)
					&& !(this instanceof StoryDefinitionActivity) &&  !(this instanceof UMediaEditActivity) 
					&& !(this instanceof UMediaPickerActivity)) {
				TypedValue typedValue = new TypedValue();
				int resId = -1;
				// Resolves a theme attribute to a colour resource id and passes it to
				// changeStatusBarColor; media and live screens are excluded because they colour
				// their bars themselves.
				getTheme().resolveAttribute(2130968910, typedValue, true);
				resId = typedValue.resourceId;
				changeStatusBarColor(resId);
			}
		} catch (Exception ex) {
			CrashReporter.instance.logError(ex, true);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState){
		try
		{
			super.onSaveInstanceState(outState);
			// no state is kept across recreation
			if(outState != null) {
				// super has already written view and fragment state into outState, so clearing it
				// afterwards discards that too, and a recreated activity gets an empty bundle.
				outState.clear();
			}
		} catch (Throwable ex) {
			CrashReporter.instance.logError(ex, true);
		}
	}

	@Override
	public void onPause(){
		try
		{
			// Looks the live broadcast activity up in the tracker, whichever activity is pausing.
			LiveVideoBroadcastActivity liveVideoBroadcastActivity = (LiveVideoBroadcastActivity) ActivityTracker.findActivity(LiveVideoBroadcastActivity.class);
			if(liveVideoBroadcastActivity != null) {
				if (liveVideoBroadcastActivity.screen != null && liveVideoBroadcastActivity.screen.room != null) {
					liveVideoBroadcastActivity.screen.room.getCategory();
				}
			}
			super.onPause();
			// Setting paused before hiding makes any later showProgressDialog call return early
			// until onResume clears it.
			paused = true;
			hideProgressBar();
		} catch (Exception ex) {
			CrashReporter.instance.logError(ex, true);
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		try
		{
			// Pushed again on resume so ActivityTracker's top entry follows the visible activity.
			ActivityTracker.pushActivity(this);
			if((MainActivity)TaskHandler.getInstance().context != null) {
				if (this instanceof MainActivity) {
					((MainActivity)TaskHandler.getInstance().context).refreshSession();
					// The title bar update is scheduled only when MainActivity is the only tracked
					// activity and the title bar session is active.
					if(ActivityTracker.activityStack.size() ==1){
						TitleBarController titleBarController = TitleBarController.getInstance();
						if(TitleBarController.isSessionActive()) {
							titleBarController.scheduleUpdate(false);
						}
					}
				}
				// Reconnects the web socket only when a user is signed in and MainActivity already
				// has a socket.
				if (AppSession.instance.currentUser != null && ((MainActivity)TaskHandler.getInstance().context).socket != null) {
					((MainActivity)TaskHandler.getInstance().context).getWebSocket().connect(null);
				}
			}
			NotificationHelper.INSTANCE.handleNotificationIntent(this);
			restartForKeepNotification();
		} catch (Exception ex) {
			CrashReporter.instance.logError(ex, true);
		}

		// A separate try block, so a failure in the session and notification steps above does not
		// skip billing or pending messages.
		try
		{
			if (this instanceof MainActivity || this instanceof UpdateUserActivity || this instanceof VipActivity || this instanceof TopUpCoinsActivity)  {
				PaymentManager paymentManager = PaymentManager.INSTANCE;
				// Billing runs only for these four screens, with a profile loaded and payment type
				// 0 enabled; only the VIP and coin top-up screens mark the manager active.
				if (AppSession.instance.userProfile != null && paymentManager.checkPaymentType(0)) {
					GoogleBillingManager iabManager = GoogleBillingManager.INSTANCE;
					try{
						iabManager.activity = this;
						if (this instanceof VipActivity || this instanceof TopUpCoinsActivity) {
							iabManager.isActive = true;
						}else {
							iabManager.isActive = false;
						}
						// Purchases are restored only when the connection check passes and a
						// current user exists.
						if (iabManager.ensureConnected(true) && AppSession.instance.currentUser != null) {
							iabManager.restorePurchase();
						}
					} catch (Exception ex) {
						CrashReporter.instance.logError(ex, true);
					}
				}
			}
			if (this instanceof MainActivity || this instanceof LiveVideoEndActivity) {
				AppDialogs.INSTANCE.showPendingMessage(this);
			}
		} catch (Exception ex) {
			CrashReporter.instance.logError(ex, true);
		}
		// Outside both try blocks, so the activity is always marked resumed even when a step above
		// fails.
		paused = false;
	}

	@Override
	public void onDestroy() {
		try
		{
			super.onDestroy();
			// Leaving a destroyed activity in the stack would let ActivityTracker hand it out
			// later.
			if (ActivityTracker.activityStack.contains(this)) {
				ActivityTracker.activityStack.remove(this);
			}
			// Uses the stored root, which may differ from where the listener was added if a remove
			// call replaced rootLayout.
			if(keyboardListenersAttached && rootLayout !=null) {
				rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
			}
		} catch (Exception ex) {
			CrashReporter.instance.logError(ex, true);
		}
	}

	@Override
	public void onNewIntent(Intent intent){
		super.onNewIntent(intent);
	}
	
	@Override
	public void setContentView(@LayoutRes int layoutId) {
		super.setContentView(layoutId);
		// With ThemeHelper enabled, bar colours are applied after the content view is set, in
		// three groups of screens. The first matching group wins, so LiveVideoEndActivity, listed
		// in both the first and the third group, gets the first group's colours.
		if(ThemeHelper.isEnabled()) {
			if (this instanceof ChatActivity || this instanceof UpdateUserActivity
				|| this instanceof RelationListActivity  || this instanceof SearchSettingsActivity
				|| this instanceof InfoActivity || this instanceof BalanceTrnActivity
				|| this instanceof BoostUpProfileActivity || this instanceof CommentActivity
				|| this instanceof ContactListActivity || this instanceof ExternalSharingActivity
				|| this instanceof TopListActivity || this instanceof GroupMembersActivity
				|| this instanceof GroupActivity || this instanceof GroupListActivity
				|| this instanceof HelpFaqActivity || this instanceof LiveVideoEndActivity
				|| this instanceof LocationMapActivity || this instanceof LocationSelectorActivity
				|| this instanceof MatchesActivity || this instanceof OtherProfilesActivity
				|| this instanceof PaymentMethodActivity || this instanceof PhoneValidatorActivity
				|| this instanceof PhotoValidatorActivity || this instanceof StickerActivity
				|| this instanceof TermsActivity || this instanceof ThemeActivity
				|| this instanceof TopUpCoinsActivity || this instanceof VipActivity
				|| this instanceof WebPaymentActivity || this instanceof MainActivity) {
				if (ThemeHelper.isEnabled()) {
					TypedValue typedValue = new TypedValue();
					int resId = -1;
					// The status bar uses the same theme attribute as onCreate, while the
					// navigation bar gets a fixed colour resource.
					getTheme().resolveAttribute(2130968910, typedValue, true);
					resId = typedValue.resourceId;
					ThemeHelper.applyStatusBar(this, resId);
				}
				if(ThemeHelper.isEnabled()) {
					ThemeHelper.applyNavigationBar(this, 2131099719);
				}
			} else if(this instanceof StoryActivity || this instanceof PhotoActivity
				|| this instanceof ExternalMediaActivity || this instanceof StoryDefinitionActivity
				|| this instanceof MediaSelectionActivity || this instanceof MediaPlayerActivity
				|| this instanceof UMediaEditActivity || this instanceof UMediaPickerActivity 
				|| this instanceof PhotoShareActivity || this instanceof PhotoShotActivity 
				|| this instanceof PhotoStackActivity) {
				// Media capture and viewing screens use one fixed colour for both bars.
				ThemeHelper.applyStatusBar(this, 2131099691);
				ThemeHelper.applyNavigationBar(this, 2131099691);
			} else if(this instanceof LoginActivity || this instanceof SignupActivity
				|| this instanceof LiveVideoEndActivity || this instanceof LiveVideoBroadcastActivity) {
				// Login, signup and live screens share another fixed colour for both bars; it is
				// the same id that changeNavigationBarColor handles as edge to edge.
				ThemeHelper.applyStatusBar(this, 2131099855);
				ThemeHelper.applyNavigationBar(this, 2131099855);
			}
		}
	}
}
