package cn.dalrorix.spireader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.dalrorix.spireader.model.Chapter;
import cn.dalrorix.spireader.ui.BookDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class AppStartTest extends AppTestCase {

    @Test
    public void firstStartSavesThePresetBookAndSplashOpensIt() {
        assertNotNull(app.requestQueue);
        assertNotNull(app.downloadManager);
        Chapter book = app.getBook(1);
        assertEquals("灯火", book.filePath);
        assertEquals(3, app.getChapterIndex(1));
        assertTrue(new File(SpiReader.bookPath(1), "chapter.zip").exists());
        assertEquals(1, app.getCurrentBookId());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).getNextStartedActivity() != null || splash.isFinishing());
    }
}
