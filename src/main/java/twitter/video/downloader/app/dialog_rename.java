/*
 * Builds a rename dialog for the file whose path comes in the "path" argument, so it must be
 * created through newInstance. The field starts with the name minus its last extension, and OK
 * renames the file inside its own folder to the typed text plus that same extension. On success
 * the old and new paths both go to the media scanner, and the hosting activity, which must
 * implement OnCompleteListener, is told to reload.
 */
package twitter.video.downloader.app;

import a.UrlUtils;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;

/** Renames a file in its folder, keeping its extension, then has the activity reload its list. */
public class dialog_rename extends DialogFragment {

    public interface OnCompleteListener {
        void renameFromDialog();
    }

    public static dialog_rename newInstance(String path) {
        dialog_rename fragment = new dialog_rename();
        Bundle args = new Bundle();
        args.putString("path", path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_rename, container, false);
        final File file = new File(getArguments().getString("path"));
        final String name = file.getName();
        // The extension keeps its dot and starts at the last dot: "clip.final.mp4" gives ".mp4"
        // and the field shows "clip.final"; a name without a dot gets an empty extension and is
        // renamed to exactly the typed text.
        final String extension = name.contains(".") ? name.substring(name.lastIndexOf(".")) : "";
        final EditText newname = (EditText) view.findViewById(R.id.newname);
        newname.setText(name.substring(0, name.length() - extension.length()));

        view.findViewById(R.id.btnok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String typed = newname.getText().toString().trim();
                File renamed = new File(file.getParentFile(), typed + extension);
                // The checks run in order: empty name, then a name already taken, then the rename
                // itself, where renameTo returning false covers every other failure and leaves the
                // dialog open.
                if (typed.isEmpty()) {
                    Toast.makeText(getActivity(), "Please write a name for the file.", Toast.LENGTH_LONG).show();
                } else if (renamed.exists()) {
                    Toast.makeText(getActivity(), "A file with this name exists already.", Toast.LENGTH_LONG).show();
                } else if (file.renameTo(renamed)) {
                    UrlUtils.scanRemovedFile(file, getActivity());
                    UrlUtils.scanFile(renamed, getActivity());
                    ((OnCompleteListener) getActivity()).renameFromDialog();
                    dismiss();
                } else {
                    Toast.makeText(getActivity(), "Sorry we can't rename file. try Other file!", Toast.LENGTH_LONG).show();
                }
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
}
