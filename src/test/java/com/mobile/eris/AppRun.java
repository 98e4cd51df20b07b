package com.mobile.eris;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the server's replacement on 127.0.0.1:8765 with an empty store for each
 * test class, the app launched from its launcher as a phone would, and the screens it starts.
 */
public abstract class AppRun {

    static Process server;
    /** The server's data file, in a folder of its own (where it also keeps uploads and its img art). */
    protected static File store;

    @BeforeClass
    public static void startServer() throws Exception {
        store = new File(Files.createTempDirectory("eris-store").toFile(), "store.bin");
        server = new ProcessBuilder("java", "stubs/server/ErisServer.java", "8765", store.getPath())
                .redirectErrorStream(true).redirectOutput(new File("target/server-test.log")).start();
        // the app's own System.exit calls end the test JVM before @AfterClass: the server goes with it
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        for (int i = 0; i < 200; i++) {
            try (Socket ignored = new Socket("127.0.0.1", 8765)) {
                return;
            } catch (Exception notYet) {
                Thread.sleep(50);
            }
        }
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.destroy();
        server.waitFor();
    }

    /**
     * Each test starts as a new process would: signed out. Robolectric renews the app's files and
     * preferences for each test but keeps the classes' static state, where the app holds its
     * session (LoginManager in MainActivity.appState, AppSession) and its open screens (ActivityTracker).
     */
    @Before
    public void signedOut() {
        // MainActivity refuses a data path holding "999" and ends the process a second later (the check stays in
        // force); Robolectric's folder for the test ends in random digits: such a run fails here, and surefire runs it again
        org.junit.Assert.assertFalse("the app's data path holds 999", org.robolectric.RuntimeEnvironment.getApplication().getFilesDir().getPath().contains("999"));
        app.ui4.LoginManager login = (app.ui4.LoginManager) com.mobile.eris.activity.MainActivity.appState.host;
        // the stored sign-in (USER_NAME, PASSWORD) is read through a preferences object of the last test's app
        com.mobile.eris.activity.MainActivity.appState.callback = null;
        if (login != null) {
            login.account = null;
            login.serverConfig = null;
            login.loginActivity = null;
            login.loggedIn = login.pending = login.isRequestPending = login.restartOnLogin = false;
        }
        app.ui4.AppSession.instance.currentUser = null;
        app.ui4.AppSession.instance.userProfile = null;
        app.ui4.ServerConfigHandler.INSTANCE.loading = false;
        app.ui4.ActivityTracker.activityStack.clear();
        app.theme.AppTheme.prefs = null;
        // the cache and chat partners (the contact picker's list) that SyncManager holds for the last test's app
        app.deviceinfo.SyncManager.mManager = null;
        app.deviceinfo.SyncManager.likes = null;
        // the last test's preferences that PrefsHolder holds, and the seen stories and reactions it read once from them
        // (a rerun's new store gives its stories those ids again: a story seen there would be hidden from the story bar)
        app.ui4.PrefsHolder.instance = null;
        app.ui4.PrefsHolder.storySeen.clear();
        app.ui4.PrefsHolder.pendingIds.clear();
        // the beauty filter's switch that the last test's photos grid read from its preferences (drawing its first cell),
        // and its preview dialog: a new process picks its first photo with neither, and uploads it without the preview
        app.callback.BeautyPhotoDialog.sharedFlag = false;
        app.callback.BeautyPhotoDialog.current = null;
    }

    /** Runs the main looper, letting the server's answers in, until done holds or ten seconds pass. */
    protected static boolean await(BooleanSupplier done) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Creates, starts and resumes the activity that intent names. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The next screen that from started, opened as the phone would, once it is started. */
    protected static <T extends Activity> T next(Activity from) throws Exception {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0] == null ? null : open(started[0]);
    }

    /** As the phone's system does: the socket service that the main screen starts and binds is there to bind. */
    static void bindSocketService() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        com.mobile.eris.socket.WebSocket service = Robolectric.buildService(com.mobile.eris.socket.WebSocket.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, com.mobile.eris.socket.WebSocket.class), service.onBind(null));
    }

    /** The launcher, as a phone starts it: the sign-in screen that it opens for a signed-out user. */
    protected static Activity launch() throws Exception {
        bindSocketService();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return next(open(intent));
    }

    /**
     * A new account made on the sign-up screen (opened from the sign-in screen's forgotPwdLink, as
     * LoginClickListener does), which then signs in: the main screen of the signed-in user.
     */
    protected static com.mobile.eris.activity.MainActivity signUp(String name, String email, String password) throws Exception {
        Activity login = launch();
        click(login, R.id.forgotPwdLink);
        com.mobile.eris.activity.SignupActivity signup = next(login);
        type(signup, R.id.nameText, name);
        type(signup, R.id.emailText, email);
        type(signup, R.id.passwordText, password);
        signup.setBirtDate("1/1/1990");
        ((android.widget.RadioButton) signup.findViewById(R.id.femaleRadioSignup)).setChecked(true);
        click(signup, R.id.signupButton);
        await(() -> app.ui4.AppSession.instance.currentUser != null && app.ui4.AppSession.instance.currentUser.getUserId() != null);
        return (com.mobile.eris.activity.MainActivity) app.streaming.mux.TaskHandler.getInstance().context;
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A request of the test's own to the server's replacement (setup: another member, their messages): its answer. */
    protected static String post(String path, String body) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:8765" + path).openConnection();
        c.setDoOutput(true);
        try (java.io.OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
    }

    /**
     * Coins bought as their user buys them: the account's coin row, the coin shop's first pack (500), its web payment
     * page left by its up arrow; the server's replacement pays the order only because this call of the test's says so, till it is paid.
     */
    protected static void buyCoins(com.mobile.eris.activity.MainActivity main) throws Exception {
        post("/test/webpay", "paid=true");
        click(main, R.id.btnViewProfile);
        Activity account = next(main);
        click(account, R.id.refreshProfileView);
        android.view.ViewGroup packs = next(account).findViewById(R.id.container_items);
        await(() -> packs.getChildCount() > 0);
        ((android.view.ViewGroup) packs.getChildAt(0)).getChildAt(0).performClick();
        shadowOf((Activity) next(main)).clickMenuItem(android.R.id.home);
        await(() -> com.mobile.eris.profile.UpdateUserFragment.getInstance().getCoinAmount() > 0);
        post("/test/webpay", "paid=false");
    }

    /** A web order of a coin pack for a member's auth (token and userId), paid only because this call of the test's says so. */
    protected static void webCoins(String as, String pack) throws Exception {
        post("/test/webpay", "paid=true");
        post("/rest/payment/startorder", as + "&productId=" + pack + "&type=C");
        post("/rest/payment/webresult", as + "&webpay=true&type=C");
        post("/test/webpay", "paid=false");
    }

    /** The contrast of a text colour on the ground a theme's colour attribute gives in context (3 and up reads). */
    protected static double contrast(int colour, android.content.Context context, int ground) {
        return androidx.core.graphics.ColorUtils.calculateContrast(colour, context.obtainStyledAttributes(new int[]{ground}).getColor(0, 0));
    }

    /** Whether view shows a bitmap of that size: a picture decoded from its file's bytes (any other bytes give 100 x 100 px here). */
    protected static boolean pictured(android.widget.ImageView view, int width, int height) {
        android.graphics.drawable.Drawable shown = view.getDrawable();
        return shown instanceof android.graphics.drawable.BitmapDrawable && ((android.graphics.drawable.BitmapDrawable) shown).getBitmap().getWidth() == width
                && ((android.graphics.drawable.BitmapDrawable) shown).getBitmap().getHeight() == height;
    }

    /** What the server's replacement printed so far: the requests it answered. */
    protected static String serverLog() throws Exception {
        return new String(Files.readAllBytes(new File("target/server-test.log").toPath()));
    }
}
