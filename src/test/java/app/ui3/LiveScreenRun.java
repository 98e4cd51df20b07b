package app.ui3;

import app.streaming.mux.TaskHandler;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.mobile.eris.AppRun;
import com.mobile.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.broadcast.BroadcasterService;
import com.mobile.eris.model.Member;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import R.ChatOverlayPanel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the live games' tests share: a signed-in user who goes live (the broadcast screen opened as
 * its host, MEMBER_BROADCAST_TYPE 1), and the viewers whose game messages reach that screen.
 */
public abstract class LiveScreenRun extends AppRun {

    /**
     * Signs the account in from the sign-in screen (made on first use; a later test of the class
     * finds it still signed in) and opens its live broadcast as the host.
     */
    protected static LiveVideoBroadcastActivity goLive() throws Exception {
        String email = "host@x.org";
        post("/createaccount", "email=" + email + "&password=secret&name=Host");
        Activity login = launch();
        if (login != null) {
            type(login, R.id.input_email, email);
            type(login, R.id.input_password, "secret");
            click(login, R.id.btn_login);
            await(() -> app.ui4.AppSession.instance.currentUser != null);
        }
        // the system binds the broadcaster service the screen asks for
        Application app = RuntimeEnvironment.getApplication();
        BroadcasterService service = Robolectric.buildService(BroadcasterService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BroadcasterService.class), service.onBind(null));
        // the live list's go-live button and the go-live form's start: the server's room, which viewers join and gift
        return com.mobile.eris.activity.LiveBroadcastTest.goLive((com.mobile.eris.activity.MainActivity) TaskHandler.getInstance().context);
    }

    /** A new host from the sign-up screen who buys coins on the account's coin row, then goes live: a stake to play for. */
    protected static LiveVideoBroadcastActivity stakedLive(String email) throws Exception {
        com.mobile.eris.activity.LiveBroadcastTest.bind(com.mobile.eris.socket.WebSocket.class);
        com.mobile.eris.activity.LiveBroadcastTest.bind(BroadcasterService.class);
        com.mobile.eris.activity.MainActivity main = signUp("Host", email, "secret12");
        await(() -> main.socket != null && main.socket.isConnected());
        buyCoins(main);
        // the account screen the paid order reopens is left, back to the main screen
        while (shadowOf(main).getNextStartedActivity() != null) ;
        return com.mobile.eris.activity.LiveBroadcastTest.goLive(main);
    }

    /** Taps a game's button in the games list: the tools dialog's games row (the host menu's stream controls). */
    protected static void openGame(LiveVideoBroadcastActivity live, int button) {
        app.broadcast.seats.SeatsTest.menuItem(live, R.id.action_get_stream_control_helper);
        ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.live_tools_rows)).getChildAt(5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A viewer of the broadcast, as the socket's game messages name their sender. */
    protected static Member viewer(long id, String name) {
        return ChatOverlayPanel.createMessage("1", id, id, name, "", "");
    }

    /** Lets the screen's animations and timers run, half a second at a time, until done holds. */
    protected static boolean play(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }
}
