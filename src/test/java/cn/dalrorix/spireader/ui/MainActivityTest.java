package cn.dalrorix.spireader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dalrorix.downloads.DownloadRequest;
import cn.dalrorix.spireader.AppTestCase;
import cn.dalrorix.spireader.R;
import cn.dalrorix.spireader.SpiReader;
import cn.dalrorix.spireader.model.Chapter;
import cn.dalrorix.spireader.model.ChapterInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

public class MainActivityTest extends AppTestCase {

    ActivityController<MainActivity> controller;
    MainActivity main;

    /** Opens the main screen and taps the tab. */
    ListView open(int tab, int listId) {
        // The controller is kept so that tests can pause, stop, restart and resume the same
        // activity.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        main.getSupportActionBar().setSelectedNavigationItem(tab);
        return (ListView) main.findViewById(listId);
    }

    /**
     * row is a child index, so it counts only rows that have views.
     */
    static String text(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    Intent started(Class<?> type) {
        // peek leaves the intent in place, so the following get returns it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    void back() {
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Scrolls to the last row and stops there. */
    static void scrollToEnd(ListView list) {
        // Calls the list's own scroll listener directly instead of scrolling.
        AbsListView.OnScrollListener listener = shadowOf(list).getOnScrollListener();
        // The last three rows are reported visible; with 20 rows this is onScroll(17, 3, 20), so
        // the last visible row is the last row.
        listener.onScroll(list, list.getCount() - 3, 3, list.getCount());
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void shelfShowsSavedBooksAndReloadsWhenOneIsSaved() {
        ListView shelf = open(0, R.id.bookshelf_listview);
        // Only preset book 1 is on the shelf at first.
        waitFor(() -> shelf.getChildCount() == 1);
        assertEquals("灯火", text(shelf, 0, R.id.bookshelf_listitem_title));
        assertEquals("林远", text(shelf, 0, R.id.bookshelf_listitem_author));
        assertTrue(text(shelf, 0, R.id.bookshelf_listitem_summary).startsWith("离家多年"));
        ImageView cover = (ImageView) shelf.getChildAt(0).findViewById(R.id.bookshelf_listitem_bookcover);
        // The cover view must move off the default drawable once the stored cover loads.
        waitFor(() -> shadowOf(cover.getDrawable()).getCreatedFromResId() != R.drawable.bookcover_default);

        main.getSupportActionBar().setSelectedNavigationItem(1);
        ListView recommend = (ListView) main.findViewById(R.id.recommend_listview);
        // The fourth recommendation, book 3, opens its info screen.
        waitFor(() -> recommend.getCount() == 20);
        shadowOf(recommend).performItemClick(3);
        Intent info = started(BookInfoActivity.class);
        // Main is stopped while the info screen downloads book 3, and restarting it must reload
        // the shelf.
        controller.pause().stop();
        Robolectric.buildActivity(BookInfoActivity.class, info).setup().get()
                .findViewById(R.id.info_download).performClick();
        waitFor(() -> app.getBook(3) != null);
        // Resuming shows two rows, with the new book second.
        controller.restart().resume();
        waitFor(() -> shelf.getChildCount() == 2);
        assertEquals("雪夜刀客", text(shelf, 1, R.id.bookshelf_listitem_title));
    }

    @Test
    public void shelfOpensBooksByDownloadStateAndDeletesThem() {
        // Book 3 is saved with downloadState 1 and one chapter.
        Chapter book = new Chapter();
        book.id = 3;
        book.name = "雪夜刀客";
        book.downloadState = 1;
        ChapterInfo chapter = new ChapterInfo();
        chapter.id = 301;
        chapter.title = "第1章";
        app.saveBook(book, Collections.singletonList(chapter));
        ListView shelf = open(0, R.id.bookshelf_listview);
        waitFor(() -> shelf.getChildCount() == 2);

        // The preset book opens its detail screen, while book 3 opens its info screen.
        shadowOf(shelf).performItemClick(0);
        started(BookDetailActivity.class);
        shadowOf(shelf).performItemClick(1);
        started(BookInfoActivity.class);
        // the zip download under way, as BookInfoActivity.downloadZip records it
        long download = book.downloadId = app.bookLoader.downloadBook(book);
        app.updateBook(book);

        // Long-clicking book 3's row, id 3, opens a dialog titled with its name.
        shelf.getOnItemLongClickListener().onItemLongClick(shelf, shelf.getChildAt(1), 1, 3);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("雪夜刀客", shadowOf(dialog).getTitle().toString());
        // The dialog's item 1 deletes the book.
        shadowOf(dialog).clickOnItem(1);
        waitFor(() -> shelf.getChildCount() == 1);
        assertEquals("灯火", text(shelf, 0, R.id.bookshelf_listitem_title));
        // The book row, its chapters, its folder and its download row are all removed.
        assertNull(app.getBook(3));
        assertEquals(0, app.getChapterCount(3));
        assertFalse(new File(SpiReader.bookPath(3)).exists());
        Cursor row = app.downloadManager.query(new DownloadRequest().setFilterById(download));
        assertEquals(0, row.getCount());
        row.close();
    }

    @Test
    public void recommendShowsTwentyBooksAndLoadsTheNextPageAtTheEnd() {
        ListView list = open(1, R.id.recommend_listview);
        waitFor(() -> list.getChildCount() > 0);
        assertEquals(20, list.getCount());
        assertEquals("灯火", text(list, 0, R.id.bookstore_listitem_title));
        assertEquals("9900人搜索", text(list, 0, R.id.bookstore_listitem_searchcount));
        ImageView cover = (ImageView) list.getChildAt(0).findViewById(R.id.bookstore_listitem_bookcover);
        // The loaded cover is 120 wide.
        waitFor(() -> cover.getDrawable().getIntrinsicWidth() == 120);
        shadowOf(list).performItemClick(0); // the server's book 1 is the stored preset book
        assertEquals(1, ((Chapter) started(BookDetailActivity.class).getSerializableExtra("book")).id);

        // The first end-of-list scroll loads page two, making 40 rows.
        scrollToEnd(list);
        waitFor(() -> list.getCount() == 40);
        // The last page adds only 6 rows, making 46.
        scrollToEnd(list);
        waitFor(() -> list.getCount() == 46);
    }

    @Test
    public void categoryShowsBooksOfTheClickedOneAndBackShowsCategories() {
        ListView list = open(2, R.id.category_listview);
        // Four categories are shown first.
        waitFor(() -> list.getChildCount() == 4);
        assertEquals("玄幻奇幻", text(list, 0, R.id.category_listitem_title));

        // Clicking one replaces the categories with its first 20 books in the same list.
        shadowOf(list).performItemClick(0);
        waitFor(() -> list.getCount() == 20);
        assertEquals("灵田小农仙", text(list, 0, R.id.bookstore_listitem_title));
        // The next page adds 2 more books, making 22.
        scrollToEnd(list);
        waitFor(() -> list.getCount() == 22);

        // Back returns the list to the four categories.
        back();
        waitFor(() -> list.getCount() == 4);
        assertEquals("都市言情", text(list, 1, R.id.category_listitem_title));
    }

    @Test
    public void searchShowsResultsOfEachSearchAndBackClosesThem() {
        ListView results = open(3, R.id.search_result_list);
        GridView grid = (GridView) main.findViewById(R.id.search_hotwords);
        TextView message = (TextView) main.findViewById(R.id.search_result_message);
        TextView editor = (TextView) main.findViewById(R.id.search_editer);
        // Eight hot words fill the grid.
        waitFor(() -> grid.getChildCount() == 8);
        TextView hot = (TextView) grid.getChildAt(0).findViewById(R.id.search_hotword_item);
        assertEquals("灯火", hot.getText().toString());

        // Tapping a hot word searches it, hides the grid and shows the count message.
        shadowOf(grid).performItemClick(0);
        waitFor(() -> results.getChildCount() == 1);
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals("共找到1本书", message.getText().toString());
        assertEquals("灯火", text(results, 0, R.id.bookstore_listitem_title));

        // The search button runs a search on the editor's text.
        editor.setText("北川");
        main.findViewById(R.id.search_btn).performClick();
        waitFor(() -> message.length() > 0);
        assertEquals("共找到4本书", message.getText().toString());
        assertEquals(4, results.getCount());
        assertEquals("雪夜刀客", text(results, 0, R.id.bookstore_listitem_title));

        editor.setText("苏晚晴");
        // An Enter down and up on the editor also runs a search.
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> message.length() > 0);
        assertEquals("共找到5本书", message.getText().toString());
        assertEquals(5, results.getCount());

        // Back hides the results and shows the hot words again.
        back();
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.search_result).getVisibility());
    }

    @Test
    public void failedRequestShowsTheMessageAndTheTabRetriesIt() {
        ListView list = open(2, R.id.category_listview);
        waitFor(() -> list.getCount() == 4);
        // Port 1 makes requests fail, giving the failure toast.
        System.setProperty("http.proxyPort", "1"); // no server
        shadowOf(list).performItemClick(1);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("获取数据失败，请稍后再试", ShadowToast.getTextOfLatestToast());

        server();
        // Switching away to tab 3 and back to tab 2 retries the failed request, which loads 10
        // books.
        main.pager.setCurrentItem(3);
        main.pager.setCurrentItem(2);
        waitFor(() -> list.getCount() == 10);
        // Back still returns to the four categories.
        back();
        assertEquals(4, list.getAdapter().getCount());
    }
}
