/*
 * Runs as a single JUnit test so that Robolectric can host the activity, and its steps depend on
 * their order: build the launch intent, set the activity up, drain the main looper, read the
 * views, then draw. The bitmap takes the decor view's size, which is known only after setup has
 * laid the window out.
 */
package twitter.video.downloader.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start (README), not a test: opens MainActivity under Robolectric as Android's launcher
 * does, with the link given by -Dlink, prints what the screen shows and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // An unset or empty property leaves the launch intent without the "link" extra.
        String link = System.getProperty("link", "");
        if (!link.isEmpty()) {
            launch.putExtra("link", link);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Draining the main looper runs work the activity posted during setup, so the printed
        // state includes it.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Toolbar field: " + ((EditText) activity.findViewById(R.id.myEditText)).getText());
        System.out.println("WebView URL:   " + shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Prints "none" when no dialog was created or the latest one is no longer showing.
        System.out.println("Dialog:        " + (dialog != null && dialog.isShowing() ? shadowOf(dialog).getTitle() : "none"));

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot:    target/screen.png");
    }
}
