/*
 * Tests the file-list screen (the recyclerview activity) and the gifanimate viewer against real
 * files written to a VideoDownloader folder in Robolectric's external storage. filesScreen grants
 * storage, writes five four-byte files with fixed modification times, starts the activity and lets
 * queued work run. Most tests then act through card clicks, the card popup menu, the toolbar
 * search or a folder chooser result, and check both the file system and the listed titles. Popup
 * items are picked by index: 0 opens, 1 renames, 2 moves, 3 shares and 4 deletes, so the tests
 * depend on that menu order.
 */
package twitter.video.downloader.app;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

public class FilesTest extends AppHarness {
    /**
     * The folder the screen lists until another one is picked.
     */
    final File dir = new File(Environment.getExternalStorageDirectory(), "VideoDownloader");

    /**
     * Creates the folder if needed, writes the four bytes "data" and sets the modification time;
     * that size of 4 is what the card's size label is checked against.
     */
    static File file(File dir, String name, long modified) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("data".getBytes());
        }
        file.setLastModified(modified);
        return file;
    }

    recyclerview files() throws IOException {
        return filesScreen().get();
    }

    /**
     * The fixed times decide the listing order: notes.txt 1_750..., party.gif 1_700..., song.mp3
     * 1_650..., beach.mp4 1_600..., the pdf 1_550....
     */
    ActivityController<recyclerview> filesScreen() throws IOException {
        grantStorage();
        file(dir, "beach.mp4", 1_600_000_000_789L);
        file(dir, "party.gif", 1_700_000_000_000L);
        file(dir, "song.mp3", 1_650_000_000_000L);
        file(dir, "a_rather_long_document_name.pdf", 1_550_000_000_000L);
        file(dir, "notes.txt", 1_750_000_000_000L);
        // setup() takes the activity through create, start and resume; idle() then lets the
        // listing finish before tests read rows.
        ActivityController<recyclerview> screen = Robolectric.buildActivity(recyclerview.class).setup();
        idle();
        return screen;
    }

    static RecyclerView list(recyclerview screen) {
        return screen.findViewById(R.id.my_recycler_view);
    }

    /** Opens the menu of the card at index and clicks its item. */
    static void cardMenu(recyclerview screen, int index, int item) {
        row(list(screen), index).findViewById(R.id.menu).performClick();
        popup(screen, item);
    }

    @Test
    public void filesScreenListsTheFolderNewestFirstAndFilters() throws Exception {
        recyclerview screen = files();
        // Newest first, yet notes.txt is not listed though it is newest; titles drop the extension
        // and are cut to 20 characters, so the pdf shows as "a_rather_long_docume".
        assertEquals(asList("party", "song", "beach", "a_rather_long_docume"), rows(list(screen), R.id.title));
        View card = row(list(screen), 2);
        // Index 2 is beach.mp4; its time is shown as yyyy-MM-dd HH:mm:ss in the default locale, so
        // the 789 ms never appear.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(1_600_000_000_000L)),
                text(card, R.id.lastmodifed));
        assertEquals(Formatter.formatShortFileSize(screen, 4), text(card, R.id.size));
        // The GIF card at index 0 shows the GIF player icon.
        assertEquals(View.VISIBLE, row(list(screen), 0).findViewById(R.id.iconplayergif).getVisibility());

        SearchView search = (SearchView) ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        // Setting the query without submitting filters the list at once; "SON" matching "song"
        // shows that case is ignored.
        search.setQuery("SON", false);
        assertEquals(asList("song"), rows(list(screen), R.id.title));
    }

    @Test
    public void folderPickerChangesTheListedFolder() throws Exception {
        ActivityController<recyclerview> controller = filesScreen();
        recyclerview screen = controller.get();
        File other = new File(Environment.getExternalStorageDirectory(), "Other");
        file(other, "x.mp4", 1L);
        // The picker is opened for a result and must target DirectoryChooserActivity.
        menu(screen, R.id.dirpicker);
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(DirectoryChooserActivity.class.getName(), chooser.intent.getComponent().getClassName());
        // The result is delivered between pause and resume, as when returning from another
        // activity; afterwards the screen stays open, stores the path under pref_dir and lists
        // only x from Other.
        controller.pause();
        shadowOf(screen).receiveResult(chooser.intent, DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED,
                new Intent().putExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR, other.getPath()));
        controller.resume();
        assertFalse(screen.isFinishing());
        assertEquals(other.getPath(), screen.getSharedPreferences(screen.getString(R.string.pref_appname), 0)
                .getString(screen.getString(R.string.pref_dir), null));
        assertEquals(asList("x"), rows(list(screen), R.id.title));
    }

    @Test
    public void storagePermissionIsAskedAndARefusalClosesTheScreen() {
        // Without storage granted, opening the screen asks for a permission with request code 123.
        recyclerview screen = start(recyclerview.class, null);
        assertEquals(123, shadowOf(screen).getLastRequestedPermission().requestCode);
        screen.onRequestPermissionsResult(123, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // The clock is advanced 500 ms so work posted with a delay runs; a denial finishes the
        // screen and shows a toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(screen.isFinishing());
        assertNotNull(toast());

        // A grant starts recyclerview again as a new activity rather than loading the list in
        // place.
        recyclerview granted = start(recyclerview.class, null);
        granted.onRequestPermissionsResult(123, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(recyclerview.class.getName(), shadowOf(granted).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cardsPlayAndShareTheirFiles() throws Exception {
        recyclerview screen = files();
        // Clicking the beach card sends ACTION_VIEW with type video/mp4 and a content: URI, and
        // reading that URI yields the file's own bytes.
        row(list(screen), 2).performClick();
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/mp4", play.getType());
        assertEquals("content", play.getData().getScheme());
        assertEquals("data", new String(screen.getContentResolver().openInputStream(play.getData()).readAllBytes()));

        // Item 0 on the GIF card opens gifanimate with the file's path in the "gif" extra.
        cardMenu(screen, 0, 0);
        Intent gif = shadowOf(screen).getNextStartedActivity();
        assertEquals(gifanimate.class.getName(), gif.getComponent().getClassName());
        assertEquals(new File(dir, "party.gif").getPath(), gif.getStringExtra("gif"));

        // Item 3 on the song card starts a chooser that wraps an ACTION_SEND under EXTRA_INTENT,
        // typed audio/mpeg from the .mp3 extension.
        cardMenu(screen, 1, 3);
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("audio/mpeg", share.getType());
        assertTrue(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("song.mp3"));

        // A long press is built by hand: a down event, the clock held past the long-press timeout,
        // then an up event.
        View card = row(list(screen), 2);
        long down = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        card.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        // The long press starts nothing by itself; it opens the card's popup, whose item 0 plays
        // the video just as a click does.
        assertNull(shadowOf(screen).getNextStartedActivity());
        popup(screen, 0);
        assertEquals("video/mp4", shadowOf(screen).getNextStartedActivity().getType());
    }

    @Test
    public void renameKeepsTheExtensionAndRefusesEmptyOrTakenNames() throws Exception {
        recyclerview screen = files();
        // taken.mp4 is written after the list loaded, so it has no card, yet it still blocks the
        // name: the check looks at the file system.
        file(dir, "taken.mp4", 1L);
        // Item 1 on beach opens the rename dialog prefilled with the name minus its extension.
        cardMenu(screen, 2, 1);
        View dialog = fragment(screen, "fragment_alert").getView();
        EditText name = dialog.findViewById(R.id.newname);
        assertEquals("beach", name.getText().toString());
        name.setText("");
        dialog.findViewById(R.id.btnok).performClick();
        assertEquals("Please write a name for the file.", toast());
        // The old extension is added back, so "taken" collides with taken.mp4 and beach.mp4 stays
        // in place.
        name.setText("taken");
        dialog.findViewById(R.id.btnok).performClick();
        assertEquals("A file with this name exists already.", toast());
        assertTrue(new File(dir, "beach.mp4").exists());

        // "sunset" renames beach.mp4 to sunset.mp4, and the card's title follows.
        name.setText("sunset");
        dialog.findViewById(R.id.btnok).performClick();
        assertFalse(new File(dir, "beach.mp4").exists());
        assertTrue(new File(dir, "sunset.mp4").exists());
        assertTrue(rows(list(screen), R.id.title).contains("sunset"));
    }

    @Test
    public void moveTakesTheChosenFolderAndSaysWhenItFails() throws Exception {
        recyclerview screen = files();
        File other = new File(Environment.getExternalStorageDirectory(), "Other");
        other.mkdirs();
        // Item 2 on song (index 1) opens the chooser; here the result arrives without pause and
        // resume.
        cardMenu(screen, 1, 2);
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(chooser.intent, DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED,
                new Intent().putExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR, other.getPath()));
        assertEquals("Moved Successful.", toast());
        assertTrue(new File(other, "song.mp3").exists());
        assertFalse(new File(dir, "song.mp3").exists());
        // After a successful move the song card is gone from the list.
        assertEquals(asList("party", "beach", "a_rather_long_docume"), rows(list(screen), R.id.title));

        // Index 1 is now beach; the chosen Other/missing folder does not exist, so the move fails
        // with a toast and the file stays.
        cardMenu(screen, 1, 2);
        chooser = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(chooser.intent, DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED,
                new Intent().putExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR, new File(other, "missing").getPath()));
        assertEquals("Sorry we can't move file. try Other file!", toast());
        assertTrue(new File(dir, "beach.mp4").exists());
    }

    @Test
    public void deleteRemovesTheFileAndItsCard() throws Exception {
        recyclerview screen = files();
        // Item 4 deletes at once, with no confirmation step, and drops the card.
        cardMenu(screen, 1, 4);
        assertFalse(new File(dir, "song.mp3").exists());
        assertEquals(asList("party", "beach", "a_rather_long_docume"), rows(list(screen), R.id.title));
    }

    /**
     * NATIVE graphics mode makes Robolectric decode real bitmap data, which the drawable check
     * depends on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void gifScreenTitlesTheGifAndUpClosesIt() throws Exception {
        File gif = file(dir, "party.gif", 1L);
        // Replaces the four placeholder bytes with the Base64 data, so the view has image bytes to
        // show.
        Files.write(gif.toPath(), Base64.getDecoder().decode("R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw=="));
        gifanimate screen = start(gifanimate.class, new Intent().putExtra("gif", gif.getPath()));
        // The title is the file name without .gif, taken from the "gif" extra.
        assertEquals("party", screen.getSupportActionBar().getTitle());
        assertNotNull(((ImageView) screen.findViewById(R.id.gif)).getDrawable());

        // Opened instead by ACTION_VIEW with a file: URI, the title still comes from the name,
        // even though other.gif does not exist.
        gifanimate viewer = start(gifanimate.class, new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(new File(dir, "other.gif")), "image/gif"));
        assertEquals("other", viewer.getSupportActionBar().getTitle());
        // The up button finishes the viewer.
        shadowOf(viewer).clickMenuItem(android.R.id.home);
        assertTrue(viewer.isFinishing());
    }
}
