/*
 * Holds one listed file: the absolute path that getFilePath returns from the field url, the
 * display name, and the last-modified time, the only value with a setter.
 */
package twitter.video.downloader.app;

class recylerview_map_adapter {


    private String url;

    private String title;


    private Long lastModifed;

    recylerview_map_adapter(String url, String title,Long lastModifed) {

        this.url = url;
        this.title = title;
        this.lastModifed = lastModifed;

    }

    public String getFilePath() {
        return url;
    }


    public Long getLastModifed() {
        return lastModifed;
    }

    public String getTitle() {
        return title;
    }


    public void setLastModifed(Long lastModifed) {
        this.lastModifed = lastModifed;
    }
}
