/*
 * Exercises the app's two dialogs under Robolectric: the link searcher opened from the main menu,
 * and the download dialog that MainActivity.mDialogDownloader opens. Each test types into the
 * dialog's fields and clicks its buttons, then checks the toast text, which view groups are
 * visible, the listed rows, or the request the shadowed DownloadManager recorded. The download
 * checks take the newest id from the end of the static MainActivity.downloadid list, so they rely
 * on each successful click appending its id there.
 */
package twitter.video.downloader.app;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.widget.EditText;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;

public class DialogsTest extends AppHarness {

    /**
     * Returns the Robolectric shadow of the DownloadManager, which records each enqueued request
     * so a test can read its URI, destination and notification setting by id.
     */
    static ShadowDownloadManager downloads(Context context) {
        return shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    @Test
    public void searcherListsTheMp4LinksOfATypedPageRetryingAsADesktop() throws Exception {
        serve();
        // The page holds one link ending in .mp4 and one that does not; only the first is expected
        // in the result list.
        pages.put("/desktop", "<a href=\"" + base + "/v/a.mp4\">a</a><a href=\"" + base + "/about\">b</a>");
        MainActivity activity = main(null);
        menu(activity, R.id.mp4search);
        View dialog = fragment(activity, "fragment_searcher").getView();
        EditText field = dialog.findViewById(R.id.editurltagret);
        // No page is stored for /nothing, so this search is expected to end in the not-found toast
        // rather than a list.
        field.setText(base + "/nothing");
        dialog.findViewById(R.id.btnsearch).performClick();
        // The result is not in place when performClick returns, so the test waits on the condition
        // before it reads the toast.
        waitFor(() -> toast() != null);
        assertTrue(toast().startsWith("Sorry to tell you that we are not able to find your Video."));
        field.setText(base + "/desktop");
        dialog.findViewById(R.id.btnsearch).performClick();
        // A successful search swaps the URL entry group for the result list: the list group turns
        // visible and the URL group gone.
        waitFor(() -> dialog.findViewById(R.id.grouprecyler).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, dialog.findViewById(R.id.groupurltarget).getVisibility());
        RecyclerView list = dialog.findViewById(R.id.my_recycler_Searcher);
        assertEquals(asList(base + "/v/a.mp4"), rows(list, 0));

        // Clicking a row opens the download dialog with that row's link as the argument
        // "webadress".
        row(list, 0).performClick();
        assertEquals(base + "/v/a.mp4", downloadArgs(activity).getString("webadress"));
    }

    @Test
    public void searcherPastesRefusesTextWithoutALinkAndCancels() {
        MainActivity activity = main(null);
        menu(activity, R.id.mp4search);
        mp4Searcher searcher = fragment(activity, "fragment_searcher");
        EditText field = searcher.getView().findViewById(R.id.editurltagret);
        field.setText("no link here");
        searcher.getView().findViewById(R.id.btnsearch).performClick();
        // Text with no link in it is refused with this exact toast.
        assertEquals("Your URL is invalid. please try to put correct URL to begin Search.", toast());

        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", "https://example.com/p"));
        // The paste button copies the clipboard's primary clip into the URL field unchanged.
        searcher.getView().findViewById(R.id.btnpast).performClick();
        assertEquals("https://example.com/p", field.getText().toString());
        searcher.getView().findViewById(R.id.btncancel).performClick();
        // The cancel takes effect only once queued work has run, so idle() comes before the
        // fragment is checked as detached.
        idle();
        assertFalse(searcher.isAdded());
    }

    @Test
    public void downloadDialogEnqueuesTheLinkIntoTheChosenFolder() {
        // Granting storage first makes the click enqueue at once instead of asking for permission,
        // the path the next test covers.
        grantStorage();
        MainActivity activity = main(null);
        // The proposed name comes from the link's last path segment without its extension and
        // query, so ".../v/clip.mp4?sig=1" gives "clip"; with an empty type argument the file
        // still gets .mp4.
        activity.mDialogDownloader("https://cdn.example.com/v/clip.mp4?sig=1", "", 1L, "", "");
        mp4downloader dialog = fragment(activity, "fragment_downloader");
        EditText name = dialog.getView().findViewById(R.id.filename);
        assertEquals("clip", name.getText().toString());
        name.setText("holiday");
        dialog.getView().findViewById(R.id.btndownload).performClick();

        // The newest request id is the last element of the static downloadid list, hence the read
        // from its end.
        long id = MainActivity.downloadid.get(MainActivity.downloadid.size() - 1);
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads(activity).getRequest(id));
        // The destination folder is the pref_dir entry of the app's shared preferences, the same
        // entry the folder picker writes.
        String dir = activity.getSharedPreferences(activity.getString(R.string.pref_appname), 0)
                .getString(activity.getString(R.string.pref_dir), null);
        assertEquals(Uri.parse("https://cdn.example.com/v/clip.mp4?sig=1"), request.getUri());
        assertEquals(Uri.fromFile(new File(dir, "holiday.mp4")), request.getDestination());
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, request.getNotificationVisibility());
        idle();
        // After enqueueing, the dialog dismisses itself.
        assertFalse(dialog.isAdded());
    }

    @Test
    public void downloadWantsANameAndTheStoragePermission() {
        MainActivity activity = main(null);
        // Here the title "Title" prefills the name field, the size 5000 is shown through
        // formatShortFileSize, and the type "webm" becomes the file extension.
        activity.mDialogDownloader("https://cdn.example.com/v/clip", "webview", 5000L, "webm", "Title");
        View dialog = fragment(activity, "fragment_downloader").getView();
        EditText name = dialog.findViewById(R.id.filename);
        assertEquals("Title", name.getText().toString());
        assertEquals(Formatter.formatShortFileSize(activity, 5000), text(dialog, R.id.size));
        // A name made only of a space counts as empty, so the name is trimmed before the check.
        name.setText(" ");
        dialog.findViewById(R.id.btndownload).performClick();
        assertEquals("Please write a name for the file.", toast());

        name.setText("talk");
        dialog.findViewById(R.id.btndownload).performClick();
        // Without storage permission the click asks for a permission with request code 112 and
        // enqueues nothing yet.
        assertEquals(112, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(0, downloads(activity).getRequestCount());
        // The result is passed straight to the activity's callback; a denial yields the
        // storage-refused toast.
        activity.onRequestPermissionsResult(112, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(toast().startsWith("The app was not allowed to write to your storage."));

        grantStorage();
        // Once granted, a fresh click enqueues: name "talk" plus type "webm" gives a destination
        // ending in /talk.webm.
        dialog.findViewById(R.id.btndownload).performClick();
        assertTrue(shadowOf(downloads(activity).getRequest(MainActivity.downloadid.get(MainActivity.downloadid.size() - 1)))
                .getDestination().getPath().endsWith("/talk.webm"));
    }
}
