/*
 * Signs the user in against the server and applies the result. login() records the credentials and
 * starts request type 1 through the shared loader, with this object as listener; onPreExecute
 * turns the arguments into the request URL with device, session and location data, and
 * onPostExecute applies the reply. A successful reply stores the profile and the credentials that
 * autoLogin and updateAccountHint later read back, rebuilds the main screen and may open a rating,
 * policy or update dialog driven by a stored login counter. A failed reply reopens the login
 * screen, a profile picker or an error alert. isRequestPending lets only one login request run at
 * a time and is cleared when the type-1 reply arrives.
 */
package app.ui4;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DeviceInfo2;
import app.deviceinfo.IntegrityChecker;
import app.deviceinfo.LocationCache;
import app.deviceinfo.SyncManager;
import app.deviceinfo.VersusRoundController;
import app.dialog.DialogDismissListener;
import app.dialogs.AppDialogs;
import app.dialogs.ReviewClickListener;
import app.gifts.GameHandler;
import app.levels.CallHolder;
import app.net2.ResultListener;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;
import app.ui.ContactStripPresenter;
import app.ui.WallpaperPicker;
import app.ui2.StoryManager;
import app.util2.StringMathUtils;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mobile.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.DrawerBaseActivity;
import com.mobile.eris.activity.LoginActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.SignupActivity;
import com.mobile.eris.misc.ApplicationExt;
import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.model.AppSettings;
import com.mobile.eris.model.Order;
import com.mobile.eris.profile.ProfileSelectDialog;

import org.json.JSONException;

public final class LoginManager implements ResultListener {
    /**
     * Becomes true once a type-1 reply reports success.
     */
    public boolean loggedIn;
    public boolean pending;
    /**
     * Set by login just before the request starts and cleared only by the type-1 branch of
     * onPostExecute; while it is true, login updates the stored fields but starts nothing, and
     * autoLogin returns at once.
     */
    public boolean isRequestPending = false;
    /**
     * Cached server settings restored by loadSavedState and mirrored into
     * AppSession.instance.userProfile; autoLogin and the update prompt read the session copy.
     */
    public AppSettings serverConfig;
    /**
     * Signed-in profile, set from a successful reply or from the user config saved by SyncManager;
     * AppSession.instance.currentUser is set to the same object at the same time.
     */
    public Order account;
    /**
     * Login screen that asked for the current request, or null for an automatic login; it decides
     * the autoLogin flag sent to the server and whether a failure opens a new login screen or is
     * shown on this one.
     */
    public LoginActivity loginActivity;
    /**
     * Profiles parsed from a reply that reports several accounts; reset to null at the start of
     * every login call.
     */
    public Order[] accounts;
    /**
     * Credentials from the latest login call; a failed reply clears both unless it is the
     * several-accounts case.
     */
    public String userName;
    public String password;
    /**
     * Together with loginActivity and fromStart, picks between a full initialize and a header-only
     * refresh after a successful login.
     */
    public boolean restartOnLogin;
    /**
     * When true, login resets the tag groups and a successful reply always runs a full initialize.
     */
    public boolean fromStart;

    public static void updateAccountHint(BaseActivity baseActivity, String userName) {
        try {
            MainActivity mainActivity = (MainActivity) TaskHandler.getInstance().context;
            // getClass() only makes a missing main activity fail here with a NullPointerException,
            // which the catch below logs.
            mainActivity.getClass();
            VersusRoundController versusRoundController = MainActivity.appState;
            // The app state's callback object serves as a string store; "USER_NAME" and "PASSWORD"
            // are the keys written by onPostExecute after a successful login.
            String savedUserName = ((ImageLoader) versusRoundController.callback).getValue("USER_NAME");
            MainActivity mainActivity2 = (MainActivity) TaskHandler.getInstance().context;
            mainActivity2.getClass();
            String savedPassword = ((ImageLoader) versusRoundController.callback).getValue("PASSWORD");
            if (!AppUtils.isEmpty(savedUserName) && !AppUtils.isEmpty(savedPassword)) {
                if (baseActivity instanceof SignupActivity) {
                    baseActivity.findViewById(R.id.sms_validation_warning_view).setVisibility(View.VISIBLE);
                    return;
                }
                if (userName != null) {
                    if (savedUserName != null) {
                        // Only the part before the first "@" counts, so an e-mail style name and
                        // its bare form compare equal.
                        if (!savedUserName.contains("@")) {
                            savedUserName = savedUserName.trim();
                        } else {
                            int atIndex = savedUserName.indexOf("@");
                            savedUserName = savedUserName.substring(0, atIndex).trim();
                        }
                    }
                    String enteredName = userName.contains("@") ? userName.substring(0, userName.indexOf("@")).trim() : userName.trim();
                    if (savedUserName.equals(enteredName)) {
                        baseActivity.findViewById(R.id.sms_validation_warning_view).setVisibility(View.GONE);
                        return;
                    }
                    baseActivity.findViewById(R.id.sms_validation_warning_view).setVisibility(View.VISIBLE);
                    return;
                }
                baseActivity.findViewById(R.id.sms_validation_warning_view).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Starts a login with the given credentials. The fields are overwritten on every call, but a
     * request is started only when none is pending. Because the listener is this object,
     * onPreExecute builds the URL and onPostExecute handles the reply for request type 1. A
     * loginActivity of null marks an automatic login. Any throwable is logged, not rethrown.
     */
    public final void login(String userName, String password, LoginActivity loginActivity, boolean fromStart) {
        try {
            // Cleared first so that an account list from an earlier reply is not kept into a new
            // attempt.
            this.accounts = null;
            this.fromStart = fromStart;
            this.userName = userName;
            this.password = password;
            if (!this.isRequestPending) {
                this.isRequestPending = true;
                this.loginActivity = loginActivity;
                // onPreExecute reads the name and password back as its first two extra arguments
                // when it builds the URL.
                MainActivity mainActivity = (MainActivity) TaskHandler.getInstance().context;
                mainActivity.getClass();
                ((ImageLoader) MainActivity.appState.activityRef).execute(this, 1, false, userName, password);
                // For logins from start or from a login screen, the holders of both tag groups are
                // dropped, and the primary group is created first if it does not exist yet.
                if (fromStart || loginActivity != null) {
                    DrawerBaseActivity mainActivity2 = (MainActivity) TaskHandler.getInstance().context;
                    if (mainActivity2.primaryTagGroup == null) {
                        mainActivity2.primaryTagGroup = new ContactStripPresenter();
                    }
                    mainActivity2.primaryTagGroup.holder = null;
                    mainActivity2.getSecondaryTagGroup().holder = null;
                }
            }
        } catch (Throwable th) {
            CrashReporter.instance.logError(th, true);
        }
    }

    /**
     * Logs in again with the saved credentials when the top screen is neither the login nor the
     * signup screen and no request is pending. When z is false, the game handler's timers are
     * cancelled first. If auto login is not switched off and both saved credentials are present,
     * an integrity check is requested with the session's callback URL; otherwise the login screen
     * is opened with request code 5. Nothing happens when the string store is missing.
     */
    public final void autoLogin(boolean z) {
        try {
            BaseActivity topActivity = ActivityTracker.getTopActivity();
            if (topActivity != null && !(topActivity instanceof LoginActivity) && !(topActivity instanceof SignupActivity) && !this.isRequestPending) {
                MainActivity mainActivity = (MainActivity) TaskHandler.getInstance().context;
                mainActivity.getClass();
                VersusRoundController versusRoundController = MainActivity.appState;
                if (!z) {
                    MainActivity mainActivity2 = (MainActivity) TaskHandler.getInstance().context;
                    mainActivity2.getClass();
                    if (((GameHandler) versusRoundController.model) != null) {
                        MainActivity mainActivity3 = (MainActivity) TaskHandler.getInstance().context;
                        mainActivity3.getClass();
                        ((GameHandler) versusRoundController.model).cancelTimers();
                    }
                }
                MainActivity mainActivity4 = (MainActivity) TaskHandler.getInstance().context;
                mainActivity4.getClass();
                if (((ImageLoader) versusRoundController.callback) != null) {
                    MainActivity mainActivity5 = (MainActivity) TaskHandler.getInstance().context;
                    mainActivity5.getClass();
                    String w = ((ImageLoader) versusRoundController.callback).getValue("USER_NAME");
                    MainActivity mainActivity6 = (MainActivity) TaskHandler.getInstance().context;
                    mainActivity6.getClass();
                    String w2 = ((ImageLoader) versusRoundController.callback).getValue("PASSWORD");
                    MainActivity mainActivity7 = (MainActivity) TaskHandler.getInstance().context;
                    mainActivity7.getClass();
                    // Any stored "AUTO_LOGIN" value other than "false", including none at all,
                    // keeps auto login on.
                    if (!"false".equals(((ImageLoader) versusRoundController.callback).getValue("AUTO_LOGIN")) && !AppUtils.isEmpty(w) && !AppUtils.isEmpty(w2)) {
                        try {
                            // The check is handed a CallHolder built from this manager and the
                            // saved name and password; a failure to start it is only logged.
                            IntegrityChecker.INSTANCE.requestIntegrityCheck(topActivity, AppSession.instance.userProfile.getCallbackUrl(), w, true, new CallHolder(this, false, w, w2));
                        } catch (Throwable th) {
                            CrashReporter.instance.logError(th, true);
                        }
                    } else {
                        // Request code 5 is the same one onPostExecute uses when it reopens the
                        // login screen.
                        Intent intent = new Intent((MainActivity) TaskHandler.getInstance().context, LoginActivity.class);
                        ((MainActivity) TaskHandler.getInstance().context).startActivityForResult(intent, 5);
                    }
                }
            }
        } catch (Throwable th) {
            CrashReporter.instance.logError(th, true);
        }
    }

    /**
     * Restores cached state field by field: the server settings only while serverConfig is null,
     * and the user only while account is null.
     */
    public final void loadSavedState() {
        if (this.serverConfig == null) {
            SyncManager instance = SyncManager.getInstance();
            AppSettings appSettings = null;
            try {
                // Settings are read only when SyncManager is ready and the "serverConfigData"
                // cache entry exists; otherwise, or on an exception, null is stored.
                if (instance.isReady()) {
                    ((LocationCache) instance.storage).getClass();
                    if (LocationCache.hasCache("serverConfigData")) {
                        appSettings = (AppSettings) LocationCache.readCache(AppSettings.class, "serverConfigData");
                    }
                }
            } catch (Exception e) {
                CrashReporter.instance.logError(e, false);
            }
            // Because null is stored when nothing could be read, a later call tries the cache
            // again.
            this.serverConfig = appSettings;
            AppSession.instance.userProfile = appSettings;
        }
        if (this.account == null) {
            Order userConfig = SyncManager.getInstance().getUserConfig();
            this.account = userConfig;
            AppSession appSession = AppSession.instance;
            appSession.currentUser = userConfig;
            if (userConfig != null && AppUtils.isEmpty(userConfig.getBadge())) {
                // restore the badge stored locally for this user
                PrefsHolder prefsHolder = PrefsHolder.getInstance();
                Long id = appSession.currentUser.getId();
                prefsHolder.getClass();
                // Example: user id 42 gives the key "LOTOEN_42".
                String key = "LOTOEN_" + id;
                String badge = prefsHolder.store.getValue(key);
                appSession.currentUser.setBadge(badge);
            }
        }
    }

    /**
     * Handles replies for request types 1, 49 and 50; any other type is ignored. For type 1 it
     * first clears isRequestPending, then branches on apiResponse.isEnabled(), which marks a
     * successful login.
     */
    @Override
    public final void onPostExecute(MainActivity mainActivity, int i, ItemPayload apiResponse) throws JSONException {
        if (i == 1) {
            this.isRequestPending = false;
            if (!apiResponse.isEnabled()) {
                // A count of 1016 is the case the code treats as several accounts: the credentials
                // are kept and the accounts are parsed from the extras.
                boolean hasMultipleAccounts = apiResponse.getCount() != null && apiResponse.getCount().equals(1016);
                if (!hasMultipleAccounts) {
                    this.userName = null;
                    this.password = null;
                }
                // With no login screen (an automatic login), a new login screen is opened with
                // request code 5, and the several-accounts case is flagged in the intent.
                if (this.loginActivity == null) {
                    Intent intent = new Intent(mainActivity, LoginActivity.class);
                    if (hasMultipleAccounts) {
                        this.accounts = app.json.AppUtils.parseProfileList(apiResponse.getExtras());
                        intent.putExtra("hasMultipleAccounts", true);
                    }
                    mainActivity.startActivityForResult(intent, 5);
                    return;
                }
                // Otherwise the failure is shown on the existing login screen, after its progress
                // dialog is closed if it is showing.
                Dialog dialog = this.loginActivity.progressDialog;
                if (dialog != null && dialog.isShowing()) {
                    this.loginActivity.progressDialog.dismiss();
                }
                if (hasMultipleAccounts) {
                    this.accounts = app.json.AppUtils.parseProfileList(apiResponse.getExtras());
                    try {
                        // The picker gets the parsed accounts; if it cannot be shown, the error is
                        // only logged.
                        new ProfileSelectDialog().showItemPicker(this.accounts);
                        return;
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                        return;
                    }
                }
                // Any other failure shows an alert whose message is the label sent by the server.
                AlertDialog.Builder builder = new AlertDialog.Builder(this.loginActivity, R.style.app_alertDialogTheme);
                builder.setPositiveButton(AppUtils.getString(R.string.ok), new DismissClickListener(2));
                builder.setTitle(AppUtils.getString(R.string.unSuccessfull_request));
                builder.setMessage(apiResponse.getLabel());
                builder.create().show();
                return;
            }
            // The first profile in the reply's extras becomes the signed-in account and is saved
            // through SyncManager.
            Order order = app.json.AppUtils.parseProfileList(apiResponse.getExtras())[0];
            this.account = order;
            AppSession.instance.currentUser = order;
            SyncManager.getInstance().saveUserConfig(this.account, true);
            this.loggedIn = true;
            MainActivity mainActivity2 = (MainActivity) TaskHandler.getInstance().context;
            mainActivity2.getClass();
            // The account's kind and mobile values are stored under "USER_NAME" and "PASSWORD",
            // the keys that autoLogin and updateAccountHint read.
            VersusRoundController versusRoundController = MainActivity.appState;
            ((ImageLoader) versusRoundController.callback).putValue("USER_NAME", this.account.getKind());
            MainActivity mainActivity3 = (MainActivity) TaskHandler.getInstance().context;
            mainActivity3.getClass();
            ((ImageLoader) versusRoundController.callback).putValue("PASSWORD", this.account.getMobile());
            app.json.AppUtils.applyUserUpdate(apiResponse.getExtras().getJSONObject("state"));
            WallpaperPicker.loaded = false;
            // The login screen that asked for this login is closed.
            LoginActivity loginActivity = this.loginActivity;
            if (loginActivity != null) {
                loginActivity.finish();
            }
            // A full initialize runs unless restartOnLogin is set for a background login. Example:
            // restartOnLogin true, loginActivity null and fromStart false refresh only the
            // navigation header; any other combination runs initialize(true).
            if (!this.restartOnLogin || this.loginActivity != null || this.fromStart) {
                mainActivity.initialize(true);
            } else {
                mainActivity.setupNavigationHeader();
            }
            // A login or signup screen that is still on top is finished as well.
            BaseActivity topActivity = ActivityTracker.getTopActivity();
            if ((topActivity instanceof LoginActivity) || (topActivity instanceof SignupActivity)) {
                topActivity.finish();
            }
            AppSession appSession = AppSession.instance;
            // Users whose status is "R" or "D" skip the login counter and every prompt.
            if (!"R".equals(appSession.currentUser.getStatus()) && !"D".equals(appSession.currentUser.getStatus())) {
                MainActivity mainActivity4 = (MainActivity) TaskHandler.getInstance().context;
                mainActivity4.getClass();
                String savedLoginTimes = ((ImageLoader) versusRoundController.callback).getValue("LOGIN_TIMES");
                // The count is stored as text; a missing value counts as 0, so the first login
                // stores "1".
                int loginTimes = (savedLoginTimes != null ? Integer.parseInt(savedLoginTimes) : 0) + 1;
                MainActivity mainActivity5 = (MainActivity) TaskHandler.getInstance().context;
                mainActivity5.getClass();
                ((ImageLoader) versusRoundController.callback).putValue("LOGIN_TIMES", String.valueOf(loginTimes));
                MainActivity mainActivity6 = (MainActivity) TaskHandler.getInstance().context;
                mainActivity6.getClass();
                // While "ASK_FOR_RATING" is unset, the rating prompt replaces the other prompts on
                // every tenth login. Example with it unset: login 9 shows the policy warning and,
                // since 9 is a multiple of 3, may show the update prompt; logins 10 and 30 show
                // only the rating prompt. Once the key has any value, every login takes the policy
                // branch.
                if (((ImageLoader) versusRoundController.callback).getValue("ASK_FOR_RATING") == null && loginTimes % 10 == 0) {
                    AppDialogs instance = AppDialogs.INSTANCE;
                    try {
                        DeviceInfo2 deviceInfo2 = DeviceInfo2.instance;
                        MainActivity mainActivity7 = (MainActivity) TaskHandler.getInstance().context;
                        deviceInfo2.getClass();
                        // Asked only for installs that the device info reports as coming from a
                        // store.
                        if (DeviceInfo2.isInstalledFromStore(mainActivity7)) {
                            MainActivity mainActivity8 = (MainActivity) TaskHandler.getInstance().context;
                            if (mainActivity8 != null) {
                                // The rating dialog is built once and cached in
                                // AppDialogs.primaryDialog, and later logins show the same
                                // instance.
                                if (instance.primaryDialog == null) {
                                    AlertDialog.Builder builder2 = new AlertDialog.Builder(mainActivity8, R.style.app_alertDialogTheme);
                                    builder2.setPositiveButton(AppUtils.getString(R.string.goRating), new ReviewClickListener(mainActivity8, 1)).setNegativeButton(AppUtils.getString(R.string.no), new DialogDismissListener(11));
                                    builder2.setMessage(AppUtils.getString(R.string.ratingMessage));
                                    instance.primaryDialog = builder2.create();
                                }
                                // Showing a dialog on a finishing activity is skipped.
                                if (!mainActivity8.isFinishing()) {
                                    instance.primaryDialog.show();
                                }
                            }
                        }
                    } catch (Throwable th) {
                        CrashReporter.instance.logError(th, true);
                    }
                } else {
                    AppDialogs instance2 = AppDialogs.INSTANCE;
                    String broadcastingWarning = AppUtils.getString(R.string.broadcasting_policy_warning);
                    String childAbuseWarning = AppUtils.getString(R.string.child_abuse_policy_warning).trim();
                    try {
                        MainActivity mainActivity9 = (MainActivity) TaskHandler.getInstance().context;
                        mainActivity9.getClass();
                        // The policy warning appears on each login in this branch unless
                        // "POLICY_WARNING" holds "No"; each time, a new dialog replaces
                        // AppDialogs.broadcastDialog.
                        if (!"No".equals(((ImageLoader) versusRoundController.callback).getValue("POLICY_WARNING"))) {
                            MainActivity mainActivity10 = (MainActivity) TaskHandler.getInstance().context;
                            if (mainActivity10 != null) {
                                AlertDialog.Builder builder3 = new AlertDialog.Builder(mainActivity10, R.style.app_alertDialogTheme);
                                View viewFromLayout = mainActivity10.getViewFromLayout(Integer.valueOf(R.layout.fcm_picker_item), null);
                                ((TextView) viewFromLayout.findViewById(R.id.holiday_ends_readOnly_textView)).setText(broadcastingWarning);
                                ((TextView) viewFromLayout.findViewById(R.id.holiday_ends_textView)).setText(childAbuseWarning);
                                builder3.setPositiveButton(AppUtils.getString(R.string.ok), new DialogDismissListener(14)).setNegativeButton(AppUtils.getString(R.string.dontShowAgain), new DialogDismissListener(13));
                                builder3.setView(viewFromLayout);
                                instance2.broadcastDialog = builder3.create();
                                if (!mainActivity10.isFinishing()) {
                                    instance2.broadcastDialog.show();
                                }
                            }
                        }
                    } catch (Throwable th) {
                        CrashReporter.instance.logError(th, true);
                    }
                    // Every third login also checks for a newer version.
                    if (loginTimes % 3 == 0) {
                        AppDialogs instance3 = AppDialogs.INSTANCE;
                        try {
                            MainActivity mainActivity11 = (MainActivity) TaskHandler.getInstance().context;
                            if (mainActivity11 != null) {
                                AppSession appSession2 = AppSession.instance;
                                AppSettings appSettings = appSession2.userProfile;
                                // Prompts when the server settings carry a score above the
                                // installed versionCode. Example: a score of 120 with versionCode
                                // 118 shows it, while 118 or no score does not. A failed package
                                // lookup is caught and logged.
                                if (appSettings != null && appSettings.getScore() != null && appSession2.userProfile.getScore().intValue() > mainActivity11.getPackageManager().getPackageInfo(mainActivity11.getPackageName(), 0).versionCode) {
                                    AlertDialog.Builder builder4 = new AlertDialog.Builder(mainActivity11, R.style.app_alertDialogTheme);
                                    builder4.setPositiveButton(AppUtils.getString(R.string.goRating), new ReviewClickListener(mainActivity11, 0)).setNegativeButton(AppUtils.getString(R.string.nope), new DialogDismissListener(10));
                                    instance3.alertDialog = builder4.setTitle(AppUtils.getString(R.string.new_version)).setMessage(AppUtils.getString(R.string.goto_rating)).create();
                                    if (!mainActivity11.isFinishing()) {
                                        instance3.alertDialog.show();
                                    }
                                }
                            }
                        } catch (Throwable th) {
                            CrashReporter.instance.logError(th, true);
                        }
                    }
                }
            }
            // Runs after every successful login, whatever prompts were shown.
            StoryManager.getInstance().setStories(AppSession.instance.currentUser.getItems());
        } else {
            // Types 49 and 50 act only on a successful reply: both log out, and 50 also reopens
            // the login screen with request code 5.
            if ((i == 49 || i == 50) && apiResponse.isEnabled()) {
                mainActivity.logout();
                if (i == 50) {
                    mainActivity.startActivityForResult(new Intent(mainActivity, LoginActivity.class), 5);
                }
            }
        }
    }

    /**
     * Returns the text the loader needs before running a request: the full login URL for type 1,
     * the localized loading message for 49 and 50, and null for any other type.
     */
    @Override
    public final String onPreExecute(MainActivity mainActivity, int i, Object... objArr) {
        if (i != 1) {
            if (i != 49 && i != 50) {
                return null;
            }
            return AppUtils.getString(R.string.isLoadingData);
        }
        mainActivity.getClass();
        VersusRoundController versusRoundController = MainActivity.appState;
        // The location cache is created lazily in the shared app state, so the geo data appended
        // below has a source.
        if (((LocationCache) versusRoundController.roundView) == null) {
            versusRoundController.roundView = new LocationCache();
        }
        StringBuilder newBuilderPair = StringMathUtils.newBuilderPair(AppUtils.getString(R.string.server_root), "?userName=");
        // Each credential is percent-encoded with Uri.encode, so characters such as "&" or "=" in
        // a password cannot break the query.
        newBuilderPair.append(Uri.encode(String.valueOf(objArr[0])));
        newBuilderPair.append("&password=");
        newBuilderPair.append(Uri.encode(String.valueOf(objArr[1])));
        newBuilderPair.append("&lang=");
        newBuilderPair.append(ApplicationExt.getInstance().languageCode);
        newBuilderPair.append("&autoLogin=");
        // "autoLogin" is true exactly when no login screen started this request.
        newBuilderPair.append(String.valueOf(this.loginActivity == null));
        newBuilderPair.append("&deviceId2=");
        DeviceInfo2 deviceInfo2 = DeviceInfo2.instance;
        newBuilderPair.append(deviceInfo2.deviceId2);
        newBuilderPair.append("&deviceId3=");
        newBuilderPair.append(deviceInfo2.deviceId3);
        newBuilderPair.append("&deviceId4=");
        newBuilderPair.append(deviceInfo2.deviceId4);
        newBuilderPair.append("&aiNotEm=");
        newBuilderPair.append(deviceInfo2.rooted);
        newBuilderPair.append("&aiFromSto=");
        newBuilderPair.append(deviceInfo2.installedFromStore);
        newBuilderPair.append("&delReqAcc=");
        String valueOf = String.valueOf(objArr[0]);
        LoginActivity loginActivity = this.loginActivity;
        String str;
        // The token comes from the login screen's accountTokens map, keyed by the raw user name;
        // with no login screen or no entry, an empty value is sent.
        if (loginActivity == null || (str = (String) loginActivity.accountTokens.get(valueOf)) == null) {
            str = "";
        }
        newBuilderPair.append(str);
        newBuilderPair.append("&sha1=");
        newBuilderPair.append(ApplicationExt.getInstance().getApkDeviceId());
        newBuilderPair.append("&aindata=");
        newBuilderPair.append(ApplicationExt.getInstance().getSessionKey());
        newBuilderPair.append("&showStories=");
        newBuilderPair.append(PrefsHolder.getInstance().storyParams.showStoriesEnabled());
        LocationCache locationCache = (LocationCache) versusRoundController.roundView;
        // A location request is started only while the cache has not marked its geo data as sent;
        // whatever buildGeoData returns is appended as the last part of the URL.
        if (!locationCache.geoSent) {
            locationCache.requestLocation(true);
        }
        newBuilderPair.append(locationCache.buildGeoData());
        return newBuilderPair.toString();
    }
}
