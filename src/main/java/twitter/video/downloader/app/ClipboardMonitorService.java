/*
 * While the service is alive, each clipboard change is reduced to the first http or https link in
 * its text; when one exists, MainActivity is started with it under the "link" extra. The listener
 * is added in onCreate and removed in onDestroy, so copies made after destruction open nothing.
 */
package twitter.video.downloader.app;

import a.LinkUtils;
import a.UrlUtils;

import android.app.Service;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.IBinder;

/** Watches the clipboard and opens a copied link in the browser. */
public class ClipboardMonitorService extends Service {
    ClipboardManager clipboard;

    ClipboardManager.OnPrimaryClipChangedListener listener = new ClipboardManager.OnPrimaryClipChangedListener() {
        public void onPrimaryClipChanged() {
            String link = LinkUtils.findLink(UrlUtils.clipboardText(ClipboardMonitorService.this));
            if (!link.isEmpty()) {
                // A service has no task of its own, so FLAG_ACTIVITY_NEW_TASK is required to start
                // an activity from it.
                startActivity(new Intent(ClipboardMonitorService.this, MainActivity.class)
                        .putExtra("link", link).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboard.addPrimaryClipChangedListener(listener);
    }

    @Override
    public void onDestroy() {
        clipboard.removePrimaryClipChangedListener(listener);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
