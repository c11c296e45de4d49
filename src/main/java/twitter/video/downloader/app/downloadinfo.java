/*
 * Holds one download entry's id, URL, title and original URL. Each constructor sets a different
 * subset of these, so getId returns 0 or getOriginal_url returns null depending on which one built
 * the object.
 */
package twitter.video.downloader.app;

public class downloadinfo {
    private String original_url;
    private int id;
    private String url;
    private String title;

    public downloadinfo(int id, String url, String title) {
        this.id = id;
        this.url = url;
        this.title = title;
    }

    public downloadinfo(String url,String title , String original_url){
      this.url = url;
      this.title = title;
      this.original_url = original_url;
    }
    public int getId() {
        return this.id;
    }
    public String getOriginal_url(){return original_url;}

    public String getTitle() {
        return this.title;
    }

    public String getUrl() {
        return this.url;
    }
}
