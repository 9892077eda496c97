/*
 * Hosts the main pages in a ViewPager, with one action-bar tab per page; MainTabListener and
 * MainPagerChangeListener keep the tabs and pager in step. The activity owns the data behind the
 * pages (recommended books, category state, hot words, search results) and their adapters, and its
 * load methods show the loading dialog and ask app.bookLoader for data, handing listeners that
 * receive this activity. addBooks turns a JSON book array into books in a Volume, and opening or
 * deleting a book runs in background tasks. Back first undoes a category selection or search
 * results, then sends the task to the background.
 */
package cn.dalrorix.spireader.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import cn.dalrorix.spireader.R;
import cn.dalrorix.spireader.SpiReader;
import cn.dalrorix.spireader.a.BookListAdapter;
import cn.dalrorix.spireader.a.BookStoreAdapter;
import cn.dalrorix.spireader.a.HotWordAdapter;
import cn.dalrorix.spireader.model.Catalog;
import cn.dalrorix.spireader.model.Category;
import cn.dalrorix.spireader.model.Chapter;
import cn.dalrorix.spireader.model.Volume;
import cn.dalrorix.spireader.util.MessageUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    SpiReader app;

    ViewPager pager;
    MainPagerAdapter pagerAdapter;

    /**
     * Each data holder is created once in onCreate and handed to its adapter, so they must stay
     * the same instances; refilling them and notifying the adapter updates the page.
     */
    Volume recommendVolume;
    Volume searchResults;
    Catalog categoryState;
    List hotwords;

    BookListAdapter recommendAdapter;
    BookStoreAdapter categoryAdapter;
    HotWordAdapter hotwordAdapter;
    BookListAdapter resultAdapter;

    /**
     * Index of the shown page, starting at 0. onKeyDown treats 2 as the categories and 3 as search.
     */
    volatile int currentTab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        app = (SpiReader) getApplication();

        recommendVolume = new Volume();
        categoryState = new Catalog();
        hotwords = new ArrayList();
        searchResults = new Volume();

        // The recommend and search pages share the adapter class but each gets its own Volume.
        recommendAdapter = new BookListAdapter(this, recommendVolume,
                        app.imageLoader);
        categoryAdapter = new BookStoreAdapter(this, categoryState, app.imageLoader);
        hotwordAdapter = new HotWordAdapter(this, hotwords);
        resultAdapter = new BookListAdapter(this, searchResults,
                        app.imageLoader);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        // tab navigation mode
        actionBar.setNavigationMode(android.support.v7.app.ActionBar.NAVIGATION_MODE_TABS);

        // Set up the ViewPager with the sections adapter.
        pagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        // Given the action bar, the change listener receives both the activity and the bar, so a
        // swipe can be mirrored in the tab bar.
        pager.setOnPageChangeListener(
                    new MainPagerChangeListener(this, actionBar));

        // For each of the sections in the app, add a tab to the action bar.
        MainTabListener tabListener = new MainTabListener(this);
        // One tab is added per page in pager order, so a tab's index matches its page index.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            // Create a tab with text corresponding to the page title defined by
            // the adapter.
            actionBar.addTab(actionBar.newTab()
                    .setText(pagerAdapter.getPageTitle(i))
                    .setTabListener(tabListener));
        }
        currentTab = 0;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.main_menu_feedback:
            MessageUtils.openFeedback(this);
            break;
        case R.id.main_menu_cache:
            MessageUtils.clearCache(this);
            break;
        case R.id.main_menu_disclaimer:
            MessageUtils.openDisclaimer(this);
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first clears a category selection or closes search results. Otherwise it moves the
        // task to the background instead of finishing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            switch (currentTab) {
            case 2:
                // Clearing the selection takes the category page back to the category list without
                // a new request.
                if (categoryState.hasSelection()) {
                    categoryState.clearSelection();
                    categoryAdapter.notifyDataSetChanged();
                    return true;
                }
                break;
            case 3:
                // A null fragment list means no pages have been made yet, so the lookup is
                // skipped.
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                if (fragments != null) {
                    // FragmentPagerAdapter tags each page's fragment with the pager id and the page;
                    // the list keeps them in the order they were made, not by page.
                    Fragment current = getSupportFragmentManager().findFragmentByTag(
                            "android:switcher:" + R.id.pager + ":" + currentTab);
                    if (current != null && current.isVisible()) {
                        if (current instanceof SearchFragment) {
                            SearchFragment fragment = (SearchFragment) current;
                            // closeResults returning false means no results were open, so Back
                            // falls through to moving the task.
                            if (fragment.closeResults()) {
                                return true;
                            }
                        }
                    }
                }
                break;
            }
            // The activity stays alive in the background, so its loaded data is still there when
            // the user comes back.
            return moveTaskToBack(true);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * With a category selected, each refresh loads its next page; without one, the category list
     * is loaded again.
     */
    void refreshCategories() {
        if (categoryState.hasSelection()) {
            loadCategoryBooks();
        } else {
            loadCategories();
        }
    }

    /*
     * Load Data Requests
     */

    void loadRecommend() {
        // The recommend list is always page 1, 20 books, so a reload asks for the same first page
        // again.
        Log.d("MainActivity", "to load bookstore recommend data ...");
        showLoading();
        app.bookLoader.getRecommendedBooks(1, 20, new MainRecommendResponseListener(this),
                                new MainRecommendErrorListener(this));
    }

    void loadCategories() {
        showLoading();
        app.bookLoader.getCategories(new MainCategoryResponseListener(this),
                                new MainCategoryErrorListener(this));
    }

    void loadHotwords() {
        showLoading();
        app.bookLoader.getSearchKeys(new MainHotwordsResponseListener(this),
                                  new MainHotwordsErrorListener(this));
    }

    /**
     * Reached from refreshCategories only when a category is selected, so selectedCategory has a
     * value there.
     */
    void loadCategoryBooks() {
        showLoading();
        Category category = categoryState.selectedCategory();
        Volume volume = categoryState.volumeOf(category);
        // addBooks bumps the version once per response, so the pages requested go 1, 2, 3 and so
        // on, 20 books each.
        int pageIndex = volume.getVersion() + 1;
        app.bookLoader.getCategoryBooks(category.id, pageIndex, 20,
                             new MainCategoryBooksResponseListener(this, volume),
                             new MainCategoryBooksErrorListener(this));
    }

    void addBooks(JSONArray books, Volume volume) {
        // The version goes up before parsing, even for an empty array or items that fail, so the
        // next request always moves to the next page.
        volume.bumpVersion();
        volume.setLoadTime(System.currentTimeMillis());
        final int size = books.length();
        JSONObject item;
        for (int i = 0; i < size; i++) {
            try {
                item = books.getJSONObject(i);
                Chapter book = new Chapter();
                book.id = item.getInt("id");
                book.name = item.getString("name");
                book.author = item.getString("author");
                book.summary = item.getString("summary");
                // optInt gives 0 when searchCount is missing, while a missing id, name, author,
                // summary or coverUrl throws; that item is logged and skipped, and the rest are
                // kept.
                book.searchCount = item.optInt("searchCount");
                book.coverUrl = item.getString("coverUrl");
                volume.addBook(book);
            } catch (JSONException e) {
                Log.e("MainActivity", "process book data fail!", e);
            }
        }
    }

    /*
     * Open or Remove Books.
     */

    void openBook(Chapter book) {
        // The loading dialog is shown before the task starts; MainOpenBookTask is handed this
        // activity.
        showLoading();
        new MainOpenBookTask(this, book).execute();
    }

    void deleteBook(Chapter book) {
        showLoading();
        // Deletion runs off the UI thread in MainDeleteBookTask, which also receives this
        // activity.
        new MainDeleteBookTask(this, book).execute();
    }
}
