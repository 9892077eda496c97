package cn.dalrorix.spireader.model;

public class Chapter extends Entity {
    public String title;
    public String filePath = "";
    public String url = "";
    public String hash = "";
    public int status = 0;
    public long totalSize = -1;
    /**
     * Volatile so progress written by one thread is visible to readers on other threads.
     */
    public volatile long downloadedSize = -1;
    public volatile int downloadState = 0;
}
