/*
 * Drives MainActivity and its helpers through Robolectric shadows: typed text and searches, which
 * finished pages, clicks and downloads open the download dialog, the page scan with a mobile then
 * a desktop agent, the arrow's help and rating prompts, shared and copied links, and back
 * handling. Scanning tests start the harness server and wait on the arrow icon or a fragment,
 * since the scan's result arrives later.
 */
package twitter.video.downloader.app;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

public class BrowserTest extends AppHarness {

    /**
     * A fake main-frame GET made with a user gesture, which is what the request overload of
     * shouldOverrideUrlLoading receives.
     */
    static WebResourceRequest click(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * The arrow counts as found once its drawable comes from color_arrow, which is how these tests
     * see that a video link was registered.
     */
    static boolean arrowFound(MainActivity activity) {
        ImageView arrow = activity.findViewById(R.id.down_change_btn);
        return shadowOf(arrow.getDrawable()).getCreatedFromResId() == R.drawable.color_arrow;
    }

    @Test
    public void startStoresTheDownloadFolderAndWatchesTheClipboard() {
        MainActivity activity = main(null);
        assertTrue(activity.findViewById(R.id.myEditText).isShown());
        assertTrue(activity.findViewById(R.id.down_change_btn).isShown());
        String dir = activity.getSharedPreferences(activity.getString(R.string.pref_appname), 0)
                .getString(activity.getString(R.string.pref_dir), null);
        // The stored folder is the external storage root plus VideoDownloader, and it must exist
        // already after start.
        assertEquals(Environment.getExternalStorageDirectory() + "/VideoDownloader", dir);
        assertTrue(new File(dir).isDirectory());
        assertEquals(ClipboardMonitorService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void typedLinkLoadsInTheWebView() {
        MainActivity activity = main(null);
        EditText field = activity.findViewById(R.id.myEditText);
        field.setText("example.com/news");
        field.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("http://example.com/news", loaded(activity));
    }

    @Test
    public void wordsSearchTheWebAndOtherWaysToBrowse() {
        MainActivity activity = main(null);
        EditText field = activity.findViewById(R.id.myEditText);
        field.setText("funny cats");
        menu(activity, R.id.searchButton);
        // Words that are not a link become a search URL with spaces encoded as '+', and the field
        // then shows that URL.
        assertEquals("https://www.google.com/search?q=funny+cats", loaded(activity));
        assertEquals("https://www.google.com/search?q=funny+cats", field.getText().toString());

        activity.loadUrl("https://example.org/");
        assertEquals("https://example.org/", loaded(activity));
        activity.findViewById(R.id.cleartext).performClick();
        assertEquals("", field.getText().toString());

        WebView web = web(activity);
        // A click on a link to the unsupported video site is consumed and answered by an HTML
        // message loaded as data.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, click("https://www.youtube.com/watch?v=1")));
        assertTrue(shadowOf(web).getLastLoadData().data.contains("We Don't Support Download From Youtube"));
    }

    @Test
    public void videoFileLinksOpenTheDownloadDialog() {
        MainActivity activity = main(null);
        activity.loadUrl("example.com");
        WebView web = web(activity);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Neither an ordinary page nor a playlist finishing opens the dialog; a finished URL whose
        // path ends in a video extension does.
        client.onPageFinished(web, "https://example.com/watch.html");
        client.onPageFinished(web, "https://example.com/live.m3u8");
        assertNull(fragment(activity, "fragment_downloader"));

        client.onPageFinished(web, "https://cdn.example.com/first.mp4");
        assertEquals("https://cdn.example.com/first.mp4", downloadArgs(activity).getString("webadress"));
        // The extension check ignores case and the query, as isVideoLink does, while the full URL
        // with its query is passed on.
        assertTrue(client.shouldOverrideUrlLoading(web, click("https://cdn.example.com/second.WEBM?sig=1")));
        assertEquals("https://cdn.example.com/second.WEBM?sig=1", downloadArgs(activity).getString("webadress"));

        // A download whose link has no file name takes its size from the content length and its
        // extension from the MIME type, video/mp4 giving mp4.
        shadowOf(web).getDownloadListener().onDownloadStart("https://cdn.example.com/get?id=7", "agent", "", "video/mp4", 2048);
        assertEquals(2048, downloadArgs(activity).getLong("size"));
        assertEquals("mp4", downloadArgs(activity).getString("extension"));
    }

    @Test
    public void videoInAPageListsItsMp4Links() throws Exception {
        serve();
        // The page hides one link with escaped slashes and one with HTML entities, then repeats
        // the first as a plain href; the expected rows show both unescaped, the duplicate dropped
        // and page order kept.
        String escaped = base.replace("/", "\\/");
        pages.put("/page", "<script>var v = {\"src\":\"" + escaped + "\\/v\\/one.mp4\"};</script>"
                + "<video src=&quot;" + base + "/v/two.mp4?a=1&amp;b=2&quot;></video><a href=\"" + base + "/v/one.mp4\">");
        MainActivity activity = main(null);
        activity.loadUrl("example.com");
        // The script's "set" bridge is the activity itself.
        MainActivity bridge = (MainActivity) shadowOf(web(activity)).getJavascriptInterface("set");
        assertSame(activity, bridge);

        bridge.onVSI(base + "/stream", "Page", base + "/page");
        waitFor(() -> arrowFound(activity));
        activity.findViewById(R.id.down_change_btn).performClick();
        waitFor(() -> fragment(activity, "fragment_downloader") != null);
        mp4Searcher found = fragment(activity, "fragment_downloader");
        assertEquals(asList(base + "/v/one.mp4", base + "/v/two.mp4?a=1&b=2"), rows(found.recycler_Searcher, 0));
    }

    @Test
    public void playlistStreamsAreListedWhenThePageHasNoMp4() throws Exception {
        serve();
        // A master playlist with a path-only entry, a blank line and a full URL: the path-only
        // entry gets the server origin put before it, and comment and empty lines are skipped.
        pages.put("/master.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1\n/low/index.m3u8\n\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=2\n" + base + "/high/index.m3u8\n");
        MainActivity activity = main(null);
        // The page /empty has no body, so only the playlist's streams are offered, in the info
        // fragment.
        activity.onVSI(base + "/master.m3u8", "Live", base + "/empty");
        waitFor(() -> arrowFound(activity));
        activity.findViewById(R.id.down_change_btn).performClick();
        waitFor(() -> fragment(activity, "fragment_info") != null);
        RecyclerView streams = fragment(activity, "fragment_info").getView().findViewById(R.id.list);
        assertEquals(asList(base + "/low/index.m3u8", base + "/high/index.m3u8"), rows(streams, 0));

        row(streams, 0).performClick();
        assertEquals(base + "/low/index.m3u8", downloadArgs(activity).getString("webadress"));
    }

    @Test
    public void fetchRetriesWithTheDesktopAgentThenSaysNothingWasFound() throws Exception {
        serve();
        pages.put("/desktop", "\"" + base + "/v/wide.mp4\"");
        MainActivity activity = main(null);
        // Finding nothing with the mobile agent, the scan fetches the page once more with the
        // desktop agent, recorded as two requests.
        activity.onVSSI(base + "/stream", "Page", base + "/nothing");
        waitFor(() -> toast() != null);
        assertTrue(toast().startsWith("Sorry to tell you that we are not able to find your Video."));
        assertEquals(2, agents.size());
        assertTrue(agents.get(0).contains("Mobile"));
        assertTrue(agents.get(1).contains("Macintosh"));

        activity.onVSSI(base + "/stream", "Page", base + "/desktop");
        waitFor(() -> fragment(activity, "fragment_downloader") != null);
        mp4Searcher found = fragment(activity, "fragment_downloader");
        assertEquals(asList(base + "/v/wide.mp4"), rows(found.recycler_Searcher, 0));
        // The second scan also makes two requests, mobile then desktop, and only the desktop one
        // returns the link.
        assertEquals(4, agents.size());
    }

    @Test
    public void arrowShowsHelpBeforeAVideoAndAsksForARatingEveryFifthUse() throws Exception {
        MainActivity activity = main(null);
        View arrow = activity.findViewById(R.id.down_change_btn);
        // With no video registered yet, the arrow opens a help dialog that its submit button
        // closes.
        arrow.performClick();
        dialogWith(R.id.submit).findViewById(R.id.submit).performClick();
        assertNull(dialogWith(R.id.submit));

        // With the use counter at 4, the next arrow tap opens the download dialog and the one
        // after shows the rating prompt; rating stores rated as true in the "rate" preferences.
        activity.getPreferences(Context.MODE_PRIVATE).edit().putInt("counter", 4).commit();
        activity.onVSI("https://cdn.example.com/clip.mp4", "Clip", "https://example.com/page");
        waitFor(() -> arrowFound(activity));
        arrow.performClick();
        assertNull(dialogWith(R.id.rate_now));
        assertEquals("https://cdn.example.com/clip.mp4", downloadArgs(activity).getString("webadress"));
        arrow.performClick();
        assertNotNull(dialogWith(R.id.rate_now));
        dialogWith(R.id.rate_now).findViewById(R.id.rate_now).performClick();
        assertTrue(activity.getSharedPreferences("rate", 0).getBoolean("rated", false));
    }

    @Test
    public void sharedTextAndCopiedLinksOpenInTheBrowser() {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Look: https://example.com/v/1 !");
        sharedFile receiver = start(sharedFile.class, share);
        assertTrue(receiver.isFinishing());
        // The shared text is cut down to its link before loading, dropping the words around it.
        assertEquals("https://example.com/v/1", loaded(main(shadowOf(receiver).getNextStartedActivity())));

        ServiceController<ClipboardMonitorService> service = Robolectric.buildService(ClipboardMonitorService.class).create();
        MainActivity old = main(null);
        ClipboardManager clipboard = (ClipboardManager) old.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "see http://example.net/clip here"));
        idle();
        // A link copied while the watcher runs closes the current screen and starts one that loads
        // just the link.
        assertTrue(old.isFinishing());
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://example.net/clip", loaded(main(opened)));

        // Destroying the service removes its listener, so a later copy starts nothing.
        service.destroy();
        clipboard.setPrimaryClip(ClipData.newPlainText("", "http://example.net/other"));
        idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void backGoesBackInTheWebViewThenWantsASecondPressWithinTwoSeconds() {
        MainActivity activity = main(null);
        activity.loadUrl("example.com");
        shadowOf(web(activity)).setCanGoBack(true);
        activity.onBackPressed();
        // While the WebView can go back, back navigates it instead of warning.
        assertEquals(1, shadowOf(web(activity)).getGoBackInvocations());

        shadowOf(web(activity)).setCanGoBack(false);
        activity.onBackPressed();
        assertEquals("Please click BACK again to exit", toast());
        // Waiting just over two seconds expires the first press, so the next press does not exit
        // and the one right after it does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
