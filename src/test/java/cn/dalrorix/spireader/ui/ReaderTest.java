/*
 * Robolectric tests for the reading screen. They open BookContentActivity from the detail and
 * catalogue screens or straight from an intent, drive it with synthetic swipes, pinches and the
 * back key, and check the chapter and page labels, the lines PageView draws, toasts, and the
 * extras passed to the next activity. The static helpers (open, started, shows, page) are shared
 * with TraditionalChineseTest. The last test checks the text size bounds directly on the
 * application object.
 */
package cn.dalrorix.spireader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;

import cn.dalrorix.spireader.AppTestCase;
import cn.dalrorix.spireader.R;
import cn.dalrorix.spireader.SpiReader;
import cn.dalrorix.spireader.util.FileUtils;
import cn.dalrorix.spireader.widget.PageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

public class ReaderTest extends AppTestCase {

    /**
     * setup() runs the whole create, start and resume sequence, so the activity's views exist
     * before any assertion reads them.
     */
    static BookContentActivity open(Intent i) {
        return Robolectric.buildActivity(BookContentActivity.class, i).setup().get();
    }

    static BookContentActivity started(Activity from) {
        // getNextStartedActivity takes the intent that the given activity most recently started,
        // so this opens the reader that a click or key press asked for.
        return open(shadowOf(from).getNextStartedActivity());
    }

    static void shows(BookContentActivity r, String chapter, String page) {
        // Both labels must match in the same check, so a matching page number paired with the
        // previous chapter's title does not pass.
        waitFor(() -> text(r, R.id.content_chapter_info).equals(chapter)
                && text(r, R.id.content_page_info).equals(page));
    }

    /** The lines the page view draws, each followed by "|". */
    static String page(BookContentActivity r) throws Exception {
        // Reads PageView's private field "content" by reflection. Renaming that field breaks every
        // test that calls this helper.
        Field f = PageView.class.getDeclaredField("content");
        f.setAccessible(true);
        StringBuilder sb = new StringBuilder();
        // Each element is cast to char[]. A line with no characters adds only "|", so a blank line
        // shows up as "||".
        for (Object line : (List) f.get(r.findViewById(R.id.content_page_view))) {
            sb.append((char[]) line).append('|');
        }
        return sb.toString();
    }

    /**
     * Sends DOWN, MOVE and UP events 30 ms apart at y 200. With left the x values are 250, 150 and
     * 50; without it they are 50, 150 and 250. The tests use left to go forward and the other
     * direction to go back.
     */
    static void swipe(BookContentActivity r, boolean left) {
        long t = SystemClock.uptimeMillis();
        int[] action = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int k = 0; k < 3; k++) {
            int x = 150 + (left ? 100 : -100) * (1 - k);
            // This overload is obtain(downTime, eventTime, action, x, y, metaState).
            r.pageView.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * k, action[k], x, 200, 0));
        }
    }

    /** One finger down, a second one, then both moved apart to the given distances. */
    static void pinch(BookContentActivity r, float... spans) {
        // Event k carries min(k + 1, 2) pointers. Example, spans 200, 200, 300, 450: first a
        // single DOWN, then POINTER_DOWN with the fingers 200 apart, then MOVEs to 300 and to 450
        // apart.
        long t = SystemClock.uptimeMillis();
        for (int k = 0; k < spans.length; k++) {
            int n = Math.min(k + 1, 2);
            MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
            MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
            for (int j = 0; j < n; j++) {
                pp[j] = new MotionEvent.PointerProperties();
                pp[j].id = j;
                pc[j] = new MotionEvent.PointerCoords();
                pc[j].x = 150;
                // Pointer 0 sits half a span above y 200 and pointer 1 half a span below it. With
                // a span of 300 that gives y 50 and 350, so the distance between the fingers
                // equals spans[k].
                pc[j].y = 200 + (j - 0.5f) * spans[k];
            }
            // Shifting 1 left by 8 (ACTION_POINTER_INDEX_SHIFT) marks pointer index 1 as the
            // finger that went down.
            int action = k == 0 ? MotionEvent.ACTION_DOWN
                    : k == 1 ? MotionEvent.ACTION_POINTER_DOWN | 1 << 8 : MotionEvent.ACTION_MOVE;
            // The trailing arguments are metaState, buttonState, xPrecision 1, yPrecision 1,
            // deviceId, edgeFlags, source and flags.
            r.pageView.dispatchTouchEvent(
                    MotionEvent.obtain(t, t + 20 * k, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void readerTurnsPagesAcrossChaptersResizesAndKeepsItsPlace() throws Exception {
        Intent i = new Intent(app, BookDetailActivity.class).putExtra("book", app.getBook(1));
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, i).setup().get();
        // Waits until book 1's chapter zip no longer exists before pressing read.
        waitFor(() -> !SpiReader.chapterZipFile(1).exists());
        detail.findViewById(R.id.detail_read).performClick();
        BookContentActivity r = started(detail);
        shows(r, "第一章 回到小镇", "1/4");
        assertTrue(page(r).startsWith("秋天的傍晚，林远坐着最后一班|长途汽车回到了海边的小镇。车|"));
        // A backward swipe on the first page of the first chapter shows a toast and must not leave
        // a loading dialog open.
        swipe(r, false);
        waitFor(() -> "已经是第一章了".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(r).getDialogById(BaseActivity.DialogID.LOADING));
        swipe(r, true);
        shows(r, "第一章 回到小镇", "2/4");

        // The back key opens the catalogue with the current chapter's id (101) and finishes the
        // reader.
        r.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent catalog = shadowOf(r).getNextStartedActivity();
        assertEquals(BookCatalogActivity.class.getName(), catalog.getComponent().getClassName());
        assertEquals(101, catalog.getLongExtra("chapter_id", -1));
        assertTrue(r.isFinishing());

        BookCatalogActivity c = Robolectric.buildActivity(BookCatalogActivity.class, catalog).setup().get();
        ListView list = (ListView) c.findViewById(R.id.chapter_listview);
        waitFor(() -> list.getChildCount() == 3);
        // Clicking the third row opens chapter 3 at page 1. A backward swipe then crosses into
        // chapter 2's last page (5/5), and four forward swipes walk back through chapter 3's pages
        // 1 to 4.
        shadowOf(list).performItemClick(2);
        r = started(c);
        shows(r, "第三章 灯火", "1/4");
        swipe(r, false);
        shows(r, "第二章 旧书店", "5/5");
        for (String p : new String[] {"1/4", "2/4", "3/4", "4/4"}) {
            swipe(r, true);
            shows(r, "第三章 灯火", p);
        }
        swipe(r, true);
        waitFor(() -> "已经是最后一章了".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(r).getDialogById(BaseActivity.DialogID.LOADING));

        // Pressing read again on the same detail screen reopens the reader at chapter 3, page 4/4.
        detail.findViewById(R.id.detail_read).performClick();
        r = started(detail);
        shows(r, "第三章 灯火", "4/4");
        // Spreading the fingers from 200 to 450 apart gives a text size of 22. At that size
        // chapter 3 has 5 pages and the reader stays on page 4.
        pinch(r, 200, 200, 300, 450);
        shows(r, "第三章 灯火", "4/5");
        assertEquals(22f, app.getTextSize(), 0);
    }

    @Test
    public void linesBreakAtWidthAndNewlinesAndTheMarkPicksThePage() throws Exception {
        // Unpacks book 1's chapters by hand, then overwrites 102.txt with a UTF-16LE text made of
        // 20 characters, "\r\n", "\n" and "末".
        File dir = new File(SpiReader.chapterDir(1));
        dir.mkdirs();
        FileUtils.unzip(SpiReader.chapterZipFile(1), dir);
        Files.write(new File(dir, "102.txt").toPath(),
                "一二三四五六七八九十甲乙丙丁戊己庚辛壬癸\r\n\n末".getBytes("UTF-16LE"));
        Intent i = new Intent(app, BookContentActivity.class).putExtra("book", app.getBook(1));
        BookContentActivity r = open(new Intent(i).putExtra("chapter_id", 102L));
        shows(r, "第二章 旧书店", "1/1");
        // At this width a line holds 14 characters, so the 20 characters wrap as 14 + 6. "\r\n"
        // counts as a single break and the next "\n" makes an empty line.
        assertEquals("一二三四五六七八九十甲乙丙丁|戊己庚辛壬癸||末|", page(r));

        i.putExtra("chapter_id", 101L);
        // page_mark 200 still opens page 1 while 201 opens page 2, so the boundary between those
        // pages lies between those two marks.
        r = open(i.putExtra("page_mark", 200));
        shows(r, "第一章 回到小镇", "1/4");
        r = open(i.putExtra("page_mark", 201));
        shows(r, "第一章 回到小镇", "2/4");
        assertTrue(page(r).startsWith("林远回过头，看见一位头发花白|"));

        // Three 8K reads: the first carries 92 chars, the second then ends on a break.
        StringBuilder chapter = new StringBuilder();
        // Each character is 0x4E00 + k, and the largest, 0x4E00 + 16999 = 0x9067, stays in the
        // BMP, so no character repeats and each is a single char. Besides every 100th position, k
        // == 16291 adds one more break.
        for (int k = 0; k < 17000; k++) {
            chapter.append(k % 100 == 99 || k == 16291 ? '\n' : (char) (0x4E00 + k));
        }
        Files.write(new File(dir, "103.txt").toPath(), chapter.toString().getBytes("UTF-16LE"));
        BookContentActivity big = open(i.putExtra("chapter_id", 103L).putExtra("page_mark", 0));
        waitFor(() -> big.pageCount > 0 && text(big, R.id.content_page_info).equals("1/" + big.pageCount));
        StringBuilder pages = new StringBuilder();
        // Steps currentPage over every page and joins readPageLines. The result must equal the
        // chapter with its breaks removed, so any character lost or doubled at a page or read
        // boundary fails the test.
        for (big.currentPage = 0; big.currentPage < big.pageCount; big.currentPage++) {
            for (Object line : big.readPageLines()) {
                pages.append((char[]) line);
            }
        }
        assertEquals(chapter.toString().replace("\n", ""), pages.toString());
    }

    @Test
    public void textSizeStepsByTwoBetweenTwelveAndThirtyTwo() {
        assertEquals(32f, app.changeTextSize(32, 1.5f), 0);
        assertEquals(12f, app.changeTextSize(12, 0.5f), 0);
        assertEquals(20f, app.getTextSize(), 0);
        assertEquals(12f, app.changeTextSize(14, 0.5f), 0);
        assertEquals(12f, app.getTextSize(), 0);
    }
}
