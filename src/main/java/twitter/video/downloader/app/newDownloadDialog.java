/*
 * Shows the "desc" argument above one list holding the "imagelist" entries, then "videolist", then
 * "m3u8list", in that order. Rows go through AdapterSearcher, so a tap opens MainActivity's
 * download dialog for that entry.
 */
package twitter.video.downloader.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/** Lists the images, videos and playlist streams found; a tap downloads the chosen one. */
public class newDownloadDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.newdownload_dialog, container, false);
        Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.desc)).setText(args.getString("desc"));

        ArrayList<String> all = new ArrayList<>();
        // All three list arguments must be present, since getStringArrayList returns null for a
        // missing key and addAll(null) throws.
        all.addAll(args.getStringArrayList("imagelist"));
        all.addAll(args.getStringArrayList("videolist"));
        all.addAll(args.getStringArrayList("m3u8list"));
        RecyclerView list = (RecyclerView) view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(new AdapterSearcher(getActivity(), all));
        return view;
    }
}
