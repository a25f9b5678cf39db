package standin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part around the app under Robolectric: runs the main looper while the app's
 * background work and HTTP answers arrive, follows an intent the app started to the activity
 * Android would open, and plays the cashier that pushes orders to the station's socket server.
 */
public final class Host {
    private Host() {
    }

    /**
     * Runs the main looper until the condition holds, moving its time on as the wait goes (delayed
     * messages and posts run); false when it did not hold within the time.
     */
    public static boolean loopUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            idleFor(10);
            sleep(10);
        }
        return true;
    }

    /** Lets the given time pass on the main looper (delayed messages and posts run). */
    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Opens the activity the intent resolves to, as Android does for startActivity. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Intent intent) throws ClassNotFoundException {
        Activity any = null;
        ResolveInfo info = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        Class<? extends Activity> type = intent.getComponent() != null
                ? (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName())
                : (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        any = Robolectric.buildActivity(type, intent).setup().get();
        return (T) any;
    }

    /**
     * The cashier's push to the station's socket server: a 4-byte big-endian length, then the
     * JSON body.
     */
    public static void pushToStation(int port, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        try (Socket socket = new Socket("127.0.0.1", port)) {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeInt(body.length);
            out.write(body);
            out.flush();
            // the station closes the connection once it has read the body
            socket.getInputStream().read();
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
