package cn.dalrorix.spireader.model;

import java.util.ArrayList;
import java.util.List;

public class Volume {
    /**
     * Raw list that must hold only Chapter objects, since bookAt and bookIdAt cast each
     * element.
     */
    private List books;
    /** 版本号 */
    private int version;
    /** 加载时间，-1表示尚未设置 */
    private long loadTime;

    public Volume() {
        super();

        books = new ArrayList();
        version = 0;
        loadTime = -1;
    }

    public int bookCount() {
        return books.size();
    }

    public Chapter bookAt(int row) {
        return (Chapter) books.get(row);
    }

    public void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }

    public void addBook(Chapter book) {
        books.add(book);
    }

    public int getVersion() {
        return version;
    }

    public long bookIdAt(int row) {
        return ((Chapter)books.get(row)).id;
    }

    /**
     * clearBooks leaves version as it is; bump it separately to signal a change.
     */
    public void bumpVersion() {
        version++;
    }

    /**
     * -1 is the unloaded marker, so setLoadTime(-1) marks the volume unloaded again.
     */
    public boolean isUnloaded() {
        return loadTime == -1;
    }

    public void clearBooks() {
        books.clear();
    }

    /**
     * Empties the list and resets the version and load time, as in a new Volume.
     */
    public void clear() {
        clearBooks();
        version = 0;
        loadTime = -1;
    }
}
