/*
 * Checks that preset book 1 is put back by init only when the default shared preferences are
 * empty, as on a first run. Putting it back must not overwrite a file already in the book's
 * folder.
 */
package cn.dalrorix.spireader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class PresetBooksTest extends AppTestCase {

    @Test
    public void presetBooksComeBackOnlyOnAFirstRunAndNeverOverwrite() throws Exception {
        // A deleted preset book stays deleted when init runs with the preferences kept.
        app.deleteBook(app.getBook(1));
        app.init(); // a later start
        assertNull(app.getBook(1));

        // app data cleared, the card kept: a first run again over a kept data file
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        // A file written before the first-run init must keep its text "kept", while the missing
        // chapter.zip is still written.
        File data = new File(SpiReader.bookPath(1), "data");
        data.getParentFile().mkdirs();
        Files.writeString(data.toPath(), "kept");
        app.init();
        assertEquals("kept", Files.readString(data.toPath()));
        assertTrue(new File(SpiReader.bookPath(1), "chapter.zip").exists());
    }
}
