/*
 * Tests the main menu's feedback, clear-cache and disclaimer items. openMain builds MainActivity
 * before each test. openFeedback clicks the menu item and builds FeedBackActivity from the started
 * intent, and submit fills in the text and clicks the submit item.
 */
package cn.dalrorix.spireader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import cn.dalrorix.spireader.AppTestCase;
import cn.dalrorix.spireader.R;
import cn.dalrorix.spireader.SpiReader;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;

public class MainMenuTest extends AppTestCase {

    /**
     * The same toast is expected both when the server rejects feedback and when it cannot be
     * delivered.
     */
    static final String FAILED = "反馈信息发送未成功，请稍后再试。";

    MainActivity main;

    /**
     * Runs before each test, so each one starts from a fresh main screen.
     */
    @Before
    public void openMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The feedback screen is built from the intent that the menu click started.
     */
    FeedBackActivity openFeedback() {
        shadowOf(main).clickMenuItem(R.id.main_menu_feedback);
        return Robolectric.buildActivity(FeedBackActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Fills in the feedback text, then clicks the submit menu item.
     */
    static void submit(FeedBackActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.feedback_content)).setText(text);
        shadowOf(screen).clickMenuItem(R.id.feedback_submit);
    }

    @Test
    public void feedbackRefusesBlankTextAndThanksForSentText() {
        FeedBackActivity screen = openFeedback();
        // Whitespace-only text is refused on the device: a toast shows and no dialog opens.
        submit(screen, " \t\n");
        assertEquals("反馈信息不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // Sent text closes the screen, thanks the user, and the server records it.
        submit(screen, "排版很好");
        waitFor(screen::isFinishing);
        assertEquals("发送成功，谢谢您提出的宝贵的意见和建议。", ShadowToast.getTextOfLatestToast());
        assertTrue(server().feedbacks().contains("排版很好"));
    }

    @Test
    public void feedbackRejectedOrUndeliveredKeepsTheScreenOpen() throws Exception {
        FeedBackActivity screen = openFeedback();
        submit(screen, "\u3000"); // not blank to the app, blank to the server
        waitFor(() -> FAILED.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());

        // The toast is reset so that the wait below sees only the new one.
        ShadowToast.reset();
        // The port is bound and then closed at the end of the try, leaving a proxy port with
        // nothing listening.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        // The undelivered send shows the same failure toast and keeps the screen open.
        submit(screen, "你好");
        waitFor(() -> FAILED.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void clearCacheEmptiesCacheFoldersThenDisclaimerShows() throws Exception {
        // Nested folders and files under the cache, external cache and files dirs all have to be
        // cleared.
        File nested = new File(app.getCacheDir(), "img/a");
        nested.mkdirs();
        new File(nested, "c").createNewFile();
        new File(app.getExternalCacheDir(), "e").createNewFile();
        for (int i = 0; i < 500; i++) { // a full cache: clearing takes some ms
            new File(app.getFilesDir(), "f" + i).createNewFile();
        }
        // Clearing empties the files dir, removes img and empties the external cache.
        shadowOf(main).clickMenuItem(R.id.main_menu_cache);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("缓存清除成功", ShadowToast.getTextOfLatestToast());
        // The files dir ends up empty, and the book's chapter.zip is still there.
        assertEquals(0, app.getFilesDir().list().length);
        assertFalse(new File(app.getCacheDir(), "img").exists());
        assertEquals(0, app.getExternalCacheDir().list().length);
        assertTrue(new File(SpiReader.bookPath(1), "chapter.zip").exists());

        // The disclaimer item starts DisclaimerActivity.
        shadowOf(main).clickMenuItem(R.id.main_menu_disclaimer);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(DisclaimerActivity.class.getName(), started.getComponent().getClassName());
        // Setup checks that the started disclaimer screen opens without error.
        Robolectric.buildActivity(DisclaimerActivity.class, started).setup();
    }
}
