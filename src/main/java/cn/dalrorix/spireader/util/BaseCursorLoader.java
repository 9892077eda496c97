package cn.dalrorix.spireader.util;

import android.content.Context;
import android.database.Cursor;

/**
 * the base of custom cursor loader.
 */
public abstract class BaseCursorLoader extends android.support.v4.content.AsyncTaskLoader {

    /**
     * the cursor we sourcing from.
     */
    Cursor cursor = null;

    /**
     * initialize the cursor loader with context.
     */
    public BaseCursorLoader(Context context) {
        super(context);
    }

    /**
     * perform a query and return a cursor.
     * 
     * @return the cursor from querying the datasource.
     */
    protected abstract Cursor queryCursor();

    /**
     * perform the query and fill the cursor window.
     * 
     * @return the cursor returned from query method.
     */
    public Cursor loadCursor() {
        Cursor cursor = queryCursor();

        // getCount makes the query run now, on the thread calling loadCursor.
        if (cursor != null) {
            // Ensure the cursor window is filled
            cursor.getCount();
        }

        return cursor;
    }

    /**
     * closes the cursor if not already closed.
     * 
     * @param cursor the cursor in question
     */
    public void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed())
            cursor.close();
    }

    /**
     * swaps in the new cursor, then closes the old cursor if it was not the same and is not closed.
     * 
     * @param newCursor swap the old cursor with this one.
     */
    public void swapCursor(Cursor newCursor) {
        // When isReset() is true, the incoming cursor is closed and dropped and the held cursor stays as
        // it was.
        if (isReset()) {
            // discard the incoming cursor
            if (newCursor != null) {
                newCursor.close();
            }
            return;
        }
        // The field changes before the old cursor is closed, and only a different cursor is
        // closed, so redelivering the held cursor as onStartLoading() does never closes it.
        Cursor oldCursor = cursor;
        cursor = newCursor;

        // super.deliverResult gets the cursor only while isStarted() is true; the field is updated either way.
        if (isStarted()) {
            super.deliverResult(newCursor);
        }

        // close the old cursor if it not the new cursor and is not closed
        if (oldCursor != null && oldCursor != newCursor && !oldCursor.isClosed()) {
            oldCursor.close();
        }
    }

    /**
     * close the cursor of a canceled load.
     */
    @Override
    public void onCanceled(Object data) {
        // Closes the given cursor whether or not it is the one currently held.
        closeCursor((Cursor)data);
    }

    /**
     * hands the result over to {@link #swapCursor(Cursor)}.
     */
    @Override
    public void deliverResult(Object data) {
        swapCursor((Cursor)data);
    }

    /**
     * query the data source for the cursor object note: that the cursor needs to be read.
     * 
     * @return the cursor object from the original data source.
     */
    @Override
    public Object loadInBackground() {
        return loadCursor();
    }

    /**
     * redelivers the current cursor if one exists, and starts a load when needed.
     */
    @Override
    protected void onStartLoading() {
        // Redelivers any held cursor, then calls forceLoad() when takeContentChanged() is true or nothing is held.
        if (cursor != null) {
            swapCursor(cursor);
        }
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    /**
     * closes and clears the current cursor.
     */
    @Override
    protected void onReset() {
        // After onStopLoading(), closes and forgets the held cursor, so the next onStartLoading() calls forceLoad() for a fresh
        // load.
        super.onReset();
        onStopLoading();
        // close the cursor if it's not closed
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }

}
