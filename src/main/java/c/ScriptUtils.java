package c;

/** The script that the browser runs after each page to find its video. */
public class ScriptUtils {

    /**
     * Finds the page's video (a video element's src, else its source child's) and hands it to the
     * "set" bridge; a page with no video is left alone.
     */
    public static String videoFinderScript() {
        return "javascript:(function(){var v=document.querySelector('video');if(!v)return;"
                + "var s=v.src||(v.querySelector('source')||{}).src;"
                + "if(s)set.onVSI(s,document.title,location.href);})()";
    }
}
