package cn.dalrorix.spireader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import cn.dalrorix.spireader.util.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.ApiServer;

/**
 * Base of the tests that run the app: the API stand-in as the server, reached through the JVM's
 * proxy properties, and a wait that runs the main looper while the app's threads work.
 */
@RunWith(SpiReaderTestRunner.class)
@Config(shadows = AssetListShadow.class)
public abstract class AppTestCase {

    private static ApiServer server;

    protected SpiReader app;

    protected static synchronized ApiServer server() {
        if (server == null) {
            try {
                server = ApiServer.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    @Before
    public void startApp() {
        server();
        app = (SpiReader) RuntimeEnvironment.getApplication();
        waitFor(app::isReady);
    }

    /** SpiReader's folders stay where the class first loaded them: each test leaves them empty. */
    @After
    public void clearAppFolder() {
        FileUtils.deleteRecursively(new File(SpiReader.dalrorixUri.getPath()));
    }

    /** The text a screen shows in the TextView of that id. */
    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper, letting time pass, until the condition holds; fails after 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
