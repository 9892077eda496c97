/*
 * Shows the shelf of stored books in a list backed by a cursor adapter. onCreateView builds the
 * list with an adapter that has no cursor yet. onActivityCreated starts the loader, whose cursor
 * is swapped into the adapter in onLoadFinished and removed in onLoaderReset. The fragment also
 * registers with the application as its reader listener, and onChanged tells the loader its
 * content changed so it can query again.
 */
package cn.dalrorix.spireader.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.dalrorix.spireader.R;
import cn.dalrorix.spireader.a.BookShelfAdapter;
import cn.dalrorix.spireader.a.ChangeListener;

/**
 * 书架界面
 */
public class BookshelfFragment extends BaseFragment implements LoaderManager.LoaderCallbacks, ChangeListener {

    /** 书籍列表视图 */
    ListView listView;
    /** 书籍列表的适配器 */
    BookShelfAdapter adapter;
    /** 书籍数据库加载器 */
    Loader loader;

    public static BookshelfFragment newInstance() {
        return new BookshelfFragment();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Kept in a field so onChanged can reach it; the activity serves as the loader's context.
        loader = new BookshelfCursorLoader(this, activity);
        return loader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_bookshelf, container, false);
        initListView(root);
        return root;
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the adapter's reference to the cursor, because the loader is resetting and that
        // data is going away.
        adapter.swapCursor(null);
    }

    public void swapCursor(Loader loader, Cursor data) {
        adapter.swapCursor(data);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        swapCursor(loader, (Cursor) data);
    }

    /**
     * 初始化书籍列表
     * @param parent 所属父视图
     */
    void initListView(View parent) {
        listView = (ListView) parent.findViewById(R.id.bookshelf_listview);
        // The adapter starts with a null cursor; rows appear only after onLoadFinished swaps one
        // in.
        adapter = new BookShelfAdapter(activity, null, app.imageCache);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new BookshelfItemClickListener(this));
        listView.setOnItemLongClickListener(new BookshelfItemLongClickListener(this));
    }

    @Override
    public void onChanged() {
        // loader is null until onCreateLoader runs, so a change reported before then is ignored.
        if (loader != null) {
            loader.onContentChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started here, after onAttach has set activity and app, which onCreateLoader and the
        // loader's query both read.
        getLoaderManager().initLoader(R.id.loader_book, null, this);
        // From here on, change notifications from the application reach onChanged.
        app.setReaderListener(this);
    }
}
