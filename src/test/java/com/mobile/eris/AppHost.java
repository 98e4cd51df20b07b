package com.mobile.eris;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host here, as a phone would be: it starts the server's replacement, launches the
 * manifest's launcher (then -Dhost.activity=CLASS with -Dhost.extras=key=value,...), runs the main
 * looper until the screen settles, writes the screen to target/screen.png and prints the visible
 * views. Not a test: it asserts nothing. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void launch() throws Exception {
        Process server = startServer(Integer.getInteger("host.port", 8765));
        try {
            AppRun.bindSocketService();
            // the launcher first, as a phone starts the app (a lone screen without the main one restarts the process)
            Activity shown = follow(open(RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())));
            String name = System.getProperty("host.activity");
            if (name != null && !name.isEmpty()) {
                Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
                for (String pair : System.getProperty("host.extras", "").split(",")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
                }
                shown = follow(open(intent));
            }
            View root = shown.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen of " + shown.getClass().getName() + " written to " + png.getAbsolutePath());
            print(root, 0);
            System.out.println("the server's replacement received:");
            System.out.println(new String(java.nio.file.Files.readAllBytes(SERVER_LOG.toPath())));
        } finally {
            if (server != null) server.destroy();
        }
    }

    /** The screens that shown starts (sign-in for a signed-out user), opened as a phone would: the last one. */
    private static Activity follow(Activity shown) throws Exception {
        for (Intent next; (next = shadowOf(shown).getNextStartedActivity()) != null && next.getComponent() != null; ) {
            shown = open(next);
        }
        return shown;
    }

    private static Activity open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // the requests answer on the main looper: let them in until the screen settles
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return activity;
    }

    /** The server's console: the requests it received, printed after the screen. */
    private static final File SERVER_LOG = new File("target/server.log");

    private static Process startServer(int port) throws Exception {
        Process process = new ProcessBuilder("java", "stubs/server/ErisServer.java", String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(SERVER_LOG).start();
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return process;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        return process;
    }

    private static void print(View view, int depth) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = view.getResources().getResourceEntryName(view.getId());
            } catch (Exception unnamed) {
                id = String.valueOf(view.getId());
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println("  ".repeat(depth) + view.getClass().getName() + (id.isEmpty() ? "" : " #" + id) + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), depth + 1);
        }
    }
}
