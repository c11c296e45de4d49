package a;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Text, link and file helpers of the browser and the files screen. */
public class UrlUtils {

    /** Group 1 of the first match of regex in text; "" when there is none. */
    public static String firstMatch(String text, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        if (matcher.find() && matcher.group(1) != null) {
            return matcher.group(1);
        }
        return "";
    }

    /** Group 1 of every match of regex in text, in order, each once. */
    public static ArrayList<String> allMatches(String text, String regex) {
        ArrayList<String> found = new ArrayList<>();
        Matcher matcher = Pattern.compile(regex).matcher(text);
        while (matcher.find()) {
            if (matcher.group(1) != null && !found.contains(matcher.group(1))) {
                found.add(matcher.group(1));
            }
        }
        return found;
    }

    /** Undoes the escapes that hide links in page source. */
    public static String unescape(String html) {
        return html.replace("\\/", "/").replace("\\u0026", "&").replace("&amp;", "&").replace("&quot;", "\"");
    }

    /** True for a link straight to a video file: its path, before any query, has a video extension. */
    public static boolean isVideoLink(String url) {
        return isVideo(url.split("[?#]")[0]);
    }

    private static boolean hasExtension(String path, String... extensions) {
        String lower = path.toLowerCase(Locale.ROOT);
        for (String extension : extensions) {
            if (lower.endsWith("." + extension)) {
                return true;
            }
        }
        return false;
    }

    /** A video file. */
    public static boolean isVideo(String path) {
        return hasExtension(path, "mp4", "webm", "3gp", "mkv", "mov");
    }

    /** An image, GIF included. */
    public static boolean isImage(String path) {
        return hasExtension(path, "jpg", "jpeg", "png", "gif", "webp", "bmp");
    }

    /** An audio file. */
    public static boolean isAudio(String path) {
        return hasExtension(path, "mp3", "m4a", "aac", "wav", "ogg");
    }

    /** A PDF. */
    public static boolean isPdf(String path) {
        return hasExtension(path, "pdf");
    }

    /** Copies src into dir under its own name; with deleteSource, src is deleted after (a move). */
    public static void copyFile(File src, File dir, boolean deleteSource) throws IOException {
        File dest = new File(dir, src.getName());
        if (dest.getCanonicalPath().equals(src.getCanonicalPath())) {
            throw new IOException("The file is in that folder already");
        }
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dest);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        if (deleteSource && !src.delete()) {
            throw new IOException("Can't delete " + src);
        }
    }

    /** Tells the media store that the path exists now. */
    public static void scanFile(File file, Context context) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /** Tells the media store that the path is gone. */
    public static void scanRemovedFile(File file, Context context) {
        scanFile(file, context);
    }

    /** The clipboard's text; "" when it holds none. */
    public static String clipboardText(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null || !clipboard.hasPrimaryClip() || clipboard.getPrimaryClip().getItemCount() == 0) {
            return "";
        }
        CharSequence text = clipboard.getPrimaryClip().getItemAt(0).coerceToText(context);
        return text == null ? "" : text.toString();
    }

    private static Intent fileIntent(String action, String path, Activity activity) {
        File file = new File(path);
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
        Intent intent = new Intent(action);
        if (Intent.ACTION_SEND.equals(action)) {
            intent.setType(type == null ? "*/*" : type);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        } else {
            intent.setDataAndType(uri, type == null ? "*/*" : type);
        }
        return intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    /** Opens the file in a viewer app. */
    public static void openFile(String path, Activity activity) {
        try {
            activity.startActivity(fileIntent(Intent.ACTION_VIEW, path, activity));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No app found to open this file.", Toast.LENGTH_LONG).show();
        }
    }

    /** Shares the file through a chooser. */
    public static void shareFile(String path, Activity activity) {
        activity.startActivity(Intent.createChooser(fileIntent(Intent.ACTION_SEND, path, activity), "Share"));
    }

    /** Posts a notification that opens target when tapped. */
    public static void showNotification(String title, String text, int icon, Context context, Class<?> target) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("main", title, NotificationManager.IMPORTANCE_DEFAULT));
        }
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, target), PendingIntent.FLAG_UPDATE_CURRENT);
        manager.notify(1, new NotificationCompat.Builder(context, "main").setSmallIcon(icon)
                .setContentTitle(title).setContentText(text).setContentIntent(open).setAutoCancel(true).build());
    }
}
