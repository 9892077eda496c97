package cn.dalrorix.downloads;

/**
 * A query for DownloadManager.query. Without a filter it matches every download.
 */
public class DownloadRequest {

    /**
     * Null means no filter. A boxed value keeps -1, the app's "no download" id, a real filter that
     * matches nothing.
     */
    Long filterId;

    public DownloadRequest setFilterById(long id){
        this.filterId = id;
        return this;
    }
}
