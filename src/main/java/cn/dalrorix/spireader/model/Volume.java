package cn.dalrorix.spireader.model;

import java.util.ArrayList;
import java.util.List;

public class Volume {
    /**
     * Raw list that must hold only Chapter objects, since chapterAt and chapterIdAt cast each
     * element.
     */
    private List chapters;
    /** 版本号 */
    private int version;
    /** 加载时间，-1表示尚未设置 */
    private long loadTime;

    public Volume() {
        super();

        chapters = new ArrayList();
        version = 0;
        loadTime = -1;
    }

    public int chapterCount() {
        return chapters.size();
    }

    public Chapter chapterAt(int row) {
        return (Chapter) chapters.get(row);
    }

    public void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }

    public void addChapter(Chapter chapter) {
        chapters.add(chapter);
    }

    public int getVersion() {
        return version;
    }

    public long chapterIdAt(int row) {
        return ((Chapter)chapters.get(row)).id;
    }

    /**
     * clearChapters leaves version as it is; bump it separately to signal a change.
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

    public void clearChapters() {
        chapters.clear();
    }

    /**
     * Empties the list and resets the version and load time, as in a new Volume.
     */
    public void clear() {
        clearChapters();
        version = 0;
        loadTime = -1;
    }
}
