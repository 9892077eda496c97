package cn.dalrorix.spireader.model;

public class Chapter extends Entity {
    public String coverUrl;
    public String name = "";
    public String author = "";
    public String summary = "";
    public int searchCount = 0;
    public long lastUpdateTime = -1;
    /**
     * Volatile so a value written by one thread is visible to readers on other threads.
     */
    public volatile long downloadId = -1;
    public volatile int downloadState = 0;
}
