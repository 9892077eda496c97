package cn.dalrorix.spireader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.dalrorix.spireader.model.Chapter;
import cn.dalrorix.spireader.model.ChapterInfo;
import cn.dalrorix.spireader.model.Range;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class BookDatabaseTest extends AppTestCase {

    @Test
    public void chaptersGoBySortAndTheBookmarkKeepsTheLastPlace() {
        Chapter book = new Chapter();
        book.id = 9;
        List<ChapterInfo> chapters = new ArrayList<>();
        for (long id = 903; id > 900; id--) {
            ChapterInfo c = new ChapterInfo();
            c.id = id;
            c.sort = chapters.size() + 1;
            c.title = "";
            chapters.add(c);
        }
        app.saveBook(book, chapters);

        ChapterInfo first = app.getNextChapter(9);
        assertEquals(903, first.id);
        assertEquals(902, app.saveChapter(first).id);
        assertNull(app.saveChapter(app.getPreviousChapter(901)));
        assertEquals(902, app.updateChapter(app.getPreviousChapter(901)).id);
        assertNull(app.updateChapter(first));
        assertEquals(3, app.getChapterIndex(9));
        assertEquals(901, app.getLastModified(9));

        app.updateProgress(9, 902, 5);
        app.updateProgress(9, 901, 7);
        Range mark = app.getReadingRecord(9);
        assertEquals("901:7", mark.endOffset + ":" + mark.index);
    }
}
