/*
 * Hosts the signed-in user's main screen. onCreate stores this activity as the shared context that
 * other screens cast to MainActivity, then runs initialize, which builds the drawer header and
 * bottom tabs, starts and binds the WebSocket service, and schedules token and permission work.
 * The static appState object is shared across the app, and its fields are cast to the helper types
 * used here. The socket lives in one field: getWebSocket creates it under lock, setWebSocket
 * replaces it, stopSocketService tears it down, and onDestroy undoes the setup in order.
 */
package com.mobile.eris.activity;

import app.ui2.TitleBarController;
import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.call.RtcManager;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.DeviceInfo2;
import app.deviceinfo.LocationCache;
import app.deviceinfo.SyncManager;
import app.deviceinfo.UiUtils;
import app.deviceinfo.VersusRoundController;
import app.dialogs.AppDialogs;
import app.dialogs.AudioEventReceiver;
import app.dialogs.NotificationBadge;
import app.dialogs.NotificationHelper;
import app.gifts.GameHandler;
import app.storage.ImageLoader;
import R.ActivityActionHandler;
import R.InlinePreviewManager;
import R.StreamTabController;
import app.streaming.mux.TaskHandler;
import app.ui.StickerManager;
import app.ui2.StoryManager;
import app.ui2.StoryFeedLoader;
import app.ui4.ActionDispatcher;
import app.ui4.ActivityTracker;
import app.ui4.AppSession;
import app.ui4.LoginManager;
import app.ui4.ServerConfigHandler;
import app.ui4.ScrollPostRunnable;
import app.ui4.MultiSelectController;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mobile.eris.R;
import com.mobile.eris.misc.ApplicationExt;
import com.mobile.eris.model.OptionCatalog;
import com.mobile.eris.model.Order;
import com.mobile.eris.profile.ProfileTabs;
import com.mobile.eris.socket.WebSocket;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

public class MainActivity extends DrawerBaseActivity {
    /**
     * Static, so every screen reads the same controller object. initialize and refreshSession call
     * initDefaults on it before its fields are cast and used.
     */
    public static final VersusRoundController appState = new VersusRoundController();
    // The app state is read under these names too.
    public static final VersusRoundController services = appState, storage = appState, storageManager = appState,
            appServices = appState, controller = appState, appComponents = appState, appContext = appState,
            instance = appState, holder = appState, components = appState, phoneState = appState, session = appState;
    /**
     * Replaced only through setWebSocket and stopSocketService, which disconnect the old instance
     * first. getWebSocket creates it lazily when it is still null.
     */
    public WebSocket socket;
    public MainServiceConnection serviceConnection;
    public AudioEventReceiver audioStateReceiver;
    /**
     * Holds the result of bindService in initialize. stopSocketService unbinds only while this is
     * true and a socket exists, because unbinding a connection that was never bound throws.
     */
    public boolean bound;
    /**
     * Kept so that stopSocketService can stop the same service that initialize started.
     */
    public Intent serviceIntent;
    /**
     * Only the lazy creation in getWebSocket locks on this object.
     */
    public final Object lock = new Object();


    /**
     * Each sharing flag is a string extra and counts only when it equals "true". Text sharing
     * takes precedence over media, so a text share carries only the subject and text extras. For
     * media, one URI is sent with ACTION_SEND and several are sent as a list with
     * ACTION_SEND_MULTIPLE. When no URIs are found, the activity still starts, but with no stream
     * and no action.
     */
    public final void handleExternalSharing()
    {
        try
        {
            boolean photoSharing = "true".equals(getIntent().getStringExtra("photoSharing"));
            boolean videoSharing = "true".equals(getIntent().getStringExtra("videoSharing"));
            boolean textSharing = "true".equals(getIntent().getStringExtra("textSharing"));

            //If im opening an external sharing eris should open the ExternalSharingActivity
            if (photoSharing || videoSharing || textSharing)
            {
                Intent externalSharingIntent = new Intent(getApplicationContext(), ExternalSharingActivity.class);

                if(textSharing)
                {
                    externalSharingIntent.putExtra(Intent.EXTRA_SUBJECT, getIntent().getStringExtra(Intent.EXTRA_SUBJECT));
                    externalSharingIntent.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra(Intent.EXTRA_TEXT));
                }
                else
                {
                    ArrayList<Uri> imageUris = TaskHandler.collectSharedUris(this, getIntent(), true);

                    if (imageUris != null && imageUris.size() > 0)
                    {
                        if (imageUris.size() == 1)
                        {
                            externalSharingIntent.putExtra(Intent.EXTRA_STREAM, imageUris.get(0));
                            externalSharingIntent.setAction(Intent.ACTION_SEND);
                        }
                        else
                        {
                            externalSharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                            externalSharingIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                        }
                    }
                }

                // Set on every forwarded share, whether text or media.
                externalSharingIntent.putExtra("sharing_realpaths", "true");
                // The MIME type of the incoming share is copied so the receiving activity sees the
                // same content type.
                externalSharingIntent.setType(getIntent().getType());

                // A shortcut ID is forwarded only when the incoming extras hold one.
                if(getIntent().getExtras() != null && getIntent().getExtras().getString(Intent.EXTRA_SHORTCUT_ID) != null)
                {
                    externalSharingIntent.putExtra(Intent.EXTRA_SHORTCUT_ID, getIntent().getExtras().getString(Intent.EXTRA_SHORTCUT_ID));
                }

                startActivity(externalSharingIntent);
            }
        }
        catch(Exception e)
        {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Redraws the signed-in user's card and the drawer header (name, picture) after the account
     * changes.
     */
    public final void refreshUser() {
        setupProfileView();
        setupNavigationHeader();
    }

    /**
     * Reloads saved login state. It may rebuild the UI, and then it either sends the config
     * request or starts an auto-login, depending on whether a login is already pending.
     */
    public final void refreshSession()
    {
        VersusRoundController versusRoundController = appState;
        versusRoundController.initDefaults();
        LoginManager loginManager = (LoginManager) versusRoundController.host;
        try {
            loginManager.loadSavedState();
            if (loginManager.serverConfig != null) {
                Order user = loginManager.account;
                // restartOnLogin is set before the call, so a later refresh in the same state does
                // not run initialize(true) a second time. The call depends on the shared context
                // having been set to a MainActivity in onCreate.
                if (user != null && user.getSessionKey() != null && !loginManager.loggedIn
                        && !loginManager.pending && !loginManager.restartOnLogin) {
                    loginManager.restartOnLogin = true;
                    ((MainActivity) TaskHandler.getInstance().context).initialize(true);
                }
            }
            if (!loginManager.pending) {
                ServerConfigHandler request = ServerConfigHandler.INSTANCE;
                ImageLoader requestSender = (ImageLoader) versusRoundController.activityRef;
                try {
                    // Send the login request at most once every 15 seconds
                    if (!request.loading || request.lastLoadTime == null
                            || DateUtils.currentTimeMillis() - request.lastLoadTime > 15000L) {
                        // The flag and the timestamp are set before execute, so a refresh arriving
                        // while the request is in flight sees them.
                        request.loading = true;
                        request.lastLoadTime = DateUtils.currentTimeMillis();
                        requestSender.execute(request, 14, false);
                    }
                } catch (Throwable e) {
                    CrashReporter.instance.logError(e, true);
                }
            } else if (!loginManager.loggedIn) {
                loginManager.autoLogin(true);
            }
        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * onCreate passes false and refreshSession passes true, so the drawer is built here only on
     * the refresh path. Everything after the cache setup runs only while a current user exists.
     */
    public final void initialize(boolean firstRun)
    {
        if (firstRun) {
            initNavigationView();
        }

        VersusRoundController versusRoundController = appState;
        versusRoundController.initDefaults();

        SyncManager syncManager = SyncManager.getInstance();
        Context applicationContext = ApplicationExt.getInstance().getApplicationContext();
        ((LocationCache) syncManager.storage).initCache(applicationContext);

        if(AppSession.instance.currentUser != null)
        {
            getApplicationContext();

            OptionCatalog.loadGenderOptions();

            setupNavigationHeader();

            // The package name selects the tab set: profile tabs for that package, stream tabs
            // otherwise. Each choice also highlights a different bottom icon.
            if ("com.mobile.android.eris".equals(((MainActivity) TaskHandler.getInstance().context).getPackageName())) {
                ProfileTabs.setupTabs(this, true);
                highlightClickedBottomIcon(findViewById(R.id.lay_group_details));
            } else {

                //Setup Stream Tabs
                StreamTabController streamTabController = StreamTabController.INSTANCE;
                streamTabController.setupTabs(this);

                highlightClickedBottomIcon(findViewById(R.id.lay_orders));
            }

            //Set up stickers
            StickerManager.INSTANCE.checkStickersVersion();

            //Register in-app notification receiver
            NotificationHelper.INSTANCE.registerReceiver(this);

            try {

                // Any earlier service and socket are torn down first, so repeated initialize calls
                // do not leave two sockets connected.
                stopSocketService();
                this.serviceConnection = new MainServiceConnection(this);
                serviceIntent = new Intent(this, WebSocket.class);

                // While the activity is paused, the service is not started, and a socket is
                // created and connected directly through setWebSocket instead.
                if (!isPaused()) {
                    startService(serviceIntent);
                } else {
                    setWebSocket(new WebSocket());
                }

                // With flags 0, BIND_AUTO_CREATE is not set, so the bind attaches to a service
                // that is already running and does not create one.
                this.bound = bindService(this.serviceIntent, this.serviceConnection, 0);

            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }

            NotificationBadge.instance.fetchCounts(true);

                try {
                    //Fetch default language code for localization
                    ImageLoader appearance = (ImageLoader) appState.callback;
                    String languageCode = appearance.getValue("DEFAULT_LANGUAGE");

                    // An empty or missing DEFAULT_LANGUAGE value leaves the application's language
                    // and locale unchanged.
                    if (!AppUtils.isEmpty(languageCode)) {
                        ApplicationExt appInstance = ApplicationExt.getInstance();
                        appInstance.languageCode = languageCode;
                        appInstance.locale = new Locale(languageCode);

                        Order currentUser = AppSession.instance.currentUser;
                        if (currentUser != null) {
                            currentUser.setUrl(languageCode);
                        }
                    }
                }
                catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }

            //Handle notifications received in the app
            NotificationHelper.INSTANCE.handleNotificationIntent(this);


            ScrollPostRunnable registration = ScrollPostRunnable.INSTANCE;

            try {

                //Fetch the current number of times that a user logged in to the app
                ImageLoader appearance = (ImageLoader) appState.callback;
                String loginTimesStr = appearance.getValue("LOGIN_TIMES");
                // A missing LOGIN_TIMES value counts as 0. A non-numeric value makes parseInt
                // throw, which the catch below logs, and then no token is fetched.
                int numberOfReloads = loginTimesStr != null ? Integer.parseInt(loginTimesStr) : 0;

                //Retrieve FCM token if not registered yet or on every 8th login
                if (!"true".equals(appearance.getValue(ScrollPostRunnable.registeredKey())) || numberOfReloads % 8 == 0) {
                    GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
                    // Only attempted when Google Play services report SUCCESS; otherwise the token
                    // step is skipped silently.
                    if (googleApiAvailability.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
                        FirebaseMessaging.getInstance().getToken()
                                .addOnCompleteListener(new ActionDispatcher(this));
                    }
                }
            }
            catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }

            if(!permissionGranted(Manifest.permission.POST_NOTIFICATIONS))
            {
                // When notifications are not allowed, a TaskRunnable is posted to run 36 s later
                // on a Handler bound to the current thread's looper.
                new Handler().postDelayed(new TaskRunnable(this, 6), 36000L);
            }

            // Still inside the non-null user branch, so the current user's stories are passed to
            // the story manager on every initialize.
            StoryManager.getInstance().setStories(AppSession.instance.currentUser.getStories());
        }
    }

    /** Sets the title of the toolbar in a top bar view, as the activities set their toolbars' titles. */
    public final void setTopBarTitle(View topBar, int titleRes) {
        Toolbar toolbar = (Toolbar) topBar.findViewById(R.id.toolbar);
        toolbar.setTitle(AppUtils.getStringById(titleRes));
    }

    /**
     * This uses double-checked creation. The unlocked null test skips the lock once a socket
     * exists, and the second test inside the lock stops two threads that both saw null from
     * creating two sockets.
     */
    public final WebSocket getWebSocket() {
        Object obj;
        if (this.socket == null) {
            obj = this.lock;
            synchronized (obj) {
                if (this.socket == null) {
                    this.socket = new WebSocket();
                }
            }
        }
        return this.socket;
    }

    /**
     * Any earlier receiver is unregistered before a new one is registered, so repeated calls keep
     * a single registration. RECEIVER_EXPORTED also lets broadcasts sent from outside the app
     * reach it.
     */
    public final void registerAudioStateReceiver() {
        try {
            // Unregister existing receiver if it exists
            if (audioStateReceiver != null) {
                unregisterReceiver(audioStateReceiver);
            }
            
            // Create and register new audio state receiver
            audioStateReceiver = new AudioEventReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
            intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
            intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
            
            registerReceiver(audioStateReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
        }
    }
    
    /**
     * The old socket is disconnected and cleared before the new one is stored, so two sockets are
     * never held together. The two try blocks are separate so that a failure on the old socket
     * still lets the new one be installed and the timers started.
     */
    public final void setWebSocket(WebSocket webSocket) {
        try {
            WebSocket webSocket2 = this.socket;
            if (webSocket2 != null) {
                webSocket2.disconnect();
                this.socket = null;
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
        try {
            this.socket = webSocket;
            ((GameHandler) appState.model).startTimers();
            this.socket.connect(null);
        } catch (Exception e2) {
            CrashReporter.instance.logError(e2, true);
        }
    }

    /**
     * The service is unbound and stopped only if it is running. The socket field is then
     * disconnected and cleared in either case, including when it was created directly while
     * paused.
     */
    public final void stopSocketService() {
        try {
            if (UiUtils.isServiceRunning(this, WebSocket.class)) {
                MainServiceConnection mainServiceConnection = this.serviceConnection;
                if (mainServiceConnection != null && this.socket != null && this.bound) {
                    try {
                        unbindService(mainServiceConnection);
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, false);
                    }
                }
                Intent intent = this.serviceIntent;
                if (intent != null) {
                    stopService(intent);
                }
            }
            WebSocket webSocket = this.socket;
            if (webSocket != null) {
                webSocket.disconnect();
                this.socket = null;
            }
        } catch (Exception e2) {
            CrashReporter.instance.logError(e2, true);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // The 25 and 29 branches run only when the result is not an OK result with data for
            // request 18. -1 is Activity.RESULT_OK.
            if (requestCode != 18 || data == null || resultCode != -1) {
                if (requestCode == 25) {
                    // Any result other than RESULT_OK for request 25 shows the failure toast and
                    // opens the store.
                    if (resultCode != -1) {
                        showToast("Application update failed. Please try again");
                        AppDialogs instance = AppDialogs.INSTANCE;
                        AppDialogs.openStore(this);
                    }
                } else if (requestCode == 29 && resultCode == -1) {
                    // This assumes the returned intent has extras. If they are absent, the call
                    // throws, and the catch below logs the error.
                    Bundle bundle = data.getExtras();
                    String string = bundle.getString("source");
                    if (!AppUtils.isEmpty(string) && TitleBarController.getInstance().session != null) {
                        TitleBarController.getInstance().session.onStoryDeleted(data);
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }


    /**
     * super.onBackPressed is never called, so back never finishes this activity. When the search
     * toolbar exists and is hidden, it is switched back to; otherwise the drawer is toggled open
     * or closed.
     */
    @Override
    public final void onBackPressed() {
        Toolbar toolbar = findViewById(R.id.search_tool_bar);
        if (toolbar != null && toolbar.getVisibility() == View.GONE) {
            ((MultiSelectController) appState.round).switchToolbar(R.id.search_tool_bar);
        } else {
            DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
            if (drawerLayout != null) {
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            if (DeviceInfo2.instance.hasCalendarPermission(this)) {
                showToast(ApplicationExt.getInstance().appName + " can not run on this space");
                new Handler().postDelayed(new ProcessKiller(), 1000L);
            } else {

                Thread.getDefaultUncaughtExceptionHandler();
                TaskHandler.getInstance().context = this;

                try {
                    // Update security provider
                    ProviderInstaller.installIfNeededAsync(getApplicationContext(), new SecurityProviderListener());
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }

                try {
                    // Set wifi sleep policy to never
                    Settings.System.putInt(getContentResolver(), "wifi_sleep_policy", 2);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, false);
                }

                //Build ui
                this.initialize(false);
                this.registerAudioStateReceiver();
                this.handleExternalSharing();
            }
        } catch (Throwable th) {
            CrashReporter.instance.logError(th, true);
        }
    }

    /**
     * Releases in order the socket service, timers, broadcast service, audio receiver, saved user
     * config, Glide requests, the shared executor and RTC. An exception part-way skips the
     * remaining steps, but the finally block still calls super.onDestroy.
     */
    @Override
    public final void onDestroy() {
        try {
            try {
                stopSocketService();
                ((GameHandler) appState.model).cancelTimers();

                // The handler is created lazily here when no cached instance exists, so the
                // broadcast service can still be stopped.
                if (ActivityActionHandler.cachedInstance == null) {
                    ActivityActionHandler.cachedInstance = new ActivityActionHandler(5);
                }
                ActivityActionHandler.cachedInstance.stopBroadcastService(this);

                //Unregister audio state receiver
                if (audioStateReceiver != null) {
                    unregisterReceiver(audioStateReceiver);
                    audioStateReceiver = null;
                }

                //Save user config
                AppSession session = AppSession.instance;
                if(session.currentUser != null)
                {
                    SyncManager.getInstance().saveUserConfig(session.currentUser, false);
                }

                //Free memory used from glide
                Glide.with(Glide.get(MainActivity.this).getContext()).onDestroy();

                //Free up executor service
                ExecutorService executorService = AppUtils.executor;
                if (executorService != null) {
                    executorService.shutdown();
                    // The executor field is cleared after shutdown, so later code can tell that no
                    // executor is available.
                    AppUtils.executor = null;
                }

                // RTC resources are kept while a LiveVideoBroadcastActivity is still tracked,
                // because that screen may still be using them.
                if(ActivityTracker.findActivity(LiveVideoBroadcastActivity.class) == null) {
                    RtcManager.release();
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        } finally {
            try {
                super.onDestroy();
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without this, later getIntent calls would keep returning the intent that first created
        // the activity.
        setIntent(intent);
    }

    @Override
    public final void onPause() {
        super.onPause();
        InlinePreviewManager.getInstance().dismissOverlay(null);
    }

    @Override
    public final void onResume() {
        super.onResume();
        revealFloatingView();
    }

    /** Whether the contact can be reached live; the plainest form: the socket service is bound. */
    public boolean isOnline(Long userId) {
        return bound && socket != null;
    }
}
