/*
 * Checks the app's first start. SpiReader must set up its database, loaders, cache and download
 * folder, and save the preset book 1 with its chapters, zip and cover as the current book. It also
 * checks which screen SplashActivity opens next.
 */
package cn.dalrorix.spireader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.dalrorix.spireader.model.Chapter;
import cn.dalrorix.spireader.ui.BookDetailActivity;
import cn.dalrorix.spireader.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class AppStartTest extends AppTestCase {

    @Test
    public void firstStartSetsUpTheAppAndSavesThePresetBook() {
        assertNotNull(app.bookDatabase);
        assertNotNull(app.imageLoader);
        assertNotNull(app.imageCache);
        assertNotNull(app.bookLoader);
        assertEquals("", app.deviceId);
        assertTrue(new File(SpiReader.downloadUri.getPath()).isDirectory());

        Chapter book = app.getBook(1);
        assertEquals("灯火", book.name);
        assertEquals("林远", book.author);
        assertEquals(4, book.downloadState);
        assertEquals(3, app.getChapterCount(1));
        assertTrue(SpiReader.chapterZipFile(1).exists());
        assertTrue(new File(SpiReader.coverPath(1)).exists());
        assertEquals(1, app.getCurrentBookId());
    }

    @Test
    public void splashOpensTheCurrentBookAfterTheFade() {
        Intent next = splashNext();
        assertEquals(BookDetailActivity.class.getName(), next.getComponent().getClassName());
        // The book travels as the serializable "book" extra.
        assertEquals(1, ((Chapter) next.getSerializableExtra("book")).id);
    }

    @Test
    public void splashOpensTheMainScreenWithoutACurrentBook() {
        // With the current book id set to -1, the splash goes to MainActivity instead of a book's
        // detail screen.
        app.setCurrentBookId(-1);
        assertEquals(MainActivity.class.getName(), splashNext().getComponent().getClassName());
    }

    private Intent splashNext() {
        // The activity is created and made visible; waitFor then runs the main looper until the
        // splash finishes itself after its fade, and the intent it started is returned.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(splash::isFinishing);
        return shadowOf(splash).getNextStartedActivity();
    }
}
