/*
 * Shows a download dialog for the link in the "webadress" argument, proposes a file name and an
 * extension, and on confirm enqueues the link with the system DownloadManager under that name in
 * the folder from the app preferences. onCreateView sets webadress, extension and filename, which
 * download() then reads, so download only works once the view exists. Each enqueued id is added to
 * MainActivity.downloadid.
 */
package twitter.video.downloader.app;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

/**
 * The download dialog: names the file and hands the link to Android's DownloadManager, into the
 * folder stored under pref_dir.
 */
public class mp4downloader extends DialogFragment {

    String webadress, extension;
    EditText filename;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mp4downloader_dialog, container, false);
        Bundle args = getArguments();
        webadress = args.getString("webadress", "");
        extension = args.getString("extension", "");
        String title = args.getString("title", "");
        long size = args.getLong("size", 0);

        ((TextView) view.findViewById(R.id.link)).setText(webadress);
        TextView sizeView = (TextView) view.findViewById(R.id.size);
        // Only sizes above 1 are shown; 0, the default when the argument is absent, and 1 hide the
        // size line.
        if (size > 1) {
            sizeView.setText(Formatter.formatShortFileSize(getActivity(), size));
        } else {
            sizeView.setVisibility(View.GONE);
        }
        filename = (EditText) view.findViewById(R.id.filename);
        // The last path segment excludes the query and feeds both fallbacks below: for a link
        // ending in "/clip.webm?x=1" the segment is "clip.webm", giving the title "clip" and the
        // extension "webm".
        String segment = Uri.parse(webadress).getLastPathSegment();
        if (segment == null) {
            segment = "";
        }
        if (title == null || title.isEmpty()) {
            title = segment.contains(".") ? segment.substring(0, segment.lastIndexOf(".")) : segment;
        }
        if (extension == null || extension.isEmpty()) {
            // With no extension argument and no dot in the segment, mp4 is assumed; a given
            // extension is used as is and must lack a leading dot, since download() adds one.
            extension = segment.contains(".") ? segment.substring(segment.lastIndexOf(".") + 1) : "mp4";
        }
        filename.setText(title);

        view.findViewById(R.id.btndownload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download();
            }
        });
        view.findViewById(R.id.btncancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    void download() {
        String name = filename.getText().toString().trim();
        if (name.isEmpty()) {
            Toast.makeText(getActivity(), "Please write a name for the file.", Toast.LENGTH_LONG).show();
            return;
        }
        // Without write permission nothing is enqueued and the dialog stays open with the typed
        // name, so a later tap on download retries.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // MainActivity.onRequestPermissionsResult answers request code 112.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 112);
            return;
        }
        SharedPreferences prefs = getActivity().getSharedPreferences(getString(R.string.pref_appname), Context.MODE_PRIVATE);
        // When pref_dir was never stored, the folder is the external storage root joined with the
        // foldername string.
        String dir = prefs.getString(getString(R.string.pref_dir), Environment.getExternalStorageDirectory() + File.separator + getString(R.string.foldername));

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(webadress));
        request.setTitle(name + "." + extension);
        request.setDestinationUri(Uri.fromFile(new File(dir, name + "." + extension)));
        // Completion notifications are on unless pref_notificationdownloader is stored as false,
        // in which case the request keeps DownloadManager's default visibility.
        if (prefs.getBoolean(getString(R.string.pref_notificationdownloader), true)) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
        DownloadManager manager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        MainActivity.downloadid.add(manager.enqueue(request));
        dismiss();
    }
}
