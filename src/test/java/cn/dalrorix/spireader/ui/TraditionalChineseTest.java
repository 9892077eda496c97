/*
 * Runs the detail, catalogue and reader screens with zh-TW resources and checks that the book
 * title, author, catalogue row, chapter label and page text come out in traditional characters. It
 * also calls SpiReader.toTraditional directly. The @After method clears the static converter that
 * these screens fill in.
 */
package cn.dalrorix.spireader.ui;

import static cn.dalrorix.spireader.ui.ReaderTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.dalrorix.spireader.AppTestCase;
import cn.dalrorix.spireader.R;
import cn.dalrorix.spireader.SpiReader;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Locale;

@Config(qualifiers = "zh-rTW")
public class TraditionalChineseTest extends AppTestCase {

    /** The converter is static: later tests in this sandbox must not see it. */
    @After
    public void dropConverter() throws Exception {
        Field f = SpiReader.class.getDeclaredField("converter");
        f.setAccessible(true);
        // The first null is the receiver, which is ignored because the field is static.
        f.set(null, null);
    }

    @Test
    public void zhTwShowsTitlesListsAndChapterTextInTraditional() throws Exception {
        // Confirms the zh-rTW qualifier set the default locale before any app code ran.
        assertEquals(Locale.TRADITIONAL_CHINESE, Locale.getDefault());
        Intent i = new Intent(app, BookDetailActivity.class).putExtra("book", app.getBook(1));
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, i).setup().get();
        assertEquals("燈火", text(detail, R.id.detail_title));
        assertEquals("林遠", text(detail, R.id.detail_author));
        waitFor(() -> !SpiReader.chapterZipFile(1).exists());

        detail.findViewById(R.id.detail_chapters_all).performClick();
        Intent catalog = shadowOf(detail).getNextStartedActivity();
        BookCatalogActivity c = Robolectric.buildActivity(BookCatalogActivity.class, catalog).setup().get();
        ListView list = (ListView) c.findViewById(R.id.chapter_listview);
        waitFor(() -> list.getChildCount() == 3);
        TextView row = (TextView) list.getChildAt(0).findViewById(R.id.chapter_title);
        assertEquals("第一章 回到小鎮", row.getText().toString());

        shadowOf(list).performItemClick(0);
        BookContentActivity r = ReaderTest.started(c);
        ReaderTest.shows(r, "第一章 回到小鎮", "1/4");
        String page = page(r);
        // Passing page as the message prints the whole page when a check fails.
        assertTrue(page, page.startsWith("秋天的傍晚，林遠坐着最後一班|"));
        assertTrue(page, page.contains("把他的頭髮吹得亂|") && page.contains("說不出"));
    }

    @Test
    public void converterTakesTheLongestPhraseAndKeepsUnknownChars() {
        // "头发" is replaced as a phrase by "頭髮", a lone "头" becomes "頭", and "a" passes through
        // unchanged.
        assertEquals("這頭髮頭上最後a頭", SpiReader.toTraditional("这头发头上最后a头"));
        // a phrase of four whose first two chars start no other key
        assertEquals("金髮碧眼", SpiReader.toTraditional("金发碧眼"));
    }
}
